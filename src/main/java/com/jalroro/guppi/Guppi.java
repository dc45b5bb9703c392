/*
 * Base activity for a phone-side controller that turns sensor readings, touches and button presses
 * into pipe-separated text messages and sends them through a bound GuppiServiceAidl service, while
 * reacting to commands that arrive back as broadcasts. A subclass is expected to call ready()
 * before setting its content, then setCommonResources() and loadGuppi(), and destroy() when it
 * goes away. loadGuppi() registers the sensor listener and broadcast receiver and starts and binds
 * the service. Every outgoing message starts with userMode and a protocol code and passes through
 * sendMessage(), which queues it until the service connects. Incoming text is parsed in getData(),
 * which updates flags and SharedPreferences and calls the abstract UI hooks.
 */
package com.jalroro.guppi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalroro.b2.R;
import com.jalroro.encrypt.MCrypt;
import com.jalroro.guppi.point.MakePoint;
import com.jalroro.guppi.sensor.SensorInformation;
import com.jalroro.guppi.service.GuppiService;
import com.jalroro.guppi.service.GuppiServiceAidl;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * The abstract class of the Guppi Core and of the version in a each platform. <br>
 * Initialize the Handler for communication with a server <br>
 * and Sensor Manager for gathering sensor information.
 */

public abstract class Guppi extends Activity {

	// Etc.
	public static String TAG_NAME = "B2";
	/**
	 * Gates Log output and stack trace printing across the class; being static, one switch covers
	 * every instance.
	 */
	public static boolean debug = false;
	/**
	 * Outgoing fields are joined with this literal bar, for example "1|2103|50".
	 */
	public static final String SEPARATOR = "|";
	/**
	 * Regex-escaped form of the bar for String.split; an unescaped "|" as a regex matches the
	 * empty string and would split between every character.
	 */
	public static final String RECEIVE_SEPARATOR = "\\|";
	/**
	 * Name of the SharedPreferences file opened by setPreference() with private mode.
	 */
	public static final String PREFERENCE_NAME = "GUPPI";

	// Joypad Axis
	public static final int DATA_X = 0;
	public static final int DATA_Y = 1;
	public static final int DATA_Z = 2;
	public static final int DATA_1 = 2;
	public static final int DATA_2 = 3;
	public static final int DATA_3 = 4;
	public static final int DATA_4 = 5;
	public static final int DATA_5 = 6;
	public static final int DATA_6 = 7;
	public static final int DATA_7 = 8;
	public static final int DATA_8 = 9;
	public static final int DATA_9 = 10;
	public static final int DATA_10 = 11;

	// User
	public static final int USER_CD = 0;
	/**
	 * Indexes used when a message is treated as fields: field 0 carries the user mode and field 1
	 * the job code.
	 */
	public static final int JOB_CD = 1;
	public static final int P1 = 0;
	public static final int P2 = 1;
	/**
	 * Possible values of userMode, which prefixes every outgoing message; getData() replaces it
	 * when a GUPPI_USER command arrives.
	 */
	public static final int MODE_PLAYER_1 = 1;
	public static final int MODE_PLAYER_2 = 2;
	public static final int MODE_PLAYER_3 = 3;
	public static final int MODE_PLAYER_4 = 4;

	// Message for Handler.
	public static final int WHAT_WS_CONNECT = 1010;
	public static final int WHAT_WS_RECEIVE = 1030;
	public static final int WHAT_WS_CLOSE = 1090;
	public static final int WHAT_HTTP_SEND = 1220;
	public static final int WHAT_HTTP_RECEIVE = 1230;
	public static final int WHAT_XHR_SEND = 1120;
	public static final int WHAT_XHR_RECEIVE = 1130;
	public static final int WHAT_SHOW_TOAST = 2010;
	public static final int WHAT_SEND = 20;
	public static final int WHAT_MOVE_TO_MAIN = 4000;
	public static final int WHAT_MOVE_TO_LOGIN = 4100;
	public static final int WHAT_COMMON_NOT_CONNECT_WITH_SCREEN = 2110;

	// Broadcast Intent
	public static final String ACTION_WS_OPEN = "com.jalroro.guppi.ws.open";
	public static final String ACTION_WS_CLOSE = "com.jalroro.guppi.ws.close";
	public static final String ACTION_WS_RECEIVE = "com.jalroro.guppi.ws.receive";
	public static final String ACTION_WS_PAUSE = "com.jalroro.guppi.ws.pause";
	public static final String ACTION_WS_RESUME = "com.jalroro.guppi.ws.resume";
	public static final String ACTION_XHR_RECEIVE = "com.jalroro.guppi.xhr.receive";
	public static final String ACTION_AJAX_RECEIVE = "com.jalroro.guppi.ajax.receive";
	public static final String ACTION_AJAX_SEND = "com.jalroro.guppi.ajax.send";
	public static final String ACTION_CONNECTION_CHECK = "com.jalroro.guppi.connectioncheck";
	public static final String ACTION_UPNP_START = "com.jalroro.guppi.upnp.start";
	public static final String ACTION_UPNP_STOP = "com.jalroro.guppi.upnp.stop";
	public static final String ACTION_START = "com.jalroro.guppi.start";
	public static final String ACTION_STOP = "com.jalroro.guppi.stop";
	public static final String ACTION_SEND = "com.jalroro.guppi.send";
	/**
	 * The platform's shutdown action, so exit() is sent to the server when the device powers off.
	 */
	public static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";

	// msg.what or Handler
	public static final int CONFIRMED = 1;
	public static final int NOT_CONFIRMED = 0;

	// Sensor & UI
	public static final int TIMER_DELAY = 10;
	/**
	 * Minimum gap in milliseconds between two shake calculations in setShakeEvent(); readings that
	 * arrive sooner are skipped without updating the stored sample.
	 */
	public static final int SHAKE_DELAY = 50;
	public static final int SHAKE_STOP = 0;
	public static final int SHAKE_1 = 1;
	public static final int SHAKE_2 = 2;
	public static final int SHAKE_3 = 3;
	public static final int SHAKE_4 = 4;
	public static final int SHAKE_5 = 5;
	public static final int SHAKE_TOUCH = 6;
	public static final int THRESHOLD_STOP = 0;
	public static final int THRESHOLD_SHAKE_1 = 200;
	public static final int THRESHOLD_SHAKE_2 = 350;
	public static final int THRESHOLD_SHAKE_3 = 400;
	public static final int THRESHOLD_SHAKE_4 = 550;
	public static final int THRESHOLD_SHAKE_5 = 700;
	public static final int DOWN = 0;
	public static final int UP = 1;
	public static final int MOVE = 2;
	public static final int EMPTY = 0;

	public static final int NO = 0;
	public static final int YES = 1;

	// SNS
	public static final int SNS_EMPTY = EMPTY; // starts from 0, steps are 100.
	public static final int SNS_FACEBOOK = SNS_EMPTY + 100;
	public static final int SNS_TWITTER = SNS_EMPTY + 200;

	// Canvas
	public static final int CANVAS_MODE_SINGLE = 0;
	public static final int CANVAS_MODE_GRAFITY = 1;
	public static final int CANVAS_MODE_WITH_IMAGE = 2;

	// AJAX Type
	public static final int AJAX_TYPE_GET = 0;
	public static final int AJAX_TYPE_EXECUTE = 0;

	// Facebook
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	// Protocol (Receiving Data)
	/** UI Setting 3XXX, Sensor Setting 2XXX, Etc 1XXX */
	public static final int GUPPI_USER = 1000;
	public static final int GUPPI_USER_INFO = 1900;
	public static final int GUPPI_QRCODE_DIRECT = 1000;
	public static final int GUPPI_QRCODE_RELAY = 1100;
	public static final int GUPPI_QRCODE_EVENT = 2000;

	/**
	 * Any incoming code whose text starts with "61" goes to playSound() first; touch, swipe and
	 * the two button codes map to no sound there.
	 */
	public static final int GUPPI_SOUND_TOUCH = 6101;
	public static final int GUPPI_SOUND_SWIPE = 6102;
	public static final int GUPPI_SOUND_BUTTON_A = 6106;
	public static final int GUPPI_SOUND_BUTTON_B = 6107;
	public static final int GUPPI_SOUND_GUN_RELOAD = 6108;
	public static final int GUPPI_SOUND_GUN_SHOT = 6109;
	public static final int GUPPI_SOUND_THROW = 6110;
	public static final int GUPPI_SOUND_ARCHERY = 6111;
	public static final int GUPPI_SOUND_STRAWBERRY = 6112;
	public static final int GUPPI_SOUND_BANANA = 6113;
	public static final int GUPPI_SOUND_MELON = 6114;
	public static final int GUPPI_SOUND_VANILLA = 6115;
	public static final int GUPPI_SOUND_FLYING = 6116;

	/**
	 * Incoming command whose third field is a duration in milliseconds, passed to
	 * Vibrator.vibrate() when vibration is allowed.
	 */
	public static final int GUPPI_VIBRATE = 6900;

	/**
	 * Incoming GUPPI_SENSOR_SET carries five ENABLE flags in fields 2 to 6: accelerometer,
	 * orientation, gyroscope, proximity, voice. The 21xx codes tag outgoing sensor readings.
	 */
	public static final int GUPPI_SENSOR_SET = 2000;
	public static final int GUPPI_SENSOR_ACCELEROMETER = 2101;
	public static final int GUPPI_SENSOR_ORIENTATION = 2102;
	public static final int GUPPI_SENSOR_SHAKE = 2103;
	public static final int GUPPI_SENSOR_GYROSCOPE = 2111;
	public static final int GUPPI_SENSOR_PROXIMITY = 2151;
	public static final int GUPPI_SENSOR_VOICE = 2152;

	public static final int GUPPI_UI_SET = 3000;
	/**
	 * Passed to changeUI() when the connection closes or times out, so the subclass returns to its
	 * main screen.
	 */
	public static final int GUPPI_UI_MAIN = -1;
	/**
	 * UI ids carried in the third field of GUPPI_UI_SET; getData() stores the chosen id under "UI"
	 * so a "RECONNECT" can restore it.
	 */
	public static final int GUPPI_UI_TOUCH = 1000;
	public static final int GUPPI_UI_JOYPAD = 1010;
	public static final int GUPPI_UI_ROTATE = 1020;
	public static final int GUPPI_UI_KEYBOARD = 1030;
	public static final int GUPPI_UI_CANVAS = 1040;
	public static final int GUPPI_UI_REMOTE = 1050;
	public static final int GUPPI_UI_ICE = 1060;

	public static final int GUPPI_UI_TOUCH_TITLE = 3190;
	public static final int GUPPI_UI_TOUCH_DOWN = 3101;
	public static final int GUPPI_UI_TOUCH_MOVE = 3102;
	public static final int GUPPI_UI_TOUCH_UP = 3103;
	public static final int GUPPI_UI_TOUCH_SWIPE = 3131;
	public static final int GUPPI_UI_TOUCH_PINCH = 3121;
	public static final int GUPPI_UI_TOUCH_LONGPRESS = 3111;

	public static final int GUPPI_UI_JOYPAD_TITLE = 3290;
	public static final int GUPPI_UI_JOYPAD_BUTTONS = 3291;

	public static final int GUPPI_UI_JOYPAD_BUTTON_A = 3211;
	public static final int GUPPI_UI_JOYPAD_BUTTON_B = 3212;
	public static final int GUPPI_UI_JOYPAD_BUTTON_UP = 3213;
	public static final int GUPPI_UI_JOYPAD_BUTTON_DOWN = 3214;
	public static final int GUPPI_UI_JOYPAD_BUTTON_LEFT = 3215;
	public static final int GUPPI_UI_JOYPAD_BUTTON_RIGHT = 3216;
	public static final int GUPPI_UI_JOYPAD_BUTTON_LEFT_UP = 3220;
	public static final int GUPPI_UI_JOYPAD_BUTTON_UP_RIGHT = 3217;
	public static final int GUPPI_UI_JOYPAD_BUTTON_RIGHT_DOWN = 3218;
	public static final int GUPPI_UI_JOYPAD_BUTTON_DOWN_LEFT = 3219;

	public static final int GUPPI_UI_REMOTE_TITLE = 3320;
	public static final int GUPPI_UI_REMOTE_BUTTONS = 3321;

	public static final int GUPPI_UI_REMOTE_BUTTON_ENTER = 3311;
	public static final int GUPPI_UI_REMOTE_BUTTON_UP = 3312;
	public static final int GUPPI_UI_REMOTE_BUTTON_DOWN = 3313;
	public static final int GUPPI_UI_REMOTE_BUTTON_LEFT = 3314;
	public static final int GUPPI_UI_REMOTE_BUTTON_RIGHT = 3315;
	public static final int GUPPI_UI_REMOTE_BUTTON_BACK = 3316;
	public static final int GUPPI_UI_REMOTE_BUTTON_EXIT = 3317;

	public static final int GUPPI_UI_KEYBOARD_TITLE = 3449;
	public static final int GUPPI_UI_KEYBOARD_MESSAGE = 3401;

	public static final int GUPPI_UI_CANVAS_DRAW = 3451;
	public static final int GUPPI_UI_CANVAS_REDO = 3452;
	public static final int GUPPI_UI_CANVAS_UNDO = 3453;
	public static final int GUPPI_UI_CANVAS_CLEAR = 3454;
	public static final int GUPPI_UI_CANVAS_BRUSH_COLOR = 3455;
	public static final int GUPPI_UI_CANVAS_BRUSH_THICKNESS = 3456;
	public static final int GUPPI_UI_CANVAS_ERASER = 3457;
	public static final int GUPPI_UI_CANVAS_GO_TO_MAIN = 3458;
	public static final int GUPPI_UI_CANVAS_DONE = 3459;
	public static final int GUPPI_UI_CANVAS_IMAGE = 3460;

	public static final int GUPPI_UI_ICE_STRAWBERRY = 3800;
	public static final int GUPPI_UI_ICE_MELON = 3801;
	public static final int GUPPI_UI_ICE_BANANA = 3802;
	public static final int GUPPI_UI_ICE_VANILLA = 3803;
	public static final int GUPPI_UI_ICE_SLIDE_LEFT = 3804;
	public static final int GUPPI_UI_ICE_SLIDE_RIGHT = 3805;
	public static final int GUPPI_UI_ICE_SLIDE_CENTER = 3806;
	public static final int GUPPI_UI_ICE_PAUSE = 3807;
	public static final int GUPPI_UI_ICE_TRASH = 3808;
	public static final int GUPPI_UI_ICE_LEFT_CUSTOMER = 3809;
	public static final int GUPPI_UI_ICE_CENTER_CUSTOMER = 3810;
	public static final int GUPPI_UI_ICE_RIGHT_CUSTOMER = 3811;
	/**
	 * Incoming fields are a customer number and a 0 or 1 state, forwarded to
	 * setStateOfDirection().
	 */
	public static final int GUPPI_UI_ICE_SET_CUSTOMER = 3812;

	/**
	 * GUPPI_NAVI_ENABLE fields 2 to 5 are read in the order back, exit, info, menu, which is not
	 * the order of the flags declared below.
	 */
	public static final int GUPPI_NAVI_ENABLE = 3501;
	public static final int GUPPI_NAVI_BACK = 3510;
	public static final int GUPPI_NAVI_MENU = 3520;
	public static final int GUPPI_NAVI_INFO = 3530;
	public static final int GUPPI_NAVI_EXIT = 3540;

	public static final int GUPPI_SETTING_CALIBRATION = 3600;

	public static final int GUPPI_FACEBOOK = 3700;
	public static final int GUPPI_FACEBOOK_FEED = 3710;

	// Protocol (Sending Data)
	/** Errors 9XXX, camera 9350 */
	public static final int GUPPI_EXIT = 9999;
	public static final int GUPPI_ERROR_NOT_CONNECTED_WITH_SERVER = 9100;
	public static final int GUPPI_ERROR_NOT_ENABLED_ACCELEROMETER = 9200;
	public static final int GUPPI_ERROR_NOT_ENABLED_MAGNETIC = 9201;
	public static final int GUPPI_ERROR_NOT_ENABLED_GYROSCOPE = 9202;
	public static final int GUPPI_ERROR_NOT_ENABLED_PROXIMITY = 9203;
	public static final int GUPPI_ERROR_NOT_ENABLED_VOICE = 9204;
	public static final int GUPPI_ERROR_NOT_ENABLED_VIBRATION = 9300;
	public static final int GUPPI_ERROR_NO_CAMERA = 9350;

	// Navigation
	private static boolean useNaviBack = true;
	private static boolean useNaviMenu = true;
	private static boolean useNaviInfo = true;
	private static boolean useNaviExit = true;

	// Etc.
	protected LinearLayout btnExitOk;
	protected LinearLayout btnExitCancel;
	public int shake = 0;
	public int flag = 0;

	// UI Protocol
	private StringBuffer protocolInfomation = new StringBuffer();
	private StringBuffer protocolSensors = new StringBuffer();
	private StringBuffer protocolUI = new StringBuffer();
	private StringBuffer protocolNavi = new StringBuffer();
	private StringBuffer protocolSetting = new StringBuffer();
	private StringBuffer protocolError = new StringBuffer();

	/**
	 * A default player is PLAYER_1.
	 */
	private int userMode = 1;

	/**
	 * An instance of itself for static this.
	 */
	private Guppi self = this;

	/**
	 * Guppi Ver.
	 */
	public PackageInfo info = null;

	// Sensor Manager
	private SensorManager sm = null;

	// Sensor Listener
	private Sensor sensorAccelerometer = null;
	private Sensor sensorMagnetic = null;
	private Sensor sensorGyro = null;
	private Sensor sensorProximity = null;
	private boolean useAccelerometer = true;
	private boolean useShake = true;
	private boolean useGyroscope = true;
	private boolean useOrientation = true;
	private boolean useProximity = true;
	private boolean useVoice = true;

	// Sensor Information
	private SensorInformation sensorInfo = null;
	private MakePoint point = null;

	// Connection
	private boolean isConnected = false;
	private boolean isGotAData = false;

	// Broadcast Setting
	private GuppiViewBroadcastReceiver receiverView = null;

	// Connection Information
	private ConnectivityManager cm = null;
	private NetworkInfo ni = null;
	private WifiManager wm = null;
	private WifiInfo wi = null;
	private boolean isMobileAvailable = false;
	private boolean isWifiAvailable = false;
	/**
	 * Wi-Fi MAC address with the colons removed, for example "01:23:45:67:89:ab" becomes
	 * "0123456789ab"; it is empty when the platform returns none.
	 */
	public String macAddress = null;

	// Storage
	public SharedPreferences pref = null;
	public SharedPreferences.Editor editor = null;

	// Keyboard
	public InputMethodManager imm = null;

	// Vibration & Sound & Voice
	private Vibrator vibrator = null;
	private boolean canVibrate = true;
	private SoundPool soundPool = null;
	/**
	 * Sample ids returned by SoundPool.load() in setCommonResources(), used by playSound().
	 */
	public int soundThrow = 0;
	public int soundGunReload = 0;
	public int soundGunShot = 0;
	public int soundArchery = 0;
	public int soundCameraBeep = 0;
	public int soundStrawberry = 0;
	public int soundBanana = 0;
	public int soundMelon = 0;
	public int soundVanilla = 0;
	public int soundFlying = 0;
	private boolean canPlaySound = true;
	private MediaRecorder recorder = null;
	private RecorderThread threadRecorder = null;

	// Dialogs
	public ProgressDialog dialogProgress = null;
	protected Dialog dialogExit = null;
	protected Dialog dialogSetting = null;

	// Shake
	private long lastTime = 0;
	private long currentTime = 0;
	private float[] lastSensor = new float[3];

	// Dummy Jump Button for Joypad in Game
	public boolean isPushedJumpButton = false;

	// Facebook
	private String facebookUserID = null;
	private String facebookUserName = null;

	private Facebook facebook = null;
	private AsyncFacebookRunner asyncRunner = null;

	private String facebookAccessToken = null;
	private long facebookAccessExpires = 0;

	private boolean isLoggedInFacebook = false;

	/**
	 * Null until the service is bound and again after it disconnects; sendMessage() queues
	 * messages while it is null.
	 */
	private GuppiServiceAidl serviceAidl = null;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes later sends go into the queue instead of calling a dead
			// binder.
			serviceAidl = null;

		}

		// Once the binder is set, sendMessage() sees a non-null service, so draining the queue
		// here delivers the held messages in their original order.
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceAidl = GuppiServiceAidl.Stub.asInterface(service);
			// Send the messages queued while the service was not bound.
			String m;
			while ((m = remainMessageQueue.poll()) != null) {
				sendMessage(m);
			}
		}
	};

	/**
	 * Unbounded FIFO of messages sent while no service is bound; drained in onServiceConnected().
	 */
	LinkedBlockingQueue<String> remainMessageQueue = new LinkedBlockingQueue<String>();

	Boolean aidlCheckRun = false;
	/**
	 * True until the first magnetic reading, which tells MakePoint to treat it as the starting
	 * point; cleared right after that call.
	 */
	private boolean isFirst = true;

	/**
	 * Sets up the window: no title bar, screen kept on, fullscreen.
	 */
	protected void ready() {
		if (debug)
			Log.d(TAG_NAME, "------------------------------- ready");
		// requestWindowFeature() only works before content is set, so ready() must run before the
		// subclass calls setContentView().
		self.requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
															// bar
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		self.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Reads the network information and MAC address, loads the sounds, and
	 * initializes the vibrator, dialogs, keyboard manager and Facebook.
	 */
	protected void setCommonResources() {
		// Must come first because the editor is used below to record whether vibration is
		// available.
		setPreference();

		cm = (ConnectivityManager) self.getSystemService(Context.CONNECTIVITY_SERVICE);
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wm = (WifiManager) self.getSystemService(Context.WIFI_SERVICE);
		wi = wm.getConnectionInfo();
		// getMacAddress() can return null; replacing it with an empty string keeps the split below
		// from failing.
		macAddress = wi.getMacAddress();
		if (macAddress == null) {
			macAddress = "";
		}
		// Joins the colon-separated parts back together, which removes every colon from the
		// address.
		String[] temp = macAddress.split(":");
		String temp2 = "";
		for (int i = 0; i < temp.length; i++) {
			temp2 += temp[i];
		}
		macAddress = temp2;

		// One stream at most on the ring stream, so only one effect sounds at a time; the sounds
		// are loaded once here and released in destroy().
		soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
		soundThrow = soundPool.load(self, R.raw.throw0, 1);
		soundGunReload = soundPool.load(self, R.raw.gun_reload, 1);
		soundGunShot = soundPool.load(self, R.raw.gun_shot, 1);
		soundArchery = soundPool.load(self, R.raw.archery, 1);
		soundStrawberry = soundPool.load(self, R.raw.strawberry, 1);
		soundBanana = soundPool.load(self, R.raw.banana, 1);
		soundMelon = soundPool.load(self, R.raw.melon, 1);
		soundVanilla = soundPool.load(self, R.raw.vanilla, 1);
		soundFlying = soundPool.load(self, R.raw.flying, 1);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// ENABLED_VIBRATION records whether the device has a vibrator; when it does, any vibration
		// left running is cancelled.
		if (vibrator == null) {
			editor.putBoolean("ENABLED_VIBRATION", false);
		} else {
			editor.putBoolean("ENABLED_VIBRATION", true);
			vibrator.cancel();
		}
		editor.commit();

		// Initializing the Dialog for exit program.
		dialogExit = new Dialog(self, R.style.Theme_TransparentBackground);
		dialogExit.setContentView(R.layout.exit);
		dialogExit.setCancelable(true);
		btnExitOk = (LinearLayout) dialogExit.findViewById(R.id.exit_ok);
		btnExitCancel = (LinearLayout) dialogExit.findViewById(R.id.exit_cancel);
		// Press shows the highlighted image; release restores it, sends the exit message to the
		// server, then finishes the activity.
		btnExitOk.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnExitOk.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.popup_ok_exit_on));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnExitOk.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.popup_ok_off));
					exit();
					self.finish();
				}
				return true;
			}
		});
		// Release just closes the exit dialog and leaves the activity running.
		btnExitCancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnExitCancel.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.popup_cancel_exit_on));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnExitCancel.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.popup_cancel_off));
					if (dialogExit != null && dialogExit.isShowing())
						dialogExit.dismiss();
				}
				return true;
			}
		});

		// Initializing the Dialog for setting
		dialogSetting = new Dialog(self, R.style.Theme_TransparentBackground);
		dialogSetting.setContentView(R.layout.setting);
		dialogSetting.setCancelable(true);

		// Initialization of dialog for waiting response request.
		dialogProgress = new ProgressDialog(self);
		dialogProgress.setMessage(self.getString(R.string.please_wait));
		dialogProgress.onBackPressed();
		dialogProgress.setCancelable(false);

		// Initialization of the keyboard manager.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Connect to Facebook
		facebookAccessToken = pref.getString("FACEBOOK_ACCESS_TOKEN", null);
		facebookUserID = pref.getString("FACEBOOK_USER_ID", null);
		facebookUserName = pref.getString("FACEBOOK_USER_NAME", null);
		isLoggedInFacebook = pref.getBoolean("IS_LOGGED_IN_FACEBOOK", false);
		facebook = new Facebook(FACEBOOK_APP_ID);

		asyncRunner = new AsyncFacebookRunner(facebook);

		if (isLoggedInFacebook) {
			facebook.setAccessToken(facebookAccessToken);
			isLoginFacebook(true);
		}
	}

	/**
	 * Registers the sensors, reads the stored settings, starts the recorder
	 * thread and the broadcast receiver, and starts the service.
	 */
	protected void loadGuppi() {

		if (debug)
			Log.d(TAG_NAME, "------------------------------- load");

		// The handler is handed over so SensorInformation can post messages back to the UI thread.
		sensorInfo = new SensorInformation(handler);

		// Initialization Sensor Manager
		sm = (SensorManager) self.getSystemService(Context.SENSOR_SERVICE);
		sensorAccelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorMagnetic = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorGyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		sensorProximity = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		point = new MakePoint();

		// registerListener() returns false when the sensor is missing or cannot be used; the
		// results go under ENABLED_* keys, which getData() checks before sending a not-enabled
		// error code.
		editor.putBoolean("ENABLED_ACCELEROMETER", sm.registerListener(sensorListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI));
		editor.putBoolean("ENABLED_MAGNETIC", sm.registerListener(sensorListener, sensorMagnetic, SensorManager.SENSOR_DELAY_UI));
		editor.putBoolean("ENABLED_GYROSCOPE", sm.registerListener(sensorListener, sensorGyro, SensorManager.SENSOR_DELAY_UI));
		editor.putBoolean("ENABLED_PROXIMITY", sm.registerListener(sensorListener, sensorProximity, SensorManager.SENSOR_DELAY_UI));

		// On NameNotFoundException info stays null.
		try {
			info = self.getApplicationContext().getPackageManager().getPackageInfo(self.getApplicationContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Restores the mode and sensor switches saved by earlier GUPPI_USER and GUPPI_SENSOR_SET
		// commands; every switch defaults to on.
		userMode = pref.getInt("MODE", 1);
		useAccelerometer = pref.getBoolean("USE_ACCELEROMETER", true);
		useShake = pref.getBoolean("USE_SHAKE", true);
		useOrientation = pref.getBoolean("USE_ORIENTATION", true);
		useGyroscope = pref.getBoolean("USE_GYROSCOPE", true);
		useProximity = pref.getBoolean("USE_PROXIMITY", true);
		useVoice = pref.getBoolean("USE_VOICE", true);
		canPlaySound = pref.getBoolean("CAN_PLAY_SOUND", true);
		canVibrate = pref.getBoolean("CAN_VIBRATE", true);

		// Sensitivity defaults to 5 until setSensorSensivity() stores another value.
		sensorInfo.setSensitive(pref.getInt("SENSOR_SENSITIVITY", 5));

		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		if (recorder != null) {
			threadRecorder = new RecorderThread();
			threadRecorder.start();
		}

		// One receiver registered once per action; the single unregisterReceiver() call in
		// destroy() removes all of them.
		receiverView = new GuppiViewBroadcastReceiver();
		self.registerReceiver(receiverView, new IntentFilter(ACTION_WS_OPEN));
		self.registerReceiver(receiverView, new IntentFilter(ACTION_WS_CLOSE));
		self.registerReceiver(receiverView, new IntentFilter(ACTION_WS_RECEIVE));
		self.registerReceiver(receiverView, new IntentFilter(ACTION_XHR_RECEIVE));
		self.registerReceiver(receiverView, new IntentFilter(ACTION_AJAX_RECEIVE));
		self.registerReceiver(receiverView, new IntentFilter(ACTION_SHUTDOWN));

		// Starts and binds the service, then broadcasts resume.
		start();
		resume();

	}

	/**
	 * startService() keeps the service running beyond the binding; the bind flag 1 is
	 * Context.BIND_AUTO_CREATE, which creates the service if needed.
	 */
	public void start() {
		Intent i = new Intent(self, GuppiService.class);
		startService(i);
		bindService(i, serviceConnection, 1);
	}

	/**
	 * Only unbinds; a service started with startService() is not stopped by this.
	 */
	public void stop() {
		unbindService(serviceConnection);
	}

	/**
	 * resume() and pause() broadcast the WebSocket resume and pause actions for whichever
	 * component listens for them.
	 */
	public void resume() {
		Intent i = new Intent(ACTION_WS_RESUME);
		sendBroadcast(i);
	}

	public void pause() {
		Intent i = new Intent(ACTION_WS_PAUSE);
		sendBroadcast(i);
	}

	/**
	 * Synchronized so queueing and remote calls from the UI, sensor and background threads do not
	 * interleave. If the remote call throws, the stack trace is printed and the message is neither
	 * sent nor queued.
	 */
	public synchronized void sendMessage(final String m) {
		if (debug)
			Log.d(TAG_NAME, "---------------------------------- serviceAidl = " + serviceAidl + ", sendMessage = " + m);
		try {
			if (serviceAidl != null) {
				serviceAidl.sendMessage(m);
			} else {
				remainMessageQueue.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the service, dialogs, sensors, receiver, sounds and recorder.
	 */
	public void destroy() {
		if (debug)
			Log.d(TAG_NAME, "------------------------------- destroy");

		// pause() is broadcast before unbinding, while the service is still bound.
		pause();
		stop();

		// Release Resources for Exit Dialog.
		if (dialogExit != null && dialogExit.isShowing())
			dialogExit.dismiss();
		dialogExit = null;
		btnExitOk = null;
		btnExitCancel = null;

		// Unregistering stops callbacks before the sensor fields and sensorInfo are cleared below.
		if (sm != null)
			sm.unregisterListener(sensorListener);

		if (receiverView != null)
			self.unregisterReceiver(receiverView);

		sm = null;
		sensorAccelerometer = null;
		sensorMagnetic = null;
		sensorGyro = null;
		sensorProximity = null;

		sensorInfo = null;
		point = null;
		imm = null;

		if (soundPool != null)
			soundPool.release();
		soundPool = null;

		recorder = null;
		if (threadRecorder != null) {
			// The recorder thread is sleeping most of the time, so the interrupt lands in its
			// sleep and ends its loop.
			threadRecorder.interrupt();
			threadRecorder = null;
		}

		info = null;

	}

	/**
	 * Opens the shared preferences and their editor once.
	 */
	protected void setPreference() {
		if (pref == null) {
			pref = getSharedPreferences(PREFERENCE_NAME, 0);
			editor = pref.edit();
		}
	}

	/**
	 * Back opens the exit dialog and consumes the key, so the activity is not finished directly;
	 * other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isRun = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (dialogExit != null && !dialogExit.isShowing()) {
				dialogExit.show();
			}
			isRun = true;
			break;
		default:
			isRun = super.onKeyDown(keyCode, event);
		}
		return isRun;
	}

	/**
	 * Turns the change in the summed accelerometer axes into a shake level from 0 to 100 and sends
	 * "mode|2103|level". Example: the sum rises by 3.0 over 100 ms, giving 3.0 / 100 * 100000 =
	 * 3000, and 3000 / 60 = level 50.
	 */
	private void setShakeEvent(float[] values) {
		if (useShake) {
			currentTime = System.currentTimeMillis();
			float gabOfTime = currentTime - lastTime;
			// Below 50 ms nothing is sent and neither lastTime nor lastSensor moves, so the next
			// reading is compared over a longer gap.
			if (gabOfTime > SHAKE_DELAY) {
				lastTime = currentTime;
				float sensorSpeed = Math.abs(values[0] + values[1] + values[2] - lastSensor[0] - lastSensor[1] - lastSensor[2]) / gabOfTime * 100000;
				int tempLevel;
				// The shake level is capped at 100.
				if (sensorSpeed > 6000) {
					tempLevel = 100;
				} else {
					tempLevel = (int) (sensorSpeed / 60);
				}
				lastSensor[0] = values[0];
				lastSensor[1] = values[1];
				lastSensor[2] = values[2];
				protocolSensors.append(userMode).append(SEPARATOR).append(GUPPI_SENSOR_SHAKE).append(SEPARATOR).append(tempLevel);
				sendMessage(protocolSensors.toString());

				protocolSensors.setLength(0);
			}
		}
	}

	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			// Only the four registered sensor types are handled.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER || event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD || event.sensor.getType() == Sensor.TYPE_GYROSCOPE
					|| event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				if (null == sensorInfo) {
					return;
				}

				float[] tempAccelerometer = null;
				float[] tempOrientation = null;

				switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					// The shake level is computed for every accelerometer reading; it is gated by
					// useShake, not useAccelerometer.
					setShakeEvent(event.values);

					if (useAccelerometer) {
						sensorInfo.setAccelerometer(event.values);
						sensorInfo.setIsAccelerometer(true);
						tempAccelerometer = event.values;
						// Sends the raw axes as floats, for example "1|2101|0.1|9.8|0.2".
						protocolSensors.append(userMode).append(SEPARATOR).append(GUPPI_SENSOR_ACCELEROMETER).append(SEPARATOR).append(tempAccelerometer[0]).append(SEPARATOR)
								.append(tempAccelerometer[1]).append(SEPARATOR).append(tempAccelerometer[2]);

						sendMessage(protocolSensors.toString());

						protocolSensors.setLength(0);
					}
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					if (useOrientation) {
						sensorInfo.setGeoMagnetic(event.values);
						sensorInfo.setIsMagnetic(true);
						// The orientation from the accelerometer and magnetic data is converted by
						// MakePoint into a pixel position, sent as two integers.
						tempOrientation = point.getAbsolutePixelLocation(isFirst, sensorInfo.getOrientation(false, false));
						isFirst = false;

						protocolSensors.append(userMode).append(SEPARATOR).append(GUPPI_SENSOR_ORIENTATION).append(SEPARATOR).append((int) tempOrientation[0]).append(SEPARATOR)
								.append((int) tempOrientation[1]);
						sendMessage(protocolSensors.toString());

						protocolSensors.setLength(0);
					}
					break;
				case Sensor.TYPE_GYROSCOPE:
					if (useGyroscope) {
						// The rotation is converted into degrees and the three values are sent
						// truncated to integers.
						sensorInfo.setGyroscopeQuaternion(event.values, false, false);
						float[] values = sensorInfo.getDegree();
						protocolSensors.append(userMode).append(SEPARATOR).append(GUPPI_SENSOR_GYROSCOPE).append(SEPARATOR).append((int) values[0]).append(SEPARATOR).append((int) values[1])
								.append(SEPARATOR).append((int) values[2]);
						sendMessage(protocolSensors.toString());

						protocolSensors.setLength(0);
					}
					break;
				case Sensor.TYPE_PROXIMITY:
					if (useProximity) {
						// Any positive distance is sent as 1.0 and zero stays 0.0, so the server
						// sees two states; for example a reading of 5.0 goes out as "1|2151|1.0".
						if (event.values[0] > 0.0f) {
							event.values[0] = 1.0f;
						}
						protocolSensors.append(userMode).append(SEPARATOR).append(GUPPI_SENSOR_PROXIMITY).append(SEPARATOR).append(event.values[0]);
						sendMessage(protocolSensors.toString());

						protocolSensors.setLength(0);
					}

				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	/**
	 * Created on the activity's thread, so background tasks such as TimeoutTask post here to run
	 * UI work on that thread.
	 */
	public Handler handler = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case WHAT_SHOW_TOAST:
				Toast.makeText(self, (String) msg.obj, 3000).show();
				break;
			// Resets both connection flags and returns the subclass to its main UI, the same steps
			// as a WebSocket close.
			case WHAT_COMMON_NOT_CONNECT_WITH_SCREEN:
				showToast(self.getResources().getString(R.string.connection_closed));
				isGotAData = false;
				isConnected = false;
				changeUI(GUPPI_UI_MAIN);
				break;
			}
		}
	};

	protected int getUserMode() {
		return userMode;
	}

	/**
	 * Sends "mode|1900|model|release|sim operator|app version|width|height|mac"; a null SIM
	 * operator name is sent as an empty field.
	 */
	public synchronized void info() {
		TelephonyManager tManager = (TelephonyManager) self.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperation = tManager.getSimOperatorName();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (simOperation == null) {
			simOperation = "";
		}
		protocolInfomation.append(userMode).append(SEPARATOR).append(GUPPI_USER_INFO) // type
				.append(SEPARATOR).append(Build.MODEL) // phone
				.append(SEPARATOR).append(Build.VERSION.RELEASE) // Android ver.
				.append(SEPARATOR).append(simOperation) // Sim Operator
				.append(SEPARATOR).append(info.versionName) // App ver.
				.append(SEPARATOR).append(display.getWidth()) // Display width.
				.append(SEPARATOR).append(display.getHeight()) // Display height.
				.append(SEPARATOR).append(macAddress); // Mac Address
		sendMessage(protocolInfomation.toString());

		protocolInfomation.setLength(0);
	}

	/**
	 * Sends "mode|9999"; called from the exit dialog and on device shutdown.
	 */
	public synchronized void exit() {
		protocolError.append(userMode).append(SEPARATOR).append(GUPPI_EXIT);

		sendMessage(protocolError.toString());

		protocolError.setLength(0);
	}

	/**
	 * The touch, joypad, remote, ice cream, swipe, pinch, long press and keyboard senders share
	 * protocolUI and differ only in which values follow the job code.
	 */
	public synchronized void touch(int job_cd, float positionX, float positionY) {
		protocolUI.append(userMode).append(SEPARATOR).append(job_cd).append(SEPARATOR).append(positionX).append(SEPARATOR).append(positionY);
		sendMessage(protocolUI.toString());

		protocolUI.setLength(0);
	}

	public synchronized void joypad(int job_cd, float positionX, float positionY, float action) {
		protocolUI.append(userMode).append(SEPARATOR).append(job_cd).append(SEPARATOR).append(positionX).append(SEPARATOR).append(positionY).append(SEPARATOR).append(action);
		sendMessage(protocolUI.toString());

		protocolUI.setLength(0);
	}

	public synchronized void remote(int job_cd, float positionX, float positionY, float action) {
		protocolUI.append(userMode).append(SEPARATOR).append(job_cd).append(SEPARATOR).append(positionX).append(SEPARATOR).append(positionY).append(SEPARATOR).append(action);
		sendMessage(protocolUI.toString());

		protocolUI.setLength(0);
	}

	public synchronized void iceCream(int job_cd, float action) {
		protocolUI.append(userMode).append(SEPARATOR).append(job_cd).append(SEPARATOR).append(action);
		sendMessage(protocolUI.toString());

		protocolUI.setLength(0);
	}

	/**
	 * Broadcasts a SET_IPADDRESS request with the URL and this device's local IP, then starts
	 * TimeoutTask, which reports a failure if no connection opens within about 15 seconds.
	 */
	public synchronized void join(String url) {
		Intent i = new Intent(ACTION_AJAX_SEND);
		i.putExtra("TYPE", "SET_IPADDRESS");
		i.putExtra("URL", url);
		i.putExtra("IP", getLocalIpAddress(this));
		self.sendBroadcast(i);

		new TimeoutTask().execute();
	}

	/**
	 * Field order is mode, job code, color, size, x, y, action, event.
	 */
	public synchronized void canvas(int job_cd, int color, int size, float positionX, float positionY, float action, int event) {
		protocolUI.append(userMode).append(SEPARATOR) //
				.append(job_cd).append(SEPARATOR) //
				.append(color).append(SEPARATOR) //
				.append(size).append(SEPARATOR) //
				.append(positionX).append(SEPARATOR) //
				.append(positionY).append(SEPARATOR) //
				.append(action).append(SEPARATOR) //
				.append(event);
		sendMessage(protocolUI.toString());

		protocolUI.setLength(0);
	}

	public synchronized void swipe(int job_cd, float swipeX, float swipeY) {
		protocolUI.append(userMode).append(SEPARATOR).append(job_cd).append(SEPARATOR).append(swipeX).append(SEPARATOR).append(swipeY);
		sendMessage(protocolUI.toString());

		protocolUI.setLength(0);
	}

	public synchronized void pinch(int job_cd) {
		protocolUI.append(userMode).append(SEPARATOR).append(job_cd);
		sendMessage(protocolUI.toString());

		protocolUI.setLength(0);
	}

	public synchronized void longPress(int job_cd) {
		protocolUI.append(userMode).append(SEPARATOR).append(job_cd);
		sendMessage(protocolUI.toString());

		protocolUI.setLength(0);
	}

	public synchronized void keyboard(int job_cd, String msg) {
		protocolUI.append(userMode).append(SEPARATOR).append(job_cd).append(SEPARATOR).append(msg);
		sendMessage(protocolUI.toString());

		protocolUI.setLength(0);
	}

	public synchronized void navigation(int job_cd) {
		protocolNavi.append(userMode).append(SEPARATOR).append(job_cd);
		sendMessage(protocolNavi.toString());

		protocolNavi.setLength(0);
	}

	public synchronized void setting(int job_cd) {
		protocolSetting.append(userMode).append(SEPARATOR).append(job_cd);
		sendMessage(protocolSetting.toString());

		protocolSetting.setLength(0);
	}

	/**
	 * A null id or name is appended as the text "null", which is what goes out after logout.
	 */
	public synchronized void facebook() {
		protocolSetting.append(userMode).append(SEPARATOR).append(GUPPI_FACEBOOK).append(SEPARATOR).append(facebookUserID).append(SEPARATOR).append(facebookUserName);
		sendMessage(protocolSetting.toString());

		protocolSetting.setLength(0);
	}

	public synchronized void sendErrorCode(int code) {
		protocolError.append(userMode).append(SEPARATOR).append(code);
		sendMessage(protocolError.toString());

		protocolError.setLength(0);
	}

	/**
	 * Posts only with an active session; otherwise shows a toast instead.
	 */
	public void feed(String msg) {
		if (isLoggedInFacebook) {
			new FeedTask().execute(msg);
		} else {
			showToast(self.getResources().getString(R.string.logout_failed));
		}
	}

	/**
	 * Persists the value and applies it at once; sensorInfo exists only after loadGuppi().
	 */
	public void setSensorSensivity(int value) {
		editor.putInt("SENSOR_SENSITIVITY", value);
		editor.commit();

		sensorInfo.setSensitive(value);
	}

	/**
	 * Handles one incoming text. "CHK" is answered with "ACK". Any other text first marks the link
	 * connected, then "RECONNECT" restores the saved UI, and everything else is split on the bar
	 * with field 1 as the command code. Example: "1|3000|1010" stores and shows the joypad UI.
	 */
	private void getData(String arg) {
		if (debug)
			Log.d(TAG_NAME, "getData = " + arg);

		if (arg != null) {
			if (arg.equals("CHK")) {
				sendMessage("ACK");
			} else {
				// First non-check message since the connection opened; the UPnP stop broadcast
				// goes out once, and isGotAData is reset on open and close.
				if (!isGotAData) {
					isGotAData = true;
					isConnected = true;
					Intent upnpStop = new Intent(ACTION_UPNP_STOP);
					self.sendBroadcast(upnpStop);
				}

				if (arg.equals("RECONNECT")) {
					// Restores the last UI stored by GUPPI_UI_SET, the joypad when none was
					// stored.
					changeUI(pref.getInt("UI", Guppi.GUPPI_UI_JOYPAD));
				} else {

					// Needs at least two fields with a numeric second field; with fewer fields or
					// non-numeric text, indexing or parseInt throws and the exception leaves
					// onReceive.
					String[] protocols = arg.split(RECEIVE_SEPARATOR);
					if (protocols[1].startsWith("61")) {
						playSound(Integer.parseInt(protocols[1]));
					}

					switch (Integer.parseInt(protocols[1])) {

					case GUPPI_USER:
						// The new mode is saved, then the Facebook and device info messages are
						// sent already tagged with it.
						userMode = Integer.parseInt(protocols[2]);
						editor.putInt("MODE", userMode);
						editor.commit();
						facebook();
						info();
						break;
					case GUPPI_SENSOR_SET:
						if (protocols[2].equals("ENABLE")) {
							useAccelerometer = true;
							if (!pref.getBoolean("ENABLED_ACCELEROMETER", true)) {
								sendErrorCode(GUPPI_ERROR_NOT_ENABLED_ACCELEROMETER);
							}
						} else {
							useAccelerometer = false;
						}

						// Shake detection follows the accelerometer switch.
						useShake = useAccelerometer;

						if (protocols[3].equals("ENABLE")) {
							useOrientation = true;
							if (!pref.getBoolean("ENABLED_MAGNETIC", true)) {
								sendErrorCode(GUPPI_ERROR_NOT_ENABLED_MAGNETIC);
							}
						} else {
							useOrientation = false;
						}

						if (protocols[4].equals("ENABLE")) {
							useGyroscope = true;
							if (!pref.getBoolean("ENABLED_GYROSCOPE", true)) {
								sendErrorCode(GUPPI_ERROR_NOT_ENABLED_GYROSCOPE);
							}
						} else {
							useGyroscope = false;
						}

						if (protocols[5].equals("ENABLE")) {
							useProximity = true;
							if (!pref.getBoolean("ENABLED_PROXIMITY", true)) {
								sendErrorCode(GUPPI_ERROR_NOT_ENABLED_PROXIMITY);
							}
						} else {
							useProximity = false;
						}

						if (protocols[6].equals("ENABLE")) {
							useVoice = true;
							// The stored ENABLED_* value defaults to true, so a missing key never
							// triggers the error code.
							if (!pref.getBoolean("ENABLED_VOICE", true)) {
								sendErrorCode(GUPPI_ERROR_NOT_ENABLED_VOICE);
							}
						} else {
							useVoice = false;
						}

						if (debug)
							Log.d(TAG_NAME, "" + useAccelerometer + "," + useOrientation + "," + useGyroscope + "," + useProximity + "," + useVoice);

						editor.putBoolean("USE_ACCELEROMETER", useAccelerometer);
						editor.putBoolean("USE_SHAKE", useShake);
						editor.putBoolean("USE_ORIENTATION", useOrientation);
						editor.putBoolean("USE_GYROSCOPE", useGyroscope);
						editor.putBoolean("USE_PROXIMITY", useProximity);
						editor.putBoolean("USE_VOICE", useVoice);
						editor.commit();
						break;
					case GUPPI_UI_SET:
						// Saved before switching so a later "RECONNECT" shows the same UI.
						editor.putInt("UI", Integer.parseInt(protocols[2]));
						editor.commit();
						changeUI(Integer.parseInt(protocols[2]));
						break;
					case GUPPI_UI_TOUCH_TITLE:
						// Titles are both persisted and passed to setTitles(), so the subclass can
						// show them now and reload them later.
						editor.putString("GUPPI_UI_TOUCH_TITLE", protocols[2]);
						editor.commit();
						setTitles(new String[] { protocols[2] });
						break;
					case GUPPI_UI_JOYPAD_TITLE:
						editor.putString("GUPPI_UI_JOYPAD_TITLE", protocols[2]);
						editor.putString("GUPPI_UI_JOYPAD_TITLE_DIRECTION", protocols[3]);
						editor.putString("GUPPI_UI_JOYPAD_TITLE_A", protocols[4]);
						editor.putString("GUPPI_UI_JOYPAD_TITLE_B", protocols[5]);
						editor.commit();
						setTitles(new String[] { protocols[2], protocols[3], protocols[4], protocols[5] });
						break;
					case GUPPI_UI_JOYPAD_BUTTONS:
						if (protocols[2].equals("ENABLE")) {
							editor.putBoolean("USE_JOYPAD_BUTTON_A", true);
						} else {
							editor.putBoolean("USE_JOYPAD_BUTTON_A", false);
						}
						if (protocols[3].equals("ENABLE")) {
							editor.putBoolean("USE_JOYPAD_BUTTON_B", true);
						} else {
							editor.putBoolean("USE_JOYPAD_BUTTON_B", false);
						}
						editor.commit();
						break;
					case GUPPI_UI_REMOTE_TITLE:
						editor.putString("GUPPI_UI_REMOTE_TITLE", protocols[2]);
						editor.putString("GUPPI_UI_REMOTE_TITLE_DIRECTION", protocols[3]);
						editor.putString("GUPPI_UI_REMOTE_TITLE_ENTER", protocols[4]);
						editor.commit();
						setTitles(new String[] { protocols[2], protocols[3], protocols[4] });
						break;
					case GUPPI_UI_KEYBOARD_TITLE:
						editor.putString("GUPPI_UI_KEYBOARD_TITLE", protocols[2]);
						editor.commit();
						setTitles(new String[] { protocols[2] });
						break;
					case GUPPI_UI_CANVAS_IMAGE:
						// A real code asks for the image URL through an AJAX broadcast; the answer
						// comes back as an AJAX receive of type GETIMAGEURL and ends in
						// setImageFromServer().
						if (protocols[2].equals("NULL")) {
							editor.putInt("CANVAS_MODE", CANVAS_MODE_GRAFITY);
							editor.commit();
						} else {
							editor.putInt("CANVAS_MODE", CANVAS_MODE_WITH_IMAGE);
							editor.commit();
							Intent i = new Intent(ACTION_AJAX_SEND);
							i.putExtra("TYPE", "GET_IMAGE_URL");
							i.putExtra("CODE", protocols[2]);
							self.sendBroadcast(i);
						}
						break;
					case GUPPI_NAVI_ENABLE:
						if (protocols[2].equals("ENABLE")) {
							useNaviBack = true;
						} else {
							useNaviBack = false;
						}

						if (protocols[3].equals("ENABLE")) {
							useNaviExit = true;
						} else {
							useNaviExit = false;
						}

						if (protocols[4].equals("ENABLE")) {
							useNaviInfo = true;
						} else {
							useNaviInfo = false;
						}

						if (protocols[5].equals("ENABLE")) {
							useNaviMenu = true;
						} else {
							useNaviMenu = false;
						}

						editor.putBoolean("USE_NAVI_BACK", useNaviBack);
						editor.putBoolean("USE_NAVI_EXIT", useNaviExit);
						editor.putBoolean("USE_NAVI_INFO", useNaviInfo);
						editor.putBoolean("USE_NAVI_MENU", useNaviMenu);
						editor.commit();
						break;
					case GUPPI_FACEBOOK_FEED:
						feed(protocols[2]);
						break;
					case GUPPI_UI_ICE_SET_CUSTOMER:
						// The inner switch has only a default branch, so every customer number is
						// forwarded; states other than 0 and 1 are ignored.
						switch (Integer.parseInt(protocols[2])) {
						default:
							switch (Integer.parseInt(protocols[3])) {
							case 0:
								setStateOfDirection(Integer.parseInt(protocols[2]), false);
								break;
							case 1:
								setStateOfDirection(Integer.parseInt(protocols[2]), true);
								break;
							}
						}
						break;
					case Guppi.GUPPI_VIBRATE:
						vibrate(Integer.parseInt(protocols[2]));
						break;
					}
				}
			}
		}
	}

	/**
	 * Receives the UI ids from GUPPI_UI_SET and GUPPI_UI_MAIN on disconnect; called from the
	 * receiver and the handler on the activity's thread.
	 */
	protected abstract void changeUI(int UI);

	protected abstract void isLoginFacebook(boolean isLogin);

	protected abstract void setTitles(String[] titles);

	protected abstract void setStateOfDirection(int customer, boolean state);

	/**
	 * "ERROR" posts the not-connected message; any other result starts a TimeoutTask that waits
	 * for the connection.
	 */
	private void getDataFromStoring(String arg) {
		if (debug)
			Log.d(TAG_NAME, "getDataFromStoring  = " + arg);

		if (arg.equals("ERROR")) {
			handler.sendEmptyMessage(WHAT_COMMON_NOT_CONNECT_WITH_SCREEN);
		} else {
			new TimeoutTask().execute();
		}
	}

	/**
	 * Receives the two bar-separated halves of a GETIMAGEURL reply.
	 */
	public abstract void setImageFromServer(String url, String mac);

	private class GuppiViewBroadcastReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String tempAction = intent.getAction();
			if (debug)
				Log.e(TAG_NAME, "In Guppi   " + tempAction + "," + intent.getStringExtra("DATA"));

			// WebSocket and XHR payloads go through the same parser.
			if (tempAction.equals(ACTION_WS_RECEIVE)) {
				getData(intent.getStringExtra("DATA"));
			} else if (tempAction.equals(ACTION_XHR_RECEIVE)) {
				getData(intent.getStringExtra("DATA"));
			} else if (tempAction.equals(ACTION_AJAX_RECEIVE)) {
				String tempType = intent.getStringExtra("TYPE");
				String tempData = intent.getStringExtra("DATA");
				// EXECUTE and GETIMAGEURL results equal to "ERROR" are dropped here; SAVEIMAGE
				// only signals that a remote save finished.
				if (tempType.equals("EXECUTE")) {
					if (!tempData.equals("ERROR")) {
						getDataFromStoring(tempData);
					}
				} else if (tempType.equals("GETIMAGEURL")) {
					if (!tempData.equals("ERROR")) {
						setImageFromServer(tempData.split("\\|")[0], tempData.split("\\|")[1]);
					}
				} else if (tempType.equals("SAVEIMAGE")) {
					finishSavingImage("REMOTE");
				}
			} else if (tempAction.equals(ACTION_WS_OPEN)) {
				// A new connection clears isGotAData so the first data on it triggers the UPnP
				// stop broadcast again.
				editor.putBoolean("CONNECTED", true);
				editor.commit();
				isGotAData = false;
				isConnected = true;
			} else if (tempAction.equals(ACTION_WS_CLOSE)) {
				editor.putBoolean("CONNECTED", false);
				editor.commit();
				// The toast is skipped when the close intent carries a CHECK extra; the state
				// reset and the return to the main UI always happen.
				if (intent.getStringExtra("CHECK") == null) {
					showToast(self.getResources().getString(R.string.connection_closed));
				}
				isGotAData = false;
				isConnected = false;
				changeUI(GUPPI_UI_MAIN);
			} else if (tempAction.equals(ACTION_SHUTDOWN)) {
				exit();
			}
		}
	};

	public abstract void onTouchDownEvent(float x, float y);

	public abstract void onTouchMoveEvent(float x, float y);

	public abstract void onTouchUpEvent(float x, float y);

	protected void setPlaySound(boolean temp) {
		canPlaySound = temp;
	}

	protected void setVibrate(boolean temp) {
		canVibrate = temp;
	}

	/**
	 * Plays at full volume on both channels, priority 1, no loop, normal rate; codes with no
	 * sample or unknown codes do nothing.
	 */
	protected void playSound(int id) {
		if (canPlaySound) {
			switch (id) {
			case GUPPI_SOUND_TOUCH:
				break;
			case GUPPI_SOUND_SWIPE:
				break;
			case GUPPI_SOUND_BUTTON_A:
				break;
			case GUPPI_SOUND_BUTTON_B:
				break;
			case GUPPI_SOUND_GUN_RELOAD:
				soundPool.play(soundGunReload, 1, 1, 1, 0, 1);
				break;
			case GUPPI_SOUND_GUN_SHOT:
				soundPool.play(soundGunShot, 1, 1, 1, 0, 1);
				break;
			case GUPPI_SOUND_THROW:
				soundPool.play(soundThrow, 1, 1, 1, 0, 1);
				break;
			case GUPPI_SOUND_ARCHERY:
				soundPool.play(soundArchery, 1, 1, 1, 0, 1);
				break;
			case GUPPI_SOUND_STRAWBERRY:
				soundPool.play(soundStrawberry, 1, 1, 1, 0, 1);
				break;
			case GUPPI_SOUND_BANANA:
				soundPool.play(soundBanana, 1, 1, 1, 0, 1);
				break;
			case GUPPI_SOUND_MELON:
				soundPool.play(soundMelon, 1, 1, 1, 0, 1);
				break;
			case GUPPI_SOUND_VANILLA:
				soundPool.play(soundVanilla, 1, 1, 1, 0, 1);
				break;
			case GUPPI_SOUND_FLYING:
				soundPool.play(soundFlying, 1, 1, 1, 0, 1);
				break;
			}
		}
	}

	protected SoundPool getSoundPool() {
		return soundPool;
	}

	/**
	 * Does nothing when the user has turned vibration off.
	 */
	protected void vibrate(int duration) {
		if (canVibrate) {
			vibrator.vibrate(duration);
		}
	}

	protected void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	@SuppressLint("DefaultLocale")
	public static String getLocalIpAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ip = wifiInfo.getIpAddress();
			String s = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
			if (s.equals("0.0.0.0")) {
				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();

							if (!inetAddress.isLoopbackAddress()) {
								s = inetAddress.getHostAddress().toString();
							}
						}
					}
				} catch (SocketException e) {
					Log.e("ERROR", e.toString());
				}
			}
			return s;
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loops every 50 ms, reading the recorder's maximum amplitude while voice is enabled; an
	 * interrupt during the sleep returns from run(), which is how destroy() ends it.
	 */
	private class RecorderThread extends Thread {
		@Override
		public void run() {
			super.run();

			while (true) {
				if (useVoice && recorder != null) {
					recorder.getMaxAmplitude();
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Posts to the user's feed a link whose query holds params[0], encrypted with MCrypt and
	 * hex-encoded, along with the app name and post text; any exception marks the task failed and
	 * shows the failure toast.
	 */
	public class ImagePostTask extends AsyncTask<String, Void, Void> {
		private boolean isFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialogProgress != null && !dialogProgress.isShowing()) {
				dialogProgress.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				MCrypt mcrypt = new MCrypt();
				Bundle p = new Bundle();
				p.putString("name", self.getString(R.string.app_name));
				p.putString("link", "http://app.example/detail/index.html?IMG_URL=" + MCrypt.bytesToHex(mcrypt.encrypt(params[0])));
				p.putString("description", self.getString(R.string.post_text));
				facebook.request("me/feed", p, "POST");
			} catch (Exception e) {
				e.printStackTrace();
				isFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showToast(self.getResources().getString(isFailed ? R.string.post_failed : R.string.post_success));
			if (dialogProgress != null && dialogProgress.isShowing()) {
				dialogProgress.dismiss();
			}
		}
	}

	public void showSettingPopup() {
		if (dialogSetting != null && !dialogSetting.isShowing()) {
			dialogSetting.show();
		}
	}

	public boolean getFacebookStatus() {
		return isLoggedInFacebook;
	}

	/**
	 * Acts as a toggle: with no stored token it starts authorization, otherwise it logs out.
	 */
	public void loginFacebook() {
		if (facebookAccessToken == null || facebookAccessToken.equals("")) {
			facebook.authorize2(self, new String[] { "publish_stream, user_photos, email" }, new AuthorizeListener());
		} else {
			logoutFacebook();
		}
	}

	public void logoutFacebook() {
		new LogoutTask().execute();
	}

	/**
	 * Only a completed authorization changes state, by fetching the user's id and name; cancel and
	 * errors leave everything as it was.
	 */
	public class AuthorizeListener implements Facebook.DialogListener {

		@Override
		public void onComplete(Bundle values) {
			new GettingUserInformationTask().execute();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onFacebookError(FacebookError e) {
		}

	}

	class GettingUserInformationTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialogProgress != null && !dialogProgress.isShowing()) {
				dialogProgress.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject json = Util.parseJson(facebook.request("me"));
				facebookUserID = json.getString("id");
				facebookUserName = json.getString("name");
				facebook();
			} catch (FacebookError e) {
				if (debug)
					e.printStackTrace();
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			facebookAccessToken = facebook.getAccessToken();
			isLoggedInFacebook = true;
			if (dialogProgress != null && dialogProgress.isShowing()) {
				dialogProgress.dismiss();
			}
			editor.putString("FACEBOOK_ACCESS_TOKEN", facebookAccessToken);
			editor.putString("FACEBOOK_USER_ID", facebookUserID);
			editor.putString("FACEBOOK_USER_NAME", facebookUserName);
			editor.putBoolean("IS_LOGGED_IN_FACEBOOK", isLoggedInFacebook);
			editor.commit();
			isLoginFacebook(true);
		}
	}

	class LogoutTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialogProgress != null && !dialogProgress.isShowing()) {
				dialogProgress.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				facebook.logout(self);
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isLoggedInFacebook = false;
			facebookAccessToken = null;
			if (dialogProgress != null && dialogProgress.isShowing()) {
				dialogProgress.dismiss();
			}
			facebookUserID = null;
			facebookUserName = null;
			facebook();
			editor.putString("FACEBOOK_ACCESS_TOKEN", null);
			editor.putString("FACEBOOK_USER_ID", null);
			editor.putString("FACEBOOK_USER_NAME", null);
			editor.putBoolean("IS_LOGGED_IN_FACEBOOK", false);
			editor.commit();
			isLoginFacebook(false);
		}
	}

	class FeedTask extends AsyncTask<String, Void, Void> {
		private boolean isFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialogProgress != null && !dialogProgress.isShowing()) {
				dialogProgress.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				Bundle p = new Bundle();
				p.putString("name", self.getString(R.string.app_name));
				p.putString("description", params[0]);
				facebook.request("me/feed", p, "POST");
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
				isFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showToast(self.getResources().getString(isFailed ? R.string.post_failed : R.string.post_success));
			if (dialogProgress != null && dialogProgress.isShowing()) {
				dialogProgress.dismiss();
			}
		}
	}

	/**
	 * Called with "LOCAL" after saveBitmap() and with "REMOTE" when a SAVEIMAGE reply arrives.
	 */
	public abstract void finishSavingImage(String where);

	/**
	 * Writes the bitmap as a PNG named name into the B2 folder under DCIM on external storage,
	 * creating only that last folder if missing. The finally block always recycles the bitmap and
	 * calls finishSavingImage("LOCAL"), even after a failed write, so the caller must not use b
	 * afterwards.
	 */
	public void saveBitmap(Context context, Bitmap b, String name) {
		FileOutputStream fos = null;

		String FILE_FULL_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "B2";

		File f = null;
		try {
			f = new File(FILE_FULL_PATH);
			if (!f.exists()) {
				f.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		File imgFile = new File(FILE_FULL_PATH + File.separator + name);

		try {
			fos = new FileOutputStream(imgFile);
			if (null == fos) {
			} else {
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// if media is not scanned immediately by the device, the saved
			// image will not be displayed.
			try {
				try {
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				if (fos != null) {
					fos.close();
				}
				b.recycle();
				finishSavingImage("LOCAL");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Polls isConnected once a second; after 15 failed checks, about 15 seconds, it posts the
	 * not-connected message through the handler. It ends quietly as soon as a connection opens.
	 */
	private class TimeoutTask extends AsyncTask<Void, Void, Void> {
		private int seconds = 0;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				while (!isConnected) {
					if (seconds == 15) {
						seconds = 0;
						handler.sendEmptyMessage(WHAT_COMMON_NOT_CONNECT_WITH_SCREEN);
						return null;
					}

					seconds++;
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
