/*
 * Sets up the whole process. onCreate configures billing, push notifications and the analytics and
 * event SDKs. It then builds the shared HttpDownloader, the AudioStatusController that uses it and
 * the GreenDao database context, and reads the tablet flag. These live in static fields behind
 * static getters, so they return null until onCreate has run. onTerminate releases the database
 * and shuts the downloader down.
 */
package ru.brarevel.library;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import org.solovyev.android.checkout.Billing;

import ru.brarevel.library.database.DaoSession;
import ru.brarevel.library.database.GreenDaoContext;
import ru.brarevel.library.helpers.AudioStatusController;
import ru.brarevel.library.http.HttpDownloader;
import ru.brarevel.library.push.PushNotificationHandler;
import ru.eyescream.kanon.R;

public class LibraryApplication extends MultiDexApplication {
	/**
	 * Set from getPackageName in onCreate and null before that; MainActivity checks for null
	 * before doing any setup.
	 */
	private static String appPackage;
	
	private static AudioStatusController services;
	
	private static HttpDownloader httpClient;

	public static LibraryApplication instance;

	private static boolean tablet;

	private Billing billing;

	private Tracker tracker;

	public static String getAppPackage() {
		return appPackage;
	}

	public static AudioStatusController getServices() {
		return services;
	}

	public static DaoSession getDaoSession() {
		return GreenDaoContext.getDaoSession();
	}

	public static HttpDownloader getHttpClient() {
		return httpClient;
	}

	public static LibraryApplication getInstance() {
		return instance;
	}

	public static boolean isTablet() {
		return tablet;
	}

	public Billing getBilling() {
		return billing;
	}

	/**
	 * Creates the Tracker lazily on the first call, using the tracking id from resources. It is
	 * synchronized so that two first calls at the same time cannot each create a tracker.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(
					getString(R.string.ga_trackingId));
		}
		return tracker;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// The public key is read from resources only when the billing library asks for it through
		// getPublicKey.
		this.billing = new Billing(this, new Billing.DefaultConfiguration() {

			@Override
			public String getPublicKey() {
				return getString(R.string.google_play_market_license_key);
			}
		});

		// OneSignal Initialization
		OneSignal.Builder oneSignal = OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
		oneSignal.setNotificationOpenedHandler(new PushNotificationHandler(this));
		oneSignal.init();

		FacebookSdk.sdkInitialize(this.getApplicationContext());
		AppEventsLogger.activateApp(this);

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_app_id)).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        // The downloader must exist before AudioStatusController, which receives it in its
        // constructor.
        appPackage = getPackageName();
		httpClient = new HttpDownloader(this);
		services = new AudioStatusController(this, httpClient);
		
		GreenDaoContext.init(this);

		// A resource boolean, so its value follows the configuration the device started with.
		tablet = getResources().getBoolean(R.bool.isTablet);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		// Closes the database before the downloader stops.
		GreenDaoContext.release();
		
		httpClient.shutdown();
	}
}
