/**
 * The Timer class allows you to measure the elapsed time between events.
 */
public final class Timer
{
  protected long startTime;
  protected long endTime;
  protected long pausedAt;
  protected long remainingCache = 0;

  public Timer()
  {
    pausedAt = 0;
    endTime = 0;
    startTime = 0;
  }

  public void start( long mstime )
  {
    // Any earlier run is cleared first.
    stop();

    startTime = System.currentTimeMillis();
    // A zero duration means no deadline: endTime becomes Long.MAX_VALUE, so the timer runs without
    // expiring.
    if (mstime == 0)
      endTime = Long.MAX_VALUE;
    else
      endTime = startTime + mstime;
  }

  public long stop()
  {
    // The elapsed time is read before the fields are reset, because isRunning turns false
    // afterwards.
    long elapsed = getElapsed();
    startTime = 0;
    endTime = 0;
    pausedAt = 0;
    return elapsed;
  }

  public long getRemaining()
  {
    // While paused, the last computed value is returned instead of one based on the current clock.
    if (!isPaused()) {
      remainingCache = endTime - System.currentTimeMillis();
    }
    return remainingCache;
  }

  public long getElapsed()
  {
    if (isRunning())
    {
      long nowTime = pausedAt;
      if (!isPaused())
	nowTime = System.currentTimeMillis();
      return (nowTime - startTime);
    }

    return 0;
  }

  public boolean isExpired()
  {
    return ( getRemaining() <= 0 );
  }

  public boolean isRunning()
  {
    // A zero endTime marks the timer as stopped; stop resets it to zero.
    return ( endTime != 0 );
  }

  public boolean isPaused()
  {
    return ( pausedAt != 0 );
  }
    
}
