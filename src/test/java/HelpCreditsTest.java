/*
 * From the menu, 8 then 5 opens Help (the second item), and the same keys later open Credits (the
 * third). The test checks the help text, checks that no form is left on the game after Ok, and
 * checks that the cursor stays on Credits.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Help and Credits each open a Form whose Ok returns to the menu. */
public class HelpCreditsTest {
  @Test
  public void helpAndCreditsFormsReturnToMenu() throws Exception {
    Phone.start();
    // The cursor starts on New Game, so one 8 moves it to Help.
    Phone.key('8');
    Phone.key('5');
    Phone.waitForForm("How to play");
    String help = ((StringItem)((Form)Phone.shown()).get(0)).getText();
    assertTrue(help, help.startsWith("Use the cursor pad or 1-2-3-4-6-7-8-9 to walk"));
    Phone.ok();
    Phone.waitForCanvas(Phone.MENU);
    assertNull("no form is up", Phone.game.form);
    Phone.key('8');
    Phone.key('5');
    Phone.waitForForm("Credits");
    Phone.ok();
    Phone.waitForCanvas(Phone.MENU);
    assertEquals(2, Phone.menu().getSelected());
  }
}
