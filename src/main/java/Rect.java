public final class Rect {

  ///// VARIABLES /////

  public int x1;
  public int y1;
  public int x2;
  public int y2;

  /////

  public Rect() {
    x1 = 0;
    y1 = 0;

    // x2 = x1 - 1 gives an inclusive rect of width and height 0.
    x2 = -1;
    y2 = -1;
  }

  public Rect( int nX1, int nY1, int nX2, int nY2 ) {
    x1 = nX1;
    y1 = nY1;

    x2 = nX2;
    y2 = nY2;
  }

  ///// FUNCTIONS - GETTERS /////

  public int getWidth() {
    // The bounds are inclusive, so (0,0,9,9) is 10 wide.
    return ( x2 - x1 ) + ( 1 );
  }

  public int getHeight() {
    return ( y2 - y1 ) + ( 1 );
  }

  ///// FUNCTIONS /////

  /** Sets the variables
    *
    * @param nX1  new x of first point
    * @param nY1  new y of first point
    * @param nX2  new x of second point
    * @param nY2  new y of second point
    * @see #getWidth()
    * @see #getHeight()
    *                                                                                   */
  public void set(int nX1,
                  int nY1,
                  int nX2,
                  int nY2) {

    // set up the 4 numbers
    x1 = nX1;
    y1 = nY1;

    x2 = nX2;
    y2 = nY2;

  }

  ///

  /** Sets intersect points for rect
    *
    * @param r1 first rect
    * @param r2 second rect
    * @see #set(int, int, int, int)
    *                                                                                   */
  public boolean intersect( Rect r1, Rect r2) {

    // lower x
    x1 = r1.x1;

    // The overlap is the larger of the starts and the smaller of the ends.
    if ( r2.x1 > r1.x1 ) {
      x1 = r2.x1;
    }

    // lower y
    y1 = r1.y1;

    if ( r2.y1 > r1.y1 ) {
      y1 = r2.y1;
    }

    // higher x
    x2 = r1.x2;

    if ( r2.x2 < r1.x2 ) {
      x2 = r2.x2;
    }

    // higher y
    y2 = r1.y2;

    // For (0,0,9,9) and (5,5,14,14) the overlap is (5,5,9,9), 5 x 5. The fields are overwritten
    // even when false is returned.
    if ( r2.y2 < r1.y2 ) {
      y2 = r2.y2;
    }

    // if both width and height are positive,
    if ( ( ( x2 - x1 ) + ( 1 ) ) > ( 0 ) &&
         ( ( y2 - y1 ) + ( 1 ) ) > ( 0 ) ) {
      // this rectangle intersects the other one.
      return true;
    }

    //---
    // these rects DON'T intersect.
    return false;
  }

} // end of Rect
