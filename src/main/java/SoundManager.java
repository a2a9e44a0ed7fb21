/**
 * Picks one music backend when the class initialises. If the MMAPI MediaException class exists, it
 * instantiates class i by name; if that fails, it falls back to class h, and available records
 * whether either worked. It reads microedition.platform, treating null as empty, and clears
 * midiSafe when the string names either of two device models. playMusic and stopMusic forward to
 * the chosen player and do nothing without one, and isSoftKey matches key codes -6 and -7.
 */
public class SoundManager
{
  public static final boolean enabled=true;
  public static final boolean midiSafe;
  public static final boolean available;
  public static final int stepCount = 4;
  public static final int levelCount = 3;
  public static final int defaultLevel = 1;
  public static final int defaultVolume = 1;

  private static AudioPlayer player;

  static {
    /* try to create an MMAPI player first */
    try {
      Class.forName( "javax.microedition.media.MediaException" );
      player = (AudioPlayer)Class.forName( "i" ).newInstance();
    } catch( Exception e ) {
      /* fall back to a proprietary player */
      try {
        player = (AudioPlayer)Class.forName( "h" ).newInstance();
      } catch( Exception ne ) {
      }
    }
    available = (player != null);

    /* setup some information about the current platform */
    String platform = System.getProperty( "microedition.platform" );
    if( platform == null ) platform = "";
    boolean is_nokia3650 = ( platform.indexOf( "Nokia3650" ) != -1 );
    boolean cant_reopen = ( ( platform.indexOf( "Nokia3600" ) != -1 ) ||
      is_nokia3650 );
    midiSafe = !cant_reopen;
  }

  public static boolean isSoftKey( int keyCode )
  {
    return ( (keyCode == -6) || (keyCode == -7) );
  }

  public static void playMusic() {
    if (player != null) player.play();
  }

  public static void stopMusic() {
    if (player != null) player.stop();
  }
}
