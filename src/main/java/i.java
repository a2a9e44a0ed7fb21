/*
 * MMAPI backend that lazily builds a looping MIDI player from /music.mid. stop closes the player
 * and clears the field, so the next play builds a fresh one.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class i implements AudioPlayer {
  public Player player;

  public void play()
  {
    try {
      // Makes up to two start attempts, and any exception ends play silently.
      for( int i = 0; i < 2; i++ ) {
        if( player == null ) {
          player = Manager.createPlayer(
            "".getClass().getResourceAsStream( "/music.mid" ),
            "audio/midi" );
          // -1 makes the player loop indefinitely.
          player.setLoopCount( -1 );
          player.realize();
        }
        player.start();
        /* try a second time if the player did not reach the started state */
        if( player.getState() == Player.STARTED ) break;
      }
    } catch( Exception e ) {
    }
  }

  public void stop()
  {
    if( player != null ) {
      try {
        player.stop();
        player.close();
      } catch( Exception e ) {
      }
      player = null;
    }
  }
}
