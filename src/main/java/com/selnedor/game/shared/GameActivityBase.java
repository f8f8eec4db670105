/*
 * Hosts a native game engine inside an Android activity: it loads the native libraries, shows a
 * splash screen over a GLSurfaceView, and copies packed assets to storage on a worker thread
 * before the engine is initialised. drawFrame acts as the frame pump. It waits for the worker's
 * ready flag, then queues nativeInitGL on the GL thread, then queues one nativeDrawFrame per call,
 * and hides the splash after three queued frames. Touch, key, sensor, lifecycle and memory events
 * are forwarded to native code through runOnGlSurface or queueEvent, so native calls stay on the
 * GL thread. The same class also wraps audio, banner and Chartboost ads, a WebView, Flurry
 * analytics, alarm notifications and simple HTTP requests, which native code calls into.
 */
package com.selnedor.game.shared;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.selnedor.game.AlarmReceiver;
import com.selnedor.game.AudioPoolThread;
import com.selnedor.game.ChoreographerThread;
import com.selnedor.game.GameApp;
import com.selnedor.game.GameDataManager;
import com.selnedor.game.GameRenderer;
import com.selnedor.game.IFilesExtractionObserver;
import com.selnedor.game.IFramePainter;
import com.selnedor.game.IScreenOffReaction;
import com.selnedor.game.ScreenReceiver;
import com.selnedor.game.util.AsyncHttpPostJSONRequest;
import com.selnedor.game.util.AsyncHttpRequest;
import com.selnedor.game.util.AvailableSpaceChecker;
import com.selnedor.game.util.AvailableSpaceChecker.StorageType;
import com.selnedor.game.util.BlockingUIThreadTask;
import com.selnedor.game.util.Emailer;
import com.selnedor.game.util.FileDownloadManagerBase;
import com.selnedor.game.util.FontRenderer;
import com.selnedor.game.util.ImageBuffer;
import com.selnedor.game.util.ShareSupport;
import com.selnedor.game.util.StorageHelper;
import com.selnedor.game.util.StringUtils;
import com.selnedor.game.util.TinyFileDownloadManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implements the sensor, screen-off, frame-painting and file-extraction callbacks so that one
 * object both drives the engine and receives its progress and device events.
 */
public abstract class GameActivityBase extends Activity implements SensorEventListener, IScreenOffReaction, IFramePainter, IFilesExtractionObserver
{
	public static final String LOADING_TIME_TAG = "LOADING_TIME";
	protected static final String TAG = "purchase";
	protected static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	protected static final int DIALOG_CANNOT_CONNECT_ID = 1;
	/**
	 * Timestamps in milliseconds used only for the loading-time log lines; later stages log their
	 * offsets from before_on_create_time.
	 */
	static public long before_lib_time = 0;
	static public long before_on_create_time = 0;
	static public long before_on_start_time = 0;
	/**
	 * Static flag, set true in onResume and false in onPause; drawFrame and playBackgroundMusic
	 * read it to decide whether the game may render or play music.
	 */
	static public boolean appInFront = false;

	static {
		before_lib_time = System.currentTimeMillis();

		// Libraries load in this order, with the optional runtime libraries before the engine
		// libraries. All loads share one try, so an UnsatisfiedLinkError skips every load after
		// the failing one and only logs the message.
		try {
			if (RuntimeConfiguration.USE_CRYSTAX) {
				System.loadLibrary("crystax");
			}
			if (RuntimeConfiguration.USE_GNUSTL_SHARED) {
				System.loadLibrary("gnustl_shared");
			}
			if (RuntimeConfiguration.USE_ODE) {
				System.loadLibrary("ode");
			}
			if (RuntimeConfiguration.USE_OPENAL) {
				System.loadLibrary("openal");
			}

			System.loadLibrary("irrlicht");
			System.loadLibrary("spookygame");
		} catch (UnsatisfiedLinkError e) {
			Log.e("LoadLibbary ERROR", e.getMessage());
		}

		long after_lib_time = System.currentTimeMillis();
		Log.i(LOADING_TIME_TAG, "Libraries loading time: " + String.valueOf(after_lib_time - before_lib_time) + "ms");
	}

	/**
	 * Counts queued nativeDrawFrame calls after GL init, capped at the limit below; once it
	 * reaches 3, drawFrame asks the UI thread to hide the splash.
	 */
	static private int s_native_draw_frame_executed_count = 0;
	static private final int native_draw_frame_calls_before_hide_splashscreen_call = 3;
	/**
	 * assetFileExists answers true only for names containing one of these substrings. The map
	 * caches the listing of each asset directory, keyed by directory path, for the life of the
	 * process.
	 */
	static final String[] s_acceptable_asset_path_parts = {"music", "sounds"};
	static Map<String, List<String>> s_asset_content_map = new HashMap<String, List<String>>();

	/**
	 * Resource ids that stay 0 until app code assigns them. onCreate, initChartboost,
	 * performHeavyInit and others pass them to getString or setImageResource, so they need real
	 * values before the activity is created.
	 */
	public static int R_APP_CHARTBOOST_ID = 0;
	public static int R_APP_CHARTBOOST_SIGNATURE = 0;
	public static int R_DEFAULT_2X = 0;
	public static int R_ICON = 0;
	public static int R_NOTIFICATION_ICON = 0;
	public static int R_PROGRESS = 0;
	public static int R_APP_AD_FREE_VERSION = 0;
	public static int R_APP_BILLING_NOT_SUPPORTED_MESSAGE = 0;
	public static int R_APP_BILLING_NOT_SUPPORTED_TITLE = 0;
	public static int R_APP_DATA_PATH = 0;
	public static int R_APP_FLURRY_ID = 0;
	public static int R_APP_ADMOB_APP_ID = 0;
	public static int R_APP_GOOGLE_ADS_ID = 0;
	public static int R_APP_GOOGLE_ADS_INTERSTITIAL_ID = 0;
	public static int R_APP_NAME = 0;
	public static int R_APP_RESTORING_TRANSACTIONS = 0;
	public static int R_APP_SOUNDS_PATH = 0;
	public static int R_APP_CANNOT_CONNECT_TITLE = 0;
	public static int R_APP_CANNOT_CONNECT_MESSAGE = 0;
	public static int R_APP_LEARN_MORE = 0;
	public static int R_APP_HELP_URL = 0;
	public static int R_APP_POCKET_CHANGE_ID = 0;
	public static int R_APP_FACEBOOK_ID = 0;

	protected Emailer m_emailer = new Emailer(this);
	protected ShareSupport m_share_support = new ShareSupport(this);

	/**
	 * Subclasses return false to stop forceFullScreen from re-applying fullscreen flags after
	 * window attribute changes.
	 */
	protected boolean needToForceFullscreen() {
		return true;
	}

	private Handler m_forceFullScreenHandler = new Handler();
	/**
	 * Runs on the UI thread via m_forceFullScreenHandler. It sets FLAG_FULLSCREEN, clears
	 * FLAG_FORCE_NOT_FULLSCREEN and requests a new layout of the GL view so the surface picks up
	 * the new window size.
	 */
	private Runnable task_ForceFullscreen = new Runnable() {
		@Override
		public void run() {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			m_glSurfaceView.requestLayout();
		}
	};

	/**
	 * Debounces: removing the pending task before posting means a burst of attribute changes
	 * within ms milliseconds results in one fullscreen re-application.
	 */
	private void forceFullScreen(int ms) {
		if (needToForceFullscreen()) {
			m_forceFullScreenHandler.removeCallbacks(task_ForceFullscreen);
			m_forceFullScreenHandler.postDelayed(task_ForceFullscreen, ms);
		}
	}

	/**
	 * Logs an analytics event and shows a modal error whose only button finishes the activity. It
	 * runs when unpacking needs more space than the chosen storage has.
	 */
	private void exitWithNotEnoughAvailableSpaceError(StorageHelper storage_helper) {
		logAnalyticsEvent("UNPACKING ERROR: Not enough space");
		StorageType storage_type = storage_helper.getStorageTypeByPath(m_gameDataPath);

		// "-" stays as the target when the data path maps to no known storage type, and then the
		// target line is left out of the message.
		String target = "-";
		if (storage_type != null) {
			if (storage_type.equals(StorageType.External)) target = "SD Card";
			else target = "Phone Internal Storage";
		}

		String available_space;
		// With a known storage type only that storage's free space is shown; otherwise both SD
		// card and internal figures are listed on separate lines.
		if (storage_type != null) {
			available_space = AvailableSpaceChecker.getAvailableSpaceInMB(storage_type) + " MB";
		} else {
			available_space =
					"\n - SD Card:  \t" + AvailableSpaceChecker.getAvailableSpaceInMB(StorageType.External) + " MB" +
							"\n - internal: \t" + AvailableSpaceChecker.getAvailableSpaceInMB(StorageType.Internal) + " MB";
		}

		AlertDialog errorDlg = new AlertDialog.Builder(this).create();
		errorDlg.setTitle("NOT ENOUGH SPACE");
		// Set Dialog Message
		errorDlg.setMessage(
				((storage_type != null) ? ("Target:    \t" + target + "\n") : "") +
						"Required:  \t" + AvailableSpaceChecker.Bytes2MB(storage_helper.getNecessarySpace()) + " MB\n" +
								"Available: \t" + available_space
				);
		// The dialog cannot be cancelled or dismissed by touching outside it, so Quit is the only
		// way out.
		errorDlg.setButton("Quit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		errorDlg.setCancelable(false);
		errorDlg.setCanceledOnTouchOutside(false);
		errorDlg.show();
	}

	/**
	 * Guards performHeavyInit so it runs at most once per activity lifetime; onDestroy resets it
	 * together with the ready flags.
	 */
	private boolean m_heavy_init_performed = false;

	/**
	 * Runs on the UI thread after onPostResume releases the waiting thread. It decides whether
	 * assets must be unpacked, adds a progress bar to the splash when they must, starts the worker
	 * that copies assets and loads audio, and creates the hidden WebView.
	 */
	private void performHeavyInit(StorageHelper storage_helper) {
		if (m_heavy_init_performed) return;
		m_heavy_init_performed = true;

		// The version code is passed to GameDataManager as text. If the package lookup fails, "0"
		// is used and the exception is swallowed.
		String sversion_code = "0";
		try {
			String package_name = getPackageName();
			PackageInfo pinfo = getPackageManager().getPackageInfo(package_name, 0);
			int version_code = pinfo.versionCode;
			sversion_code = new Integer(version_code).toString();
		} catch (Exception e) {
		}

		m_gameDataManager = new GameDataManager(this, sversion_code, getAssets());
		// Extraction is needed only when native code reports at least one packed asset file and
		// the manager finds no finished copy at m_gameDataPath; with zero files nothing is copied
		// and no progress bar is shown.
		m_dataNeedsToBeExtracted = nativeGetAssetsFileNumber() > 0 &&
				!m_gameDataManager.assetsAlreadyCopied(m_gameDataPath);

		if (m_dataNeedsToBeExtracted) {
			// On insufficient space the method returns before starting the worker thread, so
			// m_isReady2Init is never set and the game stays on the splash until the user quits.
			if (!storage_helper.isNecessarySpaceAvailable()) {
				exitWithNotEnoughAvailableSpaceError(storage_helper);
				return;
			}
			// A thin horizontal bar, 14 px high with 60 px side margins, is pinned to the bottom
			// of the splash layout; onFileExtracted advances it.
			m_progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			RelativeLayout.LayoutParams align_bottom_params = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			align_bottom_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			align_bottom_params.leftMargin = 60;
			align_bottom_params.rightMargin = 60;
			align_bottom_params.bottomMargin = 10;
			align_bottom_params.height = 14;

			m_splashRelativeLayout.addView(m_progressBar, align_bottom_params);


			// Eight radii, one x/y pair per corner, give every corner a 5 px rounding.
			float[] roundedCorners = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
			ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
			String progress_color = "#D04E02";
			pgDrawable.getPaint().setColor(Color.parseColor(progress_color));
			pgDrawable.getPaint().setStyle(Paint.Style.FILL);
			pgDrawable.getPaint().setStrokeWidth(3);
			// Wrapping the filled shape in a ClipDrawable clipped from the left makes the visible
			// fill width follow the bar's progress level, while the stroked background below draws
			// the outline.
			ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			m_progressBar.setProgressDrawable(progress);

			ShapeDrawable pgBackgroundDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
			pgBackgroundDrawable.getPaint().setColor(Color.parseColor(progress_color));
			pgBackgroundDrawable.getPaint().setStyle(Paint.Style.STROKE);
			pgBackgroundDrawable.getPaint().setStrokeWidth(3);
			m_progressBar.setBackgroundDrawable(pgBackgroundDrawable);
		}

		// The worker does the slow I/O off the UI thread. It copies assets, fills the sound map,
		// preloads music, then sets m_isReady2Init so the next drawFrame call starts GL
		// initialisation.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The copied check is repeated here, so a finished copy is never redone even when
				// extraction was not judged necessary above.
				if (!m_gameDataManager.assetsAlreadyCopied(m_gameDataPath))
					m_gameDataManager.copyAssetsToInternalStorage(m_gameDataPath, getString(R_APP_DATA_PATH));
				fillSoundsMap();
				preloadAllMusic();
				m_isReady2Init = true;
			}
		});
		t.start();

		// Unless a subclass disables it, a full-screen WebView with JavaScript enabled is added
		// above the content but kept GONE until a banner, HTML file or inline content is shown.
		if (!inner_disable_web_view()) {
			m_webView = new WebView(this);
			m_webView.setId(View.NO_ID);
			m_webView.getSettings().setJavaScriptEnabled(true);
			m_webViewClient = createWebClient();
			m_webView.setWebViewClient(m_webViewClient);
			m_webView.setVisibility(View.GONE);
			addContentView(m_webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Hook for subclasses; returning true makes getAdMobBannerSize report 0x0 and keeps
	 * setBannerVisible from creating an AdView.
	 */
	protected boolean inner_disable_ad_banner() {
		return false;
	}

	/**
	 * Hook for subclasses; returning true leaves m_webView null, and every WebView method here
	 * then does nothing.
	 */
	protected boolean inner_disable_web_view() {
		return false;
	}

	protected boolean inner_disable_scoreloop() {
		return false;
	}

	public boolean isRunningOnWearDevice() {
		return false;
	}

	/**
	 * Subclasses may return their own client to intercept WebView navigation.
	 */
	protected BaseWebViewClient createWebClient() {
		return new BaseWebViewClient(this);
	}

	/**
	 * On API 23 and later it asks for the permission only when it is not yet granted. Earlier
	 * versions, and a null permission, return without doing anything.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void makeSurePermissionIsGranted(String permission) {
		if (permission == null) return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				Log.v("permission", "Permission " + permission + " is granted");
			} else {
				Log.v("permission", "Permission " + permission + " is not granted");
				requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
			}
		}
	}

	/**
	 * Request code used by makeSurePermissionIsGranted and matched in onRequestPermissionsResult.
	 */
	private static final int PERMISSION_REQUEST_CODE = 13927;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only a grant of the first permission under this class's request code is logged; denials
		// and other codes pass through silently.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// the result arrays are empty when the request was interrupted
		if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.v(TAG, "Permission: " + permissions[0] + " was " + grantResults[0]);
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Start time that later loading-time log lines measure from.
		before_on_create_time = System.currentTimeMillis();

		super.onCreate(savedInstanceState);

		// Keeps the screen from dimming while the activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// initChartboost also forwards the Chartboost id and signature to native code.
		initChartboost();

		// Admob app id configuration
		int admob_id_res = this.getResources().getIdentifier("admob_app_id", "string", this.getPackageName());
		// The AdMob app id is looked up by name at runtime, so a build without an "admob_app_id"
		// string skips MobileAds initialisation.
		if (admob_id_res != 0) {
			String admob_id = getString(admob_id_res);
			MobileAds.initialize(getApplicationContext(), admob_id);
		}
		// limit the rendering resolution to 720 pixels on the smaller display side
		Point screen_size = getDisplaySize();
		int display_minimal_side = screen_size.x;
		if (display_minimal_side > screen_size.y)
			display_minimal_side = screen_size.y;

		// Only displays whose shorter side exceeds 720 px are scaled. For 1080x1920 the aspect is
		// 720/1080 = 0.667, so the GL surface becomes 720x1280 and touch coordinates are
		// multiplied by 0.667; on 720x1280 and smaller the aspect stays 1.
		if (display_minimal_side > 720) {
			float aspect_orig_ideal = 720.0f / display_minimal_side;
			m_screen_resolution_change_aspect.x = aspect_orig_ideal;
			m_screen_resolution_change_aspect.y = aspect_orig_ideal;
		}

		Log.i("create", String.valueOf(screen_size.x) + "x" + String.valueOf(screen_size.y + " aspect: " + String.valueOf(m_screen_resolution_change_aspect.x)));

		// sensors init
		m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Either sensor may be absent; onResume registers both and onPause unregisters them.
		m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		m_magnetic = m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// Screen-off broadcasts reach onScreenOff through this receiver. onPause unregisters it
		// and onResume registers it again.
		m_screenReceiver = new ScreenReceiver(this);
		registerReceiver(m_screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

		// Flurry is initialised here, but sessions start and end in onStart and onStop.
		FlurryAgent.init(this, getString(R_APP_FLURRY_ID));

		// The audio thread is started before any asset loading, because the heavy-init worker
		// feeds sounds and music into it.
		m_audioPool = new AudioPoolThread();
		m_audioPool.start();

		// The renderer receives this activity for both constructor arguments. As the
		// IFramePainter, this activity supplies drawFrame.
		m_renderer = new GameRenderer(this, this);
		m_glSurfaceView = new GLSurfaceView(getApplication());

		m_glSurfaceView.setRenderer(m_renderer);

		// A ChoreographerThread paces rendering only on non-Amazon builds with API 16 or later.
		// onPause and onResume pick the same branch, so they either toggle this thread or switch
		// the GL render mode.
		if (!RuntimeConfiguration.BUILD_TYPE_AMAZON && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Log.i("GLView", "choreographer thread CREATE");
			m_choreographer_thread = new ChoreographerThread(m_glSurfaceView);
			m_choreographer_thread.start();
		}

		// The GL view must be the content view before updateGLSurfaceResolution, because that
		// method only acts when m_glSurfaceView is non-null.
		setContentView(m_glSurfaceView);

		updateGLSurfaceResolution();

		// splash screen
		RelativeLayout splash = new RelativeLayout(this);

		// hideSplashScreen and isSplashScreenVisible read this field under the activity lock; it
		// becomes null once the splash is hidden.
		m_splashRelativeLayout = splash;


		ImageView splashScreen = new ImageView(this);

		// A mipmap named "splash" wins when present; otherwise the R_DEFAULT_2X image is used.
		int splash_screen_image_id = getResources().getIdentifier("splash", "mipmap", getPackageName());
		if (splash_screen_image_id != 0) {
			splashScreen.setImageResource(splash_screen_image_id);
		} else {
			splashScreen.setImageResource(R_DEFAULT_2X);
		}


		RelativeLayout.LayoutParams image_layout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		image_layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		splash.addView(splashScreen, image_layout);

		// The splash is added as a second content view over the GL view, so it covers rendering
		// until hidden.
		this.addContentView(splash, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_fontRenderer = new FontRenderer();

		// The helper is given the unpacked asset size reported by native code, which it uses to
		// pick storage and to check for enough free space.
		final StorageHelper storage_helper = new StorageHelper(this, nativeGetAssetsUnpackedSize());

		// These paths are fixed here, before heavy init or nativeInit in onStart reads them.
		m_gameExternalStorageDataPath = storage_helper.getPathOnExternalStorage();
		m_gameDataPath = storage_helper.getPathOnStorage();
		m_gameWriteablePath = getBaseContext().getFilesDir().getPath();
		m_gameAPKPath = this.getBaseContext().getPackageResourcePath();

		m_file_download_manager = new TinyFileDownloadManager(this);

		// This thread blocks until onPostResume signals, then hands performHeavyInit to the UI
		// thread. Heavy work therefore starts only after the activity has been resumed and the
		// splash has had a chance to show.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				m_can_start_heavy_init.doWait();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long before_heavy_init_time = System.currentTimeMillis() - before_on_create_time;
						performHeavyInit(storage_helper);
						long after_heavy_init_time = System.currentTimeMillis() - before_on_create_time;

						Log.i(LOADING_TIME_TAG, "Heavy init start: " + String.valueOf(before_heavy_init_time)
								+ "ms, took: " + String.valueOf(after_heavy_init_time - before_heavy_init_time) + "ms");
					}
				});
			}
		});
		t.start();

		long after_on_create_time = System.currentTimeMillis();
		Log.i(LOADING_TIME_TAG, "onCreate start: " + String.valueOf(before_on_create_time - before_lib_time) + "ms, took: " + String.valueOf(
				after_on_create_time - before_on_create_time) + "ms");
	}

	/**
	 * Returns the shared PointF itself, not a copy, so callers must not modify it.
	 */
	protected final PointF screenResolutionChangeAspect() {
		return m_screen_resolution_change_aspect;
	}

	/**
	 * Smart-banner pixel size scaled into render-surface coordinates. For a 180 px high banner
	 * with aspect 0.667, the reported height is 120.
	 */
	protected Point getAdMobBannerSize() {

		if (inner_disable_ad_banner())
			return new Point();
		int width = AdSize.SMART_BANNER.getWidthInPixels(this);
		int height = AdSize.SMART_BANNER.getHeightInPixels(this);
		Log.d("AdMob", "smart_banner_original( w:" + width + ", h: " + height + ")");
		float smart_banner_w = width * m_screen_resolution_change_aspect.x;
		float smart_banner_h = height * m_screen_resolution_change_aspect.y;
		Log.d("AdMob", "smart_banner_scaled( w:" + (int) smart_banner_w + ", h: " + (int) smart_banner_h + ")");
		return new Point((int) smart_banner_w, (int) smart_banner_h);
	}

	/**
	 * Forwards purchase updates to native code; the base class has no billing of its own.
	 */
	public void purchaseStateChanged(String itemId, int state) {
		nativeOnPurchaseStateChanged(itemId, state);
	}

	/**
	 * No-op default for subclasses with real billing; getProductPrice likewise always returns
	 * "0.00" here.
	 */
	public void rerequestProductsDetails() {
	}

	public String getProductPrice(String sku) {
		return "0.00";
	}

	private TinyFileDownloadManager m_file_download_manager = null;

	/**
	 * The int from native code indexes ExecThreadType by ordinal. Negative or too-large values
	 * fall back to ETT_DEFAULT, and with no download manager the result is 0.
	 */
	public long enqueueDownload(String remote_fname, String local_fname, int exec_thread_type) {
		if (m_file_download_manager != null) {
			FileDownloadManagerBase.ExecThreadType[] thread_type_array
					= FileDownloadManagerBase.ExecThreadType.values();
			FileDownloadManagerBase.ExecThreadType thread_type = FileDownloadManagerBase.ExecThreadType.ETT_DEFAULT;
			if (exec_thread_type >= 0 && exec_thread_type < thread_type_array.length)
				thread_type = thread_type_array[exec_thread_type];
			return m_file_download_manager.enqueueDownload(remote_fname, local_fname, thread_type);
		}
		return 0;
	}

	/**
	 * Leaves the banner alone while the splash or the WebView is showing; otherwise it shows the
	 * banner only if native code both allows Java banners and wants one now.
	 */
	private void updateBannerVisibility() {
		if (isSplashScreenVisible()) return;
		if ((m_webView != null) && m_webView.isShown()) return;
		setBannerVisible(nativeJavaBannerAdsEnabled() &&
				nativeShouldShowBannerCurrently());

	}

	/**
	 * Synchronized with isSplashScreenVisible. Setting the field to null after hiding makes the
	 * hidden callback fire at most once, even if several hide requests are queued.
	 */
	private synchronized void hideSplashScreen() {
		if (m_splashRelativeLayout != null &&
				m_splashRelativeLayout.getVisibility() == View.VISIBLE) {
			m_splashRelativeLayout.setVisibility(View.GONE);
			m_splashRelativeLayout = null;

			onSplashHidden_private();
		}
	}

	/**
	 * Hook run on the GL thread after the splash is gone and music has been resumed.
	 */
	protected void onSplashHidden() {
	}

	/**
	 * Queued on the GL thread so the native checks and the subclass hook run there. The music
	 * paused during GL init resumes here.
	 */
	private void onSplashHidden_private() {
		m_glSurfaceView.queueEvent(new java.lang.Runnable() {
			public void run() {
				if (nativeIsFree()) {
					updateBannerVisibility();
				}

				pauseBackgroundMusic(false);

				onSplashHidden();
			}
		});
	}

	/**
	 * Touch coordinates are multiplied by the render aspect so native code gets surface pixels,
	 * and each event is replayed on the GL thread. Events are dropped until the engine is ready,
	 * but true is always returned.
	 */
	public boolean onTouchEvent(MotionEvent me) {
		if (isReady()) {
			final int action = me.getActionMasked();
			// A move event may carry several pointers, so each active pointer is sent separately.
			if (action == MotionEvent.ACTION_MOVE) {
				synchronized (this) {
					final PointF aspect = screenResolutionChangeAspect();
					runOnGlSurface(new Runnable() {
						public void run() {
							int count = me.getPointerCount();
							for (int i = 0; i < count; ++i) {
								nativeSendEvent(action, me.getPointerId(i), me.getX(i) * aspect.x, me.getY(i) * aspect.y);
							}
						}
					});
				}
			} else {
				// Down, up and pointer events concern only the pointer at the action index. Its
				// coordinates and id are read now, on the UI thread, and copied into the queued
				// task.
				final int ai = me.getActionIndex();
				final PointF aspect = screenResolutionChangeAspect();
				final float x = me.getX(ai) * aspect.x;
				final float y = me.getY(ai) * aspect.y;
				final int id = me.getPointerId(ai);
				runOnGlSurface(new Runnable() {
					public void run() {
						nativeSendEvent(action, id, x, y);
					}
				});
			}
		}
		return true;
	}

	/**
	 * Menu goes straight to native code. Back asks native code whether it consumed the key, and
	 * only an unconsumed key falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (isReady()) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					nativeContextMenu();

					break;
				case KeyEvent.KEYCODE_BACK:
				{

					// The callable queues nativeMenuBack on the GL thread and waits up to 100 ms
					// for the answer. If native code has not finished by then, it returns the last
					// value of m_is_back_processed.
					Callable<Boolean> task_impl = new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							Runnable service_task = new Runnable() {
								public void run() {
									try {
										m_is_back_processed = nativeMenuBack();
									} catch (Exception e) {
										m_is_back_processed = false;
									}

									// Inside the anonymous Runnable, "this" is service_task
									// itself, so this notify wakes the wait below on the same
									// monitor.
									synchronized (this) {
										notify();
									}
								}
							};

							// The lock is taken before queueing, so the GL thread cannot notify
							// before this thread has started waiting and the signal is not lost.
							synchronized (service_task) {
								runOnGlSurface(service_task);
								try {
									service_task.wait(100);
								}
								catch (InterruptedException e) {
								}
							}

							return m_is_back_processed;
						}
					};

					BlockingUIThreadTask<Boolean> menuBackTask = new BlockingUIThreadTask<Boolean>(
						this, false, task_impl, 100);

					// A true result means native code handled back, so the key is consumed and the
					// activity is not finished.
					if (menuBackTask.execute()) {
						return true;
					}
				}
				break;
				default:
					break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the WebView on the UI thread, clears its history and recomputes banner visibility; it
	 * does nothing if the view is null or not shown.
	 */
	public void exitWebView() {
		exitWebView(m_webView);
	}

	public void exitWebView(final WebView web_view) {
		runOnUiThread(new Runnable() {
			public void run() {
				if ((web_view != null) && web_view.isShown()) {
					web_view.setVisibility(View.GONE);
					web_view.clearHistory();

					setBannerVisible(nativeJavaBannerAdsEnabled() &&
							nativeShouldShowBannerCurrently());
				}
			}

		});
	}

	public boolean isWebViewShown() {
		return isWebViewShown(m_webView);
	}

	/**
	 * A null WebView counts as not shown.
	 */
	public boolean isWebViewShown(WebView web_view) {
		return (web_view != null) ? web_view.isShown() : false;
	}

	public void loadInsideWebView(String content, String base_url) {
		loadInsideWebView(m_webView, content, base_url);
	}

	/**
	 * The banner is hidden at once on the calling thread, and the view is shown on the UI thread.
	 * A null content just re-shows the previous page.
	 */
	public void loadInsideWebView(final WebView web_view, final String content, final String base_url) {

		setBannerVisible(false);
		runOnUiThread(new Runnable() {
			public void run() {
				if (web_view != null) {
					web_view.setVisibility(View.VISIBLE);

					if (content == null) {
						Log.i("WebView", "content is null - just show old content");
						return;
					}

					String baseUrl = (base_url == null || base_url.isEmpty()) ?
							getWritablePath() : base_url;

					if (baseUrl.startsWith(File.separator))
						baseUrl = "file://" + baseUrl;
					else
						baseUrl = "file:///" + baseUrl;

					if (!baseUrl.endsWith(File.separator)) {
						baseUrl += File.separator;
					}

					// An invalid base URL is only logged; loading continues with it.
					if (!URLUtil.isValidUrl(baseUrl)) {
						Log.d("WebView", "[" + baseUrl + "] is invalid");
					}

					// A null MIME type lets the WebView treat the content as HTML.
					web_view.loadDataWithBaseURL(baseUrl, content, null, "UTF-8", null);
				}
			}

		});
	}

	/**
	 * Pausing clears appInFront, stops download, ad, WebView and sensor activity, and, if the
	 * engine is ready, pauses native code and stops continuous rendering.
	 */
	@Override
	protected void onPause() {
		if (m_adView != null)
			m_adView.pause();

		super.onPause();
		appInFront = false;

		if (m_file_download_manager != null)
			m_file_download_manager.onPause();

		Chartboost.onPause(this);
		if ((m_webView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))
			m_webView.onPause();

		if (m_sensorManager != null) {
			m_sensorManager.unregisterListener(this, m_accelerometer);
			m_sensorManager.unregisterListener(this, m_magnetic);
			m_sensorManager.unregisterListener(this);
		}

		if (m_screenReceiver != null)
			unregisterReceiver(m_screenReceiver);

		if (isReady()) {

			m_glSurfaceView.queueEvent(new java.lang.Runnable() {
				public void run() {
					// Native code is told whether the screen was still on, so a screen-off pause
					// can be told apart from leaving the app.
					nativePause(m_isScreenOn);
				}
			});

			// Without the choreographer thread, switching to RENDERMODE_WHEN_DIRTY is what stops
			// the frame loop; onResume switches back to continuous rendering.
			if (RuntimeConfiguration.BUILD_TYPE_AMAZON || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (m_glSurfaceView.getRenderMode() != GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
							m_glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
							m_glSurfaceView.setWillNotDraw(true);
						}
					}
				});
			}
			else {
				Log.i("GLView", "choreographer thread PAUSE");
				if (m_choreographer_thread != null)
					m_choreographer_thread.pauseRendering();
			}
		}
	}

	/**
	 * Each window attribute change re-applies fullscreen 100 ms later, debounced in
	 * forceFullScreen.
	 */
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		forceFullScreen(100);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d("on", "onAttachedToWindow");
	}

	private Handler m_forceGLSurfaceSizeUpdateHandler = new Handler();
	private Runnable task_ForceGLSurfaceSizeUpdate = new Runnable() {
		@Override
		public void run() {
			updateGLSurfaceResolution();
		}
	};

	/**
	 * Debounced like forceFullScreen: several configuration, focus or resume events within 100 ms
	 * lead to one resize.
	 */
	private void forceGLSurfaceSizeUpdate(int ms) {
		m_forceGLSurfaceSizeUpdateHandler.removeCallbacks(task_ForceGLSurfaceSizeUpdate);
		m_forceGLSurfaceSizeUpdateHandler.postDelayed(task_ForceGLSurfaceSizeUpdate, ms);
	}

	/**
	 * getSize exists from API 13; older devices use the deprecated width and height getters.
	 */
	private Point getDisplaySize() {
		Point size = new Point();
		Display display = this.getWindowManager().getDefaultDisplay();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.set(display.getWidth(), display.getHeight());
		}
		return size;
	}

	/**
	 * Fixes the GL surface buffer size to the display size times the render aspect, so the surface
	 * renders at most 720 px on its shorter side and is scaled up to the view. Wear devices, as
	 * reported by isRunningOnWearDevice, keep their default size.
	 */
	private void updateGLSurfaceResolution() {
		if (isRunningOnWearDevice()) {
			Log.d("screen resolution update", "executed on wearable device -> do nothing");
		} else if (m_glSurfaceView != null) {
			final PointF aspect = screenResolutionChangeAspect();
			Point screen_size = getDisplaySize();

			final float width = screen_size.x * aspect.x;
			final float height = screen_size.y * aspect.y;

			Log.i("resolution", "update: " + String.valueOf(width) + "x" + String.valueOf(height));
			m_glSurfaceView.getHolder().setFixedSize((int) width, (int) height);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("on", "onConfigurationChanged" + ": orientation = " + (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "vertical"));
		// The display size changes with orientation, so the surface is resized 100 ms later.
		forceGLSurfaceSizeUpdate(100);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Low-memory warnings are handed to native code on the GL thread.
		runOnGlSurface(new Runnable() {
			public void run() {
				nativeOnLowMemory();
			}
		});
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// Only levels from TRIM_MEMORY_RUNNING_LOW upward, including the UI-hidden and background
		// levels, reach native code; milder trims are ignored.
		if (level >= TRIM_MEMORY_RUNNING_LOW)
			runOnGlSurface(new Runnable() {
				public void run() {
					nativeOnLowMemory();
				}
			});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("on", "onWindowFocusChanged(" + String.valueOf(hasFocus) + ")");
		if (hasFocus) {
			// Regaining focus can follow a system overlay that changed the window, so the surface
			// size is recomputed.
			forceGLSurfaceSizeUpdate(100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("GameActivityBase", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// The share helper gets the result first; only results it does not claim reach the default
		// handler.
		if (m_share_support == null || !m_share_support.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Mirrors onPause: it marks the app in front and the screen on, re-registers sensors and the
	 * screen receiver, and, when ready, resumes native code and rendering. Any pending
	 * notification alarms are then cancelled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (m_adView != null)
			m_adView.resume();

		appInFront = true;

		if (m_file_download_manager != null)
			m_file_download_manager.onResume();

		Chartboost.onResume(this);
		if ((m_webView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))
			m_webView.onResume();

		m_scoreloopActivityDisplayed = false;

		// Reset on every resume, because only the screen-off receiver sets it false.
		m_isScreenOn = true;
		if (m_sensorManager != null) {
			m_sensorManager.registerListener(this, m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
			m_sensorManager.registerListener(this, m_magnetic, SensorManager.SENSOR_DELAY_GAME);
		}

		if (m_screenReceiver != null)
			registerReceiver(m_screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

		if (isReady()) {

			m_glSurfaceView.queueEvent(new java.lang.Runnable() {
				public void run() {
					nativeResume();
				}
			});

			if (RuntimeConfiguration.BUILD_TYPE_AMAZON || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (m_glSurfaceView.getRenderMode() != GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
							m_glSurfaceView.setRenderMode(
									GLSurfaceView.RENDERMODE_CONTINUOUSLY);
							m_glSurfaceView.setWillNotDraw(false);
						}

					}

				});
			} else {
				Log.i("GLView", "choreographer thread RESUME");
				if (m_choreographer_thread != null) {
					m_choreographer_thread.resumeRendering();
				}
			}
		}

		// Alarms scheduled by fireNotification while the game was away are dropped once the player
		// is back.
		cancelAllScheduledNotifications();
	}

	/**
	 * For each type native code reports, it rebuilds the same broadcast PendingIntent that
	 * fireNotification creates, with the same action "com.shs.<type>" and request code 0, and
	 * cancels its alarm.
	 */
	public void cancelAllScheduledNotifications() {
		String[] notification_types = nativeGetRegisteredNotificationTypes();
		Log.i("SHS_Notification", "cancel " + String.valueOf(notification_types.length) + " notifications...");
		for (String notification_type : notification_types) {
			Intent intent = new Intent(this, AlarmReceiver.class);
			intent.setAction("com.shs." + notification_type);
			// FLAG_NO_CREATE returns null when no such pending intent exists, so only alarms that
			// were actually scheduled are cancelled.
			PendingIntent notification_intent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
			if (notification_intent != null) {
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.cancel(notification_intent);
				Log.i("SHS_Notification", notification_type + " notifications canceled!");
			}
		}

	}

	/**
	 * Runs after every resume. While the engine is not ready it releases the heavy-init thread;
	 * WaitNotify keeps only one pending signal, so repeated resumes before the wait add nothing.
	 * It then pre-caches the three Chartboost ad locations and schedules a surface resize.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (!isReady()) {
			m_can_start_heavy_init.doNotify();
		}

		// cache the chartboost interstitial for the home screen call
		if (!Chartboost.hasInterstitial(chartboost_location_interstitial)) {
			Chartboost.cacheInterstitial(chartboost_location_interstitial);
		}

		if (!Chartboost.hasInterstitial(chartboost_location_video)) {
			Chartboost.cacheInterstitial(chartboost_location_video);
		}

		if (!Chartboost.hasRewardedVideo(chartboost_location_rewarded_video)) {
			Chartboost.cacheRewardedVideo(chartboost_location_rewarded_video);
		}

		forceGLSurfaceSizeUpdate(100);
	}

	@Override
	protected void onStart() {
		// Logged as an offset from onCreate's start time.
		before_on_start_time = System.currentTimeMillis() - before_on_create_time;
		Log.i(LOADING_TIME_TAG, "onStart start: " + String.valueOf(before_on_start_time) + "ms");

		super.onStart();

		// "0.0.0" is reported to Flurry when the package lookup fails.
		String app_version = "0.0.0";
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			app_version = pInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.v("get_package_version_error", e.getMessage());
		}

		FlurryAgent.setVersionName(app_version);
		FlurryAgent.onStartSession(this, getString(R_APP_FLURRY_ID));

		String allPackageNames = "";
		// Package names of all installed apps are concatenated with no separator, for example
		// "com.a.xcom.b.y", and passed to native code.
		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			allPackageNames += packageInfo.packageName;
		}

		Display display =  ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		// nativeInit runs on every onStart, on the UI thread, with the data and save paths, the
		// locale language and the longer display side; for a 1080x1920 display that side is 1920.
		nativeInit(getAssets(), m_gameDataPath, m_gameWriteablePath
				, getResources().getConfiguration().locale.getLanguage()
				, allPackageNames
				, Math.max(display.getWidth(), display.getHeight()));
		Chartboost.onStart(this);

		if (!Chartboost.hasInterstitial(chartboost_location_video)) {
			Chartboost.cacheInterstitial(chartboost_location_video);
		}

		// cache the chartboost interstitial for the home screen call
		if (!Chartboost.hasInterstitial(chartboost_location_interstitial)) {
			Chartboost.cacheInterstitial(chartboost_location_interstitial);
		}

		if (!Chartboost.hasRewardedVideo(chartboost_location_rewarded_video)) {
			Chartboost.cacheRewardedVideo(chartboost_location_rewarded_video);
		}
	}

	/**
	 * Sensors are unregistered again, Chartboost and the Flurry session are stopped, and
	 * nativeStop is queued on the GL thread.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (m_sensorManager != null) {
			m_sensorManager.unregisterListener(this, m_accelerometer);
			m_sensorManager.unregisterListener(this, m_magnetic);
			m_sensorManager.unregisterListener(this);
		}

		Chartboost.onStop(this);
		FlurryAgent.onEndSession(this);

		m_glSurfaceView.queueEvent(new java.lang.Runnable() {
			public void run() {
				nativeStop();
			}
		});
	}

	/**
	 * Releases audio, ads and the WebView, resets the readiness flags, lets native code clean up
	 * on the GL thread, and then kills the whole process.
	 */
	@Override
	protected void onDestroy() {
		if (m_audioPool != null) {
			m_audioPool.reset();
			m_audioPool = null;
		}

		if (m_adView != null)
			m_adView.destroy();

		if (m_webView != null) {
			m_webView.removeAllViews();
			m_webView.destroy();
			m_webView = null;
		}

		Chartboost.onDestroy(this);

		super.onDestroy();

		System.gc();

		// The flags are cleared only when the engine had become ready; an activity destroyed
		// during loading keeps its values, but the process ends below anyway.
		if (isReady()) {
			m_isReady = false;
			m_isReady2Init = false;
			m_heavy_init_performed = false;
		}

		// As in onKeyDown, "this" inside the runnable is destroy_task, so this notify wakes the
		// one-second wait below.
		Runnable destroy_task = new java.lang.Runnable() {
			public void run() {
				nativeOnGameActivityDestroy();
				synchronized (this) {
					notify();
				}
			}
		};

		// The process is killed below only after native code has cleaned up, or after a second.
		synchronized (destroy_task) {
			m_glSurfaceView.queueEvent(destroy_task);
			try {
				destroy_task.wait(1000);
			} catch (InterruptedException e) {
			}
		}

		System.runFinalization();
		System.gc();

		// Killing the process also tears down native state and the static fields here, so each new
		// launch starts from a fresh process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onBackPressed() {
		// Chartboost gets the first chance to consume back, for example to close a showing ad.
		if (!Chartboost.onBackPressed())
			super.onBackPressed();
	}

	/**
	 * The screen-off receiver calls this. Clearing m_isScreenOn makes drawFrame yield and
	 * playBackgroundMusic refuse, and the current music is stopped.
	 */
	@Override
	public void onScreenOff() {
		setScreenOnState(false);
		stopBackgroundMusic();
	}

	private void setScreenOnState(boolean is_screen_on) {
		m_isScreenOn = is_screen_on;
	}

	/**
	 * Signal from onPostResume to the heavy-init thread started in onCreate.
	 */
	private WaitNotify m_can_start_heavy_init = new WaitNotify();

	/**
	 * Called once per frame; its return value reports whether the engine is ready. It passes
	 * through three stages: waiting for assets, queueing nativeInitGL once, then queueing
	 * nativeDrawFrame each call. Native work is always queued on the GL thread, never run inline.
	 */
	@Override
	public boolean drawFrame() {
		// Before the engine is ready, frames are processed even when the app is in the background
		// or the screen is off, so loading can finish. After that, such frames only queue
		// nativeYield.
		if ((appInFront && m_isScreenOn) || !isReady()) {
			// The flag is cleared at once, so nativeInitGL is queued exactly once per time the
			// heavy-init worker sets it. The surface frame size is scaled by the aspect, for
			// example 1080x1920 becoming 720x1280.
			if (m_isReady2Init) {
				m_isReady2Init = false;
				final PointF aspect = screenResolutionChangeAspect();
				final float width = m_glSurfaceView.getHolder().getSurfaceFrame().width() * aspect.x;
				final float height = m_glSurfaceView.getHolder().getSurfaceFrame().height() * aspect.y;

				Log.i("init", String.valueOf(width) + "x" + String.valueOf(height));

				m_glSurfaceView.queueEvent(new java.lang.Runnable() {
					public void run() {
						long t0 = System.currentTimeMillis() - before_on_create_time;
						nativeInitGL((int) width, (int) height);
						long t1 = System.currentTimeMillis() - before_on_create_time;
						Log.i(LOADING_TIME_TAG, "nativeInitGL start: " + String.valueOf(t0) + "ms, took: "
								+ String.valueOf(t1 - t0) + "ms");

						pauseBackgroundMusic(true);

						// Becomes true only after nativeInitGL returns on the GL thread; until
						// then the else branch below cannot queue draw calls.
						m_isReady = true;

						// Resetting the counter to 0 after init means the splash stays up until
						// three draw calls have been queued after GL init.
						s_native_draw_frame_executed_count = 0;
					}
				});
			} else if (isReady()) {
				// The counter counts queued calls, not finished native frames, and stops at 3, so
				// it cannot overflow.
				if (s_native_draw_frame_executed_count < native_draw_frame_calls_before_hide_splashscreen_call) {
					++s_native_draw_frame_executed_count;
				}

				m_glSurfaceView.queueEvent(new java.lang.Runnable() {
					public void run() {
						nativeDrawFrame();
					}
				});
			}

			// The splash is hidden on the UI thread; hideSplashScreen checks visibility again, so
			// repeated requests from several frames do no harm.
			if (isReady() &&
					s_native_draw_frame_executed_count >= native_draw_frame_calls_before_hide_splashscreen_call &&
					isSplashScreenVisible()) {
				runOnUiThread(new Runnable() {
					public void run() {
						hideSplashScreen();
						long t0 = System.currentTimeMillis() - before_on_create_time;
						Log.i(LOADING_TIME_TAG, "Hide splash screen: " + String.valueOf(t0) + "ms (after onCreate)");
					}
				});
			}
		} else {
			// While in the background after init, native code gets a yield call instead of a
			// frame.
			m_glSurfaceView.queueEvent(new java.lang.Runnable() {
				public void run() {
					nativeYield();
				}
			});
		}

		return isReady();
	}

	public boolean isReady() {
		return m_isReady;
	}

	/**
	 * Synchronized with hideSplashScreen so the null check and the visibility read see a
	 * consistent field.
	 */
	public final synchronized boolean isSplashScreenVisible() {
		return (m_splashRelativeLayout != null &&
				m_splashRelativeLayout.getVisibility() == View.VISIBLE);
	}

	/**
	 * Checks the asset archive only for names containing "music" or "sounds"; other names return
	 * false without a lookup. The parent directory's file list is cached, so each directory is
	 * listed at most once per process.
	 */
	public boolean assetFileExists(String asset_name) {
		boolean asset_exists = false;

		boolean is_acceptable_asset_path = false;
		for (String path_part : s_acceptable_asset_path_parts) {
			if (asset_name.contains(path_part)) {
				is_acceptable_asset_path = true;
				break;
			}
		}

		if (!is_acceptable_asset_path)
			return asset_exists;

		// Splits at the last separator. For example, "sounds/fx/hit.ogg" gives dir "sounds/fx" and
		// search "hit.ogg", while a name without a separator is searched in the asset root "".
		String normalized_asset_name = StringUtils.trimPathSeparators(asset_name);
		String dir = "";
		String search = normalized_asset_name;
		int separator_pos = normalized_asset_name.lastIndexOf(File.separatorChar);
		if (separator_pos != -1) {
			dir = normalized_asset_name.substring(0, separator_pos);
			search = normalized_asset_name.substring(separator_pos + 1);
		}

		// If listing the directory throws, nothing is cached, false is returned, and the next call
		// tries the listing again.
		if (!s_asset_content_map.containsKey(dir)) {
			AssetManager assets = getAssets();
			try {
				String[] results = assets.list(dir);
				s_asset_content_map.put(dir, Arrays.asList(results));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (s_asset_content_map.containsKey(dir)) {
			asset_exists = s_asset_content_map.get(dir).contains(search);
		}

		Log.d("assets", "assetFileExists( " + asset_name + " ) -> " + asset_exists);
		return asset_exists;
	}

	/**
	 * Returns null for names that assetFileExists rejects or that fail to open, so callers must
	 * handle null.
	 */
	protected AssetFileDescriptor getAssetFileDescriptor(String file_name) {
		AssetFileDescriptor descriptor = null;

		if (!assetFileExists(file_name)) return descriptor;

		try {
			descriptor = getAssets().openFd(StringUtils.trimPathSeparators(file_name));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return descriptor;
	}

	/**
	 * Both loaders do nothing once onDestroy has cleared m_audioPool.
	 */
	protected final void fillSoundMap(String soundPath) {
		if (m_audioPool != null) {
			m_audioPool.soundLoad(this, soundPath);
		}
	}

	protected final void loadBackgroundMusic(String folderPath) {
		if (m_audioPool != null) {
			m_audioPool.musicLoad(this, folderPath);
		}
	}

	/**
	 * Subclasses load their music here. The heavy-init worker calls it off the UI thread, after
	 * the sound map has been filled.
	 */
	protected abstract void preloadAllMusic();

	/**
	 * Requests made while the app is in the background or the screen is off are dropped, not
	 * queued for later.
	 */
	public void playBackgroundMusic(String soundFileName, float volume, boolean looped) {
		if (m_audioPool != null && appInFront && m_isScreenOn) {
			m_audioPool.musicPlay(soundFileName, volume, looped);
		}
	}

	/**
	 * Private helper: true pauses, false resumes. GL init pauses the preloaded music and
	 * onSplashHidden_private resumes it.
	 */
	private void pauseBackgroundMusic(boolean pause) {
		if (m_audioPool != null) {
			if (pause) {
				m_audioPool.musicPause();
			} else {
				m_audioPool.musicResume();
			}
		}
	}

	public void stopBackgroundMusic() {
		if (m_audioPool != null) {
			m_audioPool.musicStop();
		}
	}

	public void setMusicVolume(float volume) {
		if (m_audioPool != null) {
			m_audioPool.setMusicVolume(volume);
		}
	}

	public void playSoundEffect(String soundFileName, boolean loop, float gain, float pitch) {
		if (m_audioPool != null) {
			m_audioPool.soundPlay(soundFileName, loop, gain, pitch);
		}
	}

	public void stopAllSoundEffectsWithName(String soundFileName) {
		if (m_audioPool != null) {
			m_audioPool.soundStop(soundFileName);
		}
	}

	public boolean isMusicActuallyPlaying() {
		if (m_audioPool == null)
			return false;
		return m_audioPool.isMusicPlaying();
	}

	public void pauseMusicPlayback() {
		if (m_audioPool != null) {
			m_audioPool.musicPause();
		}
	}

	public void resumeMusicPlaybackIfPaused() {
		if (m_audioPool != null) {
			m_audioPool.musicResume();
		}
	}

	public void vibrateDevice(long ms) {
		Log.d("vibrator", "vibrate: " + ms + "ms");
		Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		// Devices without a vibrator, or without the service, are skipped silently.
		if (vibrator != null && vibrator.hasVibrator()) {
			Log.d("vibrator", "-> vibrate: " + ms + "ms");
			vibrator.vibrate(ms);
		}
	}

	/**
	 * Target visibility, recorded before the UI-thread task runs and read inside it.
	 */
	private int m_adViewVisible = View.GONE;

	/**
	 * Showing is refused when native code disables Java banners; hiding is always allowed. The
	 * AdView is created lazily on the first show and destroyed and dropped on every hide, so each
	 * show after a hide builds a new AdView and loads a new ad request.
	 */
	public void setBannerVisible(final boolean isVisible) {
		if (!nativeJavaBannerAdsEnabled() && isVisible) {
			return;
		}

		m_adViewVisible = isVisible ? View.VISIBLE : View.GONE;
		runOnUiThread(new Runnable() {
			public void run() {
				Log.v("app", "Set Visibility: " + m_adViewVisible);
				if (isVisible && !inner_disable_ad_banner() && m_adView == null) {
					m_adView = new AdView(GameActivityBase.this);
					m_adView.setAdUnitId(GameActivityBase.this.getString(R_APP_GOOGLE_ADS_ID));

					// Only a requested orientation of exactly SCREEN_ORIENTATION_PORTRAIT counts
					// as portrait. Portrait uses a smart banner at the top; anything else uses a
					// standard banner at the bottom.
					boolean isOrientationPortrait = (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					m_adView.setAdSize(isOrientationPortrait ? AdSize.SMART_BANNER : AdSize.BANNER);

					FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
							((isOrientationPortrait) ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL);
					addContentView(m_adView, layout);
					m_adView.setLayoutParams(layout);

					AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

					m_adView.loadAd(adRequestBuilder.build());

					m_adView.setVisibility(m_adViewVisible);
				} else if (!isVisible && m_adView != null) {
					// A hide while no AdView exists does nothing; a show while one already exists
					// only updates m_adViewVisible.
					m_adView.setVisibility(m_adViewVisible);
					m_adView.destroy();
					m_adView = null;
				}
			}

		});
	}

	public void showHeyZapView(String param) {
	}

	/**
	 * Only free builds, as reported by nativeIsFree, with a network connection show a house
	 * banner. The banner is an HTML file relative to the game data path, loaded into the shared
	 * WebView when that view is not already visible.
	 */
	public void showSpookyFullscreenBanner(String banner_path) {
		if (!nativeIsFree() || !isInternetAvailable())
			return;

		if ((m_webView != null) && (m_webView.getVisibility() != View.VISIBLE)) {
			logAnalyticsEvent("fullscreenHouseBannerShown", "banner_url", banner_path);

			final String banner_url = "file://" + m_gameDataPath + "/" + banner_path;

			runOnUiThread(new Runnable() {
				public void run() {
					if (m_webView != null) {
						m_webView.loadUrl(banner_url);
						m_webView.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		// Whenever the free and online checks pass, including when the banner branch above was
		// skipped, hideFullscreenInterstitials is scheduled from a UI-thread Handler 7000 ms
		// later.
		runOnUiThread(new Runnable() {
			public void run() {
				Runnable task_hideFullscreenInterstitials = new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								hideFullscreenInterstitials();
							}
						});
					}
				};

				final int delay = 7000; //7 sec ...

				new Handler().postDelayed(task_hideFullscreenInterstitials, delay);
			}
		});
	}

	/**
	 * Hides the WebView if visible and logs the hide event every time, even when nothing was
	 * showing.
	 */
	public void hideFullscreenInterstitials() {
		runOnUiThread(new Runnable() {
			public void run() {
				if ((m_webView != null) && (m_webView.getVisibility() == View.VISIBLE)) {
					m_webView.setVisibility(View.GONE);
				}

				logAnalyticsEvent("hideFullscreenBanner");
			}
		});
	}

	/**
	 * Only logs an analytics event; no shop view is opened here.
	 */
	public void showPocketChangeShopView() {
		runOnUiThread(new Runnable() {
			public void run() {
				logAnalyticsEvent("showPocketChangeShopView");
			}
		});
	}

	public void submitAchievement(String achievement_id, double value) {
	}

	/**
	 * Parses "name:value;name:value" into a map for Flurry. For example, "level:3;mode:hard" gives
	 * {level=3, mode=hard}. A token "a:b:c" keeps a=b and drops c, and a token without ":" maps
	 * its name to null.
	 */
	public void logAnalitycsEvent(String eventName, String eventParams) {
		Map<String, String> params = new HashMap<String, String>();
		String[] tokens = eventParams.split(";");
		for (String token : tokens) {
			String paramName = null;
			String paramValue = null;
			String[] parts = token.split(":");
			for (String part : parts) {
				if (part.endsWith(":"))
					part = part.substring(0, part.length() - 1);
				if (paramName == null) paramName = part;
				else if (paramValue == null) paramValue = part;
			}

			params.put(paramName, paramValue);
		}
		FlurryAgent.onEvent(eventName, params);
	}

	/**
	 * The overloads below build the same semicolon-and-colon string, so a name or value that
	 * contains ";" or ":" will be split differently by the parser above.
	 */
	public void logAnalyticsEvent(String eventName) {
		logAnalitycsEvent(eventName, "");
	}

	public void logAnalyticsEvent(String eventName, String param0_name, String param0_value) {
		logAnalitycsEvent(eventName, param0_name + ":" + param0_value);
	}

	public void logAnalyticsEvent(String eventName, String param0_name, String param0_value, String param1_name, String param1_value) {
		logAnalitycsEvent(eventName, param0_name + ":" + param0_value + ";" + param1_name + ":" + param1_value);
	}

	public void logAnalyticsEvent(String eventName, String param0_name, String param0_value, String param1_name, String param1_value, String param2_name, String param2_value) {
		logAnalitycsEvent(eventName, param0_name + ":" + param0_value + ";" + param1_name + ":" + param1_value + ";" + param2_name + ":" + param2_value);
	}

	/**
	 * Ids native code passes to getDeviceInfo.
	 */
	private static final int AI_DEVICE_NAME = 0;
	private static final int AI_MODEL_NAME = 1;
	private static final int AI_DEVICE_ID = 2;
	private static final int AI_OS_VERSION = 3;
	private static final int AI_SDK_VERSION = 4;

	/**
	 * Returns the field matching the id; any unknown id returns Build.HOST. The device-id case may
	 * return null when no Android id is available.
	 */
	public String getDeviceInfo(int devInfoId) {
		String info = Build.HOST;

		switch (devInfoId) {
			case AI_DEVICE_NAME:
				info = Build.DEVICE;
				break;
			case AI_MODEL_NAME:
				info = Build.MODEL;
				break;
			case AI_DEVICE_ID:
				info = getAndroidID();
				break;
			case AI_OS_VERSION:
				info = Build.VERSION.RELEASE;
				break;
			case AI_SDK_VERSION:
				info = String.valueOf(Build.VERSION.SDK_INT);
				break;
			default:
				break;

		}

		return info;
	}

	/**
	 * The dpi is taken as density times 160 on both axes rather than the measured xdpi and ydpi.
	 * With density 2.0 (320 dpi), 1080x1920 px gives 3.375x6.0 inches.
	 */
	public PointF getDisplaySizeInches() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		float dpi_x = dm.density * DisplayMetrics.DENSITY_DEFAULT;
		float dpi_y = dm.density * DisplayMetrics.DENSITY_DEFAULT;

		return new PointF(dm.widthPixels / dpi_x, dm.heightPixels / dpi_y);
	}

	/**
	 * Billing stubs for subclasses; the base class does nothing.
	 */
	public void requestPurchase(String itemId) {
	}

	public void requestSubscriptionPurchase(String itemId) {
	}

	/**
	 * Hides and destroys the banner AdView through setBannerVisible.
	 */
	public void disableAds() {
		setBannerVisible(false);
	}

	/**
	 * Set by subclasses that detect billing support; false by default.
	 */
	protected boolean m_isInAppPurchasesSupported = false;

	public boolean isInAppPurchasesSupported() {
		return m_isInAppPurchasesSupported;
	}

	public void setInAppPurchasesSupported(boolean supported) {
		m_isInAppPurchasesSupported = supported;
	}

	public String getApplicationName() {
		PackageManager pm = this.getPackageManager();
		ApplicationInfo ai = this.getApplicationInfo();
		return pm.getApplicationLabel(ai).toString();
	}

	public void openHTMLFile(String url, boolean isFile) {
		openHTMLFile(m_webView, url, isFile);
	}

	/**
	 * isFile turns a path into a file URL. A mailto: URL opens an email chooser, play: and market:
	 * URLs go to an external activity, and everything else loads into the WebView. A remote URL
	 * without a network shows a toast instead, and the banner is hidden whenever the request
	 * proceeds.
	 */
	public void openHTMLFile(final WebView web_view, String url, boolean isFile) {
		final String url2Open = (isFile) ? "file://" + url : url;

		if (isFile || isInternetAvailable()) {
			setBannerVisible(false);

			runOnUiThread(new Runnable() {
				public void run() {
					if (url2Open.startsWith("mailto:")) {
						MailTo mt = MailTo.parse(url2Open);
						Intent i = newEmailIntent(GameActivityBase.this, mt.getTo(), mt.getSubject(), mt.getBody());
						startActivity(Intent.createChooser(i, "Send mail..."));
					} else if (url2Open.startsWith("play:") || url2Open.startsWith("market:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.setData(Uri.parse(url2Open));
						startActivity(intent);
					} else if (web_view != null) {
						web_view.setVisibility(View.VISIBLE);
						// An empty URL just re-shows the WebView with its current page.
						if (!url2Open.isEmpty())
							web_view.loadUrl(url2Open);
					}
				}
			});
		} else {
			showNoInternetDialog();
		}
	}

	/**
	 * The "message/rfc822" type limits the chooser to email-capable apps.
	 */
	public static Intent newEmailIntent(Context context, String address, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.setType("message/rfc822");
		return intent;
	}

	/**
	 * Hands the URL to whichever app handles mp4 video; the game does not play it itself.
	 */
	public void playVideo(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse(url), "video/mp4");
		startActivity(i);
	}

	/**
	 * Returns false when there is no active network; a network that is still connecting counts as
	 * available.
	 */
	public boolean isInternetAvailable() {
		boolean isInetAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null)
			isInetAvailable = cm.getActiveNetworkInfo().isConnectedOrConnecting();

		Log.v(TAG, "isInetAvailable " + isInetAvailable);
		return isInetAvailable;
	}

	public void showNoInternetDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(GameActivityBase.this, "No Internet connection...", Toast.LENGTH_LONG).show();
			}
		});
	}

	public String getTmpDir() {
		return this.getCacheDir().getAbsolutePath();
	}

	/**
	 * Score state filled by initScore and read by subclasses through the getters.
	 */
	private int m_gameMode = 0;
	private String m_gameModeName = "";
	private int m_gameResult = 0;
	private float m_gameMinorResult = 0;

	/**
	 * View ids for showScore; only LEADERBOARD is used here.
	 */
	private final int USERSCORE = 0;
	private final int LEADERBOARD = 1;
	private final int PROFILEBOARD = 2;
	private final int FRIENDSBOARD = 3;

	/**
	 * Subclasses map game-side leaderboard and achievement ids to service ids; the lookups below
	 * return null for unknown keys.
	 */
	protected Map<String, String> m_leaderboard_ids = new HashMap<String, String>();
	protected Map<String, String> m_achievement_ids = new HashMap<String, String>();

	/**
	 * The int variant also sets the mode name to the number as text, for example 3 becomes "3".
	 * The String variant below leaves m_gameMode unchanged.
	 */
	public void initScore(int gameMode, int result, float minor_result) {
		m_gameMode = gameMode;
		m_gameModeName = String.valueOf(gameMode); //leaderboard name ...
		m_gameResult = result;
		m_gameMinorResult = minor_result;
	}

	public void initScore(String gameMode, int result, float minor_result) {
		m_gameModeName = gameMode; //leaderboard name ...
		m_gameResult = result;
		m_gameMinorResult = minor_result;
	}

	protected int getGameMode() {
		return m_gameMode;
	}

	protected String getGameModeName() {
		return m_gameModeName;
	}

	protected int getGameResult() {
		return m_gameResult;
	}

	protected float getGameMinorResult() {
		return m_gameMinorResult;
	}

	/*
	 *JNI to call
	 */
	public void submitScoreJNIProxy() {
		submitScore();
	}


	/**
	 * Sends the mode and result as message args, and only when a handler is set and the result is
	 * positive; a zero or negative score is never submitted.
	 */
	public void submitScore() {
		if (m_ScoreSubmitHandler != null && m_gameResult > 0) {
			Message msg = Message.obtain();
			msg.arg1 = m_gameMode;
			msg.arg2 = m_gameResult;
			m_ScoreSubmitHandler.sendMessage(msg);
		}

	}

	public void showLeaderboards() {
		showScore(LEADERBOARD, 0);
	}

	/**
	 * Even with a network connection, the posted runnable has no body, so nothing is shown in this
	 * class.
	 */
	public void showScore(int scoreViewId, int gameMode) {
		if (isInternetAvailable()) {
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/**
	 * Two lowercase hex digits per byte, high nibble first. Masking with 0xff keeps negative bytes
	 * in range, so byte -1 becomes "ff" and 0x0a becomes "0a".
	 */
	private static String toHex(byte[] digest) {
		final String digits = "0123456789abcdef";

		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			int bi = b & 0xff;
			sb.append(digits.charAt(bi >> 4));
			sb.append(digits.charAt(bi & 0xf));
		}
		return sb.toString();
	}

	/**
	 * Returns the hex encoded MD5 of the UTF-8 bytes of data.
	 */
	protected static String getMD5(String data) {
		InputStream in;

		try {
			in = new ByteArrayInputStream(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return new String();
		}

		MessageDigest digester;
		try {
			digester = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return new String();
		}

		// Reads the in-memory stream in 8 KiB chunks. Any encoding, algorithm or read failure
		// returns an empty string instead of throwing.
		byte[] bytes = new byte[8192];
		int byteCount;
		try {
			while ((byteCount = in.read(bytes)) > 0) {
				digester.update(bytes, 0, byteCount);
			}
		} catch (IOException e) {
			return new String();
		}

		return toHex(digester.digest());
	}

	/**
	 * Prefixes the secure Android id with "android_"; returns null when the platform gives none,
	 * and both server calls then skip their request.
	 */
	public final String getAndroidID() {
		String android_id = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		return android_id == null ? null : "android_" + android_id;
	}

	/**
	 * Builds a GET request carrying the device id, the pearl count and an MD5 over id, count and
	 * app.getSALT(). The request object is created on the UI thread; results come back through the
	 * listener.
	 */
	public void savePearlsToServer(final int pearls) {

		runOnUiThread(new Runnable() {
			public void run() {
				AsyncHttpRequest savePearls = new AsyncHttpRequest(1, new AsyncHttpRequest.Listener() {
					@Override
					public void onRequestSucceeded(int cookie, String result) {
						// Cookie 1 tags this request. A non-numeric response counts as a failed
						// save, just like a request failure.
						if (cookie == 1) {
							try {
								nativeOnPearlsSavedSuccessfully(new Integer(result));
							} catch (java.lang.NumberFormatException e) {
								nativeOnFailedToSavePearlsToServer();
							}
						}
					}

					@Override
					public void onRequestFailed(int cookie) {
						if (cookie == 1) {
							nativeOnFailedToSavePearlsToServer();
						}
					}
				});

				String request_url;
				String android_id = getAndroidID();
				if (android_id != null) {
					GameApp app = (GameApp) getApplication();
					StringBuffer buff = new StringBuffer(1000);
					// The hash input is id, count and the app value concatenated with no
					// separators, in that order.
					buff.append(android_id).append(pearls).append(app.getSALT());
					String md5 = getMD5(buff.toString());
					// Clearing 1000 characters covers the whole buffer here, because delete stops
					// at the current length.
					buff.delete(0,  1000);
					buff.append("http://scores.example/save?device_id=");
					buff.append(android_id);
					buff.append("&coins=");
					buff.append(pearls);
					buff.append("&secret=");
					buff.append(md5);
					request_url = buff.toString();

					savePearls.execute(request_url);
				}
			}
		});
	}

	/**
	 * Like savePearlsToServer but with cookie 2 and no count. Failures and non-numeric responses
	 * are ignored, so native code hears only about successful loads.
	 */
	public void loadPearlsFromServer() {
		runOnUiThread(new Runnable() {
			public void run() {
				AsyncHttpRequest loadPearls = new AsyncHttpRequest(2, new AsyncHttpRequest.Listener() {
					@Override
					public void onRequestSucceeded(int cookie, String result) {
						if (cookie == 2) {
							try {
								nativeOnPearlsLoadedSuccessfully(new Integer(result));
							} catch (java.lang.NumberFormatException e) {
							}
						}
					}

					@Override
					public void onRequestFailed(int cookie) {
					}
				});

				String request_url;
				String android_id = getAndroidID();
				if (android_id != null) {
					GameApp app = (GameApp) getApplication();
					StringBuffer buff = new StringBuffer(1000);
					buff.append(android_id).append(app.getSALT());
					String md5 = getMD5(buff.toString());
					buff.delete(0,  1000);
					buff.append("http://scores.example/load?device_id=");
					buff.append(android_id);
					buff.append("&secret=");
					buff.append(md5);

					request_url = buff.toString();

					loadPearls.execute(request_url);
				}
			}
		});
	}

	private SensorManager m_sensorManager;
	private Sensor m_accelerometer;
	private Sensor m_magnetic;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Only accelerometer readings are used. In portrait configuration the axes are remapped for
	 * the display rotation before reaching native code, and other orientations pass them through
	 * unchanged.
	 */
	public void onSensorChanged(SensorEvent event) {
		if (isReady() && (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)) {

			// Rotation 0 passes (x,y,z), 180 negates x, 90 swaps to (y,x,z), and any other
			// rotation, meaning 270, sends (y,-x,z).
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				int rotation = this.getWindowManager().getDefaultDisplay().getRotation();

				if (rotation == Surface.ROTATION_0)
					nativeAccelerated(event.values[0], event.values[1], event.values[2]);
				else if (rotation == Surface.ROTATION_180)
					nativeAccelerated(-event.values[0], event.values[1], event.values[2]);
				else if (rotation == Surface.ROTATION_90) {
					nativeAccelerated(event.values[1], event.values[0], event.values[2]);
				} else //rotation == Surface.ROTATION_270)
				{
					nativeAccelerated(event.values[1], -event.values[0], event.values[2]);
				}
			} else {
				nativeAccelerated(event.values[0], event.values[1], event.values[2]);
			}

		}
	}


	/**
	 * JNI entry points implemented in the native libraries loaded above. Most are called on the GL
	 * thread through queueEvent, but nativeAccelerated, nativeInit and the asset queries are
	 * called directly from UI-thread callbacks.
	 */
	private native void nativeAccelerated(float x, float y, float z);

	private native void nativeInit(AssetManager asset_manager, String game_data_path, String saves_path
			, String current_language, String installed_package_names, int max_display_side);

	private native void nativeInitGL(int width, int height);

	private native void nativeStop();

	private native void nativePause(boolean is_screen_on);

	private native void nativeResume();

	private native int nativeGetAssetsFileNumber();

	private native void nativeSleep(long millis, boolean keepAwake);

	private native void nativeYield();

	private native boolean nativeMenuBack();

	private native void nativeContextMenu();

	private native void nativeDrawFrame();

	private native void nativeOnLowMemory();

	private native boolean nativeIsFree();

	private native boolean nativeAdsEnabled();

	private native boolean nativeShouldShowBannerCurrently();

	private native boolean nativeJavaBannerAdsEnabled();

	private native void nativeAddPearls(int pearls);

	private native int nativeGetAssetsUnpackedSize();

	private native void nativeOnPearlsSavedSuccessfully(int pearls);

	private native void nativeOnFailedToSavePearlsToServer();

	private native void nativeOnPearlsLoadedSuccessfully(int pearls);

	private native void nativeOnScoreloopTOSAccepted();

	private native void nativeOnGameActivityDestroy();

	private native void nativeOnPurchaseStateChanged(String item_id, int state);

	protected native boolean nativeIsUserPlaying();

	protected native boolean nativeIsInAppProductConsumable(String sku);

	protected native String[] nativeGetInAppProductsSKUs();

	protected native String[] nativeGetInAppSubscriptionsSKUs();

	protected native void nativeSetChallengeMode(boolean is_challenge_mode_enabled);

	protected native boolean nativeStartSkillzGame(String param, int game_mode);

	protected native void nativeAbandonSkillzGame();

	protected native boolean nativeIsExitButtonEnabled();

	public native String nativeCheckIfAdIsAllowed(String placement, int asset_type, int asset_count, boolean do_show);

	public native void nativeOnJSONPostRequestCompleted(boolean success, String response);

	public native void nativeOnSizeChanged(int width, int height);

	public native void nativeChartboostDidCompleteRewardedVideo(int reward);

	public native void nativeChartboostFailedRewardedVideo();

	public native void nativeSetChartboost(String app_id, String app_signature);

	protected native void nativeSendEvent(int action_id, int pointer_id, float x, float y);

	protected native String[] nativeGetRegisteredNotificationTypes();

	private GameRenderer m_renderer = null;
	private GameDataManager m_gameDataManager = null;

	private ScreenReceiver m_screenReceiver = null;
	private ChoreographerThread m_choreographer_thread = null;
	protected AudioPoolThread m_audioPool = null;
	/**
	 * Read by submitScore; while it is null, scores are never sent.
	 */
	private Handler m_ScoreSubmitHandler;

	/**
	 * Created only when extraction is needed; onFileExtracted skips updates while it is null.
	 */
	ProgressBar m_progressBar = null;
	private int m_currentFileNumber = 0;
	/**
	 * -1 means not yet read; the first onFileExtracted fetches the count from native code, using
	 * at least 1 to avoid dividing by zero.
	 */
	private int m_assetsFileNumber = -1;

	protected GLSurfaceView m_glSurfaceView = null;
	/**
	 * Set on the GL thread after nativeInitGL and read from the UI and other threads; it is a
	 * plain field, not volatile.
	 */
	protected boolean m_isReady = false;
	/**
	 * Set by the heavy-init worker, and consumed and cleared by drawFrame.
	 */
	private boolean m_isReady2Init = false;
	private boolean m_isScreenOn = true;
	private boolean m_dataNeedsToBeExtracted = false;

	private String m_gameExternalStorageDataPath = null;
	private String m_gameDataPath = null;
	private String m_gameWriteablePath = null;
	private String m_gameAPKPath = null;

	private FontRenderer m_fontRenderer = null;

	protected WebView m_webView = null;
	protected WebViewClient m_webViewClient = null;
	private boolean m_is_back_processed = false;

	/**
	 * Render-to-display scale, below 1 only when the shorter display side exceeds 720 px; onCreate
	 * sets it and it is not changed afterwards.
	 */
	private PointF m_screen_resolution_change_aspect = new PointF(1.0f, 1.0f);
	private ProgressDialog m_uploadScoreProgressDialog = null;
	private boolean m_scoreloopActivityDisplayed = false;

	/**
	 * Called once per extracted file. Progress is the percentage of files done, clamped to 0..100;
	 * for example, 3 of 40 files gives (int)7.5 = 7.
	 */
	@Override
	public void onFileExtracted() {
		if( m_assetsFileNumber == -1 ) {
			m_assetsFileNumber = Math.max(1, nativeGetAssetsFileNumber());
		}
		++m_currentFileNumber;
		int progress = (int) (((float) m_currentFileNumber / m_assetsFileNumber) * 100.0f);
		progress = Math.max(0, Math.min(100, progress));

		if (m_progressBar != null) {
			m_progressBar.setProgress(progress);
		}
	}

	RelativeLayout m_splashRelativeLayout = null;


	/**
	 * Schedules an RTC_WAKEUP alarm delay_sec seconds from now that broadcasts to AlarmReceiver
	 * with the text, app name, type and sound path as extras.
	 */
	public void fireNotification(String text, String message_type_name, int delay_sec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, delay_sec);

		Log.d("SHS_Notification", "fire notification in " + String.valueOf(delay_sec) + " sec");
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction("com.shs." + message_type_name);
		intent.putExtra("notification_text", text);
		intent.putExtra("notification_title", getString(R_APP_NAME));
		intent.putExtra("notification_type", message_type_name);
		intent.putExtra("notification_sound_path", getNotificationSoundPath());

		// The action string and request code 0 identify the pending intent, so a second call with
		// the same type updates the extras. AlarmManager then replaces the earlier alarm, leaving
		// at most one pending alarm per type.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	/**
	 * Default is an empty path; subclasses override it to supply a notification sound.
	 */
	protected String getNotificationSoundPath() {
		return new String();
	}

	public final String getGameExternalStorageDataPath() {
		return m_gameExternalStorageDataPath;
	}

	public final String getGameDataPath() {
		return m_gameDataPath;
	}

	public final String getWritablePath() {
		return m_gameWriteablePath;
	}

	public final String getAPKPath() {
		return m_gameAPKPath;
	}

	/**
	 * Queues on the GL thread; before the GL view exists, the task is dropped.
	 */
	public void runOnGlSurface(Runnable r) {
		if (m_glSurfaceView != null) {
			m_glSurfaceView.queueEvent(r);
		}
	}

	/**
	 * Waits 100 ms on the UI thread's queue, then queues the task on the GL thread, so UI work
	 * triggered by the same event, such as closing an ad, can settle first.
	 */
	public void runOnGlThreadUICritical(final Runnable r) {
		if (m_glSurfaceView != null) {
			m_glSurfaceView.postDelayed(new Runnable() {
				public void run() {
					m_glSurfaceView.queueEvent(r);
				}
			}, 100);
		}
	}

	/**
	 * Sleeps on an AsyncTask background thread, then hops to the UI thread to queue the task on
	 * the GL thread. An interrupted sleep still runs the task, only earlier.
	 */
	public void runOnGlThreadDelayed(final Runnable r, long millis) {
		class DelayedExecutionTask extends AsyncTask<Runnable, Void, Void> {

			private long millis = 0;

			public DelayedExecutionTask(long millis) {
				super();
				this.millis = millis;
			}

			protected Void doInBackground(Runnable... params) {
				try {
					Thread.sleep(this.millis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				final Runnable task = params[0];
				if (m_glSurfaceView != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							m_glSurfaceView.queueEvent(task);
						}
					});
				}
				return null;
			}
		}

		new DelayedExecutionTask(millis).execute(new Runnable[] {r});
	}

	/**
	 * Loads sounds from the folder named by the R_APP_SOUNDS_PATH string; subclasses may override
	 * it with their own sound setup.
	 */
	protected void fillSoundsMap() {
		this.fillSoundMap(getString(R_APP_SOUNDS_PATH));
	}

	/**
	 * Font calls return null, false or an empty ImageBuffer when no renderer exists.
	 */
	public String[] enumSysFontNames() {
		return (m_fontRenderer != null) ? m_fontRenderer.enumSysFontNames() : null;
	}

	public void initRenderTypeface(String font_name) {
		if (m_fontRenderer != null)
			m_fontRenderer.initTypeface(font_name);
	}

	public boolean canRenderSymbol(char symbol) {
		return (m_fontRenderer != null) ? m_fontRenderer.hasSymbol(symbol) : false;
	}

	public ImageBuffer renderA8R8G8B8Text(String text, float text_size, int text_color, boolean use_antialiasing) {
		return (m_fontRenderer != null) ? m_fontRenderer.renderA8R8G8B8Text(text, text_size, text_color, use_antialiasing) : ImageBuffer.empty();
	}

	/**
	 * Mostly logs. It allows every request and display, and reports rewarded-video outcomes to
	 * native code. Close always reports a failure and complete reports the reward, each through
	 * runOnGlThreadUICritical.
	 */
	private ChartboostDelegate chartboost_delegate = new ChartboostDelegate() {
		private final String DELEGATE_TAG = "ChartboostDelegate";

		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.d(DELEGATE_TAG, "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.d(DELEGATE_TAG, "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			Log.d(DELEGATE_TAG, "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			Log.d(DELEGATE_TAG, "DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
		}

		@Override
		public void didDismissInterstitial(String location) {
			Log.d(DELEGATE_TAG, "DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));
		}

		@Override
		public void didCloseInterstitial(String location) {
			Log.d(DELEGATE_TAG, "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
		}

		@Override
		public void didClickInterstitial(String location) {
			Log.d(DELEGATE_TAG, "DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
		}

		@Override
		public void didDisplayInterstitial(String location) {
			Log.d(DELEGATE_TAG, "DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null"));
		}

		@Override
		public boolean shouldRequestMoreApps(String location) {
			Log.d(DELEGATE_TAG, "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps(String location) {
			Log.d(DELEGATE_TAG, "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
			return true;
		}

		@Override
		public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
			Log.d(DELEGATE_TAG, "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") + " Error: " + error.name());
		}

		@Override
		public void didCacheMoreApps(String location) {
			Log.d(DELEGATE_TAG, "DID CACHE MORE APPS: " + (location != null ? location : "null"));
		}

		@Override
		public void didDismissMoreApps(String location) {
			Log.d(DELEGATE_TAG, "DID DISMISS MORE APPS " + (location != null ? location : "null"));
		}

		@Override
		public void didCloseMoreApps(String location) {
			Log.d(DELEGATE_TAG, "DID CLOSE MORE APPS: " + (location != null ? location : "null"));
		}

		@Override
		public void didClickMoreApps(String location) {
			Log.d(DELEGATE_TAG, "DID CLICK MORE APPS: " + (location != null ? location : "null"));
		}

		@Override
		public void didDisplayMoreApps(String location) {
			Log.d(DELEGATE_TAG, "DID DISPLAY MORE APPS: " + (location != null ? location : "null"));
		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			Log.d(DELEGATE_TAG, "DID FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name());
		}

		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location != null ? location : "null")));
			return true;
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", (location != null ? location : "null")));
		}

		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			Log.d(DELEGATE_TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", (location != null ? location : "null"), error.name()));
		}

		@Override
		public void didDismissRewardedVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", (location != null ? location : "null")));
		}

		@Override
		public void didCloseRewardedVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", (location != null ? location : "null")));

			runOnGlThreadUICritical(new Runnable() {
				public void run() {
					nativeChartboostFailedRewardedVideo();
				}
			});
		}

		@Override
		public void didClickRewardedVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("DID CLICK REWARDED VIDEO '%s'", (location != null ? location : "null")));
		}

		@Override
		public void didCompleteRewardedVideo(String location, final int the_reward) {
			Log.d(DELEGATE_TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location != null ? location : "null"), the_reward));

			runOnGlThreadUICritical(new Runnable() {
				public void run() {
					nativeChartboostDidCompleteRewardedVideo(the_reward);
				}
			});
		}

		@Override
		public void didDisplayRewardedVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
		}

		@Override
		public void willDisplayVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("WILL DISPLAY VIDEO '%s", location));
		}
	};
	/**
	 * Location names used both to cache and to show each ad kind; the show methods and the caching
	 * calls in onStart and onPostResume must use the same names.
	 */
	protected final String chartboost_location_interstitial = "Home Screen";
	protected final String chartboost_location_video = "Startup";
	protected final String chartboost_location_rewarded_video = "Main Menu";

	/**
	 * Must run before the other Chartboost calls; onCreate calls it first. The same id and
	 * signature are passed to native code.
	 */
	public void initChartboost() {
		String id = getString(R_APP_CHARTBOOST_ID);
		String signature = getString(R_APP_CHARTBOOST_SIGNATURE);

		Chartboost.startWithAppId(this, id, signature);

		Chartboost.setDelegate(chartboost_delegate);

		Chartboost.setImpressionsUseActivities(true);

		Chartboost.setAutoCacheAds(true);

		nativeSetChartboost(id, signature);
		Chartboost.onCreate(this);
	}

	public boolean isChartBoostInterstitialAdAvailable() {
		return Chartboost.hasInterstitial(this.chartboost_location_interstitial);
	}

	public boolean isChartBoostVideoAdAvailable() {
		return Chartboost.hasInterstitial(this.chartboost_location_video);
	}

	public boolean isChartBoostRewardedVideoAdAvailable() {
		return Chartboost.hasRewardedVideo(this.chartboost_location_rewarded_video);
	}

	/**
	 * If the ad is cached it is shown on the UI thread; otherwise caching is requested and nothing
	 * is shown this time. The two methods below work the same way.
	 */
	public void showChartBoostInterstitialAd() {
		if (Chartboost.hasInterstitial(this.chartboost_location_interstitial)) {
			runOnUiThread(new Runnable() {
				public void run() {
					Chartboost.showInterstitial(chartboost_location_interstitial);
				}
			});
		} else {
			Chartboost.cacheInterstitial(this.chartboost_location_interstitial);
		}
	}

	public void showChartBoostVideoAd() {
		if (Chartboost.hasInterstitial(this.chartboost_location_video)) {
			runOnUiThread(new Runnable() {
				public void run() {
					Chartboost.showInterstitial(chartboost_location_video);
				}
			});
		} else {
			Chartboost.cacheInterstitial(this.chartboost_location_video);
		}
	}

	public void showChartBoostRewardedVideoAd() {
		if (Chartboost.hasRewardedVideo(this.chartboost_location_rewarded_video)) {
			runOnUiThread(new Runnable() {
				public void run() {
					Chartboost.showRewardedVideo(chartboost_location_rewarded_video);
				}
			});
		} else {
			Chartboost.cacheRewardedVideo(this.chartboost_location_rewarded_video);
		}
	}

	private AdView m_adView = null;
	private InterstitialAd m_interstitialAd = null;

	protected final boolean leaderboardExists(String leaderboard_id) {
		return m_leaderboard_ids.containsKey(leaderboard_id);
	}

	protected final boolean achievementExists(String achievement_id) {
		return m_achievement_ids.containsKey(achievement_id);
	}

	protected final String getLeaderboard(String leaderboard_id) {
		return leaderboardExists(leaderboard_id) ? m_leaderboard_ids.get(leaderboard_id) : null;
	}

	protected final String getAchievement(String achievement_id) {
		return achievementExists(achievement_id) ? m_achievement_ids.get(achievement_id) : null;
	}

	protected void initLeaderboards() {

	}

	protected void initAchivements() {

	}

	/**
	 * A null request_data sends nothing. The response or failure is delivered to native code on
	 * the GL thread, with null as the response on failure.
	 */
	public void sendJsonPOSTRequest(final String request_data, final String url) {
		if (request_data != null) {
			Log.d("GameActivityBase", ">>> " + request_data);

			runOnUiThread(new Runnable() {
				public void run() {
					AsyncHttpPostJSONRequest postJSONRequest = new AsyncHttpPostJSONRequest(1, new AsyncHttpPostJSONRequest.Listener() {
						@Override
						public void onRequestSucceeded(int cookie, final String result) {
							Log.d("JSON", "AsyncHttpPostJSONRequest::Listener::onRequestSucceeded(" + cookie + ", " + result + ")");
							if (cookie == 1) {
								Log.d("AsyncHttpPostJSONRequest::Listener::onRequestSucceeded", result);

								runOnGlSurface(new Runnable() {
									public void run() {
										nativeOnJSONPostRequestCompleted(true, result);
									}
								});
							}
						}

						@Override
						public void onRequestFailed(int cookie) {
							if (cookie == 1) {
								runOnGlSurface(new Runnable() {
									public void run() {
										nativeOnJSONPostRequestCompleted(false, null);
									}
								});
							}
						}

					});

					// Falls back to a fixed endpoint when url is null or empty.
					postJSONRequest.execute(
						((url != null) && !url.isEmpty()) ? url : "http://rest-api.example/rest",
						request_data
					);
				}
			});
		}
	}

	/**
	 * One-shot signal with memory. A doNotify that comes before doWait is not lost, because the
	 * flag stays set until a waiter consumes it.
	 */
	public class WaitNotify {
		private Object m_monitor_object = new Object();
		private boolean m_signal_fired = false;

		public void doWait() {
			synchronized (m_monitor_object) {
				// The loop absorbs spurious wakeups and interrupts, so doWait returns only after a
				// doNotify.
				while (!m_signal_fired) {
					try {
						m_monitor_object.wait();
					} catch (InterruptedException e) {
					}
				}

				// Clearing the flag consumes the signal, so every later wait needs a fresh notify.
				m_signal_fired = false;
			}
		}

		public void doNotify() {
			synchronized (m_monitor_object) {
				m_signal_fired = true;
				// Wakes one waiter; the flag stays true if no thread is waiting yet.
				m_monitor_object.notify();
			}
		}

	}
}
