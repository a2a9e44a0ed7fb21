/**
 * A mutable integer x,y pair; move and translate both add an offset instead of setting a position.
 */
public final class Point
{
  public int x;
  public int y;

  public Point()
  {
    x = 0;
    y = 0;
  }

  public Point( int x, int y )
  {
    this.x = x;
    this.y = y;
  }

  public void move( int x, int y )
  {
    this.x += x;
    this.y += y;
  }

  public void translate( int x, int y )
  {
    move( x, y );
  }
}
