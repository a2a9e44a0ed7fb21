/*
 * Music backend built on the com.nokia.mid.sound Sound class. The tune is a fixed byte array,
 * turned into one Sound object when the class initialises, and play and stop both act on that
 * object. No per-instance state is kept, so separate instances all control the same sound.
 */
import com.nokia.mid.sound.Sound;

public class h implements AudioPlayer {
  /**
   * Static and final, so it is built once and shared by every instance.
   */
  private static final Sound sound;

  static {
    // Passed unchanged to the Sound constructor together with the format argument 1.
    byte[] data = { (byte)( 0x02 ), (byte)( 0x4A ), (byte)( 0x3A ),
      (byte)( 0x6D ), (byte)( 0x25 ), (byte)( 0x91 ), (byte)( 0x95 ),
      (byte)( 0x84 ), (byte)( 0x80 ), (byte)( 0xC4 ), (byte)( 0x81 ),
      (byte)( 0x8D ), (byte)( 0xBD ), (byte)( 0xC1 ), (byte)( 0xE4 ),
      (byte)( 0x04 ), (byte)( 0x00 ), (byte)( 0x97 ), (byte)( 0x22 ),
      (byte)( 0x96 ), (byte)( 0x5B ), (byte)( 0x34 ), (byte)( 0xC2 ),
      (byte)( 0x0C ), (byte)( 0x34 ), (byte)( 0xC2 ), (byte)( 0x0C ),
      (byte)( 0x34 ), (byte)( 0xC2 ), (byte)( 0x0C ), (byte)( 0x34 ),
      (byte)( 0xC2 ), (byte)( 0x0C ), (byte)( 0x34 ), (byte)( 0xC2 ),
      (byte)( 0x0C ), (byte)( 0x34 ), (byte)( 0xE2 ), (byte)( 0x13 ),
      (byte)( 0x33 ), (byte)( 0x22 ), (byte)( 0x14 ), (byte)( 0x2D ),
      (byte)( 0x12 ), (byte)( 0x17 ), (byte)( 0x2B ), (byte)( 0x22 ),
      (byte)( 0x14 ), (byte)( 0x2D ), (byte)( 0x13 ), (byte)( 0x47 ),
      (byte)( 0x21 ), (byte)( 0x53 ), (byte)( 0x27 ), (byte)( 0x21 ),
      (byte)( 0x03 ), (byte)( 0x09 ), (byte)( 0x21 ), (byte)( 0x72 ),
      (byte)( 0xE7 ), (byte)( 0x21 ), (byte)( 0x02 ), (byte)( 0xCC ),
      (byte)( 0x2A ), (byte)( 0xD2 ), (byte)( 0x0D ), (byte)( 0x34 ),
      (byte)( 0xC2 ), (byte)( 0x12 ), (byte)( 0x34 ), (byte)( 0xC2 ),
      (byte)( 0x0C ), (byte)( 0x34 ), (byte)( 0xC2 ), (byte)( 0x12 ),
      (byte)( 0x34 ), (byte)( 0xC2 ), (byte)( 0x0C ), (byte)( 0x35 ),
      (byte)( 0x03 ), (byte)( 0x30 ), (byte)( 0x2D ), (byte)( 0x02 ),
      (byte)( 0xB0 ), (byte)( 0x27 ), (byte)( 0x02 ), (byte)( 0xB0 ),
      (byte)( 0x2D ), (byte)( 0x02 ), (byte)( 0xB0 ), (byte)( 0x33 ),
      (byte)( 0x02 ), (byte)( 0xD0 ), (byte)( 0x2B ), (byte)( 0x02 ),
      (byte)( 0x70 ), (byte)( 0x2B ), (byte)( 0x04 ), (byte)( 0x1C ),
      (byte)( 0x81 ), (byte)( 0xA8 ), (byte)( 0x10 ), (byte)( 0xB2 ),
      (byte)( 0x4A ), (byte)( 0xB0 ), (byte)( 0x83 ), (byte)( 0x0A ),
      (byte)( 0xB0 ), (byte)( 0x84 ), (byte)( 0x8A ), (byte)( 0xB0 ),
      (byte)( 0x84 ), (byte)( 0x8A ), (byte)( 0xB0 ), (byte)( 0x84 ),
      (byte)( 0x8A ), (byte)( 0xB0 ), (byte)( 0x84 ), (byte)( 0x8A ),
      (byte)( 0xB0 ), (byte)( 0x00 ), (byte)( 0x00 ), (byte)( 0x00 ) };
    sound = new Sound( data, 1 );
  }

  public void play() {
    // Passes 0 as the loop argument to the shared sound.
    sound.play( 0 );
  }

  public void stop() {
    sound.stop();
  }
}
