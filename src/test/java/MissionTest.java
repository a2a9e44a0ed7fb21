/*
 * Plays the first training by hunting its six pedestrians in a fixed order until each one leaves
 * the list. Then it checks the save written for the next mission.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** A mission's objective done saves and shows the next briefing. */
public class MissionTest {
  @Test
  public void clearingEveryEnemySavesAndBriefsTheNext() throws Exception {
    Phone.start();
    Phone.newGame();
    Vector targets = Phone.list("pedestrians");
    assertEquals(6, targets.size());
    int[] order = {2, 1, 0, 3, 4, 5};
    Object[] all = targets.toArray();
    for (int i : order) {
      Object target = all[i];
      // A target may be gone before its turn, so only those still listed are hunted.
      if (targets.contains(target)) {
        Phone.hunt((Human)target, () -> !targets.contains(target) || Phone.state() != Phone.PLAYING,
            30000);
      }
    }
    Phone.waitForForm("Training 102");
    byte[] saved = Phone.saved();
    // Record bytes: mission 1, score 6, health 50, and the ammo the player has now.
    assertEquals(1, saved[0]);
    assertEquals("six enemies", 6, saved[1]);
    assertEquals(50, saved[2]);
    assertEquals(Phone.player().getAmmo(), saved[3]);
    assertEquals(1, Phone.getInt("missionIndex"));
  }
}
