import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the game's MIDlet in MicroEmulator, headless, with the app properties of the manifest
 * the build ships, and drives it as a player would: keys, and the Ok of the form on screen. Each
 * test class runs in its own JVM (see the pom), so each gets a fresh phone.
 */
final class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
      SOFT_RIGHT = -7, STAR = 42, POUND = 35;
  static final int MENU = 3, PLAYING = 4, MESSAGE = 8, DIALOG = 9, OK_DIALOG = 10;

  static TrueCrime midlet;
  static GameScreen game;

  static Music music;
  static String lastForm;

  /** Starts the MIDlet with the app properties of this manifest; returns at once. */
  static void launch(String manifest) throws Exception {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
        "--propertiesjad", manifest, "TrueCrime"});
    midlet = (TrueCrime)MIDletBridge.getCurrentMIDlet();
    game = (GameScreen)get(midlet, "canvas");
    Field player = SoundManager.class.getDeclaredField("player");
    player.setAccessible(true);
    player.set(null, music = new Music((AudioPlayer)player.get(null)));
  }

  /** Starts the MIDlet as the build ships it and waits for the main menu. */
  static void start() throws Exception {
    launch("target/classes/META-INF/MANIFEST.MF");
    // The game loop takes its first key only once the music has started.
    waitFor("the menu", () -> state() == MENU && shown() == game && music.started > 0, 20000);
  }

  /** Counts the music's starts (and those done) and stops on their way to the game's own player. */
  static final class Music implements AudioPlayer {
    final AudioPlayer player;
    volatile int plays, started, stops;

    Music(AudioPlayer player) {
      this.player = player;
    }

    public void play() {
      plays++;
      player.play();
      started++;
    }

    public void stop() {
      stops++;
      player.stop();
    }
  }

  private static DisplayAccess display;

  static DisplayAccess display() {
    if (display == null) {
      display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }
    return display;
  }

  static Displayable shown() {
    return display().getCurrent();
  }

  static String shownTitle() {
    Displayable d = shown();
    return d instanceof Form ? d.getTitle() : null;
  }

  /** Presses and releases a key, holding it for the given time. */
  static void key(int code, long holdMs) throws Exception {
    display().keyPressed(code);
    Thread.sleep(holdMs);
    display().keyReleased(code);
    Thread.sleep(300);
  }

  static void key(int code) throws Exception {
    key(code, 50);
  }

  /** Fires the Ok of the form on screen. */
  static void ok() throws Exception {
    Displayable form = shown();
    Vector commands = display().getCurrentUI().getCommandsUI();
    Command ok = ((CommandUI)commands.elementAt(0)).getCommand();
    display().commandAction(ok, form);
    Thread.sleep(300);
  }

  /** Waits until the form with this title is on screen. */
  static void waitForForm(String title) throws Exception {
    waitFor("form " + title, () -> title.equals(shownTitle()), 10000);
  }

  /** Waits until the canvas is on screen in this state. */
  static void waitForCanvas(int state) throws Exception {
    waitFor("canvas in state " + state, () -> shown() == game && state() == state, 10000);
  }

  /** New Game from a fresh menu, then the briefing's Ok: play. */
  static void newGame() throws Exception {
    key('5');
    waitForForm("Training 101");
    ok();
    waitForCanvas(PLAYING);
  }

  /** Saves a game at this mission as if it had been played there, then takes Continue. */
  static void continueFrom(int mission, int score, int health, int ammo) throws Exception {
    if (menu().getCount() == 4) {
      newGame();
    }
    if (state() == PLAYING) {
      quitToMenu();
    }
    RecordStore store = RecordStore.openRecordStore("TrueCrime", false);
    byte[] record = {(byte)mission, (byte)score, (byte)health, (byte)ammo};
    store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), record, 0, 4);
    store.closeRecordStore();
    while (menu().getSelected() != 0) {
      key(UP);
    }
    key('5');
    waitFor("a briefing", () -> shown() instanceof Form, 10000);
    lastForm = shownTitle();
    ok();
    waitForCanvas(PLAYING);
  }

  /** From play, a soft key and Yes on the quit dialog: the menu. */
  static void quitToMenu() throws Exception {
    key(SOFT_LEFT);
    waitForCanvas(DIALOG);
    key(SOFT_LEFT);
    waitForCanvas(MENU);
  }

  /** The game's saved record: mission, score, health, ammo. */
  static byte[] saved() throws Exception {
    RecordStore store = RecordStore.openRecordStore("TrueCrime", false);
    byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
    store.closeRecordStore();
    return record;
  }

  /** In mission 3, walks up to the parked car north of the start and boards it with *. */
  static Car boardTheParkedCar() throws Exception {
    Car parked = (Car)list("enemyVehicles").elementAt(0);
    Human player = player();
    hold(UP, () -> parked.squaredDistance(center(player)) < 28 * 28, 3000);
    key(STAR);
    if (car() != parked) {
      throw new AssertionError("* did not board the parked car");
    }
    return parked;
  }

  /** The screen as the canvas paints it now. */
  static Image screenshot() {
    Image screen = Image.createImage(game.getWidth(), game.getHeight());
    game.paint(screen.getGraphics());
    return screen;
  }

  /** Holds a key until the condition holds; fails after the time given. */
  static void hold(int code, Condition until, long timeoutMs) throws Exception {
    display().keyPressed(code);
    try {
      waitFor("a move while holding " + code, until, timeoutMs);
    } finally {
      display().keyReleased(code);
    }
    Thread.sleep(300);
  }

  /** The keys for the eight directions, clockwise from north. */
  static final int[] DIRECTION_KEYS = {'2', '3', '6', '9', '8', '7', '4', '1'};

  /** Walks at the target and shoots once it stands in the player's cone, as a player aims. */
  static void hunt(Sprite target, Condition done, long timeoutMs) throws Exception {
    Human player = player();
    long end = System.currentTimeMillis() + timeoutMs;
    while (!done.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out hunting");
      }
      int aim = aim(player, target);
      int direction = aim >> 1;
      if ((aim & 1) != 0) {
        if (player.getDirection() != direction) {
          key(DIRECTION_KEYS[direction], 20);
        }
        key('5');
      } else {
        display().keyPressed(DIRECTION_KEYS[direction]);
        long step = System.currentTimeMillis() + 1000;
        while (aim(player, target) == aim && System.currentTimeMillis() < step && !done.holds()) {
          Thread.sleep(20);
        }
        display().keyReleased(DIRECTION_KEYS[direction]);
        Thread.sleep(150);
      }
    }
  }

  /** The direction from the player to the target, times two, plus one if a shot would hit. */
  static int aim(Human player, Sprite target) {
    Point p = center(player);
    Point t = center(target);
    int dx = t.x - p.x;
    int dy = t.y - p.y;
    int direction = (int)Math.round(Math.atan2(dx, -dy) / (Math.PI / 4)) & 7;
    int ratio = dy == 0 ? 0 : Math.abs(dx * 100 / dy);
    boolean inCone = direction % 4 == 0 ? Math.abs(dx) <= 12
        : direction % 4 == 2 ? Math.abs(dy) <= 12 : ratio >= 65 && ratio <= 135;
    return direction * 2 + (inCone && dx * dx + dy * dy < 75 * 75 ? 1 : 0);
  }

  static Point center(Sprite sprite) {
    Point p = new Point();
    sprite.getCenter(p);
    return p;
  }

  static Menu menu() throws Exception {
    return (Menu)get(game, "mainMenu");
  }

  static int state() {
    return getInt("state");
  }

  static Human player() throws Exception {
    return (Human)get(game, "player");
  }

  static Car car() throws Exception {
    return (Car)get(game, "currentVehicle");
  }

  /** In mission 7's car, drives west up to the rifleman who stands there, and stops. */
  static Human driveToTheRifleman() throws Exception {
    Car car = car();
    key(UP);
    key(LEFT);
    waitFor("the car by the rifleman", () -> center(car).x <= 1200, 5000);
    key(RIGHT);
    for (Object o : list("pedestrians")) {
      Human rifleman = (Human)o;
      if (rifleman.hasFlag(Human.FLAG_RIFLEMAN) && rifleman.squaredDistance(center(car)) < 55 * 55) {
        return rifleman;
      }
    }
    throw new AssertionError("no rifleman in range");
  }

  static TileMap map() throws Exception {
    return (TileMap)get(game, "tileMap");
  }

  static Vector list(String name) throws Exception {
    return (Vector)get(game, name);
  }

  static int getInt(String name) {
    try {
      return ((Integer)get(game, name)).intValue();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static void set(String name, Object value) throws Exception {
    Field f = GameScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    f.set(game, value);
  }

  static Object get(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  static void waitFor(String what, Condition c, long timeoutMs) throws Exception {
    long end = System.currentTimeMillis() + timeoutMs;
    while (!c.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what + "; state " + state()
            + ", shown " + (shown() instanceof Form ? shownTitle() : shown()));
      }
      Thread.sleep(20);
    }
  }
}
