/*
 * Shows current conditions and a forecast of up to five days for a city or zip code passed in the
 * Intent. onCreate sets up a pair of Fahrenheit and Celsius toggles tied to the app-wide
 * temperature scale. It then starts two independent AsyncTasks that load the current and forecast
 * data through WeatherManager. Each task stores its result in a field and fills its part of the
 * layout on the UI thread. The toggles redraw both parts from those stored results without
 * fetching again, and either part stays blank until its result arrives.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.R;
import com.selrano.noticias.util.StringUtil;
import com.selrano.noticias.weather.WeatherCurrent;
import com.selrano.noticias.weather.WeatherForecast;
import com.selrano.noticias.weather.WeatherManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class WeatherDetailActivity extends Activity {

	public static final String CITY_NAME = "city_name";
	public static final String ZIPCODE = "zip_code";
	
	
	TextView    mCityName;
	TextView    mCityTemperature;
	TextView    mCityForeCast;
	TextView    mCityWeather;
	TextView    mCityWinds;
	TextView    mCityHumidity;
	TextView    mCityPressure;
	TextView    mCityVisibility;
	
	TextView    mWeekDay;
	TextView    mDate;
	TextView    mCityMaxTemp;
	TextView    mCityMinTemp;
	
	ImageView   mImgForeCast;
	
	private String m_cityName = "";
	private String m_zipCode  = "";

	/**
	 * The temperature scale is stored in the shared application context, not in this activity, so
	 * a change made here persists beyond this screen.
	 */
	private NoticiasAppContext APPMAN = (NoticiasAppContext) NoticiasAppContext.getAppContext();
	
	private WeatherCurrent currentWeather   = null;
	private WeatherForecast forecastWeather = null;
	
	
	byte FIRST  = 0;
	byte SECOND = 1;
	byte THIRD  = 2;
	byte FOURTH = 3;
	byte FIFTH  = 4;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_detail);
        
        m_cityName = getIntent().getStringExtra(CITY_NAME);
        m_zipCode  = getIntent().getStringExtra(ZIPCODE);
        
        final ToggleButton fahren  = (ToggleButton) findViewById(R.id.tglBtnFahrenheit);
        final ToggleButton celsius = (ToggleButton) findViewById(R.id.tglBtnCelsius);
        
        // The two toggles start in the state of the stored scale, and exactly one of them is
        // checked.
        if (APPMAN.getTemperatureScale() == NoticiasAppContext.TemperatureScale.FAHRENHEIT){
        	celsius.setChecked(false);
        	fahren.setChecked(true);
        }
        else {
        	celsius.setChecked(true);
        	fahren.setChecked(false);
        }
        
        fahren.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The toggles behave as a radio pair. Unchecking Fahrenheit checks Celsius and
				// switches to it, so some scale is always selected.
				if (fahren.isChecked()) {	
					celsius.setChecked(false);
					APPMAN.setTemperatureScale(NoticiasAppContext.TemperatureScale.FAHRENHEIT);
				}
				else {
					celsius.setChecked(true);
					APPMAN.setTemperatureScale(NoticiasAppContext.TemperatureScale.CELSIUS);
				}
				
				// Redraws from cached data. Each display method does nothing if its result has not
				// loaded yet.
				displayCurrentWeather();
				displayForecastWeather();
			}
		});
        
        celsius.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (celsius.isChecked()){
					fahren.setChecked(false);
					APPMAN.setTemperatureScale(NoticiasAppContext.TemperatureScale.CELSIUS);
				}
				else {
					fahren.setChecked(true);
					APPMAN.setTemperatureScale(NoticiasAppContext.TemperatureScale.FAHRENHEIT);
				}
				
				displayCurrentWeather();
				displayForecastWeather();
			}
		});
        
        
        CurrentWeatherFetcher fetcher = new CurrentWeatherFetcher(m_cityName, m_zipCode);
        // The current and forecast tasks run independently, and either may finish first. Each one
        // only redraws its own part of the screen.
        fetcher.execute((Object[]) null);
        
        
        ForecastWeatherFetcher forecastFetcher = new ForecastWeatherFetcher(m_cityName, m_zipCode);
        forecastFetcher.execute((Object[]) null);
    }

    /**
     * Fills the current-conditions views from currentWeather. It is called both when a fetch
     * completes and when the scale changes, and it does nothing while the field is still null.
     */
    public void displayCurrentWeather() {

    	if	(currentWeather != null) {
			// update data
    		String location = currentWeather.getCity() + ", " + currentWeather.getState();
    		mCityName = (TextView)findViewById(R.id.txtCityHeader);
    		mCityName.setText(location);
    		
    		// Appends a degree sign to the temperature. The feels-like value and the forecast
    		// highs and lows follow the same pattern.
    		String temperature = (currentWeather.getTemperature().toString() + (char) 0x00B0);
    		mCityTemperature = (TextView)findViewById(R.id.txtTemperature);
    		mCityTemperature.setText(temperature);
    		
    		String  sky = currentWeather.getSky();
    		mCityForeCast = (TextView)findViewById(R.id.txtForecast);
    		mCityForeCast.setText(StringUtil.capitalizeAll(sky));
    		
    		final String feelslike = "Sensación Térmica " + currentWeather.getFeelslike().toString() + (char)0x00B0;
    		mCityWeather = (TextView)findViewById(R.id.txtWeather);
    		mCityWeather.setText(feelslike);
    		
    		String humidity = currentWeather.getHumidity().toString() + "%";
    		mCityHumidity = (TextView)findViewById(R.id.txtHumidityDisplay);
    		mCityHumidity.setText(humidity);

    		String pressure = currentWeather.getPressure().toString() + " pulgadas";
    		mCityPressure = (TextView)findViewById(R.id.txtPressureDisplay);
    		mCityPressure.setText(pressure);
    		
    		String windspeed = currentWeather.getSpeed().toString() + " KPH " + currentWeather.getWindDirection();
    		mCityWinds = (TextView)findViewById(R.id.txtWindDisplay);
    		mCityWinds.setText(windspeed);
 
    		String visibility = currentWeather.getVisibility().toString() + " millas";
    		mCityVisibility = (TextView)findViewById(R.id.txtVisibilityDisplay);
    		mCityVisibility.setText(visibility);
    		    		
    		((ImageView)findViewById(R.id.imgClimate)).setImageResource(currentWeather.getIconBigDrawable());
    	}
    }
    
    /**
     * Fills up to five forecast rows from forecastWeather, using the layout for slot k and the
     * item for day k.
     */
    public void displayForecastWeather() {
    	
    	if (forecastWeather != null) {
    	
    		forecastWeather.printWeather();
    		
    		//Set the date up to the next 5 days
			Calendar calendar = Calendar.getInstance();
			// The calendar is set one day before the forecast's start date because each displayed
			// item advances it by one day first. For example, month 3 and day 10 set the calendar
			// to March 9, which the first item moves to March 10. Calendar months are zero-based,
			// hence the minus one.
			calendar.set(calendar.get(Calendar.YEAR), forecastWeather.getMonth() -1 , forecastWeather.getDay() -1);
			
			// Uses the Spanish locale, so the "MMM d" pattern gives a short Spanish month name
			// followed by the day number.
			SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, new Locale("es"));			
			dateFormat.applyPattern("MMM d");
		
			
			/* Hash map 1 = "First"
			 * Hash map 2 = "Second"
			 * Hash map 3 = "Third"
			 * Hash map 4 = "Fourth"
			 * Hash map 5 = "Fifth"
			 */
		    HashMap<Integer, Integer> forecastLayoutMap = new HashMap<Integer, Integer>();
		    forecastLayoutMap.put(1, R.id.forecast_First);
		    forecastLayoutMap.put(2, R.id.forecast_Second);
		    forecastLayoutMap.put(3, R.id.forecast_Third);
		    forecastLayoutMap.put(4, R.id.forecast_Fourth);
		    forecastLayoutMap.put(5, R.id.forecast_Fifth);


			for (Integer k=1; k<=5; k++){
				WeatherForecast.WeatherForecastItem foreCastToDisplay = forecastWeather.getDayForecastDetail(k);
				
				// A missing day leaves its row untouched and does not advance the calendar, so the
				// dates shown on later rows stay consecutive.
				if (foreCastToDisplay != null) {
					calendar.add(Calendar.DAY_OF_WEEK, 1);
					
					/*
					 * Populate the layout of this day
					 * */
					LinearLayout forecastLayout = (LinearLayout) findViewById(forecastLayoutMap.get(k));
					
					// The weekday label is the first three characters of the day name.
					String dayName = StringUtil.capitalizeAll(foreCastToDisplay.m_dayName.substring(0,3));
					mWeekDay = (TextView) forecastLayout.findViewById(R.id.txtWeekday);
					mWeekDay.setText(dayName);
					
					mDate = (TextView) forecastLayout.findViewById(R.id.txtDate);
					mDate.setText(StringUtil.capitalizeAll(dateFormat.format(calendar.getTime())));
					
					mImgForeCast = (ImageView) forecastLayout.findViewById(R.id.imgForecast);
					mImgForeCast.setImageResource(foreCastToDisplay.getIconSmallDrawable());
					
					mCityMaxTemp = (TextView) forecastLayout.findViewById(R.id.txtMaxTemp);
					mCityMaxTemp.setText(foreCastToDisplay.getMaxTemp().toString() + (char)0x00B0);
					
					mCityMinTemp = (TextView) forecastLayout.findViewById(R.id.txtMinTemp);
					mCityMinTemp.setText(foreCastToDisplay.getMinTemp().toString() + (char)0x00B0);
				}
			}
    	}
    }
    
    /**
	 * Fetch the weather asynchronously
	 */
	private class CurrentWeatherFetcher extends AsyncTask<Object, String, WeatherCurrent> {
		
		/**
		 * The city and zip code are copied into the task at construction, so the request uses the
		 * values the activity had when it started.
		 */
		private String m_city = "";
		private String m_zipCode = "";
		
		public CurrentWeatherFetcher(String city, String zipCode) {
			m_city = city;
			m_zipCode = zipCode;
		}
		
		@Override
		protected WeatherCurrent doInBackground(Object... params) {
			// Runs on a worker thread. onPostExecute then runs on the UI thread, which makes it
			// safe to touch views and the activity's fields there.
			return WeatherManager.getInstance().getWeatherCurrent(m_city, m_zipCode);
		}
		
		@Override
		protected void onPostExecute(final WeatherCurrent weatherUpdate) {
						
			// A null result leaves the previous data and the screen as they were.
			if (weatherUpdate != null) {
			
				// Update the result object
				currentWeather = weatherUpdate;
				displayCurrentWeather();			
			}

			super.onPostExecute(weatherUpdate);
		}
	}
	
	
	/**
	 * Fetch the forecast info asynchronously
	 */
	private class ForecastWeatherFetcher extends AsyncTask<Object, String, WeatherForecast> {
		
		private String m_city = "";
		private String m_zipCode = "";
		
		
		public ForecastWeatherFetcher(String city, String zipCode) {
			m_city = city;
			m_zipCode = zipCode;
		}
		
		@Override
		protected WeatherForecast doInBackground(Object... params) {
			// Fetches the forecast off the UI thread, the same way the current-conditions task
			// does.
			return WeatherManager.getInstance().getWeatherForecast(m_city, m_zipCode);
		}
		
		@Override
		protected void onPostExecute(final WeatherForecast weatherUpdate) {
			
			// Only a non-null forecast replaces the cached one and triggers a redraw.
			if (weatherUpdate != null) {
			
				// Update the result object
				forecastWeather = weatherUpdate;
				displayForecastWeather();
			}

			super.onPostExecute(weatherUpdate);
		}
	}
}
