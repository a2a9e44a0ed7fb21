/**
 * Start and stop contract implemented by the music backend that SoundManager selects.
 */
public interface AudioPlayer {
  public void play();
  public void stop();
}
