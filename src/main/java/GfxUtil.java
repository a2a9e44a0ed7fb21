/*
 * Static drawing and math helpers for a MIDP Graphics canvas, with a shared time-seeded random
 * source and Cohen–Sutherland line clipping. clipLine scales endpoints by 64 (FIXED_SHIFT),
 * classifies them with outcode, and moves one outside endpoint per pass onto a clip edge until
 * both lie inside or both share an outside side.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GfxUtil
{
    /**
     * Six fractional bits, so clipping coordinates are scaled by 64.
     */
    public static final int FIXED_SHIFT = 6;
    
    /**
     * Each flag is a distinct bit, so one outcode can hold a y flag and an x flag together.
     */
    protected static final int OUT_Y_MAX = 1;
    protected static final int OUT_Y_MIN = 2;
    protected static final int OUT_X_MAX = 4;
    protected static final int OUT_X_MIN = 8;
    
    static Random random = new Random(System.currentTimeMillis());

    public static int nextPositiveInt()
    {
        int i = random.nextInt();
        // Negating Integer.MIN_VALUE overflows back to itself; the mask turns it into 0, so the
        // result is never negative.
        if(i < 0)
            i = (-i) & Integer.MAX_VALUE;
        
        return(i);
    }

    public static int randomInRange(int a, int b)
    {
        // Makes b inclusive: a=3, b=5 gives diff 3 and a result of 3, 4 or 5; b=a-1 gives diff 0
        // and returns a.
        b++;
        
        int i = a;
        int diff;
        
        if((diff = b - a) != 0)
            i += (nextPositiveInt() % diff);
        
        return(i);
    }

    public static void drawPixel(Graphics g, int x, int y, int col)
    {
        g.setColor(col);
        g.fillRect(x, y, 1, 1);
    }

    public static void drawHLine(Graphics g, int x, int y, int length, int col)
    {
        g.setColor(col);
        g.drawLine(x, y, x + length, y);
    }

    public static void fillClipRect(Graphics g, Rect rc, int col)
    {
        g.setColor(col);
        g.fillRect(rc.x1, rc.y1, rc.getWidth(), rc.getHeight());
    }

    public static void drawClipRect(Graphics g, Rect rc, int col)
    {
        g.setColor(col);
        // Unlike fillRect above, drawRect's outline spans one pixel more in each direction for the
        // same width and height.
        g.drawRect(rc.x1, rc.y1, rc.getWidth(), rc.getHeight());
    }

    public static int isqrt(int a)
    {
        /* Approximates 8 * sqrt(a + 1) by subtracting successive integers */
        int m, y, b;
        
        b = (a + 1) << 5;
        m = 1024;
        
        if (b > 1048576)
        {
            /* skip the first 1024 steps at once (0 + 1 + ... + 1023) */
            y = 1024;
            b -= 523776;
        }
        else
        {
            y = 0;
        }
        
        // Stops once the running sum 0+1+...+(y-1) reaches b, giving y near sqrt(2b); for a=0, b
        // is 32 and the loop returns 8.
        for (; b > y; b -= y++) {}
        
        return y;
    }

    protected static int outcode(int x, int y, Rect rc)
    {
        int code = 0;

        // Edges are inclusive: a point on x1, x2, y1 or y2 gets no flag, and code 0 means inside.
        if(y > rc.y2)
            code |= OUT_Y_MAX;
        else if(y < rc.y1)
            code |= OUT_Y_MIN;

        if(x > rc.x2)
            code |= OUT_X_MAX;
        else if(x < rc.x1)
            code |= OUT_X_MIN;

        return(code);
    }

    /* Clips the line in place against rcClip, working in fixed point */
    public static void clipLine(Line line, Rect rcClip)
    {
        int x_start;
        int y_start;
        int x_end;
        int y_end;
        
        int code1;
        int code2;
        int clip_code;
        int new_x = 0;
        int new_y = 0;

        x_start = line.startX << FIXED_SHIFT;
        y_start = line.startY << FIXED_SHIFT;

        x_end   = line.endX   << FIXED_SHIFT;
        y_end   = line.endY   << FIXED_SHIFT;

        code1 = outcode(x_start >> FIXED_SHIFT, y_start >> FIXED_SHIFT, rcClip);
        code2 = outcode(x_end   >> FIXED_SHIFT, y_end   >> FIXED_SHIFT, rcClip);

        while ((code1 | code2) != 0)
        {
            // Both endpoints share an outside side, so the line misses rcClip; the loop stops and
            // leaves the endpoints where they are.
            if((code1 & code2) != 0)
                break;

            // The start point is moved first and y edges are tried before x edges; denominators
            // are nonzero because the other endpoint lies on the inner side of the chosen edge.
            clip_code = (code1 != 0) ? code1 : code2;

            if ((clip_code & OUT_Y_MAX) != 0)
            {
                new_x = x_start +
                        (((x_end - x_start) * ((rcClip.y2 << FIXED_SHIFT) - y_start)) / (y_end - y_start));
                new_y = rcClip.y2 << FIXED_SHIFT;
            }
            else if ((clip_code & OUT_Y_MIN) != 0)
            {
                new_x = x_start +
                        (((x_end - x_start) * ((rcClip.y1 << FIXED_SHIFT) - y_start)) / (y_end - y_start));
                new_y = rcClip.y1 << FIXED_SHIFT;
            }
            else if ((clip_code & OUT_X_MAX) != 0)
            {
                new_x = (rcClip.x2 << FIXED_SHIFT);
                new_y = y_start +
                        (((y_end - y_start) * ((rcClip.x2 << FIXED_SHIFT) - x_start)) / (x_end - x_start));
            }
            else
            {
                new_x = rcClip.x1 << FIXED_SHIFT; 
                new_y = y_start +
                        (((y_end - y_start) * ((rcClip.x1 << FIXED_SHIFT) - x_start)) / (x_end - x_start));
            }

            if (clip_code == code1)
            {
                x_start = new_x;
                y_start = new_y;
                code1 = outcode(x_start >> FIXED_SHIFT, y_start >> FIXED_SHIFT, rcClip);
            } else
            {
                x_end = new_x;
                y_end = new_y;
                code2 = outcode(x_end >> FIXED_SHIFT, y_end >> FIXED_SHIFT, rcClip);
            }          
        }

        // Example: (0,0)-(20,10) against x1=y1=0, x2=y2=9 moves the end to x 1152/64=18 on y2,
        // then to y 288/64=4 on x2, ending at (9,4).
        line.startX = x_start >> FIXED_SHIFT;
        line.startY = y_start >> FIXED_SHIFT;

        line.endX   = x_end   >> FIXED_SHIFT;
        line.endY   = y_end   >> FIXED_SHIFT;
    }
}
