import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 *  Walker.java                                                                         <br>
 *                                                                                      <br>
 *  Base sprite class used for moving objects                                           <br>
 */
public class Walker extends Sprite {

  ///// CONSTANTS /////

  public static final int ANCHOR_SPEED_FLAG = ( 1 << 3 );

  public static final int FLAG_MASK = ( 0x0f );

  // directions
  // north
  public static final int DIR_N = 0;
  // northeast
  public static final int DIR_NE = 1;
  // east
  public static final int DIR_E = 2;
  // southeast
  public static final int DIR_SE = 3;
  // south
  public static final int DIR_S = 4;
  // southwest
  public static final int DIR_SW = 5;
  // west
  public static final int DIR_W = 6;
  // northwest
  public static final int DIR_NW = 7;

  ///// VARIABLES /////

  /** Direction the walker is going                                                     */
  protected int direction;
  /** The step that is moving the sprite according to it's direction                    */
  protected int animStep;
  /** Minimum animation step (for setting animStep)                                     */
  protected int minStep;
  /** Maximum animation step (for setting animStep)                                     */
  protected int maxStep;
  /** Target destination (position only) in the matrix field.                           */
  protected Point target;
  /** Path to follow                                                                    */
  protected Vector path;
  /** Path index for path path-taking                                                   */
  protected int pathIndex;
  /** Health of this object; at 0 it is dead or wrecked                                */
  public int health;
  /** Maximum health of this object                                                   */
  protected int maxHealth;
  /** Size of each frame to allow for different sized sprite images                     */
  protected int frameSize;
  /** Tag the mission data gives this object to pick its target                      */
  protected int tag;
  /** Is this object paused or not                                                      */
  public boolean paused = false;
  /** If true, the clip is picked from the sprite sheet by frame and direction          */
  protected boolean sheetMode;
  /** Current frame to draw (See setFrame and nextFrame)                                */
  protected int frameIndex;

  /////

  Walker() {
    // Sprite sets up position, size, clip and the child list before the fields here are set.
    super();

    pathIndex = 0;
    path = null;
    target = new Point();
    minStep = 0;
    // With maxStep at 0, setAnimStep pins every step to 0 until a subclass or setMaxStep raises
    // it.
    maxStep = 0;

    // direction always start facing north
    direction = DIR_N;

    ///
    maxHealth = 2;
    // Health starts at the maximum of 2.
    health = maxHealth;
    frameSize = 1;

    // setup animStep
    animStep = minStep;
  }


  ///// FUNCTIONS - ACCESSORS /////

  /** Checks if this object has the given flag. This function always returns false
    * until reimplemented in subclasses.
    *
    * @param nFlag  the flag to check to see if this object has it
    *                                                                                   */
  public boolean hasFlag( int nFlag ) {
    // The base walker has no flags.
    return false;
  }


  ///// FUNCTIONS - UPDATE /////

  /** Left here to be reimplemented
    *                                                                                   */
  public void update() {}


  ///// FUNCTIONS - ANIMATION /////

  /** Sets the tag
    *
    * @param nTag tag
    *                                                                                   */
  public void setTag( int nTag ) {
    tag = nTag;
  }

  /** Gets the tag
    *
    * @return tag
    *                                                                                   */
  public int getTag() {
    return tag;
  }


  ///// FUNCTIONS - SPEED /////

  /** Sets the health of the object
    *
    * @param nHealth  new health to set
    *                                                                                   */
  public void setHealth( int nHealth ) {
    // if health > maximum,
    if ( nHealth > maxHealth ) {
      // set to max
      nHealth = maxHealth;
    }

    // if health is less than 0
    else if ( nHealth < 0 ) {
      // set to 0
      nHealth = 0;
    }


    // set health of object to nHealth
    health = nHealth;
  }

  /** Gets the health
    *
    * @return  health
    *                                                                                   */
  public final int getHealth() {
    return health;
  }

  ///

  /** Sets max health
    *
    * @param nMaxHealth new max health
    *                                                                                   */
  public void setMaxHealth( int nMaxHealth ) {
    // The current health is not re-clamped here. It only drops to the new maximum on the next
    // setHealth.
    maxHealth = nMaxHealth;
  }

  /** Retrieves max health
    *
    * @return  max health
    *                                                                                   */
  public final int getMaxHealth() {
    return maxHealth;
  }

  ///

  /** Hurts the object
    *
    * @param damage   to decrease health of object by
    * @see #setHealth
    *                                                                                   */
  public void hurt( int damage ) {
    // setHealth(health - damage)
    setHealth(getHealth() - damage);
  }

  /** Heals the object
    *
    * @param amount to increase health of object by
    * @see #setHealth
    *                                                                                   */
  public void heal( int amount ) {
    // setHealth(health + amount)
    setHealth(getHealth() + amount);
  }

  /** resets the health of the object to its maximum health
    *                                                                                   */
  public void resetHealth() {
    // setHealth(getMaxHealth())
    setHealth(getMaxHealth());
  }


  ///// FUNCTIONS - DISTANCE /////

  /** Retrieves the squared distance between the sprite's center and a point
    *
    * @param testPoint  point to check distance against
    *                                                                                   */
  public final int squaredDistance( Point testPoint ) {
    // x1 and y1
    int x1 = position.x + ( size.width / 2 );
    // Measured from the sprite's centre, not its top-left corner.
    int y1 = position.y + ( size.height / 2 );

    // x2 and y2
    int x = testPoint.x - x1;
    int y = testPoint.y - y1;

    // distance formula
    int dist = ( x * x ) + ( y * y );

    // Offsets beyond about 46340 on one axis overflow int.
    return dist;
  }


  ///// FUNCTIONS - DIRECTION /////

  /** Sets the direction
    *
    * @param d direction
    *                                                                                   */
  public void setDirectionStep( int d ) {
    // direction is at positive direction %8
    d += ( 8 ); // no negative directions
    // Adding 8 keeps inputs from -8 upward in 0..7. For example, -1 becomes 7 (DIR_NW).
    direction = ( d % 8 );
  }

  /** Gets the direction
    *
    * @return direction
    *                                                                                   */
  public final int getDirection() {
    //
    return direction;
  }

  ///// FUNCTIONS - ANIMATION STEP /////

  /** Sets the minimum animation step
    *
    * @param step  minimum animation step
    *                                                                                   */
  public void setMinStep( int step ) {
    minStep = step;
  }

  /** Sets frame size of animation
    *
    * @param aniSize  Frame size to animate
    *                                                                                   */
  public void setFrameSize( int aniSize ) {
    frameSize = aniSize;
  }

  /** Retrieves the Frame Size of the animation
    *
    * @return  Frame size
    *                                                                                   */
  public final int getFrameSize() {
    return frameSize;
  }

  /** Sets the maximum animation step
    *
    * @param step  maximum animation step
    * @see #setMinStep
    *                                                                                   */
  public void setMaxStep( int step ) {
    maxStep = step;
  }

  /** Retrieves the maximum animation step
    @return max step
    *                                                                                   */
  public final int getMaxStep() {
    // return max step
    return maxStep;
  }


  ///// FUNCTIONS - MOVEMENT /////

  /** Sets the target at (x,y)
    *
    * @param x x coord of new target
    * @param y y coord of new target
    *                                                                                   */
  public void setTarget( int x, int y ) {
    // target at new point (x,y)
    target.x = x;
    // Only the shared target Point is updated; no new Point is made.
    target.y = y;
  }

  /** Retrieves the target position
    *
    * @param targetPosition  point that receives the target position
    *                                                                                   */
  public void getTarget( Point targetPosition ) {
    // Copies into the caller's Point, so the caller cannot change the internal target.
    targetPosition.x = target.x;
    targetPosition.y = target.y;
  }

  ///

  /** Makes target first node on path
    *                                                                                   */
  public void goToPathStart() {
    // if path is not null
    if ( path != null ) {
      // set target to start of path
      setTarget( ( (Point)path.firstElement() ).x, ( (Point)path.firstElement() ).y );
    }
  }

  ///

  /** Sets vector path of object
    *
    * @param pathVector   vector that indicates the path the object follows
    *                                                                                   */
  public void setPath( Vector pathVector ) {
    // The Vector is stored by reference, so later edits to it change the route being walked.
    // Elements must be Point.
    path = pathVector;
  }

  /** Get the vector path
    *
    * @return    returns vector path
    *                                                                                   */
  public Vector getPath() {
    return path;
  }

  ///

  /** The object is near target
    *
    * @return true if its near, false if its not
    *                                                                                   */
  public boolean isNearTarget() {
    // center of the sprite
    int x = ( position.x + ( size.width / 2 ) );
    int y = ( position.y + ( size.height / 2 ) );

    // decrease x and y with target x and y
    x -= ( target.x );
    // The test below is dist² < 225, i.e. the centre is within 15 px of the target.
    y -= ( target.y );

    // x2 + y2 like distance formula (pythagorean thrm)
    int dist2 = ( (x) * (x) ) + ( (y) * (y) );

    // if distance ^2 is less than 225 (threshold value),
    if ( ( dist2 ) < ( 225 ) ) {
      // close to target!
      return true;
    }

    //---
    // if not, we're not near.
    return false;
  }

  ///

  /** Checks if animStep is higher than maxStep and lowers if so. Checks if
    *  animstep is less than minsteps and raises if so.
    *
    * @param sStep  Animation step, representing speed
    *                                                                                   */
  public void setAnimStep( int sStep ) {
    // Max is checked first, so if minStep exceeds maxStep the result is minStep.
    animStep = sStep;

    if (animStep > maxStep) {
      // if greater than max, its max
      animStep = maxStep;
    } else
    if (animStep < minStep) {
      // if less than min, its min
      animStep = minStep;
    }
  }

  ///

  /** Gets the current step
    *
    * @return current step
    *                                                                                   */
  public final int getAnimStep() {
    return animStep;
  }

  ///// AI /////

  /** This method only faces the target, reimplement it for AI.
    *                                                                                   */
  public void followPath() {
    // Subclasses that override this replace the turning done after each path step in Human.update.
    faceTarget(target);
  }

  ///// AI - SUBMETHODS /////

  /** Turns the object to face a point
    *
    * @param point point to face
    *                                                                                   */
  public void faceTarget( Point point ) {

    int targetX = point.x;
    int targetY = point.y;

    //
    int dX = ( targetX -
               ( position.x + ( size.width / 2 ) ) );
    int dY = ( targetY -
               ( position.y + ( size.height / 2 ) ) );

    //
    int slopeH = 0;
    if ( dY != 0 ) {
      // slopeH is 100 * |dX| / |dY|. For dX = 10 and dY = 30 it is 33, which counts as a straight
      // north or south move.
      slopeH = ( ( 100 * Math.abs(dX) ) / Math.abs(dY) );
    }

    // A ratio from 0.5 to 2 (50..200) gives a diagonal. Steeper goes N or S, flatter goes E or W.
    if ( slopeH <= 200 && dY != 0 ) {
      if ( slopeH >= 50 && dX != 0 ) {
        if ( dX > 0 ) {
          if ( dY > 0 ) {
            direction = DIR_SE;
          } else direction = DIR_NE;
        } else {
          if ( dY > 0 ) {
            direction = DIR_SW;
          } else direction = DIR_NW;
        }
      } else {
        if ( dY > 0 ) {
          direction = DIR_S;
        } else direction = DIR_N;
      }

    } else {
      // This includes dY = 0. When dX is also 0 the target is at the centre and the walker faces
      // W.
      if ( dX > 0 ) {
        direction = DIR_E;
      } else direction = DIR_W;
    }

  }

  ///// PAINT /////

  /** Paints the walkers
    *
    * @param graphics   Graphics object the method is drawing on
    *                                                                                   */
  public void paint( Graphics graphics ) {
    int w = getWidth();
    int h = getHeight();

    // sheet mode: get sprite based on [step,direction]
    if (sheetMode) {
      int x = 0;
      int y = 0;
      // Sheet column is frameIndex and row is direction. For frame 2 facing E (2) with w = 20, the
      // clip is x 40..59, y 40..59.
      x += ( frameIndex * w );
      y += ( direction * h );

      // Rect is inclusive, hence the -1 on each end.
      clip.set(x, y, x + w - 1, y + h - 1);

    } else {
      // otherwise just set clip to sprite size
      clip.set(0, 0, w - 1, h - 1);
    }

    // paint sprite
    super.paint(graphics);
  }

} // end of Walker
