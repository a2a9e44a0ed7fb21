/*
 * Runs saved missions one after another and watches the non-player characters. It checks traffic
 * and a route walker moving west, and a rifleman's shots costing 2 health each. At mission index
 * 17 a shot suspect runs to a car, and a carjacker takes the car and throws the suspect out. The
 * car is then wrecked, and the carjacker, thrown out in turn, flees and becomes a shooter.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Routes, shooters, riflemen, car seekers and carjacking, thrown-out drivers. */
public class PeopleTest {
  @Test
  public void peopleAndTraffic() throws Exception {
    Phone.start();
    Phone.continueFrom(4, 0, 50, 40);
    Car traffic = (Car)Phone.get(Phone.game, "targetSprite");
    int x = Phone.center(traffic).x;
    // Two seconds of play must carry the traffic more than 40 px west.
    Thread.sleep(2000);
    assertTrue("traffic drives its route west", Phone.center(traffic).x < x - 40);

    Phone.continueFrom(21, 0, 50, 40);
    Human boss = (Human)Phone.get(Phone.game, "targetSprite");
    x = Phone.center(boss).x;
    // Waiting for a hit also gives the boss time to walk, so its position is checked afterwards.
    Phone.waitFor("a shooter's hit", () -> Phone.player().getHealth() < 50, 8000);
    assertTrue("a route walker walks its route west", Phone.center(boss).x < x - 40);

    Phone.continueFrom(7, 0, 50, 40);
    Human rifleman = Phone.driveToTheRifleman();
    // The rifleman's ammo starts at 99, and each shot costs the player 2 health: one shot leaves
    // 48.
    Phone.waitFor("a rifle shot", () -> rifleman.getAmmo() < 99, 5000);
    // The short wait lets the game apply the hit before health is read.
    Thread.sleep(100);
    assertEquals("a rifle shot takes 2", 50 - 2 * (99 - rifleman.getAmmo()),
        Phone.player().getHealth());

    Phone.continueFrom(17, 0, 50, 40);
    Vector people = Phone.list("pedestrians");
    Car car = (Car)Phone.list("enemyVehicles").elementAt(0);
    Human suspect = (Human)Phone.get(Phone.game, "targetSprite");
    // Pedestrian 10 in this mission's list is the carjacker.
    Human carjacker = (Human)people.elementAt(10);
    assertTrue("a carjacker", carjacker.hasFlag(Human.FLAG_CARJACKER));
    Human player = Phone.player();
    // Walks south to y 1200, then west to x 1592, to come within reach of the suspect.
    Phone.hold(Phone.DOWN, () -> Phone.center(player).y >= 1200, 3000);
    Phone.hold(Phone.LEFT, () -> Phone.center(player).x <= 1592, 3000);
    // Hunts until the suspect's health drops below 3, which sends it toward the car.
    Phone.hunt(suspect, () -> suspect.getHealth() < 3, 5000);
    Phone.waitFor("the shot suspect to run for the car", () -> car.getDriver() == suspect, 8000);
    // The carjacker catches up with the car (placed beside it until he takes it).
    Phone.waitFor("the carjacking", () -> {
      Point at = Phone.center(car);
      // Each poll moves the carjacker to 20 px east of the car, so he stays beside it until he
      // takes it.
      carjacker.setPositionAnchored(at.x + 20, at.y, Sprite.ANCHOR_CENTER);
      return car.getDriver() == carjacker;
    }, 8000);
    assertTrue("the driver is thrown out", people.contains(suspect) && !suspect.hasCar());
    assertTrue(suspect.isVisible() && suspect.parent == Phone.map());

    // A burst of shots wrecks the car within one tick.
    car.health = 0;
    Phone.waitFor("the car to explode", () -> car.isWrecked(), 1000);
    assertTrue("its driver is thrown out and flees", people.contains(carjacker)
        && carjacker.hasFlag(Human.FLAG_EJECTED) && carjacker.hasFlag(Human.FLAG_FLEEING) && carjacker.isTimerRunning());
    // A thrown-out car seeker becomes a shooter within two seconds.
    Phone.waitFor("the car seeker to turn shooter", () -> carjacker.hasFlag(Human.FLAG_SHOOTER), 2000);
  }
}
