/*
 * Tests WeatherManager and XMLWeatherParser together. Current weather and forecasts are requested
 * by city and zip, and values are read back through the model objects. The app-wide temperature
 * scale changes what those getters return. The refresh test advances the main looper's clock so a
 * second forecast request downloads again. The parser test sends XML straight to XMLWeatherParser
 * and reads the result back by zip.
 */
package com.selrano.noticias.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.NoticiasAppContext.TemperatureScale;
import com.selrano.noticias.R;
import com.selrano.noticias.parser.XMLWeatherParser;

import start.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {

	private final NoticiasAppContext app = (NoticiasAppContext) RuntimeEnvironment.getApplication();

	@Before
	public void newProcess() {
		AndroidHost.newProcess();
	}

	@Test
	public void loadsACitysCurrentWeatherAndForecastInBothScales() {
		// stubs/server/data/weather.txt, Miami: 84°F now, feels like 91°F; tomorrow icon 32, 77..89°F
		WeatherCurrent now = WeatherManager.getInstance().getWeatherCurrent("Miami", "33101");
		WeatherForecast.WeatherForecastItem tomorrow = WeatherManager.getInstance().getWeatherForecast("Miami", "33101")
				.getDayForecastDetail(1);
		assertEquals("parcialmente nublado", now.getSky());
		assertEquals(R.drawable.clima_small_32, tomorrow.getIconSmallDrawable());
		assertEquals("84 91 77 89", now.getTemperature() + " " + now.getFeelslike() + " " + tomorrow.getMinTemp() + " "
				+ tomorrow.getMaxTemp());
		// Switching to Celsius changes the results of objects already fetched, so conversion
		// happens on read: 84 becomes 29, 91 becomes 33, 77 becomes 25 and 89 becomes 32 after
		// rounding.
		app.setTemperatureScale(TemperatureScale.CELSIUS);
		assertEquals("29 33 25 32", now.getTemperature() + " " + now.getFeelslike() + " " + tomorrow.getMinTemp() + " "
				+ tomorrow.getMaxTemp());
	}

	@Test
	public void aNewForecastDownloadReplacesTheDays() {
		// Chicago's highs, days 0..6: 56 54 58 60 63 59 55
		WeatherManager.getInstance().getWeatherForecast("Chicago", "60601");
		// Idling the main looper for 31 minutes moves Robolectric's clock forward. The second
		// call's days must replace the earlier ones rather than be added to them: exactly days 0
		// to 6 exist and day 7 is null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31)); // the cached forecast is out of date
		WeatherForecast week = WeatherManager.getInstance().getWeatherForecast("Chicago", "60601");
		StringBuilder highs = new StringBuilder();
		for (int day = 0; day <= 6; day++) {
			highs.append(week.getDayForecastDetail(day).getMaxTemp()).append(' ');
		}
		assertEquals("56 54 58 60 63 59 55 ", highs.toString());
		assertNull(week.getDayForecastDetail(7));
	}

	/**
	 * Parses one XML answer with a fresh parser and returns parse()'s success flag.
	 */
	private static boolean parse(String xml) {
		XMLWeatherParser parser = new XMLWeatherParser();
		parser.setInput(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return parser.parse();
	}

	@Test
	public void readsAnswersLaidOutOnLinesAndForecastsFromTomorrowOn() {
		// zip 99999 isn't served: each first request leaves an empty entry for the answers below
		WeatherManager.getInstance().getWeatherCurrent("Nowhere", "99999");
		WeatherManager.getInstance().getWeatherForecast("Nowhere", "99999");
		String location = "<location key=\"99999\" name=\"Nowhere\" state=\"FL\" country=\"US\" mon=\"3\" day=\"15\" hr=\"4\" min=\"5\">";
		// The current-conditions answer has newlines and indentation between its tags; parsing
		// must still succeed and store a temperature of 70 under zip 99999.
		assertTrue(parse("<weather><status><code>0</code><message>OK</message></status>\n<currents>\n  " + location
				+ "\n  <temp>70</temp><feelslike>71</feelslike><rh>50</rh><wspd>5</wspd><wdir>N</wdir><bar>30.0</bar>"
				+ "<visibility>10.0</visibility><icon>/www/fsync/clima/32.png</icon><sky>soleado</sky>\n  </location>\n</currents></weather>"));
		assertEquals(70, (int) WeatherManager.getInstance().getWeatherCurrent("99999").getTemperature());
		assertTrue(parse("<weather><status><code>0</code><message>OK</message></status>" + location + "<days>"
				+ "<day index=\"1\" name=\"Lunes\"><forecast icon=\"/www/fsync/clima/32.png\" low=\"60\" high=\"80\"/></day>"
				+ "<day index=\"2\" name=\"Martes\"><forecast icon=\"/www/fsync/clima/30.png\" low=\"61\" high=\"82\"/></day>"
				+ "</days></location></weather>"));
		WeatherForecast week = WeatherManager.getInstance().getWeatherForecast("99999");
		// The parsed forecast starts at index 1, so day 0 stays null while days 1 and 2 carry
		// highs of 80 and 82.
		assertNull(week.getDayForecastDetail(0));
		assertEquals("80 82", week.getDayForecastDetail(1).getMaxTemp() + " " + week.getDayForecastDetail(2).getMaxTemp());
	}
}
