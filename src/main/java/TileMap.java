import javax.microedition.lcdui.Graphics;

public final class TileMap extends Sprite
{
  Rect visibleArea = new Rect();
  Rect objectBounds = new Rect();
  Rect scratchRect = new Rect();
  protected Tile [][] tiles;
  protected int columns;
  protected int rows;
  protected int tileWidth;
  protected int tileHeight;
  protected Rect viewport;
	private int roadY;

  TileMap()
  {
    super();

    /* allocate memory */
    position = new Point();
    viewport = new Rect();
  }

  public void setup( int columns, int rows, int tileWidth, int tileHeight )
  {
    tiles = new Tile[ rows ][ columns ];
    this.columns = columns;
    this.rows = rows;
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
    // Pixel size is tiles times tile size, e.g. 20 columns of 16 px give 320.
    setSize( this.columns * this.tileWidth, this.rows * this.tileHeight );
  }

  public void setViewport( int x0, int y0, int x1, int y1 )
  {
    viewport.set( x0, y0, x1, y1 );
  }

  /* sets the viewport to the screen rectangle and turns the rectangle into the map area it shows */
  public void setViewport( Rect screen )
  {
    setViewport( screen.x1, screen.y1, screen.x2, screen.y2 );
    toLocalRect( screen );
  }

  public void setTile( int x, int y, Tile tile )
  {
    tiles[ y ][ x ] = tile;
  }

  public Tile getTile( int x, int y )
  {
    return tiles[ y ][ x ];
  }

  public int getColumns()
  {
    return columns;
  }

  public int getRows()
  {
    return rows;
  }

  public void centerOn( Point location )
  {
    clampScroll( location.x, location.y );
  }

  public int pixelToTileX( int pixelX )
  {
    return pixelX / tileWidth;
  }

  public int pixelToTileY( int pixelY )
  {
    return pixelY / tileHeight;
  }

  public Point tileToPoint( int tileX, int tileY )
  {
    return new Point( tileX * tileWidth, tileY * tileHeight );
  }
  
  public void setRoadY(int y){roadY=y;}

  public void clampScroll( int x, int y )
  {
    if( x < 0 ) {
      x = 0;
    } else if( x > ( getWidth() - viewport.getWidth() ) ) {
      // Clamps one pixel inside the last full-viewport scroll so the tile loop does not run past
      // the last column.
      x = ( getWidth() - viewport.getWidth() ) - 1;
    }

    if( y < 0 ) {
      y = 0;
    } else if( y > ( getHeight() - viewport.getHeight() ) ) {
      y = ( getHeight() - viewport.getHeight() ) - 1;
    } else if(viewport.getHeight()>2*tileHeight+20){
			/* snap the view so that the road row stays at its top or bottom, where the map reaches */
			if(y<roadY-viewport.getHeight()/2&&y>roadY-viewport.getHeight()&&roadY>=viewport.getHeight()){
				y=roadY-viewport.getHeight();
			}else if(y>=roadY-viewport.getHeight()/2&&y<roadY&&roadY<=getHeight()-viewport.getHeight()){
				y=roadY;
			}
		}

    /* set the new scroll position */
    if( ( position.x != (viewport.x1 - x) ) || ( position.y != (viewport.y1 - y) ) ) {
      // Position holds the viewport corner less the scroll, so children placed in map space shift
      // left and up on screen.
      position.x = viewport.x1 - x;
      position.y = viewport.y1 - y;
    }
  }

  public void paint( Graphics g )
  {
    Rect clipRect = new Rect();

    /* get the number of the first tile to paint */
    int offset_x = viewport.x1 - position.x;
    int offset_y = viewport.y1 - position.y;
    int tile_x = offset_x/tileWidth;
    int tile_y = offset_y/tileHeight;
    int startAt = tile_x;

    /* get the pixel offset of the first tile - this offset represents
     * the top left corner of the x y tile in tile space */
    int ox = offset_x%tileWidth;
    int oy = offset_y%tileHeight;

    /* set the clip rectangle */
    clipRect.x1 = -ox;
    clipRect.y1 = -oy;
    clipRect.x2 = viewport.getWidth() - 1;
    clipRect.y2 = viewport.getHeight() - 1;

    /* clip to the viewport while painting the tiles */
    int clip_x = g.getClipX();
    int clip_y = g.getClipY();
    int clip_width = g.getClipWidth();
    int clip_height = g.getClipHeight();
    g.setClip( viewport.x1, viewport.y1, viewport.getWidth(), viewport.getHeight() );
    g.clipRect( viewport.x1, viewport.y1, viewport.getWidth(), viewport.getHeight() );

    /* paint out the necessary tiles */
    for( int y = clipRect.y1; y <= clipRect.y2; y += tileHeight ) {
      tile_x = startAt;
      for( int x = clipRect.x1; x <= clipRect.x2; x += tileWidth ) {
        // Every visited cell must hold a tile, or this throws.
        tiles[ tile_y ][ tile_x ].paint( g, viewport.x1 + x, viewport.y1 + y );
        ++tile_x;
      }
      ++tile_y;
    }

    g.setClip( clip_x, clip_y, clip_width, clip_height );
    g.clipRect( clip_x, clip_y, clip_width, clip_height );

    visibleArea.set( offset_x, offset_y, offset_x + viewport.getWidth() - 1, offset_y +
      viewport.getHeight() - 1 );

    for( int i = 0; i < children.size(); ++i ) {
      Sprite sprite = (Sprite)children.elementAt( i );
      sprite.getBounds( objectBounds );
      // Only children whose bounds overlap the visible map area are painted.
      if( scratchRect.intersect( visibleArea, objectBounds ) ) {
        sprite.paint( g );
      }
    }
  }
}
