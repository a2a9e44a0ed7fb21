import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

  ///// FINAL VALUES /////

  public static final int ANCHOR_TOP_LEFT                 = 0;
  public static final int ANCHOR_TOP_RIGHT                = 1;
  public static final int ANCHOR_BOTTOM_LEFT              = 2;
  public static final int ANCHOR_BOTTOM_RIGHT             = 3;
  public static final int ANCHOR_LEFT_MIDDLE              = 4;
  public static final int ANCHOR_RIGHT_MIDDLE             = 5;
  public static final int ANCHOR_TOP_MIDDLE               = 6;
  public static final int ANCHOR_BOTTOM_MIDDLE            = 7;
  public static final int ANCHOR_CENTER                   = 8;

  // // Z ORDERS
  public static final int Z_ORDER_LAST                    = ( Integer.MAX_VALUE );
  public static final int Z_ORDER_HIGH                    = ( Integer.MAX_VALUE / 2 );
  public static final int Z_ORDER_DEFAULT                 = ( 0 );
  /**
   * addChild puts FIRST at the front and LAST at the end of the child list, so FIRST is painted
   * under everything.
   */
  public static final int Z_ORDER_FIRST                   = ( Integer.MIN_VALUE );
  public static final int Z_ORDER_LOW                     = ( Integer.MIN_VALUE / 2 );

  ///// VARIABLES /////

  protected Point position;
  protected Size size;
  protected Image image;
  protected Rect clip;

  ///

  /** Draw order of sprite relative to other sprites                                    */
  protected int zOrder;
  /** Layer sprite draws at                                                             */
  protected int layer;

  ///

  /** Sprite that is the parent of this sprite                                          */
  protected Sprite parent;
  /** All children attached to this sprite when this is their parent                    */
  protected Vector children;

  ///

  /** Is the sprite visible?                                                            */
  protected boolean visible = true;

  /////

  public Sprite() {
    super();

    position = new Point();
    size = new Size();
    image = null;
    clip = new Rect();
    zOrder = 0;
    layer = 0;
    parent = null;
    children = new Vector();
  }

  ///// ACCESSORS /////

  /** Sets the visibility to the new specified value.
    * <p>
    * <code>boolean visibile</code> determines whether the sprite is visible or not
    *                                                                                   */
  public void setVisible( boolean nVisible ) {
    visible = nVisible;
  }

  public boolean isVisible() {
    return visible;
  }

  ///

  /** Sets the sprite's layer
    *                                                                                   */
  public void setLayer( int nLayer ) {
    layer = nLayer;
  }

  /** Gets the sprite's layer
    *                                                                                   */
  public int getLayer() {
    return layer;
  }

  ///

  /** Sets the z order
    *
    * @param nOrder z order to set
    * @see #attachTo
    * @see #parent
    *                                                                                   */
  public void setZOrder( int nOrder ) {
    // Re-attaching moves this sprite to its new place in the parent's ordered child list. Without
    // a parent, only the value is stored.
    zOrder = nOrder;

    // if parent isn't null,
    if ( parent != null ) {
      // attach to parent
      attachTo(parent);
    }
  }

  /** Gets the zOrder
    *
    * @return zOrder
    *                                                                                   */
  public int getZOrder() {
    return zOrder;
  }

  ///

  /** Sets the parent of this sprite
    *
    * @param p parent
    * @see #parent
    *                                                                                   */
  public void setParent( Sprite p ) {
    parent = p;
  }

  ///

  /** Gets children
    *
    * @return children
    *                                                                                   */
  public Vector getChildren() {
    return children;
  }

  /** Attaches this sprite to another sprite by sending this one in as a child of the
    * specified one.
    *                                                                                   */
  public void attachTo( Sprite p ) {
    detach();
    // Detaching first keeps the sprite from being in two child lists or twice in one.
    p.addChild(this);
    // addChild has already set the parent; this repeats it.
    parent = p;
  }

  ///

  /** Detaches this sprite from parent
    *                                                                                   */
  public void detach() {
    // if parent isn't null,
    if ( parent != null ) {
      parent.removeChild(this);
    }

    //
    parent = null;
  }

  ///

  /** Adds a child to this sprite's children
    *
    * @param child child to add to this sprite
    * @see #zOrder
    * @see #Z_ORDER_FIRST
    * @see #Z_ORDER_LAST
    * @see #attachTo
    *                                                                                   */
  public void addChild( Sprite child ) {
    Sprite spriteRef = null;

    // test child's z order
    switch( child.getZOrder() ) {
      // Each new FIRST child goes in front of earlier ones, so the newest is painted lowest.
      case Z_ORDER_FIRST:
       //
       children.insertElementAt(child, 0);
       break;

      case Z_ORDER_LAST:
        //
        children.addElement(child);
        break;

      default:
        // default behavior: find correct location
        spriteRef = null;

        // run through children
        for ( int i = 0; (i < children.size()); i += 1 ) {
          // get current child
          spriteRef = (Sprite)children.elementAt(i);

          // if the new child's z order is not above this child's
          if ( child.getZOrder() <= spriteRef.getZOrder() ) {
            // and then insert into this position for i
            children.insertElementAt(child, i);
            break;
          }

          // Cleared so that a null after the loop means no slot was found and the child goes at
          // the end.
          spriteRef = null;
        }

        // or if we end up with a null spriteref, add to the end of children
        if ( spriteRef == null ) {
          // The child goes in before the first child with an equal or higher z order. Among equal
          // orders the newest is painted first.
          children.addElement(child);
        }

        break;
    }

    // set parent to this sprite
    child.setParent(this);
  }

  ///

  /** Removes a child
    *
    * @param child child to remove
    * @see #setParent
    *                                                                                   */
  public void removeChild( Sprite child ) {
    // removes child
    children.removeElement(child);

    // sets null parent
    child.setParent((Sprite)null);
  }

  ///// FUNCTIONS /////

  /** Sets position with the anchor
    * @param nX new x value
    * @param nY new y value
    * @param anchor anchor value
    *                                                                                   */
  public void setPositionAnchored( int nX, int nY, int anchor ) {
    switch (anchor) {
      case ANCHOR_TOP_LEFT:
        // upper-left
        position.x = nX;
        position.y = nY;
        break;

      case ANCHOR_TOP_RIGHT:
        // upper-right
        position.x = nX - ( size.width - 1 );
        position.y = nY;
        break;

      case ANCHOR_BOTTOM_LEFT:
        // lower-left
        position.x = nX;
        position.y = nY - ( size.height - 1 );
        break;

      case ANCHOR_BOTTOM_RIGHT:
        // lower-right
        position.x = nX - ( size.width - 1 );
        position.y = nY - ( size.height - 1 );
        break;

      case ANCHOR_LEFT_MIDDLE:
        // left-center
        position.x = nX;
        position.y = nY - ( size.height / 2 );
        break;

      case ANCHOR_RIGHT_MIDDLE:
        // right-center
        position.x = nX - ( size.width - 1 );
        position.y = nY - ( size.height / 2 );
        break;

      case ANCHOR_TOP_MIDDLE:
        // top-center
        position.x = nX - ( size.width / 2 );
        position.y = nY;
        break;

      case ANCHOR_BOTTOM_MIDDLE:
        // bottom-center
        position.x = nX - ( size.width / 2 );
        position.y = nY - ( size.height - 1 );
        break;

      case ANCHOR_CENTER:
        // center
        position.x = nX - ( size.width / 2 );
        position.y = nY - ( size.height / 2 );
        break;

      default:
        break;
    }
  }

  /** Gets the position with the anchor
    * @param point point to get current position
    * @param anchor anchor value
    *                                                                                   */
  public void getPositionAnchored( Point point, int anchor ) {
    switch (anchor) {
      case ANCHOR_TOP_LEFT:
        // upper-left
        point.x = position.x;
        point.y = position.y;
        break;

      case ANCHOR_TOP_RIGHT:
        // upper-right
        point.x = position.x + ( size.width - 1 );
        point.y = position.y;
        break;

      case ANCHOR_BOTTOM_LEFT:
        // lower-left
        point.x = position.x;
        point.y = position.y + ( size.height - 1 );
        break;

      case ANCHOR_BOTTOM_RIGHT:
        // lower-right
        point.x = position.x + ( size.width - 1 );
        point.y = position.y + ( size.height - 1 );
        break;

      case ANCHOR_LEFT_MIDDLE:
        // left-center
        point.x = position.x;
        point.y = position.y + ( size.height / 2 );
        break;

      case ANCHOR_RIGHT_MIDDLE:
        // right-center
        point.x = position.x + ( size.width - 1 );
        point.y = position.y + ( size.height / 2 );
        break;

      case ANCHOR_TOP_MIDDLE:
        // top-center
        point.x = position.x + ( size.width / 2 );
        point.y = position.y;
        break;

      case ANCHOR_BOTTOM_MIDDLE:
        // bottom-center
        point.x = position.x + ( size.width / 2 );
        point.y = position.y + ( size.height - 1 );
        break;

      case ANCHOR_CENTER:
        // center
        point.x = position.x + ( size.width / 2 );
        point.y = position.y + ( size.height / 2 );
        break;

      default:
        break;
    }
  }

  ///

  /** Sets the position of the sprite to (nX, nY) anchored at
    * <code>ANCHOR_TOP_LEFT</code>
    *
    * @param nX new x value
    * @param nY new y value
    * @see #ANCHOR_TOP_LEFT
    * @see #setPositionAnchored
    * @see #setPositionAt
    *                                                                                   */
  public void setPosition( int nX, int nY ) {
    setPositionAnchored(nX, nY, ANCHOR_TOP_LEFT);
  }

  /** Sets position with a POINT
    *
    * @param p new position
    * @see #setPositionAnchored
    * @see #setPosition
    *                                                                                   */
  public void setPositionAt( Point p, int anchor ) {
    setPositionAnchored( p.x, p.y, anchor );
  }

  ///

  /** Gets the "center" of the sprite
    *
    * @param point point thats at the center
    * @see #ANCHOR_CENTER
    *                                                                                   */
  public void getCenter( Point point ) {
    getPositionAnchored(point, ANCHOR_CENTER);
  }

  ///

  /** Sets the size of the sprite
    *
    * @param w width
    * @param h height
    *                                                                                   */
  public void setSize( int w, int h ) {
    size.width  = w;
    size.height = h;

    // The clip is reset to the whole sprite, dropping any sheet frame choice until Walker.paint
    // sets it again.
    clip.set( 0, 0, w - 1, h - 1 );
  }

  /** Gets the width of the sprite
    *
    * @return width, in pixels
    * @see #getHeight
    * @see #getBounds
    *                                                                                   */
  public int getWidth() {
    return size.width;
  }

  /** Gets the height of the sprite
    *
    * @return height, in pixels
    * @see #getWidth
    * @see #getBounds
    *                                                                                   */
  public int getHeight() {
    return size.height;
  }

  /** Place bounding box of the sprite in the aRect being passed in
    *
    * @param aRect Rect object that gets the bounds
    * @see #getWidth
    * @see #getHeight
    *                                                                                   */
  public void getBounds( Rect aRect ) {
    aRect.set(position.x,
              position.y,
              position.x + size.width - 1,
              position.y + size.height - 1);
  }

  ///

  /** Converts a rect from local coordinates to screen coordinates
    *
    * @param aRect aRect to convert
    * @see #toLocalRect
    * @see #toLocal
    * @see #toScreen
    *                                                                                   */
  public void toParentRect( Rect aRect ) {
    // The corner is translated by this sprite and all its ancestors, so the result is in screen
    // coordinates, not parent coordinates.
    Point p = new Point(aRect.x1, aRect.y1);
    toScreen(p);

    // keep width and height, move the corner
    aRect.x2 = p.x + ( aRect.x2 - aRect.x1 );
    aRect.y2 = p.y + ( aRect.y2 - aRect.y1 );
    aRect.x1 = p.x;
    aRect.y1 = p.y;
  }

  /** Translates from local position of this sprite to screen coords
    *
    * @param point current point to translate to screen coords
    * @see #toParentRect
    * @see #toLocal
    * @see #toScreen
    *                                                                                   */
  public void toScreen( Point point ) {
    Sprite s = this;

    while ( s != null ) {
      // This includes this sprite's own position. Callers wanting this sprite's screen origin call
      // it on the parent.
      point.translate(s.position.x,
                      s.position.y);

      s = s.parent;
    }
  }

  /** Converts coordinates to local coordinates
    *
    * @param aRect aRect to convert
    * @see #toParentRect
    * @see #toLocal
    * @see #toLocalRect
    * @see #toScreen
    *                                                                                   */
  public void toLocalRect( Rect aRect ) {
    Point p = new Point(aRect.x1, aRect.y1);
    toLocal(p);

    // keep width and height, move the corner
    aRect.x2 = p.x + ( aRect.x2 - aRect.x1 );
    aRect.y2 = p.y + ( aRect.y2 - aRect.y1 );
    aRect.x1 = p.x;
    aRect.y1 = p.y;
  }

  /** Translates from global position of this sprite to local coords
    *
    * @param point current point to translate to local coords
    * @see #toParentRect
    * @see #toLocalRect
    * @see #toLocal
    * @see #toScreen
    *                                                                                   */
  public void toLocal( Point point ) {
    Sprite s = this;

    while ( s != null ) {
      // This is the inverse of toScreen and also includes this sprite's own offset.
      point.translate(-s.position.x,
                      -s.position.y);

      s = s.parent;
    }
  }

  ///

  /** Sets image
    *
    * @param nImage new image to set sprite's Image to
    *                                                                                   */
  public void setImage( Image nImage ) {
    image = nImage;

    // The sprite takes the full image size, so a sprite sheet set here becomes as big as the whole
    // sheet.
    setSize(image.getWidth(), image.getHeight());
  }

  ///

  /** Paints the sprite
    *
    * @param graphics Graphics object the sprite is painting in
    *                                                                                   */
  public void paint( Graphics graphics ) {
    // An invisible sprite also hides all its children.
    if (visible) {
      // set local components
      Point p = position;

      if (parent != null) {
        //convert this point to screen
        p = new Point(position.x, position.y);
        // Only nested sprites need translating; a root sprite's position is already in screen
        // coordinates.
        parent.toScreen(p);
      }

      // store clip region
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();

      // set clip to the sprite's area
      graphics.setClip( p.x, p.y, clip.getWidth(), clip.getHeight() );

      // the way setClip is defined in the api, the method intersects the current clip region with the one passed as arguments
      // since we can't unclip to the full screen clip, we simply clip manually
      graphics.clipRect( p.x, p.y, clip.getWidth(), clip.getHeight() );

      // draw sprite at (p.x - clip.x1, p.y - clip.y1), because if we use (p.x, p.y) above, the clip rectangle
      // will be shifted when we paint the image
      // A sprite without an image, such as a plain container, draws only its children.
      if ( image != null ) {
        graphics.drawImage( image, p.x - clip.x1, p.y - clip.y1, ( Graphics.TOP | Graphics.LEFT ) );
      }

      // restore clip
      graphics.setClip( clipX, clipY, clipWidth, clipHeight );
      // Children are painted after the parent and in list order, so higher z orders end up on top.
      graphics.clipRect( clipX, clipY, clipWidth, clipHeight );

      // run through children
      for ( int i = 0; (i < children.size()); i += 1 ) {
        ((Sprite)children.elementAt(i)).paint(graphics);
      }
    }
  }

} // end of Sprite
