/* this is a logging class that is compiled out in release versions */
public class Logger
{
  /**
   * With DEBUG false the compiler drops the print, so log calls cost only their arguments.
   */
  public static final boolean DEBUG = false;

  public static void log( String message )
  {
    if( DEBUG ) System.out.println( message );
  }
}
