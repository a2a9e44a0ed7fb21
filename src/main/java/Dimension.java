/**
 * Immutable-by-convention width and height pair with plain getters.
 */
final class Dimension
{
  protected int width;
  protected int height;

  public Dimension( int width, int height )
  {
    this.width = width;
    this.height = height;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }
}
