/*
 * Works through the four-item menu of a fresh game. It wraps the cursor up and down, and opens
 * Help with fire and Credits with the left soft key. Then it moves back up with 2, paints with no
 * cursor set, and opens New Game with 5.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Up/Down (cursor, 2/8) move the cursor with wrap-around; 5, fire or Select opens. */
public class MenuTest {
  @Test
  public void cursorWrapsAndEveryOpenKeyOpens() throws Exception {
    Phone.start();
    Menu menu = Phone.menu();
    Phone.key(Phone.UP);
    assertEquals("up from the top wraps to Quit", 3, menu.getSelected());
    Phone.key(Phone.DOWN);
    assertEquals("down from the bottom wraps to New Game", 0, menu.getSelected());
    Phone.key('8');
    assertEquals(1, menu.getSelected());
    Phone.key(Phone.FIRE);
    Phone.waitForForm("How to play");
    Phone.ok();
    Phone.waitForCanvas(Phone.MENU);
    Phone.key('8');
    Phone.key(Phone.SOFT_LEFT);
    Phone.waitForForm("Credits");
    Phone.ok();
    Phone.waitForCanvas(Phone.MENU);
    Phone.key('2');
    Phone.key('2');
    assertEquals(0, menu.getSelected());
    // A null cursor must still paint, and the screenshot exercises that.
    menu.setCursor(null);
    Phone.screenshot();
    Phone.key('5');
    Phone.waitForForm("Training 101");
  }
}
