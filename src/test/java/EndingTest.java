import static org.junit.Assert.*;

import org.junit.Test;

/** After the last mission an ending by score; one Ok returns to the menu. */
public class EndingTest {
  @Test
  public void lastMissionDoneShowsTheEndingByScore() throws Exception {
    Phone.start();
    Phone.continueFrom(21, 40, 50, 40);
    assertEquals("Mission 19", Phone.lastForm);
    Human boss = (Human)Phone.get(Phone.game, "targetSprite");
    Phone.hunt(boss, () -> Phone.state() != Phone.PLAYING, 40000);
    Phone.waitForForm("Officer of the Month");
    assertEquals(Phone.OK_DIALOG, Phone.state());
    Phone.ok();
    Phone.waitForCanvas(Phone.MENU);
  }
}
