/*
 * From a fresh menu, 5 on New Game writes the save [0, 0, 50, 40]. After the briefing's Ok, play
 * must run 1.5 seconds with no dialog and the player must match the save. The menu must also gain
 * Continue as the first of five items.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** New Game saves score 0, health 50, ammo 40, shows "Training 101"; its Ok starts play. */
public class NewGameTest {
  @Test
  public void newGameSavesAndBriefs() throws Exception {
    Phone.start();
    Phone.key('5');
    Phone.waitForForm("Training 101");
    assertEquals("mission, score, health, ammo", "[0, 0, 50, 40]",
        Arrays.toString(Phone.saved()));
    Phone.ok();
    Phone.waitForCanvas(Phone.PLAYING);
    Thread.sleep(1500);
    assertEquals("play goes on with no dialog", Phone.PLAYING, Phone.state());
    assertEquals("health", 50, Phone.player().getHealth());
    assertEquals("ammo", 40, Phone.player().getAmmo());
    assertEquals("score", 0, Phone.getInt("goodBadScore"));
    assertEquals(5, Phone.menu().getCount());
    assertEquals("Continue", Phone.menu().items[0]);
  }
}
