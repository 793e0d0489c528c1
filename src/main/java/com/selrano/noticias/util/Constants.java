package com.selrano.noticias.util;

public class Constants {

	// Period (ms) of the breaking-news timer in HomepageActivity
	public static final long BREAKING_NEWS_INTERVAL = 60 * 1000;

	// Twitter application credentials (placeholders), used by gigya.TwitterInstance
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
