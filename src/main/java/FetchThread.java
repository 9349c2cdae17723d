import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

// thread che contatta il server per scaricare le previsioni meteo
public class FetchThread extends Thread
{
	public static final byte TYPE_FORECAST = 101;

	private MeteoCanvas canvas;
	private byte requestType = 0;

	public FetchThread(MeteoCanvas context, byte action)
	{
		canvas = context;
		requestType = action;
	}

	public void run()
	{
		InputConnection ic = null;
		DataInputStream is = null;
		String response = "";
		String host = "www.meteo-server.example";

		try
		{
			int length;
			byte[] data = null;

			Thread.sleep(100);

			// mostra la schermata di caricamento con il messaggio specificato
			canvas.setStatus("Connessione...");

			// inizializza connessione ottenere i dati richiesti
			switch (requestType)
			{
				case TYPE_FORECAST:
					ic = (StreamConnection)Connector.open("http://" + host + "/midlets/meteo.php?u=" + encode(canvas.username) + "&p=" + encode(canvas.password) + "&c=" + encode(canvas.selectedCity));
					length = 20; // legge a blocchi di 20 byte
				break;

				default: length = 5;
			}

			// connessione risponde con stream di input di dati
			is = ic.openDataInputStream();
			canvas.setStatus("Ricezione...");

			// legge la risposta a blocchi fino alla fine dello stream
			int totalBytes = 0;
			int bytesRead = 0;

			data = new byte[2048];

			while ((bytesRead = is.read(data, totalBytes, length)) != -1)
			{
				totalBytes += bytesRead;

				if (totalBytes >= 240) length = 3;
				canvas.setStatus("Ricezione... (" + totalBytes + ")");
			}

			if (is != null)
				is.close();

			String rawResponse = new String(data);
			logResponse(rawResponse);

			if (!rawResponse.trim().equals(""))
			{
				int s, end;
				// se tutto ok, risposta contenuta all'interno dei tag <RES></RES>
				if ((s = rawResponse.indexOf("<RES>")) >= 0 && (end = rawResponse.indexOf("</RES>")) > s)
					response = rawResponse.substring(s+5, end);
				else if ((s = rawResponse.indexOf("%%")) >= 0) // escape errori
					response = "ERR";

				if (response.trim().equals(""))
					response = "ERR";
			}
			else
				response = "ERR";

			// se ricevuto resoconto vuoto o errore (rispetto al normale formato atteso)
			if (response.equals("ERR"))
			{
				canvas.response = null;
				// notifica al client (MeteoCanvas) dell'errore...
				canvas.onNetworkResult((byte)-2, 0);
			}
			else
			{
				switch (requestType)
				{
					case TYPE_FORECAST: canvas.response = new WeatherResponse(response); break;
				}
				canvas.onNetworkResult(requestType, 0);
			}
		}
		catch (Exception ex) // connessione fallita, notifica di errore all'interfaccia grafica
		{
			canvas.onNetworkResult((byte)-1, 0);
		}
		finally // chiude stream e connessione anche in caso di errore
		{
			try { if (is != null) is.close(); } catch (Exception ex) { }
			try { if (ic != null) ic.close(); } catch (Exception ex) { }
		}
	}

	// codifica un parametro della richiesta: byte UTF-8, %XX per i caratteri riservati
	private static String encode(String value) throws UnsupportedEncodingException
	{
		StringBuffer sb = new StringBuffer();
		byte[] bytes = value.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++)
		{
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0)
				sb.append((char)b);
			else
				sb.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
		}
		return sb.toString();
	}

	// scrive un resoconto della risposta ottenuta dal server
	private void logResponse(String response)
	{
		StreamConnection s = null;
		DataOutputStream dos = null;

		try
		{
			s = (StreamConnection)Connector.open("file:///log.txt", Connector.WRITE);
			dos = s.openDataOutputStream();
			dos.write(response.getBytes());

			dos.close();
			s.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try { if (dos != null) dos.close(); } catch (Exception e1) { }
			try { if (s != null) s.close(); } catch (Exception e1) { }
		}
	}
}
