import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class MeteoCanvas extends Canvas implements CommandListener
{
	public Display display = null;
	private MicroMeteoMIDlet midlet = null;
	private static Graphics graphics = null;

	// nr. max di colori mostrati
	private int colorCount;
	// immagine mostrata all'avvio
	private Image introImage;
	// icone tempo (b/n o colori)
	private Image[] weatherIcons;

	// definizione dei vari comandi usati nell'interfaccia
	private Command exitCommand;
	private Command forecastCommand;
	private Command helpCommand;
	private Command dismissCommand;
	private Command infoCommand;
	private Command optionsCommand;
	private Command saveCommand;
	// credenziali per l'accesso al server
	public String username = null;
	public String password = null;
	// stato (in realta' schermata) attuale
	private byte state = 0;

	// stati dell'app -> le schermate da mostrare
	private static final byte STATE_MENU = 0;
	private static final byte STATE_REGIONS = 1;
	private static final byte STATE_CITIES = 2;
	private static final byte STATE_FORECAST = 3;
	private static final byte STATE_SPARE = 4;
	private static final byte STATE_LOADING = 9;
	// messaggio di stato mostrato durante il caricamento
	private String statusMessage = null;

	private FetchThread fetcher = null;
	public WeatherResponse response = null;

	private byte dayIndex = 0;
	private byte dayCount = 0;
	private byte pageIndex = 0;
	private byte pageCount = 0;

	private ItalianRegions dataSource = null;
	private String[] regionNames = null;
	private String[] cityNames = null;
	public String selectedRegion;
	public String selectedCity;

	private PlaceList listScreen = null;

	// costruttore: carica immagini, prepara dati, prepara comandi
	MeteoCanvas(Display display, MicroMeteoMIDlet midlet)
	{
		this.display = display;
		this.midlet = midlet;

		colorCount = display.numColors();
		// carica immagine introduttiva
		try
		{
			introImage = Image.createImage(colorCount == 2 ? "/res/intro1.png" : "/res/intro8.png");
		}
		catch (IOException e1)
		{
			introImage = null;
			e1.printStackTrace();
		}

		// prepara immagini icone (b/n o colori)
		try
		{
			weatherIcons = new Image[10];
			weatherIcons[0] = Image.createImage(colorCount == 2 ? "/res/w0_1.png" : "/res/w0_8.png");
			weatherIcons[1] = Image.createImage(colorCount == 2 ? "/res/w1_1.png" : "/res/w1_8.png");
			weatherIcons[2] = Image.createImage(colorCount == 2 ? "/res/w2_1.png" : "/res/w2_8.png");
			weatherIcons[3] = Image.createImage(colorCount == 2 ? "/res/w3_1.png" : "/res/w3_8.png");
			weatherIcons[4] = Image.createImage(colorCount == 2 ? "/res/w4_1.png" : "/res/w4_8.png");
			weatherIcons[5] = Image.createImage(colorCount == 2 ? "/res/w5_1.png" : "/res/w5_8.png");
			weatherIcons[6] = Image.createImage(colorCount == 2 ? "/res/w6_1.png" : "/res/w6_8.png");
			weatherIcons[7] = Image.createImage(colorCount == 2 ? "/res/w7_1.png" : "/res/w7_8.png");
			weatherIcons[8] = Image.createImage(colorCount == 2 ? "/res/w8_1.png" : "/res/w8_8.png");
			weatherIcons[9] = Image.createImage(colorCount == 2 ? "/res/w9_1.png" : "/res/w9_8.png");
		}
		catch (IOException e1)
		{
			introImage = null;
		}

		// carica dati delle regioni italiane
		dataSource = new ItalianRegions(this);
		// legge dati di accesso salvati in precedenza
		loadCredentials();

		// stato attuale: menu
		state = STATE_MENU;

		// comandi da usare per l'interfaccia
		forecastCommand = new Command("Previsioni", Command.SCREEN, 1);
		optionsCommand = new Command("Opzioni", Command.SCREEN, 2);
		helpCommand = new Command("Guida", Command.SCREEN, 3);
		infoCommand = new Command("Informazioni", Command.SCREEN, 4);
		exitCommand = new Command("Esci", Command.EXIT, 5);

		setMenuCommands(true);
	}

	// nasconde il display attivo
	protected void clearDisplay(boolean leaving)
	{
		display.setCurrent(null);
	}

	// calcola il nr. totale di "pagine" (= viste) per la visualizzazione delle previsioni di un giorno
	// in base alle dimensioni del display (quindi ogni pagina contiene la massima quantita' di info possibili)
	private void updatePageCount()
	{
		if (graphics == null || pageCount != 0)
			return;

		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int fixedHeight = graphics.getFont().getBaselinePosition() + 3;

		if ((getHeight() / fixedHeight) >= 6)
			pageCount = 1;
		else
			pageCount = 2;
	}

	// funzione per ridisegnare lo schermo
	// diversi casi in base allo stato attuale
	public void paint(Graphics g)
	{
		// prende il riferimento al contesto grafico corrente
		if (graphics != g)
		{
			graphics = g;
			updatePageCount();
		}

		// sfondo bianco
		g.setColor(0xffffff);
		g.fillRect(0,0,getWidth(),getHeight());

		switch (state)
		{
			case STATE_MENU:
				// mostra introduzione al menu, titolo e immagine
				g.drawImage(introImage, getWidth()/2, getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));

				// sfondo giallo
				if (colorCount > 2)
				{
					g.setColor(0xffff00);
					g.drawString("MicroMeteo", getWidth()/2+1, getHeight()/3, Graphics.BASELINE|Graphics.HCENTER);
					g.drawString("MicroMeteo", getWidth()/2, getHeight()/3+1, Graphics.BASELINE|Graphics.HCENTER);
				}
				// testo rosso
				g.setColor(0xff0000);
				g.drawString("MicroMeteo", getWidth()/2, getHeight()/3, Graphics.BASELINE|Graphics.HCENTER);
			break;

			case STATE_FORECAST: // mostra le previsioni meteo
				// disegna la barra in alto (titolo + informazioni sulla pagina)
				drawTitleBar(selectedCity,
					"Giorno: " + (dayIndex + 1) + " di " + dayCount +
					((pageCount > 1) ? (" Pag. " + (pageIndex + 1) + "/" + pageCount) : ""));
				// icona per rappresentare il tempo
				g.drawImage(weatherIcons[Integer.parseInt(response.forecastTable[dayIndex][1])], getWidth()-1,13, Graphics.TOP|Graphics.RIGHT);
				g.setColor(0x0);
				// data del giorno sulla prima riga
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
				g.drawString(response.forecastTable[dayIndex][0], 0,13, Graphics.TOP|Graphics.LEFT);

				// se non c'e' il tempo effettivo mostra messaggio
				if (Integer.parseInt(response.forecastTable[dayIndex][1]) > 0)
				{
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

					switch (pageCount)
					{
						case 1:
							int t1 = g.getFont().stringWidth("T max:-XX");
							// scrive temperature min e max
							g.setColor(0x0);
							g.drawString("T min:", 0,24, Graphics.TOP|Graphics.LEFT);
							g.drawString("T max:", 0,35, Graphics.TOP|Graphics.LEFT);
							g.drawString("\u00B0C", t1+1,24, Graphics.TOP|Graphics.LEFT);
							g.drawString("\u00B0C", t1+1,35, Graphics.TOP|Graphics.LEFT);
							g.setColor(0xff);
							g.drawString(response.forecastTable[dayIndex][2], t1,24, Graphics.TOP|Graphics.RIGHT);
							g.setColor(0xff0000);
							g.drawString(response.forecastTable[dayIndex][3], t1,35, Graphics.TOP|Graphics.RIGHT);

							// scrive vento e precipitazioni
							int w1 = g.getFont().stringWidth("Vento:") + 1;
							g.setColor(0x0);
							g.drawString("Vento:", 0,46, Graphics.TOP|Graphics.LEFT);
							if (!response.forecastTable[dayIndex][4].equals("-"))
								g.drawString(response.forecastTable[dayIndex][4], w1+g.getFont().stringWidth(response.forecastTable[dayIndex][5])+2,46, Graphics.TOP|Graphics.LEFT);

							g.drawString("Precipitazioni:", 0,57, Graphics.TOP|Graphics.LEFT);
							g.setColor(0xff);
							g.drawString(response.forecastTable[dayIndex][5], w1,46, Graphics.TOP|Graphics.LEFT);
							g.drawString(response.forecastTable[dayIndex][6]+"%", g.getFont().stringWidth("Precipitazioni:")+2,57, Graphics.TOP|Graphics.LEFT);
						break;
						case 2:
							switch (pageIndex)
							{
							case 0:
								// scrive temperature min e max
								int t3 = g.getFont().stringWidth("T max:-XX");
								g.setColor(0x0);
								g.drawString("T min:", 0,24, Graphics.TOP|Graphics.LEFT);
								g.drawString("T max:", 0,35, Graphics.TOP|Graphics.LEFT);
								g.drawString("\u00B0C", t3+1,24, Graphics.TOP|Graphics.LEFT);
								g.drawString("\u00B0C", t3+1,35, Graphics.TOP|Graphics.LEFT);
								g.setColor(0xff);
								g.drawString(response.forecastTable[dayIndex][2], t3,24, Graphics.TOP|Graphics.RIGHT);
								g.setColor(0xff0000);
								g.drawString(response.forecastTable[dayIndex][3], t3,35, Graphics.TOP|Graphics.RIGHT);
								break;
							case 1:
								// scrive vento e precipitazioni
								int w3 = g.getFont().stringWidth("Vento:") + 2;
								g.setColor(0x0);
								g.drawString("Vento:", 0,24, Graphics.TOP|Graphics.LEFT);
								if (!response.forecastTable[dayIndex][4].equals("-"))
									g.drawString(response.forecastTable[dayIndex][4], 0,34, Graphics.TOP|Graphics.LEFT);

								g.drawString("Precipitazioni:", 0,44, Graphics.TOP|Graphics.LEFT);
								g.setColor(0xff);
								g.drawString(response.forecastTable[dayIndex][5], w3,24, Graphics.TOP|Graphics.LEFT);
								g.drawString(response.forecastTable[dayIndex][6]+"%", g.getFont().stringWidth("Precipitazioni:")+2,44, Graphics.TOP|Graphics.LEFT);
							break;
							}
						break;
					}
				}
				else
					g.drawString("In elaborazione", 0,44, Graphics.TOP|Graphics.LEFT);
			break;

			case STATE_LOADING: // schermata di caricamento (con messaggio)
				drawTitleBar(selectedCity, statusMessage);
			break;
		}
	}

	// disegna la barra in alto (titolo + messaggio di stato aggiuntivo)
	private void drawTitleBar(String title, String message)
	{
		int fixedHeight;

		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		fixedHeight = graphics.getFont().getBaselinePosition() + 3;
		graphics.setClip(0,0,getWidth(),getHeight());

		// sfondo barre nero(b/n) o rosso(colore)
		graphics.setColor((colorCount == 2) ? 0x0 : 0xff0000);
		graphics.fillRect(0,0,getWidth(),fixedHeight);

		// barra in basso solo se il display e' abbastanza alto
		if (getHeight() >= 64)
			graphics.fillRect(0,getHeight()-fixedHeight,getWidth(),fixedHeight);

		// testo bianco
		graphics.setColor(0xffffff);
		graphics.drawString(title, getWidth()/2,fixedHeight-2, Graphics.BASELINE|Graphics.HCENTER);
		// messaggio opzionale
		if (statusMessage != null && getHeight() >= 64)
			graphics.drawString(message, 1,getHeight()-2, Graphics.BASELINE|Graphics.LEFT);

		// limita le aree di disegno della schermata dopo l'aggiornamento della status bar
		graphics.setClip(0,fixedHeight,getWidth(),getHeight()-fixedHeight*2);
	}

	// imposta il messaggio di stato mostrato durante il download dei dati
	public void setStatus(String message)
	{
		statusMessage = message;
		repaint();
	}

	// abilita/disblita i comandi di menu (durante il download dei dati sono disabilitati)
	protected void setMenuCommands(boolean val)
	{
		if (val)
		{
			addCommand(forecastCommand);
			addCommand(optionsCommand);
			addCommand(helpCommand);
			addCommand(exitCommand);
			addCommand(infoCommand);
			setCommandListener(this);
		}
		else
		{
			removeCommand(forecastCommand);
			removeCommand(optionsCommand);
			removeCommand(helpCommand);
			removeCommand(infoCommand);
			removeCommand(exitCommand);
			setCommandListener(null);
		}
	}

	// riceve input dai tasti gestendone alcuni con funzioni dedicate (navigazione tra i giorni)
	protected void keyPressed(int keyCode)
	{
		switch (getGameAction(keyCode))
		{
			case UP:
				if (state == STATE_FORECAST)
				{
					if (dayIndex > 0)
					{
						dayIndex--;
						repaint();
					}
				}
			break;
			case DOWN:
				if (state == STATE_FORECAST)
				{
					if (dayIndex < dayCount-1)
					{
						dayIndex++;
						repaint();
					}
				}
			break;
			case LEFT:
				if (state == STATE_FORECAST)
				{
					if (pageIndex > 0)
					{
						pageIndex--;
						repaint();
					}
				}
			break;
			case RIGHT:
				if (state == STATE_FORECAST)
				{
					if (pageIndex < pageCount-1)
					{
						pageIndex++;
						repaint();
					}
				}
			break;
			case FIRE: // passa ciclicamente tra le "pagine" della schermata previsioni
				if (state == STATE_FORECAST)
				{
					pageIndex++;
					if (pageIndex >= pageCount)
						pageIndex = 0;

					repaint();
				}
			break;
		}

		// chiama il garbage collector
		System.gc();
	}

	// gestione della pressione dei tasti virtuali "software" relativi ai vari comandi del menu
	public void commandAction(Command c, Displayable d)
	{
		if (c == forecastCommand)
		{
			state = STATE_REGIONS;
			// crea lista con i nomi di ciascuna regione
			listScreen = new PlaceList(this, "Regioni", STATE_REGIONS, regionNames = dataSource.getRegions());
		}
		else if (c == optionsCommand)
		{
			Form f = new Form("Opzioni");
			TextField u = new TextField("Nome utente", username, 10, TextField.ANY);
			TextField p = new TextField("Password", password, 10, TextField.PASSWORD);
			saveCommand = new Command("Salva", Command.OK, 0);
			dismissCommand = new Command("Annulla", Command.CANCEL, 1);
			f.append(u);
			f.append(p);
			f.addCommand(dismissCommand);
			f.addCommand(saveCommand);
			f.setCommandListener(this);

			display.setCurrent(f);
		}
		else if (c == helpCommand)
		{
			Form f = new Form("Guida");
			dismissCommand = new Command("Ok", Command.OK, 0);
			f.append(new StringItem("Uso",
				"Scegliere la regione e la città di interesse ed attendere la ricezione dei dati relativi " +
				"alle previsioni metereologiche.\nUsare i tasti cursore (oppure 2,8,4,6 a seconda del modello)" +
				" per scorrere i giorni." ));
			f.addCommand(dismissCommand);
			f.setCommandListener(this);
			display.setCurrent(f);
		}
		else if (c == infoCommand)
		{
			Form f = new Form("MicroMeteo");
			dismissCommand = new Command("Ok", Command.OK, 0);
			f.append("Versione 1.0\n\nRealizzato da Mario Bianchi\nPrevisioni meteo a cura di Paolo Verdi\nwww.meteo.example");
			f.addCommand(dismissCommand);
			f.setCommandListener(this);
			display.setCurrent(f);
		}
		else if (c == dismissCommand)
		{
			display.setCurrent(this);
		}
		else if (c == saveCommand)
		{
			Form f = (Form)display.getCurrent();
			username = ((TextField)f.get(0)).getString();
			password = ((TextField)f.get(1)).getString();
			// salva le opzioni e torna alla schermata principale
			saveCredentials();
			display.setCurrent(this);
		}
		else if (c == exitCommand)
		{
			midlet.quit();
		}

		// chiama il garbage collector
		System.gc();
	}

	// funzione richiamata dalle liste e alla ricezione della risposta dalla connessione di rete, a seconda della
	// fase dell'interazione cura la gestione della risposta
	public Displayable onNetworkResult(byte success, int selected)
	{
		Displayable d = null;

		// azioni relative al codice "success"
		switch (success)
		{
			case 0: state = STATE_MENU; d = this; break;
			case 1: state = STATE_CITIES; selectedRegion = regionNames[selected];
				listScreen = new PlaceList(this, "Città", STATE_CITIES, cityNames = dataSource.getProvinces(selectedRegion)); d = listScreen; break;

			case 2:
				state = STATE_LOADING; selectedCity = cityNames[selected];
				setMenuCommands(false);
				d = this;
				fetcher = new FetchThread(this, FetchThread.TYPE_FORECAST);
				fetcher.start();
			break;

			case -1: state = STATE_MENU; setMenuCommands(true);
				showAlert("Errore", "Connessione non possibile.", AlertType.ERROR); repaint(); break;
			// errore nella risposta -> dal server non e' stato valido
			case -2: state = STATE_MENU; setMenuCommands(true);
				showAlert("Errore", "Errore del server.", AlertType.ERROR); repaint(); break;

			// download previsioni
			case FetchThread.TYPE_FORECAST:
				d = this;
				state = STATE_MENU;
				if (response != null)
				{
					if (response.valid)
					{
						if (response.error != null)
						{
							showAlert("Errore", response.error, AlertType.ERROR);
						}
						else
						{
							state = STATE_FORECAST;
							dayCount = response.dayCount;
							dayIndex = pageIndex = 0;
							if (response.message != null)
								showAlert("Comunicazione", response.message, AlertType.INFO);
						}
					}
					else
						showAlert("Errore", "Versione non compatibile. Scaricare l'aggiornamento di MicroMeteo.", AlertType.ERROR);
				}
				else
					showAlert("Errore", "Versione non compatibile. Scaricare l'aggiornamento di MicroMeteo.", AlertType.ERROR);
				setMenuCommands(true);
				repaint();
			break;
		}

		return d;
	}

	// crea e mostra un alert con il testo specificato
	private void showAlert(String title, String description, AlertType type)
	{
		Alert a = new Alert(title, description, null, type);
		a.setTimeout(Alert.FOREVER);
		display.setCurrent(a);
	}

	// carica username e password dai dati salvati
	private void loadCredentials()
	{
		RecordStore db = null;

		// apre il record. stores per salvare le credenziali di accesso (crea se non gia' esiste)
		try
		{
			db = RecordStore.openRecordStore("Login", true);
		}
		catch (Exception ex)
		{
			db = null;
			ex.printStackTrace();
		}

		// basta usare username e password di default
		if (db == null)
		{
			username = password = "demo";
		}
		else
		{
			try
			{
				byte[] data = db.getRecord(1);
				username = (data == null) ? "demo" : new String(data);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				username = "demo";
				// aggiunge il record dei dati
				try{ db.addRecord(username.getBytes(), 0, username.length());}catch (Exception e) { e.printStackTrace(); }
			}

			try
			{
				byte[] data = db.getRecord(2);
				password = (data == null) ? "demo" : new String(data);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				password = "demo";
				// aggiunge il record dei dati
				try{ db.addRecord(password.getBytes(), 0, password.length());}catch (Exception e) { e.printStackTrace(); }
			}

			// chiude lo store da liberare
			try{ db.closeRecordStore();}catch (Exception e) { e.printStackTrace(); db = null; }
		}
	}

	// salva username e password
	private void saveCredentials()
	{
		RecordStore db = null;

		// apre il record. stores per salvare le credenziali di accesso (crea se non gia' esiste)
		try
		{
			db = RecordStore.openRecordStore("Login", true);
			db.setRecord(1, username.getBytes(), 0, username.getBytes().length);
			db.setRecord(2, password.getBytes(), 0, password.getBytes().length);
			db.closeRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
