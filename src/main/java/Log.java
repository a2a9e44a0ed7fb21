/**
 * Logging switch and sink: the flag is off and log discards its argument.
 */
public class Log {

    public static final boolean LOGGING_ENABLED = false;

    public static void log(String str){
    }
}
