/*
 * Opens and closes the help five times. Each time it checks that the timer stood still while the
 * help was up, that play came back with no dialog, and that no pause is left counted. Finally it
 * checks that the timer runs again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** # pauses and shows "How to play"; Ok resumes with the timers as they were. */
public class InGameHelpTest {
  @Test
  public void helpPausesTheTimersAndOkResumesPlay() throws Exception {
    Phone.start();
    Phone.newGame();
    for (int i = 0; i < 5; i++) {
      int left = Phone.getInt("missionTimeLeft");
      Phone.key(Phone.POUND);
      Phone.waitForForm("How to play");
      assertEquals(Phone.MESSAGE, Phone.state());
      // The wait is longer than a second, so a running timer would have ticked.
      Thread.sleep(1300);
      assertEquals("the timer stands while the help is up", left, Phone.getInt("missionTimeLeft"));
      Phone.ok();
      Phone.waitForCanvas(Phone.PLAYING);
      Thread.sleep(400);
      assertEquals("play resumes with no dialog", Phone.PLAYING, Phone.state());
      assertEquals(0, Phone.getInt("pauseCount"));
    }
    int left = Phone.getInt("missionTimeLeft");
    Thread.sleep(2200);
    assertTrue("the timer runs again", Phone.getInt("missionTimeLeft") < left);
  }
}
