/*
 * Checks the forecast path from menu to screen: ask stores the reply and walks the lists to a
 * city, the MIDlet's request reaches the HttpServer handler, which records the raw query and sends
 * the stored reply. Tests then read what the canvas draws through shows and press keys through
 * key. The alert helper waits for the titled alert, dismisses it with OK and waits for the canvas
 * again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// the forecast server is this test's own, on loopback, reached as the HTTP proxy
public class ForecastTest extends PhoneTest
{
	private HttpServer server;
	private String answer;
	private String query;

	@Before
	public void serve() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/midlets/meteo.php", exchange ->
		{
			// Kept raw, not decoded, so the assertions see the percent-encoding exactly as the
			// MIDlet sent it.
			query = exchange.getRequestURI().getRawQuery();
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(body);
			}
		});
		server.start();
		// Set after start so the chosen port is known; the MIDlet's HTTP requests are then routed
		// to this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	// asks the forecast of Ascoli Piceno through the lists
	private void ask(String answer) throws Exception
	{
		// Stored before the lists are walked, because choosing the city sends the request and the
		// handler reads this field when it answers.
		this.answer = answer;
		command("Previsioni");
		select("Regioni", "Marche");
		select("Città", "AscoliPiceno");
	}

	@Test
	public void previsioniShowsEveryDayAndKeysStopAtTheEnds() throws Exception
	{
		// Deleted first so the check below reads what this request wrote, not a file left by an
		// earlier run.
		File log = new File(System.getProperty("user.home"), ".microemulator/filesystem/log.txt");
		log.delete();
		String days = "<RES><V>11</V>\n<D>Lun 14/12;3;-1;7;NE;8km/h;10</D>\n<D>Mar 15/12;5;0;6;E;12km/h;60</D>\n<D>Mer 16/12;0;-;-;-;-;-</D>\n</RES>";
		ask(days);
		assertTrue(shows("Giorno: 1 di 3").contains("Lun 14/12"));
		assertEquals("u=demo&p=demo&c=AscoliPiceno", query);
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).startsWith(days));

		key(Canvas.DOWN);
		shows("Mar 15/12");
		key(Canvas.DOWN);
		assertTrue(shows("Mer 16/12").contains("In elaborazione"));
		// A DOWN on the last day stays there: the UP that follows lands on Mar, not Mer.
		key(Canvas.DOWN);
		key(Canvas.UP);
		shows("Mar 15/12");
		key(Canvas.UP);
		shows("Lun 14/12");
		// Likewise UP on the first day stays there, so the DOWN after it shows Mar.
		key(Canvas.UP);
		key(Canvas.DOWN);
		shows("Mar 15/12");

		// the next city opens on its first day; name and password go encoded
		canvas.username = "Niccolò";
		canvas.password = "sole&mare";
		ask("<RES><V>11</V>\n<D>Gio 17/12;1;2;9;S;5km/h;0</D>\n</RES>");
		assertTrue(shows("Giorno: 1 di 1").contains("Gio 17/12"));
		// The letter ò is sent as its two UTF-8 bytes %C3%B2, and & as %26 so it cannot split the
		// query.
		assertEquals("u=Niccol%C3%B2&p=sole%26mare&c=AscoliPiceno", query);
	}

	// the alert that the answer brings, dismissed back to the canvas
	private String alert(String title, String answer) throws Exception
	{
		ask(answer);
		Alert a = (Alert) screen(title);
		command("OK");
		// The canvas has no title, so null waits for it.
		screen(null);
		return a.getString();
	}

	@Test
	public void answersThatFailShowTheirAlert() throws Exception
	{
		assertEquals("Errore del server.", alert("Errore", "<html>Not found</html>"));
		assertEquals("Nome utente o password non validi.", alert("Errore", "<RES><V>11</V><ERR>Nome utente o password non validi.</ERR></RES>"));
		// Version 12 differs from the 11 of the other replies, so the days are not shown and the
		// update alert comes instead.
		assertEquals("Versione non compatibile. Scaricare l'aggiornamento di MicroMeteo.", alert("Errore", "<RES><V>12</V>\n<D>Lun 14/12;3;-1;7;NE;8km/h;10</D>\n</RES>"));
		// The message alert comes first; after OK the days of the same reply are drawn.
		assertEquals("Neve in arrivo.", alert("Comunicazione", "<RES><V>11</V><MSG>Neve in arrivo.</MSG>\n<D>Lun 14/12;3;-1;7;NE;8km/h;10</D>\n</RES>"));
		shows("Lun 14/12");

		// With the server stopped the connection fails, so the empty reply is never served.
		server.stop(0);
		assertEquals("Connessione non possibile.", alert("Errore", ""));
	}
}
