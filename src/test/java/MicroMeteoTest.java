/*
 * Drives the title canvas menus through the PhoneTest helpers: the default account, the Opzioni
 * form and its Login record store, the help and about screens, the region and city lists, and
 * exit. Each step waits for the expected screen by title, null meaning the canvas.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MicroMeteoTest extends PhoneTest
{
	@Test
	public void startShowsTitleScreenWithDemoAccount() throws Exception
	{
		shows("MicroMeteo");
		assertEquals("demo", canvas.username);
		assertEquals("demo", canvas.password);
	}

	@Test
	public void opzioniSavesAccountAndAnnullaKeepsIt() throws Exception
	{
		command("Opzioni");
		Form f = (Form) screen("Opzioni");
		((TextField) f.get(0)).setString("Niccolò");
		((TextField) f.get(1)).setString("segreta");
		command("Salva");
		screen(null);

		// Record 1 holds the name and record 2 the password; a new MeteoCanvas reading them back
		// shows the account survives beyond the live canvas.
		RecordStore db = RecordStore.openRecordStore("Login", false);
		assertEquals("Niccolò", new String(db.getRecord(1)));
		assertEquals("segreta", new String(db.getRecord(2)));
		db.closeRecordStore();
		MeteoCanvas next = new MeteoCanvas(display, (MicroMeteoMIDlet) midlet);
		assertEquals("Niccolò", next.username);
		assertEquals("segreta", next.password);

		command("Opzioni");
		((TextField) ((Form) screen("Opzioni")).get(0)).setString("altro");
		// Annulla drops the edit: both the live canvas and a newly built one keep the saved name.
		command("Annulla");
		screen(null);
		assertEquals("Niccolò", canvas.username);
		assertEquals("Niccolò", new MeteoCanvas(display, (MicroMeteoMIDlet) midlet).username);
	}

	@Test
	public void guidaAndInformazioniGoBackOnOk() throws Exception
	{
		command("Guida");
		screen("Guida");
		command("Ok");
		screen(null);
		command("Informazioni");
		screen("MicroMeteo");
		command("Ok");
		screen(null);
	}

	@Test
	public void previsioniListsRegionsThenProvinces() throws Exception
	{
		command("Previsioni");
		assertEquals(21, ((List) screen("Regioni")).size());
		select("Regioni", "Liguria");
		List cities = (List) screen("Città");
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = cities.getString(i);
		assertArrayEquals(new String[] { "Genova", "Imperia", "LaSpezia", "Savona" }, names);
		command("Annulla");
		screen(null);
		shows("MicroMeteo");
	}

	@Test
	public void esciDestroysTheMidlet() throws Exception
	{
		command("Esci");
		// After Esci the bridge no longer reports this MIDlet as the current one.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
