import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Mover extends Node
{
	public static final int DIRECTION_STEPS      = 8;
	public static final int MAX_FRAME            = 16 - 1;
	public static final int DIR_N                = 0;
	public static final int DIR_NE               = 1;
	public static final int DIR_E                = 2;
	public static final int DIR_SE               = 3;
	public static final int DIR_S                = 4;
	public static final int DIR_SW               = 5;
	public static final int DIR_W                = 6;
	public static final int DIR_NW               = 7;
	
	protected int         direction			= DIR_N;
	protected int minProgress;										// lower bound of the displacement per step
	protected int maxProgress;										// upper bound of the displacement per step
	protected int         progress;											// amount of displacement in pixels / movement speed, zero for none
	protected int         pathIndex;                    // Indicates where we are in a cyclic path.
	protected Vector      path;                         // Sub-target path
	protected Point  	  target;                         // current sub-target
	protected int 	      maxHp;
	public	  int		  hp;
	protected int         radius;                           // pixels amount 
	protected int         frame;                        // frame indicator
	public boolean paused = false;
	
	protected boolean rotating;                          // if the image can be rotated or not. (false for corpses, true for normal.)
	protected int rotationStep;
	private static final int[] ROTATION_ANGLES = {0, 270, 180, 90};
	
	
	Mover()
	{
		super();
		
		this.pathIndex = 0;
		this.path = null;
		target = new Point();
		this.direction     = DIR_N;
		this.minProgress = 0;
		this.maxProgress = 0;
		this.maxHp = 2;
		this.hp = maxHp;
		this.radius        = 1;
	
		this.progress      = minProgress;
	}

	public boolean hasFlag( int state ) { return false; }	
	public void advance() {}
	
	public void setFrame( int p_frame )
	{
		this.frame = p_frame;
	}

	public int getFrame()
	{
		return this.frame;
	}

	public void setHp( int p_hp )
	{
		if(p_hp > this.maxHp)
		{
			p_hp = this.maxHp;
		}
		else if(p_hp < 0)
		{
			p_hp = 0;
		}
		this.hp = p_hp;
	}

	
	public final int getHp()
	{
		return this.hp;
	}

	public void setMaxHp( int p_hp )
	{
		this.maxHp = p_hp;
	}
	
	public final int getMaxHp()
	{
		return this.maxHp;
	}

	public void damage( int damage )
	{
		setHp( getHp() - damage);
	}

	public void heal( int amount )
	{
		setHp( getHp() + amount);
	}
	
	public void resetHp()
	{
		setHp( getMaxHp() );
	}
	
	public final int distanceSq( Point p_target )
	{
		// offsets relative to our center position.
		int dx = p_target.x - (this.position.x + (this.size.first / 2));
		int dy = p_target.y - (this.position.y + (this.size.second / 2));
	  int ds = dx * dx + dy * dy;
		return ds;
	}
	
	public void setDirection( int p_direction )
	{
		p_direction += DIRECTION_STEPS;
		this.direction = (p_direction % DIRECTION_STEPS);
	}

	public final int getDirection() { return direction; }

	public void setRadius( int r )
	{
		this.radius = r;
	}

	public final int getRadius()
	{
		return this.radius;
	}

	public void setMaxProgress( int p_progress )
	{
		this.maxProgress = p_progress;
	}

	public final int getMaxProgress()
	{
		return maxProgress;
	}

	public void setMinProgress( int p_progress )
	{
		this.minProgress = p_progress;
	}

	public void setTarget( int x, int y )
	{
		target.x = x;
		target.y = y;
	}

	public void getTarget( Point out )
	{
		out.x = target.x;
		out.y = target.y;
	}

	public void resetToPathStart()
	{
		if(path != null)
			setTarget( ((Point)path.firstElement()).x, ((Point)path.firstElement()).y );
	}

	public void setPath( Vector p_path )
	{
		path = p_path;
	}

	public Vector getPath()
	{
		return this.path;
	}

	public boolean isNearTarget()
	{
		int px = this.position.x + (this.size.first / 2);
		int py = this.position.y + (this.size.second / 2);
		
		int dx = px - target.x;
		int dy = py - target.y;

		// within 15 pixels. (15 squared)
		return ( dx*dx + dy*dy ) < 225;
	}

	public void setProgress( int p_progress )
	{
		progress = p_progress;

		if( progress > maxProgress )
		{
			progress = maxProgress;
		}
		else if( progress < minProgress )
		{
			progress = minProgress;
		}
	}

	public final int getProgress() { return progress; }
	
	public void faceTarget()
	{
		faceTowards( target );
	}

	public void faceTowards( Point target )
	{
		int tx = target.x;
		int ty = target.y;

		int dx = tx - (position.x + size.first / 2);  // difference between the two
		int dy = ty - (position.y + size.second / 2);

		int percentage = 0;
		// an x-y difference of 50 to 200% means we should go diagonally.
		if(dy != 0)
			percentage = (100 * Math.abs(dx)) / Math.abs(dy);
		
		if( percentage <= 200 && dy != 0)	
		{
			if(percentage >= 50 && dx != 0)
			{
				// it is diagonal: |dx| is within 50..200% of |dy|
				if(dx > 0)
				{
					if(dy > 0)
					{
						direction = DIR_SE;
					}
					else
					{
						direction = DIR_NE;
					}
				}
				else // dx < 0
				{
					if(dy > 0)
					{
						direction = DIR_SW;
					}
					else
					{
						direction = DIR_NW;
					}							
				}
			}
			else // not diagonal displacement
			{
				if(dy > 0)
				{
					direction = DIR_S;
				}
				else
				{
					direction = DIR_N;
				}						
			}

		}			
		else // otherwise the movement is east/west.
		{
			if(dx > 0)
			{
				direction = DIR_E;
			}
			else
			{
				direction = DIR_W;
			}						
		}
	}
	
	public void draw( Graphics g )
	{
			int iteration = direction % 2;
			int layer     = direction / 2;

		
			int rotation = ROTATION_ANGLES[layer];
			
			
			int width  = getWidth();
			int height = getHeight();

			if(!rotating)
			{
				// No rotation, let's just use the top-left frame of the image.
				clip.set( 0, 0, width - 1, height - 1 );
			}
			else
			{
				// perform rotation using the full 0..7 directions.
				// dx, and dy represent the clip position for the tiles.
				int dx = rotationStep * width;	// change how far right is clipped
				int dy = iteration * height;		// change how far down is clipped				
				int imageWidth  = image.getWidth();
				int imageHeight = image.getHeight();
				

				// draw the image offset for the clipping region.
				int clipX;
				int clipY;
	
				clipX = 0;
				clipY = 0;
									
				switch( rotation )
				{
					case 0:   clipX = dx;                    clipY = dy;                     break;
					case 90:  clipX = dy;                    clipY = imageWidth - dx - width;  break;
					case 180: clipX = imageWidth - dx - width;  clipY = imageHeight - dy - height; break;
					case 270: clipX = imageHeight - dy - height; clipY = dx;                   break;
					default:
				};
				
				clip.set( clipX, clipY, clipX + width - 1, clipY + height - 1);
			}				
			
			
			if( visible )
			{     
				Point out = position;
				
				if( parent != null )		
				{
					out = new Point( position.x, position.y );
					parent.toAbsolute( out );
				}
				DirectGraphics dg = DirectUtils.getDirectGraphics( g );
			
				// remember the clip to restore it afterwards.
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipW = g.getClipWidth();
				int clipH = g.getClipHeight();
				
				g.setClip( out.x, out.y, clip.getWidth(), clip.getHeight() );
				dg.drawImage( image, out.x - clip.left, out.y - clip.top, Graphics.TOP | Graphics.LEFT, rotation );
				g.setClip( clipX, clipY, clipW, clipH );


				// draw all children as well
				for( int i = 0; i < children.size(); i++ )
				{
					Node n = (Node)( children.elementAt( i ) );
					{
						n.draw( g );
					}
				}
			}
	}
}
