/*
 * Entry point that publishes itself and one TennisCanvas through static fields and hands start,
 * pause and destroy to that canvas.
 */
import javax.microedition.midlet.MIDlet;

public class GTSMIDlet extends MIDlet
{
	public static GTSMIDlet midlet;

	public static TennisCanvas engine;

	public GTSMIDlet()
	{
		midlet = this;
		engine = new TennisCanvas();
	}

	public void startApp()
	{
		engine.refreshDisplay();
	}

	public void pauseApp()
	{
		engine.requestDisplay();
	}

	public void destroyApp(boolean unconditional)
	{
		TennisCanvas.clearDisplay();
		this.notifyDestroyed();
	}
}
