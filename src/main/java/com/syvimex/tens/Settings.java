package com.syvimex.tens;

/**
 * Build switches of the TENS app
 */
public class Settings {
	// resources (localized strings, drawables) instead of built-in texts
	public static boolean resMode = true;
	// audio jack device
	public static boolean audioMode = true;
	// device key check
	public static boolean idCheck = true;
	// model id check of the USB device
	public static boolean modelCheck = true;
	// stop check of the USB device while running
	public static boolean softStop = true;
	// slow start of the intensity
	public static boolean slowSet = true;

	public static boolean debug = false;
	public static boolean logEnabled = false;
	// test logger (logcat capture)
	public static boolean loggerOn = false;
	// pass/check counter of the audio check
	public static boolean countOn = false;
	public static boolean usedTimeTest = false;
	public static boolean longPressOn = false;
	public static boolean showAds = false;
	public static boolean clickableLogo = false;
	public static boolean noExitConfirm = false;
	public static boolean countUpEnabled = false;
	public static boolean skipRemainCheck = false;
	public static boolean unlimitedRecord = false;
	public static boolean stopCheckDisabled = false;
	public static boolean unusedFlag = false;

	// models whose microphone is inverted
	public static String[] modelNames = {};

	// set while running
	public static boolean altMic = false;
	public static boolean fragmentActive = false;
	public static boolean fragmentShown = false;
}
