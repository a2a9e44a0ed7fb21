import static org.junit.Assert.*;

import org.junit.Test;

/** 0 toggles the music and shows "Sound On" or "Sound Off". */
public class SoundTest {
  @Test
  public void zeroTogglesTheMusicAndShowsIt() throws Exception {
    Phone.start();
    Phone.newGame();
    int plays = Phone.music.plays;
    int stops = Phone.music.stops;
    Phone.display().keyPressed('0');
    assertTrue("Sound Off is shown", noticeShown());
    Phone.display().keyReleased('0');
    assertFalse((Boolean)Phone.get(Phone.game, "soundOn"));
    assertEquals(stops + 1, Phone.music.stops);
    Thread.sleep(500);
    assertFalse("the notice goes", noticeShown());
    Phone.display().keyPressed('0');
    assertTrue("Sound On is shown", noticeShown());
    Phone.display().keyReleased('0');
    assertTrue((Boolean)Phone.get(Phone.game, "soundOn"));
    assertEquals(plays + 1, Phone.music.plays);
  }

  /** Paints the screen until the white notice text appears at its place, for up to a second. */
  static boolean noticeShown() throws Exception {
    int[] rgb = new int[45 * 12];
    long end = System.currentTimeMillis() + 1000;
    while (System.currentTimeMillis() < end) {
      Phone.screenshot().getRGB(rgb, 0, 45, 30, 13, 45, 12);
      for (int p : rgb) {
        if ((p & 0xffffff) == 0xffffff) {
          return true;
        }
      }
      Thread.sleep(10);
    }
    return false;
  }
}
