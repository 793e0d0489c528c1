package start;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import stubserver.StubServer;

/**
 * Plays the part of Android for the app under Robolectric: starts the stub server in place of the app's
 * servers (reached through the JVM's HTTP proxy settings), opens the app through its MAIN/LAUNCHER intent,
 * and, while the main looper runs, creates each activity and service that the app starts.
 */
public class AndroidHost {

	private static StubServer server;
	private static final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	/** The app's singletons and session state, which a new process starts without. */
	private static final String[][] SINGLETONS = { { "com.selrano.noticias.mercury.M3Manager", "m_manager" },
			{ "com.selrano.noticias.weather.WeatherManager", "m_manager" },
			{ "com.selrano.noticias.gigya.TwitterInstance", "m_instance" },
			{ "com.selrano.noticias.util.ImageDownloader", "m_instance" },
			{ "com.selrano.noticias.gigya.GigyaManager", "gsFacebookAPI" },
			{ "com.selrano.noticias.gigya.GigyaManager", "isFacebookSessionValid" },
			{ "com.selrano.noticias.activity.HomepageActivity", "videoPlay" },
			{ "com.selrano.noticias.activity.SectionActivity", "videoPlay" },
			{ "com.selrano.noticias.activity.CitySectionActivity", "videoPlay" },
			{ "com.selrano.noticias.activity.ShowActivity", "videoPlay" },
			{ "com.selrano.noticias.activity.VideoDetailsActivity", "videoPlay" } };
	private Activity current;

	/** Starts the stub server once per JVM and points the JVM's HTTP proxy (and twitter4j's URLs) at it. */
	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
			String port = String.valueOf(server.getPort());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
		}
		return server;
	}

	/**
	 * Starts the app's next run as a new process would start: Robolectric gives each test a new application and
	 * database but keeps static fields, so the services of an earlier run are destroyed and the app's singletons are
	 * dropped. The stub server keeps running.
	 */
	public static void newProcess() {
		server();
		for (ServiceController<?> service : services) {
			service.destroy();
		}
		services.clear();
		try {
			for (String[] singleton : SINGLETONS) {
				Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? Boolean.FALSE : field.getType() == int.class ? (Object) 0 : null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the app as the launcher does: the activity that the manifest gives MAIN/LAUNCHER. */
	public Activity launch() {
		server();
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(cls, intent).setup().get();
			return current;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity on top. */
	public Activity current() {
		return current;
	}

	/**
	 * Runs the main looper, with the clock, for up to maxMillis of real time or until the condition holds, creating the
	 * services and activities that the app starts meanwhile. Returns whether the condition held.
	 */
	public boolean runUntil(BooleanSupplier condition, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		ShadowApplication shadowApp = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent service;
			while ((service = shadowApp.getNextStartedService()) != null) {
				startService(service);
			}
			Intent next = shadowApp.getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				start(next);
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
