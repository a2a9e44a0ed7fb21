/*
 * Starts a new game so that a save exists and goes back to the menu. Then it overwrites the save
 * with mission 8, score -7, health 33 and ammo 20, and checks that Continue restores each value.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Continue loads the saved mission, score, health and ammo and starts that mission. */
public class ContinueTest {
  @Test
  public void continueLoadsTheSave() throws Exception {
    Phone.start();
    Phone.newGame();
    Phone.quitToMenu();
    assertEquals("Continue comes first once a save exists", "Continue", Phone.menu().items[0]);
    Phone.continueFrom(8, -7, 33, 20);
    assertEquals("the saved mission's briefing came first", "Mission 6", Phone.lastForm);
    assertEquals(8, Phone.getInt("missionIndex"));
    assertEquals(-7, Phone.getInt("goodBadScore"));
    assertEquals("health", 33, Phone.player().getHealth());
    assertEquals("ammo", 20, Phone.player().getAmmo());
    // The check allows 2 seconds of drift, since the mission timer runs once play starts.
    assertEquals(120, Phone.getInt("missionTimeLeft"), 2);
  }
}
