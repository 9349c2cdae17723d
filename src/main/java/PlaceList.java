import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// elenco scrollabile delle citta'/regioni per le quali si possono ottenere le previsioni
public class PlaceList extends List implements CommandListener
{
	private Command cancelCommand;
	private MeteoCanvas canvas;
	// tipo di elenco (regioni/citta')
	private byte kind;

	public PlaceList(MeteoCanvas parent, String title, byte type, String[] entries)
	{
		super(title, List.IMPLICIT, entries, null);

		canvas = parent;
		kind = type;
		cancelCommand = new Command("Annulla", Command.CANCEL, 0);
		addCommand(cancelCommand);
		setCommandListener(this);
		// mostra elenco
		canvas.display.setCurrent(this);
	}

	// click su di un elemento
	public void commandAction(Command c, Displayable d)
	{
		// annullamento da parte dell'utente
		if (c == cancelCommand)
			canvas.display.setCurrent(canvas.onNetworkResult((byte)0, 0));
		else if (c == List.SELECT_COMMAND)
			canvas.display.setCurrent(canvas.onNetworkResult(kind, getSelectedIndex()));
	}
}
