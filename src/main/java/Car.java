/*
 * A vehicle sprite that is either player-steered or path-driven. steer compares a requested
 * direction with the current heading, using eight directions from 0 (up) clockwise to 7 (up-left),
 * and chooses to accelerate, brake, reverse or turn. update moves the car by twice its speed along
 * the heading and flips that vector while reversing. Speed is held in animStep and clamped by
 * setAnimStep, and reversed clears whenever speed returns to zero. paint draws an explosion, a
 * flash or sparks over the inherited sprite drawing. loadImages must run before any Car is built,
 * because the constructor reads the shared image array.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Car extends Walker
{
  public static final int KEY_FORWARD = 4;
  public static final int KEY_BACK = 5;
  public static final int KEY_HORN = 7;

  /**
   * Shared by all cars, filled by loadImages and indexed by carIndex.
   */
  protected static Image[] carImages;
  protected static Image deadCarImage;
  protected static Image explosionImage;

  protected int carIndex;

  protected Human driver;
  /**
   * Counts down once per paint; while it is above zero, the explosion sheet is drawn instead of
   * the flash or sparks.
   */
  protected int explosionFrames;
  protected int sparkFrames;
  protected int flashFrames;
  /**
   * True while the car backs up; it halves top speed in setAnimStep and negates the motion vector
   * in update.
   */
  protected boolean reversed;

  Car(int carIndex )
  {
    // Keeps non-negative indices within the four images loaded by loadImages.
    carIndex%=4;
    setLayer(2);
	driver=null;
	reversed=false;
	sparkFrames=0;
	flashFrames=0;
	explosionFrames=0;
	setCarIndex(carIndex);
    setSize(image.getWidth(),image.getWidth());
    setFrameSize(14);
    setMaxStep(9);
  }

  /**
   * With no driver, every flag reads as unset.
   */
  public boolean hasFlag(int f){
	return driver!=null&&driver.hasFlag(f);
  };
  public void setDriver(Human l){
	driver=l;
  };
  public Human getDriver(){
	return driver;
  };
  public void setReversed(boolean r){ reversed=r;};
  public void setCarIndex(int i){
	carIndex=i;
	image=carImages[carIndex];
  };
  public void setSparkFrames(int f){sparkFrames=f;};
  public void startFlash(){
	flashFrames=3;
	// Each flash costs the driver one round of ammo, so driver must be set before this is called.
	driver.setAmmo(driver.getAmmo()-1);
  };
  public void startExplosion(){
    // The centre is captured first so the wreck image is re-anchored on the same spot. Seven
    // frames match the seven-frame explosion strip, and zero speed halts the car.
    Point p=new Point();
    getCenter(p);
	explosionFrames=7;
	animStep=0;
	setImage(deadCarImage);
	setPositionAt(p,ANCHOR_CENTER);
  }
  /**
   * Wreck state is decided by image identity alone.
   */
  public boolean isWrecked(){return image==deadCarImage;}

  public void steer(int direction)
  {
	int animStep=getAnimStep();

	// Gives the request relative to the heading: 0 is straight ahead and 4 is straight behind. For
	// example, heading 2 (right) with request 0 (up) gives (8+0-2)%8 = 6.
	int diff=diffDirection(direction,this.direction);
	int newDirection=this.direction;
	boolean doReverse=false;
	boolean doAccelerate=false;
	boolean doBrake=false;
	boolean doTurn=false;

	// When moving forward, the same direction speeds up, up to two steps to either side turns, and
	// anything further back brakes.
	if(!reversed&&animStep>0){
	  switch(diff){
		case 0: doAccelerate=true;break;
		// newDirection holds the relative offset, and addDirection turns it back into the absolute
		// request; for example, (6+2)%8 = 0.
		case 1: case 2: case 6: case 7: doTurn=true;newDirection=diff;break;
		case 3: case 4: case 5: doBrake=true;break;
	  }
	}else if(animStep==0){
	  switch(diff){
		case 0: doAccelerate=true;break;
		case 4: doAccelerate=true;doReverse=true;break;
	  }
	}else{
	  /* moving backwards: the steering is mirrored */
	  switch(diff){
		// Pushing toward the nose brakes. A request two or three steps off the tail turns the
		// heading so the tail swings toward it; for example, heading 0 with request 3 gives diff 3
		// and a new heading of 7.
		case 0: case 1: case 7: doBrake=true;break;
		case 2: doTurn=true;newDirection=6;break;
		case 3: doTurn=true;newDirection=7;break;
		case 4: doAccelerate=true;break;
		case 5: doTurn=true;newDirection=1;break;
		case 6: doTurn=true;newDirection=2;break;
	  }
	}

	if(doReverse)setReversed(true);
	if(doAccelerate)setAnimStep(animStep+1);
	// Reaching zero clears reversed, so the next press from standstill chooses the direction
	// afresh.
	if(doBrake){setAnimStep(animStep-1);if(getAnimStep()==0)setReversed(false);}
	if(doTurn)setDirectionStep(addDirection(newDirection,this.direction));
  }

  private int diffDirection(int a,int b)
  {
	return (8+a-b)%8;
  }

  private int addDirection(int a,int b)
  {
	return (a+b)%8;
  }

  public void setAnimStep(int animStep)
  {
	// Top speed halves in reverse, so 9 becomes 4 by integer division, and the value is clamped
	// into [minStep, top].
	int maxStep=this.maxStep;
	if(reversed)maxStep/=2;
	if(animStep>maxStep)animStep=maxStep;
	else if(animStep<minStep)animStep=minStep;
	this.animStep=animStep;
  }

  public void update()
  {
	// Cars whose driver carries FLAG_FOLLOW_PATH drive themselves along the path, slowing as each
	// waypoint is reached and speeding up between them.
	if(this.driver!=null&&this.driver.hasFlag(Human.FLAG_FOLLOW_PATH)){
	  // Reaching the target advances pathIndex cyclically, so the last waypoint leads back to the
	  // first, and the car loses one speed step at each waypoint.
	  if(isNearTarget()&&path!=null){
		pathIndex++;
		pathIndex%=path.size();
		Point p=(Point)path.elementAt(pathIndex);
		setTarget(p.x,p.y);
		setAnimStep(getAnimStep()-1);
	  }else{
		setAnimStep(getAnimStep()+1);
	  }
	  followPath();
	}
	// Reapplies the lower bound and the at-rest reset, because the field can also be written
	// directly, as startExplosion does.
	if(animStep<minStep)animStep=minStep;
	if(animStep==0)reversed=false;

    int xVel=0;
    int yVel=0;

    /* compute the x and y component of each direction of motion */
    switch( direction ) {
      case 0: /* UP */
        xVel = 0;
        yVel = -animStep;
        break;
      case 1: /* UP_RIGHT */
        xVel = animStep;
        yVel = -animStep;
        break;
      case 2: /* RIGHT */
        xVel = animStep;
        yVel = 0;
        break;
      case 3: /* DOWN_RIGHT */
        xVel = animStep;
        yVel = animStep;
        break;
      case 4: /* DOWN */
        xVel = 0;
        yVel = animStep;
        break;
      case 5: /* DOWN_LEFT */
        xVel = -animStep;
        yVel = animStep;
        break;
      case 6: /* LEFT */
        xVel = -animStep;
        yVel = 0;
        break;
      case 7: /* UP_LEFT */
        xVel = -animStep;
        yVel = -animStep;
        break;
    }
	// For example, heading 3 at speed 4 moves (+8,+8) forward but (-8,-8) in reverse, after the
	// doubling below.
	if(reversed){xVel=-xVel;yVel=-yVel;}

    /* set the new position - the step is multiplied by two */
    position.x += xVel*2;
    position.y += yVel*2;
  }

  public void paint(Graphics g)
  {
	// Sheet mode is switched off only for the wreck image.
	sheetMode=image!=deadCarImage;
    super.paint(g);
	if(explosionFrames>0){
	  --explosionFrames;
	  // The explosion strip holds seven equal frames side by side. The clip window shows one
	  // frame, chosen by shifting the strip left by its index times w.
	  int w=explosionImage.getWidth()/7;
	  int h=explosionImage.getHeight();
	  Point p=new Point(position.x,position.y);
	  p.x+=size.height/2-w/2;
	  p.y+=size.width/2-h/2;
	  if(parent!=null)parent.toScreen(p);
	  int cx=g.getClipX();
	  int cy=g.getClipY();
	  int cw=g.getClipWidth();
	  int ch=g.getClipHeight();
	  g.setClip(p.x,p.y,w,h);
	  g.clipRect(p.x,p.y,w,h);
	  // explosionFrames starts at 7 and is decremented first, so the index 6-explosionFrames runs
	  // from 0 to 6 over seven paints.
	  g.drawImage(explosionImage,p.x-(6-explosionFrames)*w,p.y,Graphics.LEFT|Graphics.TOP);
	  // Restores the caller's clip so later drawing is not confined to the explosion frame.
	  g.setClip(cx,cy,cw,ch);
	  g.clipRect(cx,cy,cw,ch);
	}else{
	  if(flashFrames>0){
		--flashFrames;
		int x=position.x;
		int y=position.y;
		// Per-heading offsets, in map coordinates, place a 2x2 yellow flash at a point on the car
		// that depends on the heading.
		switch(direction){
		  case 0: x=position.x+7;y=position.y+13;break;
		  case 1: x=position.x+13;y=position.y+6;break;
		  case 2: x=position.x+11;y=position.y+6;break;
		  case 3: x=position.x+28;y=position.y+13;break;
		  case 4: x=position.x+28;y=position.y+22;break;
		  case 5: x=position.x+21;y=position.y+29;break;
		  case 6: x=position.x+13;y=position.y+28;break;
		  case 7: x=position.x+7;y=position.y+21;break;
		}
		Rect r=new Rect(x,y,x+2,y+2);
		if(parent!=null)parent.toParentRect(r);
		Util.fillRect(g,r,0x00FFFF00);
	  }
	  if(sparkFrames>0){
		--sparkFrames;
		// Sparks land at a random offset from the car centre of up to frameSize-5 pixels, which is
		// ±9 with a frame size of 14.
		int maxRange=getFrameSize()-5;
		int cx=position.x+size.height/2;
		int cy=position.y+size.width/2;
		Point p=new Point(cx,cy);
		parent.toScreen(p);
		int ox=p.x+Util.randomRange(-maxRange,maxRange);
		int oy=p.y+Util.randomRange(-maxRange,maxRange);

		// Eight dots form a small X inside a 4x4 cell.
		Util.drawDot(g,ox+0,oy+0,0x00FFFF00);
		Util.drawDot(g,ox+3,oy+0,0x00FFFF00);
		Util.drawDot(g,ox+1,oy+1,0x00FFFF00);
		Util.drawDot(g,ox+2,oy+1,0x00FFFF00);
		Util.drawDot(g,ox+1,oy+2,0x00FFFF00);
		Util.drawDot(g,ox+2,oy+2,0x00FFFF00);
		Util.drawDot(g,ox+0,oy+3,0x00FFFF00);
		Util.drawDot(g,ox+3,oy+3,0x00FFFF00);
	  }
	}
  }

  public static void loadImages()
  {
    // A resource that fails to load leaves its slot null instead of aborting the rest of the
    // loading.
    carImages = new Image[ 4 ];
    for( int i = 0; i < 4; i++ ) {
      try {
        carImages[ i ] = Image.createImage(
          "/car" + i + ".png" );
      } catch( IOException ioe ) {
        carImages[ i ] = null;
      }
    }
    try {
      deadCarImage = Image.createImage( "/deadcar.png" );
    } catch( IOException ioe ) {
      deadCarImage = null;
    }
    try {
      explosionImage = Image.createImage( "/explosion.png" );
    } catch( IOException ioe ) {
      explosionImage = null;
    }
  }
}
