/*
 * Keeps a tree of drawable nodes. Each node holds a top-left position relative to its parent, a
 * size, an optional image and a clip rectangle, and keeps its children in a Vector ordered by
 * layer. addChild places a child by its layer, and draw paints a node's image and then recurses
 * through the children in Vector order, so lower layers end up underneath higher ones. Coordinates
 * convert between local and absolute space by walking the parent chain and adding or subtracting
 * each position. Both reparent and setLayer go through detach and addChild, so the parent link and
 * the parent's child list change together.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Node
{
  public static final int   ANCHOR_TOP_LEFT      = 0;
  public static final int   ANCHOR_TOP_RIGHT     = 1;
  public static final int   ANCHOR_BOTTOM_LEFT   = 2;
  public static final int   ANCHOR_BOTTOM_RIGHT  = 3;
  public static final int   ANCHOR_MID_LEFT      = 4;
  public static final int   ANCHOR_MID_RIGHT     = 5;
  public static final int   ANCHOR_TOP_CENTER    = 6;
  public static final int   ANCHOR_BOTTOM_CENTER = 7;
  public static final int   ANCHOR_MID_CENTER    = 8;
  public static final int   MAX_VALUE            = Integer.MAX_VALUE;
  public static final int   MAX_HALF_VALUE       = Integer.MAX_VALUE / 2;
  public static final int   NONE                 = 0;
  public static final int   MIN_VALUE            = Integer.MIN_VALUE;
  public static final int   MIN_HALF_VALUE       = Integer.MIN_VALUE / 2;

  protected Point           position;  // TOP-LEFT position of the node in relation to parent 
  protected Pair2            size;  // width and height 
  protected Image           image;     // default image
  protected Rect			clip;	   // The portion of the image rendered from top-left.
  protected int             layer;     // for scene children list 
  protected int             anchor;    // position as center or corner point
  protected boolean         visible = true;
  protected Node            parent;
  protected Vector          children;

  Node()
  {
    position = new Point();
    size     = new Pair2();

    image    = null;
    clip     = new Rect();

    layer    = 0;
    anchor   = 0;

    parent   = null;
    children = new Vector();

  }

  public void setVisible( boolean b ) { this.visible = b; }
  public boolean isVisible() { return this.visible; }

  public void setAnchor( int anchor ) { this.anchor = anchor; }
  public int getAnchor() { return this.anchor; }

  /**
   * The node is re-inserted into its current parent so it moves to the slot that matches its new
   * layer; without this the parent's list would keep the old drawing order.
   */
  public void setLayer( int layer )
  { 
    this.layer = layer;

    // perform an update on the children list before we draw them
    if( parent != null )
    {
      reparent( parent );
    }
  }

  public int getLayer() { return this.layer; }

  public void setParent( Node p )
  {
	  this.parent = p;
  }
  
  public Vector getChildren()
  {
    return this.children;
  }

  public void reparent( Node newParent )
  {
    // Detaching first keeps the node out of two child lists at once. addChild already sets the
    // parent through setParent, so the assignment below gives the same result.
    this.detach();

    newParent.addChild( this );

    this.parent = newParent;
  }

  public void detach()
  {
    if( this.parent != null )
    {
      this.parent.removeChild( this );
    }

    this.parent = null;
  }

  /**
   * Inserts the node into the parent based off of layer ordering.
   * will draw from lowest (large negative) to highest (large positive).
   */
  public void addChild( Node child )
  {
    // The two extreme layers skip the scan: MIN_VALUE goes to the very front and MAX_VALUE to the
    // very end, even ahead of or behind equal layers. Other layers go before the first child whose
    // layer is greater than or equal to theirs. For example, with layers [0, 2, 5], a new layer-2
    // child is inserted at index 1, ahead of the existing 2.
    switch( child.getLayer() )
    {
      case Node.MIN_VALUE: children.insertElementAt( child, 0 ); break;
      case Node.MAX_VALUE: children.addElement( child ); break;
      default:
      {
        Node ln = null;
        for( int i = 0; i < children.size(); i++ )
        {
          ln = (Node)(children.elementAt( i ));
          if( child.getLayer() <= ln.getLayer() )
          {
            children.insertElementAt( child, i );
            break;
          }
          else
          {
            // Clearing ln on each miss means it is non-null after the loop only when an insertion
            // happened. The check below then appends the child when no existing child has a layer
            // greater than or equal to its own, or when the list is empty.
            ln = null;
          }
        }

        if( ln == null )
        {
          children.addElement( child );
        }
      }
    } // switch
    child.setParent( this );
  }

  public void removeChild( Node child )
  {
    children.removeElement( child );
    child.setParent( null );
  }

  // my own position
  public void setPosition( int x, int y, int direction )
  {
    // Turns an anchor point into the stored top-left position. Right and bottom edges use size-1,
    // so the last pixel lands on the given point. For example, a 10x6 node anchored BOTTOM_RIGHT
    // at (20,20) gets position (11,15). An unknown direction leaves the position unchanged.
    switch( direction )
    {         
      case Node.ANCHOR_TOP_LEFT     :  position.x = x;                  position.y = y;                  break;
      case Node.ANCHOR_TOP_RIGHT    :  position.x = x - (size.first - 1); position.y = y;                  break;
      case Node.ANCHOR_BOTTOM_LEFT  :  position.x = x;                  position.y = y - (size.second - 1); break;
      case Node.ANCHOR_BOTTOM_RIGHT :  position.x = x - (size.first - 1); position.y = y - (size.second - 1); break;
      case Node.ANCHOR_MID_LEFT     :  position.x = x;                  position.y = y - (size.second / 2); break;
      case Node.ANCHOR_MID_RIGHT    :  position.x = x - (size.first - 1); position.y = y - (size.second / 2); break;
      case Node.ANCHOR_TOP_CENTER   :  position.x = x - (size.first / 2); position.y = y;                  break;
      case Node.ANCHOR_BOTTOM_CENTER: position.x = x - (size.first / 2); position.y = y - (size.second - 1); break;
      case Node.ANCHOR_MID_CENTER   :  position.x = x - (size.first / 2); position.y = y - (size.second / 2); break;
    }
  }

  // get my point
  public void getAnchorPoint( Point out, int direction )
  {
    // Does the reverse of setPosition, in the parent's coordinates. For example, position (11,15)
    // with size 10x6 gives MID_CENTER (16,18). An unknown direction leaves out untouched.
    switch( direction )
    {         
      case Node.ANCHOR_TOP_LEFT     :  out.x = position.x;                  out.y = position.y;                  break;
      case Node.ANCHOR_TOP_RIGHT    :  out.x = position.x + size.first - 1; out.y = position.y;                  break;
      case Node.ANCHOR_BOTTOM_LEFT  :  out.x = position.x;                  out.y = position.y + (size.second - 1); break;
      case Node.ANCHOR_BOTTOM_RIGHT :  out.x = position.x + size.first - 1; out.y = position.y + (size.second - 1); break;
      case Node.ANCHOR_MID_LEFT     :  out.x = position.x;                  out.y = position.y + (size.second / 2); break;
      case Node.ANCHOR_MID_RIGHT    :  out.x = position.x + size.first - 1; out.y = position.y + (size.second / 2); break;
      case Node.ANCHOR_TOP_CENTER   :  out.x = position.x + (size.first / 2); out.y = position.y;                  break;
      case Node.ANCHOR_BOTTOM_CENTER:  out.x = position.x + (size.first / 2); out.y = position.y + (size.second - 1); break;
    case Node.ANCHOR_MID_CENTER   :  out.x = position.x + (size.first / 2); out.y = position.y + (size.second / 2); break;
    }
  }

  public void setTopLeft( int x, int y )
  {
    this.setPosition( x, y, Node.ANCHOR_TOP_LEFT );
  }

  public void setPositionAt( Point p, int anchorDirection )
  {
    this.setPosition( p.x, p.y, anchorDirection );
  }
  
  /**
   * Gets the center point of the node.
   */ 
  public void alignCenter( Point out )
  {
    this.getAnchorPoint( out, Node.ANCHOR_MID_CENTER );
  }

  public void setSize( int width, int height )
  {
    size.first = width;
    size.second = height;

    // Resetting the clip makes the whole image, from its top-left, the visible part; a subclass
    // can later narrow it to one frame.
    clip.set( 0, 0, width-1, height-1 );
	}

	public int getWidth()
	{
		return size.first;
	}

	public int getHeight()
	{
		return size.second;
	}


  // sets the rect to this node's own bounds
  public void setBoundsRect( Rect out )
  {
    out.set( position.x, position.y, position.x + (size.first-1), position.y + (size.second-1) );
  }

  public void toAbsoluteRect( Rect r )
  {
    Point p = new Point( r.x1, r.y1 );
    toAbsolute( p );
    // The far corner is moved using the old x1/y1 before they are overwritten, so the rectangle
    // keeps its width and height.
    r.x2 = (p.x + (r.x2 - r.x1));
    r.y2 = (p.y + (r.y2 - r.y1));
    r.x1 = p.x;
    r.y1 = p.y;
  }

  /**
   * Adds this node's own position as well as every ancestor's, so p is taken as relative to this
   * node's origin. For example, with this node at (5,5) under a root at (10,0), the point (2,3)
   * becomes (17,8).
   */
  public void toAbsolute( Point p )
  {
    Node n = this;
    
    while( n != null )
    {
      p.translate( n.position.x, n.position.y );
      n = n.parent;
    }    
  }

  public void toRelativeRect( Rect r )
  {
    Point p = new Point( r.x1, r.y1 );
    toRelative( p );
    r.x2 = (p.x + (r.x2 - r.x1));
    r.y2 = (p.y + (r.y2 - r.y1));
    r.x1 = p.x;
    r.y1 = p.y;
  }

  public void toRelative( Point p )
  {
    Node n = this;
    while( n != null )
    {
      p.translate( -n.position.x, -n.position.y );
      n = n.parent;
    }    
  }

  public void setImage( Image p_image )
  {
    this.image = p_image;
    // The node takes the image's dimensions; a null image fails here with a NullPointerException.
    this.setSize( p_image.getWidth(), p_image.getHeight() );
  }

  public void draw( Graphics g )
  {
	if( visible )
	{     
		// A node with no parent treats its position as already absolute.
		Point out = position;
      
		if( parent != null )		
		{
			out = new Point( position.x, position.y );
			parent.toAbsolute( out );
		}
      
		// remember the clip to restore it afterwards.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
      	        
		// Limits painting to the node's on-screen box. The image is shifted up and left by the
		// clip's top-left, so only that sub-region of the image shows.
		g.setClip( out.x, out.y, clip.getWidth(), clip.getHeight() );
		g.clipRect( out.x, out.y, clip.getWidth(), clip.getHeight() );      
		
		if( image != null )
		  g.drawImage( image, out.x - clip.x1, out.y - clip.y1,  Graphics.TOP | Graphics.LEFT );
		
		
		
		// The saved clip is restored before the children are drawn, so they are not confined to
		// this node's box.
		g.setClip( clipX, clipY, clipW, clipH );
		g.clipRect( clipX, clipY, clipW, clipH );      


		// draw all children as well
		for( int i = 0; i < children.size(); i++ )
		{
		  ( (Node)(children.elementAt( i ))).draw( g );
		}
	}


  }

  

}
