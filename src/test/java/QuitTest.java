/*
 * Presses UP then 5 in the menu, waits until the emulator drops the game's MIDlet, then checks the
 * quitting flag.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quit from the menu ends the MIDlet. */
public class QuitTest {
  @Test
  public void quitEndsTheMidlet() throws Exception {
    Phone.start();
    Phone.key(Phone.UP);
    Phone.key('5');
    Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, 5000);
    assertTrue((Boolean)Phone.get(Phone.game, "quitting"));
  }
}
