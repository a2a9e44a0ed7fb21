import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The objectives that the mission test does not play through: reach a place, get into the target
 * car, disable the target car, and arrest (objective 3, which no mission of the table uses). Each
 * puts the player or the target where the objective is met, as play would.
 */
public class ObjectivesTest {
  @Test
  public void eachObjectiveEndsItsMission() throws Exception {
    Phone.start();
    Phone.continueFrom(2, 0, 50, 40);
    Point goal = (Point)Phone.get(Phone.game, "goal");
    Phone.car().setPositionAnchored(goal.x + 10, goal.y + 10, Sprite.ANCHOR_CENTER);
    Phone.waitForForm("Mission 1");
    Phone.ok();
    Phone.waitForCanvas(Phone.PLAYING);

    Phone.continueFrom(1, 0, 50, 40);
    Car target = (Car)Phone.get(Phone.game, "targetSprite");
    Point door = Phone.center(target);
    Phone.player().setPositionAnchored(door.x + 20, door.y, Sprite.ANCHOR_CENTER);
    Phone.key(Phone.STAR);
    Phone.waitForForm("Training 103");
    Phone.ok();
    Phone.waitForCanvas(Phone.PLAYING);

    Phone.continueFrom(4, 0, 50, 40);
    ((Car)Phone.get(Phone.game, "targetSprite")).health = 5;
    Phone.waitForForm("Mission 3");
    Phone.ok();
    Phone.waitForCanvas(Phone.PLAYING);

    Phone.continueFrom(3, 0, 50, 40);
    Phone.set("objectiveType", 3);
    Human suspect = (Human)Phone.get(Phone.game, "targetSprite");
    suspect.clearFlag(Human.FLAG_FOLLOW_PATH);
    suspect.setAnimStep(0);
    Point at = Phone.center(suspect);
    Phone.player().setPositionAnchored(at.x, at.y + 15, Sprite.ANCHOR_CENTER);
    Thread.sleep(1200);
    assertEquals("no arrest before the suspect is out of a car", Phone.PLAYING, Phone.state());
    suspect.addFlag(Human.FLAG_EJECTED);
    Phone.waitForForm("Mission 2");
  }
}
