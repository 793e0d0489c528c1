/*
 * Drives the weather screen through the app's own navigation and checks what it shows. open()
 * reaches the Miami city page through FromHome, clicks its first row, and picks up the
 * WeatherDetailActivity that opens. It then waits until both the city header and the fifth
 * forecast cell's high are filled, so later assertions read loaded views rather than empty ones.
 * text and cell read TextViews, and cell looks inside one of the five forecast containers listed
 * in CELLS. The toggle test checks that the Celsius and Fahrenheit buttons act as a pair and
 * rewrite each temperature on screen.
 */
package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selrano.noticias.R;

import start.AndroidHost;

/** The weather screen, opened from the weather row of a city's page (Miami, zip 33101 in weather.txt). */
@RunWith(RobolectricTestRunner.class)
public class WeatherDetailTest {

	/**
	 * Forecast cell containers in display order: index 0 is the first forecast day and index 4 the
	 * last, which is how cell and assertForecast index them.
	 */
	private static final int[] CELLS = { R.id.forecast_First, R.id.forecast_Second, R.id.forecast_Third,
			R.id.forecast_Fourth, R.id.forecast_Fifth };

	private final AndroidHost host = new AndroidHost();

	private WeatherDetailActivity open() {
		CitySectionActivity city = FromHome.city(host, "Miami");
		ListView list = FromHome.rows(host, city, R.id.city_section_listview, 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		WeatherDetailActivity weather = FromHome.next(host, WeatherDetailActivity.class);
		// Current conditions and forecast are filled separately, so the wait covers one view from
		// each; runUntil gives up at its 10000 limit and the assertion then fails.
		assertTrue(host.runUntil(() -> text(weather, R.id.txtCityHeader).length() > 0
				&& cell(weather, 4, R.id.txtMaxTemp).length() > 0, 10000));
		return weather;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String cell(Activity a, int day, int id) {
		return ((TextView) a.findViewById(CELLS[day]).findViewById(id)).getText().toString();
	}

	/**
	 * Expects ten strings as high/low pairs per day: maxMin[2*day] is the high and maxMin[2*day+1]
	 * the low, so day 2 reads indexes 4 and 5.
	 */
	private static void assertForecast(Activity a, String... maxMin) {
		for (int day = 0; day < 5; day++) {
			assertEquals(maxMin[2 * day], cell(a, day, R.id.txtMaxTemp));
			assertEquals(maxMin[2 * day + 1], cell(a, day, R.id.txtMinTemp));
		}
	}

	@Test
	public void showsTheCurrentConditionsAndTheNextFiveDays() {
		WeatherDetailActivity weather = open();
		assertEquals("Miami, FL", text(weather, R.id.txtCityHeader));
		assertEquals("84°", text(weather, R.id.txtTemperature));
		assertEquals("Parcialmente Nublado", text(weather, R.id.txtForecast));
		assertEquals("Sensación Térmica 91°", text(weather, R.id.txtWeather));
		assertEquals("70%", text(weather, R.id.txtHumidityDisplay));
		assertEquals("30.02 pulgadas", text(weather, R.id.txtPressureDisplay));
		assertEquals("12 KPH SE", text(weather, R.id.txtWindDisplay));
		assertEquals("10.0 millas", text(weather, R.id.txtVisibilityDisplay));

		// the first cell is forecast day 1, which the app dates as the location's date (today): name and date agree
		String day = new SimpleDateFormat("EEE MMM d", new Locale("es")).format(Calendar.getInstance().getTime());
		// The Spanish pattern gives the abbreviated weekday, a space, then month and day; the
		// first three characters are checked against the weekday cell and everything after the
		// first space against the date cell, both lowercased so letter case does not matter.
		assertEquals(day.substring(0, 3), cell(weather, 0, R.id.txtWeekday).toLowerCase());
		assertEquals(day.substring(day.indexOf(' ') + 1), cell(weather, 0, R.id.txtDate).toLowerCase());
		assertForecast(weather, "89°", "77°", "86°", "75°", "84°", "74°", "87°", "75°", "88°", "76°");
	}

	@Test
	public void celsiusAndFahrenheitTogglesConvertEveryTemperature() {
		WeatherDetailActivity weather = open();
		ToggleButton fahrenheit = (ToggleButton) weather.findViewById(R.id.tglBtnFahrenheit);
		ToggleButton celsius = (ToggleButton) weather.findViewById(R.id.tglBtnCelsius);
		assertTrue(fahrenheit.isChecked());

		// The Celsius values are the Fahrenheit ones converted and rounded to the nearest degree:
		// 84°F is 28.9 and shows 29°, 91°F is 32.8 and shows 33°, and 77°F is exactly 25°.
		celsius.performClick();
		assertTrue(celsius.isChecked());
		assertFalse(fahrenheit.isChecked());
		assertEquals("29°", text(weather, R.id.txtTemperature));
		assertEquals("Sensación Térmica 33°", text(weather, R.id.txtWeather));
		assertForecast(weather, "32°", "25°", "30°", "24°", "29°", "23°", "31°", "24°", "31°", "24°");

		// Clicking Fahrenheit unchecks Celsius, and the screen shows the first values again: 84°
		// now and 89° for day one's high.
		fahrenheit.performClick();
		assertTrue(fahrenheit.isChecked());
		assertFalse(celsius.isChecked());
		assertEquals("84°", text(weather, R.id.txtTemperature));
		assertEquals("89°", cell(weather, 0, R.id.txtMaxTemp));
	}
}
