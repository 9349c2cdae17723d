/*
 * Lifecycle wrapper: startApp puts the forecast canvas on screen, and quit goes through
 * destroyApp, which clears the display before signalling termination.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MicroMeteoMIDlet extends MIDlet
{
    private Display display;
	MeteoCanvas canvas = null;

    public void startApp()
	{
		display = Display.getDisplay(this);

		// Built only on the first start, so a later startApp keeps the canvas state and any
		// forecast already loaded.
		if (canvas == null)
			canvas = new MeteoCanvas(display, this);

		display.setCurrent(canvas);
    }

	public void pauseApp()
	{

    }

    public void destroyApp(boolean unconditional)
	{
		display.setCurrent(null);
		notifyDestroyed();
	}

	public void quit()
	{
		// termina l'applicazione
		destroyApp(true);
	}

}
