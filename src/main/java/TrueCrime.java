/*
 * MIDlet entry point that starts the game canvas on its own thread once, then on later resumes
 * shows the canvas or its pending form.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class TrueCrime extends MIDlet
{
	private GameScreen canvas;
	private boolean started=false;

  protected void destroyApp( boolean unconditional )
  {
	canvas.quit();
  }

  protected void pauseApp()
  {
  }

  protected void startApp() throws MIDletStateChangeException
  {
	Display display=Display.getDisplay(this);
	// The started flag stops a resume after pause from creating a second canvas and thread.
	if(!started){
	  canvas=new GameScreen(this);
	  Thread thread=new Thread(canvas);
	  thread.start();
	  started=true;
	  display.setCurrent(canvas);
	  return;
	}else if(canvas.form!=null){
	  display.setCurrent(canvas.form);
	  return;
	}
	display.setCurrent(canvas);
  }
}
