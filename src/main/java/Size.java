public final class Size {

  ///// VARIABLES /////

  public int width;
  public int height;

  /////

  public Size() {
    // A new Size is 0 x 0 until a sprite sets it.
    width = 0;
    height = 0;
  }

} // end of Size
