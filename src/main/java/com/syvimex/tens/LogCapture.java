/*
 * Collects logcat output and device details into text files under logDir, and shows a popup for
 * entering a name for the phone. The constructor deletes everything already in the app's external
 * files directory. captureLog runs "logcat -d" and writes every line to an ALL file, and lines
 * containing "/TENS" to a TENS file. Both names are built from mobileId, fileIndex, a tag and a
 * timestamp. writeDeviceInfo and logResult write INFO and RESULT files beside them. createLogDir
 * makes logDir; each method that touches storage first checks that external storage is mounted.
 */
package com.syvimex.tens;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogCapture{
	/**
	 * Prefix for every file name written here, so files from different phones can be told apart.
	 */
	public String mobileId="";
	/**
	 * Goes into both logcat file names; captureLog reads it but never changes it, so callers
	 * advance it between captures.
	 */
	public int fileIndex=0;
	/**
	 * Created on the first showNameDialog call and reused afterwards, so the same views and input
	 * field persist between showings.
	 */
	public PopupWindow popupWindow;
	public boolean startRequested;
	public boolean stopRequested;
    public String deviceTag="NC";
    
	boolean recording=false;
	boolean testFinished=false;
	boolean maxVolumeCheck=false;
	int runCount=0;
    File externalDir;
    String logDir="";
	private File allLogFile;
	private File tensLogFile;
	Context context;
	private SimpleDateFormat dateFormat;
	EditText nameInput;
	private File infoFile;
	
    public LogCapture(Context c){
    	startRequested=false;
    	stopRequested=false;
    	context=c;
		// Pattern starts with an underscore and runs from year down to seconds, so names of later
		// captures sort after earlier ones.
		dateFormat = new SimpleDateFormat("_yyyy_MMdd_HHmmss");
		externalDir = context.getExternalFilesDir(null);
		// Runs on every construction, so logs from an earlier run are gone as soon as a new
		// instance exists.
		clearExternalDir();
    }
    
	/**
	 * Subdirectories are emptied through deleteRecursive first, because File.delete does not
	 * remove a non-empty directory.
	 */
	private void clearExternalDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		// The allLogFile field is borrowed here as a directory handle; captureLog overwrites
    		// it later.
    		allLogFile = new File(externalDir.toString());
 			String[] entry = allLogFile.list();
		    for( int i = 0; i < entry.length; i++ ){
		      	File file = new File(externalDir,entry[i]);
		      	if (file.isDirectory()) deleteRecursive(externalDir.toString()+"/"+entry[i]);
		      	file.delete();
		    }        	
        }
 	    else Toast.makeText(context, "Warning!!External Stroage can't be found or read only!!", Toast.LENGTH_LONG).show();        
    }
      
    /**
     * Depth-first: each subdirectory is emptied before its own delete call, and the caller deletes
     * the top directory itself.
     */
    private void deleteRecursive(String path) {
      allLogFile = new File(path);
      String[] entry = allLogFile.list();
      for( int i = 0; i < entry.length; i++ ){
        File file = new File( path, entry[i]);
        if( file.isDirectory() ) deleteRecursive(path+"/"+entry[i]);
        	file.delete();
      }
    }	
    
	final void createLogDir(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File logDirFile = new File(logDir);
			// mkdirs also returns false when the directory already exists, so the error log line
			// appears too when logDir is reused.
			boolean DirFlag = logDirFile.mkdirs();
			if(DirFlag == true) Log.i("LogCapture", "Directory("+logDir+") is created");
			else Log.e("LogCapture", "Directory("+logDir+") can't be created");
		}
	}

	final void writeDeviceInfo(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// Fixed name per mobileId, so each call overwrites the earlier INFO file.
			infoFile = new File(logDir, mobileId+ "_"+ "INFO"+".txt");

			try {
				OutputStream outputStreamWriter = new FileOutputStream(infoFile);
				String model=android.os.Build.MODEL;
				outputStreamWriter.write(("Brand Name : "+android.os.Build.BRAND+"\n").getBytes());
				outputStreamWriter.write(("Model Name : "+model+"\n").getBytes());
				outputStreamWriter.write(("Product Name : "+android.os.Build.PRODUCT+"\n").getBytes());
				outputStreamWriter.write(("Device Name : "+android.os.Build.DEVICE+"\n").getBytes());
				outputStreamWriter.write(("DISPLAY : "+android.os.Build.DISPLAY+"\n").getBytes());
				outputStreamWriter.write(("ID : "+android.os.Build.ID+"\n").getBytes());
				outputStreamWriter.write(("Hardware Name : "+android.os.Build.HARDWARE+"\n").getBytes());
				outputStreamWriter.write(("Android Version : "+android.os.Build.VERSION.RELEASE+"\n").getBytes());
				outputStreamWriter.write(("BootLoader Version : "+android.os.Build.BOOTLOADER+"\n").getBytes());
				outputStreamWriter.close();
			}
	        catch (FileNotFoundException e) {
	          	e.printStackTrace();
		      	Toast.makeText(context, "File open fail("+e.toString()+")", Toast.LENGTH_LONG).show();
	        } catch (IOException e) {
	          	e.printStackTrace();
		      	Toast.makeText(context, "File write fail("+e.toString()+")", Toast.LENGTH_LONG).show();
	        }
		}
	}

	final void logResult(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// Requires the context passed to the constructor to be a Home, or this cast throws
			// ClassCastException.
			Home home = (Home) context;
			try {
				OutputStream outputStreamWriter = new FileOutputStream(new File(logDir, mobileId+ "_"+ "RESULT"+".txt"));
				// With passCount 7 and checkCount 10 the file holds "(Success/Total)=(7/10)".
				outputStreamWriter.write(("(Success/Total)=("+home.passCount+"/"+home.checkCount+")\n").getBytes());
				outputStreamWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "File write fail("+e.toString()+")", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void start(){
			// An empty tag leaves the index followed directly by the timestamp, e.g. mobileId "P1"
			// and index 0 give "P1_LogCat_ALL-0_" plus the timestamp.
			captureLog("");
	}

	public void showNameDialog(View v) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// On later calls the existing content view is reused, so its buttons are relabelled and
		// get new listeners.
		LinearLayout idFillView = (LinearLayout) (popupWindow == null ? inflater.inflate(R.layout.id_fill, null) : popupWindow.getContentView());
	    ViewGroup.LayoutParams autoLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView dialogTitle = (TextView) idFillView.findViewById(R.id.DialogTitle);
		nameInput=(EditText) idFillView.findViewById(R.id.CustomDlgInputText);
		nameInput.requestFocus();
		// The title asks the user to enter a name for the phone.
		dialogTitle.setText("請輸入手機名稱");
        Button confirmButton = (Button) idFillView.findViewById(R.id.CustomDlgButtonCancel);
        confirmButton.setText("確定");
	    // Each button listener receives this LogCapture instance.
	    confirmButton.setOnClickListener(new SaveIdClickListener(this));
        confirmButton.setVisibility(View.VISIBLE);
		if (popupWindow == null){
      		popupWindow = new PopupWindow(idFillView,autoLayoutParams.width, autoLayoutParams.height);
      		// Focusable so the EditText inside the popup can take keyboard input.
      		popupWindow.setFocusable(true);
		}		
        Button okButton = (Button) idFillView.findViewById(R.id.CustomDlgButtonOK);
        okButton.setText("離開");
        okButton.setOnClickListener(new CloseDialogListener(this));
        okButton.setVisibility(View.VISIBLE); 

        Button miscButton = (Button) idFillView.findViewById(R.id.CustomDlgButtonUltra);
      	miscButton.setText("播放並量測");
      	miscButton.setOnClickListener(new PlayToggleListener(this));
      	miscButton.setVisibility(View.VISIBLE);
      	if (popupWindow == null){
      		popupWindow = new PopupWindow(idFillView,autoLayoutParams.width, autoLayoutParams.height);
      		popupWindow.setFocusable(true);
      	}
      	// Shown centered over the window that holds v.
      	popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
    public void captureLog(String tag) {
		Date curDate = new Date();
		String dateString = dateFormat.format(curDate);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Both files share index, tag and timestamp, e.g. "P1", index 2, tag "USB3" give
			// "P1_LogCat_ALL-2_USB3" then the timestamp, and the same with TENS.
			allLogFile = new File(logDir, mobileId+ "_"+ "LogCat_ALL" +"-" + fileIndex + "_"+ tag+dateString + ".txt");
			tensLogFile = new File(logDir, mobileId+ "_"+ "LogCat_TENS" +"-" + fileIndex + "_"+ tag+dateString + ".txt");
			// try-with-resources closes both file streams even when reading fails.
			try (OutputStream outputStreamWriter = new FileOutputStream(allLogFile);
					OutputStream tensStreamWriter = new FileOutputStream(tensLogFile)) {
				String line;
				// "-d" dumps the current log buffer and exits, so readLine returns null at its end
				// and the loop stops.
				Process process = Runtime.getRuntime().exec("logcat -d");
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				while ((line = bufferedReader.readLine()) != null){
					outputStreamWriter.write((line+"\n").getBytes());
					// Every line goes to the ALL file; only lines containing "/TENS" also go to
					// the TENS file.
					if (line.contains("/TENS")) tensStreamWriter.write((line+"\n").getBytes());
				}
				bufferedReader.close();
				process.destroy();
				Log.i("LogCapture", "File("+allLogFile.toString()+" and "+tensLogFile.toString()+") write complete");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(context, "File open fail("+e.toString()+")", Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "bufferReader.readLine fail("+e.toString()+")", Toast.LENGTH_LONG).show();
			}
		} else Log.e("LogCapture","Error@LogCapture.start!!External Stroage can't be found or read only!!");
    	
    }
}
