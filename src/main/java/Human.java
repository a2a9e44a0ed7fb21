import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  Human.java                                                                          <br>
 *                                                                                      <br>
 *  Sprite class used for humans that walk along a certain path                         <br>
 *  or walk towards a single target in the playing field.                               <br>
 *                                                                                      <br>
 *  @see Walker
 *  @see Car
 */
public final class Human extends Walker {

  ///// CONSTANTS /////

  /** Human flag                                                                        */
  public static final int FLAG_NONE = 0;
  /** Human flag                                                                        */
  public static final int FLAG_ENEMY = ( 1 << 0 );
  /** Human flag                                                                        */
  public static final int FLAG_FLEEING = ( 1 << 1 );
  /** Human flag                                                                        */
  public static final int FLAG_FOLLOW_PATH = ( 1 << 2 );
  /** Human flag                                                                        */
  public static final int FLAG_EJECTED = ( 1 << 3 );
  /** Human flag                                                                        */
  public static final int FLAG_SHOOTER = ( 1 << 4 );
  /** Human flag                                                                        */
  public static final int FLAG_CARJACKER = ( 1 << 5 );
  /** Human flag                                                                        */
  public static final int FLAG_64 = ( 1 << 6 );
  /** Human flag                                                                        */
  public static final int FLAG_FLEE_PLAYER = ( 1 << 7 );
  /** Human flag                                                                        */
  public static final int FLAG_256 = ( 1 << 8 );
  /** Human flag                                                                        */
  public static final int FLAG_RIFLEMAN = ( 1 << 9 );

  ///

  /** Number of frames in each image file                                               */
  public static final int FRAME_COUNT = 4;
  /** Number of image variants of the human                                             */
  public static final int ANIMATION_FRAMES = 3;
  /** The game cell size.                                                               <br>
    *                                                                                   <br>
    * Defaults to <code>20</code>
    *                                                                                   */
  public static final int CELL_SIZE = 20;
  /** The size of the sprite for one frame. For example, if FRAME_WIDTH = 20, and
    * FRAME_HEIGHT = 20, the sprite's size would be 20 x 20
    *                                                                                   */
  private static final int SPRITE_WIDTH = CELL_SIZE;
  private static final int SPRITE_HEIGHT = CELL_SIZE;

  ///// VARIABLES /////

  /** Index of animation frame image variance                                           */
  protected int frameVariant;

  ///

  /** Flags for particular behavior                                                     */
  protected int flags;
  /** Square of the human's shooting range                                           */
  protected int rangeSquared;
  /** Damage of one of the human's shots                                             */
  protected int damage;
  /** Current ammo of human (how many shots it can fire)                               */
  protected int ammo;
  /** Maximum ammo of human (how many shots it can carry)                              */
  protected int maxAmmo;
  /** Timer to keep track of the muzzle flash                                          */
  protected int flashTimer;
  /** Timer to track last splat                                                         */
  protected int splatTimer;
  /** Car associated with this human                                                    */
  protected Car car;

  ///

  /** Timer used to pause the human's movement                                          */
  protected StopWatch moveTimer;

  ///

  /** Is this human frozen?                                                             */
  private boolean frozen;

  ///// IMAGES /////

  /** Human images                                                                      */
  protected static Image[] pedFrames;
  /** Image of dead body                                                                */
  protected static Image deadBodyImage;
  /** Image of arrow drawn above an enemy                                              */
  protected static Image arrowImage;
  /** Image of highlighted arrow, drawn instead when FLAG_RIFLEMAN is set                    */
  protected static Image highlightImage;
  /** Image displayed when a human shoots                                              */
  protected static Image flashImage;
  /** Image displayed for a splat                                                       */
  protected static Image splatImage;

  /////

  /** Constructor
    *
    * Creates a human with an image which is picked from the images
    * already loaded.
    *
    * @param index Index used in the creation of the ped_frames
    *                                                                                   */
  Human( int index ) {
    // A negative index stays negative after the modulo and would index pedFrames out of bounds, so
    // callers must pass zero or more. With 3 variants, index 7 picks variant 1.
    index %= ANIMATION_FRAMES;

    setLayer(1);

    moveTimer = new StopWatch();
    flags = FLAG_NONE;
    car = null;
    // 1200 * 3 = 3600.
    rangeSquared = 1200 * 3;
    damage = 1;
    // A fresh human can fire 99 shots. shoot() subtracts one per shot without going through
    // setAmmo.
    ammo = 99;
    maxAmmo = 99;

    frameVariant = index;

    // not shooting
    flashTimer = 0;
    splatTimer = 0;

    //
    minStep = 0;
    // animStep is clamped to 0..2. The Walker constructor leaves maxStep at 0, which would keep a
    // human still.
    maxStep = 2;

    ///
    frameIndex = 0;
    // loadImages must run first. If an image failed to load, this slot is null and the human has
    // no picture.
    image = pedFrames[frameVariant];
    setSize( SPRITE_WIDTH, SPRITE_HEIGHT );

    // frame size
    int aniWidth = ( size.width + size.height ) / FRAME_COUNT;
    // (20 + 20) / 4 = 10.
    setFrameSize( aniWidth );
  }


  ///// FUNCTIONS - MANAGERS /////

  /** Resets used variables
    *                                                                                   */
  public void reset() {
    // setAnimStep clamps to minStep..maxStep, so with minStep above 0 the step is not left at 0.
    setAnimStep(0);
    flashTimer = 0;
    splatTimer = 0;
    car = null;
  }


  ///// FUNCTIONS - ACCESSORS /////

  /** Sets the squared range
    *
    * @param nRangeSquared New squared range
    *                                                                                   */
  public void setRangeSquared( int nRangeSquared ) {
    rangeSquared = nRangeSquared;
  }

  /** Retrieves the squared range
    *
    * @return  squared range
    *                                                                                   */
  public int getRangeSquared() {
    return rangeSquared;
  }

  ///

  /** Sets the damage per shot
    *
    * @param nDamage new damage
    *                                                                                   */
  public void setDamage( int nDamage ) {
    damage = nDamage;
  }

  /** Retrieves the damage per shot
    *
    * @return  damage
    *                                                                                   */
  public int getDamage() {
    return damage;
  }

  ///

  /** Sets ammo. The value cannot be greater than maxAmmo.
    *
    * @param nAmmo new ammo
    *
    * @see #adjustAmmo
    *                                                                                   */
  public void setAmmo( int nAmmo ) {
    // if greater than max,
    if ( nAmmo > maxAmmo ) {
      // set to max
      nAmmo = maxAmmo;
    }
    // Only the upper bound is enforced, so ammo can go to zero or below; canShoot treats that as
    // empty.
    ammo = nAmmo;
  }

  /** Retrieves ammo
    *
    * @return  ammo
    *                                                                                   */
  public int getAmmo() {
    return ammo;
  }

  /** Adjusts ammo by the given amount.
    *
    * @param nAdjust amount to add to the ammo
    *
    * @see #setAmmo
    *                                                                                   */
  public void adjustAmmo( int nAdjust ) {
    // adjust ammo
    setAmmo(ammo + nAdjust);
  }

  ///

  /** Sets the maximum possible ammo
    *
    * @param nMaxAmmo new maximum ammo
    *                                                                                   */
  public void setMaxAmmo( int nMaxAmmo ) {
    maxAmmo = nMaxAmmo;
  }

  /** Retrieves the maximum ammo
    *
    * @return  maximum ammo
    *                                                                                   */
  public int getMaxAmmo() {
    return maxAmmo;
  }

  ///

  /** Sets the car
    *
    * @param nCar new car
    *                                                                                   */
  public void setCar( Car nCar ) {
    car = nCar;
  }

  /** Gets the car
    *
    * @return  Car
    *                                                                                   */
  public Car getCar() {
    return car;
  }

  /** Checks if a car is set
    *
    * @return true if a car is set, false if not
    *                                                                                   */
  public boolean hasCar() {
    return car != null;
  }

  ///

  /** Is this human an enemy?
    *
    * @return true if an enemy, false if not
    *                                                                                   */
  public boolean isEnemy() {
    return hasFlag(FLAG_ENEMY);
  }


  ///// FUNCTIONS - TIMER /////

  /** Pause movement for at least <code>delay</code> miliseconds.
    *
    * @param delay delay, in miliseconds, to pause before continuing
    *                                                                                   */
  public void pauseFor( int delay ) {
    // A delay of 0 sets the timer with no end, so isTimerRunning stays true until pauseFor is
    // called again.
    moveTimer.start(delay);
  }

  /** Checks whether the timer is still running or not
    *
    * @return <code>true</code> if the timer is running, <code>false</code> if not
    *                                                                                   */
  public boolean isTimerRunning() {
    // Before any pauseFor the end time is 0, so the remaining time is negative and this returns
    // false.
    return !moveTimer.isExpired();
  }


  ///// FUNCTIONS - ACTION /////

  /** Indicates that this human can shoot now.
    *                                                                                   */
  public boolean canShoot() {
    // if this human has ammo left AND if this human is not flashing
    if ( ( ammo > 0 ) && ( !isFlashing() ) ) {
      // human can shoot
      return true;
    }

    //---
    // human cannot shoot
    return false;

  }

  /** Fires a shot, subtracting from ammo and triggering the flash effect.
    *                                                                                   */
  public void shoot() {
    // The flash lasts three painted frames. paint decrements the timer and steps through the flash
    // strip.
    ammo -= 1;

    // flash
    flashTimer = 3;
  }

  /** Checks if human is flashing
    *                                                                                   */
  public boolean isFlashing() {
    // if flash timer > 0
    if (flashTimer > 0) {
      // if true
      return true;
    } else {
      // if false
      return false;
    }
  }


  ///// FUNCTIONS - EFFECTS /////

  /** Sets the splat animation timer
    *
    * @param timer  how long until the "splat" animation expires, in game cycles
    *
    * @see #flashTimer
    *                                                                                   */
  public void setSplatTimer( int timer ) {
    // countdown for splat animation
    splatTimer = timer;
  }

  /** Freezes this object so that hurting no longer changes its health
    *                                                                                   */
  public void freeze() {
    // Only hurt() checks this flag. setHealth, heal and resetHealth still change the health of a
    // frozen human.
    frozen = true;
  }

  ///

  /** Hurts the human object unless it is frozen
    *
    * @param nDamage  health to take away
    *                                                                                   */
  public void hurt( int nDamage ) {
    if ( !frozen ) {
      super.hurt(nDamage);
    }
  }


  ///// FUNCTIONS - FLAGS /////

  /** Sets the current flags
    *
    * @param nFlags flags
    *                                                                                   */
  public void setFlags( int nFlags ) {
    flags = nFlags;
  }

  /** Check if the given flags are set
    *
    * @param nFlags flags to check
    *                                                                                   */
  public boolean hasFlag( int nFlags ) {
    // All the given bits must be set. hasFlag(FLAG_NONE) is always true.
    return ( flags & nFlags ) == nFlags;
  }

  /** Add a set of flags
    *
    * @param nFlags flags to add
    *                                                                                   */
  public void addFlag( int nFlags ) {
    flags |= nFlags;
  }

  /** Clear a set of flags
    *
    * @param nFlags flags to remove
    *                                                                                   */
  public void clearFlag( int nFlags ) {
    flags &= (~nFlags);
  }


  ///// FUNCTIONS /////

  /** Resets the animation
    *                                                                                   */
  public void resetAnimation() {
    // no animation
    setAnimStep(0);

    // no frame
    setFrame(0);
  }

  /** Kills this human object by setting the zOrder to first and getting rid of
    * unused attributes
    *                                                                                   */
  public void die() {

    // z-order becomes lowest (z-order = -2147483648)
    setZOrder(Z_ORDER_FIRST);

    //---
    resetAnimation();

    // no health
    health = 0;

    // no flash
    flashTimer = 0;

    // set image to dead image
    setImage(deadBodyImage);
  }

  ///

  /** Checks if human is dead
    *
    * @return  true if is dead, false if not
    *                                                                                   */
  public boolean isDead() {
    // if image is the dead one
    if ( image == deadBodyImage ) {
      // Death is detected only by image identity, so any other code that sets deadBodyImage as the
      // image also makes this true.
      return true;
    }

    //---
    // not dead
    return false;
  }


  ///// FUNCTIONS - MOVEMENT /////

  /** Sets the direction of an object
    *
    * @param direction  integer representing direction of object
    *                                                                                   */
  public void advance( int direction ) {
    // only run if anim step is 1 or greater
    if ( animStep > 0 ) {
      // set direction
      setDirectionStep(direction);
    }
  }

  ///

  /** Updates an object, moving and following paths
    *                                                                                   */
  public void update() {

    // The walk animation advances only while the human is moving.
    if (animStep > 0) {
      // next frame
      nextFrame();
    }

    // if this human is supposed to follow a path and the path is not null,
    if ( (hasFlag(FLAG_FOLLOW_PATH)) && (path != null) ) {

      // if we're near the target,
      if ( isNearTarget() ) {

        // advancer index by 1
        pathIndex += 1;

        // set index so it doesn't go past end of path
        pathIndex %= path.size();

        // set new target to next element in path
        Point p = (Point)path.elementAt(pathIndex);
        // The path loops back to its first point after the last one. An empty path would throw on
        // the modulo above, so paths must hold at least one Point.
        setTarget( p.x, p.y );

        // go slower because we're near the target
        setAnimStep(( getAnimStep()-1 ));
      } else {

        // continue to accelerate towards target
        setAnimStep(( getAnimStep()+1 ));
      }

      // turn to full target
      followPath();
    }

    //

    if ( animStep < minStep ) {
      // The path branch already clamps through setAnimStep. This covers animStep having been
      // changed directly or minStep having been raised.
      animStep = minStep;
    }

    ///

    int dX = 0;
    int dY = 0;

    // Diagonals move animStep on both axes, so they cover more ground than straight moves. With
    // the doubling below, step 2 moves 4 px per axis per update.
    switch ( direction ) {
      case DIR_N:
        dX = ( 0 );
        dY = ( -( animStep ) );
        break;

      case DIR_NE:
        dX = ( animStep );
        dY = ( -( animStep ) );
        break;

      case DIR_E:
        dX = ( animStep );
        dY = ( 0 );
        break;

      case DIR_SE:
        dX = ( animStep );
        dY = ( animStep );
        break;

      case DIR_S:
        dX = ( 0 );
        dY = ( animStep );
        break;

      case DIR_SW:
        dX = ( -( animStep ) );
        dY = ( animStep );
        break;

      case DIR_W:
        dX = ( -( animStep ) );
        dY = ( 0 );
        break;

      case DIR_NW:
        dX = ( -( animStep ) );
        dY = ( -( animStep ) );
        break;

      default:
        break;
    }

    ///

    position.x += ( dX * 2 );
    position.y += ( dY * 2 );
  }

  ///

  /** Moves an object
    *
    * @param direction  direction an object is moving
    *                                                                                   */
  public void moveByDirection( int direction ) {
    // Unlike update, this moves even at animStep 0. Step 0 gives 2 * 2 = 4 px and step 2 gives 4 *
    // 2 = 8 px.
    int toMove = ( 2 + animStep );
    int dX = 0;
    int dY = 0;

    // direction
    switch ( direction ) {
      case DIR_N:
        dX = ( 0 );
        dY = ( -( toMove ) );
        break;

      case DIR_NE:
        dX = ( toMove );
        dY = ( -( toMove ) );
        break;

      case DIR_E:
        dX = ( toMove );
        dY = ( 0 );
        break;

      case DIR_SE:
        dX = ( toMove );
        dY = ( toMove );
        break;

      case DIR_S:
        dX = ( 0 );
        dY = ( toMove );
        break;

      case DIR_SW:
        dX = ( -( toMove ) );
        dY = ( toMove );
        break;

      case DIR_W:
        dX = ( -( toMove ) );
        dY = ( 0 );
        break;

      case DIR_NW:
        dX = ( -( toMove ) );
        dY = ( -( toMove ) );
        break;

      default:
        break;
    }

    ///

    position.x += ( dX * 2 );
    position.y += ( dY * 2 );

  }

  ///// ANIMATION FRAME /////

  /** Sets the frame
    *
    * @param index  index of frame to go to
    * @see #nextFrame
    *                                                                                   */
  public void setFrame( int index ) {

    // Adding FRAME_COUNT only keeps indices from -4 upward non-negative. Lower values still give a
    // negative frame.
    index += FRAME_COUNT; // <<< this is here to ensure no negative numbers

    // frame at position is set to the image at position of index % frame count
    frameIndex = (index) % FRAME_COUNT;
  }

  /** Moves to the next frame
    * @see #setFrame
    *                                                                                   */
  public void nextFrame() {
    // set frame to next frame
    setFrame((frameIndex + 1));
  }

  ///// PAINT /////

  /** Paints the object in the graphics
    *
    * @param graphics  Graphics object to draw in
    *                                                                                   */
  public void paint( Graphics graphics ) {
    // sheet mode when image isn't deadBodyImage
    sheetMode = image != deadBodyImage;

    // Walker.paint reads sheetMode, so it has to be set before this call. The dead body is drawn
    // whole, not cut from a sheet.
    super.paint(graphics);

    // if splat timer is running
    if (splatTimer > 0) {

      // decrement countdown for splat
      splatTimer -= 1;

      //---- Draw splat

      ///
      Point p = new Point( position.x, position.y );

      // convert local position to screen coordinates
      parent.toScreen(p);

      // set clip
      int clipX1 = p.x;
      // The splat strip is cropped to one 20 x 20 cell and shifted left by (3 - splatTimer) cells.
      // After setSplatTimer(3) the frames shown are cells 1, 2 and 3.
      int clipY1 = p.y;
      graphics.setClip( clipX1, clipY1,
                        SPRITE_WIDTH, SPRITE_HEIGHT );
      // setClip replaces the clip and clipRect intersects with it, the same pairing Sprite.paint
      // uses.
      graphics.clipRect( clipX1, clipY1,
                        SPRITE_WIDTH, SPRITE_HEIGHT );

      ///
      graphics.drawImage( splatImage, ( clipX1 - ( ( 3 - splatTimer ) * SPRITE_WIDTH ) ), clipY1, ( Graphics.TOP | Graphics.LEFT ) );

      ///

    }

    // if flashTimer > 0
    if (flashTimer > 0) {

      // decrement countdown for flash
      flashTimer -= 1;

      ///
      int x = position.x;
      // Each direction moves the flash to a point near the side the human faces, relative to its
      // top-left corner.
      int y = position.y;

      // run through directions
      switch ( direction ) {
        case DIR_N: // if moving (facing) up
          x = ( position.x + ( size.width / 2 ) );
          y = ( position.y - 5 );
          break;

        case DIR_NE: // if moving (facing) up-right
          x = ( position.x + ( size.width - 3 ) );
          y = ( position.y + 1 );
          break;

        case DIR_E: // if moving (facing) right
          x = ( position.x + ( size.width ) );
          y = ( position.y + ( size.height / 2 ) );
          break;

        case DIR_SE: // if moving (facing) down-right
          x = ( position.x + ( size.width / 2 + 2 ) );
          y = ( position.y + ( size.height - 1 ) );
          break;

        case DIR_S: // if moving (facing) down
          x = ( position.x + ( size.width / 2 - 6 ) );
          y = ( position.y + ( size.height ) );
          break;

        case DIR_SW: // if moving (facing) down-left
          x = ( position.x - ( 5 ) );
          y = ( position.y + ( size.height / 2 + 3 ) );
          break;

        case DIR_W: // if moving (facing) left
          x = ( position.x - 5 );
          y = ( position.y + 4 );
          break;

        case DIR_NW: // if moving (facing) up-left
          x = ( position.x + 1 );
          y = ( position.y - 5 );
          break;

        default:
          break;
      }

      //
      Point p = new Point( x, y );

      // convert local position to screen coordinates
      parent.toScreen(p);

      // set clip
      int clipX1 = p.x;
      int clipY1 = p.y;
      ///
      int aniWidth = flashImage.getHeight();
      // Flash frames are taken as squares as tall as the image, laid side by side. A timer going 3
      // to 2, 1, 0 shows columns 1, 2 and 3.
      graphics.setClip( clipX1, clipY1,
                        aniWidth, aniWidth );
      graphics.clipRect( clipX1, clipY1,
                        aniWidth, aniWidth );
      ///
      graphics.drawImage( flashImage, ( clipX1 - ( ( 3 - flashTimer ) * aniWidth ) ), clipY1, ( Graphics.TOP | Graphics.LEFT ) );

    }

    // The arrow is drawn only above living humans that have FLAG_ENEMY.
    if ( isDead() == false ) {
      // if human is an enemy
      if ( hasFlag(FLAG_ENEMY) == true ) {
        // set p
        Point p = new Point( ( position.x + ( getWidth() / 2 ) ),
                             ( position.y ) );

        // convert local position to screen coordinates
        parent.toScreen(p);

        // place the arrow above p.y
        p.y -= ( 5 + arrowImage.getHeight() );

        // if rifleman flag set
        if ( hasFlag(FLAG_RIFLEMAN) ) {
          // Both images are centred using the arrow's width, so the highlight should be the same
          // width.
          graphics.drawImage( highlightImage, ( p.x - ( arrowImage.getWidth() / 2 ) ), p.y, ( Graphics.TOP | Graphics.LEFT ) );
        } else {
          graphics.drawImage( arrowImage, ( p.x - ( arrowImage.getWidth() / 2 ) ), p.y, ( Graphics.TOP | Graphics.LEFT ) );
        }
      }
    }

  }


  ///// STATIC - IMAGES /////

  /** Loads necessary images for the humans class
    *                                                                                   */
  public static void loadImages() {

    // set up room for storing images
    pedFrames = new Image[ANIMATION_FRAMES];

    // load all images
    for ( int i = 0; (i < (ANIMATION_FRAMES)); i += 1 ) {
      try {
        // Loads the files pedgrid0.png through pedgrid2.png.
        pedFrames[i] = Image.createImage("/" + "pedgrid" + i + ".png");
      } catch (IOException e) {
        Logger.log("Could not load human");
        // A null entry is picked up later by any human whose variant maps to it.
        pedFrames[i] = null;
      }
    }

    // load body image
    try {
      deadBodyImage = Image.createImage("/deadbody.png");
    } catch (IOException e) {
      // die() passes this to setImage, which reads its size.
      deadBodyImage = null;
    }

    //  load arrow image
    try {
      arrowImage = Image.createImage("/arrow.png");
    } catch (IOException e) {
      arrowImage = null;
    }

    // load highlight (yellow)
    try {
      highlightImage = Image.createImage("/yellow.png");
    } catch (IOException e) {
      highlightImage = null;
    }

    // load flash image
    try {
      flashImage = Image.createImage("/flash.png");
    } catch (IOException e) {
      flashImage = null;
    }

    // load splat image
    try {
      splatImage = Image.createImage("/splat.png");
    } catch (IOException e) {
      splatImage = null;
    }
  }

} // end of Human
