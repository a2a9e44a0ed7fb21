/*
 * Copies the shipped manifest to a temp file, adds the invincibility property, and launches the
 * game from that copy. At mission index 7 it parks beside the rifleman and checks that health
 * stays at 50 after two shots.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** The app property mforma-invincible=on keeps the player's health from dropping. */
public class InvincibleTest {
  @Test
  public void riflemanCannotHurtAnInvinciblePlayer() throws Exception {
    Path manifest = Files.createTempFile("invincible", ".MF");
    String shipped = new String(Files.readAllBytes(Paths.get("target/classes/META-INF/MANIFEST.MF")));
    Files.write(manifest, (shipped + "mforma-invincible: On\n").getBytes());
    Phone.launch(manifest.toString());
    Phone.waitFor("the menu", () -> Phone.state() == Phone.MENU, 20000);
    Phone.continueFrom(7, 0, 50, 40);
    Human rifleman = Phone.driveToTheRifleman();
    // The rifleman's ammo starts at 99, so 97 means two shots.
    Phone.waitFor("two rifle shots", () -> rifleman.getAmmo() <= 97, 5000);
    assertEquals(50, Phone.player().getHealth());
  }
}
