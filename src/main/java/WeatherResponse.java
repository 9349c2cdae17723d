// la risposta ricevuta dal server viene analizzata e
// i suoi dati salvati in questa struttura dati
public class WeatherResponse
{
	// versione di protocollo usata
	public int version = 0;
	// la risposta non e' valida se la versione di protocollo non e' compatibile
	public boolean valid = false;
	// messaggio contenuto nella risposta (se presente)
	public String message = null;
	// errore (se presente)
	public String error = null;

	// tabella con le previsioni
	// ciascuna riga rappresenta un giorno (massimo 10)
	public String[][] forecastTable = null;
	public byte dayCount = 0;

	public WeatherResponse(String rawResponse)
	{
		// estrae dati dalla risposta
		message = extractTag("MSG", rawResponse, 0);
		error = extractTag("ERR", rawResponse, 0);
		String strVersion = extractTag("V", rawResponse, 0);

		// controlla versione protocollo utilizzata
		try
		{
			version = Integer.parseInt(strVersion);
		}
		catch (NumberFormatException ex)
		{
			version = -1;
		}

		// versione di protocollo supportata: 11
		if (version != 11)
		{
			valid = false;
			return;
		}

		if (error == null)
		{
			// prepara tabella previsioni
			String line;
			forecastTable = new String[10][7];
			int row = 0, column = 0, cp = rawResponse.indexOf("<D>");
			int separatorPos;
			int start;

			// cerca il primo marcatore e poi lo estrae da la' in poi nella stringa (cp e' il campo corrente su cui ci trova)
			while ((line = extractTag("D", rawResponse, cp)) != null)
			{
				start = 0;

				// campi separati da ';'
				do
				{
					if ((separatorPos = line.indexOf(';', start)) == -1) separatorPos = line.length();
					try{ forecastTable[row][column] = line.substring(start, separatorPos);}
					catch (IndexOutOfBoundsException ex) { ex.printStackTrace(); }
					start = separatorPos + 1;
					column++;
				}
				while (start < line.length());

				// sposta in avanti il puntatore alla successiva riga <D></D>
				cp += line.length()+8;

				row++; column = 0;
			}

			dayCount = (byte)row;
			valid = true;
		}
		else
			valid = true;
	}

	// estrae la stringa incorniciata dai tag specificati (ad esempio <RES></RES> o <D></D>)
	public static String extractTag(String tag, String input, int fromPos)
	{
		String result = null;
		String beginTag = "<" + tag + ">";
		String endTag = "</" + tag + ">";

		int startPos, endPos;

		if ((startPos = input.indexOf(beginTag, fromPos)) >= 0)
			if ((endPos = input.indexOf(endTag, startPos+beginTag.length())) >= 0)
				result = input.substring(startPos+beginTag.length(), endPos);

		return result;
	}
}
