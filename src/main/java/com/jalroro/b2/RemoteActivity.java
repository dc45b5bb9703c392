/*
 * Runs an Android remote-control screen: touches on the pad area are hit-tested into up, down,
 * left, right, enter, back or exit and forwarded with their coordinates through remote(), while a
 * Handler repaints the matching button highlight. Separate buttons trigger navigation calls and
 * open a settings dialog whose sound, vibration and sensor-sensitivity controls both call
 * superclass setters and persist to shared preferences. onResume binds every view, reads
 * preferences, and converts screen-fraction constants into pixel hit zones from the display size.
 * onPause sets isPaused and drops the view and drawable references, so the touch listener and the
 * highlight methods do nothing until the next resume. The touch listener, separate() and the
 * Handler share px, py, action, previousUI and isTouched.
 */
package com.jalroro.b2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalroro.guppi.Guppi;

/**
 * Inherits the shared remote behaviour from Guppi, which supplies pref, editor, dialogSetting,
 * vibrate, remote, navigation and the GUPPI_* constants used here.
 */
public class RemoteActivity extends Guppi {
	
	/**
	 * Handler message code: highlight the single button whose index is in arg1.
	 */
	private static final int HANDLER_SET_BUTTON_STATE = 1000;
	/**
	 * Handler message code: highlight two buttons, arg1 and an Integer in obj.
	 */
	private static final int HANDLER_SET_BUTTON_STATE_DOUBLE = 1001;
	/**
	 * Handler message code: turn off every highlight and clear the touch flags.
	 */
	private static final int HANDLER_SET_DEFAULT = 1999;
	
	/**
	 * Outer-activity reference for the anonymous listener and handler classes, where this would
	 * mean the inner object.
	 */
	private RemoteActivity self = this;
	
	/**
	 * Holds the content page and the menu page; showNext() switches between them with slide
	 * animations.
	 */
	private ViewFlipper 		flipper = null;
	private LinearLayout 		btnMenuTab;
	private LinearLayout 		btnBack;
	private LinearLayout		btnExit;
	private LinearLayout		btnInfo;
	private LinearLayout		btnMenu;
	private LinearLayout		btnSetting;
	private LinearLayout 		btnSound;
	/**
	 * The sound and vibration on/off check buttons are mutually exclusive, so each toggle repaints
	 * both checks plus the parent row.
	 */
	private LinearLayout 		btnSettingSoundOff;
	private LinearLayout 		btnSettingSoundOn;
	private LinearLayout 		btnVibration;
	private LinearLayout 		btnVibrationOff;
	private LinearLayout 		btnVibrationOn;
	private LinearLayout		btnSettingCalibration;
	private LinearLayout		btnSettingFacebook;
	private LinearLayout		btnSettingClose;
	
	/**
	 * The pad surface; its touch coordinates are what separate() hit-tests.
	 */
	private LinearLayout  		layoutContent;
	
	private TextView			textTitle;
	private TextView			textDirection;
	private TextView			textEnter;
	
	/**
	 * Sensor sensitivity slider inside the settings dialog.
	 */
	private SeekBar				seekBar = null;
	
	/**
	 * Pad buttons indexed by the REMOTE_BUTTON_* constants (0 up to 6 exit); the two drawable
	 * arrays below use the same indices.
	 */
	private LinearLayout[] 		arrayButtons = new LinearLayout[7];
	/**
	 * Normal-state backgrounds, loaded in onResume and cleared in onPause.
	 */
	private BitmapDrawable[] 	arrayOffs 	 = new BitmapDrawable[7];
	/**
	 * Pressed-state backgrounds, parallel to arrayOffs.
	 */
	private BitmapDrawable[] 	arrayOns 	 = new BitmapDrawable[7];
	
	/**
	 * Rebuilt on each flip because the direction differs: right animations to open the menu page,
	 * left ones to return to the content page.
	 */
	private Animation 			in;
	private Animation			out;
	
	/**
	 * Enter presses only count while this is true; otherwise a touch in the enter zone clears the
	 * highlights.
	 */
	boolean useEnter 	= true;
	/**
	 * Set in onPause and cleared in onResume; the touch listener and the highlight methods do
	 * nothing while it is true.
	 */
	boolean isPaused	= false;
	
	/**
	 * Last touch position on the pad, written by the touch listener and read by separate(),
	 * getAngle() and isInBoundary().
	 */
	private float px = 0;
	private float py = 0; 
	
	/**
	 * Zone codes produced by separate(); DEFAULT_PRESS means the touch hit no zone.
	 */
	private final static int DEFAULT_PRESS = 0;
	/**
	 * Its value 1 is the same as MotionEvent.ACTION_UP, so every comparison of action against it
	 * is true on the lift event.
	 */
	private final static int DIRECTION_PRESS = 1;
	private final static int ENTER_PRESS = 2;
	private final static int BACK_PRESS = 3;
	private final static int EXIT_PRESS = 4;

	// last MotionEvent action on the remote pad (ACTION_UP == 1)
	private int action = DEFAULT_PRESS;

	/**
	 * Shared by every button and the pad; it dispatches on view id and always returns true so the
	 * view keeps receiving the rest of the gesture.
	 */
	View.OnTouchListener listenerTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Events arriving after onPause are consumed but ignored, since the view fields are
			// null by then.
			if(!isPaused){
			switch (v.getId()) {
			case R.id.remote_menu_tab:
				// The menu page opens on finger lift, and only if it is not already the current
				// page; showNext() then moves forward to it.
				if (e.getAction() == MotionEvent.ACTION_UP) {									
					int curView = flipper.getCurrentView().getId();
					if(R.id.remote_menu_layout != curView){
						in  = AnimationUtils.loadAnimation(self, R.anim.push_right_in);	    	    
						out = AnimationUtils.loadAnimation(self, R.anim.push_right_out);
						
						in.setAnimationListener(listenerAnimation);
						out.setAnimationListener(listenerAnimation);
		    			
		    			flipper.setInAnimation(in);
		    			flipper.setOutAnimation(out);
		    			flipper.showNext();
	    			}
				}
				break;
			// Navigation buttons show the pressed image on down and restore it on up, and the
			// action fires only on up, so a press that is cancelled still leaves the pressed
			// image.
			case R.id.remote_back:
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					btnBack.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.back_on));	
				}else if (e.getAction() == MotionEvent.ACTION_UP) {
					btnBack.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.back_off));	
					navigation(GUPPI_NAVI_BACK);
				}
				break;
			case R.id.remote_exit:
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					btnExit.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.exit_on));	
				}else if (e.getAction() == MotionEvent.ACTION_UP) {
					btnExit.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.exit_off));
					navigation(GUPPI_NAVI_EXIT);
				}
				break;
			case R.id.remote_info:
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					btnInfo.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.info_on));	
				}else if (e.getAction() == MotionEvent.ACTION_UP) {
					btnInfo.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.info_off));	
					navigation(GUPPI_NAVI_INFO);
				}
				break;
			case R.id.remote_menu:
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					btnMenu.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.menu_on));	
				}else if (e.getAction() == MotionEvent.ACTION_UP) {
					btnMenu.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.menu_off));	
					navigation(GUPPI_NAVI_MENU);
				}
				break;
			case R.id.remote_setting:
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					btnSetting.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_bottom_on));	
				}else if (e.getAction() == MotionEvent.ACTION_UP) {
					btnSetting.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_bottom_off));
					// Opens the settings dialog whose controls are bound in onResume.
					showSettingPopup();
				}
				break;
			// Turning sound on repaints the sound row and both checks, applies it live, and
			// persists CAN_PLAY_SOUND, the key onResume reads to restore the same images.
			case R.id.setting_sound_check_on:
				if (e.getAction() == MotionEvent.ACTION_UP) {
					btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_on));				
					btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
					btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
					setPlaySound(true);
					editor.putBoolean("CAN_PLAY_SOUND", true);
					// commit() writes synchronously so the value is stored before the next
					// onResume reads it.
					editor.commit();
				}
				break;
			case R.id.setting_sound_check_off:
				if (e.getAction() == MotionEvent.ACTION_UP) {
					btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_off));
					btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
					btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
					setPlaySound(false);
					editor.putBoolean("CAN_PLAY_SOUND", false);
					editor.commit();
				}					
				break;
			// Vibration mirrors the sound toggle, persisting CAN_VIBRATE.
			case R.id.setting_vibration_check_on:
				if (e.getAction() == MotionEvent.ACTION_UP) {
					btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_on));
					btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
					btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
					setVibrate(true);
					editor.putBoolean("CAN_VIBRATE", true);
					editor.commit();
				}
				break;
			case R.id.setting_vibration_check_off:
				if (e.getAction() == MotionEvent.ACTION_UP) {
					btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_off));
					btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
					btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
					setVibrate(false);
					editor.putBoolean("CAN_VIBRATE", false);
					editor.commit();
				}
				break;
			// Calibration runs on lift and then closes the dialog if it is showing; the null and
			// isShowing checks keep dismiss from running on a missing or hidden dialog.
			case R.id.setting_calibration:
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					btnSettingCalibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_calibration_on));
				}else if (e.getAction() == MotionEvent.ACTION_UP) {
					btnSettingCalibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_calibration_off));
					setting(GUPPI_SETTING_CALIBRATION);
					if(dialogSetting != null && dialogSetting.isShowing()){
						dialogSetting.dismiss();
					}					
				}
				break;
			// The button image reflects the current login state both on press and on release; the
			// action itself is loginFacebook(), and isLoginFacebook() updates the image again
			// later.
			case R.id.setting_facebook:
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					if(getFacebookStatus()){
						btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_logout_on));
					}else{
						btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_login_on));
					}
				}else if (e.getAction() == MotionEvent.ACTION_UP) {
					if(getFacebookStatus()){
						btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_logout_off));
					}else{
						btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_login_off));
					}	
					loginFacebook();
				}
				break;
			case R.id.setting_close:
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					btnSettingClose.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_close_on));
				}else if (e.getAction() == MotionEvent.ACTION_UP) {
					btnSettingClose.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_close_off));
					if(dialogSetting != null && dialogSetting.isShowing()){
						dialogSetting.dismiss();
					}					
				}
				break;
			// Pad gestures record the event type in action and the point in px/py, then call
			// separate(), which reads both.
			case R.id.remote_content:
				switch(e.getAction()){
				// A touch on the pad while the menu page is showing first slides back to the
				// content page, then still treats the touch as a press.
				case MotionEvent.ACTION_DOWN:			
					action = MotionEvent.ACTION_DOWN;
					
					int curView = flipper.getCurrentView().getId();
					if(R.id.remote_menu_layout == curView){
						in  = AnimationUtils.loadAnimation(self, R.anim.push_left_in);	    	    
						out = AnimationUtils.loadAnimation(self, R.anim.push_left_out);
						
						in.setAnimationListener(listenerAnimation);
						out.setAnimationListener(listenerAnimation);
		    			
		    			flipper.setInAnimation(in);
		    			flipper.setOutAnimation(out);
		    			flipper.showNext();
	    			}
					
					px = e.getX();
					py = e.getY();
					separate();
					break;
				case MotionEvent.ACTION_MOVE:
					action = MotionEvent.ACTION_MOVE;
					px = e.getX();
					py = e.getY();
					separate();
					break;
				// After the final hit-test on lift, a SET_DEFAULT message is queued behind
				// separate()'s own message, so the highlight turns off once the finger is up.
				case MotionEvent.ACTION_UP:
					action = MotionEvent.ACTION_UP;
					px = e.getX();
					py = e.getY();
					separate();
					Message msg = new Message();
					msg.what = HANDLER_SET_DEFAULT;
					handlerRemote.sendMessage(msg);
					break;
				}
				break;		
			}				
			}
			return true;
		}
	};	
	
	/**
	 * Rows 0 and 1 hold screen fractions; readyCalculating fills rows 2 and 3 with the same
	 * entries in pixels, row i equal to row i-2 scaled by height for even columns and width for
	 * odd columns.
	 */
	private double [][] ratesAndSizes = new double[4][5];
	
	/**
	 * Display size in pixels, read in onResume before readyCalculating so the pixel zones are
	 * never built from zero.
	 */
	private int width 	= 0;
	private int height 	= 0;
	
	/**
	 * Index of the currently highlighted button, -1 when none; setButtonState skips repainting
	 * when the target equals it.
	 */
	private int previousUI = -1;
	/**
	 * Second highlighted index used by the two-button state, -1 when none.
	 */
	private int previousUIDouble = -1;
	private boolean isSetDefault = false;
	/**
	 * One flag per REMOTE_BUTTON_* index; each zone branch in separate() sets only its own flag
	 * and clears the others, and setDefault clears all.
	 */
	private boolean[] isTouched = new boolean[7];
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Runs before setContentView, so the views are bound later in onResume and not here.
		ready();
		self.setContentView(R.layout.remote);
	}
	
	@Override
    protected void onResume(){
    	super.onResume();
    	// Any exception in view binding is printed and the rest of the try block is skipped, but
    	// screen size, hit zones and drawables below are still set up.
    	try {
    		Log.d("UI", "PAUSE");
    		isPaused = false;
			// Superclass setup runs first because dialogSetting, pref and editor are read further
			// down.
			setCommonResources();
			loadGuppi();
			
			flipper = (ViewFlipper) 		self.findViewById(R.id.remote_flipper);			
			
			layoutContent = (LinearLayout) 	self.findViewById(R.id.remote_content);
			// All buttons share one listener, which dispatches by view id.
			layoutContent.setOnTouchListener(listenerTouch);
			
			btnMenuTab = (LinearLayout) self.findViewById(R.id.remote_menu_tab);
			btnMenuTab.setOnTouchListener(listenerTouch);	
			
			btnBack = (LinearLayout) 	self.findViewById(R.id.remote_back);
			btnBack.setOnTouchListener(listenerTouch);
			
			btnExit = (LinearLayout) 	self.findViewById(R.id.remote_exit);
			btnExit.setOnTouchListener(listenerTouch);
			
			btnInfo = (LinearLayout) 	self.findViewById(R.id.remote_info);
			btnInfo.setOnTouchListener(listenerTouch);
			
			btnMenu = (LinearLayout) 	self.findViewById(R.id.remote_menu);
			btnMenu.setOnTouchListener(listenerTouch);
			
			btnSetting = (LinearLayout) self.findViewById(R.id.remote_setting);
			btnSetting.setOnTouchListener(listenerTouch);
			
			// Slot order must match the REMOTE_BUTTON_* constants because separate() and the
			// Handler index this array with them.
			arrayButtons[0] = 			(LinearLayout) self.findViewById(R.id.remote_up);
			arrayButtons[1] = 			(LinearLayout) self.findViewById(R.id.remote_down);
			arrayButtons[2] = 			(LinearLayout) self.findViewById(R.id.remote_left);
			arrayButtons[3] = 			(LinearLayout) self.findViewById(R.id.remote_right);
			arrayButtons[4] = 			(LinearLayout) self.findViewById(R.id.remote_enter);
			arrayButtons[5] = 			(LinearLayout) self.findViewById(R.id.remote_controller_back);
			arrayButtons[6] = 			(LinearLayout) self.findViewById(R.id.remote_controller_exit);
			
			textTitle 		= (TextView) self.findViewById(R.id.remote_menu_title);
			textDirection 	= (TextView) self.findViewById(R.id.remote_menu_title_direction);
			textEnter 		= (TextView) self.findViewById(R.id.remote_menu_title_enter);
			
			// Titles come from preferences with an empty default; setTitles() can replace them at
			// runtime.
			textTitle.setText(pref.getString("GUPPI_UI_REMOTE_TITLE", ""));
			textDirection.setText(pref.getString("GUPPI_UI_REMOTE_TITLE_DIRECTION", ""));
			textEnter.setText(pref.getString("GUPPI_UI_REMOTE_TITLE_ENTER", ""));
			
			// These controls live in the settings dialog, so they are found through dialogSetting
			// rather than the activity layout.
			btnSound 				= (LinearLayout) dialogSetting.findViewById(R.id.setting_sound);
			btnSound.setOnTouchListener(listenerTouch);
			
			btnSettingSoundOff 		= (LinearLayout) dialogSetting.findViewById(R.id.setting_sound_check_off);
			btnSettingSoundOff.setOnTouchListener(listenerTouch);
			
			btnSettingSoundOn 		= (LinearLayout) dialogSetting.findViewById(R.id.setting_sound_check_on);
			btnSettingSoundOn.setOnTouchListener(listenerTouch);
			
			btnVibration 			= (LinearLayout) dialogSetting.findViewById(R.id.setting_vibration);
			btnVibration.setOnTouchListener(listenerTouch);
			
			btnVibrationOff 		= (LinearLayout) dialogSetting.findViewById(R.id.setting_vibration_check_off);
			btnVibrationOff.setOnTouchListener(listenerTouch);
			
			btnVibrationOn 			= (LinearLayout) dialogSetting.findViewById(R.id.setting_vibration_check_on);
			btnVibrationOn.setOnTouchListener(listenerTouch);
			
			btnSettingCalibration 	= (LinearLayout) dialogSetting.findViewById(R.id.setting_calibration);
			btnSettingCalibration.setOnTouchListener(listenerTouch);
			
			btnSettingFacebook 		= (LinearLayout) dialogSetting.findViewById(R.id.setting_facebook);
			btnSettingFacebook.setOnTouchListener(listenerTouch);
			
			btnSettingClose 		= (LinearLayout) dialogSetting.findViewById(R.id.setting_close);
			btnSettingClose.setOnTouchListener(listenerTouch);
			
			seekBar = (SeekBar) dialogSetting.findViewById(R.id.setting_sensor);
			// Progress is set before the listener is attached, so restoring the stored value
			// (default 5) does not call setSensorSensivity.
			seekBar.setProgress(pref.getInt("SENSOR_SENSITIVITY", 5));
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {}				
				public void onStartTrackingTouch(SeekBar seekBar) {}				
				// Every change, including drags, is passed on immediately; nothing here saves it
				// to preferences.
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setSensorSensivity(progress);
				}
			});		
			
			// Each navigation button is hidden unless its preference is true; hidden views keep
			// their space in the layout.
			if(!pref.getBoolean("USE_NAVI_BACK", false))	btnBack.setVisibility(LinearLayout.INVISIBLE);
			if(!pref.getBoolean("USE_NAVI_EXIT", false))	btnExit.setVisibility(LinearLayout.INVISIBLE);
			if(!pref.getBoolean("USE_NAVI_INFO", false))	btnInfo.setVisibility(LinearLayout.INVISIBLE);
			if(!pref.getBoolean("USE_NAVI_MENU", false))		btnMenu.setVisibility(LinearLayout.INVISIBLE);
			
			if(getFacebookStatus()){
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_logout_off));
			}else{
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_login_off));
			}				
			
			// Sound and vibration default to on when no preference is stored, matching the images
			// the toggles draw.
			if(pref.getBoolean("CAN_PLAY_SOUND", true)){
				btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_on));
				btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
				btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
			}else{
				btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_off));
				btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
				btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
			}
			
			if(pref.getBoolean("CAN_VIBRATE", true)){
				btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_on));
				btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
				btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
			}else{
				btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_off));
				btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
				btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Uses the full display size, so the fractions in readyCalculating describe positions
		// relative to the whole screen, not the pad view. Example: a 720 by 1280 display gives
		// width 720 and height 1280.
		width 	= self.getWindowManager().getDefaultDisplay().getWidth();
		height 	= self.getWindowManager().getDefaultDisplay().getHeight();
		
		// Must follow the width/height reads, since every pixel bound is a product with them.
		readyCalculating();
		
		arrayOffs[0] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_up_off);
		arrayOffs[1] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_down_off);
		arrayOffs[2] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_left_off);
		arrayOffs[3] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_right_off);
		arrayOffs[4] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_enter_off);
		arrayOffs[5] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_back_off);
		arrayOffs[6] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_exit_off);
		arrayOns[0]  = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_up_on);
		arrayOns[1]  = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_down_on);
		arrayOns[2]  = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_left_on);
		arrayOns[3]  = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_right_on);
		arrayOns[4]  = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_enter_on);
		arrayOns[5]  = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_back_on);
		arrayOns[6]  = (BitmapDrawable) self.getResources().getDrawable(R.drawable.remote_controller_exit_on);
		
		// Null slots are skipped, so a layout missing one of these ids still leaves the others
		// drawn in their off state.
		for(int i=0; i<arrayButtons.length; i++){
			if(arrayButtons[i] != null){arrayButtons[i].setBackgroundDrawable(arrayOffs[i]);}
		}			
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Set before the references are nulled so that queued Handler messages and late touches
		// see it and return early.
		isPaused = true;
		// Superclass teardown runs before the local references are dropped.
		destroy();		
		
		// The views are looked up again in onResume, so nulling them here is reversed on return.
		flipper = null;
		btnMenuTab = null;
		btnBack = null;
		btnExit = null;
		btnInfo = null;
		btnMenu = null;
		btnSetting = null;
		btnSound = null;
		btnSettingSoundOff = null;
		btnSettingSoundOn = null;
		btnVibration = null;
		btnVibrationOff = null;
		btnVibrationOn = null;
		btnSettingCalibration = null;
		btnSettingClose = null;
		
		layoutContent = null;
		
		textTitle = null;
		textDirection = null;
		textEnter = null;
		
		// The three arrays share length 7, so one loop clears all of them.
		for(int i=0; i<arrayOffs.length; i++){
			arrayOffs[i] = null;
			arrayOns[i] = null;
			arrayButtons[i] = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}	
	
	/**
	 * Example with width 720 and height 1280: pad centre y 0.5×1280 = 640, x 0.5×720 = 360; pad
	 * height 0.468×1280 ≈ 599, width 0.775×720 ≈ 558; enter centre (360, 640) with height and
	 * width both about 182.
	 */
	private void readyCalculating(){
		// Row 0 holds centre fractions: pad y, pad x, enter y, enter x.
		ratesAndSizes[0][0] = 0.5;
		ratesAndSizes[0][1] = 0.5;
		ratesAndSizes[0][2] = 0.5;
		ratesAndSizes[0][3] = 0.5;
		
		// Row 1 holds size fractions in the same order: pad height, pad width, enter height, enter
		// width.
		ratesAndSizes[1][0] = 0.468;
		ratesAndSizes[1][1] = 0.775;
		ratesAndSizes[1][2] = 0.1421875;
		ratesAndSizes[1][3] = 0.2527778;
		
		// The even/odd rule relies on every even column being a vertical value and every odd
		// column a horizontal one.
		for(int i=2; i<ratesAndSizes.length; i++){
			for(int j=0; j<ratesAndSizes[i].length; j++){
				if(j % 2 == 0){
					ratesAndSizes[i][j] = height * ratesAndSizes[i-2][j];
				}else{
					ratesAndSizes[i][j] = width * ratesAndSizes[i-2][j];
				}				
			}
		}
		// Back and exit share one vertical band, [0] to [1], with back spanning [2] to [3] and
		// exit [4] to [5] horizontally. At 720 by 1280 the band is y 200 to about 317, back x
		// about 119 to 305, exit x about 415 to 601.
		arrBackAndExitRange[0] = height * 0.15625;
		arrBackAndExitRange[1] = height * 0.2476;
		arrBackAndExitRange[2] = width * 0.1655;
		arrBackAndExitRange[3] = width * 0.4235;
		arrBackAndExitRange[4] = width * 0.5765;
		arrBackAndExitRange[5] = width * 0.8345;
	}	
	
	/**
	 * A field initializer, so it exists from construction even though it is declared after
	 * readyCalculating.
	 */
	private double[] arrBackAndExitRange = new double[6];
	
	/**
	 * Returns the direction from the touch point to the given centre in whole degrees, -180 to
	 * 180, truncated toward zero by the int cast.
	 */
	private int getAngle(double cx, double cy){
		int angle = (int)(Math.atan2(cy - py, cx - px) * 180 / Math.PI);
		return angle;
	}
	
	/**
	 * Treats the zone as a circle of diameter wx centred on (cx, cy) and compares squared
	 * distances, so no square root is needed; wy is not used.
	 */
	private boolean isInBoundary(double cx, double cy, double wx, double wy){
		double xx = Math.pow(px-cx, 2);
		double yy = Math.pow(py-cy, 2);
		double rr = Math.pow(wx/2, 2);
		
		// A point exactly on the circle counts as inside.
		return (xx + yy <= rr) ? true : false;
	}
	
	/**
	 * Classifies px/py into one zone, reports it through remote() and queues one highlight
	 * message; it takes no arguments, so px, py and action must already be set.
	 */
	public synchronized void separate(){
		int temp = 0;
		
		// Rectangle test for the whole pad; with 720 by 1280 that is x 81 to 639 and y about 340
		// to 940. The enter rectangle is checked inside it, so enter wins where the two overlap.
		if(py >= ratesAndSizes[2][0]-ratesAndSizes[3][0]/2 &&
		   py <= ratesAndSizes[2][0]+ratesAndSizes[3][0]/2 &&
		   px >= ratesAndSizes[2][1]-ratesAndSizes[3][1]/2 &&
		   px <= ratesAndSizes[2][1]+ratesAndSizes[3][1]/2 ){
			
			if(py >= ratesAndSizes[2][2]-ratesAndSizes[3][2]/2 &&
			   py <= ratesAndSizes[2][2]+ratesAndSizes[3][2]/2 &&
			   px >= ratesAndSizes[2][3]-ratesAndSizes[3][3]/2 &&
			   px <= ratesAndSizes[2][3]+ratesAndSizes[3][3]/2 ){					
				temp = ENTER_PRESS;
			}else{
				temp = DIRECTION_PRESS;
			}			
		}else if(py >= arrBackAndExitRange[0] && py <= arrBackAndExitRange[1]){
			if(px >= arrBackAndExitRange[2] && px <= arrBackAndExitRange[3]){
				temp = BACK_PRESS;
			}else if(px >= arrBackAndExitRange[4] && px <= arrBackAndExitRange[5]){
				temp = EXIT_PRESS;
			}
		}
		
		// A point in no zone, for example after dragging off the pad, clears the highlights.
		if(temp == DEFAULT_PRESS){
			Message msg = new Message();
			msg.what = HANDLER_SET_DEFAULT;
			handlerRemote.sendMessage(msg);
		}else{
			Message msg = new Message();
			int tempLevel = 0;			
			switch (temp) {
			case DIRECTION_PRESS:				
				// The rectangle hit is narrowed to the inscribed circle whose radius is half the
				// pad width. A point in a corner outside that circle sends no message and makes no
				// remote() call, so the previous highlight stays.
				if(isInBoundary(ratesAndSizes[2][1], ratesAndSizes[2][0], ratesAndSizes[3][1], ratesAndSizes[3][0])){					
					// Adding 180 shifts the range to 0 to 360. In screen coordinates y grows
					// downward: a touch straight below the centre gives atan2(-d, 0) = -90, plus
					// 180 is 90, which selects down; a touch to the right gives 180 + 180 = 360,
					// which falls to the else branch and selects right.
					int angle = getAngle(ratesAndSizes[2][1], ratesAndSizes[2][0]) + 180;
					
					// Quarters centred on 90 (down), 180 (left) and 270 (up); everything else,
					// including 0 to 44 and 315 to 360, is right.
					if(angle < 135 && angle >= 45){
						tempLevel = REMOTE_BUTTON_DOWN;		
					}else if(angle < 225 && angle >= 135){
						tempLevel = REMOTE_BUTTON_LEFT;	
					}else if(angle < 315 && angle >= 225){
						tempLevel = REMOTE_BUTTON_UP;	
					}else{
						tempLevel = REMOTE_BUTTON_RIGHT;	
					}
					
					// tempLevel holds a REMOTE_BUTTON_* value but is matched against DIRECTION_*
					// cases; both sets use 0 to 3 in the same order, so each matches its
					// counterpart.
					switch (tempLevel) {
					case DIRECTION_U:
						msg.what = HANDLER_SET_BUTTON_STATE;
						msg.arg1 = REMOTE_BUTTON_UP;
						// When this flag is already set nothing changes; otherwise only this
						// button's flag becomes true.
						if(isTouched[REMOTE_BUTTON_UP]){}else{
							isTouched[REMOTE_BUTTON_UP] 	= true;
							isTouched[REMOTE_BUTTON_DOWN] 	= false;
							isTouched[REMOTE_BUTTON_LEFT] 	= false;
							isTouched[REMOTE_BUTTON_RIGHT]	= false;
							isTouched[REMOTE_BUTTON_ENTER]	= false;
							isTouched[REMOTE_BUTTON_BACK] 	= false;
							isTouched[REMOTE_BUTTON_EXIT] 	= false;							
						}
						// action equals DIRECTION_PRESS only when it holds ACTION_UP, so the 50 ms
						// vibration happens on finger lift.
						if(action == DIRECTION_PRESS){vibrate(50);}
						// Every down, move and up inside the zone is forwarded with the raw point
						// and the event type, not only the first press.
						remote(GUPPI_UI_REMOTE_BUTTON_UP, px, py, action);
						// The repaint goes through the Handler, which runs it on the looper of the
						// thread that created it.
						handlerRemote.sendMessage(msg);
						break;
					case DIRECTION_D:
						msg.what = HANDLER_SET_BUTTON_STATE;
						msg.arg1 = REMOTE_BUTTON_DOWN;
						if(isTouched[REMOTE_BUTTON_DOWN]){}else{
							isTouched[REMOTE_BUTTON_UP] 	= false;
							isTouched[REMOTE_BUTTON_DOWN] 	= true;
							isTouched[REMOTE_BUTTON_LEFT] 	= false;
							isTouched[REMOTE_BUTTON_RIGHT]	= false;
							isTouched[REMOTE_BUTTON_ENTER]	= false;
							isTouched[REMOTE_BUTTON_BACK] 	= false;
							isTouched[REMOTE_BUTTON_EXIT] 	= false;							
						}
						if(action == DIRECTION_PRESS){vibrate(50);}
						remote(GUPPI_UI_REMOTE_BUTTON_DOWN, px, py, action);
						handlerRemote.sendMessage(msg);
						break;						
					case DIRECTION_L:
						msg.what = HANDLER_SET_BUTTON_STATE;
						msg.arg1 = REMOTE_BUTTON_LEFT;
						if(isTouched[REMOTE_BUTTON_LEFT]){}else{
							isTouched[REMOTE_BUTTON_UP] 	= false;
							isTouched[REMOTE_BUTTON_DOWN] 	= false;
							isTouched[REMOTE_BUTTON_LEFT] 	= true;
							isTouched[REMOTE_BUTTON_RIGHT]	= false;
							isTouched[REMOTE_BUTTON_ENTER]	= false;
							isTouched[REMOTE_BUTTON_BACK] 	= false;
							isTouched[REMOTE_BUTTON_EXIT] 	= false;							
						}
						if(action == DIRECTION_PRESS){vibrate(50);}
						remote(GUPPI_UI_REMOTE_BUTTON_LEFT, px, py, action);
						handlerRemote.sendMessage(msg);
						break;
					case DIRECTION_R:
						msg.what = HANDLER_SET_BUTTON_STATE;
						msg.arg1 = REMOTE_BUTTON_RIGHT;
						if(isTouched[REMOTE_BUTTON_RIGHT]){}else{
							isTouched[REMOTE_BUTTON_UP] 	= false;
							isTouched[REMOTE_BUTTON_DOWN] 	= false;
							isTouched[REMOTE_BUTTON_LEFT] 	= false;
							isTouched[REMOTE_BUTTON_RIGHT]	= true;							
							isTouched[REMOTE_BUTTON_ENTER]	= false;
							isTouched[REMOTE_BUTTON_BACK] 	= false;
							isTouched[REMOTE_BUTTON_EXIT] 	= false;							
						}
						if(action == DIRECTION_PRESS){vibrate(50);}
						remote(GUPPI_UI_REMOTE_BUTTON_RIGHT, px, py, action);
						handlerRemote.sendMessage(msg);
						break;
					default:
						break;
					}
				}
				break;
			// Enter uses its own circle, diameter the enter width; a point in the enter rectangle
			// but outside that circle, or any point while useEnter is false, clears the highlights
			// instead.
			case ENTER_PRESS:
				if(isInBoundary(ratesAndSizes[2][3], ratesAndSizes[2][2], ratesAndSizes[3][3], ratesAndSizes[3][2]) && useEnter) {
					msg.what = HANDLER_SET_BUTTON_STATE;
					msg.arg1 = REMOTE_BUTTON_ENTER;
					if(isTouched[REMOTE_BUTTON_ENTER]){}else{
						isTouched[REMOTE_BUTTON_UP] 	= false;
						isTouched[REMOTE_BUTTON_DOWN] 	= false;
						isTouched[REMOTE_BUTTON_LEFT] 	= false;
						isTouched[REMOTE_BUTTON_RIGHT] 	= false;
						isTouched[REMOTE_BUTTON_ENTER] 	= true;
						isTouched[REMOTE_BUTTON_BACK] 	= false;
						isTouched[REMOTE_BUTTON_EXIT] 	= false;							
					}
					if(action == DIRECTION_PRESS){vibrate(50);}
					remote(GUPPI_UI_REMOTE_BUTTON_ENTER, px, py, action);
					handlerRemote.sendMessage(msg);
				}else{
					msg.what = HANDLER_SET_DEFAULT;
					handlerRemote.sendMessage(msg);						
				}
				break;
			// Back and exit have no circle test, so any point inside their rectangle counts, and
			// they vibrate for 30 ms instead of 50.
			case BACK_PRESS:
				if(action == DIRECTION_PRESS){vibrate(30);}
				if(isTouched[REMOTE_BUTTON_BACK]){}else{
					isTouched[REMOTE_BUTTON_UP] 	= false;
					isTouched[REMOTE_BUTTON_DOWN] 	= false;
					isTouched[REMOTE_BUTTON_LEFT] 	= false;
					isTouched[REMOTE_BUTTON_RIGHT] 	= false;
					isTouched[REMOTE_BUTTON_ENTER] 	= false;
					isTouched[REMOTE_BUTTON_BACK] 	= true;
					isTouched[REMOTE_BUTTON_EXIT] 	= false;					
				}
				remote(GUPPI_UI_REMOTE_BUTTON_BACK, px, py, action);
				msg.what = HANDLER_SET_BUTTON_STATE;
				msg.arg1 = REMOTE_BUTTON_BACK;
				handlerRemote.sendMessage(msg);
				break;
			case EXIT_PRESS:
				if(action == DIRECTION_PRESS){vibrate(30);}
				if(isTouched[REMOTE_BUTTON_EXIT]){}else{
					isTouched[REMOTE_BUTTON_UP] 	= false;
					isTouched[REMOTE_BUTTON_DOWN] 	= false;
					isTouched[REMOTE_BUTTON_LEFT] 	= false;
					isTouched[REMOTE_BUTTON_RIGHT] 	= false;
					isTouched[REMOTE_BUTTON_ENTER] 	= false;
					isTouched[REMOTE_BUTTON_BACK] 	= false;
					isTouched[REMOTE_BUTTON_EXIT] 	= true;					
				}				
				remote(GUPPI_UI_REMOTE_BUTTON_EXIT, px, py, action);
				msg.what = HANDLER_SET_BUTTON_STATE;
				msg.arg1 = REMOTE_BUTTON_EXIT;
				handlerRemote.sendMessage(msg);
				break;				
			}
		}		
	}
	
	/**
	 * Indices into arrayButtons, arrayOffs, arrayOns and isTouched; must stay in the order
	 * arrayButtons is filled in onResume.
	 */
	private final static int REMOTE_BUTTON_UP 		= 0;
	private final static int REMOTE_BUTTON_DOWN 	= 1;
	private final static int REMOTE_BUTTON_LEFT 	= 2;
	private final static int REMOTE_BUTTON_RIGHT 	= 3;
	private final static int REMOTE_BUTTON_ENTER 	= 4;
	private final static int REMOTE_BUTTON_BACK 	= 5;
	private final static int REMOTE_BUTTON_EXIT 	= 6;	
	
	/**
	 * Case labels for the direction switch in separate(), numbered like the first four
	 * REMOTE_BUTTON_* values.
	 */
	private final static int DIRECTION_U = 0;
	private final static int DIRECTION_D = 1;
	private final static int DIRECTION_L = 2;
	private final static int DIRECTION_R = 3;
	
	/**
	 * Created on the thread that constructs the activity, so its handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handlerRemote = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_SET_BUTTON_STATE:
				setButtonState(msg.arg1);
				break;
			case HANDLER_SET_DEFAULT:
				setDefault();
				break;
			case HANDLER_SET_BUTTON_STATE_DOUBLE:
				// The cast unboxes obj, so the sender must put an Integer there; any other type
				// throws ClassCastException.
				setButtonState(msg.arg1, (int) msg.obj);
				break;
			}			
		}
	};
	
	/**
	 * Lights target and turns off the previous highlight, updating previousUI; it does nothing
	 * while paused, when target is already lit, or when action holds the value 1, which is the
	 * lift event.
	 */
	private void setButtonState(int target){
		if(!isPaused){
			if(previousUI != target){
				if(action != DIRECTION_PRESS){
					// With no previous highlight (-1) only the new button is lit.
					if(previousUI > -1){
						arrayButtons[previousUI].setBackgroundDrawable(arrayOffs[previousUI]);
						arrayButtons[target].setBackgroundDrawable(arrayOns[target]);
					}else{
						arrayButtons[target].setBackgroundDrawable(arrayOns[target]);
					}
					// Remembering target makes repeated move events inside the same button skip
					// the repaint.
					previousUI 		= target;
					isSetDefault 	= false;
				}
			}
		}
	}
	
	/**
	 * Two-button version: it repaints only if target1 differs from previousUI and target2 from
	 * previousUIDouble, and turns the old pair off only when both old indices are set.
	 */
	private void setButtonState(int target1, int target2){
		if(!isPaused){
			if(previousUI != target1 && previousUIDouble != target2){				
				if(action != DIRECTION_PRESS){
					if(previousUI > -1 && previousUIDouble > -1){
						arrayButtons[previousUI].setBackgroundDrawable(arrayOffs[previousUI]);
						arrayButtons[previousUIDouble].setBackgroundDrawable(arrayOffs[previousUIDouble]);
						arrayButtons[target1].setBackgroundDrawable(arrayOns[target1]);
						arrayButtons[target2].setBackgroundDrawable(arrayOns[target2]);	
					}else{
						arrayButtons[target1].setBackgroundDrawable(arrayOns[target1]);
						arrayButtons[target2].setBackgroundDrawable(arrayOns[target2]);						
					}						
					
					previousUI 			= target1;
					previousUIDouble 	= target2;
					isSetDefault 		= false;
				}
			}
		}
	}
	
	/**
	 * Turns off whichever buttons were lit and resets both indices to -1, so the next
	 * setButtonState starts from nothing lit; the touch flags are cleared too, letting the next
	 * zone hit set its flag fresh.
	 */
	private void setDefault(){
		if(!isPaused){
			if(previousUI > -1){
				arrayButtons[previousUI].setBackgroundDrawable(arrayOffs[previousUI]);
			}
			if(previousUIDouble > -1){
				arrayButtons[previousUIDouble].setBackgroundDrawable(arrayOffs[previousUIDouble]);
			}
			previousUI 			= -1;
			previousUIDouble 	= -1;
			isTouched[REMOTE_BUTTON_UP] 	= false;
			isTouched[REMOTE_BUTTON_DOWN] 	= false;
			isTouched[REMOTE_BUTTON_LEFT] 	= false;
			isTouched[REMOTE_BUTTON_RIGHT] 	= false;
			isTouched[REMOTE_BUTTON_ENTER] 	= false;
			isTouched[REMOTE_BUTTON_BACK] 	= false;
			isTouched[REMOTE_BUTTON_EXIT] 	= false;
		}
	}
	
	/**
	 * Attached to every flip animation; all three callbacks are empty.
	 */
	Animation.AnimationListener listenerAnimation = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {}
	};
	
	/**
	 * Overrides of Guppi callbacks that this screen leaves empty.
	 */
	public void onTouchDownEvent(float x, float y) {}
	public void onTouchMoveEvent(float x, float y) {}
	public void onTouchUpEvent(float x, float y) {}
	public void setImageFromServer(String code, String url) {}
	public void finishSavingImage(String type) {}
	/**
	 * 파라미터를 사용해 필요한 UI 호출
	 * 
	 * @param ui 변경할 UI의 종류
	 */
	public void changeUI(int ui) {
		// Each case opens the chosen screen and finishes this one, so pressing back there does not
		// return here; an unmatched ui value does nothing.
		switch(ui) {
		case GUPPI_UI_MAIN:
			Intent i = new Intent(this, 
					MainActivity.class);
			startActivity(i);
			finish();
			break;
		case GUPPI_UI_TOUCH:
			i = new Intent(this, 
					TouchActivity.class);
			startActivity(i);
			finish();
			break;
		case GUPPI_UI_JOYPAD:
			i = new Intent(this, 
					JoypadActivity.class);
			startActivity(i);
			finish();
			break;
		case GUPPI_UI_KEYBOARD:
			i = new Intent(this, 
					KeyboardActivity.class);
			startActivity(i);
			finish();
			break;
		// The canvas case stores CANVAS_MODE before starting the activity, and only when editor
		// exists.
		case GUPPI_UI_CANVAS:
			if(editor != null) {
				editor.putInt("CANVAS_MODE", CANVAS_MODE_WITH_IMAGE);
				editor.commit();
			}
			i = new Intent(this,
					CanvasActivity.class);
			startActivity(i);
			finish();
			break;
		case GUPPI_UI_ICE:
			i = new Intent(this, 
					IceCreamActivity.class);
			startActivity(i);
			finish();
			break;
		}
	}

	/**
	 * Empty override; this screen shows no per-direction state.
	 */
	protected void setStateOfDirection(int direction, boolean isExist) {}
	/**
	 * UI별 title text가 다르므로 전달받은 text로 Title을 설정한다.
	 * 
	 * @param titles 설정할 Title 들
	 */
	public void setTitles(String[] titles) {
		// Any array whose length is not exactly 3 is ignored and the current titles stay.
		if(titles.length == 3) {
			textTitle.setText(titles[0]);
			textDirection.setText(titles[1]);
			textEnter.setText(titles[2]);
		}
	}	
	/**
	 * 페이스북 검증 후 해당 업데이트 결과 UI에 적용
	 * 
	 * @param isLogin 페이스북 로그인 상태를 나타내는 Boolean 변수
	 */
	public void isLoginFacebook(boolean isLogin) {
		// The null check skips the update when the dialog button is not bound, as before the first
		// onResume.
		if(btnSettingFacebook != null) {
			if(isLogin){
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_logout_off));
			}else{
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_login_off));
			}
		}
	}
}
