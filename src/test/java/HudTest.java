/*
 * Paints the game into an image and checks HUD pixels at fixed offsets from the bottom and the
 * edges. Then, in a car at mission index 3, it checks for a red crosshair on the target and that a
 * shot lands on it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The HUD, the green dot toward the goal, and the crosshair while driving. */
public class HudTest {
  /**
   * Shared with pixel, so each check reads the latest screenshot.
   */
  static Image screen;

  @Test
  public void hudDotAndCrosshair() throws Exception {
    Phone.start();
    Phone.newGame();
    int w = Phone.game.getWidth();
    int h = Phone.game.getHeight();
    int left = Phone.getInt("missionTimeLeft");
    Thread.sleep(2200);
    // After 2.2 seconds, at least two whole seconds must have been counted off.
    assertTrue("the mission timer counts down", Phone.getInt("missionTimeLeft") <= left - 2);
    screen = Phone.screenshot();
    assertEquals("the heart", 0xff0000, pixel(4, h - 17));
    assertEquals("two digits of health", 0xffffff, pixel(10, h - 5));
    // Health 50 has two digits, so the spot for a third digit is not white.
    assertNotEquals(0xffffff, pixel(17, h - 5));
    assertEquals("the ammo icon", 0xffff00, pixel(w / 2 - 10, h - 5));
    assertEquals("the score icon", 0xffffff, pixel(w - 5, h - 17));
    boolean dot = false;
    // Scans the first column from top to bottom for the pure green marker.
    for (int y = 0; y < h; y++) {
      dot |= pixel(1, y) == 0x00ff00;
    }
    assertTrue("a green dot on the left edge, toward the targets", dot);

    Phone.continueFrom(3, 0, 50, 40);
    Human punk = (Human)Phone.get(Phone.game, "targetSprite");
    Phone.boardTheParkedCar();
    Phone.waitFor("the crosshair", () -> (Boolean)Phone.get(Phone.game, "aimingAtTarget"), 3000);
    Point mark = Phone.center(punk);
    // Turns map coordinates into screen coordinates before the pixel is read.
    Phone.map().toScreen(mark);
    screen = Phone.screenshot();
    assertEquals("the crosshair on the target", 0xff0000, pixel(mark.x, mark.y));
    Phone.key('5');
    assertEquals("the shot goes to the target", 1, punk.getHealth());
  }

  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Drops the alpha byte so colours compare as 0xRRGGBB.
    return rgb[0] & 0xffffff;
  }
}
