/*
 * Turns the screen into a touch joypad with a direction pad, A and B buttons, a flip-in menu panel
 * and a settings dialog. Touches on the content layout are stored per pointer id in points and
 * actions, and each id has its own TouchEventThread. While a pointer is held, its thread keeps
 * calling separate, which hit-tests the point against the pixel rectangles in ratesAndSizes, picks
 * a direction by angle, reports it through joypad and posts a message to handlerJoypad. The
 * handler swaps button images on the UI thread. onResume builds views, threads and images and must
 * run before any touch is handled; onPause stops the threads and drops the view references.
 */
package com.jalroro.b2;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalroro.guppi.Guppi;

import java.util.Arrays;

public class JoypadActivity extends Guppi {
	/**
	 * Alias of the activity, used inside anonymous listeners where this would mean the inner class
	 * instead.
	 */
	private JoypadActivity self = this;

	private LinearLayout btnMenuTab;
	private LinearLayout btnBack;
	private LinearLayout btnExit;
	private LinearLayout btnInfo;
	private LinearLayout btnMenu;
	private LinearLayout btnSetting;
	private LinearLayout btnSound;
	private LinearLayout btnSettingSoundOff;
	private LinearLayout btnSettingSoundOn;
	private LinearLayout btnVibration;
	private LinearLayout btnVibrationOff;
	private LinearLayout btnVibrationOn;
	private LinearLayout btnSettingCalibration;
	private LinearLayout btnSettingClose;
	private LinearLayout layoutContent;
	private LinearLayout btnSettingFacebook;

	private TextView textTitle;
	private TextView textDirection;
	private TextView textA;
	private TextView textB;

	private Animation in;
	private Animation out;

	private ViewFlipper flipper = null;
	private SeekBar seekBar = null;

	/**
	 * The three arrays are indexed by the JOYPAD_BUTTON_* constants 0..5; arrayOffs and arrayOns
	 * hold the released and pressed image for the button at the same index.
	 */
	private LinearLayout[] arrayButtons = new LinearLayout[6];
	private BitmapDrawable[] arrayOffs = new BitmapDrawable[6];
	private BitmapDrawable[] arrayOns = new BitmapDrawable[6];

	/**
	 * One point per pointer id slot, allocated in onCreate. An entry stays null until that id's
	 * first down, which is why the move and up paths check it for null before updating.
	 */
	private PointF[] points;

	/**
	 * Sizes every per-slot array: points, actions, thread, previousUI and previousUIDouble.
	 */
	private final int MAX_FINGERS = 10;
	private int pointer_counter;

	/**
	 * One worker per pointer id slot. They are created and started in onResume and interrupted in
	 * onPause, so a new set exists for each resume.
	 */
	private TouchEventThread[] thread = new TouchEventThread[MAX_FINGERS];

	/**
	 * These indexes are shared by arrayButtons, arrayOffs, arrayOns and isTouched, and they travel
	 * in msg.arg2 and msg.obj to the handler.
	 */
	private static final int JOYPAD_BUTTON_UP = 0;
	private static final int JOYPAD_BUTTON_DOWN = 1;
	private static final int JOYPAD_BUTTON_LEFT = 2;
	private static final int JOYPAD_BUTTON_RIGHT = 3;
	private static final int JOYPAD_BUTTON_B = 4;
	private static final int JOYPAD_BUTTON_A = 5;

	/**
	 * Eight 45-degree sectors of the pad, counted clockwise on screen from right, as produced by
	 * the angle test in separate.
	 */
	private static final int DIRECTION_R = 0;
	private static final int DIRECTION_RD = 1;
	private static final int DIRECTION_D = 2;
	private static final int DIRECTION_DL = 3;
	private static final int DIRECTION_L = 4;
	private static final int DIRECTION_LU = 5;
	private static final int DIRECTION_U = 6;
	private static final int DIRECTION_UR = 7;

	/**
	 * Read from preferences in onResume. When false, the button is hidden, its label cleared, and
	 * separate ignores touches inside it.
	 */
	boolean useA = true;
	boolean useB = true;

	/**
	 * Set first thing in onPause and cleared in onResume; the touch listener and the handler's
	 * drawing methods check it so they do nothing while views are being released.
	 */
	boolean isPaused = false;

	/**
	 * Last action seen per pointer slot (DOWN, MOVE or UP); separate reads it to choose a
	 * vibration and passes it on to joypad, and setButtonState skips redrawing when it is UP.
	 */
	private int[] actions = new int[MAX_FINGERS];
	/**
	 * One listener is shared by every touchable view in the layout and the dialog, and it
	 * dispatches on the view id.
	 */
	View.OnTouchListener listenerTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While paused, the event is still consumed (see the return below) but nothing
			// happens.
			if (!isPaused) {
				switch (v.getId()) {
				case R.id.joypad_content: {
					// The raw action also carries the pointer index bits for POINTER_DOWN and
					// POINTER_UP events, which are extracted before masking.
					int action = event.getAction();
					int ptrID = event.getPointerId(0); // x,y 값을 얻기 위한 기준
					// ID
					pointer_counter = event.getPointerCount(); // get number of
					// fingers
					if (pointer_counter > 1) {
						// With more than one finger down, the slot is the id of the pointer whose
						// index is in the action's pointer bits, rather than the first pointer.
						ptrID = event.getPointerId((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
					}

					// Strips the pointer index so the switch compares only the base action.
					// Example: a second finger down gives 0x105; the shift above yields index 1,
					// and masking leaves ACTION_POINTER_DOWN (5).
					action &= MotionEvent.ACTION_MASK;
					// Turns the id back into this event's pointer index, which getX and getY need.
					int ptrIndex = event.findPointerIndex(ptrID);

					switch (action) {
					case MotionEvent.ACTION_DOWN: // 첫 번째 손가락 눌림(이 때는 x, y값을 얻기 위한
													// ID를 구할 필요가 없음)
					case MotionEvent.ACTION_POINTER_DOWN: { // 두 번째 이후의 손가락이
															// 눌림
						int curView = flipper.getCurrentView().getId();
						// A touch that lands while the menu panel is showing first flips the
						// ViewFlipper away from it with a leftward push animation.
						if (R.id.joypad_menu_layout == curView) {
							in = AnimationUtils.loadAnimation(self, R.anim.push_left_in);
							out = AnimationUtils.loadAnimation(self, R.anim.push_left_out);

							in.setAnimationListener(listenerAnimation);
							out.setAnimationListener(listenerAnimation);

							flipper.setInAnimation(in);
							flipper.setOutAnimation(out);
							flipper.showNext();
						}
						// A fresh PointF is created only on down; move and up events update this
						// object in place.
						points[ptrID] = new PointF(event.getX(ptrIndex), event.getY(ptrIndex));
						actions[ptrID] = MotionEvent.ACTION_DOWN;
						// Starts polling for this slot; setRun(true) stores the slot and the flag,
						// and the thread then calls separate on each loop pass.
						thread[ptrID].setRun(true, ptrID);
						break;
					}

					case MotionEvent.ACTION_UP: // 첫 번째 손가락이 떼어짐
					case MotionEvent.ACTION_POINTER_UP: // 두 번째 이후의 손가락이 떼어짐
					case MotionEvent.ACTION_CANCEL: {
						// The lifted pointer is marked up and its thread stopped; a cancel does
						// so for every pointer still in the event.
						for (int i = 0; i < event.getPointerCount(); i++) {
							// For POINTER_UP only the finger being lifted is handled; ACTION_UP
							// and ACTION_CANCEL fall through for every pointer in the event.
							if (action == MotionEvent.ACTION_POINTER_UP && event.getPointerId(i) != ptrID)
								continue;
							ptrID = event.getPointerId(i);
							if (points[ptrID] != null) {
								points[ptrID].set(event.getX(i), event.getY(i));
							}
							// setRun(false) below sets UP again itself, runs one final separate on
							// this thread and posts the 1999 reset for the slot.
							actions[ptrID] = MotionEvent.ACTION_UP;
							thread[ptrID].setRun(false, ptrID);
						}
						break;
					}

					case MotionEvent.ACTION_MOVE: { // 손가락들이 움직임(모든 손가락 정보가 구해짐)
						// Move events carry every active pointer, so each slot's point is
						// refreshed and its thread kept running.
						for (int i = 0; i < event.getPointerCount(); i++) {
							ptrID = event.getPointerId(i);
							if (points[ptrID] != null) {
								points[ptrID].set(event.getX(i), event.getY(i));
							}
							actions[ptrID] = MotionEvent.ACTION_MOVE;
							thread[ptrID].setRun(true, ptrID);
						}
						break;
					}
					}
					break;
				}
				case R.id.joypad_menu_tab: {
					// The menu tab reacts only on release, flipping with a rightward push
					// animation unless the menu panel is already showing.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						int curView = flipper.getCurrentView().getId();
						if (R.id.joypad_menu_layout != curView) {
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
				}
				case R.id.joypad_back: {
					// Back, exit, info and menu share one pattern: the pressed image on down, then
					// on up the released image followed by the navigation call.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btnBack.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.back_on));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btnBack.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.back_off));
						navigation(GUPPI_NAVI_BACK);
					}
					break;
				}
				case R.id.joypad_exit: {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btnExit.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.exit_on));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btnExit.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.exit_off));
						navigation(GUPPI_NAVI_EXIT);
					}
					break;
				}
				case R.id.joypad_info: {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btnInfo.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.info_on));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btnInfo.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.info_off));
						navigation(GUPPI_NAVI_INFO);
					}
					break;
				}
				case R.id.joypad_menu: {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btnMenu.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.menu_on));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btnMenu.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.menu_off));
						navigation(GUPPI_NAVI_MENU);
					}
					break;
				}
				case R.id.joypad_setting: {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btnSetting.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_on));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btnSetting.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_off));
						// Opens the settings dialog whose views are wired up in onResume.
						showSettingPopup();
					}
					break;
				}
				case R.id.setting_sound_check_on: {
					// Marks sound on in all three images, applies it, and stores CAN_PLAY_SOUND,
					// which onResume reads back to draw the same state next time.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_on));
						btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
						btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));

						setPlaySound(true);
						editor.putBoolean("CAN_PLAY_SOUND", true);
						editor.commit();
					}
					break;
				}
				case R.id.setting_sound_check_off: {
					// The reverse of the case above: the images show sound off and the stored flag
					// becomes false.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_off));
						btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
						btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));

						setPlaySound(false);
						editor.putBoolean("CAN_PLAY_SOUND", false);
						editor.commit();
					}
					break;
				}
				case R.id.setting_vibration_check_on: {
					// Same pattern as sound, for vibration and the CAN_VIBRATE key.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_on));
						btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
						btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));

						setVibrate(true);
						editor.putBoolean("CAN_VIBRATE", true);
						editor.commit();
					}
					break;
				}
				case R.id.setting_vibration_check_off: {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_off));
						btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
						btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));

						setVibrate(false);
						editor.putBoolean("CAN_VIBRATE", false);
						editor.commit();
					}
					break;
				}
				case R.id.setting_calibration: {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btnSettingCalibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_calibration_on));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btnSettingCalibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_calibration_off));
						// Calibration is started on release and the settings dialog is then closed
						// if it is showing.
						setting(GUPPI_SETTING_CALIBRATION);
						if (dialogSetting != null && dialogSetting.isShowing())
							dialogSetting.dismiss();
					}
					break;
				}
				case R.id.setting_facebook: {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// The pressed image reflects the login state at the moment of touch;
						// isLoginFacebook redraws it later when the state changes.
						if (getFacebookStatus())
							btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_logout_on));
						else
							btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_login_on));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (getFacebookStatus())
							btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_logout_off));
						else
							btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_login_off));

						// Called after the image update, so the button shows its released look
						// while the login step runs.
						loginFacebook();
					}
					break;
				}
				case R.id.setting_close: {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btnSettingClose.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_close_on));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btnSettingClose.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_close_off));

						// Close only dismisses the dialog; settings already took effect when each
						// toggle was released.
						if (dialogSetting != null && dialogSetting.isShowing())
							dialogSetting.dismiss();
					}
					break;
				}
				}
			}

			// Returning true for every event, including ignored ones, keeps the view receiving the
			// rest of each gesture, so move and up events arrive after a down.
			return true;
		}
	};

	/**
	 * A 4x6 table filled by readyCalculating once width and height are known; separate reads only
	 * rows 2 and 3.
	 */
	private double[][] ratesAndSizes = new double[4][6];
	/**
	 * Landscape screen size in pixels: width is always the longer side after the swap in onResume.
	 */
	private int width = 0;
	private int height = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Base-class setup runs before the layout is set.
		ready();

		// 1. Set View
		self.setContentView(R.layout.joypad);

		// 2. Set Variables
		points = new PointF[MAX_FINGERS];
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Any exception while looking up views or reading preferences is printed, and onResume
		// then goes on to size the screen and start the threads.
		try {
			isPaused = false;
			// 1. Set Resources
			setCommonResources();
			loadGuppi();
			// 2. Set View
			flipper = (ViewFlipper) self.findViewById(R.id.joypad_flipper);
			layoutContent = (LinearLayout) self.findViewById(R.id.joypad_content);
			layoutContent.setOnTouchListener(listenerTouch);
			btnMenuTab = (LinearLayout) self.findViewById(R.id.joypad_menu_tab);
			btnMenuTab.setOnTouchListener(listenerTouch);
			btnBack = (LinearLayout) self.findViewById(R.id.joypad_back);
			btnBack.setOnTouchListener(listenerTouch);
			btnExit = (LinearLayout) self.findViewById(R.id.joypad_exit);
			btnExit.setOnTouchListener(listenerTouch);
			btnInfo = (LinearLayout) self.findViewById(R.id.joypad_info);
			btnInfo.setOnTouchListener(listenerTouch);
			btnMenu = (LinearLayout) self.findViewById(R.id.joypad_menu);
			btnMenu.setOnTouchListener(listenerTouch);
			btnSetting = (LinearLayout) self.findViewById(R.id.joypad_setting);
			btnSetting.setOnTouchListener(listenerTouch);

			arrayButtons[JOYPAD_BUTTON_UP] = (LinearLayout) self.findViewById(R.id.joypad_up);
			arrayButtons[JOYPAD_BUTTON_DOWN] = (LinearLayout) self.findViewById(R.id.joypad_down);
			arrayButtons[JOYPAD_BUTTON_LEFT] = (LinearLayout) self.findViewById(R.id.joypad_left);
			arrayButtons[JOYPAD_BUTTON_RIGHT] = (LinearLayout) self.findViewById(R.id.joypad_right);
			arrayButtons[JOYPAD_BUTTON_B] = (LinearLayout) self.findViewById(R.id.joypad_b);
			arrayButtons[JOYPAD_BUTTON_A] = (LinearLayout) self.findViewById(R.id.joypad_a);

			textTitle = (TextView) self.findViewById(R.id.joypad_menu_title);
			textDirection = (TextView) self.findViewById(R.id.joypad_menu_direction);
			textA = (TextView) self.findViewById(R.id.joypad_menu_a);
			textB = (TextView) self.findViewById(R.id.joypad_menu_b);

			// These views come from the settings dialog, not from the activity layout.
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

			seekBar = (SeekBar) dialogSetting.findViewById(R.id.setting_sensor);
			// Defaults to 5 when nothing is stored. The listener is attached after setProgress, so
			// this initial value is not passed to setSensorSensivity; only later changes are.
			seekBar.setProgress(pref.getInt("SENSOR_SENSITIVITY", 5));
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setSensorSensivity(progress);
				}
			});

			// The navigation buttons default to hidden. INVISIBLE keeps their space in the layout,
			// so the other buttons do not shift.
			if (!pref.getBoolean("USE_NAVI_BACK", false))
				btnBack.setVisibility(View.INVISIBLE);
			if (!pref.getBoolean("USE_NAVI_EXIT", false))
				btnExit.setVisibility(View.INVISIBLE);
			if (!pref.getBoolean("USE_NAVI_INFO", false))
				btnInfo.setVisibility(View.INVISIBLE);
			if (!pref.getBoolean("USE_NAVI_MENU", false))
				btnMenu.setVisibility(View.INVISIBLE);

			textTitle.setText(pref.getString("GUPPI_UI_JOYPAD_TITLE", ""));
			textDirection.setText(pref.getString("GUPPI_UI_JOYPAD_TITLE_DIRECTION", ""));

			// A and B default to enabled when their keys are absent.
			useA = pref.getBoolean("USE_JOYPAD_BUTTON_A", true);
			useB = pref.getBoolean("USE_JOYPAD_BUTTON_B", true);

			if (!useA) {
				arrayButtons[JOYPAD_BUTTON_A].setVisibility(View.INVISIBLE);
				textA.setText("");
			} else {
				textA.setText(pref.getString("GUPPI_UI_JOYPAD_TITLE_A", ""));
			}

			if (!useB) {
				arrayButtons[JOYPAD_BUTTON_B].setVisibility(View.INVISIBLE);
				textB.setText("");
			} else {
				textB.setText(pref.getString("GUPPI_UI_JOYPAD_TITLE_B", ""));
			}

			// Draws the Facebook button in its released look for the current login state.
			if (getFacebookStatus())
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_logout_off));
			else
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_login_off));

			// Sound and vibration images are drawn from the stored flags, both defaulting to on.
			if (pref.getBoolean("CAN_PLAY_SOUND", true)) {
				btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_on));
				btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
				btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
			} else {
				btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_off));
				btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
				btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
			}

			if (pref.getBoolean("CAN_VIBRATE", true)) {
				btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_on));
				btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
				btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
			} else {
				btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_off));
				btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
				btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * Get Screen Size
		 */
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		// On a portrait reading the two values are swapped. Example: 720 by 1280 becomes width
		// 1280, height 720.
		height = this.getWindowManager().getDefaultDisplay().getHeight();
		if (height > width) {
			int temp = height;
			height = width;
			width = temp;
		}
		// Must come after the size is known, since the pixel rows are products of width and
		// height.
		readyCalculating();

		// New thread objects are made on each resume because onPause interrupts and discards the
		// previous ones, and a Java thread cannot be started twice.
		for (int i = 0; i < MAX_FINGERS; i++) {
			thread[i] = new TouchEventThread();
			thread[i].start();
		}

		arrayOffs[JOYPAD_BUTTON_UP] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_up_off);
		arrayOffs[JOYPAD_BUTTON_DOWN] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_down_off);
		arrayOffs[JOYPAD_BUTTON_LEFT] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_left_off);
		arrayOffs[JOYPAD_BUTTON_RIGHT] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_right_off);
		arrayOffs[JOYPAD_BUTTON_B] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_b_off);
		arrayOffs[JOYPAD_BUTTON_A] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_a_off);

		arrayOns[JOYPAD_BUTTON_UP] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_up_on);
		arrayOns[JOYPAD_BUTTON_DOWN] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_down_on);
		arrayOns[JOYPAD_BUTTON_LEFT] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_left_on);
		arrayOns[JOYPAD_BUTTON_RIGHT] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_right_on);
		arrayOns[JOYPAD_BUTTON_B] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_b_on);
		arrayOns[JOYPAD_BUTTON_A] = (BitmapDrawable) self.getResources().getDrawable(R.drawable.joypad_a_on);

		// Every button starts in its released image.
		for (int i = 0; i < arrayButtons.length; i++) {
			arrayButtons[i].setBackgroundDrawable(arrayOffs[i]);
		}
		// -1 in both arrays means no button is lit for any slot; isTouched is cleared so the next
		// press counts as a new entry.
		Arrays.fill(previousUI, -1);
		Arrays.fill(previousUIDouble, -1);
		Arrays.fill(isTouched, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set before views are released so the listener and the handler stop drawing.
		isPaused = true;

		destroy();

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
		textA = null;
		textB = null;

		for (int i = 0; i < arrayOffs.length; i++) {
			arrayOffs[i] = null;
			arrayOns[i] = null;
			arrayButtons[i] = null;
		}

		for (int i = 0; i < MAX_FINGERS; i++) {
			// The interrupt makes sleep in run throw, which ends that thread's loop.
			thread[i].interrupt();
			thread[i] = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * OnTouchEventListener
	 */
	@Override
	public void onTouchDownEvent(float x, float y) {
	}

	/**
	 * These callbacks are left empty; joypad touches arrive through listenerTouch instead.
	 */
	@Override
	public void onTouchMoveEvent(float x, float y) {
	}

	@Override
	public void onTouchUpEvent(float x, float y) {
	}

	/**
	 * Message Handler
	 */
	private int[] previousUI = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Per pointer slot, previousUI is the lit button (the first of a diagonal pair) and
	 * previousUIDouble is the second one of a diagonal; -1 means none.
	 */
	private int[] previousUIDouble = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private boolean[] isSetDefault = new boolean[12];
	/**
	 * Which buttons the current press has entered. separate checks it so the down vibration fires
	 * only on entering a new button, not on every poll, and setDefault clears all six.
	 */
	private boolean[] isTouched = new boolean[6];

	/******************************************************************
	 * useful functions *
	 ******************************************************************/

	public synchronized void separate(int index) {
		// Will hold the first column (0 for the pad, 2 for B, 4 for A) whose rectangle contains
		// the point, or stay -1.
		int temp = -1;
		// Walks x/y column pairs. Each rectangle is centred on row 2 and spans the row 3 size,
		// half on each side. Example at 1280x720: pad centre x 270.08, width 423.68, so x must lie
		// between 58.24 and 481.92.
		for (int i = 0; i < ratesAndSizes[2].length; i += 2) {
			if (points[index].x >= ratesAndSizes[2][i] - ratesAndSizes[3][i] / 2 && points[index].x <= ratesAndSizes[2][i] + ratesAndSizes[3][i] / 2 && points[index].y >= ratesAndSizes[2][i + 1] - ratesAndSizes[3][i + 1] / 2
					&& points[index].y <= ratesAndSizes[2][i + 1] + ratesAndSizes[3][i + 1] / 2) {
				temp = i;
				break;
			}
		}

		// A point outside all three rectangles sends nothing.
		if (temp != -1) {
			Message msg = new Message();
			// The handler uses arg1 to know which slot's lit buttons to update.
			msg.arg1 = index;
			switch (temp) {
			case 0: {
				// A second test keeps only points inside the pad's circle, so the square's corners
				// do not count. In the example above the radius is 211.84 px.
				if (isInBooundary(index, ratesAndSizes[2][0], ratesAndSizes[2][1], ratesAndSizes[3][0], ratesAndSizes[3][1])) {
					// Adding 180 turns the range -180..180 into 0..360, measured clockwise on
					// screen from right. Example: 100 px below the centre gives -90 + 180 = 90,
					// which is DIRECTION_D.
					int angle = getAngle(index, ratesAndSizes[2][0], ratesAndSizes[2][1]) + 180;

					// Angles of 337 and above fall through every range and keep this DIRECTION_R
					// default.
					int tempLevel = DIRECTION_R;
					if ((angle < 67 && angle >= 23))
						tempLevel = DIRECTION_RD;
					else if ((angle < 113 && angle >= 67))
						tempLevel = DIRECTION_D;
					else if ((angle < 157 && angle >= 113))
						tempLevel = DIRECTION_DL;
					else if ((angle < 203 && angle >= 157))
						tempLevel = DIRECTION_L;
					else if ((angle < 247 && angle >= 203))
						tempLevel = DIRECTION_LU;
					else if ((angle < 293 && angle >= 247))
						tempLevel = DIRECTION_U;
					else if ((angle < 337 && angle >= 293))
						tempLevel = DIRECTION_UR;
					else if ((angle <= 365 && angle < 23))
						tempLevel = DIRECTION_R;

					// Each direction case follows one pattern. msg.what is 1000 with the button in
					// arg2, or 1001 for a diagonal with the second button in obj. isTouched is set
					// to that group, with a down vibration on first entry and a 50 ms vibration on
					// release. The joypad code and point are reported, then the message is posted.
					switch (tempLevel) {
					case DIRECTION_R: {
						msg.what = 1000;
						msg.arg2 = JOYPAD_BUTTON_RIGHT;
						if (!isTouched[JOYPAD_BUTTON_RIGHT]) {
							isTouched[JOYPAD_BUTTON_UP] = false;
							isTouched[JOYPAD_BUTTON_DOWN] = false;
							isTouched[JOYPAD_BUTTON_LEFT] = false;
							isTouched[JOYPAD_BUTTON_RIGHT] = true;

							// Only a fresh press vibrates; sliding into this direction from
							// another one arrives as MOVE and stays silent.
							if (actions[index] == MotionEvent.ACTION_DOWN)
								vibrate(80);
						}
						// Release pulses come from the final separate that setRun(false) runs with
						// actions set to UP.
						if (actions[index] == MotionEvent.ACTION_UP)
							vibrate(50);
						joypad(GUPPI_UI_JOYPAD_BUTTON_RIGHT, points[index].x, points[index].y, actions[index]);
						handlerJoypad.sendMessage(msg);
						break;
					}
					case DIRECTION_RD: {
						msg.what = 1001;
						msg.arg2 = JOYPAD_BUTTON_RIGHT;
						msg.obj = JOYPAD_BUTTON_DOWN;
						if (!isTouched[JOYPAD_BUTTON_RIGHT] && !isTouched[JOYPAD_BUTTON_DOWN]) {
							isTouched[JOYPAD_BUTTON_UP] = false;
							isTouched[JOYPAD_BUTTON_DOWN] = true;
							isTouched[JOYPAD_BUTTON_LEFT] = false;
							isTouched[JOYPAD_BUTTON_RIGHT] = true;

							if (actions[index] == MotionEvent.ACTION_DOWN)
								vibrate(60);
						}
						if (actions[index] == MotionEvent.ACTION_UP)
							vibrate(50);
						joypad(GUPPI_UI_JOYPAD_BUTTON_RIGHT_DOWN, points[index].x, points[index].y, actions[index]);
						handlerJoypad.sendMessage(msg);
						break;
					}
					case DIRECTION_D: {
						msg.what = 1000;
						msg.arg2 = JOYPAD_BUTTON_DOWN;
						if (!isTouched[JOYPAD_BUTTON_DOWN]) {
							isTouched[JOYPAD_BUTTON_UP] = false;
							isTouched[JOYPAD_BUTTON_DOWN] = true;
							isTouched[JOYPAD_BUTTON_LEFT] = false;
							isTouched[JOYPAD_BUTTON_RIGHT] = false;

							if (actions[index] == MotionEvent.ACTION_DOWN)
								vibrate(50);
						}
						if (actions[index] == MotionEvent.ACTION_UP)
							vibrate(50);
						joypad(GUPPI_UI_JOYPAD_BUTTON_DOWN, points[index].x, points[index].y, actions[index]);
						handlerJoypad.sendMessage(msg);
						break;
					}
					case DIRECTION_DL: {
						msg.what = 1001;
						msg.arg2 = JOYPAD_BUTTON_DOWN;
						msg.obj = JOYPAD_BUTTON_LEFT;
						if (!isTouched[JOYPAD_BUTTON_DOWN] && !isTouched[JOYPAD_BUTTON_LEFT]) {
							isTouched[JOYPAD_BUTTON_UP] = false;
							isTouched[JOYPAD_BUTTON_DOWN] = true;
							isTouched[JOYPAD_BUTTON_LEFT] = true;
							isTouched[JOYPAD_BUTTON_RIGHT] = false;

							if (actions[index] == MotionEvent.ACTION_DOWN)
								vibrate(60);
						}
						if (actions[index] == MotionEvent.ACTION_UP)
							vibrate(50);
						joypad(GUPPI_UI_JOYPAD_BUTTON_DOWN_LEFT, points[index].x, points[index].y, actions[index]);
						handlerJoypad.sendMessage(msg);
						break;
					}
					case DIRECTION_L: {
						msg.what = 1000;
						msg.arg2 = JOYPAD_BUTTON_LEFT;
						if (!isTouched[JOYPAD_BUTTON_LEFT]) {
							isTouched[JOYPAD_BUTTON_UP] = false;
							isTouched[JOYPAD_BUTTON_DOWN] = false;
							isTouched[JOYPAD_BUTTON_LEFT] = true;
							isTouched[JOYPAD_BUTTON_RIGHT] = false;

							if (actions[index] == MotionEvent.ACTION_DOWN)
								vibrate(60);
						}
						if (actions[index] == MotionEvent.ACTION_UP)
							vibrate(50);
						joypad(GUPPI_UI_JOYPAD_BUTTON_LEFT, points[index].x, points[index].y, actions[index]);
						handlerJoypad.sendMessage(msg);
						break;
					}
					case DIRECTION_LU: {
						msg.what = 1001;
						msg.arg2 = JOYPAD_BUTTON_LEFT;
						msg.obj = JOYPAD_BUTTON_UP;
						if (!isTouched[JOYPAD_BUTTON_LEFT] && !isTouched[JOYPAD_BUTTON_UP]) {
							isTouched[JOYPAD_BUTTON_UP] = true;
							isTouched[JOYPAD_BUTTON_DOWN] = false;
							isTouched[JOYPAD_BUTTON_LEFT] = true;
							isTouched[JOYPAD_BUTTON_RIGHT] = false;

							if (actions[index] == MotionEvent.ACTION_DOWN)
								vibrate(60);
						}
						if (actions[index] == MotionEvent.ACTION_UP)
							vibrate(50);
						joypad(GUPPI_UI_JOYPAD_BUTTON_LEFT_UP, points[index].x, points[index].y, actions[index]);
						handlerJoypad.sendMessage(msg);
						break;
					}
					case DIRECTION_U: {
						msg.what = 1000;
						msg.arg2 = JOYPAD_BUTTON_UP;
						if (!isTouched[JOYPAD_BUTTON_UP]) {
							isTouched[JOYPAD_BUTTON_UP] = true;
							isTouched[JOYPAD_BUTTON_DOWN] = false;
							isTouched[JOYPAD_BUTTON_LEFT] = false;
							isTouched[JOYPAD_BUTTON_RIGHT] = false;

							if (actions[index] == MotionEvent.ACTION_DOWN)
								vibrate(70);
						}
						if (actions[index] == MotionEvent.ACTION_UP)
							vibrate(50);
						joypad(GUPPI_UI_JOYPAD_BUTTON_UP, points[index].x, points[index].y, actions[index]);
						handlerJoypad.sendMessage(msg);
						break;
					}
					case DIRECTION_UR: {
						msg.what = 1001;
						msg.arg2 = JOYPAD_BUTTON_UP;
						msg.obj = JOYPAD_BUTTON_RIGHT;
						if (!isTouched[JOYPAD_BUTTON_UP] && !isTouched[JOYPAD_BUTTON_RIGHT]) {
							isTouched[JOYPAD_BUTTON_UP] = true;
							isTouched[JOYPAD_BUTTON_DOWN] = false;
							isTouched[JOYPAD_BUTTON_LEFT] = false;
							isTouched[JOYPAD_BUTTON_RIGHT] = true;

							if (actions[index] == MotionEvent.ACTION_DOWN)
								vibrate(60);
						}
						if (actions[index] == MotionEvent.ACTION_UP)
							vibrate(50);
						joypad(GUPPI_UI_JOYPAD_BUTTON_UP_RIGHT, points[index].x, points[index].y, actions[index]);
						handlerJoypad.sendMessage(msg);
						break;
					}
					}
				}
				break;
			}
			case 2: {
				// B needs both the circle test and useB; unlike the pad, joypad is called before
				// isTouched is updated.
				if (isInBooundary(index, ratesAndSizes[2][2], ratesAndSizes[2][3], ratesAndSizes[3][2], ratesAndSizes[3][3]) && useB) {
					joypad(GUPPI_UI_JOYPAD_BUTTON_B, points[index].x, points[index].y, actions[index]);
					msg.what = 1000;
					msg.arg2 = JOYPAD_BUTTON_B;
					if (!isTouched[JOYPAD_BUTTON_B]) {
						// Entering B clears A's flag, so a slide from A to B counts as a new
						// entry.
						isTouched[JOYPAD_BUTTON_B] = true;
						isTouched[JOYPAD_BUTTON_A] = false;

						if (actions[index] == MotionEvent.ACTION_DOWN)
							vibrate(100);
					}
					if (actions[index] == MotionEvent.ACTION_UP)
						vibrate(50);
					handlerJoypad.sendMessage(msg);
				}
				break;
			}
			case 4: {
				// Same as B, for the A button with its own vibration length.
				if (isInBooundary(index, ratesAndSizes[2][4], ratesAndSizes[2][5], ratesAndSizes[3][4], ratesAndSizes[3][5]) && useA) {
					joypad(GUPPI_UI_JOYPAD_BUTTON_A, points[index].x, points[index].y, actions[index]);
					msg.what = 1000;
					msg.arg2 = JOYPAD_BUTTON_A;
					if (!isTouched[JOYPAD_BUTTON_A]) {
						isTouched[JOYPAD_BUTTON_B] = false;
						isTouched[JOYPAD_BUTTON_A] = true;

						if (actions[index] == MotionEvent.ACTION_DOWN)
							vibrate(110);
					}
					if (actions[index] == MotionEvent.ACTION_UP)
						vibrate(50);
					handlerJoypad.sendMessage(msg);
				}
				break;
			}
			}
		}
	}

	/**
	 * Returns degrees in -180..180 for the vector from the point to the centre (centre minus
	 * point), so the caller's +180 gives the point's own direction from the centre.
	 */
	private int getAngle(int index, double cx, double cy) {
		double valueX = cx - points[index].x;
		double valueY = cy - points[index].y;

		return (int) (180 * Math.atan2(valueY, valueX) / Math.PI);
	}

	/**
	 * Compares squared distance with the squared radius, so no square root is needed. The radius
	 * is wx/2, and wy is not read. Example: a point 150 px off a 423.68-wide pad gives 22500 <=
	 * 44875.4, so it is inside.
	 */
	private boolean isInBooundary(int index, double cx, double cy, double wx, double wy) {
		double xx = Math.pow((points[index].x - cx), 2);
		double yy = Math.pow((points[index].y - cy), 2);
		double rr = Math.pow((wx / 2), 2);
		if (xx + yy <= rr)
			return true;
		return false;
	}

	/**
	 * A no-argument Handler binds to the looper of the thread creating it, here the activity's
	 * main thread, so worker threads use it to reach the views.
	 */
	public Handler handlerJoypad = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 1000 lights one button, 1001 lights a pair, and 1999 clears whatever the slot had
			// lit.
			switch (msg.what) {
			case 1000: {
				setButtonState(msg.arg1, msg.arg2);
				break;
			}
			case 1001: {
				setButtonState(msg.arg1, msg.arg2, (Integer) msg.obj);
				break;
			}

			case 1999: {
				setDefault(msg.arg1);
				break;
			}
			}
		}
	};

	/**
	 * Redraws only when the target changed and the slot is not released. The old diagonal partner
	 * and the old single button are turned off, the target is lit and recorded. Example: slot 0
	 * moves from right (3) to down (1): right goes off, down goes on, previousUI becomes 1.
	 */
	private void setButtonState(int index, int target) {
		if (!isPaused) {
			if (previousUI[index] != target && actions[index] != MotionEvent.ACTION_UP) {
				if (previousUIDouble[index] > -1)
					arrayButtons[previousUIDouble[index]].setBackgroundDrawable(arrayOffs[previousUIDouble[index]]);
				if (previousUI[index] > -1) {
					arrayButtons[previousUI[index]].setBackgroundDrawable(arrayOffs[previousUI[index]]);
					arrayButtons[target].setBackgroundDrawable(arrayOns[target]);
				} else {
					arrayButtons[target].setBackgroundDrawable(arrayOns[target]);
				}
				previousUI[index] = target;
				// A single target leaves no second button, so the partner slot is cleared.
				previousUIDouble[index] = -1;
				isSetDefault[index] = false;
			}
		}
	}

	/**
	 * Two-button form for diagonals: both previously lit buttons are turned off before both
	 * targets are lit.
	 */
	private void setButtonState(int index, int target1, int target2) {
		if (!isPaused) {
			// Redrawn when either target differs from the slot's previous pair.
			if ((previousUI[index] != target1 || previousUIDouble[index] != target2) && actions[index] != MotionEvent.ACTION_UP) {
				if (previousUI[index] > -1)
					arrayButtons[previousUI[index]].setBackgroundDrawable(arrayOffs[previousUI[index]]);
				if (previousUIDouble[index] > -1)
					arrayButtons[previousUIDouble[index]].setBackgroundDrawable(arrayOffs[previousUIDouble[index]]);
				arrayButtons[target1].setBackgroundDrawable(arrayOns[target1]);
				arrayButtons[target2].setBackgroundDrawable(arrayOns[target2]);
				previousUI[index] = target1;
				previousUIDouble[index] = target2;
				isSetDefault[index] = false;
			}
		}
	}

	/**
	 * Clears the slot's lit buttons and both markers. It resets isTouched for all six buttons, not
	 * only those of this slot.
	 */
	private void setDefault(int index) {
		if (!isPaused) {
			if (previousUI[index] > -1)
				arrayButtons[previousUI[index]].setBackgroundDrawable(arrayOffs[previousUI[index]]);
			if (previousUIDouble[index] > -1)
				arrayButtons[previousUIDouble[index]].setBackgroundDrawable(arrayOffs[previousUIDouble[index]]);

			previousUI[index] = -1;
			previousUIDouble[index] = -1;

			isTouched[JOYPAD_BUTTON_UP] = false;
			isTouched[JOYPAD_BUTTON_DOWN] = false;
			isTouched[JOYPAD_BUTTON_LEFT] = false;
			isTouched[JOYPAD_BUTTON_RIGHT] = false;
			isTouched[JOYPAD_BUTTON_A] = false;
			isTouched[JOYPAD_BUTTON_B] = false;
		}
	}

	/**
	 * Thread
	 */
	class TouchEventThread extends Thread {
		/**
		 * Read by the polling loop in run and written by setRun.
		 */
		private boolean isRun = false;
		/**
		 * The pointer slot this thread passes to separate.
		 */
		private int index = 0;

		public TouchEventThread() {
		}

		@Override
		public void run() {
			super.run();
			try {
				// Polls about every millisecond while running, so the handler keeps receiving
				// messages for a held pointer; setButtonState skips the repeats.
				while (true) {
					if (isRun)
						separate(index);
					sleep(1);
				}
			} catch (Exception e) {
				// The interrupt from onPause lands in sleep, and the exception ends the thread
				// here.
				return;
			}
		}

		public boolean isRun() {
			return isRun;
		}

		/**
		 * Stopping runs on the caller's thread. actions is set to UP before the final separate, so
		 * joypad receives the release and the release vibration fires. The 1999 message is posted
		 * after any message that call queued, so the reset comes last.
		 */
		public synchronized void setRun(boolean isRun, int index) {
			this.index = index;
			this.isRun = isRun;
			if (!isRun) {
				actions[index] = MotionEvent.ACTION_UP;
				separate(index);

				Message msg = new Message();
				msg.what = 1999;
				msg.arg1 = index;
				handlerJoypad.sendMessage(msg);
			}
		}
	}

	/**
	 * Others
	 */
	private void readyCalculating() {
		/**
		 * Rows 0 and 1 hold the center position rates and the size rates of
		 * the direction pad, the B button and the A button as x/y pairs; rows
		 * 2 and 3 hold the same values in pixels.
		 */
		ratesAndSizes[0][0] = 0.211;
		ratesAndSizes[0][1] = 0.545;
		ratesAndSizes[0][2] = 0.689;
		ratesAndSizes[0][3] = 0.669;
		ratesAndSizes[0][4] = 0.859;
		ratesAndSizes[0][5] = 0.422;
		ratesAndSizes[1][0] = 0.331;
		ratesAndSizes[1][1] = 0.585;
		ratesAndSizes[1][2] = 0.189;
		ratesAndSizes[1][3] = 0.336;
		ratesAndSizes[1][4] = 0.189;
		ratesAndSizes[1][5] = 0.336;

		// Even columns are x values and scale by width; odd columns are y values and scale by
		// height. Example: B centre x 0.689 × 1280 = 881.92, y 0.669 × 720 = 481.68.
		for (int i = 2; i < ratesAndSizes.length; i++) {
			for (int j = 0; j < ratesAndSizes[i].length; j++) {
				if (j % 2 == 0)
					ratesAndSizes[i][j] = width * ratesAndSizes[i - 2][j];
				else
					ratesAndSizes[i][j] = height * ratesAndSizes[i - 2][j];
			}
		}
	}

	/**
	 * Left empty; the joypad reports directions through joypad in separate.
	 */
	@Override
	protected void setStateOfDirection(int direction, boolean isExist) {
	}

	/**
	 * Each known UI id starts the matching activity and finishes this one; other values do
	 * nothing. The canvas case first stores its mode when editor exists.
	 */
	@Override
	public void changeUI(int ui) {
		switch (ui) {
		case GUPPI_UI_TOUCH: {
			Intent i = new Intent(self, TouchActivity.class);
			startActivity(i);
			finish();
			break;
		}
		case GUPPI_UI_KEYBOARD: {
			Intent i = new Intent(self, KeyboardActivity.class);
			startActivity(i);
			finish();
			break;
		}
		case GUPPI_UI_CANVAS: {
			if (editor != null) {
				editor.putInt("CANVAS_MODE", CANVAS_MODE_WITH_IMAGE);
				editor.commit();
			}
			Intent i = new Intent(self, CanvasActivity.class);
			startActivity(i);
			finish();
			break;
		}
		case GUPPI_UI_REMOTE: {
			Intent i = new Intent(self, RemoteActivity.class);
			startActivity(i);
			finish();
			break;
		}
		case GUPPI_UI_ICE: {
			Intent i = new Intent(self, IceCreamActivity.class);
			startActivity(i);
			finish();
			break;
		}
		case GUPPI_UI_MAIN: {
			Intent i = new Intent(self, MainActivity.class);
			startActivity(i);
			finish();
			break;
		}
		}
	}

	@Override
	public void setTitles(String[] titles) {
		// Only an array of exactly four titles is applied: title, direction, A and B in that
		// order. Disabled buttons keep their empty labels.
		if (titles.length == 4) {
			textTitle.setText(titles[0]);
			textDirection.setText(titles[1]);

			if (useA)
				textA.setText(titles[2]);
			if (useB)
				textB.setText(titles[3]);
		}
	}

	@Override
	public void isLoginFacebook(boolean isLogin) {
		// btnSettingFacebook is null until onResume assigns it, so an early callback is skipped.
		if (btnSettingFacebook != null) {
			if (isLogin) {
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_logout_off));
			} else {
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_login_off));
			}
		}
	}

	// none needed
	@Override
	public void setImageFromServer(String code, String url) {
	}

	/**
	 * Left empty; this activity uses no saved images.
	 */
	@Override
	public void finishSavingImage(String type) {
	}

	/**
	 * Attached to every flip animation; all three callbacks are empty.
	 */
	Animation.AnimationListener listenerAnimation = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};
}
