/*
 * Checks game rules through the game's own classes, on one game started for the whole class. Some
 * tests build cars and humans with new and call steering or aiming directly. Others read or change
 * GameScreen fields by reflection, for example to clear the pedestrian list or read the paused
 * timer. Some also call its pause methods by name.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's rules, run in the real game: steering, the shot cone, nested pauses, the
 * mission table and the endings by score. Each test starts and ends at the menu.
 */
public class GameRulesTest {
  /**
   * Runs once, because every test in the class reuses the same phone and game.
   */
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void carSteering() throws Exception {
    // The car is never added to the game's lists, so each steer call is judged on its own.
    Car car = new Car(0);
    // With a top step of 3, reverse is capped at 3 / 2 = 1 in integer arithmetic.
    car.setMaxStep(3);
    // Direction 6 is west, a quarter turn from the heading 0.
    car.steer(6);
    assertEquals("a side push does nothing at rest", 0, car.getAnimStep());
    car.steer(0);
    car.steer(0);
    assertEquals("ahead speeds up", 2, car.getAnimStep());
    // Direction 2 is two steps from the heading, so it turns the car instead of braking.
    car.steer(2);
    assertEquals("up to a quarter turn steers", 2, car.getDirection());
    car.steer(0);
    assertEquals(0, car.getDirection());
    car.steer(7);
    assertEquals(7, car.getDirection());
    // From heading 7, directions 2 and 3 are three and four steps away, past a quarter turn, so
    // each press brakes one step: 2 to 1, then 1 to 0.
    car.steer(2);
    car.steer(3);
    assertEquals("behind brakes", 0, car.getAnimStep());
    assertEquals(7, car.getDirection());
    // At rest, pushes from behind put the car in reverse, and the step stays at the cap of 1.
    car.steer(3);
    car.steer(3);
    assertEquals("backwards reverses, capped at half the top step", 1, car.getAnimStep());
    assertTrue(car.reversed);
    // In reverse, a push toward 1 turns the heading from 7 to 5 rather than toward 1.
    car.steer(1);
    assertEquals("reversing steers mirrored", 5, car.getDirection());
    // In reverse, direction 5 counts as ahead, so it brakes to 0 and clears the reversed flag.
    car.steer(5);
    assertEquals("ahead brakes in reverse", 0, car.getAnimStep());
    assertFalse(car.reversed);
  }

  @Test
  public void theShotConeAndRange() throws Exception {
    // # brings up the help form, so play is paused while the test places targets and calls the
    // aiming code itself.
    Phone.newGame();
    Phone.key(Phone.POUND);
    Phone.waitForForm("How to play");
    Human player = Phone.player();
    Vector people = Phone.list("pedestrians");
    Vector cars = Phone.list("enemyVehicles");
    // The training targets are set aside and the list is cleared, so the lone target is the only
    // person a shot can hit.
    Vector trainees = (Vector)people.clone();
    people.removeAllElements();
    Human target = new Human(0);
    people.addElement(target);
    player.setDirectionStep(Walker.DIR_N);
    // Facing north, the cone reaches 15 px to each side (16 misses), and the range ends between 79
    // and 81 px.
    assertTrue("15 px aside", shot(player, target, 15, -40));
    assertFalse("16 px aside", shot(player, target, 16, -40));
    assertTrue("79 px away", shot(player, target, 0, -79));
    assertFalse("81 px away", shot(player, target, 0, -81));
    assertFalse("behind", shot(player, target, 0, 40));
    player.setDirectionStep(Walker.DIR_NE);
    // Diagonals compare |dx * 100 / dy|: 30 * 100 / 25 = 120 hits, and 30 * 100 / 20 = 150 misses.
    assertTrue("diagonal at a ratio of 120", shot(player, target, 30, -25));
    assertFalse("diagonal at a ratio of 150", shot(player, target, 30, -20));
    player.setDirectionStep(Walker.DIR_W);
    assertTrue(shot(player, target, -40, 10));
    // A second human with range squared 6400 (80 px) shoots from the player's spot, to compare a
    // non-player cone.
    Human shooter = new Human(0);
    shooter.setRangeSquared(80 * 80);
    shooter.setPosition(player.position.x, player.position.y);
    shooter.setDirectionStep(Walker.DIR_W);
    // An offset of 10 misses for this shooter but hit for the player, while 5 hits, so this cone's
    // half-width is between 5 and 9 px.
    assertFalse("others' cone is narrower", shot(shooter, target, -40, 10));
    assertTrue(shot(shooter, target, -40, 5));
    Car car = new Car(1);
    cars.addElement(car);
    Point p = Phone.center(player);
    // The car is 70 px west, farther than the target at 30 px, yet it takes the shot.
    car.setPositionAnchored(p.x - 70, p.y, Sprite.ANCHOR_CENTER);
    assertFalse("a car in the cone is hit first", shot(player, target, -30, 0));
    assertEquals("and takes the shot", 1, car.getHealth());
    // The training targets come back, so the mission is not cleared before the quit.
    people.removeElement(target);
    people.addAll(trainees);
    // Ok closes the help so that quitToMenu starts from play.
    Phone.ok();
    Phone.quitToMenu();
  }

  /** Puts the target at this offset from the shooter's centre, shoots, and tells if it was hit. */
  static boolean shot(Human shooter, Human target, int dx, int dy) throws Exception {
    Point p = Phone.center(shooter);
    target.setPositionAnchored(p.x + dx, p.y + dy, Sprite.ANCHOR_CENTER);
    // The target is reset to 2 of 2 health before each shot, so any hit shows as health below 2.
    target.setMaxHealth(2);
    target.setHealth(2);
    // The aiming code is called directly instead of pressing a key, so exactly one shot is judged.
    Phone.game.aimAtNearbyTargets(shooter);
    return target.getHealth() < 2;
  }

  @Test
  public void nestedPausesFreezeTheTimersOnce() throws Exception {
    Phone.newGame();
    Phone.key(Phone.POUND);
    Phone.waitForForm("How to play");
    // While paused, the field holds the milliseconds left rather than a clock time, and the test
    // expects at most 1000.
    long left = (Long)Phone.get(Phone.game, "missionTimerEnd");
    assertTrue("a paused deadline holds the time left", left <= 1000);
    // A push and a pop nested inside the help's own pause leave the count at 1 and the stored time
    // unchanged.
    call("pushPause");
    call("popPause");
    assertEquals(1, Phone.getInt("pauseCount"));
    assertEquals(left, Phone.get(Phone.game, "missionTimerEnd"));
    Phone.ok();
    Phone.waitForCanvas(Phone.PLAYING);
    // Once play resumes the field is a clock deadline again, so subtracting the current time gives
    // the time left.
    long resumed = (Long)Phone.get(Phone.game, "missionTimerEnd") - System.currentTimeMillis();
    assertTrue("the time left runs on from where it stood", resumed <= 1000);
    // A pop with the count already at 0 must neither go negative nor resume the timer a second
    // time.
    call("popPause");
    assertEquals("an extra pop is clamped", 0, Phone.getInt("pauseCount"));
    resumed = (Long)Phone.get(Phone.game, "missionTimerEnd") - System.currentTimeMillis();
    assertTrue("and resumes nothing twice", resumed <= 1000);
    Phone.quitToMenu();
  }

  static void call(String name) throws Exception {
    // getDeclaredMethod finds the method whatever its access, and setAccessible lets invoke call
    // it from this class.
    Method m = GameScreen.class.getDeclaredMethod(name);
    m.setAccessible(true);
    m.invoke(Phone.game);
  }

  @Test
  public void anImagelessSpriteAndAMapAwayFromTheCornerPaint() throws Exception {
    // The screen is 176 by 220, so 175,219 below is its last pixel.
    Image screen = Image.createImage(176, 220);
    Graphics g = screen.getGraphics();
    // A sprite with no image must paint without throwing.
    new Sprite().paint(g);
    TileMap map = new TileMap();
    // Sets up a 4 by 4 grid of 60 px tiles, 240 px on each side.
    map.setup(4, 4, 60, 60);
    Tile tile = ((Tile[])Phone.get(Phone.game, "tileTypes"))[0];
    for (int i = 0; i < 16; i++) {
      map.setTile(i % 4, i / 4, tile);
    }
    map.setViewport(100, 100, 175, 219);
    // Scrolling to 0,0 puts the map's top-left corner at the viewport's corner, 100,100.
    map.clampScroll(0, 0);
    map.paint(g);
    int[] pixel = new int[1];
    // A new mutable image starts opaque white, so any other colour at 170,210 means a tile was
    // drawn there.
    screen.getRGB(pixel, 0, 1, 170, 210, 1, 1);
    assertNotEquals("the viewport's far corner holds a tile", 0xffffffff, pixel[0]);
    Point origin = new Point();
    map.toScreen(origin);
    assertEquals("and the map's children start at that corner", 100, origin.x);
  }

  @Test
  public void everyMissionLoadsAndFindsItsTarget() throws Exception {
    // The mission count comes from the app property, and 22 means 3 trainings and 19 missions.
    int missions = Integer.parseInt(Phone.midlet.getAppProperty("TC-NumMissions"));
    assertEquals(22, missions);
    for (int i = 0; i < missions; i++) {
      Phone.game.loadMission(i);
      // Indices 0 to 2 brief as Training 101 to 103, and later ones as Mission 1 upward: index 5
      // gives Mission 3.
      Phone.waitForForm(i <= 2 ? "Training 10" + (i + 1) : "Mission " + (i - 2));
      int objective = Phone.getInt("objectiveType");
      Sprite target = (Sprite)Phone.get(Phone.game, "targetSprite");
      Point goal = (Point)Phone.get(Phone.game, "goal");
      // Objectives 1 and 4 name a car, 2 names a person, and any other value names a place; when
      // there is a target, the goal must be its centre.
      if (objective == 1 || objective == 4) {
        assertTrue("mission " + i + " targets a car", target instanceof Car);
      } else if (objective == 2) {
        assertTrue("mission " + i + " targets a person", target instanceof Human);
      } else {
        assertTrue("mission " + i + " has a goal on the map", goal.x >= 0 && goal.y >= 0);
      }
      if (target != null) {
        Point at = new Point();
        target.getPositionAnchored(at, Sprite.ANCHOR_CENTER);
        assertEquals(at.x, goal.x);
        assertEquals(at.y, goal.y);
      }
    }
    // The last briefing is closed and play started, so quitToMenu can leave from play.
    Phone.ok();
    Phone.waitForCanvas(Phone.PLAYING);
    Phone.quitToMenu();
  }

  @Test
  public void theEndingFollowsTheScore() throws Exception {
    // The scores sit on both sides of two cut-offs: -33 is a thug, -32 to 31 a vigilante, 32 an
    // officer.
    int[] scores = {-33, -32, 31, 32};
    String[] endings = {"Common Thug", "Rogue Vigilante", "Rogue Vigilante",
        "Officer of the Month"};
    for (int i = 0; i < scores.length; i++) {
      Phone.set("goodBadScore", scores[i]);
      Phone.game.showEndGameResult();
      Phone.waitForForm(endings[i]);
      Phone.ok();
      Phone.waitForCanvas(Phone.MENU);
    }
  }
}
