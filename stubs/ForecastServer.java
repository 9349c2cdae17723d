// Stand-in for the forecast server that FetchThread asks (http://www.meteo-server.example/midlets/meteo.php),
// which can't be had here. Start it from the project root with `java stubs/ForecastServer.java PORT` and point
// the emulator's HTTP at it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT. It accepts the account
// demo/demo and answers each city from the rows of stubs/forecasts.txt (city;date;icon;tmin;tmax;winddir;wind;rain).
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class ForecastServer
{
	public static void main(String[] args) throws IOException
	{
		List<String> forecasts = Files.readAllLines(Paths.get("stubs", "forecasts.txt"), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);

		server.createContext("/midlets/meteo.php", exchange ->
		{
			// u, p e c arrivano codificati come %XX dei byte UTF-8 (ad esempio Forl%C3%AC)
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}

			String city = query.get("c");
			StringBuilder body = new StringBuilder();
			if (!"demo".equals(query.get("u")) || !"demo".equals(query.get("p")))
				body.append("<ERR>Nome utente o password non validi.</ERR>");
			else
			{
				for (String line : forecasts)
					if (line.startsWith(city + ";"))
						body.append("<D>").append(line.substring(city.length() + 1)).append("</D>\n");
				if (body.length() == 0)
					body.append("<ERR>Previsioni non disponibili per ").append(city).append(".</ERR>");
			}

			byte[] answer = ("<RES><V>11</V>\n" + body + "</RES>\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(answer);
			}
			System.out.println("u=" + query.get("u") + " c=" + city + " -> " + answer.length + " byte");
		});
		server.start();
		System.out.println("Forecast stand-in listening on localhost:" + args[0]);
	}
}
