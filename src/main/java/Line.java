/**
 * Stores a segment's start and end coordinates, copied from two points or zeroed.
 */
public final class Line{
    public int startX, startY, endX, endY;
    
    public Line(){
        startX = startY = endX = endY = 0;
    }
    
    public Line(Point p1, Point p2){
        startX = p1.x;
        startY = p1.y;
        
        endX = p2.x;
        endY = p2.y;
        
    }

}
