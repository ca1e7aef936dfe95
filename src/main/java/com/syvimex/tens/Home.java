/*
 * Drives a device that takes intensity and frequency levels from 0 to 15, set on two on-screen
 * slider columns and sent either as 8-byte USB HID feature reports or through an audio-jack
 * interface. onResume finds the USB device, asks for permission, and setDevice opens it and runs
 * usbHandshake, a challenge/response exchange that must succeed before usbReady turns true. Slider
 * drags and plus/minus taps redraw the indicator columns and call sendLevels. onClickStart starts
 * a one-second countdown timer and a 500 ms timer, and stopping a session writes it to the record
 * store. State is shared through deviceState, the static usbReady flag and the "SETTING"
 * preferences.
 */
package com.syvimex.tens;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.beldavik.ApplicationInterface;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.syvimex.utility.BatteryMonitor;
import com.syvimex.utility.DroidShellCtrl;
import com.syvimex.utility.HeadsetMonitor;
import com.syvimex.utility.NotificationActivity;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Home extends Activity implements View.OnTouchListener {
	/**
	 * Static, so one value is shared by every Home instance in the process. onClickStart sets it
	 * when a session starts; cancelling pollTimer or tapping an intensity button clears it.
	 */
	static boolean slowSetOn = false;

	/**
	 * One byte per level for devices whose deviceType is not 1, indexed by the level, so levels
	 * must stay from 0 to 15. Values above 127 become negative bytes but keep their bit pattern,
	 * so 150 is sent as 0x96.
	 */
	private final static int[] intensityValues = {
		15, 20, 24, 30, 36, 42, 47, 54, 62, 69, 78, 88, 97, 110, 125, 150
	};

	/**
	 * Two entries per level for deviceType 1: index level*2 holds the high byte and level*2+1 the
	 * low byte. For level 10 sendLevels reads entries 20 and 21, giving high 1 and low 6, and
	 * writes the low byte first in the report.
	 */
	private final static int[] intensityPairs = {	0, 109, 0, 145, 0, 181, 0, 199, 0, 208, 0, 217, 0, 226, 0, 235, 
		0, 244, 0, 253, 1, 6, 1, 15, 1, 24, 1, 34, 1, 42, 1, 51
	};

	/**
	 * Single frequency byte per level from 0 to 15, used when deviceType is not 1 and read as
	 * frequencyValues[frequency].
	 */
	private final static int[] frequencyValues = {
		202, 177, 152, 126, 101, 91, 81, 71, 61, 50, 40, 30, 24, 12, 6, 3
	};	

	/**
	 * Frequency counterpart of intensityPairs, high byte then low byte for each level. Level 0
	 * yields high 7 and low 201, and 201 is sent as the byte 0xC9.
	 */
	private final static int[] frequencyPairs = {	7,201, 7,2, 6,59, 5,115, 4,172, 3,229, 3,29, 2,86, 
		1,143, 0, 199, 0, 100, 0, 80, 0, 60, 0, 50, 0, 40, 0, 30
	};

	/**
	 * Expected 16-byte results of the handshake decryption. usbHandshake compares the decrypted
	 * block with model0Id through model3Id in turn and stores the index of the first match in
	 * modelIndex.
	 */
	protected static final byte[] model0Id = {
		(byte)0x6F,(byte)0x54,(byte)0x48,(byte)0x45, (byte)0x54,(byte)0x45,(byte)0x4E,(byte)0x53,
		(byte)0x46,(byte)0x52,(byte)0x45,(byte)0x45, (byte)0x30,(byte)0x30,(byte)0x30,(byte)0x31
	};

	protected static final byte[] model1Id = {
		(byte)0x6F,(byte)0x54,(byte)0x48,(byte)0x45, (byte)0x54,(byte)0x45,(byte)0x4E,(byte)0x53,
		(byte)0x50,(byte)0x41,(byte)0x49,(byte)0x44, (byte)0x30,(byte)0x30,(byte)0x30,(byte)0x31 	
	};

	protected static final byte[] model2Id = {
		(byte)0x6F,(byte)0x54,(byte)0x48,(byte)0x45, (byte)0x54,(byte)0x45,(byte)0x4E,(byte)0x53,
		(byte)0x50,(byte)0x41,(byte)0x49,(byte)0x44, (byte)0x30,(byte)0x30,(byte)0x30,(byte)0x32 	
	};	

	protected static final byte[] model3Id = {
		(byte)0x6F,(byte)0x54,(byte)0x48,(byte)0x45, (byte)0x54,(byte)0x45,(byte)0x4E,(byte)0x53,
		(byte)0x50,(byte)0x41,(byte)0x49,(byte)0x44, (byte)0x30,(byte)0x30,(byte)0x30,(byte)0x33 	
	};	

	/**
	 * Sixteen bytes that usbHandshake encrypts with the challenge key. The first 16 bytes of the
	 * ciphertext are appended after the 16-byte challenge before it is decrypted.
	 */
	private static final byte	zeroPadBlock[] = {0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 
		0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x10}; 

	/**
	 * Upper-case hex digits indexed by a nibble value from 0 to 15, used by toHex.
	 */
	protected static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * Set true when usbHandshake finishes, or by the used-time test path in onClickStart. Cleared
	 * by stopSession and handleProtocolError. It is static, so all instances in the process share
	 * it.
	 */
	static boolean usbReady = false;
	private static boolean audioCheckDone = false;
	/**
	 * Left column of 16 indicator views. updateLedRow drives it from the frequency level.
	 */
	private static final int[] leftLedIds = {
		R.id.leftled00, R.id.leftled01, R.id.leftled02, R.id.leftled03,						
		R.id.leftled04, R.id.leftled05, R.id.leftled06, R.id.leftled07,
		R.id.leftled08, R.id.leftled09, R.id.leftled10, R.id.leftled11,												
		R.id.leftled12, R.id.leftled13, R.id.leftled14, R.id.leftled15		
	};
	/**
	 * Right column of 16 indicator views, driven from the intensity level.
	 */
	private static final int[] rightLedIds = {
		R.id.rightled00, R.id.rightled01, R.id.rightled02, R.id.rightled03,						
		R.id.rightled04, R.id.rightled05, R.id.rightled06, R.id.rightled07,
		R.id.rightled08, R.id.rightled09, R.id.rightled10, R.id.rightled11,												
		R.id.rightled12, R.id.rightled13, R.id.rightled14, R.id.rightled15
	};
	/**
	 * Second pair of indicator columns (bLeftLedIds and bRightLedIds). In this class applySettings
	 * only resizes them and never passes them to updateLedRow.
	 */
	private static final int[] bLeftLedIds = {
		R.id.bleftled00, R.id.bleftled01, R.id.bleftled02, R.id.bleftled03,						
		R.id.bleftled04, R.id.bleftled05, R.id.bleftled06, R.id.bleftled07,
		R.id.bleftled08, R.id.bleftled09, R.id.bleftled10, R.id.bleftled11,												
		R.id.bleftled12, R.id.bleftled13, R.id.bleftled14, R.id.bleftled15		
	};
	private static final int[] bRightLedIds = {
		R.id.brightled00, R.id.brightled01, R.id.brightled02, R.id.brightled03,						
		R.id.brightled04, R.id.brightled05, R.id.brightled06, R.id.brightled07,
		R.id.brightled08, R.id.brightled09, R.id.brightled10, R.id.brightled11,												
		R.id.brightled12, R.id.brightled13, R.id.brightled14, R.id.brightled15
	};

	/**
	 * Right drawer child labels, one row per group. The row lengths, 9 and 13, fix how many pieces
	 * loadStrings copies from R.array.itemr. The field is static, so replacing the labels affects
	 * every instance.
	 */
	static String[][] labelTable = {
			{"00", "01", "02", "03", "04", "05", "06", "07", "08"},
			{"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "1A", "1B", "1C"}
	};

	Toast toast;
	private File externalDir;
	private Object lock;

	/**
	 * Runs CountdownTask once a second during a session. A cancelled Timer cannot be scheduled
	 * again, so onClickStart creates a new one for each session.
	 */
	Timer secondTimer;
	/**
	 * Runs PulseTask every 500 ms during a session. It is started together with secondTimer and
	 * cancelled with it.
	 */
	Timer pollTimer;

	UsbManager usbManager; 
	UsbDevice usbDevice;
	/**
	 * Open connection to the claimed device. sendLevels sends no USB report while this is null.
	 */
	UsbDeviceConnection usbConnection;
	UsbEndpoint usbEndpoint;
	PendingIntent permissionIntent;

	private AudioFocusHandler callStateListener;
	ProgressDialog progressDialog;
	private VolumeObserver volumeObserver;

	private byte[] encTail;
	/**
	 * Result of the challenge comparison: -1 means no match yet, -2 means model checking is off,
	 * and 0 to 3 is the matching model id. Once the challenge loop passes, the value is given to
	 * f2.
	 */
	private int modelIndex;

	private TextView smallHourPadding;
	private TextView smallHourPaddingB;
	private Typeface typeface;
	private ImageView intensityButton;
	private ImageView frequencyButton;
	private ImageView powerRegion;
	private ImageView freqPlus;
	private ImageView freqMinus;
	private ImageView strengthPlus;
	private ImageView strengthMinus;
	private ImageView ledView;
	private ImageView timerButton;
	TextView hourText;
	TextView minText;
	private DecimalFormat decimalFormat;
	Handler uiHandler;
	private HandlerThread threadTens;
	int intensity;
	int frequency;
	LogCapture testLogger;
	boolean menuFlag;
	boolean drawerOpenFlag;
	boolean drawerFlag;
	int startSec;
	int startMin;
	int startHour;
	int prevHour;
	int prevMin;
	int prevSec;

	ToggleButton powerButton;
	ToggleButton powerButtonX;	
	private RelativeLayout powerLayout;
	private LinearLayout optStringLayout;
	private LinearLayout optStringLayoutB;
	private View tensLayout;
	TextView smallHour;
	TextView largeMinSec;
	private TextView smallHourB;
	TextView largeMinSecB;

	/**
	 * View id from the latest onTouch event. Any id other than the frequency slider is treated as
	 * the intensity slider.
	 */
	private int touchedId;
	private int freqStartY;
	private int strengthStartY;

	private ActionBar actionBar;
	private AdView adView;
	private LinearLayout adSpace;
	DrawerLayout drawerLayout;
	ExpandableListView drawerLeft;
	ExpandableListView drawerRight;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	IntentFilter usbIntentFilter;
	int checkCount;
	int passCount;
	private RecordDatabase recordStore;
	private String sessionStart;
	/**
	 * Calendar fields captured when a session starts and stored with its record. recMonth comes
	 * from Calendar.MONTH, which counts January as 0.
	 */
	private long recYear;
	private long recMonth;
	private long recDay;
	private long recWeek;
	/**
	 * During the challenge it holds 32 bytes: the challenge followed by the encrypted tail.
	 * Afterwards it holds the encrypted response, whose first 16 bytes are sent back in two
	 * reports.
	 */
	private byte[] keyBlock;
	private byte[] textDec;
	ApplicationInterface audioInterface;
	AudioManager audioManager;
	private TelephonyManager telephonyManager;
	int maxVolume;
	int currentVolume;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	View contentView;
	int screenWidth;
	int screenHeight;
	/**
	 * Ratios of the screen size to a 640 by 724 design grid, set in applySettings. Every layout
	 * size and slider position here is multiplied by one of them.
	 */
	private float scaleX;
	private float scaleY;
	/**
	 * Action bar height plus 25 dp, in pixels. yToLevel adds it because touch positions arrive as
	 * raw screen coordinates.
	 */
	private int actionBarOffset;
	private int ledTopBase;
	/**
	 * First byte of the third report read during the challenge. The challenge key comes from f1 of
	 * it, and the response key from f3 of it.
	 */
	private byte     keyByte;
	ImageView redDot;
	private BatteryMonitor batteryMonitor;
	HeadsetMonitor headsetWatcher;

	/**
	 * Text sizes in pixels, read once in onCreate. applySettings always scales from these
	 * originals, so calling it again does not compound the scaling.
	 */
	private float smallHourTextSize;
	private float largeMinSecTextSize;
	private float smallHourBTextSize;
	private float largeMinSecBTextSize;

	private DroidShellCtrl shellCtrl;
	TextView statusText;

	public int hour;
	public int minutes;
	public int second;

	String[] groupLeft;
	String[] groupRight;
	AlertDialog remainDialog;
	protected Object lockObject;
	int recMode;

	private int unusedCounter = 0;
	boolean permissionRequested = false;
	boolean paused = false;
	private boolean busy = false;
	private boolean spareFlag = false;
	boolean attachFlag = false;
	int elapsedSec = 0;
	int elapsedMin = 0;
	int elapsedHour = 0;
	private int presetSec = 0;
	int presetMin = 0;
	int presetHour = 0;
	int tickCount = 0;
	boolean zeroStart = false;
	/**
	 * Passed to AudioFocusHandler and VolumeObserver in onCreate, so flags such as running and
	 * audioReady are shared with them.
	 */
	SessionState deviceState = new SessionState();
	private boolean idleFlag = false;
	boolean speakerMuted = false;
	boolean micActive = false;
	boolean receiverRegistered = false;
	boolean slowSetBusy = false;
	private int goneMode = View.GONE;
	/**
	 * INVISIBLE keeps a view's space in the layout. That is why the indicator columns and time
	 * digits hold their positions when hidden with hiddenMode.
	 */
	int visibleMode = View.VISIBLE;
	int hiddenMode = View.INVISIBLE;
	NotificationManager notificationManager = null;
	private NotificationCompat.Builder notificationBuilder = null;
	private boolean freqTouching = false;
	private boolean strengthTouching = false;
	private int handshakeCount = 0;
	private short unusedShort = 0;
	final Context context = this;
	final String[] deviceNames = {"com.syvimex.tens.TensMenu"};
	final String[] MyEarnames = {"com.syvimex.tens.YourEar", "com.syvimex.tens.YourSym"};
	public int selectedGroup = -1;
	int groupPosition = 0;
	int childPosition = 0;

	/**
	 * One empty row per left drawer group. buildChildList creates as many child entries as a row
	 * has elements.
	 */
	String[][] itemsLeft = {
			new String[]{},
			new String[]{},
			new String[]{},
			new String[]{}
	};		
	/**
	 * Five-group variant used when resMode and loggerOn are both set.
	 */
	String[][] itemsLeftTest = {
			new String[]{},
			new String[]{},
			new String[]{},
			new String[]{},
			new String[]{}
	};	

	/**
	 * Seconds of use left when recordLimited is set, read from and written back to recordStore.
	 */
	int remainSeconds = 0;
	boolean recordLimited = false;
	/**
	 * Number of the next one-minute mark at which recordSession writes. The value 1 means no row
	 * has been written yet for the current session.
	 */
	private byte recordCount = 1;
	boolean usbBroadcast = false;
	/**
	 * Percentage below which onClickStart refuses to start a session in resMode. It is compared
	 * with batteryLevel.
	 */
	int batteryThreshold = 20;
	int batteryLevel = 0;
	boolean notifyHandled = false;
	boolean backPressed = false;

	/**
	 * These Runnables and the receiver are created by field initializers, so they exist before
	 * onCreate. usbReceiver takes effect only once onCreate registers it.
	 */
	Runnable updateUiRunnable = new UpdateUiTask(this);
	Runnable terminateRunnable = new TerminateTask(this);
	Runnable volumeRestoreRunnable = new VolumeRestoreRunnable(this);
	Runnable usbRequestRunnable = new UsbRequestRunnable(this);
	BroadcastReceiver usbReceiver = new DeviceReceiver(this);
	private int retryCount = 0;
	Runnable waitAttachRunnable = new AttachWaiter(this);

	/**
	 * Sends report through the control endpoint with up to 10 attempts and stops at the first
	 * positive byte count. It returns the last result, so 0 or below means every attempt failed.
	 * usbConnection must be non-null. The local retryCount shadows the field of the same name.
	 */
	int sendFeatureReport(int reportId, byte[] report) {
		int retryCount;
		int result = 0;

		if (Settings.debug) Log.i("TENS", "setFeatur Report: " + toHex(report));		

		for (retryCount = 0; retryCount < 10; retryCount++) {
			// class request SET_REPORT to the interface, feature report
			result = usbConnection.controlTransfer(33, 9, 768, reportId, report, report.length, 0);
			if (result > 0) {
				break;
			}
		}

		// The 5 ms pause means consecutive reports sent by usbHandshake are at least 5 ms apart.
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Renders each byte as two upper-case hex digits, high nibble first. An empty array gives an
	 * empty string.
	 */
	public static String toHex(final byte[] data)
	{
		final char[] chars = new char[2 * data.length];
		for (int i = 0; i < data.length; ++i)
		{
			// Masking with 0xff turns the signed byte into a value from 0 to 255 before the
			// nibbles are taken. For example, (byte)-1 becomes 255 and prints "FF".
			final int current = data[i] & 0xff;
			chars[2*i]   = HEX_CHARS[current >>> 4];
			chars[2*i+1] = HEX_CHARS[current & 0x0f];
		}
		return new String(chars);
	}

	/**
	 * Wraps each group title in a one-entry map under "Group Item", the key that onCreate's
	 * SimpleExpandableListAdapter reads for header views. An empty array gives an empty list.
	 */
	private List<HashMap<String, String>> buildGroupList(String[] groups) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		// This is a reference comparison, so only the groupLeft array itself removes the left
		// drawer's expand indicator.
		if (groups == groupLeft) {
			drawerLeft.setGroupIndicator(null);
		}
		for (int i = 0; i < groups.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Group Item", groups[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * Builds one child list per group from items[i], so items needs a row for every group. Each
	 * row's length sets that group's child count.
	 */
	private List<List<HashMap<String, String>>> buildChildList(String[] groups, String[][] items) {
		ArrayList<List<HashMap<String, String>>> list = new ArrayList<List<HashMap<String, String>>>();

		for (int i = 0; i < groups.length; i++) {
			ArrayList<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();
			for (int j = 0; j < items[i].length; j++) {
				HashMap<String, String> map = new HashMap<String, String>();
				// In resMode the given items supply the text; otherwise labelTable supplies it at
				// the same indices. labelTable must then have rows and columns at least as long as
				// items.
				if (Settings.resMode) {
					map.put("Sub Item", items[i][j]);
				} else {
					map.put("Sub Item", labelTable[i][j]);
				}
				children.add(map);
			}
			list.add(children);
		}
		return list;
	}

	/**
	 * Builds an 8-byte level report, sends it as feature report 0, and in audio mode mirrors the
	 * levels to the audio interface. Both arguments must be from 0 to 15 to stay inside the
	 * tables. When deviceState.running is false the level bytes are zero, which is how
	 * resetSession and onDestroy stop output.
	 */
	void sendLevels(int intensity, int frequency) {
		byte intensityHiByte = 0;
		byte intensityLoByte = 0;
		byte frequencyHiByte = 0;
		byte frequencyLoByte = 0;
		int message_length;
		message_length = 8;

		// setDevice sets deviceType 1 from the descriptor's release number. That type takes two
		// bytes per value; other types take one.
		if (deviceState.deviceType == 1) {
			intensityHiByte = (byte) intensityPairs[intensity*2];
			intensityLoByte = (byte) intensityPairs[intensity*2+1];
			frequencyHiByte = (byte) frequencyPairs[frequency*2];
			frequencyLoByte = (byte) frequencyPairs[frequency*2+1];			
		} else {
			intensityLoByte = (byte) intensityValues[intensity];
			frequencyLoByte = (byte) frequencyValues[frequency];
		}

		byte[] message = new byte[message_length];

		// Holds the activity's monitor while sending and reconfiguring audio, so two synchronized
		// callers cannot interleave their reports.
		synchronized (this) {
			if (usbConnection != null) {
				// Same leading byte as the handshake commands. Byte 1 is 0 here, while the
				// handshake uses 1, 2 and 3.
				message[0] = 0x19;
				
				message[1] = 0;	

				if (deviceState.deviceType == 1) {
					if (deviceState.running == false) {
						message[2] = 0;
						message[3] = 0;
						message[4] = 0;
						message[5] = 0;
						if (Settings.debug) {
							Log.v("TENS", "TENS Stop");
						}
					} else {
						// Low byte first. For intensity 10 and frequency 0 on type 1, the report
						// is 19 00 06 01 C9 07 00 00.
						message[2] = intensityLoByte;
						message[3] = intensityHiByte;
						message[4] = frequencyLoByte;
						message[5] = frequencyHiByte;
					}

					message[6] = 0;

					message[7] = 0;
				} else {
					if (deviceState.running == false) {
						message[2] = 0;
						message[3] = 0;
						if (Settings.debug) {
							Log.v("TENS", "TENS Stop");
						}
					} else {
						// On other types, intensity 15 and frequency 0 give 19 00 96 CA 00 00 00
						// 00.
						message[2] = intensityLoByte;
						message[3] = frequencyLoByte;
					}

					message[4] = 0;

					message[5] = 0;

					message[6] = 0;

					message[7] = 0;
				}

				sendFeatureReport(0, message);
			}

			// The audio path runs whether or not a USB connection exists. It reconfigures when
			// audioReady is set and otherwise stops playback.
			if (Settings.audioMode) {
				if (deviceState.audioReady) {
					audioInterface.configure(intensity, frequency, deviceState.running);
				} else {
					audioInterface.stopPlayback();
				}
			}
		}
	}

	/**
	 * Moves a slider knob to the position levelToMargin gives for level. The knob's parent must
	 * supply margin layout params.
	 */
	private void setTopMargin(int level, ImageView iv)
	{ 
		ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
		lps.topMargin = levelToMargin(level);
		iv.setLayoutParams(lps);			
	}

	/**
	 * Makes indicators 0 through level visible and hides the rest; level 3 lights four. Level -1
	 * hides all 16, and any level from 15 up shows all 16. ledView is left pointing at the last
	 * view touched.
	 */
	private void updateLedRow(int level, int[] idvals)
	{
		for (int counter = 0; counter < 16; counter++) {
			ledView = (ImageView) findViewById(idvals[counter]);
			if (counter <= level) {
				ledView.setVisibility(visibleMode);
			} else {
				ledView.setVisibility(hiddenMode);
			}
		}
	}

	/**
	 * Accepts a device only with exactly one interface that has exactly one interrupt endpoint. It
	 * then opens and claims the interface, picks the protocol from the descriptor, stores the
	 * connection and runs usbHandshake on the calling thread. A null device closes any open
	 * connection. Each shape failure shows a toast and leaves usbConnection as it was; a failed
	 * open closes and clears it.
	 */
	void setDevice(UsbDevice device) {
		if (Settings.debug) Log.i("TENS", "setDevice " + device);
		usbDevice = device;
		if (device == null) {
			if (usbConnection != null) {
				usbConnection.close();
			}
		} else if (device.getInterfaceCount() != 1) {
			Log.e("TENS", "could not find interface");
			Toast.makeText(this, context.getString(R.string.USBErrMsg1), Toast.LENGTH_SHORT).show();
		} else {
			UsbInterface usbInterface = device.getInterface(0);
			if (usbInterface.getEndpointCount() != 1) {
				if (Settings.resMode) {
					Toast.makeText(this, context.getString(R.string.USBErrMsg1), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "could not find endpoint", Toast.LENGTH_SHORT).show();
				}
				Log.e("TENS", "could not find endpoint");
			} else {
				UsbEndpoint endpoint = usbInterface.getEndpoint(0);
				if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_INT) {
					Log.e("TENS", "endpoint is not interrupt type");
					if (Settings.resMode) {
						Toast.makeText(this, context.getString(R.string.USBErrMsg2), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "endpoint is not interrupt type", Toast.LENGTH_SHORT).show();
					}
				} else {
					// usbEndpoint is stored before the open is tried, so it is set even when the
					// open fails.
					usbEndpoint = endpoint;
					UsbDeviceConnection connection = usbManager.openDevice(device);
					// Passing true to claimInterface lets Android detach a kernel driver bound to
					// the interface.
					if (connection != null && connection.claimInterface(usbInterface, true)) {
						if (Settings.debug) Log.v("TENS", "open SUCCESS");
						// getRawDescriptors begins with the 18-byte device descriptor, where
						// offsets 12 and 13 hold the release number, low byte first.
						byte[] rawDescriptors = connection.getRawDescriptors();
						if (Settings.debug) Log.i("TENS", "Device Descriptor = " + bytesToHex(rawDescriptors));
						// device release number 0x0002 selects the two-byte protocol
						if (rawDescriptors[12] == 2 && rawDescriptors[13] == 0) {
							deviceState.deviceType = 1;
						}
						if (Settings.resMode) {
							Toast.makeText(this, context.getString(R.string.USBOKMsg), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "open SUCCESS", Toast.LENGTH_SHORT).show();
						}
						// The connection is stored before usbHandshake runs because
						// sendFeatureReport and getFeatureReport read this field.
						usbConnection = connection;
						usbHandshake();
					} else {
						if (Settings.debug) Log.v("TENS", "USB connection open FAIL");
						if (Settings.resMode) {
							Toast.makeText(this, context.getString(R.string.USBErrMsg3), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "USB connection open FAIL", Toast.LENGTH_SHORT).show();
						}
						if (usbConnection != null) {
							usbConnection.close();
						}
						usbConnection = null;
					}
				}
			}
		}
	}

	/**
	 * Sets an indicator to the 142 by 31 design size. The 31 matches the per-level step in
	 * levelToMargin and yToLevel, so one indicator spans one level of slider travel.
	 */
	private void sizeImage(ImageView iv)
	{
		ViewGroup.MarginLayoutParams mg = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();

		mg.width  = (int) (142*scaleX);
		mg.height = (int) (31*scaleY);
		iv.setLayoutParams(mg);	
	}

	/**
	 * Deletes files in the app's external files directory whose whole name matches the regex. It
	 * does nothing unless storage is mounted read-write. With onCreate's pattern, "a_IN_1.txt" and
	 * "pass.txt" are deleted but "xpass.txt" is kept, because String.matches needs the full name
	 * to match.
	 */
	private void deleteMatchingFiles(String pattern) {
		boolean storageAvailable;
		boolean storageWriteable;
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			storageAvailable = true;
			storageWriteable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			storageAvailable = true;
			storageWriteable = false;
		} else {
			storageAvailable = false;
			storageWriteable = false;
		}

		if (storageAvailable && storageWriteable) {
			externalDir = new File(getExternalFilesDir(null).toString());
			String[] names = externalDir.list();
			for (int i = 0; i < names.length; i++) {
				if (names[i].matches(pattern)) {
					if (Settings.debug) Log.i("TENS", "Delet file:" + names[i]);
					new File(getExternalFilesDir(null), names[i]).delete();
				}
			}
		}
	}

	/**
	 * Appends two hex digits for one byte. The shift binds tighter than &, so this is (value >> 4)
	 * & 0xf, and the mask removes sign extension; (byte)0xC3 gives 'C' then '3'.
	 */
	private static void appendHex(StringBuffer buffer, byte value) {
		buffer.append("0123456789ABCDEF".charAt(value >> 4 & 0xf)).append("0123456789ABCDEF".charAt(value & 0xf));
	}

	/**
	 * AES with the provider's default mode and padding for "AES"; mode 1 is Cipher.ENCRYPT_MODE.
	 * keyBuf must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
	 */
	private static byte[] encryptAes(byte[] keyBuf, byte[] textBuf) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec localSecretKeySpec = new SecretKeySpec(keyBuf, "AES");
		Cipher localCipher = Cipher.getInstance("AES");
		localCipher.init(1, localSecretKeySpec);
		return localCipher.doFinal(textBuf);
	}

	/**
	 * Knob top margin for a level: 576 - (level+1)*31 - 24 design pixels, times scaleY. Level 0
	 * gives 521 and level 15 gives 56, so higher levels sit higher. At scaleY 1.5, level 0 becomes
	 * 781.
	 */
	private int levelToMargin(int level)
	{
		int y;

		y = 576 - (level + 1)*31;
		y -= 24;
		return (int)(y * scaleY); 
	}

	/**
	 * Hex dump that accepts null: null gives "", otherwise two upper-case digits per byte, the
	 * same output as toHex.
	 */
	public static String bytesToHex(byte[] data) {
		if (data != null) {
			StringBuffer buffer = new StringBuffer(data.length * 2);
			for (int i = 0; i < data.length; i++) {
				appendHex(buffer, data[i]);
			}
			return buffer.toString();
		}
		return "";
	}

	/**
	 * Inverse of encryptAes with the same transformation; mode 2 is Cipher.DECRYPT_MODE.
	 * usbHandshake catches any exception from it and counts that attempt as a miss.
	 */
	private static byte[] decryptAes(byte[] keyBuf, byte[] textBuf) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException { 
		SecretKeySpec localSecretKeySpec = new SecretKeySpec(keyBuf, "AES");
		Cipher localCipher = Cipher.getInstance("AES");
		localCipher.init(2, localSecretKeySpec);
		return localCipher.doFinal(textBuf);
	}

	/**
	 * Converts a raw touch Y to a level: (576*scaleY + actionBarOffset - y) / (31*scaleY),
	 * truncated toward zero. With scaleY 1 and offset 100, y 400 gives 276/31 = 8.9, so level 8. A
	 * point less than one step below the bottom still gives 0, because -0.3 truncates to 0.
	 * onTouch discards results outside 0 to 15.
	 */
	private int yToLevel(int y)
	{
		int level;

		level = (int)((576*scaleY + actionBarOffset - y) / (31*scaleY));

		return level; 
	}	

	/**
	 * Reads a feature report into a fresh 8-byte buffer, retrying while the transfer returns a
	 * negative value, for up to 10 attempts. The buffer is returned even if every attempt fails,
	 * in which case it is still all zeros. The 5 ms pause matches sendFeatureReport.
	 */
	private byte[] getFeatureReport(int reportId) {
		byte report[] = new byte[8];
		int retryCount;
		int result;

		retryCount = 0;

		do {
			// class request GET_REPORT from the interface, feature report
			result = usbConnection.controlTransfer(161, 1, 768, reportId, report, report.length, 0);
			retryCount++;
		} while (result < 0 && retryCount < 10);

		if (Settings.debug) {
			if (Settings.debug) Log.i("TENS", "getFeatur Report: " + toHex(report));	
		}

		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return report;
	}

	/**
	 * Caches views from R.layout.tens, so it must run after setContentView. The small hour digits
	 * start GONE, and in resMode the minute and second digits start invisible until a session
	 * runs.
	 */
	private void bindViews() {
		powerButton = (ToggleButton) findViewById(R.id.powerbot);
		powerButtonX = (ToggleButton) findViewById(R.id.powerbotx);
		smallHour = (TextView) findViewById(R.id.small_hour);
		largeMinSec = (TextView) findViewById(R.id.large_min_sec);
		smallHourB = (TextView) findViewById(R.id.small_hourb);
		largeMinSecB = (TextView) findViewById(R.id.large_min_secb);
		smallHourPadding= (TextView) findViewById(R.id.small_hour_padding);
		smallHourPaddingB= (TextView) findViewById(R.id.small_hour_paddingb);
		
		if (Settings.resMode) {
			largeMinSec.setVisibility(hiddenMode);
			largeMinSecB.setVisibility(hiddenMode);
		}
		powerLayout = (RelativeLayout) findViewById(R.id.powerbotm);
		tensLayout = findViewById(R.id.tens);

		optStringLayout = (LinearLayout) findViewById(R.id.opt_string);
		optStringLayoutB = (LinearLayout) findViewById(R.id.opt_stringb);				
		adSpace = (LinearLayout) findViewById(R.id.adspace);
		redDot = (ImageView) findViewById(R.id.reddotpic);
		intensityButton = (ImageView) findViewById(R.id.strgbut);
		frequencyButton = (ImageView) findViewById(R.id.freqbut);
		timerButton = (ImageView) findViewById(R.id.timerbot);		

		smallHour.setVisibility(View.GONE);
		smallHourB.setVisibility(View.GONE);
	}

	private native byte[] f1(byte p0);

	private native byte[] f2(int p0);

	private native byte[] f3(byte p0);

	private native byte[] f4(byte p0);

	/**
	 * Loads drawer titles and item labels, using the test arrays when resMode and loggerOn are
	 * both set. Each item entry is split on ":" and its pieces are copied into the existing rows.
	 * A row's length caps how many pieces are used, and an entry with fewer pieces than its row
	 * throws ArrayIndexOutOfBoundsException. It must run before onCreate builds the drawer
	 * adapters.
	 */
	private void loadStrings() {
		Resources res = getResources();

		if (Settings.resMode && Settings.loggerOn) {
			groupLeft = res.getStringArray(R.array.groupl_test);
		} else {
			groupLeft = res.getStringArray(R.array.groupl);
		}
		groupRight = res.getStringArray(R.array.groupr);

		String[] tmp = null;
		if (Settings.resMode && Settings.loggerOn) {
			tmp = res.getStringArray(R.array.iteml_test);
		} else {
			tmp = res.getStringArray(R.array.iteml);
		}

		String[] tmp2 = res.getStringArray(R.array.itemr);

		if (Settings.resMode && Settings.loggerOn) {			
			String[] splited;
			for (int i=0;i<itemsLeftTest.length;i++){
				splited = tmp[i].split(":");
				for(int j=0; j<itemsLeftTest[i].length;j++){			
					itemsLeftTest[i][j] = splited[j];
				}
			}
		} else {
			String[] splited;
			for (int i=0;i<itemsLeft.length;i++){
				splited = tmp[i].split(":");
				for(int j=0; j<itemsLeft[i].length;j++){			
					itemsLeft[i][j] = splited[j];
				}
			}
		}

		String[] splited2;
		// R.array.itemr may have no more entries than labelTable has rows, which is two.
		for (int i=0;i<tmp2.length;i++){
			splited2 = tmp2[i].split(":");
			for(int j=0; j<labelTable[i].length;j++){			
				labelTable[i][j] = splited2[j];
			}
		}

	}

	/**
	 * Sizes and places every control for the current screen and restores the saved levels. scaleX,
	 * scaleY and actionBarOffset are computed here, so levelToMargin and yToLevel are correct only
	 * after this runs. screenWidth and screenHeight must already be set; if they are zero, every
	 * size becomes zero.
	 */
	final void applySettings()
	{
		int offsetY = 0;

		// Indicator visibility does not depend on scale, so the columns are drawn from the saved
		// levels before the scale is known.
		updateLedRow(prefs.getInt("intensity", 0), rightLedIds);
		updateLedRow(prefs.getInt("frequency", 0), leftLedIds);
		presetHour = prefs.getInt("hour", 0);
		presetMin = prefs.getInt("min", 0);
		presetSec = prefs.getInt("sec", 0);

		if (Settings.resMode && presetMin != 0) {
			powerButton.setBackgroundResource(R.drawable.buttonx1);
		}

		DisplayMetrics dpiMetrics = getApplicationContext().getResources().getDisplayMetrics();
		actionBarOffset = getActionBarHeight();
		// 25 dp is 75 px at density 3, added to the measured or themed action bar height.
		actionBarOffset = actionBarOffset + (int)(25*dpiMetrics.density);
		ledTopBase = 134;			

		// For example, a 1080 by 1920 screen gives scaleX 1.6875 and scaleY about 2.652.
		scaleX = (float)screenWidth / 640;
		scaleY = (float)screenHeight / 724;

		int buttonWidth;
		int buttonHeight;
		if (Settings.resMode) {
			// On that screen offsetY is (1920 - 256.5) / 2, truncated to 831. The power region top
			// margin below then becomes 831 - 249.75, truncated to 581.
			offsetY = (int) ((724*scaleY - 152*scaleX) / 2);
			buttonWidth = 360;
			buttonHeight = 298;
		} else {
			buttonWidth = 358;
			buttonHeight = 574;
		}

		int powerRegionMarginLeft = (int) (136*scaleX);

		int powerRegionMarginTop;

		if (Settings.resMode) {
			powerRegionMarginTop = (int) (offsetY - 148*scaleX);
		} else {
			powerRegionMarginTop = (int) (0*scaleY);
		}

		int powerRegionWidth  = (int) (buttonWidth * scaleX);
		// Height is scaled by scaleX, like the width, which keeps the button's aspect ratio.
		int powerRegionHeight = (int) (buttonHeight * scaleX);

		ledTopBase			= (int) (ledTopBase * scaleY);

		typeface = Typeface.createFromAsset(getAssets(),"DS_DIGITAL2.otf");			
		smallHour.setTypeface(typeface);
		largeMinSec.setTypeface(typeface);
		smallHourB.setTypeface(typeface);
		largeMinSecB.setTypeface(typeface);
		smallHourPadding.setTypeface(typeface);
		smallHourPaddingB.setTypeface(typeface);

		// getTextSize returned pixels, but setTextSize(float) takes sp. With scaleX 1.6875 and
		// density 3, the ratio is 0.375, so a 96 px original is set to 36 sp.
		float ratio = 2*scaleX/(dpiMetrics.density * dpiMetrics.density);

		smallHour.setTextSize(smallHourTextSize*ratio);
		largeMinSec.setTextSize(largeMinSecTextSize*ratio);
		smallHourB.setTextSize(smallHourBTextSize*ratio);
		largeMinSecB.setTextSize(largeMinSecBTextSize*ratio);

		if (Settings.resMode) {
			// In resMode the minute and second digits are visible only while a session runs.
			if (deviceState.running == false) {
				// While idle the display shows the saved minutes with zero seconds; 5 minutes
				// shows as "05=00 ".
				largeMinSec.setText(String.format("%02d=%02d ", 
						prefs.getInt("min",0),
						0));	
				if (Settings.resMode) {
					largeMinSec.setVisibility(hiddenMode);
					largeMinSecB.setVisibility(hiddenMode);
				}
			} else {
				if (Settings.resMode) {
					largeMinSec.setVisibility(visibleMode);
					largeMinSecB.setVisibility(visibleMode);
				}
			}
		} else {
			if (deviceState.running == false) {
				largeMinSec.setText(String.format("%02d=%02d ", 
						prefs.getInt("min",0),
						0));					
			}
		}

		ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) powerButton.getLayoutParams();
		margin.width = powerRegionWidth;
		margin.height= powerRegionHeight;
		powerButton.setLayoutParams(margin);

		margin = (ViewGroup.MarginLayoutParams) powerLayout.getLayoutParams(); 					
		margin.leftMargin = powerRegionMarginLeft;
		margin.topMargin = powerRegionMarginTop;
		powerLayout.setLayoutParams(margin);

		margin = (ViewGroup.MarginLayoutParams) optStringLayout.getLayoutParams();
		if (Settings.resMode) {
			if (Build.DEVICE.startsWith("HM20")) 
			{
				if (Settings.debug) Log.i("TENS", "x, y=(" + screenWidth + "," + screenHeight + ")");
				margin.topMargin = (int) (90*scaleX);
			} else {
				margin.topMargin = (int) (110*scaleX);
			}
		} else {
			margin.topMargin = (int) (310*scaleX);
		}		
		optStringLayout.setLayoutParams(margin);
		// The same params object is given to both option layouts, so they share one set of
		// margins.
		optStringLayoutB.setLayoutParams(margin);

		margin = (ViewGroup.MarginLayoutParams) powerButtonX.getLayoutParams();
		if (Settings.resMode) {
			margin.leftMargin = (int) (87*scaleX);
			margin.topMargin = (int) (60*scaleX);			
		} else {
			margin.leftMargin = (int) (110*scaleX);
			margin.topMargin = (int) (270*scaleX);				
		}
		margin.width  = (int) (140*scaleX);
		margin.height = (int) (140*scaleX);
		powerButtonX.setLayoutParams(margin);					

		margin = (ViewGroup.MarginLayoutParams) timerButton.getLayoutParams();
		margin.leftMargin = (int) (250*scaleX);
		if (Settings.resMode) {
			margin.topMargin = (int) (215*scaleX);
		} else {
			margin.topMargin = (int) (420*scaleX);
		}
		margin.width  = (int) (60*scaleX);
		margin.height = (int) (60*scaleX);
		timerButton.setLayoutParams(margin);				

		margin = (ViewGroup.MarginLayoutParams) redDot.getLayoutParams();
		margin.width = powerRegionWidth;
		margin.height = powerRegionHeight;				
		redDot.setLayoutParams(margin);		

		// The levels reloaded here become the values that sendLevels and the plus/minus handlers
		// work from.
		frequency = prefs.getInt("frequency", 0);

		ViewGroup.MarginLayoutParams lpf = (ViewGroup.MarginLayoutParams) frequencyButton.getLayoutParams();
		lpf.width  = (int) (143*scaleX);
		lpf.height = (int) (90*scaleY);
		lpf.topMargin = levelToMargin(frequency);
		frequencyButton.setLayoutParams(lpf);
		// This activity becomes the touch listener of both sliders, and onTouch tells them apart
		// by view id.
		frequencyButton.setOnTouchListener(this);

		intensity = prefs.getInt("intensity", 0);
		ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) intensityButton.getLayoutParams();
		lps.width  = (int) (143*scaleX);
		lps.height = (int) (90*scaleY);
		lps.topMargin = levelToMargin(intensity);
		intensityButton.setLayoutParams(lps);
		intensityButton.setOnTouchListener(this);

		powerRegion = (ImageView) findViewById(R.id.pnreg);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) powerRegion.getLayoutParams();
		lp.width = (int) (358*scaleX);
		lp.height = (int) (152*scaleX);						
		powerRegion.setLayoutParams(lp);

		freqPlus = (ImageView) findViewById(R.id.freqp);
		lp = (ViewGroup.MarginLayoutParams) freqPlus.getLayoutParams();
		lp.width = (int) (142*scaleX);
		lp.height =(int) (76*scaleY);
		lp.topMargin = 0;
		freqPlus.setLayoutParams(lp);

		freqMinus = (ImageView) findViewById(R.id.freqm);
		lp = (ViewGroup.MarginLayoutParams) freqMinus.getLayoutParams();
		lp.width = (int) (142*scaleX);
		lp.height =(int) (56*scaleY);
		lp.topMargin = (int) (573*scaleY);						
		freqMinus.setLayoutParams(lp);

		strengthPlus = (ImageView) findViewById(R.id.strgp);
		lp = (ViewGroup.MarginLayoutParams) strengthPlus.getLayoutParams();
		lp.width = (int) (142*scaleX);
		lp.height =(int) (76*scaleY);
		lp.topMargin = 0;
		strengthPlus.setLayoutParams(lp);

		strengthMinus = (ImageView) findViewById(R.id.strgm);
		lp = (ViewGroup.MarginLayoutParams) strengthMinus.getLayoutParams();
		lp.width = (int) (142*scaleX);
		lp.height =(int) (56*scaleY);
		lp.topMargin = (int) (573*scaleY);						
		strengthMinus.setLayoutParams(lp);

		for(int ii=0;ii<16;ii++){
			sizeImage((ImageView) findViewById(bLeftLedIds[ii]));
			sizeImage((ImageView) findViewById(bRightLedIds[ii]));
		}

		for(int ii=0;ii<16;ii++){
			sizeImage((ImageView) findViewById(leftLedIds[ii]));
			sizeImage((ImageView) findViewById(rightLedIds[ii]));
		}

		System.gc();	
	}

	/**
	 * Returns the action bar's measured height, which is 0 until it has been laid out. In that
	 * case the theme's actionBarSize attribute is converted to pixels, or 0 is returned if the
	 * theme lacks it.
	 */
	private int getActionBarHeight() {
		int height;

		height = getActionBar().getHeight();
		if (height != 0)
			return height;

		TypedValue tv = new TypedValue();
		int actionbarSize;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
				actionbarSize = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
			else
				actionbarSize = 0;
		} else {
			if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
				actionbarSize = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
			else
				actionbarSize = 0;
		}

		return actionbarSize;
	}

	/**
	 * A mask of -1 covers every display option bit, so all standard options are cleared and only
	 * the custom logo layout is shown.
	 */
	private void setupActionBar() {
		actionBar=getActionBar();
		actionBar.setDisplayOptions(0, -1);
		actionBar.setCustomView(R.layout.logolayout);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Unchecks both power toggles, refreshes the notification, cancels both timers and sends the
	 * levels. onClickStart calls it after clearing running, so the report it sends carries zero
	 * levels.
	 */
	final void resetSession() {
		powerButton.setChecked(false);
		powerButtonX.setChecked(false);
		updateNotification();

		if (secondTimer != null) {
			secondTimer.cancel();
			secondTimer.purge();
		}

		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
			slowSetOn = false;
		}

		sendLevels(intensity, frequency);
	}

	/**
	 * Reposts notification 0, choosing icon and text by checking three states in order: neither
	 * USB nor audio ready, then running, then idle. A running flag with no ready link therefore
	 * still shows the unplugged state. Tapping the notification relaunches Home with a launcher
	 * intent. notificationManager and notificationBuilder must exist, so it must run after
	 * onCreate.
	 */
	final void updateNotification(){

		notificationManager.cancel(0);
		Intent in = new Intent(this, Home.class);
		in.setAction(Intent.ACTION_MAIN);
		in.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent pendingIntent = PendingIntent.getActivity(
				this,
				0,
				in ,
				PendingIntent.FLAG_UPDATE_CURRENT
				);		
		notificationBuilder.setContentIntent(pendingIntent);

		System.gc();
		if ((usbReady == false) && (deviceState.audioReady == false)) {
			notificationBuilder.setSmallIcon(R.drawable.nodevsmall);
			if (Settings.resMode) {
				notificationBuilder.setContentText(getString(R.string.NotStatusUnPluged));
			} else {
				notificationBuilder.setContentText("TENS Hardware is Un-plugged");
			}
		} else if (deviceState.running == true) {
			notificationBuilder.setSmallIcon(R.drawable.cks512small);
			if (Settings.resMode) {
				notificationBuilder.setContentText(getString(R.string.NotStatusPlugAndAct));
			} else {
				notificationBuilder.setContentText("TENS Hardware is Plugged and Activated");
			}
		} else {
			notificationBuilder.setSmallIcon(R.drawable.tensidlesmall);
			if (Settings.resMode) {
				notificationBuilder.setContentText(getString(R.string.NotStatusPlugAndIdle));
			} else {
				notificationBuilder.setContentText("TENS Hardware is Plugged but Idle");
			}
		}				

		notificationManager.notify(0, notificationBuilder.build());		
	}

	private void cancelNotification() {
		notificationManager.cancel(0);		
	}

	// Challenge/response authentication with the USB device, then unlocks the session
	private void usbHandshake() {
		// Does nothing when audio is ready. With idCheck on and deviceType not 0, a challenge step
		// and then a response step must each succeed within three tries. Running out of tries in
		// either step calls handleProtocolError and leaves usbReady false. Otherwise it goes
		// straight to marking the link ready and showing the saved time.
		byte[] command = new byte[8];
		byte[] reportLow = new byte[8];
		byte[] reportHigh = new byte[8];

		// One command frame is reused for subcommands 1, 2 and 3 by rewriting byte 1. Bytes 2 to 7
		// stay zero.
		command[0] = 0x19;
		command[1] = 1;
		command[4] = 0;
		command[5] = 0;
		command[6] = 0;
		command[7] = 0;

		if (!deviceState.audioReady) {
			if (Settings.idCheck && deviceState.deviceType != 0) {
				int retry;
				for (retry = 0; retry < 3; retry++) {
					// Subcommand 1 is followed by three 8-byte reads. The first two form the
					// 16-byte challenge, and the first byte of the third is keyByte.
					sendFeatureReport(0, command);
					reportLow = getFeatureReport(0);
					reportHigh = getFeatureReport(0);
					keyByte = getFeatureReport(0)[0];
					// The array returned for keyByte is the key for both the tail encryption and
					// the challenge decryption below.
					byte[] aesKey = f1(keyByte);
					byte[] challenge = new byte[16];
					keyBlock = new byte[32];

					if (Settings.debug && Settings.debug) {
						Log.v("TENS", "_keyByte length: " + aesKey.length);
					}

					for (int i = 0; i < 16; i++) {
						if (i < 8) {
							challenge[i] = reportLow[i];
						} else {
							challenge[i] = reportHigh[i - 8];
						}
					}

					try {
						encTail = encryptAes(aesKey, zeroPadBlock);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (Settings.debug) Log.v("TENS", "_encTail: " + bytesToHex(encTail) + ", length: " + encTail.length);

					// keyBlock is the 16 challenge bytes followed by the first 16 bytes of
					// encTail, 32 bytes in all.
					for (int i = 0; i < 32; i++) {
						if (i < 16) {
							keyBlock[i] = challenge[i];
						} else {
							keyBlock[i] = encTail[i - 16];
						}
					}

					try {
						// Reset to -1 on each attempt, so a decryption exception or unmatched text
						// counts as a miss.
						modelIndex = -1;
						textDec = decryptAes(aesKey, keyBlock);
						if (Settings.debug) {
							Log.v("TENS", "_textEnc: " + bytesToHex(keyBlock) + ", _textDec: " + new String(textDec) + "\nlength: " + textDec.length);
						}
						// Only a 16-byte result is compared. With modelCheck off, any 16-byte
						// result passes as -2.
						if (textDec.length == 16) {
							if (Settings.debug) Log.v("TENS", "Recevie Text: " + bytesToHex(textDec));

							if (!Settings.modelCheck) {
								modelIndex = -2;
							} else if (Arrays.equals(textDec, model0Id)) {
								if (Settings.debug) Log.v("TENS", "MODEL0");
								modelIndex = 0;
							} else if (Arrays.equals(textDec, model1Id)) {
								if (Settings.debug) Log.v("TENS", "MODEL1");
								modelIndex = 1;
							} else if (Arrays.equals(textDec, model2Id)) {
								if (Settings.debug) Log.v("TENS", "MODEL2");
								modelIndex = 2;
							} else if (Arrays.equals(textDec, model3Id)) {
								if (Settings.debug) Log.v("TENS", "MODEL3");
								modelIndex = 3;
							}
						}
					} catch (Exception e) {
						if (Settings.debug) Log.v("TENS", "Exception!!");
						e.printStackTrace();
					}

					// A miss leaves modelIndex at -1. After the third miss retry equals 3 and the
					// method fails.
					if (modelIndex != -1) {
						break;
					}
					if (Settings.debug) Log.v("TENS", "Loop1 fail for " + retry + "th time");
				}

				if (retry == 3) {
					handleProtocolError();
					return;
				}
				if (Settings.debug) Log.v("TENS", "Loop1 pass !!");

				// The response key comes from keyByte. With modelCheck on, the block encrypted is
				// the array f2 returns for modelIndex; otherwise it is the decrypted challenge
				// text itself.
				byte[] sessionKey = f3(keyByte);
				if (Settings.debug) Log.v("TENS", "F2 length: " + sessionKey.length);
				byte[] modelKey = f2(modelIndex);

				try {
					if (Settings.modelCheck) {
						keyBlock = encryptAes(sessionKey, modelKey);
					} else {
						keyBlock = encryptAes(sessionKey, textDec);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				int attempt;
				for (attempt = 0; attempt < 3; attempt++) {
					// The first 16 encrypted bytes are split into two 8-byte reports. After the
					// first attempt, reportLow is the array getFeatureReport returned, and it is
					// refilled here.
					for (int i = 0; i < 16; i++) {
						if (i < 8) {
							reportLow[i] = keyBlock[i];
						} else {
							reportHigh[i - 8] = keyBlock[i];
						}
					}
					command[0] = 0x19;
					command[1] = 2;
					// Subcommand 2 is followed by the two halves. Subcommand 3 then asks for the
					// verdict, which is read back.
					sendFeatureReport(0, command);
					sendFeatureReport(0, reportLow);
					sendFeatureReport(0, reportHigh);

					command[0] = 0x19;
					command[1] = 3;
					sendFeatureReport(0, command);
					reportLow = getFeatureReport(0);
					// Success means the report, decoded with the platform charset, begins with
					// "OK".
					if (new String(reportLow).indexOf("OK") == 0) {
						break;
					}
					if (Settings.debug) Log.v("TENS", "Loop2 fail for " + attempt + "th time");
				}

				if (attempt == 3) {
					handleProtocolError();
					return;
				}
				if (Settings.debug) Log.v("TENS", "Loop2 pass !!");
			}

			// Reached on success, or directly when the checks are skipped. It hides the red dot
			// and shows the saved time; 1 hour 30 minutes shows as "1=" and "30=00 ".
			usbReady = true;
			redDot.setVisibility(hiddenMode);
			if (Settings.debug) {
				handshakeCount++;
				Toast.makeText(this, "Count = " + handshakeCount, Toast.LENGTH_LONG).show();
			}
			updateNotification();
			smallHour.setText(String.format("%1d=", prefs.getInt("hour", 0)));
			largeMinSec.setText(String.format("%02d=%02d ", prefs.getInt("min", 0), 0));
		}
	}

	/**
	 * Clears usbReady first, cancels the 500 ms timer, stops a running session, then closes and
	 * clears the connection and shows the red dot. Because usbReady is already false, the
	 * onClickStart call takes its not-ready branch, unless audio mode is on with audio ready, in
	 * which case it toggles the session off.
	 */
	final void stopSession() {
		usbReady = false;

		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
			slowSetOn = false;
		}

		if (deviceState.running) {
			onClickStart(powerButtonX);
			if (secondTimer != null) {
				secondTimer.cancel();
				secondTimer.purge();
			}
			if (Settings.debug) Log.i("TENS","After onClickStart");
			powerButton.setChecked(false);
			powerButtonX.setChecked(false);
		}

		if (usbConnection != null) {
			usbConnection.close();
			usbConnection = null;
		}

		redDot.setVisibility(visibleMode);
		redDot.setFocusable(true);
		smallHourB.setFocusable(true);
		updateNotification();
	}

	/**
	 * Non-cancelable error dialog whose only button runs CancelDialogClickListener.
	 */
	final void showUsbErrorDialog() {
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setIcon(R.drawable.error)
		.setTitle(context.getString(R.string.USBErrorTitle))		
		.setMessage(context.getString(R.string.USBErrorMsg))
		.setPositiveButton(context.getString(R.string.quitMsg),new CancelDialogClickListener(Home.this))
		.create().show();
	}

	/**
	 * With idCheck set, plays a 20-value frame over the audio link and requires the response to
	 * echo it byte for byte, first with altMic false and then with altMic true. On a match,
	 * REC_MODE is saved as 1 or 2 and polarityChecked is set; onCreate and onResume read REC_MODE
	 * back to restore altMic. Its two 500 ms sleeps block the calling thread for at least a
	 * second.
	 */
	final void checkAudioPolarity() {
		boolean result;
		int ii;
		int[] message = {	0xAA, 0,
				1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,
				18};

		result = false;

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (Settings.loggerOn) testLogger.deviceTag = "Polarity";
		if (Settings.idCheck) {
			if (Settings.debug) Log.i("TENS", "AudioCheckPolarity start");
			audioInterface.setOutputEnabled(true);
			audioInterface.startPlayback();
			if (audioManager.requestAudioFocus(callStateListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				if (Settings.debug) Log.i("TENS", "AudioFocus success");
			} else {
				if (Settings.debug) Log.e("TENS", "Audio Focus Fail");
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Settings.altMic = false;
			byte[] response = audioInterface.generateWaveform(message, Settings.altMic, true);
			result = true;

			// Response bytes are read as values from 0 to 255 and compared with the frame only
			// over the response's own length.
			for (ii = 0; ii < response.length; ii++) {
				int value = response[ii];

				if (value < 0) value += 256;
				if (value != (short)message[ii]) {
					result = false;
					if (Settings.debug) {
						Log.i("TENS", "Audio Polarity check a fail, ii=" + ii + ", result =" + response[ii] + ", message=" + message[ii]);
					}
					break;
				}
			}

			// retry with the other microphone polarity
			if (response.length == 0 || result == false) {
				Settings.altMic = true;
				response = audioInterface.generateWaveform(message, Settings.altMic, true);

				if (Settings.debug) {
					Log.i("TENS", "Check Point2A");
				}
				// If the second try also returns nothing, playback stops, nothing is saved, and
				// Settings.altMic stays true.
				if (response.length == 0) {
					audioInterface.stopPlayback();
					return;
				}

				result = true;
				for (ii = 0; ii < response.length; ii++) {
					int value = response[ii];

					if (value < 0) value += 256;
					if (value != (short)message[ii]) {
						result = false;
						if (Settings.debug) {
							Log.i("TENS", "Audio Polarity check b fail, ii=" + ii + ", result =" + response[ii] + ", message=" + message[ii]);
						}
						break;
					}
				}
			}

			if (result) {
				if (Settings.debug) Log.i("TENS", "Audio Polarity check OK");

				if (Settings.altMic) {
					prefsEditor.putInt("REC_MODE", 2);
				} else {
					prefsEditor.putInt("REC_MODE", 1);
				}

				deviceState.polarityChecked = true;
				// commit writes synchronously, so the mode is stored before the method returns.
				prefsEditor.commit();
			}
			audioInterface.stopPlayback();

			if (Settings.debug) Log.i("TENS", "AudioCheckPolarity end");
		}
	}

	/**
	 * Returns true at once when idCheck is off, after starting playback with output disabled. With
	 * idCheck on it returns false unless polarityChecked is set. Otherwise it runs up to three
	 * rounds of a two-frame exchange and returns false as soon as the wired headset is found
	 * unplugged.
	 */
	final boolean checkAudioId() {
		boolean passed = false;

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (Settings.loggerOn) testLogger.deviceTag = "CheckId";
		if (Settings.countOn) checkCount++;
		if (!Settings.idCheck) {
			audioInterface.setOutputEnabled(false);

			audioInterface.startPlayback();
			if (audioManager.requestAudioFocus(callStateListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				if (Settings.debug) Log.i("TENS", "AudioFocus success");
			} else {
				if (Settings.debug) Log.e("TENS", "Audio Focus Fail");
			}
			passed = true;
		} else {
			int ii;
			int[] message = {	0x19, 1,
					1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,
					19};

			if (deviceState.polarityChecked) {
				int result = 0;
				int check_sum;

				// ones' complement style 16-bit checksum over the payload
				for (ii = 0; ii < message.length - 2; ii++) {
					// The loop sums indices 0 to 17: 25 + 1 + (1 through 16 = 136) = 162.
					// check_sum is then 0xFFFF - 162 = 0xFF5D, so bytes 18 and 19 become 0x5D and
					// 0xFF, replacing the placeholders 17 and 19. A sum past 0xFFFF is folded
					// back: 0x10010 becomes 0x11.
					result += message[ii];
					if (result > 0xFFFF) {
						result -= 0xFFFF;
					}
				}

				check_sum = 0xFFFF - result;

				message[message.length-2] = check_sum & 0xFF;
				message[message.length-1] = check_sum >> 8;

				audioInterface.setOutputEnabled(true);
				audioInterface.startPlayback();
				if (audioManager.requestAudioFocus(callStateListener, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN)  == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					if (Settings.debug) Log.i("TENS", "AudioFocus success");
				} else {
					if (Settings.debug) Log.e("TENS", "Audio Focus Fail");
				}				

				byte[] response;
				boolean loop = false;
				int retry_no = 0;

				// At most three rounds run, because the third round sets loop to true. An empty
				// response just moves on to the next round.
				while (loop == false) {

					retry_no++;
					if (Settings.debug) {
						Log.w("TENS", "Retry# = " + retry_no);
					}
					if (retry_no == 3) {
						loop = true;
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (!audioManager.isWiredHeadsetOn()) {
						return false;
					}

					if (Settings.debug) Log.i("TENS", "AudioCheckId: AudioHSCommand(1) start ,_retryNo=" + retry_no);
					response = audioInterface.generateWaveform(message, Settings.altMic, true);
					if (Settings.debug) Log.i("TENS", "AudioCheckId: AudioHSCommand(1) end,_retryNo=" + retry_no);
					if (response.length == 0) {
						if (Settings.debug) {
							Log.w("TENS", "No MIC Data is read(Get config)!!");
						}
						continue;
					}

					for (ii = 0; ii < response.length; ii++) {
						int value = response[ii];

						if (value < 0) value += 256;
					}

					// Byte 16 of the response selects the key, so a non-empty response must be at
					// least 17 bytes long. The whole response is then encrypted with that key.
					byte[] aesKey = f4(response[16]);

					if (Settings.debug) {
						Log.i("TENS", "ENC Key length = " + aesKey.length);	
					}

					byte[] encrypted;
					try {
						encrypted = encryptAes(aesKey, response);
					} catch (Exception e) {
						e.printStackTrace();
						if (Settings.debug) Log.i("TENS", "AES encryption error");
						return false;
					}

					// The reply frame is 0x19, 2, the first 16 encrypted bytes as values from 0 to
					// 255, then the same folded checksum over entries 0 to 17, low byte first.
					int[] msgBuf = new int[20];
					int sum_id = 0;
					for (ii = 0; ii < 18; ii++) {
						if (ii == 0) {
							msgBuf[ii] = 0x19;
						} else if (ii == 1) {
							msgBuf[ii] = 2;
						} else {
							msgBuf[ii] = encrypted[ii-2] & 0xFF;
						}

						sum_id += msgBuf[ii];
						if (sum_id > 0xFFFF) {
							sum_id -= 0xFFFF;
						}
					}
					sum_id = 0xFFFF - sum_id;

					msgBuf[18] = sum_id & 0xFF;
					msgBuf[19] = sum_id >> 8;

					if (!audioManager.isWiredHeadsetOn()) {
						return false;
					}

					if (Settings.debug) Log.i("TENS", "AudioCheckId: AudioHSCommand(2) start ,_retryNo=" + retry_no);					
					// Sent with the third argument false, unlike the first frame of the round.
					response = audioInterface.generateWaveform(msgBuf, Settings.altMic, false);
					if (Settings.debug) Log.i("TENS", "AudioCheckId: AudioHSCommand(2) end ,_retryNo=" + retry_no);					
					if (response.length == 0) {
						Log.w("TENS", "No MIC Data is read!!(Send Config)");
						continue;
					}

					if (Settings.debug) {
						for (ii = 0; ii < response.length; ii++) {

							int value = response[ii];

							if (value < 0) value += 256;
						}
					}
					// Bytes 16 and 17 both equal to 0xC3 mean the device accepted. Any other
					// non-empty answer fails at once, with no further round.
					if (response[16] == (byte) 0xC3 && response[17] == (byte) 0xC3) {
						if (Settings.countOn) {
							passCount++;
						}
						if (Settings.debug) {
							Log.i("TENS", "Audio Check PASS!!");
						}
						audioInterface.setOutputEnabled(false);
						return true;
					} else {
						if (Settings.debug) Log.e("TENS", "Audio Check Error!!");
						return false;
					}
				}
			}
		}
		// Reached when idCheck is on but polarity is unchecked, or after three empty rounds;
		// passed is false in both cases.
		return passed;
	}

	/**
	 * Marks the USB link unusable and, if a session is running, clears running, hides the digits,
	 * unchecks the toggles and cancels both timers. It then shows a dialog whose button runs
	 * ExitDialogClickListener.
	 */
	private void handleProtocolError() {
		usbReady = false;
		redDot.setVisibility(visibleMode);

		if (deviceState.running) {
			deviceState.running = false;
			if (Settings.resMode) {
				largeMinSec.setVisibility(hiddenMode);
				largeMinSecB.setVisibility(hiddenMode);
			}
			powerButton.setChecked(false);
			powerButtonX.setChecked(false);
			updateNotification();

			if (secondTimer != null) {
				secondTimer.cancel();
				secondTimer.purge();
			}

			if (pollTimer != null) {
				pollTimer.cancel();
				pollTimer.purge();
				slowSetOn = false;
			}
		}

		showProtocolErrorDialog();
	}

	private void showProtocolErrorDialog() {
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setIcon(R.drawable.error)
		.setTitle(context.getString(R.string.USBProtocolErrTitle))		
		.setMessage(context.getString(R.string.USBProtocolErrMsg))
		.setPositiveButton(context.getString(R.string.quitMsg), new ExitDialogClickListener(this))
		.create().show();
	}

	/**
	 * Starts an AudioCheckTask unless busy is set, dismissing any progress dialog first. busy is
	 * cleared as soon as execute returns, so the guard covers only the span of this call.
	 */
	void runPendingTask() {
		if (this.busy == false) {
			busy = true;

			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}

			AudioCheckTask task = new AudioCheckTask(this);
			task.execute();

			busy = false;
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds; 3725 gives 01, 02 and 05. The text is set
	 * only while the dialog is not showing, so an open dialog keeps its older text.
	 */
	public void showRemainTime(int remainSec)
	{
		int rh = remainSec / 3600;
		int rm = remainSec / 60 % 60;
		int rs = remainSec % 60;
		String msg = getString(R.string.Remaintimes) + "\n" + String.format("%02d Hour : %02d Min : %02d Sec ", rh, rm, rs);
		if (!remainDialog.isShowing()) {
			remainDialog.setMessage(msg + "\n " + getString(R.string.BuyRemainsMsgQe) + "\n \n (\u50c5\u70bademo\n\u6309\u4e0b\u53d6\u6d88\u9375\uff0c\u5373\u53ef\u4f7f\u7528\uff0c\u4e0d\u5fc5\u771f\u7684\u8cfc\u8cb7\uff01)");
			remainDialog.show();					
		} 		
	}

	/**
	 * Writes the current session to recordStore. A forced call updates the row already written for
	 * sessionStart when recordCount is above 1, and otherwise inserts one. Unforced calls write at
	 * each whole-minute mark: the first at 60 s or later inserts, the next at 120 s updates, and
	 * so on.
	 */
	public void recordSession(boolean forced)
	{
		int nTimePeriod = elapsedHour * 3600 + elapsedMin * 60 + elapsedSec;
		if (Settings.debug) Log.i("TENS",String.format("nTimePeriod(%d)", nTimePeriod));

		if (forced)
		{
			if (Settings.debug) Log.i("TENS",String.format("work done"));
			if (recordCount > 1)
			{
				int nId = recordStore.getIdByDate(sessionStart);
				if (Settings.debug) Log.i("TENS",String.format("nId(%d):[mbRecordCount > 1]", nId));
				recordStore.updateUseRecord(nId, sessionStart, frequency, intensity, nTimePeriod, recYear, recMonth, recDay, recWeek);
				recordCount = 1;
			} else {
				Log.i("TENS",String.format("[mbRecordCount = 1]"));
				recordStore.insertUseRecord(sessionStart, frequency, intensity, nTimePeriod, recYear, recMonth, recDay, recWeek);
			}
		}
		else {
			// For example, with recordCount 2 a call at 119 s writes nothing, while one at 120 s
			// updates the row and moves recordCount to 3.
			if (nTimePeriod >= recordCount * 60) {
				if (recordCount == 1) {
					Log.i("TENS",String.format("first record [mbRecordCount = 1]"));
					recordStore.insertUseRecord(sessionStart, frequency, intensity, nTimePeriod, recYear, recMonth, recDay, recWeek);
				} else {
					int nId = recordStore.getIdByDate(sessionStart);
					if (Settings.debug) Log.i("TENS",String.format("nId(%d):[mbRecordCount = [%d]]", nId, recordCount));
					recordStore.updateUseRecord(nId, sessionStart, frequency, intensity, nTimePeriod, recYear, recMonth, recDay, recWeek);
				}
				recordCount++;
			}			
		}

		// When limited, the stored remainder minus this session's elapsed seconds is written back
		// under id 1. A negative result becomes 4800 if unlimitedRecord is set, or 0 otherwise.
		if (recordLimited) {
			remainSeconds = recordStore.getRemaintimes();
			remainSeconds -= nTimePeriod;
			if (remainSeconds < 0) {
				if (Settings.unlimitedRecord) {
					remainSeconds = 4800;
				} else {
					remainSeconds = 0;
				}
			}
			recordStore.updateRemaintimes(1L, remainSeconds);				
		}
	}

	/**
	 * Builds one intent per matching ACTION_SEND text handler. A package or activity name
	 * containing "bluetooth" gets the full message; activity names containing one of four listed
	 * words get the full message plus a subject; packages containing "zxing" get only the
	 * AppPlayLink text; all others are left out. The first intent is the chooser's target and the
	 * rest go into EXTRA_INITIAL_INTENTS, so each appears as its own choice.
	 */
	void shareApp()
	{
		String shortmessage = getString(R.string.AppPlayLink);
		String strMsg = getString(R.string.IearTitle)+ "\n" + shortmessage;

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.IearTitle) + getString(R.string.Share));
		intent.putExtra(Intent.EXTRA_TEXT,strMsg);

		final Intent myIntent = new Intent(Intent.ACTION_SEND);
		myIntent.setType("text/plain");

		final List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(myIntent, 0);

		if (!activityList.isEmpty()) {
			List<Intent> phoneShareActivities = new ArrayList<Intent>();

			for (Iterator<ResolveInfo> i = activityList.iterator(); i.hasNext();) {
				final ResolveInfo app = i.next();
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				final ActivityInfo ai = app.activityInfo;

				if (ai.packageName.contains("bluetooth") || ai.name.contains("bluetooth")) { 
					shareIntent.setPackage(ai.packageName);
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, strMsg);
					phoneShareActivities.add(shareIntent);
				} else {
					if (ai.name.contains("facebook") ||ai.name.contains("plus") 
							|| ai.name.contains("mail") ||ai.name.contains("line")) {
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, strMsg);						
					} else if (ai.packageName.contains("zxing")) { 
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shortmessage);						
					} else {
						continue;
					}

					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.ShareTitle));
					shareIntent.setPackage(ai.packageName);							
					phoneShareActivities.add(shareIntent);							
				}
			}

			if (!phoneShareActivities.isEmpty()) {
				final Intent chooserIntent = Intent.createChooser(phoneShareActivities.remove(0), getString(R.string.ShareMsg));

				if(chooserIntent == null) {
					return;
				}

				Intent [] intentArray = new Intent[phoneShareActivities.size()];
				int intIdx = 0;

				for (Iterator<Intent> i = phoneShareActivities.iterator(); i.hasNext();) {
					intentArray[intIdx] = i.next();
					intIdx++;
				}
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

				try {
					startActivity(chooserIntent);
				} catch (ActivityNotFoundException ex) {
					// Shown when no activity can handle the chooser.
					Toast.makeText(this,getString(R.string.ShareErrMsg), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	void showAboutPopup() 
	{
		String versionName = "ver..";
		try {
			final PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		final String aboutText = String.format("%s : %s \n\n%s",
				getString(R.string.Version),
				versionName,
				getString(R.string.Copyright));

		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout_popup = layoutInflater.inflate(R.layout.dialog_about, null);

		final PopupWindow pw_popup = new PopupWindow(layout_popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) layout_popup.findViewById(R.id.tvMsg)).setText(aboutText);
		final TextView tvWebLink = (TextView) layout_popup.findViewById(R.id.tvWebLink);
		tvWebLink.setText(getText(R.string.webLinkName));

		final Button btnOk = (Button) layout_popup.findViewById(R.id.btnOk);

		// Setting a background drawable together with outside-touchable and focusable lets a tap
		// outside the popup dismiss it.
		pw_popup.setBackgroundDrawable(new BitmapDrawable());
		pw_popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw_popup.setOutsideTouchable(true);
		pw_popup.setFocusable(true);

		pw_popup.showAtLocation((View) powerLayout.getParent(), Gravity.CENTER, 0, 0);

		btnOk.setOnClickListener(new PopupDismissListener(this, pw_popup));
		tvWebLink.setOnClickListener(new WebLinkClickListener(this));
	}	

	@Override
	public void onBackPressed() {
		if (!backPressed && !Settings.noExitConfirm) {
			this.backPressed = true;
			Toast.makeText(this, context.getString(R.string.QuitNote), Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new ResetFlagTask(this), 3000);
		} else {
			super.onBackPressed();
		}		
	}	

	/**
	 * Toggles the right drawer, or pops one fragment when the back stack is not empty. An open
	 * left drawer is closed first and clears drawerOpenFlag, so the same tap then opens the right
	 * drawer.
	 */
	public void onClickAp(View view)
	{
		System.gc();	
		if(fragmentManager.getBackStackEntryCount() == 0) {
			if (Settings.debug) Log.i("TENS", "onClickAp:fm.getBackStackEntryCount() == 0");
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				if (Settings.debug) Log.i("TENS", "onClickAp:drawer.isDrawerOpen(GravityCompat.START)");
				drawerOpenFlag = false;
				drawerLayout.closeDrawer(drawerLeft);
			}					
			if (drawerLayout.isDrawerOpen(Gravity.END)) {
				drawerOpenFlag = false;
				drawerLayout.closeDrawer(drawerRight);
			} else {
				if (drawerOpenFlag == false) {
					drawerOpenFlag = true;
					drawerLayout.openDrawer(drawerRight);
				}							
			}	
		} else {
			fragmentManager.popBackStack(); 
		}
	}

	/**
	 * Lowers frequency by one, stopping at 0, then moves the knob, redraws the left column, sends
	 * the levels and saves the preference. commit writes synchronously on the calling thread.
	 */
	public void onClickFreqMinus(View view)
	{
		if(frequency != 0) {
			frequency--;	
			setTopMargin(frequency, frequencyButton);
			updateLedRow(frequency, leftLedIds);
			sendLevels(intensity, frequency);
			prefsEditor.putInt("frequency", frequency);
			prefsEditor.commit(); 
		}
	}

	/**
	 * Raises frequency by one, stopping at 15, with the same knob, column, send and save steps.
	 */
	public void onClickFreqPlus(View view)
	{
		if (frequency < 15) {
			frequency++;
			setTopMargin(frequency, frequencyButton);
			updateLedRow(frequency, leftLedIds);
			sendLevels(intensity, frequency);
			prefsEditor.putInt("frequency", frequency);
			prefsEditor.commit(); 
		}
	}

	/**
	 * Mirror image of onClickAp for the left drawer: an open right drawer is closed first, then
	 * the left one toggles.
	 */
	public void onClickInfo(View view)
	{
		if(fragmentManager.getBackStackEntryCount() == 0) {
			if (drawerLayout.isDrawerOpen(Gravity.END)) {
				drawerOpenFlag = false;
				drawerLayout.closeDrawer(drawerRight);
			}					
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerOpenFlag = false;
				drawerLayout.closeDrawer(drawerLeft);
			} else {
				if (drawerOpenFlag == false) {
					drawerOpenFlag = true;
					drawerLayout.openDrawer(drawerLeft);
				}							
			}	
		} else {
			fragmentManager.popBackStack(); 
		}
	}

	/**
	 * Lowers intensity and clears slowSetOn. With Settings.slowSet, the send is wrapped in two 10
	 * ms sleeps on the calling thread, and slowSetBusy stays true for that span.
	 */
	public void onClickIntsMinus(View view)
	{
		if(intensity != 0) {
			intensity--;
			setTopMargin(intensity, intensityButton);
			updateLedRow(intensity, rightLedIds);
			slowSetOn = false;
			if (Settings.debug) Log.i("TENS","onClickIntsMinus:_isSlowSetOn=" + slowSetOn);
			if (Settings.slowSet) {
				slowSetBusy = true;
				try {
					Thread.sleep(10);
					sendLevels(intensity, frequency);
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}						
				slowSetBusy = false;
			} else {
				sendLevels(intensity, frequency);
			}
			prefsEditor.putInt("intensity", intensity);
			prefsEditor.commit(); 
		}
	}

	/**
	 * Raising counterpart of onClickIntsMinus, stopping at 15.
	 */
	public void onClickIntsPlus(View view)
	{
		if(intensity < 15) {
			intensity++;
			setTopMargin(intensity, intensityButton);
			updateLedRow(intensity, rightLedIds);
			slowSetOn = false;
			if (Settings.debug) Log.i("TENS","onClickIntsPlus:_isSlowSetOn=" + slowSetOn);
			if (Settings.slowSet) {
				slowSetBusy = true;
				try {
					Thread.sleep(10);
					sendLevels(intensity, frequency); 
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				slowSetBusy = false;
			} else {
				sendLevels(intensity, frequency); 
			}
			prefsEditor.putInt("intensity", intensity);
			prefsEditor.commit(); 		
		}
	}

	/**
	 * Opens the timer dialog only while no session runs and a link is ready: USB, or either link
	 * in audio mode. Only the minute controls are visible; the hour controls are GONE but still
	 * get listeners.
	 */
	public void onClickSetTime(View view)
	{
		if (deviceState.running == false
				&& (Settings.audioMode ? (usbReady || deviceState.audioReady) : usbReady)) {
			final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.timer);

			hourText = (TextView)dialog.findViewById(R.id.hourtext);
			minText = (TextView)dialog.findViewById(R.id.mintext);

			hourText.setText(String.format("%1d", prefs.getInt("hour", 0)));
			minText.setText(String.format("%02d", prefs.getInt("min", 0)));

			hourText.setVisibility(View.GONE);
			ImageView sethourPlus  = (ImageView) dialog.findViewById(R.id.sethourp);
			ImageView sethourMinus = (ImageView) dialog.findViewById(R.id.sethourm);
			ImageView setminPlus   = (ImageView) dialog.findViewById(R.id.setminp);
			ImageView setminMinus  = (ImageView) dialog.findViewById(R.id.setminm);		
			sethourPlus.setVisibility(View.GONE);
			sethourMinus.setVisibility(View.GONE);

			sethourPlus.setOnClickListener(new CounterClickListener(this));
			sethourMinus.setOnClickListener(new DecrementTensListener(this));
			setminPlus.setOnClickListener(new IncrementMinuteListener(this));
			// Long-press stepping is attached only when longPressOn and debug are both set.
			if (Settings.longPressOn && Settings.debug) {
				setminPlus.setOnLongClickListener(new IncrementMinuteLongListener(this));
			}
			setminMinus.setOnClickListener(new DecrementMinuteListener(this));
			if (Settings.longPressOn && Settings.debug) {						
				setminMinus.setOnLongClickListener(new DecrementMinuteLongListener(this));					
			}
			dialog.setOnDismissListener(new TimeDialogDismissListener(this));
			dialog.show();											
		}
	}

	/**
	 * With no ready link, unchecks both toggles and returns; in resMode it also hides the digits
	 * and clears running. Otherwise running flips. Turning off runs resetSession, which sends zero
	 * levels, and records the session as finished. Turning on checks the battery in resMode, then
	 * stamps the start, resets elapsed counters, copies the preset time and starts both timers.
	 */
	public void onClickStart(View view)
	{		
		if (Settings.debug) Log.i("TENS","onClickStart:");
		// This test path forces both ready flags true, so a session can start without hardware.
		if (Settings.usedTimeTest ) {
			Log.i("TENS","used time test  ");
			usbReady = true;
			deviceState.audioReady = true;
		}

		Calendar calendar = Calendar.getInstance();
		// The formatted start time is also the key recordSession uses to find the session's row
		// again.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");				

		if (recordLimited) {
			remainSeconds = recordStore.getRemaintimes();
		}
		if ( Settings.audioMode==true )
		{			 
			if (Settings.debug) Log.i("TENS","onClickStart(Audio): " + deviceState.audioReady);
			if (usbReady ==false && deviceState.audioReady == false) {			

				powerButton.setChecked(false);
				powerButtonX.setChecked(false);
				if (Settings.resMode) {
					largeMinSec.setVisibility(hiddenMode);
					largeMinSecB.setVisibility(hiddenMode);
					deviceState.running = false;
				}

				return;
			} 
		} else {				
			if(usbReady == false) {

				powerButton.setChecked(false);
				powerButtonX.setChecked(false);
				if (Settings.resMode) {
					largeMinSec.setVisibility(hiddenMode);
					largeMinSecB.setVisibility(hiddenMode);
					deviceState.running = false;
				}		

				return;
			} 
		}

		deviceState.running = !deviceState.running;
		if (deviceState.running == false) {
			resetSession();
			if (Settings.resMode) {
				if (secondTimer != null) {
					secondTimer.cancel();
					secondTimer.purge();
				}
				largeMinSec.setVisibility(hiddenMode);
				largeMinSecB.setVisibility(hiddenMode);
			}
			recordSession(true);

		} else {
			// Below batteryThreshold in resMode, running is set back to false and a dialog is
			// shown. The method returns before batteryMonitor.register.
			if (Settings.resMode && batteryLevel < batteryThreshold) {
				deviceState.running = false;
				new AlertDialog.Builder(this)
				.setCancelable(false)
				.setIcon(R.drawable.error)
				.setTitle(context.getString(R.string.BatteryLowTitle))		
				.setMessage(String.format(getResources().getString(R.string.BatteryLowMsg), batteryThreshold))
				.setPositiveButton(context.getString(R.string.backMsg),
						new NoopDialogClickListener(this))
						.create().show();	
				return;
			}
			largeMinSec.setVisibility(visibleMode);
			largeMinSecB.setVisibility(visibleMode);
			sessionStart = df.format(calendar.getTime());

			recYear = calendar.get(Calendar.YEAR);
			recMonth = calendar.get(Calendar.MONTH);
			recDay = calendar.get(Calendar.DAY_OF_MONTH);
			recWeek = calendar.get(Calendar.WEEK_OF_MONTH);
			powerButton.setChecked(true);
			powerButtonX.setChecked(true);
			updateNotification();

			// zeroStart is true only when the preset is 0 hours, 0 minutes and 0 seconds.
			if (presetHour == 0 && presetMin == 0 && presetSec == 0) {
				zeroStart = true;
			} else {
				zeroStart = false;
			}
			elapsedSec = 0;
			elapsedMin = 0;
			elapsedHour = 0;

			startHour = presetHour;
			startMin = presetMin;
			startSec = presetSec;					

			secondTimer = new Timer();
			// java.util.Timer runs its tasks on its own background thread. The first tick comes
			// after 1 s, then one every second at a fixed rate.
			secondTimer.scheduleAtFixedRate(new CountdownTask(this), 1000, 1000);

			slowSetOn = true;
			tickCount = 0;

			pollTimer = new Timer();
			pollTimer.schedule(new PulseTask(this), 500, 500);
		}
		// Reached on both start and stop once a link is ready.
		batteryMonitor.register();			
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();        
	}

	/**
	 * Builds state in a fixed order: theme before super.onCreate, strings before the drawer
	 * adapters, layout before view lookups, then preferences, record store, audio, USB receiver,
	 * notification, drawers, saved mic mode and listeners. In non-debug builds idCheck is forced
	 * on, so the ID checks in usbHandshake and checkAudioId are enabled.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must come before the views are created to affect them.
		if (Settings.resMode) {
			setTheme(R.style.Theme_Example);
		}	
		super.onCreate(savedInstanceState);
		shellCtrl = new DroidShellCtrl(this, "TENS");
		if (!Settings.debug) {
			Settings.idCheck = true;
		}

		loadStrings();
		setContentView(R.layout.tens);		
		bindViews();
		setupActionBar();

		// Original pixel sizes, which applySettings scales from.
		smallHourTextSize = smallHour.getTextSize();
		largeMinSecTextSize = largeMinSec.getTextSize();
		smallHourBTextSize = smallHourB.getTextSize();
		largeMinSecBTextSize = largeMinSecB.getTextSize();		

		// Built once here; showRemainTime sets its message and shows it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.BuyRemainsMsgRe)).setMessage("").setCancelable(false)
		.setPositiveButton(getString(R.string.Cancel),new DismissListener(this))
		.setNegativeButton(getString(R.string.OK),new BuyTimeClickListener(this));
		remainDialog = builder.create();

		if (Settings.loggerOn) {
			testLogger = new LogCapture(this);	

			contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			contentView.post(new ShowTimeTask(this));		

			// In logger mode earlier log files are deleted, and the receiver registration below is
			// skipped.
			deleteMatchingFiles(".*_IN_.*[.]txt" + "|" + "pass[.]txt");	
			unusedCounter = 0;
		}

		prefs = getSharedPreferences("SETTING", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		if (Settings.countOn || Settings.loggerOn || Settings.usedTimeTest || Settings.clickableLogo) {
			ImageView logo = (ImageView) findViewById(R.id.actionlogo);
			logo.setClickable(true);
			logo.bringToFront();
			logo.setOnClickListener(new ResetLogClickListener(this));			
		}
		recordStore = new RecordDatabase(this);
		recordStore.open();
		// Seeds 4800 seconds of use when the store reports the remainder as low.
		if (recordLimited) {
			if (recordStore.isRemaintimesLow()) {
				recordStore.insertRemaintimes(4800L);
			}
			remainSeconds = recordStore.getRemaintimes();
		}

		decimalFormat = new DecimalFormat("00");
		uiHandler = new Handler();
		// getLooper blocks until the started thread has created its looper.
		threadTens = new HandlerThread("TENS");
		threadTens.start();
		threadTens.getLooper();

		audioManager = ((AudioManager)this.getSystemService(Context.AUDIO_SERVICE));
		if (Settings.audioMode) {
			lock = new Object();
			lockObject = new Object();
			audioInterface = new ApplicationInterface(this, "TENS");
			// Length 20 matches the 20-value frames built in checkAudioPolarity and checkAudioId.
			audioInterface.setProtocolLength(20);
			headsetWatcher = new HeadsetMonitor(this);

			headsetWatcher.setListener(new HomeHeadsetListener(this));
		}

		// Created in every mode; audioInterface is still null here when audio mode is off.
		callStateListener = new AudioFocusHandler(this, redDot, audioInterface, deviceState);
		if (Settings.resMode) {
			callStateListener.setListener(new StartClickListener(this));
		}

		usbManager = (UsbManager)getSystemService(USB_SERVICE);
		usbIntentFilter = new IntentFilter();
		usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// This custom action matches the PendingIntent built in onResume, so the permission result
		// reaches usbReceiver.
		usbIntentFilter.addAction("othe.Attach.USB");
		usbIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		usbIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		if (Settings.loggerOn) {
			if (Settings.debug) Log.i("TENS", "DBG_WRITE_TO_BUF=true, don't registerReceiver");			            
		} else {
			registerReceiver(usbReceiver, usbIntentFilter);
			receiverRegistered = true;
		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentTitle(getString(R.string.NotStatusTitle));

		drawerLeft = (ExpandableListView)findViewById(R.id.drawerl);
		drawerRight = (ExpandableListView)findViewById(R.id.drawerr);		

		SimpleExpandableListAdapter leftAdapter;
		if (Settings.resMode && Settings.loggerOn) {
			leftAdapter = new SimpleExpandableListAdapter(this,buildGroupList(groupLeft),
					R.layout.listgroup, new String[] { "Group Item" },
					new int[] { R.id.lblListHeader },buildChildList(groupLeft, itemsLeftTest) ,
					R.layout.listitem, new String[] { "Sub Item" },
					new int[] { R.id.lblListItem });
		} else {
			leftAdapter = new SimpleExpandableListAdapter(this,buildGroupList(groupLeft),
					R.layout.listgroup, new String[] { "Group Item" },
					new int[] { R.id.lblListHeader },buildChildList(groupLeft, itemsLeft) ,
					R.layout.listitem, new String[] { "Sub Item" },
					new int[] { R.id.lblListItem });
		}						
		fragmentManager = getFragmentManager();

		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerListener(new DrawerOpenedListener(this));

		drawerLeft.setAdapter(leftAdapter);
		drawerLeft.setOnGroupClickListener(new GroupClickListener(this));

		SimpleExpandableListAdapter rightAdapter  = new SimpleExpandableListAdapter(this,
				buildGroupList(groupRight),
				R.layout.listgroup, new String[] { "Group Item" },
				new int[] { R.id.lblListHeader },buildChildList(groupRight, labelTable) ,
				R.layout.listitem, new String[] { "Sub Item" },
				new int[] { R.id.lblListItem });
		drawerRight.setAdapter(rightAdapter);

		drawerRight.setOnGroupExpandListener(new GroupExpandListener(this));
		drawerRight.setOnChildClickListener(new ChildClickListener(this));

		// REC_MODE 1 restores altMic false, and any other positive value restores true. Any saved
		// mode marks polarity as checked, so checkAudioId can proceed.
		recMode = prefs.getInt("REC_MODE", 0);
		if (recMode > 0) {
			if (recMode == 1) {
				Settings.altMic = false;
			} else {
				Settings.altMic = true;
			}
			deviceState.polarityChecked = true;
		}
		volumeObserver = new VolumeObserver(new Handler(), this, redDot, deviceState);
		this.getContentResolver().registerContentObserver(Uri.parse("content://settings/system/volume_music_headset"), true, volumeObserver);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		batteryMonitor = new BatteryMonitor(this);
		// Float division comes before scaling: level 45 on scale 100 gives 45, where integer
		// division would give 0.
		batteryLevel = (int) ((float) batteryMonitor.getLevel() / batteryMonitor.getScale() * 100);
		batteryMonitor.setListener(new HomeBatteryListener(this));

		// Restored here and written back in onDestroy.
		usbBroadcast = prefs.getBoolean("USBBROADCAST", false);
	}

	 /**
	  * Undoes onCreate and onResume. It restores music volume, cancels notifications, unregisters
	  * the receiver and observers, saves levels and preset time, stops USB output, cancels timers,
	  * stops audio and call-state listening, closes the record store and quits the handler thread.
	  */
	 @Override        
	 public void onDestroy(){        	
		 if (Settings.debug) Log.v("TENS", "onDestroy");
		 super.onDestroy();

		 if (adView != null) {
			 adSpace.removeView(adView);
			 adView.a();
		 }

		 if (deviceState.useMic) {
			 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deviceState.micVolume, 0);	
			 if (Settings.debug) Log.i("TENS", "setStreamVolume(3a):mic, _af.mic_current=" + deviceState.micVolume + ", _af.spk_current=" + deviceState.spkVolume);			
		 }  else {
			 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deviceState.spkVolume, 0);	
			 if (Settings.debug) Log.i("TENS", "setStreamVolume(3b):spk, _af.mic_current=" + deviceState.micVolume + ", _af.spk_current=" + deviceState.spkVolume);						 
		 }

		 paused = true;

		 cancelNotification();
		 if (Settings.resMode) {
			 notificationManager.cancel(1);
		 }

		 if (receiverRegistered) {
			 unregisterReceiver(usbReceiver);
			 receiverRegistered = false;
		 }

		 prefsEditor.putBoolean("USBBROADCAST", usbBroadcast);
		 prefsEditor.commit();

		 if (batteryMonitor != null) {
			 batteryMonitor.unregister();
		 }

		 if (headsetWatcher != null) {
			 headsetWatcher.unregister();
		 }
		 this.getContentResolver().unregisterContentObserver(volumeObserver);
		 prefsEditor.putInt("intensity", intensity);
		 prefsEditor.putInt("frequency", frequency);            
		 prefsEditor.putInt("hour", presetHour);
		 prefsEditor.putInt("min", presetMin);                
		 prefsEditor.putInt("sec", presetSec); 
		 prefsEditor.commit(); 

		 // running is cleared before sendLevels, so the last report carries zero levels before the
		 // connection closes.
		 if (usbConnection != null) {
			 deviceState.running = false;
			 sendLevels(intensity, frequency);
			 usbConnection.close();
		 }

		 if (secondTimer != null) {
			 secondTimer.cancel();
			 secondTimer.purge(); 
			 // Drops any pending UI update posted with updateUiRunnable.
			 uiHandler.removeCallbacks(updateUiRunnable);
		 } 

		 if (Settings.audioMode) {
			 audioInterface.stop();
			 audioInterface.stopPlayback();
			 deviceState.running = false;
		 }

		 System.gc();

		 if(pollTimer != null) {
			 pollTimer.cancel();
			 pollTimer.purge();
		 }

		 telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		 recordStore.close();
		 threadTens.quit();
	 }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 getMenuInflater().inflate(R.menu.home, menu);
		 return true;
	 }

	 /**
	  * Both menu items open EarShowActivity, with extra "ID" set to 0 for info and 1 for the other
	  * item.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 if (Settings.debug) Log.v("TENS", "onOptionsItemSelected()");
		 switch (item.getItemId()) {
		 case R.id.action_info:{
			 System.gc();	
			 Intent intent = new Intent(this,EarShowActivity.class);
			 intent.putExtra("ID", 0);
			 startActivity(intent);				
			 return true;			
		 } 
		 case R.id.action_ap:{
			 System.gc();	
			 Intent intent = new Intent(this,EarShowActivity.class);
			 intent.putExtra("ID", 1);
			 startActivity(intent);
			 return true;
		 }
		 }             
		 return super.onOptionsItemSelected(item);
	 }

	 /**
	  * Sets both paused flags. When audio is not ready, it restores music volume to the saved mic
	  * or speaker level. When ads are on, it removes the ad view.
	  */
	 @Override
	 public void onPause() {
		 super.onPause();

		 deviceState.paused = true;
		 paused = true;

		 if (deviceState.audioReady == false) {		
			 if (deviceState.useMic) {
				 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deviceState.micVolume, 0);					
				 if (Settings.debug) Log.i("TENS", "setStreamVolume(1):mic, _af.mic_current=" + deviceState.micVolume + ", _af.spk_current=" + deviceState.spkVolume);					 
			 }  else {
				 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deviceState.spkVolume, 0);					
				 if (Settings.debug) Log.i("TENS", "setStreamVolume(2):spk, _af.mic_current=" + deviceState.micVolume + ", _af.spk_current=" + deviceState.spkVolume);			
			 }
		 }

		 if (Settings.showAds) {
			 if (adView != null) { 
				 adSpace.removeView(adView);
				 adView.a();
			 }
		 }
	 }

	 @Override
	 public void onResume() {
		 super.onResume();

		 if (Settings.debug) Log.v("TENS", "onResume");

		 deviceState.paused = false;

		 if (Settings.resMode) {
			 if (NotificationActivity.shown) {
				 NotificationActivity.shown = false;
			 } else {
				 notifyHandled = false;
			 }
		 }

		 if (Settings.countOn) {
			 passCount = prefs.getInt("PASS_COUNT", 0); 
			 checkCount = prefs.getInt("CHECK_COUNT", 0);
		 }

		 View v = (View) tensLayout.getParent();
		 // Posted to the parent view's queue, so InitPositionTask runs after onResume returns.
		 v.post(new InitPositionTask(this));

		 maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		 currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		 deviceState.maxVolume = maxVolume;

		 if (Settings.debug) {
			 deviceState.micVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);			 
			 Log.i("TENS", "onResume : current volumn="+ deviceState.micVolume);
		 } 

		 paused = false;
		 // The red dot is shown here only while neither link is ready.
		 if ((deviceState.audioReady == false) && (usbReady == false)) {
			 redDot.setVisibility(visibleMode);
		 } else {
			 redDot.setVisibility(hiddenMode);			 
		 }

		 redDot.setFocusable(true);

		 if (audioManager.isWiredHeadsetOn()) {
			 recMode = prefs.getInt("REC_MODE", 0);
			 // With no saved mode, a Build.MODEL listed in Settings.modelNames selects altMic and
			 // saves REC_MODE 2 without running a polarity test.
			 if (recMode == 0) {
				 boolean found = false;
				 String modelName = android.os.Build.MODEL;
				 if (Settings.debug) Log.i("DEBUG", "Model name: " + modelName);

				 for (int i = 0 ; i < Settings.modelNames.length; i++) {
					 String knownName = Settings.modelNames[i];

					 if (modelName.equals(knownName)) {
						 found = true;
						 break;
					 }
				 }
				 if (found) {
					 Settings.altMic = true;
					 prefsEditor.putInt("REC_MODE", 2);
					 prefsEditor.commit();
					 deviceState.polarityChecked = true;
				 }
			 } else {
				 deviceState.polarityChecked = true;
			 }
		 }

		 // On the first pass, a matching device triggers a permission request and sets
		 // permissionRequested. Later resumes open it with setDevice if permission was granted and
		 // USB is not ready yet.
		 for (final UsbDevice device : usbManager.getDeviceList().values()) {
			 if (Settings.debug) Log.v("TENS", "onResume: find device:" + device);						
			 if ((device.getProductId() == 29032) && (device.getVendorId() == 8949)) {
				 if (permissionRequested) {
					 if (usbReady == false) {
						 if (usbManager.hasPermission(device)) {
							 setDevice(device);                    		
							 if (Settings.loggerOn) {
								 testLogger.captureLog("USB2");									
								 testLogger.fileIndex++;
							 }
						 }
					 } 
				 } else {
					 // The permission result arrives as the "othe.Attach.USB" broadcast registered
					 // in onCreate.
					 permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("othe.Attach.USB"), 0);
					 usbManager.requestPermission(device, permissionIntent);
					 permissionRequested = true;
				 }
			 }
		 }

		 // When no device matched, waitAttachRunnable runs on a new thread.
		 if (permissionRequested == false) {				
			 new Thread(waitAttachRunnable).start();
		 }				

		 updateNotification();

		 if (Settings.showAds) {
			 adView = new AdView(Home.this, AdSize.b, "YOUR_AD_UNIT_ID");

			 adSpace.addView(adView);				
			 AdRequest request = new AdRequest();
			 request.a("health");
			 request.a("\u5065\u5eb7");

			 adView.a(request);
		 }			
	 }

	/**
	 * DOWN records which slider was touched and where. MOVE converts the raw Y to a level and
	 * updates the knob and column only for levels 0 to 15. UP sends the levels once and saves the
	 * moved value. Returning true consumes the stream, so MOVE and UP keep arriving; other actions
	 * go to onTouchEvent.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (Settings.debug) Log.v("TENS", "onTouch()");
		int level;

		int action = MotionEventCompat.getActionMasked(arg1); 

		// Any view other than the frequency slider is handled as the intensity slider.
		touchedId = arg0.getId();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if(touchedId == R.id.freqbut) {
				freqTouching = true;
				freqStartY = (int) arg1.getRawY();

			} else {
				strengthTouching = true;
				strengthStartY = (int) arg1.getRawY();
			}                		
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchedId == R.id.freqbut) {
				level = yToLevel((int) arg1.getRawY());
				// Out-of-range levels are ignored, so dragging past either end leaves the last
				// valid level in place.
				if (level <= 15 && level >= 0) {
					frequency = level;
					setTopMargin(frequency, frequencyButton);
					updateLedRow(frequency, leftLedIds);
				} 
			} else {
				level = yToLevel((int) arg1.getRawY());
				if (level <= 15 && level >= 0) {
					intensity = level;		
					setTopMargin(intensity, intensityButton);
					updateLedRow(intensity, rightLedIds);					
				}
			}    
			break;
		case MotionEvent.ACTION_UP:
			if (touchedId == R.id.freqbut) {	
				freqTouching = false;
				if (Settings.debug) Log.v("TENS", "Freq was UP @" + freqStartY);
				// Nothing is sent during MOVE, so the device gets one report per drag, at release.
				sendLevels(intensity, frequency);
				prefsEditor.putInt("frequency", frequency);
				prefsEditor.commit(); 
			}else {
				strengthTouching = false;
				if (Settings.debug) Log.v("TENS", "Strength was UP @" + strengthStartY);
				sendLevels(intensity, frequency);
				prefsEditor.putInt("intensity", intensity);
				prefsEditor.commit(); 
			}    

			break;
		default:
			return super.onTouchEvent(arg1);
		}
		return true;
	} 
}
