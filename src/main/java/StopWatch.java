/**
 * StopWatch.java
 *
 * timekeeper and timer class
 * @see Human
 */
public final class StopWatch {

  ///// VARIABLES /////

  protected long startTime;
  protected long endTime;
  protected long pausedAt;

  /**
   * Holds the last computed value so a paused watch keeps reporting it.
   */
  protected long remaining = 0;

  /////

  public StopWatch() {
    pausedAt = 0;
    endTime = 0;
    startTime = 0;
  }

  ///// FUNCTIONS /////

  /** Starts the stopwatch
    * <p>
    * If the stopwatch was already running, it's stopped and restarted.
    *
    * @param duration  duration in milliseconds, 0 for no end
    * @see #stop
    * @see Human
    *                                                                                   */
  public void start( long duration ) {
    // stopWatch -Stop
    stop();

    // get current time
    startTime = System.currentTimeMillis();
    if (duration == 0) {
      // A duration of 0 means no end, so the watch never expires.
      endTime = Long.MAX_VALUE;
    } else {
      // Relative to the wall clock, so a change to the system time moves the deadline.
      endTime = ( duration + startTime );
    }

  }

  /** Stops the stopwatch
    *
    * @return  elapsed time
    *                                                                                   */
  public long stop() {
    // Reads the elapsed time before the fields below are cleared.
    long timeLeft = getElapsed();

    startTime = 0;
    endTime = 0;

    pausedAt = 0;

    return timeLeft;
  }

  ///// FUNCTIONS - GETTERS /////

  /** Gets remaining time
    *
    * @return  remaining time
    *                                                                                   */
  public long getRemaining() {
    if (!isPaused()) {
      // When stopped, endTime is 0, so the remaining time is negative and isExpired is true.
      remaining = endTime - System.currentTimeMillis();
    }

    return remaining;
  }

  ///

  public long getElapsed() {
    if (isRunning()) {

      // time = pause or now
      long time = pausedAt;
      // While paused, elapsed time is frozen at the pause moment.
      if (!isPaused()) time = System.currentTimeMillis();

      // return elapsed time
      return (time - startTime);
    }

    //---
    return 0;
  }

  ///// FUNCTIONS - EXPIRED /////

  /** Has the stopwatch run out?
    *
    * @return true if there's no time left, false if not
    *                                                                                   */
  public boolean isExpired() {
    // Exactly zero remaining counts as expired.
    if ( getRemaining() <= 0 ) {
      return true;
    }

    //---
    return false;
  }

  ///

  /** Tests whether the stopWatch is running or not
    *
    * @return  true if the stopwatch is running, false if not
    *                                                                                   */
  public boolean isRunning() {
    // if end time isn't 0, return true
    if (endTime != 0) return true;

    //---
    return false;
  }

  /** The stopwatch is paused
    *
    * @return whether the stopwatch is paused
    *                                                                                   */
  public boolean isPaused() {
    if (pausedAt != 0) {
      return true;
    }

    //---
    return false;
  }

} // end of StopWatch
