/*
 * Checks pickups through the emulated phone, counting the "pickups" list after each step, so a
 * pack that is taken must leave that list. A new game walks north until ammo leaves 40 and expects
 * 65. Later scenes, set up by continueFrom, check a health pack taken on foot and ammo packs
 * driven over by car.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** A health pack gives 10 health, an ammo pack 25 ammo; a car takes ammo below the max. */
public class PickupTest {
  @Test
  public void packsOnFootAndAmmoByCar() throws Exception {
    Phone.start();
    Phone.newGame();
    Human player = Phone.player();
    Phone.hold(Phone.UP, () -> player.getAmmo() != 40, 3000);
    assertEquals("an ammo pack gives 25", 65, player.getAmmo());
    assertEquals(5, Phone.list("pickups").size());

    Phone.continueFrom(14, 0, 30, 40);
    Phone.hold(Phone.UP, () -> Phone.center(player).y <= 2670, 5000);
    Phone.hold(Phone.LEFT, () -> player.getHealth() != 30, 5000);
    assertEquals("a health pack gives 10", 40, player.getHealth());
    assertEquals(6, Phone.list("pickups").size());

    Phone.continueFrom(2, 0, 50, 99);
    driveWestOverTheAmmo();
    assertEquals("a car takes no ammo at the maximum", 99, player.getAmmo());
    assertEquals(2, Phone.list("pickups").size());

    Phone.continueFrom(2, 0, 50, 60);
    driveWestOverTheAmmo();
    // From 60, both remaining packs would give 60 + 25 + 25 = 110, so the 99 shows the cap, and
    // the list empties.
    assertEquals("a car takes ammo below the maximum", 99, player.getAmmo());
    assertEquals(0, Phone.list("pickups").size());
  }

  static void driveWestOverTheAmmo() throws Exception {
    Car car = Phone.car();
    Phone.key(Phone.UP);
    Phone.key(Phone.LEFT);
    Phone.key(Phone.LEFT);
    Phone.waitFor("the car past the ammo packs", () -> Phone.center(car).x < 415, 10000);
  }
}
