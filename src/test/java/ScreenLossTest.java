/*
 * Covers losing the screen: a Form set over the canvas in play must stop the music and bring up
 * the quit dialog. That dialog stays silent when the canvas returns, until No resumes play and
 * music or Yes goes to the menu. The test then pauses and restarts the MIDlet over the help form,
 * which must come back. Last, it destroys the MIDlet and expects the thread running GameScreen.run
 * to end.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Losing the screen in play, pause and resume, and destroyApp. */
public class ScreenLossTest {
  @Test
  public void hiddenCanvasStopsMusicAndAsksOnReturn() throws Exception {
    Phone.start();
    Phone.newGame();
    int stops = Phone.music.stops;
    Phone.display().setCurrent(new Form("Incoming call"));
    Phone.waitFor("the quit dialog", () -> Phone.state() == Phone.DIALOG, 5000);
    assertTrue("the music stops", Phone.music.stops > stops);
    int plays = Phone.music.plays;
    Phone.display().setCurrent(Phone.game);
    Phone.waitForCanvas(Phone.DIALOG);
    // The half-second wait gives play time to restart the music if the dialog did not hold it.
    Thread.sleep(500);
    assertEquals("the dialog waits, silent", plays, Phone.music.plays);
    Phone.key(Phone.SOFT_RIGHT);
    Phone.waitForCanvas(Phone.PLAYING);
    assertEquals("No resumes the music", plays + 1, Phone.music.plays);
    hideAndReturn();
    Phone.key(Phone.SOFT_LEFT);
    Phone.waitForCanvas(Phone.MENU);
    Phone.key(Phone.DOWN);
    Phone.newGame();
    hideAndReturn();
    Phone.key(Phone.SOFT_RIGHT);
    Phone.waitForCanvas(Phone.PLAYING);

    MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
    Phone.key(Phone.POUND);
    Phone.waitForForm("How to play");
    access.pauseApp();
    Phone.display().setCurrent(new Form("Incoming call"));
    Phone.waitForForm("Incoming call");
    access.startApp();
    Phone.waitForForm("How to play");

    access.destroyApp(true);
    Phone.waitFor("the game loop to end", () -> gameLoop() == null, 2000);
  }

  /** Another screen covers the canvas in play, then goes: the quit dialog waits. */
  static void hideAndReturn() throws Exception {
    Phone.display().setCurrent(new Form("Incoming call"));
    Phone.waitFor("the quit dialog again", () -> Phone.state() == Phone.DIALOG, 5000);
    Phone.display().setCurrent(Phone.game);
    Phone.waitForCanvas(Phone.DIALOG);
  }

  /**
   * Finds the game loop by scanning each live thread's stack for a GameScreen.run frame; null
   * means none is running.
   */
  static Thread gameLoop() {
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      for (StackTraceElement e : t.getStackTrace()) {
        if (e.getClassName().equals("GameScreen") && e.getMethodName().equals("run")) {
          return t;
        }
      }
    }
    return null;
  }
}
