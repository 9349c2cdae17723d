/*
 * Checks that WeatherResponse splits each D row on semicolons into one forecastTable row, in reply
 * order, counts the days and keeps dashes as text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeatherResponseTest
{
	@Test
	public void rowsLandInForecastTableInOrder()
	{
		WeatherResponse r = new WeatherResponse("<V>11</V>\n<D>Lun 14/12;3;-1;7;NE;8km/h;10</D>\n<D>Mar 15/12;0;-;-;-;-;-</D>\n");
		assertEquals(2, r.dayCount);
		assertArrayEquals(new String[] { "Lun 14/12", "3", "-1", "7", "NE", "8km/h", "10" }, r.forecastTable[0]);
		assertArrayEquals(new String[] { "Mar 15/12", "0", "-", "-", "-", "-", "-" }, r.forecastTable[1]);
	}
}
