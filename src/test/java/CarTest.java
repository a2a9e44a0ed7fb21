/*
 * Plays one long session from saved games, using the Phone helper. At mission index 2 the player
 * starts inside a car, shoots, speeds up, steers, brakes, reverses, leaves and boards again. At
 * index 3 the player boards a parked car and runs over a bystander. At index 7 a rifleman disables
 * the car, and the empty car is shot until it explodes. Each continueFrom first quits to the menu
 * and rewrites the save.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Boarding and leaving, driving, shooting from the car, running over, disabling. */
public class CarTest {
  @Test
  public void driveShootBoardAndRunOver() throws Exception {
    Phone.start();
    Phone.continueFrom(2, 0, 50, 40);
    Human player = Phone.player();
    Car car = Phone.car();
    assertFalse("the player rides hidden", player.isVisible());
    Phone.key('5');
    // The save gave 40 ammo, so one shot leaves 39.
    assertEquals("a shot from the car spends ammo", 39, player.getAmmo());
    int y = Phone.center(car).y;
    for (int step = 1; step <= 3; step++) {
      Phone.key(Phone.UP);
      // Math.min gives the expected steps: presses 1, 2 and 3 give 1, 2, 2, because this car's top
      // step is 2.
      assertEquals("speeds up to the top step", Math.min(step, 2), car.getAnimStep());
    }
    assertTrue("drives north", Phone.center(car).y < y);
    Phone.key('3');
    // Key 3 is north-east, which is direction 1 when the eight directions are counted clockwise
    // from north.
    assertEquals("steers north-east", 1, car.getDirection());
    Phone.key(Phone.UP);
    assertEquals(0, car.getDirection());
    // Two DOWN presses brake the car from step 2 to 1, then to 0.
    for (int step = 1; step >= 0; step--) {
      Phone.key(Phone.DOWN);
      assertEquals("brakes", step, car.getAnimStep());
    }
    y = Phone.center(car).y;
    Phone.key(Phone.DOWN);
    Phone.key(Phone.DOWN);
    // From rest, DOWN goes into reverse and the step stops at 1, half of the top step 2.
    assertEquals("reverse is capped at half the top step", 1, car.getAnimStep());
    assertTrue("and backs south", Phone.center(car).y > y);
    assertEquals(0, car.getDirection());
    Phone.key(Phone.UP);
    assertEquals(0, car.getAnimStep());

    int top = car.getMaxStep();
    Phone.key(Phone.STAR);
    assertNull("* leaves the car", Phone.car());
    assertTrue(player.isVisible());
    // Leaving the car lowers its top step by one, and boarding it again restores the step.
    assertEquals(top - 1, car.getMaxStep());
    Phone.key(Phone.STAR);
    assertSame("* boards the stopped car beside", car, Phone.car());
    assertEquals(top, car.getMaxStep());

    Phone.continueFrom(3, 0, 50, 40);
    Human bystander = (Human)Phone.list("pedestrians").elementAt(1);
    Car parked = Phone.boardTheParkedCar();
    assertEquals("boarding raises the top step", 3, parked.getMaxStep());
    Phone.key(Phone.UP);
    Phone.key(Phone.UP);
    Phone.key(Phone.UP);
    // Three UP presses drive into the bystander, and the kill takes 5 from the saved score 0.
    Phone.waitFor("the bystander run over", () -> bystander.isDead(), 3000);
    assertEquals(-5, Phone.getInt("goodBadScore"));

    Phone.continueFrom(7, 0, 50, 40);
    Car own = Phone.car();
    Phone.driveToTheRifleman();
    // The test treats health of 5 or less as disabled.
    Phone.waitFor("the rifleman to disable the car", () -> own.getHealth() <= 5, 10000);
    Phone.waitFor("the driver thrown out", () -> Phone.car() == null && player.isVisible(), 1000);
    assertEquals("a disabled car", 0, own.getMaxStep());
    Phone.key(Phone.UP, 20);
    // The loop shoots at most eight times and stops as soon as the car is wrecked.
    for (int shot = 0; shot < 8 && !own.isWrecked(); shot++) {
      Phone.key('5');
    }
    assertTrue("explodes at 0", own.isWrecked());
    // A wrecked car is dropped from the enemy vehicle list.
    assertFalse(Phone.list("enemyVehicles").contains(own));
  }
}
