import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

// starts MicroMeteoMIDlet in MicroEmulator's Headless runner and drives it as the soft keys and keys do
public abstract class PhoneTest
{
	protected MIDlet midlet;
	protected Display display;
	protected MeteoCanvas canvas;
	private Screen drawing;

	@Before
	public void start() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MicroMeteoMIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		canvas = (MeteoCanvas) screen(null);
		drawing = new Screen(new J2SEMutableImage(canvas.getWidth(), canvas.getHeight()));
	}

	// waits for the screen with this title (the canvas has none) and returns it
	protected Displayable screen(String title) throws InterruptedException
	{
		Displayable d = display.getCurrent();
		for (int i = 0; i < 200 && (d == null || !String.valueOf(title).equals(String.valueOf(d.getTitle()))); i++)
		{
			Thread.sleep(50);
			d = display.getCurrent();
		}
		assertTrue("screen " + title + " expected, shown: " + d, d != null && String.valueOf(title).equals(String.valueOf(d.getTitle())));
		return d;
	}

	private DisplayAccess phone()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	// presses the soft key of the command with this label on the current screen
	protected void command(String label) throws Exception
	{
		Displayable d = display.getCurrent();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(d))
			if (((Command) c).getLabel().equals(label))
			{
				phone().commandAction((Command) c, d);
				return;
			}
		fail("no command " + label + " on " + d);
	}

	// chooses an entry of the list with this title
	protected void select(String title, String entry) throws Exception
	{
		List list = (List) screen(title);
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(entry))
			{
				list.setSelectedIndex(i, true);
				phone().commandAction(List.SELECT_COMMAND, list);
				return;
			}
		fail("no " + entry + " in " + title);
	}

	// presses the key of a game action (Canvas.UP, DOWN...) on the canvas
	protected void key(int gameAction)
	{
		phone().keyPressed(canvas.getKeyCode(gameAction));
	}

	// waits until the canvas draws this text and returns all that it draws
	protected String shows(String text) throws InterruptedException
	{
		String drawn = "";
		for (int i = 0; i < 200 && !drawn.contains(text); i++)
		{
			Thread.sleep(50);
			drawing.text.setLength(0);
			canvas.paint(drawing);
			drawn = drawing.text.toString();
		}
		assertTrue("'" + text + "' expected, drawn:\n" + drawn, drawn.contains(text));
		return drawn;
	}

	// a Graphics, clipped to the screen, that keeps the strings drawn on it
	private static class Screen extends J2SEDisplayGraphics
	{
		final StringBuffer text = new StringBuffer();

		Screen(J2SEMutableImage image)
		{
			super((Graphics2D) ((BufferedImage) image.getImage()).createGraphics().create(0, 0, image.getWidth(), image.getHeight()), image);
		}

		public void drawString(String s, int x, int y, int anchor)
		{
			text.append(s).append('\n');
		}
	}
}
