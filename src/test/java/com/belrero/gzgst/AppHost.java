package com.belrero.gzgst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.util.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The host's part, for the tests and the start command: the backend stand-in with the proxy setting
 * that points the app at it, the device's position, starting a screen and letting its background
 * work finish.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the backend stand-in; the app of this run opens its own database, as a newly installed app does. */
	public static BackendServer ready() throws Exception {
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		return BackendServer.shared();
	}

	/** The device's position fix, in city as the location SDK names it ("贵阳市"). */
	public static void locate(double latitude, double longitude, String city) {
		fix(latitude, longitude, city);
		settle();
	}

	/** The fix alone: the app's work on it is left to the caller to run. */
	public static void fix(double latitude, double longitude, String city) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		// the location manager passes a listener a fix only its minimum interval after the last one
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Bundle extras = new Bundle();
		extras.putString("city", city);
		fix.setExtras(extras);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Runs the main looper, its clock included, until the app's background tasks are done and nothing
	 * is due within a second.
	 */
	public static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int quiet = 0, i = 0; quiet < 3 && i < 300; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			long next = main.getNextScheduledTaskTime().toMillis();
			boolean soon = next > 0 && next - SystemClock.uptimeMillis() <= 1000;
			boolean idle = workersIdle() && main.isIdle() && !soon;
			quiet = idle ? quiet + 1 : 0;
		}
	}

	/** Waits, without running the main looper, until the app's background tasks are done; what they hand to the UI thread stays queued. */
	public static void awaitWorkers() throws InterruptedException {
		for (int i = 0; i < 200 && !workersIdle(); i++)
			Thread.sleep(50);
	}

	private static boolean workersIdle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// the serial executor's task is set from its hand-off to the pool until it is done, when a new worker thread may not have started yet
		return serialActive() == null && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/**
	 * The task that AsyncTask.execute has handed on and that has not finished, or null: the pool does not
	 * count a task whose new thread has yet to start.
	 */
	private static Object serialActive() {
		synchronized (AsyncTask.SERIAL_EXECUTOR) {
			return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive");
		}
	}

	/** Logs in through the login screen, as the user does. */
	public static LoginActivity logIn(String ucode, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.etLoginUserName)).setText(ucode);
		((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		settle();
		return login;
	}

	/** Runs the screens' calls with the backend out of reach: the proxy setting points at a port of this machine that nothing listens on. */
	public static void unreachable(Runnable calls) {
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		try {
			calls.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The screen that the app opened last, or null. */
	public static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst("^\\.", "");
	}
}
