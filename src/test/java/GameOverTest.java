/*
 * Checks both ways to lose. With 2 health the player is parked beside the rifleman at mission
 * index 7 and shot to 0. Then, at index 16, the mission timer is left to run down within 65
 * seconds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Health or the timer at 0 shows "Game Over"; its Ok returns to the menu. */
public class GameOverTest {
  @Test
  public void healthAtZeroThenTimerAtZero() throws Exception {
    Phone.start();
    Phone.continueFrom(7, 0, 2, 40);
    Phone.driveToTheRifleman();
    Phone.waitForCanvas(Phone.OK_DIALOG);
    assertEquals("Game Over", Phone.get(Phone.game, "dialogText"));
    assertEquals(0, Phone.player().getHealth());
    // The left soft key fires the dialog's Ok.
    Phone.key(Phone.SOFT_LEFT);
    Phone.waitForCanvas(Phone.MENU);

    Phone.continueFrom(16, 0, 50, 40);
    Phone.waitFor("the timer to run out", () -> Phone.state() == Phone.OK_DIALOG, 65000);
    assertEquals("Game Over", Phone.get(Phone.game, "dialogText"));
    assertEquals(0, Phone.getInt("missionTimeLeft"));
    Phone.key(Phone.SOFT_LEFT);
    Phone.waitForCanvas(Phone.MENU);
  }
}
