import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Util {

  ///// CONSTANTS /////

  public static final int MAX_LEVEL = 6;

  // outcodes for clipSegment() below
  protected static final int OUT_BOTTOM           = 1;
  protected static final int OUT_TOP              = 2;
  protected static final int OUT_RIGHT            = 4;
  protected static final int OUT_LEFT             = 8;

  ///// VARIABLES /////

  // randomness
  static Random random = new Random( System.currentTimeMillis() );

  /////

  /** Returns the next random int with its sign flipped if it is negative
    *
    *                                                                                   */
  public static int nextNonNegative() {
    // gets the next random
    int result = random.nextInt();

    // if number is less than 0,
    if ( result < 0 ) {
      // flip result
      result = ( -result ) & Integer.MAX_VALUE;
    }

    // Integer.MIN_VALUE has no positive counterpart and becomes 0.
    return result;
  }

  /** Picks a random number within a certain range
    *
    * @param low lowest value
    * @param high highest value, inclusive
    * @see #nextNonNegative
    *                                                                                   */
  public static int randomRange( int low, int high ) {
    // make sure to include high
    high += 1;

    // The result is in low..high. Equal bounds give a range of 1, which always returns low.
    int result = low;
    int range;

    // if theres a range
    if ( ( range = ( high - low ) ) != 0 ) {
      // get first random with nextNonNegative, and mod the range
      result = ( low + ( nextNonNegative() % range ) );
    }

    return result;
  }

  /** Draws a dot on screen
    *
    * @param gr Graphics being drawn on
    * @param tX x coord of dot
    * @param tY y coord of dot
    * @param CR Color of dot
    *                                                                                   */
  public static void drawDot( Graphics gr, int tX, int tY, int CR ) {

    // set color to CR
    gr.setColor(CR);

    // one pixel rectangle at x and y
    gr.fillRect(tX, tY, 1, 1);
  }

  /** Draws a horizontal line
    *
    * @param g graphics you're drawing in
    * @param x x coord to start at
    * @param y y coord to start at
    * @param W length of the line
    * @param CR color of the line
    *                                                                                   */
  public static void drawHLine( Graphics g, int x, int y, int W, int CR ) {
    // set color
    g.setColor( CR );

    // draw line at (x, y)
    g.drawLine( x, y, ( x + W ), y );
  }

  /** Draws a filled rectangle
    *
    * @param g graphics you're drawing in
    * @param target rectangle being drawn
    * @param CR color to fill the rectangle with
    *                                                                                   */
  public static void fillRect( Graphics g, Rect target, int CR ) {
    // set color
    g.setColor( CR );

    // draw filled rect (x1 and y1 first, then size)
    g.fillRect( target.x1, target.y1,
                target.getWidth(), target.getHeight() );
  }

  /** Draws ONLY the border of a rectangle
    *
    * @param g graphics you're drawing in
    * @param target rectangle being drawn
    * @param CR color of border of rectangle
    *                                                                                   */
  public static void drawRect( Graphics g, Rect target, int CR ) {
    // set color
    g.setColor( CR );

    // draw the rectangle without filling (x1 and y1 first, then size)
    g.drawRect( target.x1, target.y1,
                target.getWidth(), target.getHeight() );
  }

  ///// MATH /////

  /** Returns about eight times the square root of s
    *
    *                                                                                   */
  public static int sqrtFloor( int s ) {
    // Scaled by 32 so the count of subtractions comes out near 8 * sqrt(s). s = 100 gives 80. The
    // shift overflows once s reaches 2^26 - 1.
    int current = ( s + 1 ) << 5;
    int threshold = 1024;
    int root;

    if ( current > 1048576 ) {
      // faster start for large values: skip the sum of 0..1023
      root = 1024;
      // 523776 is 0 + 1 + ... + 1023, which lets counting start at 1024.
      current -= 523776;
    } else {
      root = 0;
    }
    // Subtracts 0, 1, 2, ... until what is left is no more than the next number to subtract.
    for ( ; current > root; current -= root++ )
      ;
    return root;
  } // end of sqrtFloor

  ///

  /** Finds the outcode
    *
    * @param x outcode x coord
    * @param y outcode y coord
    * @param ClipRect clip rect for outcode
    *                                                                                   */
  protected static int outcode( int x, int y, Rect ClipRect ) {
    int code = 0;

    // outcode bottom
    if ( y > ClipRect.y2 ) {
      // Only points strictly outside the inclusive bounds get a code bit.
      code |= OUT_BOTTOM;
    }

    // outcode top
    else if ( y < ClipRect.y1 ) {
      code |= OUT_TOP;
    }

    // outcode right
    if ( x > ClipRect.x2 ) {
      code |= OUT_RIGHT;
    }

    // outcode left
    else if ( x < ClipRect.x1 ) {
      code |= OUT_LEFT;
    }

    return code;
  }

  ///

  /** clips segment to a source rectangle (clip target)
    *
    * @param Seg segment being clipped
    * @param Source rectangle that is being clipped to
    * @see #outcode
    *                                                                                   */
  public static void clipSegment( Segment Seg, Rect Source ) {
    // Working in 1/64-pixel fixed point keeps some of the fraction of each intersection.
    int u1 = ( Seg.startX << 6 );
    int v1 = ( Seg.startY << 6 );
    int u2 = ( Seg.endX << 6 );
    int v2 = ( Seg.endY << 6 );

    // outcodes of both end points
    int outside1 = outcode( ( u1 >> 6 ), ( v1 >> 6 ), Source );
    int outside2 = outcode( ( u2 >> 6 ), ( v2 >> 6 ), Source );

    // if there are any parts clipped
    while ( ( outside1 | outside2 ) != 0 ) {

      // if both outcodes in same place, this means that
      // the whole length is outside the region
      if ( ( outside1 & outside2 ) != 0 ) {

        // stop clipping
        break;
      }

      // given a segment point from the correct place, we find the
      // intersection of the segment with the outcode boundary,
      // calculate the intersection point and clip it to new boundary

      int outside, x, y;

      // get the first correct point
      if ( outside1 != 0 ) {
        outside = outside1;
      } else {
        outside = outside2;
      }

      // find the place this point is exceeding (which bound)
      if ( ( outside & OUT_BOTTOM ) != 0 ) {
        // bottom
        x = u1 + ( ( u2 - u1 ) * ( ( Source.y2 << 6 ) - v1 ) ) / ( v2 - v1 );
        y = ( Source.y2 << 6 );
      }

      else if ( ( outside & OUT_TOP ) != 0 ) {
        // top
        x = u1 + ( ( u2 - u1 ) * ( ( Source.y1 << 6 ) - v1 ) ) / ( v2 - v1 );
        y = ( Source.y1 << 6 );
      }

      else if ( ( outside & OUT_RIGHT ) != 0 ) {
        // right
        y = v1 + ( ( v2 - v1 ) * ( ( Source.x2 << 6 ) - u1 ) ) / ( u2 - u1 );
        x = ( Source.x2 << 6 );
      }

      else {
        y = v1 + ( ( v2 - v1 ) * ( ( Source.x1 << 6 ) - u1 ) ) / ( u2 - u1 );
        x = ( Source.x1 << 6 );
      }

      // swap coords with points within correct boundary
      if ( outside == outside1 ) {

        // reset the outside for the firstpoint
        u1 = x;
        v1 = y;

        // set the first outside
        outside1 = outcode( ( u1 >> 6 ), ( v1 >> 6 ), Source );
      } else {
        u2 = x;
        v2 = y;
        outside2 = outcode( ( u2 >> 6 ), ( v2 >> 6 ), Source );
      }
    }

    // write back the clipped segment
    Seg.startX = ( u1 >> 6 );
    // The arithmetic shift rounds down, including for negative coordinates.
    Seg.startY = ( v1 >> 6 );
    Seg.endX = ( u2 >> 6 );
    Seg.endY = ( v2 >> 6 );

  } // end of clipSegment

} // end of Util
