/*
 * A screen with a touch area, a sliding menu panel and a settings popup, built on the Guppi base
 * class that supplies pref, editor, dialogSetting and the engine calls. onResume looks up every
 * view, binds most of them to one shared touch listener, and restores their images and values from
 * pref; onPause drops those references so the next onResume builds them again. Touches on the
 * content area go through a GuppiGestureDetector, while the onTouch*Event callbacks draw a pointer
 * on a PointerCanvas and flip the panel away from the menu. Settings toggles update their images,
 * call the engine and persist the choice through editor.commit(). changeUI leaves this screen for
 * another activity and finishes this one.
 */
package com.jalroro.b2;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalroro.guppi.Guppi;
import com.jalroro.guppi.ui.GuppiGestureDetector;
import com.jalroro.guppi.ui.PointerCanvas;

public class TouchActivity extends Guppi {
	/**
	 * Inside the anonymous listeners, this means the listener, so self is used to reach the
	 * activity.
	 */
	private TouchActivity self = this;
	
	//UI
	private ViewFlipper 	flipper		= null;
	
	/**
	 * Hosts the PointerCanvas; its touch listener ends up as the gesture detector, not
	 * listenerTouch.
	 */
	private LinearLayout	layoutContent	= null;
		
	private LinearLayout 	btnMenuTab = null;

	private LinearLayout 	btnBack = null;
	private LinearLayout 	btnExit = null;
	private LinearLayout 	btnInfo = null;
	private LinearLayout 	btnMenu = null;
	private LinearLayout 	btnSetting = null;
	private LinearLayout 	btnSound = null;
	private LinearLayout 	btnSettingSoundOff = null;
	private LinearLayout 	btnSettingSoundOn = null;
	private LinearLayout 	btnVibration = null;
	private LinearLayout 	btnVibrationOff = null;
	private LinearLayout 	btnVibrationOn = null;
	private LinearLayout 	btnSettingCalibration = null;
	private LinearLayout 	btnSettingFacebook = null;
	private LinearLayout 	btnSettingClose = null;
	
	/**
	 * Sensor sensitivity slider in the settings popup, restored from "SENSOR_SENSITIVITY".
	 */
	private SeekBar			seekBar		= null;

	private TextView 		textTitle = null;  // Menu Title

	//Animation
	private Animation 		in = null;
	private Animation 		out = null;
	private AlphaAnimation 	fadeOut = null;

	/**
	 * Rebuilt on each onResume and bound to the touch_content view id.
	 */
	private GuppiGestureDetector gestureDetector = null;
	private PointerCanvas 		pointerCanvas = null;

	private float x;
	private float y;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ready();
		self.setContentView(R.layout.touch);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any exception while binding views is printed and the rest of this block is skipped, but
		// the statements after the catch still run and use layoutContent.
		try {			
			setCommonResources();  //guppi
			loadGuppi();	//Guppi		

			
			// Flipper 
			flipper = (ViewFlipper) self.findViewById(R.id.touch_flipper);

			layoutContent = (LinearLayout) self.findViewById(R.id.touch_content);
			// A view keeps a single OnTouchListener, so this one is replaced by the gesture
			// detector further down.
			layoutContent.setOnTouchListener(listenerTouch);
			
			btnMenuTab = (LinearLayout) self.findViewById(R.id.touch_menu_tab);
			btnMenuTab.setOnTouchListener(listenerTouch);

			btnBack = (LinearLayout) self.findViewById(R.id.touch_back);
			btnBack.setOnTouchListener(listenerTouch);
			btnExit = (LinearLayout) self.findViewById(R.id.touch_exit);
			btnExit.setOnTouchListener(listenerTouch);
			btnInfo = (LinearLayout) self.findViewById(R.id.touch_info);
			btnInfo.setOnTouchListener(listenerTouch);
			btnMenu = (LinearLayout) self.findViewById(R.id.touch_menu);
			btnMenu.setOnTouchListener(listenerTouch);
			btnSetting = (LinearLayout) self.findViewById(R.id.touch_setting);
			btnSetting.setOnTouchListener(listenerTouch);
			
			textTitle = (TextView) self.findViewById(R.id.touch_menu_title);
			
			// Setting Popup UI
			btnSound = (LinearLayout) dialogSetting.findViewById(R.id.setting_sound);
			btnSound.setOnTouchListener(listenerTouch);
			btnSettingSoundOff = (LinearLayout) dialogSetting.findViewById(R.id.setting_sound_check_off);
			btnSettingSoundOff.setOnTouchListener(listenerTouch);
			btnSettingSoundOn = (LinearLayout) dialogSetting.findViewById(R.id.setting_sound_check_on);
			btnSettingSoundOn.setOnTouchListener(listenerTouch);
			btnVibration = (LinearLayout) dialogSetting.findViewById(R.id.setting_vibration);
			btnVibration.setOnTouchListener(listenerTouch);
			btnVibrationOff = (LinearLayout) dialogSetting.findViewById(R.id.setting_vibration_check_off);
			btnVibrationOff.setOnTouchListener(listenerTouch);
			btnVibrationOn = (LinearLayout) dialogSetting.findViewById(R.id.setting_vibration_check_on);
			btnVibrationOn.setOnTouchListener(listenerTouch);
			btnSettingCalibration = (LinearLayout) dialogSetting.findViewById(R.id.setting_calibration);
			btnSettingCalibration.setOnTouchListener(listenerTouch);
			btnSettingFacebook = (LinearLayout) dialogSetting.findViewById(R.id.setting_facebook);
			btnSettingFacebook.setOnTouchListener(listenerTouch);
			btnSettingClose = (LinearLayout) dialogSetting.findViewById(R.id.setting_close);
			btnSettingClose.setOnTouchListener(listenerTouch);
			
			seekBar	= (SeekBar)dialogSetting.findViewById(R.id.setting_sensor);
			// Falls back to 5 when nothing has been saved yet.
			seekBar.setProgress(pref.getInt("SENSOR_SENSITIVITY", 5));
			// The listener is attached after setProgress, so restoring the saved value does not
			// itself call setSensorSensivity.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				
				public void onStopTrackingTouch(SeekBar seekBar){

				}
				public void onStartTrackingTouch(SeekBar seekBar){

				}
				// Fires on every change, from the user or from code, so each step of a drag sends
				// a new sensitivity.
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
					setSensorSensivity(progress);
				}
			});
			
			// A logged-in state shows the logout image, otherwise the login image.
			if (getFacebookStatus())
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_facebook_logout_off));
			else
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_facebook_login_off));
			
			// Each navigation button stays hidden unless its flag is true; INVISIBLE keeps the
			// button's space in the layout.
			if( !pref.getBoolean("USE_NAVI_BACK", false) ) btnBack.setVisibility(View.INVISIBLE);
			if( !pref.getBoolean("USE_NAVI_EXIT", false) ) btnExit.setVisibility(View.INVISIBLE);
			if( !pref.getBoolean("USE_NAVI_INFO", false) ) btnInfo.setVisibility(View.INVISIBLE);
			if( !pref.getBoolean("USE_NAVI_MENU", false) ) btnMenu.setVisibility(View.INVISIBLE);
			
			// Sound defaults to on. The main sound icon and both check marks are set together, so
			// exactly one check shows as on.
			if( pref.getBoolean("CAN_PLAY_SOUND", true) ){
				 btnSound.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_sound_on));
				 btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_on));
				 btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_off));
			}else{
				 btnSound.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_sound_off));
				 btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_off));
				 btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_on));
			}
			
			// Same scheme as sound: vibration defaults to on and its three images are kept in
			// step.
			if( pref.getBoolean("CAN_VIBRATE", true) ){
				 btnVibration.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_vibration_on));
				 btnVibrationOn.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_on));
				 btnVibrationOff.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_off));
			}else{
				 btnVibration.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_vibration_off));
				 btnVibrationOn.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_off));
				 btnVibrationOff.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_on));
			}

			// An absent key gives an empty title.
			textTitle.setText(pref.getString("GUPPI_UI_TOUCH_TITLE", ""));

		} catch(Exception e) {
			e.printStackTrace();
		}
        
		gestureDetector = new GuppiGestureDetector(self, R.id.touch_content);
		pointerCanvas = new PointerCanvas(self);
		// A new canvas is added on each resume; onPause removes it, so canvases do not pile up.
		layoutContent.addView(pointerCanvas);
		layoutContent.setOnTouchListener(gestureDetector);
		pointerCanvas.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Hidden until a touch down makes it visible.
		pointerCanvas.setVisibility(View.GONE);
		
		textTitle = (TextView) self.findViewById(R.id.touch_menu_title);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs the base-class teardown before the local references are cleared.
		destroy();  //guppi 
		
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
		
		// Must happen while layoutContent is still set, since it is nulled right after.
		layoutContent.removeView(pointerCanvas);
		layoutContent	= null;
		in = null;
		out = null;
		fadeOut = null;
		
		gestureDetector = null;
		pointerCanvas = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	View.OnTouchListener listenerTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {			
			// Stays -1 unless one of the navigation cases assigns its GUPPI_NAVI code.
			int id = -1;
			
			// Dispatches on the touched view's id. Returning true for every event consumes
			// ACTION_DOWN, which is what lets the same view receive the later ACTION_UP.
			switch (v.getId()) {
				case R.id.touch_menu_tab:
					// Acts only on release and only when the flipper is not already showing
					// touch_menu_layout, so tapping the tab while the menu is open does nothing.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						int curView = flipper.getCurrentView().getId();
						if( R.id.touch_menu_layout != curView ){
							in = AnimationUtils.loadAnimation(self, R.anim.push_right_in);
							out = AnimationUtils.loadAnimation(self, R.anim.push_right_out);
							in.setAnimationListener(listenerAnimation);
							out.setAnimationListener(listenerAnimation);
							flipper.setInAnimation(in);
							flipper.setOutAnimation(out);
							flipper.showNext();
						}
					}
					break;
					
				case R.id.touch_back:
					id = GUPPI_NAVI_BACK;
					// Press shows the highlighted image; release restores it and sends the
					// navigation code. Back, exit, info and menu all follow this pattern.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						btnBack.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.back_on));
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) {
						btnBack.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.back_off));
						navigation(id);
					}
					break;
					
				case R.id.touch_exit:
					id = GUPPI_NAVI_EXIT;
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						btnExit.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.exit_on));
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) {
						btnExit.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.exit_off));
						navigation(id);
					}
					break;
					
				case R.id.touch_info:
					id = GUPPI_NAVI_INFO;
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						btnInfo.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.info_on));
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) {
						btnInfo.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.info_off));
						navigation(id);
					}
					break;
					
				case R.id.touch_menu:
					id = GUPPI_NAVI_MENU;
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						btnMenu.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.menu_on));
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) {
						btnMenu.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.menu_off));
						navigation(id);
					}
					break;
					
				case R.id.touch_setting:
					// Release opens the settings popup through the base class.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						btnSetting.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_bottom_on));
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) {
						btnSetting.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_bottom_off));
						showSettingPopup();
					}
					break;					
					

					
				case R.id.setting_sound_check_on:
					// Updates the icon and both checks, tells the engine, then persists; commit
					// writes synchronously, so the value is stored before the handler returns.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						btnSound.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_sound_on));
						btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_on));
						btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_off));
						setPlaySound(true);
						editor.putBoolean("CAN_PLAY_SOUND", true);
						editor.commit();
					}
					break;
					
				// Mirror of the sound-on case with every value reversed.
				case R.id.setting_sound_check_off:
					if(event.getAction() == MotionEvent.ACTION_UP) {
						btnSound.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_sound_off));
						btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_off));
						btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_on));
						setPlaySound(false);
						editor.putBoolean("CAN_PLAY_SOUND", false);
						editor.commit();
					}
					break;

				case R.id.setting_vibration_check_on:
					// Same sequence as sound, for vibration.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						btnVibration.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_vibration_on));
						btnVibrationOn.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_on));
						btnVibrationOff.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_off));
						setVibrate(true);
						editor.putBoolean("CAN_VIBRATE", true);
						editor.commit();
					}
					break;
					
				case R.id.setting_vibration_check_off:
					if(event.getAction() == MotionEvent.ACTION_UP) {
						btnVibration.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_vibration_off));
						btnVibrationOn.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_off));
						btnVibrationOff.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_check_on));
						setVibrate(false);
						editor.putBoolean("CAN_VIBRATE", false);
						editor.commit();
					}
					break;
					
				case R.id.setting_calibration:
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						btnSettingCalibration.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_calibration_on));
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) {
						btnSettingCalibration.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_calibration_off));
						// Starts calibration and then closes the popup if it is open; the null and
						// isShowing checks make this a no-op when it is already closed.
						setting(GUPPI_SETTING_CALIBRATION);
						if(dialogSetting != null && dialogSetting.isShowing()){							
							dialogSetting.dismiss();
						}
					}
					break;					
					
				case R.id.setting_facebook:
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						// The press image is picked from the login status at press time.
						if (getFacebookStatus()){
							btnSettingFacebook.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_facebook_logout_on));
						}else{
							btnSettingFacebook.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_facebook_login_on));
						}
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) {
						// On release the idle image reflects the status before loginFacebook runs;
						// isLoginFacebook refreshes it later.
						if (getFacebookStatus()){
							btnSettingFacebook.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_facebook_logout_off));
						}else{
							btnSettingFacebook.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_facebook_login_off));
						}
						// Called on every release, whether or not a session exists.
						loginFacebook();
					}
					break;
					
				// Closes the popup only if it exists and is currently showing.
				case R.id.setting_close:
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						btnSettingClose.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_close_on));
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) {
						btnSettingClose.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_close_off));
						if(dialogSetting != null && dialogSetting.isShowing()){							
							dialogSetting.dismiss();
						}
					}
					break;									
			}
			return true;
		}
	};
	
	//Extra Listener.
	Animation.AnimationListener listenerAnimation = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation)	{}
		public void onAnimationRepeat(Animation animation)	{}
		public void onAnimationEnd(Animation animation)		{}
	};
	
	////////////////////////////////////////////NEED TO OVERRIDE////////////////////////////////////////////////////
	public void onTouchDownEvent(float x, float y){
		
	    if( pointerCanvas != null ){	    	
		    pointerCanvas.setVisibility(View.VISIBLE);
		    pointerCanvas.setDraw(x, y);	    
		

			int curView = flipper.getCurrentView().getId();
			if( R.id.touch_menu_layout == curView ){
				in = AnimationUtils.loadAnimation(self, R.anim.push_left_in);
				out = AnimationUtils.loadAnimation(self, R.anim.push_left_out);
				in.setAnimationListener(listenerAnimation);
				out.setAnimationListener(listenerAnimation);
				flipper.setInAnimation(in);
				flipper.setOutAnimation(out);
				flipper.showNext();
			}
	    }
	}
	
	/**
	 * Moves the drawn pointer while the finger moves; ignored once pointerCanvas is cleared.
	 */
	public void onTouchMoveEvent(float x, float y){
		if( pointerCanvas != null )	pointerCanvas.setDraw(x, y);
	}
	
	/**
	 * Draws the final point, then hides the canvas until the next touch down.
	 */
	public void onTouchUpEvent(float x, float y){
	    if( pointerCanvas != null ){
		    pointerCanvas.setDraw(x, y);

		    pointerCanvas.setVisibility(View.GONE);
	    }
	}
	/**
	 * The switch has only a default branch, so every direction and flag is ignored on this screen.
	 */
	protected void setStateOfDirection(int direction, boolean isExist) {
		switch(direction){
		default:
			break;
		}
	}
	
	/**
	 * Each known UI code starts its activity and finishes this one; any other value leaves the
	 * screen as it is.
	 */
	public void changeUI(int ui){
		switch(ui){
		case GUPPI_UI_MAIN:
			Intent ui_main = new Intent(this, MainActivity.class);
			startActivity(ui_main);
			finish();
			break;
		
		case GUPPI_UI_JOYPAD:
			Intent ui_joypad = new Intent(this, JoypadActivity.class);
			startActivity(ui_joypad);
			finish();
			break;			
		case GUPPI_UI_KEYBOARD:
			Intent ui_keybord = new Intent(this, KeyboardActivity.class);
			startActivity(ui_keybord);
			finish();
			break;
		case GUPPI_UI_CANVAS:
			// Stores the canvas mode before the canvas activity starts; skipped when editor is
			// null.
			if( editor != null ){
				editor.putInt("CANVAS_MODE", CANVAS_MODE_WITH_IMAGE);
				editor.commit();
			}

			Intent ui_canvas = new Intent(this, CanvasActivity.class);
			startActivity(ui_canvas);
			finish();
			break;
		case GUPPI_UI_REMOTE:
			Intent ui_remote = new Intent(this, RemoteActivity.class);
			startActivity(ui_remote);
			finish();
			break;
			
		case GUPPI_UI_ICE:	
			Intent ui_icecream = new Intent(this, IceCreamActivity.class);
			startActivity(ui_icecream);
			finish();
			break;
		}
	}

	/**
	 * The null check covers calls that arrive after onPause has cleared the button.
	 */
	public void isLoginFacebook(boolean isLogin){
		if( btnSettingFacebook != null ){
			if( isLogin ) btnSettingFacebook.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_facebook_logout_off));
			else btnSettingFacebook.setBackgroundDrawable((BitmapDrawable)self.getResources().getDrawable(R.drawable.setting_facebook_login_off));
		}
	}

	/**
	 * Only a one-element array changes the title; any other length is ignored.
	 */
	public void setTitles( String[] titles ){ 
		if( titles.length == 1 )textTitle.setText( titles[0] );
	}

	/**
	 * Empty body: images sent from the server are ignored on this screen.
	 */
	public void setImageFromServer( String code, String url ){ 
	}	

	/**
	 * Empty body: nothing happens here when saving finishes.
	 */
	public void finishSavingImage(String type){
	}

}
