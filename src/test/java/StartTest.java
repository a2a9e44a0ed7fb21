/*
 * Launches the game from its manifest and records each distinct non-zero state seen before the
 * menu, expecting 1 then 2. It then checks the four menu items and waits for the first music play.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Splash, logo, then the main menu; music starts when sound is on. */
public class StartTest {
  @Test
  public void splashThenLogoThenMenuWithMusic() throws Exception {
    Phone.launch("target/classes/META-INF/MANIFEST.MF");
    StringBuilder states = new StringBuilder();
    long end = System.currentTimeMillis() + 20000;
    while (Phone.state() != Phone.MENU && System.currentTimeMillis() < end) {
      int state = Phone.state();
      // Each state is appended once, so repeated polls of the same state don't lengthen the
      // string.
      if (state != 0 && states.indexOf("" + state) < 0) {
        states.append(state);
      }
      Thread.sleep(10);
    }
    assertEquals("splash, then logo", "12", states.toString());
    Phone.waitFor("the menu on screen", () -> Phone.shown() == Phone.game, 5000);
    Menu menu = Phone.menu();
    assertEquals(Arrays.asList("New Game", "Help", "Credits", "Quit"), Arrays.asList(menu.items));
    Phone.waitFor("the music", () -> Phone.music.plays == 1, 2000);
  }
}
