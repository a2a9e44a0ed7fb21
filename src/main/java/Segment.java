/**
 * A line segment stored as four coordinates copied from two Points.
 */
public final class Segment
{
  public int startX, startY;
  public int endX, endY;

  public Segment()
  {
  }

  public Segment( Point start, Point end )
  {
    startX = start.x;
    startY = start.y;
    endX = end.x;
    endY = end.y;
  }
}
