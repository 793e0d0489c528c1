package com.selrano.noticias.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
		app.setTemperatureScale(TemperatureScale.CELSIUS);
		assertEquals("29 33 25 32", now.getTemperature() + " " + now.getFeelslike() + " " + tomorrow.getMinTemp() + " "
				+ tomorrow.getMaxTemp());
	}

	@Test
	public void aNewForecastDownloadReplacesTheDays() {
		// Chicago's highs, days 0..6: 56 54 58 60 63 59 55
		WeatherManager.getInstance().getWeatherForecast("Chicago", "60601");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31)); // the cached forecast is out of date
		WeatherForecast week = WeatherManager.getInstance().getWeatherForecast("Chicago", "60601");
		StringBuilder highs = new StringBuilder();
		for (int day = 1; day <= 6; day++) {
			highs.append(week.getDayForecastDetail(day).getMaxTemp()).append(' ');
		}
		assertEquals("54 58 60 63 59 55 ", highs.toString());
		assertNull(week.getDayForecastDetail(7));
	}
}
