/*
 * Drives an ice cream building screen on top of the Guppi base activity: onCreate runs ready() and
 * sets the layout, and every onResume looks the views up again, resets the cone and five scoops to
 * a bare cone and hands one IceTouch listener the scoop views. Views, layout params and the scoop
 * count are static or public fields, so IceTouch and other classes share them with this activity.
 * onPause calls destroy(), and the next onResume rebuilds everything. changeUI switches to another
 * screen, and setStateOfDirection records which directions may be flown to.
 */
package com.jalroro.b2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalroro.guppi.Guppi;
import com.jalroro.guppi.ui.IceTouch;

public class IceCreamActivity extends Guppi{
	
	/**
	 * Scoop counts run from 0 (cone alone) to 5, one per scoop layout below.
	 */
	public static final int ONLY_CONE = 0;
	public static final int ONE_SCOOP = 1;
	public static final int TWO_SCOOP = 2;
	public static final int THREE_SCOOP = 3;
	public static final int FOUR_SCOOP = 4;
	public static final int FIVE_SCOOP = 5;
		
	/**
	 * Static, so it outlives this instance; onResume sets it back to 0 each time so the screen
	 * reopens with an empty cone.
	 */
	public static int scoopCount = 0;
	/**
	 * Filled from iceCreamLayout's measured size by onWindowFocusChanged, and stays 0 until that
	 * layout has been measured.
	 */
	public static int iceCreamHeight = 0;
	public static int iceCreamWidth = 0;

	private IceCreamActivity self = this;
	private RelativeLayout layout;
	/**
	 * Static and reassigned on every resume, so they always point at the views of the latest
	 * onResume.
	 */
	public static LinearLayout coneLayout;
	public static LinearLayout firstScoopLayout;
	public static LinearLayout secondScoopLayout;
	public static LinearLayout thirdScoopLayout;
	public static LinearLayout fourthScoopLayout;
	public static LinearLayout fifthScoopLayout;
	public static FrameLayout iceCreamLayout;
	
	/**
	 * Cast from each view's getLayoutParams, which works only while these views sit directly
	 * inside FrameLayouts; any other parent throws ClassCastException.
	 */
	public FrameLayout.LayoutParams iceCreamParam;
	public FrameLayout.LayoutParams coneParam;
	public FrameLayout.LayoutParams firstScoopParam;
	public FrameLayout.LayoutParams secondScoopParam;
	public FrameLayout.LayoutParams thirdScoopParam;
	public FrameLayout.LayoutParams fourthScoopParam;
	public FrameLayout.LayoutParams fifthScoopParam;
	private LinearLayout btn_strawberry;
	private LinearLayout btn_melon;
	private LinearLayout btn_banana;
	private LinearLayout btn_vanilla;
	private FrameLayout basicLayout;
	private IceTouch touchEvent;
	
	/**
	 * Set only through setStateOfDirection.
	 */
	public boolean canFlyingToLeft = false;
	public boolean canFlyingToCenter = false;
	public boolean canFlyingToRight = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ready();
		self.setContentView(R.layout.ice_cream_ui);
 	}
    
	@Override
	protected void onPause() {
		super.onPause();
		// Each pause tears down through destroy(), and onResume rebuilds the views and the
		// listener.
		destroy();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// These run before any view lookup on every resume.
    	setCommonResources();
		loadGuppi();
		
		btn_strawberry = (LinearLayout)self.findViewById(R.id.btn_strawberry);
		btn_melon = (LinearLayout)self.findViewById(R.id.btn_melon);
		btn_banana = (LinearLayout)self.findViewById(R.id.btn_banana);
		btn_vanilla  = (LinearLayout)self.findViewById(R.id.btn_vanilla);
		
		layout = (RelativeLayout)self.findViewById(R.id.ice_send);
		basicLayout = (FrameLayout)self.findViewById(R.id.ice_basic);
		iceCreamLayout = (FrameLayout)self.findViewById(R.id.ice_object);
		
		coneLayout = (LinearLayout)self.findViewById(R.id.ice_cone);
		firstScoopLayout = (LinearLayout)self.findViewById(R.id.ice_first_scoop);
		secondScoopLayout = (LinearLayout)self.findViewById(R.id.ice_second_scoop);
		thirdScoopLayout = (LinearLayout)self.findViewById(R.id.ice_third_scoop);
		fourthScoopLayout = (LinearLayout)self.findViewById(R.id.ice_fourth_scoop);
		fifthScoopLayout = (LinearLayout)self.findViewById(R.id.ice_fifth_scoop);
		
		coneParam = (FrameLayout.LayoutParams) coneLayout.getLayoutParams();
		firstScoopParam = (FrameLayout.LayoutParams)firstScoopLayout.getLayoutParams();
		secondScoopParam = (FrameLayout.LayoutParams)secondScoopLayout.getLayoutParams();
		thirdScoopParam = (FrameLayout.LayoutParams)thirdScoopLayout.getLayoutParams();
		fourthScoopParam = (FrameLayout.LayoutParams)fourthScoopLayout.getLayoutParams();
		fifthScoopParam = (FrameLayout.LayoutParams)fifthScoopLayout.getLayoutParams();
		iceCreamParam = (FrameLayout.LayoutParams)iceCreamLayout.getLayoutParams();
		
		
		// One listener instance serves all four flavour buttons and the send area, and holds the
		// cone and scoop views it changes.
		touchEvent = new IceTouch(self, coneLayout, firstScoopLayout, secondScoopLayout, thirdScoopLayout,
									fourthScoopLayout, fifthScoopLayout, iceCreamLayout);
		
		// Called directly to capture the ice cream size now; before the first measure pass
		// getMeasuredHeight and getMeasuredWidth return 0, and the real focus callback updates
		// them later.
		onWindowFocusChanged(true);
		
		// INVISIBLE keeps each scoop's space in the layout while only the cone shows.
		scoopCount = 0;
		coneLayout.setVisibility(View.VISIBLE);
		firstScoopLayout.setVisibility(View.INVISIBLE);
		secondScoopLayout.setVisibility(View.INVISIBLE);
		thirdScoopLayout.setVisibility(View.INVISIBLE);
		fourthScoopLayout.setVisibility(View.INVISIBLE);
		fifthScoopLayout.setVisibility(View.INVISIBLE);
		
		coneParam.topMargin = 0;
		firstScoopParam.topMargin = 0;
		secondScoopParam.topMargin = 0;
		thirdScoopParam.topMargin = 0;
		fourthScoopParam.topMargin = 0;
		fifthScoopParam.topMargin = 0;
		
		// Writing the params back makes the zeroed margins take effect, since changing the params
		// object alone does not request a new layout.
		iceCreamLayout.setLayoutParams(iceCreamParam);
		coneLayout.setLayoutParams(coneParam);
		firstScoopLayout.setLayoutParams(firstScoopParam);
		secondScoopLayout.setLayoutParams(secondScoopParam);
		thirdScoopLayout.setLayoutParams(thirdScoopParam);
		fourthScoopLayout.setLayoutParams(fourthScoopParam);
		fifthScoopLayout.setLayoutParams(fifthScoopParam);
		
		
		btn_strawberry.setOnTouchListener(touchEvent);
		btn_melon.setOnTouchListener(touchEvent);
		btn_banana.setOnTouchListener(touchEvent);
		btn_vanilla.setOnTouchListener(touchEvent);
		
		layout.setOnTouchListener(touchEvent);
	}
    
    /**
     * hasFocus is ignored, so the size is recorded on both gaining and losing focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        iceCreamHeight = iceCreamLayout.getMeasuredHeight();
        iceCreamWidth = iceCreamLayout.getMeasuredWidth();
    }




	public void setImageFromServer(String code, String url) {
	}
	public void finishSavingImage(String type) {
	}

	/**
	 * These touch callbacks do nothing; touches on this screen go to the IceTouch listener.
	 */
	@Override
	public void onTouchDownEvent(float x, float y) {
	}
	@Override
	public void onTouchMoveEvent(float x, float y) {
	}
	@Override
	public void onTouchUpEvent(float x, float y) {
	}

	/**
	 * Each case starts the chosen activity and finishes this one, so it leaves the back stack; an
	 * unknown index does nothing.
	 */
	@Override
	public void changeUI(int indexUI) {
		Intent goTouch;
		switch(indexUI)
		{
			case GUPPI_UI_MAIN:
				goTouch = new Intent(this, MainActivity.class);
				startActivity(goTouch);
				this.finish();
				break;
			case GUPPI_UI_TOUCH:
				goTouch = new Intent(this, TouchActivity.class);
				startActivity(goTouch);
				this.finish();
				break;
			case GUPPI_UI_KEYBOARD:
				goTouch = new Intent(this, KeyboardActivity.class);
				startActivity(goTouch);
				this.finish();
				break;
			case GUPPI_UI_JOYPAD:
				goTouch = new Intent(this, JoypadActivity.class);
				startActivity(goTouch);
				this.finish();
				break;
			case GUPPI_UI_REMOTE:
				goTouch = new Intent(this, RemoteActivity.class);
				startActivity(goTouch);
				this.finish();
				break;
			case GUPPI_UI_CANVAS:
				// commit writes synchronously, so the mode is stored before CanvasActivity is
				// started; with a null editor the mode is not written.
				if( editor != null)
				{
					editor.putInt("CANVAS_MODE", CANVAS_MODE_WITH_IMAGE);
					editor.commit();
				}
				goTouch = new Intent(this, CanvasActivity.class);
				startActivity(goTouch);				
				this.finish();
				break;
		}
	}
	
	@Override
	protected void setTitles(String[] title) {}
	

	@Override
	protected void isLoginFacebook(boolean isLogin) {}

	@Override
	protected void setStateOfDirection(int direction, boolean isFlying) {
		switch (direction)
		{
		case 0x0EE1: // 3809
			canFlyingToLeft = isFlying;
			break;
		case 0x0EE2: // 3810
			canFlyingToCenter = isFlying;
			break;
		case 0x0EE3: // 3811
			canFlyingToRight = isFlying;
			break;
		}
	}
}
