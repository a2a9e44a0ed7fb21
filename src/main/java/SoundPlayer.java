/*
 * Plays and stops one sound effect built once, when the class loads, from an embedded byte array
 * through the device sound API. It also exposes fixed sound flags, action codes and a soft-key
 * check.
 */
import com.nokia.mid.sound.Sound;

public class SoundPlayer {
    public static final boolean MUTE_FLAG = false;
    public static final boolean AUTO_PLAY = true;
    public static final boolean SOUND_ENABLED= true;
    public static final int ACTION_4= 4;
    public static final int ACTION_3 = 3;
    public static final int ACTION_1 = 1;
    public static final int ACTION_2 = 2;
    /**
     * Shared by playSound and stopSound; the second argument tells the API how to read the bytes.
     */
    private static final Sound effectSound = new Sound(new byte[]{2, 74, 58, 109, 37, -111, -107, -124, -128, -60, -127, -115, -67, -63, -28, 4, 0, -105, 34, -106, 91, 52, -62, 12, 52, -62, 12, 52, -62, 12, 52, -62, 12, 52, -62, 12, 52, -30, 19, 51, 34, 20, 45, 18, 23, 43, 34, 20, 45, 19, 71, 33, 83, 39, 33, 3, 9, 33, 114, -25, 33, 2, -52, 42, -46, 13, 52, -62, 18, 52, -62, 12, 52, -62, 18, 52, -62, 12, 53, 3, 48, 45, 2, -80, 39, 2, -80, 45, 2, -80, 51, 2, -48, 43, 2, 112, 43, 4, 28, -127, -88, 16, -78, 74, -80, -125, 10, -80, -124, -118, -80, -124, -118, -80, -124, -118, -80, -124, -118, -80, 0, 0, 0}, 1);

    public static boolean isSoftKey(int n) {
        // True only for key codes -6 and -7; every other code gives false.
        return n == -6 || n == -7;
    }

    public static void playSound() {
        effectSound.play(0);
    }

    public static void stopSound() {
        // Halts the same shared object that playSound started.
        effectSound.stop();
    }
}
