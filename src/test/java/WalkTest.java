/*
 * Walks the player through set scenes: a wall to the east, the map's top edge at centre y 15,
 * twelve keys each moving in its direction, and a parked car to the north that stops the player.
 * After each move the view must follow, with the map offset 88 left of the player's centre x.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** On foot the eight directions move the player; walls, sprites and the edge hold. */
public class WalkTest {
  @Test
  public void eightDirectionsWallsSpritesEdgeAndView() throws Exception {
    Phone.start();
    Phone.continueFrom(1, 0, 50, 40);
    Human player = Phone.player();
    Point start = Phone.center(player);
    assertEquals("the view is centred on the player", start.x - 88, -Phone.map().position.x);
    Phone.key(Phone.RIGHT, 1500);
    assertTrue("the wall east of the start holds", Phone.center(player).x < 232);
    Phone.hold(Phone.UP, () -> Phone.center(player).y <= 15, 10000);
    Phone.key(Phone.UP, 600);
    assertEquals("the map's top edge holds", 15, Phone.center(player).y);
    assertEquals("the view stops at the map's top", 0, Phone.map().position.y);
    Phone.hold('8', () -> Phone.center(player).y >= 110, 5000);
    // Each row holds a key and the expected signs of x and y movement; the digits give eight
    // directions, with 2 moving up and 8 down.
    int[][] moves = {{'2', 0, -1}, {'3', 1, -1}, {'6', 1, 0}, {'9', 1, 1}, {'8', 0, 1},
        {'7', -1, 1}, {'4', -1, 0}, {'1', -1, -1}, {Phone.UP, 0, -1}, {Phone.RIGHT, 1, 0},
        {Phone.DOWN, 0, 1}, {Phone.LEFT, -1, 0}};
    for (int[] move : moves) {
      Point before = Phone.center(player);
      Phone.key(move[0], 400);
      Point after = Phone.center(player);
      assertEquals("key " + move[0] + " east-west", move[1], Integer.signum(after.x - before.x));
      assertEquals("key " + move[0] + " north-south", move[2], Integer.signum(after.y - before.y));
      assertEquals(after.x - 88, -Phone.map().position.x);
    }

    Phone.continueFrom(3, 0, 50, 40);
    Car parked = (Car)Phone.list("enemyVehicles").elementAt(0);
    Phone.key(Phone.UP, 1500);
    // The player must stay more than 10 pixels south of the car's centre.
    assertTrue("the parked car north of the start holds",
        Phone.center(player).y > Phone.center(parked).y + 10);
  }
}
