import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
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
		String response = "";
		String host = "www.meteo-server.example";

		try
		{
			int length;
			byte[] data = null;
			DataInputStream is = null;

			Thread.sleep(100);

			// mostra la schermata di caricamento con il messaggio specificato
			canvas.setStatus("Connessione...");

			// inizializza connessione ottenere i dati richiesti
			switch (requestType)
			{
				case TYPE_FORECAST:
					ic = (StreamConnection)Connector.open("http://" + host + "/midlets/meteo.php?u=" + canvas.username + "&p=" + canvas.password + "&c=" + canvas.selectedCity);
					length = 20; // legge a blocchi di 20 byte
				break;

				default: length = 5;
			}

			// connessione risponde con stream di input di dati
			is = new DataInputStream(ic.openDataInputStream());
			canvas.setStatus("Ricezione...");

			// legge la risposta a blocchi fino alla fine dello stream
			int totalBytes = 0;
			int bytesRead = 0;

			data = new byte[2048];

			try
			{
				while ((bytesRead = is.read(data, totalBytes, length)) != -1)
				{
					totalBytes += bytesRead;

					if (totalBytes >= 240) length = 3;
					canvas.setStatus("Ricezione... (" + Integer.toString(totalBytes) + ")");
				}
			}
			catch (Exception ex)
			{
			}

			if (is != null)
				is.close();

			String response1 = new String(data);
			logResponse(response1);

			if (!response1.trim().equals(""))
			{
				int s;
				// se tutto ok, risposta contenuta all'interno dei tag <RES></RES>
				if ((s = response1.indexOf("<RES>")) >= 0)
					response = response1.substring(s+5, response1.indexOf("</RES>"));
				else if ((s = response1.indexOf("%%")) >= 0) // escape errori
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
	}

	// scrive un resoconto della risposta ottenuta dal server
	private void logResponse(String response)
	{
		StreamConnection s = null;
		OutputConnection oc = null;
		DataOutputStream dos = null;

		try
		{
			s = (StreamConnection)Connector.open("file:///log.txt", Connector.WRITE);
			oc = (OutputConnection)s;
			dos = new DataOutputStream(oc.openDataOutputStream());
			dos.write(response.getBytes(), 0, response.length());

			dos.close();
			s.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
