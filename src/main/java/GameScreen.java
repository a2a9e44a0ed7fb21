/*
 * Runs the whole game on one full-screen canvas. A state machine moves between splash, logo, menu,
 * play, message forms and dialogs, and the loop in run() drives every step. Key presses and
 * command actions arrive on the UI thread, are turned into internal key codes and queued, and
 * updateGame() drains them on the game thread, so all key handling happens there. Each play tick
 * moves the player, cars and pedestrians through moveEntityChecked(), resolves shots in
 * aimAtNearbyTargets(), checks the mission objective and scrolls the map. Missions are built from
 * comma-separated tables, and a counted pause stack freezes every absolute timer while a form or
 * dialog is up.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The class is also its own CommandListener, and it keeps command labels itself. addCommand and
 * removeCommand are overridden to store just one left and one right command, which paint() draws
 * and keyPressed() fires from the soft keys.
 */
public final class GameScreen extends FullCanvas implements Runnable, CommandListener {
  /**
   * Values for state, which handleKey and paintScreen branch on. Apart from the constructor, only
   * setState assigns state.
   */
  private static final int STATE_NONE = 0;
  private static final int STATE_SPLASH = 1;
  private static final int STATE_LOGO = 2;
  private static final int STATE_MENU = 3;
  private static final int STATE_PLAYING = 4;
  private static final int STATE_DIALOG = 9;
  private static final int STATE_MESSAGE = 8;
  private static final int STATE_OK_DIALOG = 10;

  /**
   * As an int, 0xffffffff is -1. loadMission compares the vehicle-type and driver-type fields of
   * the mission data against it to mean none.
   */
  private static final int NO_VALUE = 0xffffffff;
  /**
   * Internal key codes that do not depend on the device. handleGameKey translates raw key codes
   * into these and queues them, and handleKey acts on them. KEY_YES and KEY_NO come only from
   * commandAction, which reads command labels.
   */
  private static final int KEY_NUM0 = 0;
  private static final int KEY_NUM1 = 1;
  private static final int KEY_NUM2 = 2;
  private static final int KEY_NUM3 = 3;
  private static final int KEY_NUM4 = 4;
  private static final int KEY_NUM5 = 5;
  private static final int KEY_NUM6 = 6;
  private static final int KEY_NUM7 = 7;
  private static final int KEY_NUM8 = 8;
  private static final int KEY_NUM9 = 9;
  private static final int KEY_LEFT = 10;
  private static final int KEY_UP = 11;
  private static final int KEY_RIGHT = 12;
  private static final int KEY_DOWN = 13;
  private static final int KEY_STAR = 14;
  private static final int KEY_POUND = 15;
  private static final int KEY_SELECT = 16;
  private static final int KEY_YES = 17;
  private static final int KEY_NO = 18;
  private static final int KEY_QUIT = 19;

  /**
   * Shown in a Form when the menu's Credits entry is selected.
   */
  private static final String CREDITS_TEXT =
    "Example Studio Corp.\n" +
    "  Alex Doe\n" +
    "  Sam Roe\n" +
    "  Chris Poe\n" +
    "  Pat Poe\n" +
    "\n" +
    "Example Publisher:\n" +
    "\n" +
    "  Jordan Moe - Manager, Business Development & Emerging Platforms\n" +
    "\n" +
    "  Lee Smith - Producer\n" +
    "\n" +
    "  Robin Lane - Quality Assurance";
  /**
   * Doubles as the menu title and as the record store name used by saveProgress, hasSavedProgress
   * and loadProgress. Changing it makes earlier saved progress unreachable.
   */
  private static final String GAME_TITLE = "TrueCrime";

  public static final int OUTCOME_COMMON = 0;
  public static final int OUTCOME_VIGILANTE = 1;
  public static final int OUTCOME_OFFICER = 2;

  public static final int OBJECTIVE_KILL = 1;
  public static final int OBJECTIVE_REACH = 2;
  public static final int OBJECTIVE_DISABLE = 2;
  public static final int OBJECTIVE_ARREST = 3;
  public static final int OBJECTIVE_FOLLOW = 4;
  public static final int OBJECTIVE_GUARD = 5;

  private static final int SPAWN_NONE = 2;
  private static final int SPAWN_PEDESTRIAN = 0;
  private static final int SPAWN_CAR = 1;
  private static final int SPAWN_PICKUP = 2;
  private static final int SPAWN_SNIPER = 3;
  private static final int SPAWN_ROAD = 4;
  private static final int SPAWN_GANG = 5;
  private static final int SPAWN_DOOR = 6;

  private static final int ROUTE_WAIT = 0;
  private static final int ROUTE_WALK = 1;
  private static final int ROUTE_RUN = 2;
  private static final int ROUTE_FLEE = 3;
  private static final int ROUTE_DRIVE = 4;
  private static final int ROUTE_PARK = 5;
  private static final int ROUTE_ENTER_CAR = 6;
  private static final int ROUTE_EXIT_CAR = 7;
  private static final int ROUTE_ATTACK = 8;
  private static final int ROUTE_HIDE = 9;
  private static final int ROUTE_DIE = 10;
  private static final int ROUTE_SHOOT = 11;

  private static final int DEFAULT_SLOT = 0;
  private static final int DEFAULT_TIMER = 0;
  private static final int DEFAULT_HEALTH = 50;
  private static final int DEFAULT_AMMO = 40;
  private static final int DEFAULT_RADIUS = 30;
  private static final int DEFAULT_MISSION_COUNT = 5;

  private static final int PICKUP_RANGE = 15;
  private static final int SPAWN_TICKS = 100;
  private static final int CAR_DIRECTION_SPAN = 120;

  /**
   * Map size in tiles. loadResources reads exactly MAP_COLUMNS * MAP_ROWS = 1536 characters
   * of tile data, row by row.
   */
  private static final int MAP_COLUMNS = 32;
  private static final int MAP_ROWS = 48;
  private static final int TILE_TYPE_COUNT = 19;
  private static final int DEFAULT_WAIT = 60;
  /**
   * Tile edge in pixels, used when slicing tiles.png and by moveEntityChecked for its tile-edge
   * and tile-centre tests.
   */
  private static final int TILE_SIZE = 60;


  private final int baseSpacing = 10;
  /**
   * viewRect, dirtyRect and overlapRect are reused scratch rectangles. moveEntityChecked,
   * drawGoalMarker and the removed-sprite sweep in updateGame each overwrite them, so none of them
   * holds a value between calls.
   */
  private Rect viewRect;
  private Rect dirtyRect;
  private Rect overlapRect;
  /**
   * cameraPos, tmpPos and scratchPos are shared scratch points, not lasting state.
   * aimAtNearbyTargets, moveEntityChecked, updateActors, drawGoalMarker and others overwrite them, so
   * a method that calls one of these must reread what it needs afterwards.
   */
  private Point cameraPos;
  private Point tmpPos;
  private Point scratchPos;
  /**
   * Holds Pair events (type, arg) queued from the UI thread and from run(). Every access is
   * synchronized on the vector itself, and processEvents drains it on the game thread.
   */
  private Vector eventQueue;
  private MIDlet midlet;
  private Display display;
  private Image menuImage;
  private Image gunImage;
  private Image heartImage;
  private Image yinYangImage;
  private Image ammoUiImage;
  private Image ammoImage;
  private Image healthImage;
  private Image targetImage;
  private Image numberImage;
  public Form form;
  private TileMap tileMap;
  protected Tile[] tileTypes;
  /**
   * Every Car made by newVehicle lands here, including the one the player drives. That is why
   * several loops skip or special-case currentVehicle.
   */
  private Vector enemyVehicles;
  private Vector pedestrians;
  /**
   * Exploded cars and dead pedestrians wait here until they are off screen, and then updateGame
   * detaches them.
   */
  private Vector removedSprites;
  private Vector pickups;
  private Human player;
  /**
   * The car the player is in, or null when on foot. boardCar sets it, and ejectDriver
   * clears it when the player is the one ejected.
   */
  private Car currentVehicle;
  /**
   * nextUpdateTime, nextAiTime and missionTimerEnd are absolute millisecond deadlines while the
   * game runs. While pauseCount is above zero they hold the remaining times instead; see
   * pauseTimers and resumeTimers.
   */
  private long nextUpdateTime;
  private long nextAiTime;
  private long missionTimerEnd;
  private boolean soundOn;
  private boolean resourcesLoaded;
  private int recordId;
  /**
   * Number of painted frames that still show the Sound On/Off notice. paintScreen decrements it
   * once per paint.
   */
  private int soundNoticeTicks;
  private Menu mainMenu;
  /**
   * Chooses where an OK dialog leads when it is dismissed: true sends handleKey to the menu, false
   * back to play.
   */
  private boolean returnToMenu;
  /**
   * Depth of nested pauses. Only the 0-to-1 and 1-to-0 transitions touch the timers, and while the
   * count is positive updateGame does nothing but drain events.
   */
  private int pauseCount;
  private boolean quitting;
  /**
   * run() sets this while neither the canvas nor a form is shown. The next paint() clears it and
   * may restart the music.
   */
  private boolean repaintPending;
  /**
   * The form showForm put up last. It stays current while the game switches back to the canvas.
   */
  private Form lastForm;
  /**
   * Set when the game lost the screen during play, until the player answers the quit dialog. It
   * keeps paint() from restarting music, and run() from asking again.
   */
  private boolean pausedByUser;
  private int screenWidth;
  private int screenHeight;
  /**
   * Counts AI ticks of about 100 ms. updateGame uses its remainders to run objective checks and
   * held-key acceleration every 5th tick, and updateActors every 8th tick.
   */
  private int tickCounter;
  /**
   * Seconds left in the mission. It drops by one per 1000 ms of unpaused play, and the game ends
   * when it reaches zero.
   */
  private int missionTimeLeft;
  private int missionCount;
  /**
   * Objective code read from the mission data. The switch in updateGame gives each value its
   * meaning.
   */
  private int objectiveType;
  private int state;
  private int missionIndex;
  /**
   * Step added to the player's or the car's anim step every 5th tick while a movement key is held.
   * handleKey sets it to 1; handleKeyRelease, and a wall hit by the player's car, reset it to 0.
   */
  private int heldKeyStep;
  /**
   * The mission's tracked sprite, a Human or a Car, told apart by getLayer() returning 1 or 2. The
   * objectives, the direction dot and the crosshair all read it, and objective 5 reassigns it on
   * every check.
   */
  private Sprite targetSprite;
  /**
   * World point of the mission goal or of targetSprite. While loadMission runs, an X or Y of -1
   * also marks which car or pedestrian becomes targetSprite.
   */
  private Point goal;
  /**
   * Good/bad meter. Each kill of a sprite for which isEnemy() holds adds 1, and other kills
   * subtract 5. showEndGameResult chooses the ending at -32 and 32.
   */
  private int goodBadScore;
  /**
   * health and ammo carry the player's values across missions and into the saved record. During
   * play the player sprite holds the live values.
   */
  private int health;
  private int ammo;
  /**
   * drawGoalMarker sets this when it draws the crosshair on a target in range, and aimAtNearbyTargets
   * then shoots that target first. It reflects the last painted frame.
   */
  private boolean aimingAtTarget;
  private String helpText;

  /**
   * One briefing per mission index, shown by loadMission. The entries are built once, when the
   * class loads, and SoundManager.midiSafe decides whether they mention number-key movement.
   */
  private static String[] missionBriefings = new String[] {
    "You are Nick Kang, an operative for the Elite Operations Division, " +
      "who is determined to rid the city of crime.   You were thrown off " +
      "the police force for repeated suspensions due to your over-the-top, " +
      "but ruthlessly effective crime fighting methods.  Let's start with some " +
      "target practice at the gun range. " +
      ((SoundManager.midiSafe) ? "Use the cursor pad, or 1-2-3-4-6-7-8-9 to move and look for " +
       "ammo, and 5 to shoot the targets." : "Use the cursor pad to move and look for " +
       "ammo, and 5 to shoot the targets."),
    "Nice shooting. Now, find your car by following the green directional dot on " +
      "the edge of the screen. " +
      ((SoundManager.midiSafe) ? "When driving, accelerate by pressing Up, Down, Left or Right, " +
       "or 1-2-3-4-6-7-8-9, to move in that direction, pressing once for hurt, " +
       "twice for medium and three times for fast.  Slow down using the opposite to " +
       "your direction of travel.  Use the * to get into your car." :
       "When driving, accelerate by pressing Up, Down, Left or Right to " +
       "move in that direction, pressing once for hurt, twice for medium and three times " +
       "for fast.  Slow down using the opposite to " +
       "your direction of travel.  Use the * to get into your car."),
    "OK, so you found your car.  But you're late for an important briefing " +
      "with your new partner Rosie...Looks like she got tired of waiting and " +
      "went to lunch...go figure.  There's an A.P.B. on the police radio " +
      "regarding a disturbance at a Chinese restaurant. Get there quick. " +
      "Drive to the location before the timer runs out.  Follow the green " +
      "dot on the edge of the screen to find the location.",
    "Rosie picked a nice place for lunch...full of cockroaches and " +
      "bad food.  A thug is roughing up the restaurant owner.  A well-thrown chopstick " +
      "in the ear sent him running.  Chase him down and take him out. " +
      "Track down and shoot this punk using the 5 key to shoot.",
    "Good job but that punk had friends. Back at the restaurant, another " +
      "low-life thug kidnapped your partner Rosie and races away in his car.  " +
      "You've got to get her back. Chase after the car and shoot it up to " +
      "arrest him and get her back.  Use the 5 key to target and shoot the " +
      "enemy car.  Shoot the car until it is disabled.  Once disabled, the " +
      "perp can be arrested!",
    "Rosie will be OK.  An A.P.B. reported seeing a high-ranking " +
      "thug named Feng in his car outside the Red Lantern.  It could be " +
      "the hideout for these lowlifes.  Get there before they move again. " +
      "Just be careful because the streets are filled with gangsters who " +
      "would love to get a shot at you.  Stay clear and they shouldn't bother you.",
    "You got there in time, but they saw you pull up. The leader got " +
      "away.  Chase him and arrest him.  Roughing " +
      "him up could reveal some useful information. Chase the car " +
      "and shoot it to disable it.  Once disabled, " +
      "you can cuff the thugs and see about coercing some info out of him.",
    "So the guy spilled his guts.  Dynasty Imports is the key location.  " +
      "Nothing legal going on there, I'm sure.  Get to the warehouse and " +
      "take the gang down. Find the location of the warehouse.",
    "Here's the warehouse. Good going. I'm sure it's full of folks just " +
      "waiting to taste your bullets.  Clear the warehouse of thugs by " +
      "shooting them. Get inside the " +
      "warehouse and take out all the enemies.",
    "You cleaned house!  Good job.  But Jimmy Fu, a powerful thug, just " +
      "took off in your car.  You need to arrest and question him.",
    "Jimmy cooperates fully with a little extra 'incentive'.  He tells " +
      "you it's Chong you want. Should have known, Big Chong has been wreaking " +
      "havoc for years.  Chase down his car and disable it.  If he tries " +
      "to run away, track him down and take him out. Follow and disable " +
      "the car with the red arrow.  Once disabled, the suspect will probably " +
      "flee.  Use your car or follow on foot to take him out.  The mission " +
      "is complete when the suspect has been shot.",
    "You've taken out Chong.  Disorganizing his gangs will require you to hunt " +
      "down all the bad guys running around with AK-47s.",
    "You just got a call about some maniac carjacker apparently all jacked " +
      "up himself.  Go find him, and arrest him.",
    "Well, you survived that one. The Federal agent at the E.O.D. tells " +
      "you to track down some guy named Rocky, a key member of the Russian " +
      "mafia.  Start by looking at the old biker repair warehouse. Find the location " +
      "of the warehouse.",
    "You found it, but by the looks of the two bikers holding wrenches, this " +
      "isn't going to be a routine questioning.  Well, they can learn to cooperate " +
      "the hard way. Get inside the bike shop and clear the level of all bad guys.",
    "So you cleaned up that mess but the guy you want just " +
      "ran out the back.  Chase him down and don't let him get away. " +
      "Chase the suspect with the red arrow and shoot him.  If he gets " +
      "into a car, then find a car yourself and shoot his car to disable it " +
      "and arrest him.",
    "That's resisting arrest, right?  Anyhow, the suspect sang like a " +
      "bird and told you the Gulag nightclub is where to find Rocky.  I'm " +
      "sure you will get a warm welcome there.  Lots of machine guns just " +
      "waiting for you.  Get there quick!",
    "Rocky was more than a little upset that you took out so many of his men.  " +
      "But looking at this $20 bill in the light, I can see what he was " +
      "protecting - a counterfeit ring!  But Rocky has a card up his sleeve - " +
      "he's kidnapped your brother, Cary.  Rocky says if you ever want to " +
      "see your brother alive again, you better back off. Beat up all of Rocky's " +
      "thugs in the street.  Clear the level of all the street thugs.",
    "Taking out those guys felt good.  If your brother Cary's been hurt, someone's " +
      "going to pay for it. Wait a minute, that unmarked car over there belongs " +
      "to your old family friend Rafferty.  He couldn't possibly have anything to " +
      "do with this, could he?  Track him down at the ramshackled house.",
    "You made it to the ramshackled house.  Rafferty's car is parked along the " +
      "side.  Go inside and try to find him.  Unfortunately, the place is " +
      "crawling with hobos...there's no time to mess around. Get inside the house " +
      "and defeat all the enemies.",
    "Found Rafferty.  He says he wants to help.  Says to stay out of his " +
      "business...if you know what's good for you.  He says Cary is at the " +
      "Peking Duck butcher shop in Chinatown.  Two seconds later he's gone. " +
      "Finding your brother is priority #1. Find the butcher shop.  If " +
      "someone tries to shoot you, take them out.",
    "Got to the butcher shop just in time.  You found Cary locked " +
      "in the freezer.  Rafferty shows up and tries to escape.  Don't " +
      "let him get away!  Shoot through all of his goons to find him and take " +
      "him out once and for all!"};
  /**
   * okCommand is reused for the menu's Select, the dialog's No and the OK dialog's Ok. It always
   * refers to the command most recently created under that field.
   */
  private Command yesCommand;
  private Command okCommand;
  public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
      Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * A size of 0 is Font.SIZE_MEDIUM in MIDP.
   */
  public static Font soundFont = Font.getFont(Font.FACE_SYSTEM,
      Font.STYLE_PLAIN, 0);
  public static Font largeFont = Font.getFont(Font.FACE_SYSTEM,
      Font.STYLE_PLAIN, Font.SIZE_LARGE);
  private String dialogTitle;
  private String dialogText;
  /**
   * Pixel height of the box drawn in STATE_OK_DIALOG, as passed to showOkDialog.
   */
  private int dialogHeight;
  /**
   * While true, paintScreen fills the screen white instead of drawing the current state. This
   * hides the scene while startMission loads a mission.
   */
  private boolean blankScreen;
  /**
   * leftCommand and rightCommand replace the platform command bar. addCommand picks the slot from
   * the command type, paint draws their labels, and keyPressed fires them on key codes -6 and -7.
   */
  private Command leftCommand;
  private Command rightCommand;
  private CommandListener commandListener;

  /**
   * Sets OK dialogs to return to the menu and clears the quitting flag. The MIDlet constructor
   * chains here first.
   */
  public GameScreen() {
    returnToMenu = true;
    quitting = false;
  }

  /**
   * Sets up the scratch objects, the state and the main menu; loadResources later makes the
   * images, tiles and player on the game thread. The menu gets a Continue entry first only when a
   * saved record exists. That shifts every other item down by one, which is why handleKey checks
   * getCount().
   */
  public GameScreen(MIDlet midlet) {
    this();
    this.state = STATE_NONE;
    viewRect = new Rect();
    dirtyRect = new Rect();
    overlapRect = new Rect();
    cameraPos = new Point();
    tmpPos = new Point();
    scratchPos = new Point();
    resourcesLoaded = false;
    pauseCount = 0;
    nextUpdateTime = 0;
    heldKeyStep = 0;
    soundOn = SoundManager.available;
    form = null;
    this.midlet = midlet;
    display = Display.getDisplay(midlet);
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    goal = new Point();
    targetSprite = null;
    yesCommand = null;
    okCommand = null;
    soundNoticeTicks = 0;
    int menuItems = 0;

    if (hasSavedProgress()) {
      mainMenu = new Menu(5, screenWidth, screenHeight);
      mainMenu.setItem(menuItems++, "Continue");
    } else {
      mainMenu = new Menu(4, screenWidth, screenHeight);
    }

    mainMenu.setTitle(GAME_TITLE);
    mainMenu.setItem(menuItems++, "New Game");
    mainMenu.setItem(menuItems++, "Help");
    mainMenu.setItem(menuItems++, "Credits");
    mainMenu.setItem(menuItems++, "Quit");
    missionIndex = 0;
    goodBadScore = 0;
    health = DEFAULT_HEALTH;
    ammo = DEFAULT_AMMO;
    eventQueue = new Vector();
    enemyVehicles = new Vector();
    pedestrians = new Vector();
    removedSprites = new Vector();
    pickups = new Vector();
    currentVehicle = null;
    helpText = "Use the cursor pad " +
        ((SoundManager.midiSafe) ? "or 1-2-3-4-6-7-8-9 " : "") +
        "to walk in any direction.  When driving, accelerate by pressing Up, Down, Left or Right" +
        ((SoundManager.midiSafe) ? ", or 1-2-3-4-6-7-8-9, " : " ") +
        "to move in that direction, pressing once for hurt, twice for medium and three times " +
        "for fast.  Slow down using the opposite to " +
        "your direction of travel. " +
        "Use 5 to shoot, and * to enter/exit a vehicle.  The 0 key " +
        "will toggle music On and Off.  " +
        "Enemies will have a red arrow indicator above them. " +
        "Enemy snipers will have a yellow arrow indicator above them. " +
        "Your health is shown under the Heart icon in the bottom left of the screen.  " +
        "Your Good Cop/Bad Cop meter is shown " +
        "under the icon in the bottom right corner of the screen.  It " +
        "increases as you take out the bad guys.  It decreases when you " +
        "kill innocent civilians.  This will impact the end of the " +
        "game.  Use your ammo carefully!  If you run out of ammo there are " +
        "ammo packs in different parts of the city so look for them and if " +
        "all else fails use your car to do the job!\n\n" +
        "(C) 2003 Example Publisher, Inc. and its affiliates.  Example Publisher is a trademark " +
        "and True Crime and Streets of LA are trademarks of Example Publisher, Inc. and " +
        "its affiliates.  All rights reserved.\n\n" +
        "For support, please contact help@publisher.example";
    String appProp;
    missionCount = DEFAULT_MISSION_COUNT;

    // The app property, when present, replaces the default of 5 missions. loadMission wraps
    // mission indices modulo this count, and updateGame shows the ending after index
    // missionCount-1.
    if ((appProp = midlet.getAppProperty("TC-NumMissions")) != null) {
      missionCount = Integer.parseInt(appProp);
    }

    // setCommandListener is overridden, so this only stores the listener. keyPressed, not the
    // platform, delivers the soft-key commands.
    setCommandListener(this);
  }

  /**
   * Only raises the flag. run() leaves its loop on its next pass, and key handling, repaintNow and
   * paintScreen ignore everything from then on.
   */
  void quit() {
    quitting = true;
  }

  int getScreenWidth() {
    return screenWidth;
  }

  int getScreenHeight() {
    return screenHeight;
  }

  /**
   * Pauses nest. The first push freezes the timers and later pushes only count, so every push
   * needs a matching pop before play resumes.
   */
  private void pushPause() {
    pauseCount++;

    if (pauseCount == 1) {
      pauseTimers();
    }
  }

  /**
   * Timers resume only when the count returns exactly to zero. An extra pop drives the count to
   * -1, skips the resume, and is then clamped back to 0.
   */
  private void popPause() {
    pauseCount--;

    if (pauseCount == 0) {
      resumeTimers();
    }

    if (pauseCount < 0) {
      pauseCount = 0;
    }
  }

  /**
   * Subtracting now turns each absolute deadline into the time remaining, and resumeTimers adds
   * the new now back. Example: a nextAiTime of 1100 paused at 1050 keeps 50, and a resume at 5000
   * gives 5050, so time spent paused is not counted.
   */
  private void pauseTimers() {
    nextUpdateTime -= System.currentTimeMillis();
    nextAiTime -= System.currentTimeMillis();
    missionTimerEnd -= System.currentTimeMillis();
  }

  private void resumeTimers() {
    nextUpdateTime += System.currentTimeMillis();
    nextAiTime += System.currentTimeMillis();
    missionTimerEnd += System.currentTimeMillis();
  }

  /**
   * Called from the UI callbacks and from run(). processEvents dispatches type 1 as a press and 2
   * as a release, while 4 and 5 push and pop a pause.
   */
  void queueEvent(int type, int arg) {
    synchronized(eventQueue) {
      this.eventQueue.addElement(new Pair(type, arg));
    }
  }

  // directions run clockwise from 0 (north) to 7 (north-west)
  void handleKey(int keyCode) {
    // Runs on the game thread from processEvents. Each state gives the same internal key its own
    // meaning, and once quitting is set no key is handled.
    if (quitting) {
      return;
    }

    // The 0 key toggles music in any state. The notice lasts 4 painted frames during play, where a
    // repaint follows every AI tick, and 1 frame elsewhere.
    if (keyCode == KEY_NUM0 && SoundManager.available) {
      if (soundOn) {
        SoundManager.stopMusic();
        soundOn = false;
      } else {
        soundOn = true;
        SoundManager.playMusic();
      }

      soundNoticeTicks = 1;

      if (state == STATE_PLAYING) {
        soundNoticeTicks = 4;
      }
    }

    if (state == STATE_PLAYING) {
      switch (keyCode) {
        // On foot, a direction key sets anim step 1 and calls advance with that direction; in a
        // car it steers. Setting heldKeyStep to 1 lets updateGame keep raising the anim step while
        // the key is held. Keypad digits follow their position: 2 gives 0, 9 gives 3, 1 gives 7.
        case KEY_UP:
        case KEY_NUM2:
          if (currentVehicle != null) {
            currentVehicle.steer(0);
          } else {
            player.setAnimStep(1);
            player.advance(0);
            heldKeyStep = 1;
          }
          break;
        case KEY_DOWN:
        case KEY_NUM8:
          if (currentVehicle != null) {
            currentVehicle.steer(4);
          } else {
            player.setAnimStep(1);
            player.advance(4);
            heldKeyStep = 1;
          }
          break;
        case KEY_LEFT:
        case KEY_NUM4:
          if (currentVehicle != null) {
            currentVehicle.steer(6);
          } else {
            player.setAnimStep(1);
            player.advance(6);
            heldKeyStep = 1;
          }
          break;
        // Firing needs player.canShoot(). On foot, player.shoot() is called first; in a car, the
        // car flashes instead. In both cases aimAtNearbyTargets does the hit test.
        case KEY_NUM5:
        case KEY_SELECT:
          if (currentVehicle == null) {
            if (player.canShoot()) {
              player.shoot();
              aimAtNearbyTargets(player);
            }
          } else if (player.canShoot()) {
            currentVehicle.startFlash();
            aimAtNearbyTargets(player);
          }

          break;
        case KEY_RIGHT:
        case KEY_NUM6:
          if (currentVehicle != null) {
            currentVehicle.steer(2);
          } else {
            player.setAnimStep(1);
            player.advance(2);
            heldKeyStep = 1;
          }
          break;
        case KEY_NUM3:
          if (currentVehicle == null) {
            player.setAnimStep(1);
            player.advance(1);
            heldKeyStep = 1;
          } else {
            currentVehicle.steer(1);
          }
          break;
        case KEY_NUM1:
          if (currentVehicle == null) {
            player.setAnimStep(1);
            player.advance(7);
            heldKeyStep = 1;
          } else {
            currentVehicle.steer(7);
          }
          break;
        case KEY_NUM7:
          if (currentVehicle == null) {
            player.setAnimStep(1);
            player.advance(5);
            heldKeyStep = 1;
          } else {
            currentVehicle.steer(5);
          }
          break;
        case KEY_NUM9:
          if (currentVehicle == null) {
            player.setAnimStep(1);
            player.advance(3);
            heldKeyStep = 1;
          } else {
            currentVehicle.steer(3);
          }
          break;
        // Star boards the nearest car that qualifies, or leaves the current one.
        case KEY_STAR:
          toggleCarEntry();
          break;
        // Help pauses the game and switches to STATE_MESSAGE, so the form's Ok, which arrives as
        // KEY_NO, resumes play.
        case KEY_POUND:
          pushPause();
          setState(STATE_MESSAGE);
          showForm("How to play", helpText);
          break;
        // run() queues this when the canvas is hidden during play. handleGameKey also queues it
        // when SoundManager.isSoftKey accepts the key.
        case KEY_QUIT:
          showYesNoDialog("Quit to MainMenu?");
          break;
        default:
          break;
      }
    } else if (state == STATE_DIALOG) {
      if (keyCode == KEY_YES) {
          removeCommand(yesCommand);
          removeCommand(okCommand);
          pausedByUser = false;
          setState(STATE_MENU);
          popPause();
      } else if (keyCode == KEY_NO) {
          removeCommand(yesCommand);
          removeCommand(okCommand);
          setState(STATE_PLAYING);
          if (pausedByUser) {
            pausedByUser = false;
            if (soundOn) {
              SoundManager.playMusic();
            }
          }
          popPause();
      }
    } else if (state == STATE_MESSAGE) {
      if (keyCode == KEY_YES || keyCode == KEY_NO) {
        if (form != null) {
          form = null;
          Display.getDisplay(midlet).setCurrent(this);
        }
        setState(STATE_PLAYING);
        popPause();
      }
    } else if (state == STATE_MENU) {
      switch (keyCode) {
        case KEY_UP:
        case KEY_NUM2:
          mainMenu.moveUp();
          break;
        case KEY_DOWN:
        case KEY_NUM8:
          mainMenu.moveDown();
          break;
        case KEY_NUM5:
        case KEY_SELECT:

          // With 5 items, index 0 is Continue, so New Game, Help, Credits and Quit each sit one
          // place lower than in the 4-item menu.
          if (mainMenu.getCount() == 5) {
            switch (mainMenu.getSelected()) {
              case 0:
                loadProgress();
                break;
              case 1:
                startNewGame();
                break;
              case 2:
                showForm("How to play", helpText);
                break;
              case 3:
                showForm("Credits", CREDITS_TEXT);
                break;
              case 4:
                quitting = true;
                midlet.notifyDestroyed();
                break;
              default:
                break;
            }
          } else {
            switch (mainMenu.getSelected()) {
              case 0:
                startNewGame();
                break;
              case 1:
                showForm("How to play", helpText);
                break;
              case 2:
                showForm("Credits", CREDITS_TEXT);
                break;
              case 3:
                quitting = true;
                midlet.notifyDestroyed();
                break;
              default:
                break;
            }
          }

          break;
        default:
          // A form opened from the menu (Help or Credits) sends its Ok as KEY_NO. KEY_NO has no
          // menu case, so it lands here, which closes the form and shows the canvas again.
          if (form != null) {
            form = null;
            Display.getDisplay(midlet).setCurrent(this);
          }
          break;
      }

      repaintNow();
    } else if (state == STATE_OK_DIALOG) {
      // Dismissing an OK dialog, such as game over or the ending, returns to the menu or to play
      // according to returnToMenu.
      if (keyCode == KEY_NO) {
        removeCommand(okCommand);
        if (form != null) {
          form = null;
          Display.getDisplay(midlet).setCurrent(this);
        }
        if (returnToMenu) {
          setState(STATE_MENU);
        } else {
          setState(STATE_PLAYING);
        }
        popPause();
      }
    }
  }

  /**
   * Releasing any movement key stops held-key acceleration. On foot it also sets anim step 0 so
   * the player stops, while a car keeps its current anim step.
   */
  void handleKeyRelease(int keyCode) {
    if (quitting) {
      return;
    }

    if (state == STATE_PLAYING) {
      switch (keyCode) {
        case KEY_UP:
        case KEY_DOWN:
        case KEY_LEFT:
        case KEY_RIGHT:
        case KEY_NUM6:
        case KEY_NUM8:
        case KEY_NUM3:
        case KEY_NUM2:
        case KEY_NUM1:
        case KEY_NUM7:
        case KEY_NUM9:
        case KEY_NUM4:
          heldKeyStep = 0;

          if (currentVehicle == null) {
            player.setAnimStep(0);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Drains the queue one event at a time and holds the lock only while taking the head. The UI
   * thread can keep queueing while an event is handled, and events queued meanwhile are handled in
   * the same pass.
   */
  void processEvents() {
    Pair event;

    do {
      event = null;

      synchronized(eventQueue) {
        if (eventQueue.size() > 0) {
          event = (Pair)eventQueue.firstElement();
          eventQueue.removeElementAt(0);
        }
      }

      if (event != null) {
        switch (event.getFirst()) {
          case 1: // key pressed
            handleKey(event.getSecond());
            break;
          case 2: // key released
            handleKeyRelease(event.getSecond());
            break;
          case 4:
            pushPause();
            break;
          case 5:
            popPause();
            break;
          default:
            break;
        }
      }
    } while (event != null);
  }

  /**
   * Resolves one shot by human along its facing. It tries, in order: the crosshair target when the
   * player drives, every car, every living pedestrian, and, for shooters other than the player,
   * the player. A candidate must lie within sqrt(getRangeSquared()) pixels and inside a cone. For
   * straight facings the sideways offset must be at most sideMax; for diagonals, |dx*100/dy| must
   * lie in ratioMin..ratioMax. The first match takes human.getDamage() through hurt().
   */
  void aimAtNearbyTargets(Human human) {
    Point camera = cameraPos;
    Point tmp = tmpPos;
    int sideMax = 5;
    int ratioMin = 80;
    int ratioMax = 120;

    // The player's cone is wider: 15 px sideways and a ratio of 60..140, against 5 px and 80..120
    // for everyone else.
    if (human == player) {
      sideMax = 15;
      ratioMin = 60;
      ratioMax = 140;
    }

    // camera holds the shooter's centre for all the tests below, and tmp receives each candidate's
    // centre.
    human.getCenter(camera);
    int direction = human.getDirection();
    boolean found = false;
    Car car = null;

    // While the player drives and the crosshair is drawn, the target is hit with no cone test. A
    // human inside a car is hit through that car, and a car is hit as it is.
    if (human == player && currentVehicle != null && targetSprite != null) {
      if (aimingAtTarget) {
        if (targetSprite.getLayer() == 1 &&
            ((Human)targetSprite).getCar() != null) {
          car = ((Human)targetSprite).getCar();
          found = true;
        } else if (targetSprite.getLayer() == 2) {
          car = (Car)targetSprite;
          found = true;
        }
      }
    }

    // The loop stops at the first car inside the cone, so list order decides which of two aligned
    // cars is hit. Cars driven by the shooter are skipped.
    for (int i = 0; i < enemyVehicles.size() && !found; i++) {
      car = (Car)enemyVehicles.elementAt(i);

      if (car.getDriver() != human) {
        car.getCenter(tmp);
        int dx = tmp.x - camera.x;
        int dy = tmp.y - camera.y;
        int xy = 0;

        // xy is |dx/dy| scaled by 100, or 0 when dy is 0. Example: facing 1 with dx 30 and dy -25
        // gives xy 120, inside the player's 60..140. dSq is then 1525, below the 6400 range that
        // loadMission sets, so the shot hits.
        if (dy != 0) {
          xy = Math.abs(dx * 100 / dy);
        }

        int dSq = dx * dx + dy * dy;

        if (dSq < human.getRangeSquared()) {
          switch(direction) {
            case 0:

              if (dy < 0 && Math.abs(dx) <= sideMax) {
                found = true;
              }

              break;
            case 1:

              if (dx > 0 && dy < 0 && ratioMin <= xy && xy <= ratioMax) {
                found = true;
              }

              break;
            case 2:

              if (dx > 0 && Math.abs(dy) <= sideMax) {
                found = true;
              }

              break;
            case 3:

              if (dx > 0 && dy > 0 && ratioMin <= xy && xy <= ratioMax) {
                found = true;
              }

              break;
            case 4:

              if (dy > 0 && Math.abs(dx) <= sideMax) {
                found = true;
              }

              break;
            case 5:

              if (dx < 0 && dy > 0 && ratioMin <= xy && xy <= ratioMax) {
                found = true;
              }

              break;
            case 6:

              if (dx < 0 && Math.abs(dy) <= sideMax) {
                found = true;
              }

              break;
            case 7:

              if (dx < 0 && dy < 0 && ratioMin <= xy && xy <= ratioMax) {
                found = true;
              }
              break;
            default:
              break;
          }
        }
      }
    }

    if (found) {
      // The player's own car is in enemyVehicles, so a shot landing on it damages the player
      // instead of the car.
      if (car == currentVehicle) {
        player.hurt(human.getDamage());
      } else {
        car.hurt(human.getDamage());
      }

      // Whether the car or the player took the damage, the car shows 3 frames of sparks.
      car.setSparkFrames(3);
    } else {
      Human victim = null;

      // A crosshair target that is not inside a car is taken directly, like the car case above.
      if (human == player && currentVehicle != null && targetSprite != null) {
        if (aimingAtTarget) {
          if (targetSprite.getLayer() == 1 &&
              ((Human)targetSprite).getCar() == null) {
            victim = (Human)targetSprite;
            found = true;
          }
        }
      }

      for (int i = 0; i < pedestrians.size() && !found; i++) {
        victim = (Human)pedestrians.elementAt(i);

        if (victim != human && !victim.isDead()) {
          victim.getCenter(tmp);
          int dx = tmp.x - camera.x;
          int dy = tmp.y - camera.y;
          int xy = 0;

          if (dy != 0) {
            xy = Math.abs(dx * 100 / dy);
          }

          int dSq = dx * dx + dy * dy;

          if (dSq < human.getRangeSquared()) {
            switch(direction) {
              case 0:

                if (dy < 0 && Math.abs(dx) <= sideMax) {
                  found = true;
                }

                break;
              case 1:

                if (dx > 0 && dy < 0 && ratioMin <= xy && xy <= ratioMax) {
                  found = true;
                }

                break;
              case 2:

                if (dx > 0 && Math.abs(dy) <= sideMax) {
                  found = true;
                }

                break;
              case 3:

                if (dx > 0 && dy > 0 && ratioMin <= xy && xy <= ratioMax) {
                  found = true;
                }

                break;
              case 4:

                if (dy > 0 && Math.abs(dx) <= sideMax) {
                  found = true;
                }

                break;
              case 5:

                if (dx < 0 && dy > 0 && ratioMin <= xy && xy <= ratioMax) {
                  found = true;
                }

                break;
              case 6:

                if (dx < 0 && Math.abs(dy) <= sideMax) {
                  found = true;
                }

                break;
              case 7:

                if (dx < 0 && dy < 0 && ratioMin <= xy && xy <= ratioMax) {
                  found = true;
                }

                break;
              default:
                break;
            }
          }
        }
      }

      if (found) {
        // The pedestrian takes the damage, hit frames and the shot's direction. moveEntityChecked
        // then runs without update(), so its position is resolved against walls and the map edge
        // at once.
        victim.hurt(human.getDamage());
        victim.setSplatTimer(3);
        victim.moveByDirection(direction);
        moveEntityChecked(victim, false);

        // Outside mission 0, anyone the player shoots gets FLAG_FLEE_PLAYER and FLAG_FLEEING, a
        // higher anim step and a 2 s timer. updateActors reads these as fleeing from the player.
        if (human == player) {
          if (missionIndex != 0) {
            victim.addFlag(Human.FLAG_FLEE_PLAYER);
            victim.addFlag(Human.FLAG_FLEEING);
            victim.setAnimStep(victim.getAnimStep() + 1);
            victim.pauseFor(2000);
          }

          // The score changes only when the hit leaves health at 0: +1 if isEnemy() holds for the
          // victim, -5 otherwise.
          if (victim.health == 0) {
            if (victim.isEnemy()) {
              goodBadScore++;
            } else {
              goodBadScore -= 5;
            }
          }
        }
      } else {
        // Only shooters other than the player reach here. The player is tested last with the same
        // cone, so cars and bystanders in the line of fire are hit first.
        if (human != player) {
          Human prey = player;
          prey.getCenter(tmp);
          int dx = tmp.x - camera.x;
          int dy = tmp.y - camera.y;
          int xy = 0;

          if (dy != 0) {
            xy = Math.abs(dx * 100 / dy);
          }

          int dSq = dx * dx + dy * dy;

          if (dSq < human.getRangeSquared()) {
            switch(direction) {
              case 0:

                if (dy < 0 && Math.abs(dx) <= sideMax) {
                  found = true;
                }

                break;
              case 1:

                if (dx > 0 && dy < 0 && ratioMin <= xy && xy <= ratioMax) {
                  found = true;
                }

                break;
              case 2:

                if (dx > 0 && Math.abs(dy) <= sideMax) {
                  found = true;
                }

                break;
              case 3:

                if (dx > 0 && dy > 0 && ratioMin <= xy && xy <= ratioMax) {
                  found = true;
                }

                break;
              case 4:

                if (dy > 0 && Math.abs(dx) <= sideMax) {
                  found = true;
                }

                break;
              case 5:

                if (dx < 0 && dy > 0 && ratioMin <= xy && xy <= ratioMax) {
                  found = true;
                }

                break;
              case 6:

                if (dx < 0 && Math.abs(dy) <= sideMax) {
                  found = true;
                }

                break;
              case 7:

                if (dx < 0 && dy < 0 && ratioMin <= xy && xy <= ratioMax) {
                  found = true;
                }

                break;
              default:
                break;
            }
          }

          if (found) {
            prey.hurt(human.getDamage());
            prey.setSplatTimer(3);
          }
        }
      }
    }
  }

  /**
   * Runs on its own thread for the life of the game. The first time through, it shows the splash
   * for 500 ms, loads the resources, and keeps the splash up until 3 s after that point. It then
   * shows the logo for 2.2 s and opens the menu. Example: loading that takes 1200 ms is followed
   * by an 1800 ms sleep.
   */
  public void run() {
    if (!resourcesLoaded) {
      int waitMs = 3000;
      setState(STATE_SPLASH);
      sleepMs(500);
      long loadWait = System.currentTimeMillis() + waitMs;
      loadResources();
      sleepMs(loadWait - System.currentTimeMillis());
      setState(STATE_LOGO);
      sleepMs(2200);
      setState(STATE_MENU);
    }

    if (soundOn) {
      SoundManager.playMusic();
    }

    boolean isShown = true;
    boolean isFormShown = false;

    // The loop does not sleep. updateGame decides from its timestamps whether any work is due, and
    // returns at once when nothing is.
    while (!quitting) {
      updateGame();
      // One read of the display. While the game switches between the canvas and its last form,
      // one of the two is current, so the game's own switch is never taken for a hide.
      Displayable current = display.getCurrent();
      isShown = current == this;
      isFormShown = current != null && current == lastForm;

      // When neither the canvas nor a form is visible, music stops and paint() is told to restart
      // it later. During play the quit dialog is queued once, so the game is paused when the
      // player returns.
      if (!isShown && !isFormShown) {
        repaintPending = true;
        SoundManager.stopMusic();

        if (state == STATE_PLAYING && !pausedByUser) {
          pausedByUser = true;
          queueEvent(1, GameScreen.KEY_QUIT);
        }

        repaint();
      }
    }
  }

  /**
   * Skips zero or negative waits, which run() produces when loading takes longer than the minimum
   * splash time. An interrupt just ends the sleep early.
   */
  private void sleepMs(long millis) {
    if (millis > 0) {
      try {
        Thread.sleep(millis);
      } catch (InterruptedException ex) {
        // ignore
      }
    }
  }

  /**
   * Switches the state and repaints synchronously through serviceRepaints, so the new screen is
   * drawn before this returns. Leaving the menu removes its Select command, and entering the menu
   * adds a new one.
   */
  private void setState(int newState) {
    if (state == STATE_MENU && newState != STATE_MENU) {
      removeCommand(okCommand);
      yesCommand = null;
    }

    state = newState;

    switch (newState) {
      case STATE_MENU:
        addCommand(okCommand = new Command("Select", Command.SCREEN, 1));
        repaintNow();
        break;
      default:
        break;
    }

    super.repaint();
    super.serviceRepaints();
  }

  private void toggleCarEntry() {
    // On foot, finds the car nearest the player's anchor point and boards it only if that car is
    // within 30 px and its anim step is 0. Raising its top anim step by 1 lets the car go faster
    // while the player drives; leaving lowers it again after ejectDriver ejects the player. With
    // no cars, the 9999999 distance fails the check before nearestCar, still null, is read.
    if (currentVehicle == null) {
      Point scratch = scratchPos;
      player.getPositionAnchored(scratch, Sprite.ANCHOR_CENTER);
      int nearestDistance = 9999999;
      Car nearestCar = null;

      for (int i = 0; i < this.enemyVehicles.size(); i++) {
        Car car = (Car)enemyVehicles.elementAt(i);
        int distance = car.squaredDistance(scratch);

        if (distance < nearestDistance) {
          nearestDistance = distance;
          nearestCar = car;
        }
      }

      if (nearestDistance < 30 * 30 &&
          nearestCar.getAnimStep() == 0) {
        boardCar(player, nearestCar);
        currentVehicle.setMaxStep(currentVehicle.getMaxStep() +
          1);
      }
      return;
    }

    Walker car = currentVehicle;
    ejectDriver(currentVehicle);
    car.setMaxStep(car.getMaxStep() - 1);
  }

  // takes the driver out of the car and puts him beside its door
  private Human ejectDriver(Car oldCar) {
    // Returns null and changes nothing when the car is empty. Each facing's offset is added to the
    // car's top-left corner, and the driver is centred there. The car's anim step is
    // zeroed; an ejected driver other than the player rejoins pedestrians, while ejecting the
    // player clears currentVehicle.
    Human driver = oldCar.getDriver();

    if (driver != null) {
      Point scratch = scratchPos;
      oldCar.getPositionAnchored(scratch, Sprite.ANCHOR_TOP_LEFT);

      switch (oldCar.getDirection()) {
        case 0:
          scratch.x += 3;
          scratch.y += 17;
          break;
        case 1:
          scratch.x += 8;
          scratch.y += 6;
          break;
        case 2:
          scratch.x += 17;
          scratch.y += 4;
          break;
        case 3:
          scratch.x += 29;
          scratch.y += 6;
          break;
        case 4:
          scratch.x += 31;
          scratch.y += 17;
          break;
        case 5:
          scratch.x += 28;
          scratch.y += 28;
          break;
        case 6:
          scratch.x += 18;
          scratch.y += 31;
          break;
        case 7:
          scratch.x += 7;
          scratch.y += 28;
          break;
        default:
          break;
      }

      oldCar.setAnimStep(0);
      oldCar.setDriver(null);
      driver.setCar(null);
      driver.setVisible(true);
      driver.attachTo(tileMap);
      driver.setPositionAt(scratch, Sprite.ANCHOR_CENTER);

      if (driver != player) {
        pedestrians.addElement(driver);
      } else {
        currentVehicle = null;
      }
    }

    return driver;
  }

  /**
   * Ejects any current driver first, so a carjacked driver is back among the pedestrians before
   * the new rider takes the seat. A car with no route inherits the rider's route. The rider is
   * hidden and detached from the map, since only the car moves while the rider is carried.
   */
  private void boardCar(Human rider, Car newCar) {
    ejectDriver(newCar);
    newCar.setDriver(rider);
    rider.setCar(newCar);

    if (newCar.getPath() == null) {
      newCar.setPath(rider.getPath());
    }

    rider.setVisible(false);
    rider.detach();

    if (rider == player) {
      this.currentVehicle = newCar;
    } else {
      pedestrians.removeElement(rider);
    }
  }

  /**
   * Rebuilds the menu with Continue, since a save now exists. It then resets mission, score,
   * health and ammo, saves them and starts mission 0.
   */
  private void startNewGame() {
    mainMenu.setCount(5);
    mainMenu.setItem(0, "Continue");
    mainMenu.setItem(1, "New Game");
    mainMenu.setItem(2, "Help");
    mainMenu.setItem(3, "Credits");
    mainMenu.setItem(4, "Quit");
    missionIndex = 0;
    goodBadScore = 0;
    health = DEFAULT_HEALTH;
    ammo = DEFAULT_AMMO;
    saveProgress();
    startMission();
  }

  /**
   * Clears any leftover pauses and keeps the screen blank white while loadMission runs.
   * loadMission itself pushes one pause for its briefing form.
   */
  private void startMission() {
    returnToMenu = false;
    pauseCount = 0;
    aimingAtTarget = false;
    blankScreen = true;
    setState(STATE_PLAYING);
    loadMission(missionIndex);
    blankScreen = false;
  }

  /**
   * Picks one of three endings from goodBadScore: below -32, below 32, or 32 and up. For example,
   * a score of 40 gives the third. returnToMenu makes dismissing it go to the menu.
   */
  void showEndGameResult() {
    returnToMenu = true;
    if (goodBadScore < -32) {
      showMessage("Common Thug", "Your reckless behavior " +
        "displays little concern for " +
        "innocent human life.  This is why you were thrown off the " +
        "police squad in the first place! " +
        "Better luck next time.",
        140);
    } else if (goodBadScore < 32) {
      showMessage("Rogue Vigilante", "Nicely done " +
        "and not too many corpses were left along the way. " +
        "Still, you could still do better to save innocent lives.",
        120);
    } else {
      showMessage("Officer of the Month",
          "Great job, Nick!  " +
          "Not only have you rescued your brother " +
          "Cary, but you've made great strides to " +
          "eliminate the scum that's plaguing LA.\n\n" +
          "In recognition of your commendable behavior, " +
          "you've received a special " +
          "cheat code to unlock all combat moves in " +
          "the video game console version of True " +
          "Crime: Streets of LA.  " +
          "At the City Map in a Destination Driving " +
          "mission of the console game, input " +
          "the following combo (use the Directional " +
          "Pad to input directions): " +
          "UP, DOWN, UP, DOWN, A or X.",
          140);
    }
  }

  /**
   * Copies the player's live health and ammo into the carried fields before saving, so both the
   * record and the next mission start from what the player ended with.
   */
  void advanceMission() {
    missionIndex++;
    health = player.getHealth();
    ammo = player.getAmmo();
    saveProgress();
    loadMission(missionIndex);
  }

  /**
   * Rebuilds the world for one mission from the comma-separated record that readMissionData
   * returns. The fields, in order, are: player x and y, vehicle type, target x and y, seconds,
   * objective, a skipped field, the random traffic count, and another skipped field. Counted
   * groups follow: cars of 7 fields (type, x, y, route, direction, driver type, tag), pedestrians
   * of 7 fields (type, x, y, route, direction, skipped, tag), and pickups of 3 fields (type, x,
   * y).
   */
  void loadMission(int index) {
    int row = 0;

    // Wraps the index into 0..missionCount-1. With 5 missions, 5 becomes 0 and -1 becomes 4.
    missionIndex = (index+missionCount)%missionCount;

    // All four lists are emptied and their sprites detached, so nothing from the previous mission
    // stays on the map.
    while (enemyVehicles.size() > 0) {
      Sprite sprite = (Sprite)enemyVehicles.firstElement();
      enemyVehicles.removeElementAt(0);
      sprite.detach();
      sprite = null;
    }

    while (pedestrians.size() > 0) {
      Sprite sprite = (Sprite)pedestrians.firstElement();
      pedestrians.removeElementAt(0);
      sprite.detach();
      sprite = null;
    }

    while (removedSprites.size() > 0) {
      Sprite sprite = (Sprite)removedSprites.firstElement();
      removedSprites.removeElementAt(0);
      sprite.detach();
      sprite = null;
    }

    while (pickups.size() > 0) {
      Sprite sprite = (Sprite)pickups.firstElement();
      pickups.removeElementAt(0);
      sprite.detach();
      sprite = null;
    }

    currentVehicle = null;
    targetSprite = null;
    aimingAtTarget = false;
    Vector level = readMissionData(missionIndex);
    int x = Integer.parseInt((String)level.elementAt(row++));
    int y = Integer.parseInt((String)level.elementAt(row++));
    int vehicleType = Integer.parseInt((String)level.elementAt(row++));
    player.reset();
    player.setHealth(health);
    player.setAmmo(ammo);
    player.attachTo(tileMap);
    // 80*80 = 6400 lets aimAtNearbyTargets and drawGoalMarker reach 80 px.
    int range = 80;
    player.setRangeSquared(range * range);
    String appProperty = midlet.getAppProperty("mforma-invincible");

    // When the app property reads on, in any letter case, freeze() is applied to the player.
    if (appProperty != null &&
        appProperty.toLowerCase().equals("on")) {
      player.freeze();
    }

    // A vehicle type other than -1 starts the player inside a new car built from the matching app
    // property; otherwise the player starts on foot at the same point.
    if (vehicleType != NO_VALUE) {
      Car newCar = createVehicle("TC-Car" + vehicleType);
      newCar.setPosition(x, y);
      boardCar(player, newCar);
    } else {
      player.setPosition(x, y);
      player.setVisible(true);
    }

    // Centres the first scroll on the start point, and clampScroll keeps it inside the map.
    int playerX = x;
    int playerY = y;
    x = playerX - screenWidth / 2;
    y = playerY - screenHeight / 2;
    tileMap.clampScroll(x, y);
    heldKeyStep = 0;
    x = Integer.parseInt((String)level.elementAt(row++));
    y = Integer.parseInt((String)level.elementAt(row++));
    goal.x = x;
    goal.y = y;
    missionTimeLeft = Integer.parseInt((String)level.elementAt(row++));
    objectiveType = Integer.parseInt((String)level.elementAt(row++));
    Integer.parseInt((String)level.elementAt(row++)); // unused field
    int riderCount = Integer.parseInt((String)level.elementAt(row++));
    Car car;
    Point stop;

    // Random traffic: each car gets a route index from Util.randomRange(1, 22). It starts at that
    // route's last point and carries a driver built from the TC-Human4 property.
    for (int i = 0; i < riderCount; i++) {
      car = createVehicle("TC-Car" + Util.randomRange(0, 4));
      car.setPath(buildRoute(Util.randomRange(1, 22)));
      car.goToPathStart();
      stop = (Point)car.getPath().lastElement();
      car.setPositionAnchored(stop.x, stop.y, Sprite.ANCHOR_CENTER);
      car.setDriver(createPedestrian("TC-Human4"));
      car.getDriver().setCar(car);
    }

    Integer.parseInt((String)level.elementAt(row++)); // unused field
    int enemyCarCount = Integer.parseInt((String)level.elementAt(row++));
    Human enemy;

    for (int i = 0; i < enemyCarCount; i++) {
      car = createVehicle("TC-Car" +
        Integer.parseInt((String)level.elementAt(row++)));
      int xCoord = Integer.parseInt((String)level.elementAt(row++));
      int yCoord = Integer.parseInt((String)level.elementAt(row++));
      car.setPositionAnchored(xCoord, yCoord, Sprite.ANCHOR_CENTER);
      int routeIdx = Integer.parseInt((String)level.elementAt(row++));

      if (routeIdx >= 1) {
        car.setPath(buildRoute(routeIdx));
        car.goToPathStart();
      }

      car.setDirectionStep(Integer.parseInt((String)level.elementAt(
            row++))); // direction

      int enemyType = Integer.parseInt((String)level.elementAt(row++));

      if (enemyType != NO_VALUE) {
        car.setDriver(createPedestrian("TC-Human" + enemyType));
        car.getDriver().setCar(car);
      }

      car.setTag(Integer.parseInt((String)level.elementAt(row++)));

      // A target X of -1 selects the car whose tag equals the target Y field. That car becomes
      // targetSprite and its position becomes the goal. Pedestrians below use the mirror rule,
      // with a target Y of -1.
      if (goal.x == -1) {
        if (goal.y == car.getTag()) {
          targetSprite = car;
          goal.x = xCoord;
          goal.y = yCoord;
        }
      }
    }

    int pedCount = Integer.parseInt((String)level.elementAt(row++));

    for (int i = 0; i < pedCount; i++) {
      enemy = createPedestrian("TC-Human" +
        Integer.parseInt((String)level.elementAt(row++)));
      enemy.attachTo(tileMap);
      pedestrians.addElement(enemy);
      int xCoord = Integer.parseInt((String)level.elementAt(row++));
      int yCoord = Integer.parseInt((String)level.elementAt(row++));
      enemy.setPositionAnchored(xCoord, yCoord, Sprite.ANCHOR_CENTER);
      int routeIdx = Integer.parseInt((String)level.elementAt(row++));

      if (routeIdx >= 1) {
        enemy.setPath(buildRoute(routeIdx));
        enemy.goToPathStart();
      }

      enemy.setDirectionStep(Integer.parseInt((String)level.elementAt(
            row++))); // direction
      row++; // unused field
      enemy.setTag(Integer.parseInt((String)level.elementAt(
            row++)));

      if (goal.y == -1) {
        if (goal.x == enemy.getTag()) {
          targetSprite = enemy;
          goal.x = xCoord;
          goal.y = yCoord;
        }
      }
    }

    int pickupCount = Integer.parseInt((String)level.elementAt(row++));

    for (int i = 0; i < pickupCount; i++) {
      createPickup(Integer.parseInt((String)level.elementAt(row++)),
        Integer.parseInt((String)level.elementAt(row++)),
        Integer.parseInt((String)level.elementAt(row++)));
    }

    // The deadlines are set relative to now and then frozen by pushPause, so the briefing can stay
    // open for any length of time. Its Ok pops the pause.
    nextUpdateTime = System.currentTimeMillis() + 10;
    nextAiTime = System.currentTimeMillis() + 100;
    missionTimerEnd = System.currentTimeMillis() + 1000;
    pushPause();
    setState(STATE_MESSAGE);

    // Indices 0..2 are titled Training 101 to 103, and later ones Mission 1 onward, so index 3
    // gives Mission 1.
    if (missionIndex <= 2) {
      showForm("Training 10" + (missionIndex+1),
        missionBriefings[missionIndex]);
    } else {
      showForm("Mission " + (missionIndex-2),
        missionBriefings[missionIndex]);
    }
  }

  /**
   * The layer doubles as the pickup type: moveEntityChecked treats 3 as the health pack and 4 as
   * the ammo pack. Integer.MIN_VALUE is the lowest z-order that can be set.
   */
  protected Walker createPickup(int type, int x, int y) {
    Walker pickup = new Walker();
    pickup.setLayer(type);

    switch (type) {
      case 3: // health pack
        pickup.setImage(healthImage);
        break;
      case 4: // ammo pack
        pickup.setImage(ammoImage);
        break;
      default:
        break;
    }

    pickup.setPositionAnchored(x, y, Sprite.ANCHOR_CENTER);
    pickup.setZOrder(Integer.MIN_VALUE);
    pickup.attachTo(tileMap);
    pickups.addElement(pickup);
    return pickup;
  }

  /**
   * Builds a car from an app property of comma-separated fields: sprite slot, maximum health and
   * top anim step. newVehicle also puts the car on the map and in enemyVehicles.
   */
  protected Car createVehicle(String key) {
    Vector props = readProperty(key);
    int offset = 0;
    Car mark = newVehicle(Integer.parseInt((String)props.elementAt(
            offset++)));
    mark.setMaxHealth(Integer.parseInt((String)props.elementAt(
            offset++)));
    mark.resetHealth();
    mark.setMaxStep(Integer.parseInt((String)props.elementAt(
            offset++)));
    return mark;
  }

  /**
   * Builds a human the same way, from the fields slot, maximum health and flags.
   * FLAG_RIFLEMAN marks a rifleman, which also gets FLAG_SHOOTER so updateActors makes it fire,
   * damage 2 per shot, and a 55 px range (range squared 3025). The human is not added to
   * pedestrians here; callers decide that.
   */
  protected Human createPedestrian(String key) {
    Vector props = readProperty(key);
    int offset = 0;
    Human mark = newActor(Integer.parseInt((String)props.elementAt(
            offset++)));
    mark.setMaxHealth(Integer.parseInt((String)props.elementAt(
            offset++)));
    mark.resetHealth();
    mark.setFlags(Integer.parseInt((String)props.elementAt(
            offset++)));

    if (mark.hasFlag(Human.FLAG_RIFLEMAN)) {
      mark.addFlag(Human.FLAG_SHOOTER);
      mark.setDamage(2);
      mark.setRangeSquared(55 * 55);
    }

    return mark;
  }

  /**
   * Turns one table entry into a Vector of Points from consecutive x,y pairs; an entry of
   * 10,20,30,40 gives (10,20) and (30,40). Callers pass indices from 1 up, and loadMission checks
   * routeIdx >= 1 before calling.
   */
  protected Vector buildRoute(int routeType) {
    String[] routes = {
      "",
      "148,91,904,90,916,1163,1097,1164,1103,1822,145,1822",
      "169,136,385,136,382,421,1800,433,1800,680,167,780",
      "397,698,617,698,620,140,866,143,866,878,396,876",
      "920,77,1345,78,1345,380,927,384",
      "1392,155,1580,155,1580,705,1388,705",
      "1111,141,1796,136,1796,418,1368,418,1368,913,1803,913,1803,1176,"
      + "1108,1171",
      "369,1182,205,1182,202,907,377,900,377,442,203,442,204,110,585,"
      + "118,576,1417,369,1417",
      "609,1148,384,1148,394,919,888,919,888,1410,625,1416",
      "1346,1405,928,1405,937,909,1349,920",
      "1580,857,1833,857,1822,1813,1390,1810,1395,1437,1578,1439",
      "1590,1764,1602,1179,1775,1177,1775,1761",
      "1359,1445,1351,1777,928,1775,930,1488",
      "397,1163,397,1447,593,1455,593,1787,178,1787,183,1159",
      "627,1725,627,1456,879,1456,879,1725",
      "859,1766,207,1765,208,1466,383,1466,379,1811,572,1811,630,1166,859,1165",
      "1393,1413,1803,1413,1803,1789,907,1803,906,1178,1387,1178",
      "187,391,1830,408,1816,885,175,885",
      "1597,1169,1412,1169,1412,133,1760,133,1760,873,1594,873",
      "200,1800,200,1433,1377,1433,1375,1820",
      "1792,127,1792,924,1116,924,1116,129",
      "387,1432,181,1432,181,112,1794,112,1794,1432",
      "174,1787,174,1429,598,1429,598,1787"
    };
    Vector route = new Vector();
    Vector level = splitCsv(routes[routeType]);

    for (int j = 0; j < level.size(); j += 2) {
      route.addElement(new Point(Integer.parseInt((String)level
          .elementAt(j)), Integer
          .parseInt((String)level.elementAt(j + 1))));
    }

    return route;
  }

  /**
   * Returns the fields of one mission record, in the layout loadMission reads. The index must be
   * within the table.
   */
  private Vector readMissionData(int level) {
    String[] mission = {
      "570,2070,-1,0,0,90,5,0,0,0,0,6,1,386,2004,0,2,0,8001,1,386,2035,0,2,0,8002,1,386,2071,0,2,0,8003,1,264,2069,0,2,0,8004,1,208,2011,0,2,0,8005,1,153,2073,0,0,0,8006,6,4,575,1990,4,575,2015,4,575,2040,4,75,1990,4,75,2015,4,75,2040",
      "200,200,-1,-1,9003,90,1,0,0,0,4,3,167,780,2,0,4,9001,3,1578,1439,10,0,4,9002,0,593,909,0,0,-1,9003,3,396,876,3,0,4,9004,0,0,150,150,0,0,0,8001,0",
      "593,909,0,1590,1764,90,0,0,0,0,3,2,167,780,2,0,4,9001,1,1578,1439,10,0,4,9002,3,396,876,3,0,4,9004,7,0,875,955,0,0,0,8001,0,925,955,0,0,0,8002,0,655,1171,0,0,0,8003,0,1110,1234,0,0,0,8004,0,1325,1413,0,0,0,8005,0,1325,1461,0,0,0,8006,0,1106,1713,0,0,0,8007,2,4,435,930,4,460,930",
      "1600,1730,-1,8001,-1,80,2,0,0,0,1,0,1600,1700,0,0,-1,9003,2,8,1590,1764,11,3,0,8001,0,1600,1660,0,3,0,8002,3,4,1820,1550,3,1820,1600,4,1820,1650",
      "1600,1730,-1,-1,9001,80,4,0,0,0,2,1,1590,1764,19,0,5,9001,0,1600,1700,0,0,-1,9003,1,6,1600,1660,0,5,0,8001,0,4,1820,1550,3,1820,1600,4,1820,1650",
      "900,1740,0,1225,566,80,0,0,0,0,5,1,1778,904,0,0,-1,9001,2,1388,705,0,0,-1,9002,3,167,780,0,0,-1,9005,4,1323,580,0,0,-1,9004,3,1120,643,0,0,-1,9003,8,16,1096,669,-1,0,-1,9007,3,1132,550,-1,0,-1,9015,10,1126,1011,-1,0,-1,9011,16,947,853,-1,0,-1,9008,16,1323,843,-1,0,-1,9010,16,1332,550,-1,0,-1,9009,16,1016,465,-1,0,-1,9013,16,847,665,-1,0,-1,9012,2,3,90,1450,4,600,40",
      "1225,566,0,-1,9001,80,4,0,0,0,5,3,167,780,0,0,-1,9005,1,1105,566,6,0,5,9001,2,1385,713,0,0,-1,9002,4,1429,829,0,0,-1,9004,3,1025,860,0,6,-1,9003,8,6,1146,560,0,2,0,8001,6,1146,588,0,2,0,8002,6,1316,560,0,6,0,8004,6,1316,588,0,6,0,8005,6,1159,570,0,2,0,8003,16,1143,375,-1,0,-1,9017,15,1319,469,-1,0,-1,9018,16,1329,849,-1,0,-1,9019,2,3,90,1450,4,600,40",
      "1227,972,0,386,1645,90,0,0,0,0,2,4,387,1500,0,2,-1,9001,1,387,1732,0,2,-1,9002,12,6,357,1469,0,0,0,8001,6,422,1475,0,0,0,8002,6,357,1759,0,0,0,8003,6,422,1759,0,0,0,8004,16,1154,963,-1,0,-1,9020,16,1152,907,-1,0,-1,9021,16,1349,1131,-1,0,-1,9022,16,1399,1134,-1,0,-1,9023,6,387,1640,0,0,0,8005,16,389,1462,-1,0,-1,9024,16,545,1766,-1,0,-1,9025,15,544,1819,-1,0,-1,9026,3,4,20,886,4,576,50,4,1860,110",
      "140,2798,-1,85,-1,120,5,0,0,0,0,8,6,451,2793,0,0,0,19,6,448,2486,0,4,0,23,6,325,2548,0,2,0,30,6,200,2618,0,2,0,33,6,274,2437,0,6,0,36,13,80,2311,0,0,0,85,16,286,2237,-1,0,-1,9027,6,392,2370,0,5,0,26,4,3,455,2272,4,90,2720,4,455,2237,4,70,2500",
      "386,1645,-1,-1,9001,90,4,0,0,0,3,2,375,1732,0,6,-1,9002,3,378,1792,22,2,4,9003,0,390,1574,21,0,7,9001,6,6,374,1575,0,3,0,8001,6,374,1675,0,1,0,8002,16,360,1378,-1,0,-1,9029,16,421,1500,-1,0,-1,9030,16,241,1209,-1,0,-1,9031,16,240,1739,-1,0,-1,9032,3,4,20,886,4,576,50,4,1860,110",
      "1227,972,0,8001,-1,90,2,0,0,0,1,1,395,1591,21,0,-1,9001,10,9,375,1574,21,0,0,8001,16,952,1148,-1,0,-1,9034,16,540,1139,-1,0,-1,9035,16,241,960,-1,0,-1,9036,16,655,1678,-1,0,-1,9037,16,1325,1380,-1,0,-1,9038,16,961,660,-1,0,-1,9039,16,539,659,-1,0,-1,9040,16,1739,1143,-1,0,-1,9041,16,841,896,-1,0,-1,9042,6,3,600,30,3,1900,1430,4,1227,573,4,50,900,4,1900,120,4,600,30",
      "1115,583,-1,9043,-1,120,5,0,0,0,1,5,1110,700,-1,4,-1,5,13,6,1110,817,-1,0,-1,4,0,1109,639,-1,4,-1,2,0,1110,516,-1,3,-1,1,6,388,1115,20,0,-1,10,6,392,907,20,0,-1,11,6,386,1185,20,0,-1,12,4,325,926,20,0,-1,14,4,452,929,20,0,-1,15,4,390,825,20,0,-1,16,4,474,1183,20,0,-1,17,6,390,973,20,0,-1,9,0,989,695,-1,6,-1,3,16,389,1050,20,0,-1,9043,6,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411,4,1860,110",
      "1110,1038,0,-1,9001,180,4,0,8,0,5,6,148,151,1,2,5,9001,2,221,776,0,-1,-1,9044,6,932,312,0,-1,-1,9045,9,1341,802,0,-1,-1,9046,8,946,1584,0,-1,-1,9047,0,4,4,1900,1430,4,1227,573,4,50,900,4,1900,120",
      "1500,150,0,744,1766,120,0,0,0,0,1,3,1674,148,-1,2,-1,20,15,13,802,1718,-1,1,-1,2,13,803,1800,-1,3,-1,4,13,687,1800,-1,5,-1,3,13,684,1719,-1,7,-1,1,10,746,1754,14,0,-1,10,0,387,1795,-1,0,-1,14,16,1130,1752,-1,0,-1,9049,16,1128,1816,-1,0,-1,9050,16,920,1464,-1,0,-1,9052,16,874,1427,-1,0,-1,9051,16,576,1467,-1,0,-1,9053,16,618,1422,-1,0,-1,9054,7,901,1671,14,0,-1,7,7,595,1680,14,0,-1,5,16,1133,1570,-1,0,-1,9048,5,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411",
      "751,2736,-1,86,-1,270,5,0,0,0,0,11,6,808,2468,0,4,0,73,6,769,2321,0,6,0,76,6,748,2130,0,4,0,77,6,982,2289,0,7,0,78,6,1225,2473,0,7,0,81,6,1223,2126,0,6,0,82,13,1352,2311,0,6,0,86,6,1183,2300,0,6,0,83,16,1359,2188,-1,0,-1,9055,6,988,2123,0,2,0,79,16,979,2488,-1,0,-1,9056,7,3,680,2666,4,680,2700,4,807,2700,4,1344,2482,4,1900,411,4,1310,2188,3,1000,2490",
      "744,1766,-1,22,-1,80,2,0,0,0,4,3,1674,148,-1,2,-1,20,2,1237,1764,0,2,-1,9060,3,942,1528,0,0,-1,9059,0,642,1620,0,0,-1,9058,12,0,1109,1675,-1,0,-1,13,12,1112,1529,-1,0,-1,12,0,1309,1595,-1,0,-1,14,13,842,1736,-1,1,-1,2,13,825,1772,-1,3,-1,4,13,892,1816,-1,5,-1,3,13,896,1712,-1,7,-1,1,16,649,1691,-1,0,-1,9057,10,898,1750,14,0,-1,10,14,956,1752,0,2,-1,22,16,952,1687,-1,0,-1,9061,16,1143,1749,-1,0,-1,9062,6,3,600,30,3,1900,1430,4,1227,573,4,50,900,4,1900,120,4,600,30",
      "175,1700,0,1596,1172,60,0,0,0,0,1,7,938,1528,0,0,-1,9078,14,14,1595,1163,0,0,-1,6,16,1434,1151,0,0,-1,9063,16,1438,1189,0,0,-1,9065,16,1591,1514,0,0,-1,9068,4,1750,701,0,0,-1,15,16,1608,974,0,0,-1,9067,3,1733,1180,0,0,-1,9074,16,1541,1394,0,0,-1,9069,16,1541,1479,0,0,-1,9076,16,1631,1483,0,0,-1,9077,16,1636,1399,0,0,-1,9070,16,1539,949,0,0,-1,9073,16,1466,862,0,0,-1,9064,16,1802,845,0,0,-1,90666,6,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411,4,1860,110",
      "1596,1172,-1,6,-1,80,5,0,0,0,1,5,1545,1166,0,4,-1,5,13,0,714,923,-1,0,-1,4,0,745,881,-1,6,-1,3,0,1033,700,-1,4,-1,2,0,1395,889,-1,3,-1,1,7,1589,638,0,0,-1,9,4,1596,709,0,0,-1,16,10,1591,820,0,0,-1,11,4,1589,958,0,0,-1,15,4,1586,1064,0,0,-1,14,4,1504,1165,0,0,-1,17,7,1680,1171,0,0,-1,10,10,1596,1267,0,0,-1,12,14,1592,1172,0,0,-1,6,0,6,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411,4,1860,110",
      "280,412,-1,1226,1594,70,0,0,0,0,4,6,216,262,7,1,7,114,5,346,454,0,1,-1,105,8,1111,1513,0,2,-1,134,7,650,1440,8,1,7,119,14,6,1293,1596,0,2,0,138,6,1109,1618,0,0,0,139,6,1182,1467,0,6,0,140,6,1088,1746,0,6,0,141,6,1374,1534,0,6,0,142,16,1331,1571,-1,0,-1,9080,16,1091,1528,-1,0,-1,9081,16,1132,1750,-1,0,-1,9082,16,1113,1370,-1,0,-1,9083,16,974,1444,-1,0,-1,9079,16,680,1441,-1,0,-1,9084,16,549,1750,-1,0,-1,9085,16,649,1692,-1,0,-1,9086,16,849,1839,-1,0,-1,9087,5,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411",
      "1052,2803,-1,32,-1,185,5,0,0,0,0,18,0,1723,2599,0,4,0,102,0,1532,2552,0,4,0,103,0,1766,2255,0,4,0,104,0,1227,2666,0,4,0,105,6,1766,2076,0,4,0,23,6,1649,2191,0,6,0,24,6,1519,2364,0,2,0,27,6,1658,2508,0,3,0,28,6,1636,2783,0,6,0,29,6,1286,2783,0,0,0,30,13,1644,2068,0,6,0,32,6,1109,2662,0,4,0,31,16,1160,2802,-1,0,-1,9088,16,1335,2655,-1,0,-1,9089,16,1785,2389,-1,0,-1,9090,16,1633,2268,-1,0,-1,9091,16,1512,2052,-1,0,-1,9092,0,1457,2800,0,4,0,101,9,3,970,2660,4,970,2690,4,970,2720,4,970,2750,4,970,2780,3,1494,2664,4,1520,2664,3,1695,2361,4,1733,2361",
      "1226,1594,-1,1711,108,60,0,0,0,0,8,5,1280,1594,0,2,-1,49,4,1590,354,-1,2,-1,9111,3,1769,252,-1,2,-1,9112,7,1841,255,0,5,-1,89,6,1802,320,-1,2,-1,9114,3,1453,123,0,0,-1,9110,1,1451,157,-1,0,-1,9109,6,1453,89,0,0,-1,66,13,6,13,0,0,0,0,0,0,0,0,0,0,0,0,16,1607,325,-1,0,-1,9097,16,1572,320,-1,0,-1,9102,16,1766,219,-1,0,-1,9107,6,1773,185,0,6,0,99,16,1838,222,-1,0,-1,9099,16,1804,188,-1,0,-1,9106,6,1840,180,0,5,0,64,16,1800,147,-1,0,-1,9095,16,1804,291,-1,0,-1,9096,16,1471,142,-1,0,-1,9100,16,1473,103,-1,0,-1,9101,2,4,1900,411,4,1860,110",
      "1721,102,-1,8001,-1,120,2,0,0,0,3,2,1369,119,6,6,-1,9001,0,1819,51,0,4,-1,9002,3,1895,382,-1,6,-1,9115,12,6,1769,63,0,4,0,8002,6,1836,180,0,4,0,8004,6,1751,163,0,4,0,8005,15,1689,121,6,6,0,8001,6,1618,73,0,4,0,8006,16,1535,156,-1,0,-1,9113,16,1534,86,-1,0,-1,9110,16,1340,161,-1,0,-1,9111,16,1336,75,-1,0,-1,9112,16,1444,84,-1,0,-1,9109,16,1443,154,-1,0,-1,9108,6,1622,172,0,1,0,8003,5,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411"};
    return splitCsv(mission[level]);
  }

  /**
   * A missing app property gives an empty Vector, since splitCsv returns no fields for null.
   */
  private Vector readProperty(String key) {
    return splitCsv(midlet.getAppProperty(key));
  }

  /**
   * Splits at each comma, without trimming or quote handling. Example: 1,2,3 gives 1, 2 and 3. The
   * loop ends after the field that reaches the end of the text.
   */
  private Vector splitCsv(String csvText) {
    Vector fields = new Vector();

    if (csvText != null) {
      int start = 0;
      int end;

      do {
        end = csvText.indexOf(',', start);

        if (end == -1) {
          end = csvText.length();
        }

        try {
          fields.addElement(csvText.substring(start, end));
        } catch (Exception e) {
        }
        start = end + 1;
      } while (end < csvText.length());
    }

    return fields;
  }

  /**
   * Shown as an OK dialog drawn on the canvas, 40 px high and with no title. returnToMenu sends
   * its Ok to the menu.
   */
  private void gameOver() {
    returnToMenu = true;
    showOkDialog(null, "Game Over", 40);
  }

  /**
   * Runs once on the game thread, during the splash. It loads the sprite images, then builds the
   * tile set, the map and the player, then loads the menu and HUD images. System.gc() between the
   * large loads frees memory before the next one. A missing image leaves its field null and is not
   * retried.
   */
  private void loadResources() {
    if (!resourcesLoaded) {
      Human.loadImages();
      System.gc();
      Car.loadImages();
      System.gc();
      tileMap = new TileMap();
      tileMap.setViewport(0, 0, screenWidth - 1, screenHeight - 1);

      // generate tile images
      Image img = null;
      int tileWidth = TILE_SIZE;
      int tileHeight = TILE_SIZE;
      tileTypes = new Tile[TILE_TYPE_COUNT];

      // tiles.png is loaded once and cut into 60 px cells, four to a row, so tile 9 comes from x
      // 60, y 120. If the file cannot be read, the tiles stay blank images.
      for (int t = 0; t < TILE_TYPE_COUNT; t++) {
        tileTypes[t] = new Tile();
        tileTypes[t].setLayer(t);

        if (img == null) {
          try {
            img = Image.createImage("/tiles.png");
          } catch (IOException ex) {
            img = null;
          }
        }

        int imgX = (t % 4) * tileWidth;
        int imgY = (t / 4) * tileHeight;
        Image smallImage = Image.createImage(tileWidth, tileHeight);

        if (img != null) {
          smallImage.getGraphics().drawImage(img, -imgX, -imgY, (Graphics.LEFT | Graphics.TOP));
        }

        tileTypes[t].setImage(smallImage);
      }

      img = null;
      // Only these tile types block movement; moveEntityChecked tests their solid flag.
      tileTypes[8].solid = true;
      tileTypes[9].solid = true;
      tileTypes[10].solid = true;
      tileTypes[13].solid = true;
      tileTypes[15].solid = true;
      tileTypes[17].solid = true;
      tileMap.setup(MAP_COLUMNS, MAP_ROWS, tileTypes[0].getWidth(),
        tileTypes[0].getHeight());
      // Each character minus 'a' gives a tile-type index, read row by row for 32 x 48 tiles. Every
      // character must map to one of the 19 types.
      char[] tileData =
        "nkcdnnnnncdiiicdniknincdknnkkcdkaaegaaaaaegaaaegaaaaaaegaaaaaegabbfhbbqbbfhbbbfhbbqbbbfhbbqbbfhbkncdiksjkcdknjcdiksknjcdiksincdjnncdjnoincdjjkcdjnonincdjnojncdkkncdkkokkcdnjicdkkojiicdkkonkcdjaaegaalaaegaaaegaalaaaegaalaaegabbfhbbqbbfhbqbfhbbqbbbfhbbqbbfhbnkcdikoikcdjsicdikokkicdiisijcdjnjcdjnojkcmalamdjncaaamdkiokkcdkjkcdkiokkcdjkicdkkskjncdikojkcdjincmaalaammaaammaalaaammaalaamdkiicdknojkcdikicdjkoikkcdiiojicdikkcdinokkcdjnicdkkoijicdjjoiicdiaaegaalaaegaaaegaalaaammaalaaegabbfhbbqbbfhbbbfhbbmmmmmmbbqbbfhbnkcdniskjcdknkcdjkcbbbmdjisjjcdjnncdkkokkcdjkncdjnsnincdnnojicdjnkcdinoincdkijcdknojnicdikoikcdkiicmaalaammaaammaalaaammaalaamdinkcdkkokkcdkikcdinokkjcdknojkcdjnjcdjkoikcdinkcdjnonjicdnnoincdinkcdknokicdnkicdnkokiicdnkonicdjaaegaalaaegaaaegaalaaaegaalaaegabbfhbbqbbfhbbbfhbbqbbbfhbbqbbfhbjncdjnskncdjjjcdjisikjcdknsijcdinicdniokkcdkjkcdiicaaamdjjojicdjkjcdjjokkcdnjjcdkjoikicdjnokjcdknkcdknonjcmaaammaadjjicdnjoijcdiaammaalaammmmmmmmmmaaammaalaammabbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbnnkkknninnniknknknkjiiikkinikkjipppppppppppppppppppppppppppppppppmmmmmmmmmpppppppppppppppppppppppmmpmmmmmmpppppppppppppppmmmmmppppppppppprppmpmmmmmmmppppmpppmpppppppppppppmmmmmpmmpmmmppmmmpmpppmmmmpmmpppmpmpmmmpppppppmpmmmpppmppmpmmpppmmmpmmmmmpmmppmppppppppppmmmppppmpppppppmpmpppmmpmmppppmmmppppppmpmpppppmmmppppmpmppppmmppppmpppmpmppmmmmmmmpppmmmppppmmmpmmmpppmmmpppppppppppmmmmmpppppmmmpmpppppmppppppppppppppmmpppppppppmpppmmmppmpmpmpmmmmpppmpppmpmmmmmpppmmmppmmmmmmmmmmpppmpppmmmpmpmpppprpppmmpmpmppmmmmmmpppprpppppppppppppprpppppppppppppp"
          .toCharArray();
      int i = 0;

      for (int y = 0; y < MAP_ROWS; y++) {
        for (int x = 0; x < MAP_COLUMNS; x++) {
          int tt = tileData[i++] - 'a';
          tileMap.setTile(x, y, tileTypes[tt]);
        }
      }

      tileData = null;
      tileMap.setRoadY(1920);
      tileMap.clampScroll(456, 214);

      // initialize the player sprite
      player = new Human(DEFAULT_SLOT);
      player.setDirectionStep(0);
      player.setMaxStep(3);
      player.setMaxAmmo(99);
      player.setMaxHealth(50);
      player.setHealth(health);
      player.attachTo(tileMap);
      player.setPositionAnchored(60, 60, Sprite.ANCHOR_CENTER);
      // load images
      try {
        this.menuImage = Image.createImage("/menu.png");
        this.mainMenu.setBackground(this.menuImage);
      } catch (IOException e) {
        this.menuImage = null;
      }
      try {
        this.gunImage = Image.createImage("/gun.png");
        this.mainMenu.setCursor(this.gunImage);
      } catch (IOException e) {
        this.gunImage = null;
      }
      this.numberImage = null;

      try {
        this.numberImage = Image.createImage("/num.png");
      } catch (IOException e) {
        // ignore
      }
      this.heartImage = null;

      try {
        this.heartImage = Image.createImage("/heart.png");
      } catch (IOException e) {
        // ignore
      }
      this.yinYangImage = null;

      try {
        this.yinYangImage = Image.createImage("/yinyan.png");
      } catch (IOException e) {
        // ignore
      }
      this.ammoUiImage = null;

      try {
        this.ammoUiImage = Image.createImage("/ammoui.png");
      } catch (IOException e) {
        // ignore
      }
      this.ammoImage = null;

      try {
        this.ammoImage = Image.createImage("/ammo.png");
      } catch (IOException e) {
        // ignore
      }
      this.healthImage = null;

      try {
        this.healthImage = Image.createImage("/health.png");
      } catch (IOException e) {
        // ignore
      }
      this.targetImage = null;

      try {
        this.targetImage = Image.createImage("/target.png");
      } catch (IOException e) {
        // ignore
      }
      resourcesLoaded = true;
    }
  }

  private Human newActor(int slot) {
    return new Human(slot);
  }

  private Car newVehicle(int slot) {
    Car sprite = new Car(slot);
    sprite.attachTo(tileMap);
    enemyVehicles.addElement(sprite);
    return sprite;
  }

  /**
   * Draws the ammo icon left of centre and the count right-anchored 10 px past centre, both on the
   * bottom edge.
   */
  private void drawAmmoCounter(Graphics g) {
    g.drawImage(ammoUiImage, this.getScreenWidth() / 2 - 10, this.getScreenHeight() - 1, Graphics.BOTTOM | Graphics.HCENTER);
    drawNumber(g, player.getAmmo(), this.getScreenWidth() / 2 + 10, this.getScreenHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
  }

  private void drawScore(Graphics g) {
    g.drawImage(yinYangImage, this.getScreenWidth() - 1, this.getScreenHeight() - 12, Graphics.BOTTOM | Graphics.RIGHT);
    drawNumber(g, goodBadScore, this.getScreenWidth() - 1, this.getScreenHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Draws up to three digits from num.png, a strip of 7 x 10 px glyphs: it clips to one cell and
   * shifts the strip left by digit * 7. Right anchoring moves x left 7 px per digit, plus 5 more
   * for a minus; bottom anchoring lifts y by 10. Example: -12 right-anchored at x 100 starts at
   * 81, draws the minus at 81, then 1 at 86 and 2 at 93.
   */
  void drawNumber(Graphics g, int num, int x, int y, int anchor) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int ax = Math.abs(num);
    int numDigits = 0;

    if (ax < 10) {
      numDigits = 1;
    } else if (ax < 100) {
      numDigits = 2;
    } else {
      numDigits = 3;
    }

    // anchor endpoint
    if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
      x -= (7 * numDigits);

      if (num < 0) {
        x = x -  5;
      }
    }

    if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
      y -= 10;
    }

    if (num < 0) {
      Util.drawHLine(g, x, y + 5, 4, 0xffffff);
      Util.drawHLine(g, x + 1, y + 5 + 1, 4, 0);
      x += 5;
    }

    // draw digits
    int k = ax;

    // tens is 10 raised to the number of digits still to the right. For 345 it runs 100, 10, 1,
    // taking 3, 4 and 5 in turn.
    for (int i = 0; i < numDigits; i++) {
      // get next digit
      int tens = 1;

      for (int p = i + 1; p < numDigits; p++) {
        tens *= 10;
      }

      int digit = k / tens;
      k = k - (digit * tens);

      // draw the digit
      g.setClip(x, y, 7, 10);
      g.clipRect(x, y, 7, 10);
      g.drawImage(this.numberImage, x - (digit * 7), y, Graphics.TOP |
        Graphics.LEFT);
      x += 7;
    }

    // Restores the saved clip.
    g.setClip(clipX, clipY, clipWidth, clipHeight);
    g.clipRect(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Shows the player's health under the heart. This is the same field that updateGame checks
   * to end the game.
   */
  private void drawHealth(Graphics g) {
    g.drawImage(heartImage, 0,
      this.getScreenHeight() - 12, Graphics.BOTTOM | Graphics.LEFT);
    drawNumber(g, player.health, 0, this.getScreenHeight() - 1,
      Graphics.BOTTOM | Graphics.LEFT);
  }

  // draws the crosshair on a close target, else the direction dot at the screen edge
  private void drawGoalMarker(Graphics g) {
    // Each frame sets goal to the target's centre, or to the centre of the car carrying a
    // target human, so the goal follows a moving target.
    if (targetSprite != null) {
      targetSprite.getCenter(goal);

      Sprite holder;
      if (targetSprite.getLayer() == 1 && (holder = ((Human)targetSprite).getCar()) != null) {
        holder.getCenter(goal);
      }
    }

    aimingAtTarget = false;

    // The crosshair appears only while the player drives and the target is active (isEnemy() on
    // the human or on the car's driver) and inside the player's range. It then sets aimingAtTarget
    // and skips the dot.
    if (currentVehicle != null && targetSprite != null) {
      if ((targetSprite.getLayer() == 2 &&
           ((Car)targetSprite).getDriver() != null &&
           ((Car)targetSprite).getDriver().isEnemy()) ||
          (targetSprite.getLayer() == 1 &&
           ((Human)targetSprite).isEnemy())) {
        if (currentVehicle.squaredDistance(goal) < player.getRangeSquared()) {
          cameraPos.x = goal.x;
          cameraPos.y = goal.y;
          tileMap.toScreen(cameraPos);
          g.drawImage(targetImage, cameraPos.x - targetImage.getWidth() / 2,
                      cameraPos.y - targetImage.getHeight() / 2,
                      (Graphics.TOP | Graphics.LEFT));
          aimingAtTarget = true;
          return;
        }
      }
    }

    viewRect.set(0, 0, this.getScreenWidth() - 1, this.getScreenHeight() - 1);
    tileMap.setViewport(viewRect);

    if (currentVehicle != null) {
      currentVehicle.getPositionAnchored(cameraPos, Sprite.ANCHOR_CENTER);
    } else {
      player.getPositionAnchored(cameraPos, Sprite.ANCHOR_CENTER);
    }

    // Otherwise, the line from the player or the car to the goal is clipped against viewRect. A 4
    // x 4 green dot is drawn at the clipped end, kept from crossing the top or left edge by the
    // max with 0.
    Segment testLine = new Segment(cameraPos, goal);
    Util.clipSegment(testLine, viewRect);
    cameraPos.x = testLine.endX;
    cameraPos.y = testLine.endY;
    tileMap.toScreen(cameraPos);
    int ux = Math.max(0, cameraPos.x - 3);
    int uy = Math.max(0, cameraPos.y - 3);
    g.setColor(0x00ff00);
    g.fillRect(ux, uy, 4, 4);
  }

  /**
   * Shows missionTimeLeft as minutes and two-digit seconds with a shadowed colon. For example, 90
   * draws 1:30, and 65 draws 1, a padding 0 and 5, giving 1:05.
   */
  private void drawMissionTimer(Graphics g) {
    int minutes = missionTimeLeft / 60;
    int seconds = missionTimeLeft % 60;

    int u = this.getScreenWidth() / 2;
    int v = 3;

    g.setColor(0);
    g.fillRect(u, v, 2, 2);
    g.fillRect(u, v * 2, 2, 2);

    g.setColor(0xffffff);
    g.fillRect(u - 1, v - 1, 2, 2);
    g.fillRect(u - 1, (v * 2) - 1, 2, 2);

    drawNumber(g, minutes, u - 2, 0,
      Graphics.TOP | Graphics.RIGHT);

    if (seconds > 9) {
      drawNumber(g, seconds, u + 3, 0,
        Graphics.TOP | Graphics.LEFT);
    } else {
      drawNumber(g, 0, u + 3, 0,
        Graphics.TOP | Graphics.LEFT);
      drawNumber(g, seconds, u + 10, 0,
        Graphics.TOP | Graphics.LEFT);
    }
  }

  private void repaintNow() {
      if (quitting) {
          return;
      }

      super.repaint();
      super.serviceRepaints();
  }

  /**
   * Draws only the current state's screen. The splash and logo images are loaded on each paint and
   * released right away to keep memory free.
   */
  private void paintScreen(Graphics g) {
      if (quitting) {
          return;
      }

      int spacing;

      if (blankScreen) {
          g.setColor(0xffffff);
          g.fillRect(0, 0, this.getScreenWidth(), this.getScreenHeight());
          return;
      }

      switch (state) {
          case STATE_MENU:
              mainMenu.paint(g);
              break;

          case STATE_SPLASH:

              try {
                  Image image = Image.createImage("/splash.png");
                  g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                  image = null;
                  System.gc();
              } catch (IOException e) {
                  // ignore
              }

              break;

          case STATE_LOGO:

              try {
                  Image image = Image.createImage("/logo.png");
                  g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                  image = null;
                  System.gc();
              } catch (IOException e) {
                  // ignore
              }

              break;

          case STATE_DIALOG:
              // Centres a box for two lines of small font vertically and draws the one text line a
              // quarter of the way down it.
              spacing = (this.getScreenHeight() - (smallFont.getHeight() * 3)) / 2;
              int height = 2 * smallFont.getHeight();

              Util.fillRect(g, new Rect(0, spacing, this.getScreenWidth(),
                      spacing + height), 0xffffff);

              Util.drawRect(g, new Rect(0, spacing, this.getScreenWidth(),
                      spacing + height), 0);
              g.setFont(smallFont);

              // draw caption
              g.setColor(0);
              g.drawString(dialogText, this.getScreenWidth() / 2,
              spacing + (height / 4),
              Graphics.TOP | Graphics.HCENTER);

              break;

          case STATE_OK_DIALOG:
              spacing = (this.getScreenHeight() - dialogHeight) / 2;
              Util.drawRect(g,
                new Rect(0, spacing, this.getScreenWidth() - 1, spacing + dialogHeight),
                0);
              Util.fillRect(g,
                new Rect(1, spacing + 1, this.getScreenWidth() - 2,
                spacing + dialogHeight - 1), 0xffffff);
              g.setFont(smallFont);
              g.setColor(0);

              // With a title, the title is drawn at the top, the text is moved 14 px down, and a
              // separator line is drawn above the text.
              if (dialogTitle != null &&  dialogTitle.compareTo("") != 0) {
                g.drawString(dialogTitle, this.getScreenWidth() / 2, spacing +
                  2, Graphics.TOP | Graphics.HCENTER);
                spacing += 14;
                dialogHeight -= 14;
                Util.drawHLine(g, 2,  spacing - 2, this.getScreenWidth() - 4, 0);
              }

              g.drawString(dialogText, this.getScreenWidth() / 2,
                spacing + 2,
                Graphics.TOP | Graphics.HCENTER);

              break;

          case STATE_PLAYING:
              // The map is drawn first. The clip is then reset to the full screen before the HUD
              // and the direction indicator are drawn over it.
              tileMap.paint(g);
              g.setClip(0, 0, getScreenWidth(), getScreenHeight());
              g.clipRect(0, 0, getScreenWidth(), getScreenHeight());

              drawHealth(g);
              drawScore(g);
              drawAmmoCounter(g);
              drawMissionTimer(g);
              drawGoalMarker(g);
              break;

          default:
              break;
      }

      // The notice is drawn twice, black offset by one pixel and then white, to give it a shadow.
      if (soundNoticeTicks > 0) {
          soundNoticeTicks--;
          String message;

          if (soundOn) {
              message = "Sound On";
          } else {
              message = "Sound Off";
          }

          g.setFont(soundFont);
          g.setColor(0);
          g.drawString(message, 31, 13,
              Graphics.TOP | Graphics.LEFT);
          g.setColor(0xffffff);
          g.drawString(message, 30, 12,
              Graphics.TOP | Graphics.LEFT);
      }
  }

  /**
   * Runs on every 8th AI tick. A driver with FLAG_EJECTED holds its car still until the driver's
   * timer ends, then switches to FLAG_FLEEING. For each living pedestrian, FLAG_FLEE_PLAYER or
   * FLAG_FLEEING means fleeing, FLAG_SHOOTER means shooting at the player or the player's car, and
   * FLAG_CARJACKER means looking for a car to take.
   */
  void updateActors() {
    for (int mi = 0; mi < this.enemyVehicles.size(); mi++) {
      Car car = (Car)enemyVehicles.elementAt(mi);
      Human driver;

      if ((driver = car.getDriver()) != null) {
        if (driver.hasFlag(Human.FLAG_EJECTED)) {
          car.setAnimStep(0);

          if (!driver.isTimerRunning()) {
            driver.clearFlag(Human.FLAG_EJECTED);
            driver.addFlag(Human.FLAG_FLEEING);
          }
        } else {
          if (driver.hasFlag(Human.FLAG_FLEEING)) {
          }
          if (driver.hasFlag(Human.FLAG_64)) {
          }
          if (driver.hasFlag(Human.FLAG_SHOOTER)) {
          }
        }
      }
    }

    for (int mi = 0; mi < pedestrians.size(); mi++) {
      Human m = (Human)pedestrians.elementAt(mi);

      if (!m.isDead()) {
        boolean fleesPlayer = false;
        // The flee point is the pedestrian's own target, replaced by the player's centre under
        // FLAG_FLEE_PLAYER.
        m.getTarget(cameraPos);

        if (m.hasFlag(Human.FLAG_FLEE_PLAYER)) {
          player.getCenter(cameraPos);
          fleesPlayer = true;
        }

        if (fleesPlayer || m.hasFlag(Human.FLAG_FLEEING)) {
          // While the timer runs, the pedestrian moves only when it is 10 to 100 px from the flee
          // point (100..10000 squared). It faces the point, adds 4 to its direction (half of the
          // eight steps) and advances. When the timer ends, FLAG_FLEEING is cleared and the anim
          // step drops by one.
          if (m.isTimerRunning()) {
            int dSq = m.squaredDistance(cameraPos);

            // run away from the target while it is near
            if (dSq >= 100 && dSq <= 10000) {
              m.faceTarget(cameraPos);
              m.setDirectionStep(m.getDirection() + 4);
              m.advance(m.getDirection());
            }
          } else {
            m.clearFlag(Human.FLAG_FLEEING);
            m.setAnimStep(m.getAnimStep() - 1);
          }
        }

        // Shooters aim at the player's car when the player is driving, and at the player
        // otherwise.
        if (m.hasFlag(Human.FLAG_SHOOTER)) {
          if (currentVehicle != null) {
            currentVehicle.getCenter(scratchPos);
          } else {
            player.getCenter(scratchPos);
          }

          m.getCenter(tmpPos);
          int mx = scratchPos.x - tmpPos.x;
          int fy = scratchPos.y - tmpPos.y;
          int z = 0;

          if (fy != 0) {
            z = Math.abs(mx * 100 / fy);
          }

          int dSq = mx * mx + fy * fy;
          boolean isRifle = false;

          // Riflemen always face the player. When ready and in range, they hit directly for their
          // damage with no cone test, then wait 500 ms.
          if (m.hasFlag(Human.FLAG_RIFLEMAN)) {
            isRifle = true;
            m.faceTarget(scratchPos);
          }

          if (m.canShoot() && !m.isTimerRunning() && dSq < m.getRangeSquared()) {
            m.faceTarget(scratchPos);
            m.setAnimStep(0);

            if (isRifle) {
              m.shoot();
              player.hurt(m.getDamage());

              if (currentVehicle != null) {
                currentVehicle.hurt(1);
                currentVehicle.setSparkFrames(3);
              } else {
                player.setSplatTimer(3);
              }

              m.pauseFor(500);
            } else {
              // Other shooters fire only when the player is inside the same cone
              // aimAtNearbyTargets uses for the player (15 px, ratio 60..140). That call resolves
              // the shot, so cars or bystanders in the line are hit first. Each attempt costs 1700
              // ms, whether or not it fired.
              switch (m.getDirection()) {
                case 0:

                  if (fy < 0 && Math.abs(mx) <= 15) {
                    m.shoot();
                    aimAtNearbyTargets(m);
                  }

                  break;
                case 1:

                  if (mx > 0 && fy < 0 && (60 <= z && z <= 140)) {
                    m.shoot();
                    aimAtNearbyTargets(m);
                  }

                  break;
                case 2:

                  if (mx > 0 && Math.abs(fy) <= 15) {
                    m.shoot();
                    aimAtNearbyTargets(m);
                  }

                  break;
                case 3:

                  if (mx > 0 && fy > 0 && (60 <= z && z <= 140)) {
                    m.shoot();
                    aimAtNearbyTargets(m);
                  }

                  break;
                case 4:

                  if (fy > 0 && Math.abs(mx) <= 15) {
                    m.shoot();
                    aimAtNearbyTargets(m);
                  }

                  break;
                case 5:

                  if (mx < 0 && fy > 0 && (60 <= z && z <= 140)) {
                    m.shoot();
                    aimAtNearbyTargets(m);
                  }

                  break;
                case 6:

                  if (mx < 0 && Math.abs(fy) <= 15) {
                    m.shoot();
                    aimAtNearbyTargets(m);
                  }

                  break;
                case 7:

                  if (mx < 0 && fy < 0 && (60 <= z && z <= 140)) {
                    m.shoot();
                    aimAtNearbyTargets(m);
                  }

                  break;
                default:
                  break;
              }

              m.pauseFor(1700);
            }
          } else if (!m.hasFlag(Human.FLAG_RIFLEMAN) && !m.hasFlag(Human.FLAG_FLEE_PLAYER) &&
              dSq > 2500 && dSq < 10000) {
            m.faceTarget(scratchPos);
            m.setAnimStep(m.getAnimStep() + 1);
            m.advance(m.getDirection());
          }
        }

        // Pedestrians with FLAG_CARJACKER who are on foot look for a car. One already ejected
        // becomes a shooter instead. Otherwise, within 30 px of the nearest qualifying car it
        // takes FLAG_FOLLOW_PATH and boards, carjacking any driver; farther away it walks toward
        // the car.
        if (m.hasFlag(Human.FLAG_CARJACKER) && !m.hasCar()) {
          if (m.hasFlag(Human.FLAG_EJECTED)) {
            m.addFlag(Human.FLAG_SHOOTER);
          } else {
            Car car = findNearestVehicle(m);

            if (car != null) {
              car.getCenter(cameraPos);

              if (m.squaredDistance(cameraPos) < 900) {
                m.addFlag(Human.FLAG_FOLLOW_PATH);
                boardCar(m, car);
              } else {
                m.faceTarget(cameraPos);
                m.advance(m.getDirection());
              }
            }
          }
        }

        if (m.hasFlag(Human.FLAG_64) && m.hasCar()) {
        }
      }
    }
  }

  /**
   * Ignores the player's car and any car whose health is 5 or less, the level at which updateGame
   * disables a car. Returns null when no car qualifies.
   */
  protected Car findNearestVehicle(Human m) {
    Point scratch = scratchPos;
    m.getPositionAnchored(scratch, Sprite.ANCHOR_CENTER);
    int nearestDistance = 9999999;
    Car nearestCar = null;

    for (int i = 0; i < this.enemyVehicles.size(); i++) {
      Car car = (Car)this.enemyVehicles.elementAt(i);

      if (car != currentVehicle && car.health > 5) {
        int distance = car.squaredDistance(scratch);

        if (distance < nearestDistance) {
          nearestDistance = distance;
          nearestCar = car;
        }
      }
    }

    return nearestCar;
  }

  /**
   * Called over and over from run(). Events are handled at most every 120 ms, or on every call
   * while paused. In play, one AI tick runs every 100 ms while mission time remains and the
   * player's health is above 0; otherwise the game ends.
   */
  protected void updateGame() {
    if (pauseCount > 0) {
      processEvents();
      return;
    }

    long newTime = System.currentTimeMillis();

    if (newTime >= nextUpdateTime) {
      processEvents();

      // A handled event may have paused the game by opening a dialog or form, and then the tick is
      // skipped.
      if (pauseCount > 0) {
        return;
      }

      nextUpdateTime = newTime + 120;
    }

    if (state != STATE_PLAYING) {
      return;
    }

    if (missionTimeLeft > 0 && player.health > 0) {
      if (newTime >= nextAiTime) {
        tickCounter++;
        boolean done = false;

        // check for mission completion
        if (tickCounter % 5 == 0) {
          switch (objectiveType) {
            case 0: // reach the location

              if (currentVehicle != null) {
                if (currentVehicle.squaredDistance(goal) < 400) {
                  done = true;
                }
              } else {
                if (player.squaredDistance(goal) < 400) {
                  done = true;
                }
              }

              break;
            case 1: // get into the target car

              if (currentVehicle == targetSprite) {
                done = true;
              }

              break;
            case 2: // kill the target

              if (((Human)targetSprite).isDead()) {
                done = true;
              }

              break;
            case 3: // arrest the target on foot

              if (currentVehicle == null && ((Human)targetSprite).hasFlag(Human.FLAG_EJECTED) &&
                  player.squaredDistance(goal) <= 400) {
                done = true;
              }

              break;
            case 4: // disable the target car

              if (((Car)targetSprite).health <= 5) {
                done = true;
              }
              break;
            case 5: { // take out every enemy
                // Clears targetSprite and picks the nearest active enemy again, whether on foot or
                // driving, so the indicator always leads to the closest one. The mission is done
                // once none remains.
                int bestDistance = 9999999;
                boolean blocked = false;
                targetSprite = null;

                for (int i = 0; i < pedestrians.size(); i++) {
                  Human target = (Human)pedestrians.elementAt(i);

                  if (target.isEnemy()) {
                    blocked = true;
                    target.getCenter(scratchPos);
                    int dSq = player.squaredDistance(scratchPos);

                    if (dSq < bestDistance) {
                      bestDistance = dSq;
                      targetSprite = target;
                    }
                  }
                }

                for (int i = 0; i < enemyVehicles.size(); i++) {
                  Car target = (Car)enemyVehicles.elementAt(i);

                  if (target.getDriver() != null && target.getDriver().isEnemy()) {
                    blocked = true;
                    target.getCenter(scratchPos);
                    int dSq = player.squaredDistance(scratchPos);

                    if (dSq < bestDistance) {
                      bestDistance = dSq;
                      targetSprite = target;
                    }
                  }
                }

                if (!blocked) {
                  done = true;
                }
              }
              break;
            default:
              break;
          } // switch
        }

        // The last mission index shows the ending. Earlier indices save and load the next mission,
        // and the return skips the rest of this tick on the new world.
        if (done) {
          if (missionIndex < missionCount-1) {
            advanceMission();
          } else {
            showEndGameResult();
          }

          return;
        }

        // tick the display timer
        if (newTime >= missionTimerEnd) {
          missionTimeLeft--;
          missionTimerEnd += 1000;
        }

        // keep accelerating while a direction key is held
        if (heldKeyStep != 0 && tickCounter % 5 == 0) {
          if (currentVehicle != null) {
            currentVehicle.setAnimStep(currentVehicle.getAnimStep() +
              heldKeyStep);
          } else {
            player.setAnimStep(player.getAnimStep() + heldKeyStep);
          }
        }

        // update all the enemies/thugs/innocent bystanders
        if (tickCounter % 8 == 0) {
          updateActors();
        }

        // update the physics of the player sprite
        if (player.isVisible()) {
          player.advance(player.getDirection());
          moveEntity(player);
        }

        // update all the cars
        for (int i = 0; i < enemyVehicles.size(); i++) {
          moveEntity((Car)enemyVehicles.elementAt(i));
        }

        // update all the enemies
        for (int i = 0; i < pedestrians.size(); i++) {
          moveEntity((Human)pedestrians.elementAt(i));
        }

        // remove destroyed cars and throw out their drivers
        for (int i = 0; i < enemyVehicles.size(); i++) {
          // A car whose health is 0 or less explodes and moves to removedSprites; i-- keeps the
          // next car from being skipped. Its driver is thrown out with FLAG_EJECTED and
          // FLAG_FLEEING, a higher anim step, the wreck as flee point and a 3 s timer. A car at
          // health 5 or less is disabled instead: top anim step 0 and its driver ejected.
          Car car = (Car)enemyVehicles.elementAt(i);

          if (!car.isWrecked() && car.health <= 0) {
            car.startExplosion();
            Human prey = ejectDriver(car);

            if (prey != null) {
              car.getCenter(scratchPos);
              prey.addFlag(Human.FLAG_EJECTED | Human.FLAG_FLEEING);
              prey.setAnimStep(prey.getAnimStep() + 1);
              prey.setTarget(scratchPos.x, scratchPos.y);
              prey.pauseFor(3000);
            }

            enemyVehicles.removeElementAt(i);
            removedSprites.addElement(car);
            car = null;
            i--;
          } else if (car.health <= 5) {
            car.setMaxStep(0);
            Human prey = ejectDriver(car);

            if (prey != null) {
            }
          }
        }

        // remove dead pedestrians
        for (int i = 0; i < pedestrians.size(); i++) {
          Human prey = (Human)pedestrians.elementAt(i);

          // In mission 0, destroyed pedestrians vanish at once. In later missions they die and
          // stay in removedSprites until they are off screen.
          if (!prey.isDead() && prey.health <= 0) {
            if (missionIndex == 0) {
              // trainee
              prey.detach();
            } else {
              prey.die();
              removedSprites.addElement(prey);
            }


            pedestrians.removeElementAt(i);
            prey = null;
            i--;
          }
        }

        // drop removed sprites once they are out of view
        dirtyRect.set(0, 0, getScreenWidth() - 1, getScreenHeight() - 1);
        tileMap.setViewport(dirtyRect);

        // A removed sprite is detached only once its bounds no longer meet the screen rectangle,
        // so wrecks and bodies stay visible until they scroll away.
        for (int i = 0; i < removedSprites.size(); i++) {
          Sprite sprite = (Sprite)removedSprites.elementAt(i);
          sprite.getBounds(viewRect);

          if (!overlapRect.intersect(viewRect, dirtyRect)) {
            removedSprites.removeElementAt(i);
            i--;
            sprite.setVisible(false);
            sprite.detach();
            sprite = null;
          }
        }

        // scroll the viewport to be centered on the player or vehicle
        Point scratch = scratchPos;

        // Scrolls so that the player's car, or the player on foot, sits at the centre of the
        // screen.
        if (currentVehicle != null) {
          currentVehicle.getPositionAnchored(scratch, Sprite.ANCHOR_CENTER);
        } else {
          player.getPositionAnchored(scratch, Sprite.ANCHOR_CENTER);
        }

        scratch.x -= screenWidth / 2;
        scratch.y -= screenHeight / 2;
        tileMap.centerOn(scratch);

        // update the next ai tick time
        nextAiTime = newTime + 100;
        repaintNow();
      }
    } else {
        // Reached during play once the mission timer hits 0 or the player's health is no longer
        // above 0.
        gameOver();
    }
  }

  /**
   * Writes mission, score, health and ammo as one 4-byte record, each cut to a signed byte, so
   * only -128..127 reads back unchanged; a score of 130 comes back as -126. The store is opened
   * without create, relying on hasSavedProgress having created it in the constructor. Any failure
   * is ignored, which leaves the previous save in place.
   */
  protected void saveProgress() {
    RecordStore recordStore = null;

    try {
      recordStore = RecordStore.openRecordStore(GAME_TITLE, false);
      byte[] data = new byte[4];
      data[0] = (byte)missionIndex;
      data[1] = (byte)goodBadScore;
      data[2] = (byte)health;
      data[3] = (byte)ammo;

      // create record
      if (recordStore.getNumRecords() == 0) {
        recordId = recordStore.addRecord(data, 0, data.length);
      } else {
        // update record
        recordId = recordStore.enumerateRecords(null, null,
            false).nextRecordId();
        recordStore.setRecord(recordId, data, 0, data.length);
      }
    } catch (Exception exception) {
    } finally {
      try {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
      } catch (Exception exception2) {
      }
    }
  }

  /**
   * Opening with create set also makes sure the store exists for later saves. Any failure counts
   * as no progress.
   */
  boolean hasSavedProgress() {
    RecordStore recordStore = null;
    boolean hasProgress = false;

    try {
      recordStore = RecordStore.openRecordStore(GAME_TITLE, true);
      hasProgress = recordStore.getNumRecords() != 0;
    } catch (Exception exception) {
    } finally {
      try {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
      } catch (Exception exception2) {
        // ignore
      }
    }

    return hasProgress;
  }

  /**
   * Reads back the four signed bytes, or uses the defaults when the store is empty, then starts
   * that mission. A read error keeps the current values and still starts a mission.
   */
  protected void loadProgress() {
    RecordStore recordStore = null;

    try {
      recordStore = RecordStore.openRecordStore(GAME_TITLE, true);

      if (recordStore.getNumRecords() == 0) {
        missionIndex = 0;
        goodBadScore = 0;
        health = DEFAULT_HEALTH;
        ammo = DEFAULT_AMMO;
      } else {
        recordId = recordStore.enumerateRecords(null,
            null, false).nextRecordId();
        byte[] data = recordStore.getRecord(recordId);
        missionIndex = data[0];
        goodBadScore = data[1];
        health = data[2];
        ammo = data[3];
      }
    } catch (Exception exception) {
    } finally {
      try {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
      } catch (Exception exception2) {
      }
    }

    startMission();
  }

  /**
   * The normal per-tick move: update() advances the walker before collisions are resolved.
   */
  protected void moveEntity(Walker m) {
    moveEntityChecked(m, true);
  }

  // positions are kept in 1/64 pixel units while resolving collisions
  protected void moveEntityChecked(Walker m, boolean pushed) {
    // Only a walker with a positive anim step or the paused flag is resolved against sprites and
    // walls; any other walker is only clamped to the map. actor holds its centre position,
    // scaled by 64 for the maths below.
    Point actor = cameraPos;

    if (pushed) {
      m.update();
    }

    m.getPositionAnchored(actor, Sprite.ANCHOR_CENTER);

    if (m.getAnimStep() > 0 || m.paused) {
      Point other = tmpPos;
      boolean hit = false;
      m.paused = false;
      m.getBounds(viewRect);
      actor.x = actor.x << 6;
      actor.y = actor.y << 6;

      // Collisions with other sprites are checked only while the walker is moving, and the check
      // stops at the first overlap found.
      if (m.getAnimStep() > 0) {
        for (int i = 0; i < tileMap.getChildren().size(); i++) {
          Walker mark = (Walker)this.tileMap.getChildren().elementAt(i);

          if (m != mark && mark.isVisible() &&
              (mark.getLayer() != 1 || !((Human)mark).isDead())) {
            mark.getBounds(dirtyRect);

            if (overlapRect.intersect(viewRect, dirtyRect)) {
              // Pickups are used up by the player on foot or by the player's car, but the car
              // takes ammo only while ammo is below the maximum. Health gives 10 and ammo gives
              // 25, and the pickup is removed from both pickups and the map.
              if (mark.getLayer() == 3) {
                // health pack
                if (m == player || m == currentVehicle) {
                  player.heal(10);
                  pickups.removeElement(mark);
                  mark.detach();
                  mark = null;
                  break;
                }
              } else if (mark.getLayer() == 4) {
                // ammo pack
                if (m == player || (m == currentVehicle && player.getAmmo() < player.getMaxAmmo())) {
                  player.adjustAmmo(25);
                  pickups.removeElement(mark);
                  mark.detach();
                  mark = null;
                  break;
                }
              } else {
                mark.getPositionAnchored(other, Sprite.ANCHOR_CENTER);
                other.x = other.x << 6;
                other.y = other.y << 6;
                int mx = actor.x - other.x >> 6;
                int fy = actor.y - other.y >> 6;
                int z = mx * mx + fy * fy;

                // Overlap means the centre distance is under the sum of the two frame sizes. The
                // push points from the other sprite toward this one, is normalized through
                // Util.sqrtFloor, and grows with 2 + anim step. When the two centres coincide, mx
                // and fy are 0 and there is no push.
                if (z < (m.getFrameSize() + mark.getFrameSize()) * (m.getFrameSize() + mark.getFrameSize())) {
                  int fx = mx << 6;
                  fy = fy << 6;
                  z = Util.sqrtFloor(z << 6);

                  if (z > 0) {
                    fx = (fx << 6) / z;
                    fy = (fy << 6) / z;
                  } else {
                    if (fx < 0) {
                      fx = -64;
                    } else if (fx > 0) {
                      fx = 64;
                    }

                    if (fy < 0) {
                      fy = -64;
                    } else if (fy > 0) {
                      fy = 64;
                    }
                  }

                  z = fx * (2 + m.getAnimStep());
                  int a = fy * (2 + m.getAnimStep());
                  actor.x += z;
                  actor.y += a;

                  // A human that is hit is pushed the opposite way, loses two anim steps, and is
                  // flagged paused so it is resolved on its next move. A car at anim step 3 or
                  // more also damages it by 1, and this costs 5 points when the player's car
                  // brings a human who is no enemy to 0.
                  if (mark.getLayer() == 1) {
                    mark.paused = true;

                    if (m.getLayer() == 2 && m.getAnimStep() >= 3) {
                      mark.hurt(1);
                      if ((m == player || m == currentVehicle) &&
                          (mark.getLayer() == 1 &&
                              !((Human)mark).isEnemy()) &&
                          mark.health <= 0) {
                        goodBadScore -= 5;
                      }
                    }

                    mark.setAnimStep(mark.getAnimStep() - 2);
                    other.x -= z;
                    other.y -= a;
                    other.x = other.x >> 6;
                    other.y = other.y >> 6;
                    mark.setPositionAnchored(other.x, other.y, Sprite.ANCHOR_CENTER);
                  }

                  // Running into a car costs the mover two anim steps instead.
                  if (mark.getLayer() == 2) {
                    m.setAnimStep(m.getAnimStep() - 2);
                  }

                  break;
                }
              }
            }
          }
        }
      }

      // Walls: the tile under the centre is checked. When the centre is within one frame size of a
      // 60 px tile edge, the neighbouring tiles are checked too, clamped to the map.
      other.x = actor.x >> 6;
      other.y = actor.y >> 6;
      int tileX = tileMap.pixelToTileX(other.x);
      int tileY = tileMap.pixelToTileY(other.y);
      Point tileXy = tileMap.tileToPoint(tileX, tileY);
      int offsetX = other.x - tileXy.x;
      int offsetY = other.y - tileXy.y;
      int z = m.getFrameSize();

      int x0 = tileX;
      int x1 = tileX;
      int y0 = tileY;
      int y1 = tileY;

      if (offsetX < z || offsetX > TILE_SIZE - z || offsetY < z ||
        offsetY > TILE_SIZE - z) {
        x0 = Math.max(0, tileX - 1);
        x1 = Math.min(tileMap.getColumns() - 1, tileX + 1);
        y0 = Math.max(0, tileY - 1);
        y1 = Math.min(tileMap.getRows() - 1, tileY + 1);
      }

      boolean blocked = false;

      for (int ay = y0; ay <= y1 && !blocked; ay++) {
        for (int ax = x0; ax <= x1 && !blocked; ax++) {
          // A solid tile acts as a circle of radius 31 plus the mover's frame size around the tile
          // centre. The mover is pushed out along the centre line with strength 4 + 2 * anim step
          // and loses two anim steps, and the player's car also loses held-key acceleration. Only
          // the first solid tile hit is handled per move.
          if (tileMap.getTile(ax, ay).solid) {
            Point tile = tileMap.tileToPoint(ax, ay);
            other.x = tile.x + (TILE_SIZE >> 1);
            other.y = tile.y + (TILE_SIZE >> 1);
            other.x = other.x << 6;
            other.y = other.y << 6;
            int mx = actor.x - other.x >> 6;
            int fy = actor.y - other.y >> 6;
            z = mx * mx + fy * fy;

            if ((31 + m.getFrameSize()) * (31 + m.getFrameSize()) > z) {
              int fx = mx << 6;
              fy = fy << 6;
              z = Util.sqrtFloor(z << 6);

              if (z > 0) {
                fx = (fx << 6) / z;
                fy = (fy << 6) / z;
              } else {
                if (fx < 0) {
                  fx = -64;
                } else if (fx > 0) {
                  fx = 64;
                }

                if (fy < 0) {
                  fy = -64;
                } else if (fy > 0) {
                  fy = 64;
                }
              }

              z = fx * (4 + (m.getAnimStep() << 1));
              int a = fy * (4 + (m.getAnimStep() << 1));
              actor.x += z;
              actor.y += a;
              m.setAnimStep(m.getAnimStep() - 2);

              if (m == currentVehicle) {
                heldKeyStep = 0;
              }

              hit = true;
              blocked = true;
            }
          }
        }
      }

      actor.x = actor.x >> 6;
      actor.y = actor.y >> 6;

      // steer around the obstacle
      if (hit && m.getLayer() == 1 && m.hasFlag(Human.FLAG_FOLLOW_PATH)) {
        int direction = m.getDirection();
        direction++;
        direction = direction % 8;
        int intnext = 50;
        switch (direction) {
          case 0:
            m.setTarget(actor.x, actor.y - intnext);
            break;
          case 1:
            m.setTarget(actor.x + intnext, actor.y - intnext);
            break;
          case 2:
            m.setTarget(actor.x + intnext, actor.y);
            break;
          case 3:
            m.setTarget(actor.x + intnext, actor.y + intnext);
            break;
          case 4:
            m.setTarget(actor.x, actor.y + intnext);
            break;
          case 5:
            m.setTarget(actor.x - intnext, actor.y + intnext);
            break;
          case 6:
            m.setTarget(actor.x - intnext, actor.y);
            break;
          case 7:
            m.setTarget(actor.x - intnext, actor.y - intnext);
            break;
          default:
            break;
        } // switch
      }
    }

    // Keeps the centre at least 5 px plus half the sprite size inside the map on every side.
    if (actor.x > tileMap.getWidth() - 5 - m.getWidth() / 2) {
      actor.x = tileMap.getWidth() - 5 - m.getWidth() / 2;
    } else if (actor.x < 5 + m.getWidth() / 2) {
      actor.x = 5 + m.getWidth() / 2;
    }

    if (actor.y > tileMap.getHeight() - 5 - m.getHeight() / 2) {
      actor.y = tileMap.getHeight() - 5 - m.getHeight() / 2;
    } else if (actor.y < 5 + m.getHeight() / 2) {
      actor.y = 5 + m.getHeight() / 2;
    }

    m.setPositionAnchored(actor.x, actor.y, Sprite.ANCHOR_CENTER);
  }

  /**
   * Pauses the game and shows a question drawn on the canvas, with Yes on the left soft key and No
   * on the right. handleKey's STATE_DIALOG branch pops the pause.
   */
  private void showYesNoDialog(String text) {
    dialogText = text;
    pushPause();
    setState(STATE_DIALOG);
    addCommand(yesCommand = new Command("Yes", Command.OK, 1));
    addCommand(okCommand = new Command("No", Command.CANCEL, 1));
  }

  /**
   * Pauses the game and shows the text in a Form, with the state set to STATE_OK_DIALOG. The
   * form's Ok arrives as KEY_NO, which pops the pause and goes where returnToMenu says.
   */
  private void showMessage(String title, String text, int height) {
    pushPause();
    setState(STATE_OK_DIALOG);
    showForm(title, text);
  }

  /**
   * Draws the dialog on the canvas itself, with a single Ok on the left soft key.
   */
  private void showOkDialog(String title, String text, int height) {
    dialogText = text;
    dialogTitle = title;
    dialogHeight = height;
    pushPause();
    setState(STATE_OK_DIALOG);
    addCommand(okCommand = new Command("Ok", Command.OK, 1));
  }

  /**
   * Replaces the canvas with a Form. The form's Ok reaches commandAction here and is queued as
   * KEY_NO, and the state set by the caller decides what KEY_NO does.
   */
  private void showForm(String title, String text) {
    lastForm = form = new Form(title);
    form.setCommandListener(this);
    form.append(text);
    form.addCommand(new Command("Ok", Command.OK, 1));
    Display.getDisplay(midlet).setCurrent(form);
  }

  /**
   * Soft keys -6 and -7 fire the left and right commands directly. Every other key goes through
   * handleGameKey as a press.
   */
  public void keyPressed(int keyCode) {
    if (commandListener != null) {
      if (keyCode == -6 && leftCommand != null) {
        commandListener.commandAction(leftCommand, this);
        return;
      } else if (keyCode == -7 && rightCommand != null) {
        commandListener.commandAction(rightCommand, this);
        return;
      }
    }

    handleGameKey(1, keyCode);
  }

  public void keyReleased(int keyCode) {
    handleGameKey(2, keyCode);
  }

  /**
   * Translates raw key codes into internal key codes and queues them with the event type, 1 for
   * press and 2 for release. #, *, 0 and 5 are always mapped. The other
   * digits are mapped only when SoundManager.midiSafe is set; otherwise the key falls back to
   * getGameAction for the arrows and fire. Any exception drops the key.
   */
  public void handleGameKey(int event, int keyCode) {
    try {
      if (state == STATE_PLAYING && SoundManager.isSoftKey(keyCode)) {
        queueEvent(event, GameScreen.KEY_QUIT);
        return;
      }

      boolean intercept = true;

      switch (keyCode) {
        case Canvas.KEY_POUND:
          queueEvent(event, GameScreen.KEY_POUND);
          break;
        case Canvas.KEY_STAR:
          queueEvent(event, GameScreen.KEY_STAR);
          break;
        case Canvas.KEY_NUM0:
          queueEvent(event, GameScreen.KEY_NUM0);
          break;
        case Canvas.KEY_NUM5:
          queueEvent(event, GameScreen.KEY_NUM5);
          break;
        default:
          intercept = false;
      }

      if (SoundManager.midiSafe && !intercept) {
        intercept = true;

        switch (keyCode) {
          case Canvas.KEY_NUM1:
              queueEvent(event, GameScreen.KEY_NUM1);
              break;
          case Canvas.KEY_NUM2:
              queueEvent(event, GameScreen.KEY_NUM2);
              break;
          case Canvas.KEY_NUM3:
              queueEvent(event, GameScreen.KEY_NUM3);
              break;
          case Canvas.KEY_NUM4:
              queueEvent(event, GameScreen.KEY_NUM4);
              break;
          case Canvas.KEY_NUM6:
              queueEvent(event, GameScreen.KEY_NUM6);
              break;
          case Canvas.KEY_NUM7:
              queueEvent(event, GameScreen.KEY_NUM7);
              break;
          case Canvas.KEY_NUM8:
              queueEvent(event, GameScreen.KEY_NUM8);
              break;
          case Canvas.KEY_NUM9:
              queueEvent(event, GameScreen.KEY_NUM9);
              break;
          default:
              intercept = false;
        }
      }

      if (!intercept) {
        switch (this.getGameAction(keyCode)) {
          case UP:
              queueEvent(event, GameScreen.KEY_UP);
              break;
          case LEFT:
              queueEvent(event, GameScreen.KEY_LEFT);
              break;
          case RIGHT:
              queueEvent(event, GameScreen.KEY_RIGHT);
              break;
          case DOWN:
              queueEvent(event, GameScreen.KEY_DOWN);
              break;
          case FIRE:
              queueEvent(event, GameScreen.KEY_SELECT);
              break;
          default:
              break;
        }
      }
    } catch (Exception exception) {
      return;
    }
  }

  /**
   * After drawing the screen, restarts the music once after the display comes back, unless the
   * player is still at the quit dialog. It then draws the soft-key labels in the bottom corners,
   * on a white strip except over the menu.
   */
  public void paint(Graphics g) {
      paintScreen(g);

      if (this.repaintPending) {
          this.repaintPending = false;

          if (soundOn && !this.pausedByUser) {
              SoundManager.playMusic();
          }
      }

      if (leftCommand != null || rightCommand != null) {
          int fh = Font.getDefaultFont().getHeight();
          g.setFont(Font.getDefaultFont());

          if (this.state != STATE_MENU) {
              g.setColor(0xffffff);
              g.fillRect(0, getScreenHeight() - fh, getScreenWidth(), fh);
          }

          g.setColor(0);

          if (leftCommand != null) {
              g.drawString(leftCommand.getLabel(), 0, getScreenHeight(),
                  Graphics.LEFT | Graphics.BOTTOM);
          }

          if (rightCommand != null) {
              g.drawString(rightCommand.getLabel(), getScreenWidth(),
                  getScreenHeight(), Graphics.RIGHT | Graphics.BOTTOM);
          }
      }
  }

  /**
   * Turns command labels into queued key presses, so all handling happens on the game thread. Yes
   * becomes KEY_YES, Select becomes KEY_SELECT, and Ok, No and Resume all become KEY_NO.
   */
  public void commandAction(Command c, Displayable d) {
      if (c.getLabel().compareTo("Resume") == 0) {
          queueEvent(1, GameScreen.KEY_NO);
      } else if (c.getLabel().compareTo("Yes") == 0) {
          queueEvent(1, GameScreen.KEY_YES);
      } else if (c.getLabel().compareTo("No") == 0) {
          queueEvent(1, GameScreen.KEY_NO);
      } else if (c.getLabel().compareTo("Ok") == 0) {
          queueEvent(1, GameScreen.KEY_NO);
      } else if (c.getLabel().compareTo("Select") == 0) {
          queueEvent(1, GameScreen.KEY_SELECT);
      }
  }

  /**
   * Keeps one command per side instead of passing it to the platform. OK-like types take the left
   * slot and cancel-like types the right, replacing whatever was there.
   */
  public void addCommand(Command c) {
      switch (c.getCommandType()) {
          case Command.SCREEN:
          case Command.OK:
          case Command.ITEM:
              leftCommand = c;
              break;

          case Command.BACK:
          case Command.CANCEL:
          case Command.HELP:
          case Command.STOP:
          case Command.EXIT:
              rightCommand = c;
              break;

          default:
              break;
      }

      super.repaint();
      super.serviceRepaints();
  }

  /**
   * Clears a slot only if it still holds this exact command, so removing a command that has
   * already been replaced does nothing.
   */
  public void removeCommand(Command c) {
      if (leftCommand == c) {
          leftCommand = null;
      } else if (rightCommand == c) {
          rightCommand = null;
      }
  }

  /**
   * Stores the listener for keyPressed to use; it is not registered with the platform.
   */
  public void setCommandListener(CommandListener l) {
    this.commandListener = l;
  }
}
