/*
 * Fires shots in three set-up scenes and checks ammo, hits and goodBadScore. A shot at the
 * training target from x 462 costs one of 40 ammo, removes it from the pedestrians and scores +1.
 * A last bullet kills a bystander for -5, and a further press spends nothing. A hit thug drops to
 * 1 health, is pushed away and gets both flee flags.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** A shot spends ammo and hits the first person in the cone; the hit's results; scores. */
public class ShootTest {
  @Test
  public void shotsHitTheConeAndScore() throws Exception {
    Phone.start();
    Phone.newGame();
    Human player = Phone.player();
    Vector targets = Phone.list("pedestrians");
    Human target = (Human)targets.elementAt(2);
    Phone.hold(Phone.LEFT, () -> Phone.center(player).x <= 462, 5000);
    Phone.key('5');
    assertEquals("one ammo spent", 39, player.getAmmo());
    Phone.waitFor("the training target to vanish", () -> !targets.contains(target), 2000);
    assertNull(target.parent);
    assertEquals("+1 for an enemy", 1, Phone.getInt("goodBadScore"));

    Phone.continueFrom(11, 0, 50, 1);
    Human bystander = (Human)Phone.list("pedestrians").elementAt(2);
    Phone.key(Phone.UP, 20);
    Phone.key('5');
    assertEquals(0, player.getAmmo());
    assertTrue("a bystander dies at 0", bystander.isDead());
    assertTrue(Phone.list("removedSprites").contains(bystander));
    assertEquals("-5 for anyone else", -5, Phone.getInt("goodBadScore"));
    Phone.key('5');
    assertEquals("no ammo, no shot", 0, player.getAmmo());

    Phone.continueFrom(21, 0, 50, 40);
    Human thug = (Human)Phone.list("pedestrians").elementAt(0);
    Phone.key('3', 20);
    int near = thug.squaredDistance(Phone.center(player));
    Phone.key('5');
    assertEquals("a person hit loses health", 1, thug.getHealth());
    Thread.sleep(500);
    assertTrue("and is knocked back and flees",
        thug.squaredDistance(Phone.center(player)) > near + 400);
    assertTrue(thug.hasFlag(Human.FLAG_FLEE_PLAYER) && thug.hasFlag(Human.FLAG_FLEEING));
    assertEquals(0, Phone.getInt("goodBadScore"));
  }
}
