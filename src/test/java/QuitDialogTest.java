import static org.junit.Assert.*;

import org.junit.Test;

/** A soft key in play asks "Quit to MainMenu?"; No goes back to play, Yes to the menu. */
public class QuitDialogTest {
  @Test
  public void noReturnsToPlayAndYesToTheMenu() throws Exception {
    Phone.start();
    Phone.newGame();
    Phone.key(Phone.SOFT_RIGHT);
    Phone.waitForCanvas(Phone.DIALOG);
    assertEquals("Quit to MainMenu?", Phone.get(Phone.game, "dialogText"));
    int left = Phone.getInt("missionTimeLeft");
    Thread.sleep(1300);
    assertEquals("the dialog pauses play", left, Phone.getInt("missionTimeLeft"));
    Phone.key(Phone.SOFT_RIGHT);
    Phone.waitForCanvas(Phone.PLAYING);
    Phone.key(Phone.SOFT_LEFT);
    Phone.waitForCanvas(Phone.DIALOG);
    Phone.key(Phone.SOFT_LEFT);
    Phone.waitForCanvas(Phone.MENU);
  }
}
