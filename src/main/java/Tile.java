/*
 * A single map cell: an image drawn at a given top-left point, plus layer and solid settings.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tile
{
  public static final boolean OPAQUE = true;

  protected Image image;
  protected int layer;
  public boolean solid;

  Tile()
  {
    super();

    image = null;
    layer = 0;
    solid = false;
  }

  public int getWidth()
  {
    // The image must be set first, since the size is read from it.
    return image.getWidth();
  }

  public int getHeight()
  {
    return image.getHeight();
  }

  public void setImage( Image image )
  {
    this.image = image;
  }

  public void setLayer( int layer )
  {
    this.layer = layer;
  }

  public void paint( Graphics g, int x, int y )
  {
    /* draw the image */
    g.drawImage( image, x, y, Graphics.TOP|Graphics.LEFT );
  }
}
