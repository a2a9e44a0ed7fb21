/*
 * Tests game rules on plain objects, with no emulator: Walker facing and direction wrap, segment
 * clipping, the scaled square root, rect overlap, the MIDI flag, and how TileMap clamps its scroll
 * and snaps around a road row.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules that need no phone: directions, clipping, roots, rects, the map. */
public class RulesTest {
  @Test
  public void walkerFacesTheTargetBySlope() {
    Walker w = new Walker();
    w.setSize(20, 20);
    w.setPosition(90, 90);
    // Each row gives a target x, a target y and the expected direction for the 20x20 walker placed
    // at 90,90; a target at 100,100 reads as W.
    int[][] cases = {{110, 130, Walker.DIR_S}, {130, 130, Walker.DIR_SE}, {60, 60, Walker.DIR_NW},
        {140, 100, Walker.DIR_E}, {100, 100, Walker.DIR_W}, {140, 60, Walker.DIR_NE},
        {70, 40, Walker.DIR_NW}, {80, 40, Walker.DIR_N}, {40, 110, Walker.DIR_W}, {80, 160, Walker.DIR_S}};
    for (int[] c : cases) {
      w.faceTarget(new Point(c[0], c[1]));
      assertEquals(c[0] + "," + c[1], c[2], w.getDirection());
    }
    // Direction steps outside 0..7 wrap: -1 gives NW and 9 gives NE.
    w.setDirectionStep(-1);
    assertEquals(Walker.DIR_NW, w.getDirection());
    w.setDirectionStep(9);
    assertEquals(Walker.DIR_NE, w.getDirection());
  }

  @Test
  public void segmentsClipToTheRect() {
    Rect screen = new Rect(0, 0, 175, 219);
    Segment s = new Segment(new Point(88, 110), new Point(88, 110));
    Util.clipSegment(s, screen);
    assertEquals("inside stays", 88, s.endX);
    s = new Segment(new Point(88, 110), new Point(1088, 110));
    Util.clipSegment(s, screen);
    assertEquals(175, s.endX);
    assertEquals(110, s.endY);
    s = new Segment(new Point(88, 110), new Point(388, 410));
    Util.clipSegment(s, screen);
    assertEquals(175, s.endX);
    // The slope is 1, so reaching the right edge at 175 takes 87 steps and y becomes 110 + 87 =
    // 197.
    assertEquals(197, s.endY);
    s = new Segment(new Point(88, 110), new Point(-212, -190));
    Util.clipSegment(s, screen);
    assertEquals("past the top, then the left edge", 0, s.endX);
    // The top edge is reached at x = -22, which is off the rect, so the left edge cuts first: 88
    // steps up gives y = 22.
    assertEquals(22, s.endY);
    assertEquals(88, s.startX);
  }

  @Test
  public void sqrtFloorIsAboutEightTimesTheRoot() {
    // The root is scaled by 8: 100 gives 80, a million gives 8000 within 8, and 0 gives 8, the
    // root of 1.
    assertEquals(80, Util.sqrtFloor(100));
    assertEquals(8 * 1000, Util.sqrtFloor(1000000), 8);
    assertEquals("of s + 1", 8, Util.sqrtFloor(0));
  }

  @Test
  public void rectsIntersect() {
    Rect r = new Rect();
    assertTrue(r.intersect(new Rect(0, 0, 9, 9), new Rect(5, 5, 14, 14)));
    // Corners are inclusive, so the overlap 5..9 is 5 wide.
    assertEquals(5, r.getWidth());
    assertEquals(5, r.x1);
    assertTrue("touching corners share one pixel", r.intersect(new Rect(0, 0, 9, 9),
        new Rect(9, 9, 20, 20)));
    assertFalse(r.intersect(new Rect(0, 0, 9, 9), new Rect(10, 0, 20, 9)));
  }

  @Test
  public void soundLoadsOnAPhoneWithoutAPlatformName() {
    System.clearProperty("microedition.platform");
    assertTrue(SoundManager.midiSafe);
  }

  @Test
  public void theViewStaysOnTheMapAndSnapsToTheRoad() {
    TileMap map = new TileMap();
    map.setup(32, 48, 60, 60);
    map.setViewport(0, 0, 175, 219);
    map.setRoadY(1920);
    map.clampScroll(-10, -10);
    assertEquals(0, map.position.x);
    assertEquals(0, map.position.y);
    map.clampScroll(5000, 5000);
    // Sixty tiles of 32 by 48 make a 1920 by 2880 map, and the inclusive viewport is 176 by 220,
    // so the scroll stops 177 short of the right edge.
    assertEquals(-(1920 - 176 - 1), map.position.x);
    assertEquals(-(2880 - 220 - 1), map.position.y);
    map.clampScroll(100, 1750);
    // A view starting at 1750 would hold the road at 1920, so it moves to 1700; one starting at
    // 1850 moves to 1920 instead.
    assertEquals("the road row stays at the bottom", -(1920 - 220), map.position.y);
    map.clampScroll(100, 1850);
    assertEquals("or at the top", -1920, map.position.y);
    map.clampScroll(100, 1000);
    assertEquals(-1000, map.position.y);

    Rect view = new Rect(0, 0, 175, 219);
    map.setViewport(view);
    // The view rect is offset by the last scroll of 100, 1000.
    assertEquals("the screen turned into map coordinates", 100, view.x1);
    assertEquals(1000 + 219, view.y2);
    map.setRoadY(200);
    map.clampScroll(100, 50);
    // Snapping the top to 200 - 220 = -20 would leave the map, so 50 stays.
    assertEquals("no snap above the map", -50, map.position.y);
    map.setRoadY(2700);
    map.clampScroll(100, 2650);
    // A top at 2700 would run the view past the 2880 map bottom, so 2650 stays.
    assertEquals("no snap below the map", -2650, map.position.y);
  }
}
