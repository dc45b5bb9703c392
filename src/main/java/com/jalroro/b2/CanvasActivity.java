/*
 * Runs a drawing screen: toolbar buttons, a preset color row, a picker dialog, a thickness seek
 * bar and touches on the Gamvas view change the local brush, and each change is also encoded as a
 * pipe-separated text message passed to sendMessage. onResume looks up the views and builds the
 * dialogs again each time, and onPause dismisses the dialogs and drops most of those references,
 * so the listeners depend on onResume having run. Saving draws the Gamvas onto a white bitmap and
 * hands it to saveBitmap. finishSavingImage then runs whichever follow-up the isSelectedFacebook
 * and isSelectedDone flags ask for: an upload broadcast, ImagePostTask or a done message. In
 * non-single canvas modes a background image can be downloaded on an AsyncTask and switched on and
 * off.
 */
package com.jalroro.b2;

import afzkl.development.colorpickerview.view.ColorPanelView;
import afzkl.development.colorpickerview.view.ColorPickerView;
import afzkl.development.colorpickerview.view.ColorPickerView.OnColorChangedListener;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.jalroro.canvas.Gamvas;
import com.jalroro.canvas.ShapeView;
import com.jalroro.guppi.Guppi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class CanvasActivity extends Guppi {

	/**
	 * Display size in pixels, filled in onResume and used to size the canvas and each color list
	 * item.
	 */
	int height;
	int width;

	/**
	 * Alias for this, so the anonymous listeners below can reach the activity without writing
	 * CanvasActivity.this.
	 */
	private CanvasActivity self = this;

	private Gamvas gamvas = null;
	
	private Button btnTrash = null;
	private Button btnUndo = null;
	private Button btnRedo = null;
	private Button btnPencil = null;
	private Button btnEraser = null;
	private Button btnThickness = null;
	private Button btnColor = null;
	private Button btnDone = null;

	private Button btnDoneShare = null;
	private Button btnDoneSave = null;
	private Button btnDoneMain = null;
	private Button btnDoneComplete = null;
	private Button btnDoneClose = null;

	private Button btnPickerOk = null;
	private Button btnPickerCancel = null;
	
	private SeekBar seekThickness = null;
	private ShapeView shapeView = null;
	
	private Dialog dialogDone = null;
	private Dialog dialogPicker = null;
	private Dialog dialogText = null;
	private ProgressDialog progressDialog = null;
	
	private LinearLayout layoutGamvas = null;
	
	private LinearLayout layoutThickness = null;
	private LinearLayout layoutColorList = null;
	private LinearLayout layoutCurrentColor = null;
	
	private LinearLayout btnTextOk = null;
	private LinearLayout btnTextCancel = null;
	
	private LinearLayout layoutShow = null;
	private LinearLayout btnShow = null;

	private TextView textTextDialog = null;
	
	private ColorPickerView colorPicker;
	private ColorPanelView colorPanelOld;
	private ColorPanelView colorPanelNew;
	
	/**
	 * Current brush color as an ARGB int; it stays 0 until onResume loads PICKED_COLOR, which
	 * defaults to black.
	 */
	private int color = 0;
	/**
	 * Twelve opaque presets (alpha byte FF) that setColorList turns into buttons; arrayButtons
	 * takes its length from this array, so the two stay index-parallel.
	 */
	private int[] arrayColors = new int[] {
			0xFFFF0000,
			0xFFFF8A00,
			0xFFFFBD00,
			0xFFE3FF00,
			0xFFA3FF1E,
			0xFF14FFBE,
			0xFF00FFB3,
			0xFF00FFE3,
			0xFF009EFF,
			0xFF0061FF,
			0xFF0800FF,
			0xFF4700FF
	};
	private Button[] arrayButtons = new Button[arrayColors.length];
	
	/**
	 * Starting brush width; onResume pushes it into the seek bar, and only user drags on the bar
	 * change it afterwards.
	 */
	private int thickness = 5;
	private boolean isSelectingThickness = false;
	
	/**
	 * Exactly one of the three modes is active; it decides which of the pencil, eraser and
	 * thickness icons shows its "on" drawable.
	 */
	private final int BRUSH_STATUS_PENCIL = 0;
	private final int BRUSH_STATUS_ERASER = 1;
	private final int BRUSH_STATUS_THICKNESS = 2;
	private int brushStatus = BRUSH_STATUS_PENCIL;
	
	/**
	 * isSelectedFacebook and isSelectedDone record which follow-up finishSavingImage must run once
	 * a save completes; isSavedImage is cleared by every stroke, undo, redo and clear, so sharing
	 * saves again only after a change; isShownImage records whether the downloaded background or
	 * plain white is showing.
	 */
	private boolean isSelectedFacebook = false;
	private boolean isSelectedDone = false;
	private boolean isSavedImage = false;
	private boolean isShownImage = true;
	
	/**
	 * One buffer shared by every send method: each one appends, sends toString(), then calls
	 * setLength(0), because the next message is appended to whatever is left in it.
	 */
	private StringBuffer protocolCanvas = new StringBuffer();
	
	/**
	 * imageURL and savedImageName are set only by saveImageFromGamvas, so they stay null until the
	 * first save; GL_IMG_CD arrives through setImageFromServer and is sent as IMAGE_CODE.
	 */
	private String imageURL = null;
	private String GL_IMG_CD = null;
	private String savedImageName = null;
	
	/**
	 * Downloaded background, kept so the show toggle can put it back; null until a download
	 * succeeds.
	 */
	private BitmapDrawable bitmapBackground = null;
	
	private static boolean isSingleMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Only the layout is set here; every view lookup, dialog and listener is wired in
		// onResume.
		super.onCreate(savedInstanceState);

		ready();
		self.setContentView(R.layout.canvas);
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		try {
			
			setCommonResources();

			// Any CANVAS_MODE other than single calls loadGuppi; single mode only sets the static
			// flag.
			if (pref.getInt("CANVAS_MODE", CANVAS_MODE_SINGLE) != CANVAS_MODE_SINGLE) {
				loadGuppi();
			} else {
				isSingleMode = true;
			}
			
            // Looked up again on each resume because onPause sets these fields to null.
            btnTrash = (Button) self.findViewById(R.id.canvas_trash);
            btnUndo = (Button) self.findViewById(R.id.canvas_undo);
            btnRedo = (Button) self.findViewById(R.id.canvas_redo);
            btnPencil = (Button) self.findViewById(R.id.canvas_pencil);
            btnEraser = (Button) self.findViewById(R.id.canvas_eraser);
            btnThickness = (Button) self.findViewById(R.id.canvas_thickness);
            btnColor = (Button) self.findViewById(R.id.canvas_color);
            btnDone = (Button) self.findViewById(R.id.canvas_done);

            btnTrash.setOnClickListener(listenerClick);
            btnUndo.setOnClickListener(listenerClick);
            btnRedo.setOnClickListener(listenerClick);
            btnPencil.setOnClickListener(listenerClick);
            btnEraser.setOnClickListener(listenerClick);
            btnThickness.setOnClickListener(listenerClick);
            btnColor.setOnClickListener(listenerClick);
            btnDone.setOnClickListener(listenerClick);
            
            // The done popup is rebuilt on each resume; its buttons share listenerClick, which
            // dispatches on view id.
            dialogDone = new Dialog(self, R.style.Theme_TransparentBackground);
            dialogDone.setContentView(R.layout.canvas_donepop);
            dialogDone.setCancelable(true);
            
            btnDoneShare = (Button) dialogDone.findViewById(R.id.canvas_donepop_facebook);
            btnDoneSave = (Button) dialogDone.findViewById(R.id.canvas_donepop_save);
            btnDoneMain = (Button) dialogDone.findViewById(R.id.canvas_donepop_main);
            btnDoneComplete = (Button) dialogDone.findViewById(R.id.canvas_donepop_complete);
            btnDoneClose = (Button) dialogDone.findViewById(R.id.canvas_donepop_close);

            btnDoneShare.setOnClickListener(listenerClick);
            btnDoneSave.setOnClickListener(listenerClick);
            btnDoneMain.setOnClickListener(listenerClick);
            btnDoneComplete.setOnClickListener(listenerClick);
            btnDoneClose.setOnClickListener(listenerClick);
            
            seekThickness = (SeekBar) self.findViewById(R.id.canvas_thickness_ball);
            // Setting progress from code reports fromUser as false, so this does not resend the
            // thickness.
            seekThickness.setProgress(thickness);
            seekThickness.setOnSeekBarChangeListener(listenerSeekBarChangeListener);
            
            shapeView = (ShapeView) self.findViewById(R.id.canvas_thickness_preview);
            
            layoutThickness = (LinearLayout) self.findViewById(R.id.canvas_thickness_layer);
            layoutColorList = (LinearLayout) self.findViewById(R.id.canvas_color_list_layer);
            layoutCurrentColor = (LinearLayout) self.findViewById(R.id.canvas_current_color);
            
            layoutShow = (LinearLayout) self.findViewById(R.id.canvas_show_layer);
            btnShow = (LinearLayout) self.findViewById(R.id.canvas_show);
            btnShow.setOnTouchListener(listenerTouch);
            
            // Full display size in pixels from the default display, not the size of the canvas
            // layout.
            width = self.getWindowManager().getDefaultDisplay().getWidth();
            height = self.getWindowManager().getDefaultDisplay().getHeight();

            // layoutGamvas and gamvas are created only once per activity instance and onPause does
            // not clear them, so the drawing survives pause and resume. The canvas takes 83.6% of
            // the display height, e.g. 1280 gives (int)1070.08 = 1070. The touch listener sits on
            // the layout, which is why listenerTouch checks for the canvas_gamvas id.
            if (layoutGamvas == null) {
            	layoutGamvas = (LinearLayout) self.findViewById(R.id.canvas_gamvas);
            }
            if (gamvas == null) {
            	gamvas = new Gamvas(self, width, (int)(height * 0.836));
            	layoutGamvas.addView(gamvas);        
            	layoutGamvas.setOnTouchListener(listenerTouch);
            }

            // Shared progress dialog that the back key cannot dismiss; it is shown while saving
            // and while downloading the background.
            progressDialog = new ProgressDialog(self);
            progressDialog.setMessage("Loading..");
            progressDialog.onBackPressed();
            progressDialog.setCancelable(false);

            dialogText = new Dialog(self, R.style.Theme_TransparentBackground);
            dialogText.setContentView(R.layout.text_popup);
            dialogText.setCancelable(true);
            
            // The OK and Cancel controls are LinearLayouts with no fixed listener; setTextDialog
            // attaches new touch listeners each time it is used.
            btnTextOk = (LinearLayout) dialogText.findViewById(R.id.canvas_popup_ok);
            btnTextCancel = (LinearLayout) dialogText.findViewById(R.id.canvas_popup_cancel);
            textTextDialog = (TextView) dialogText.findViewById(R.id.canvas_popup_text);
                  
            dialogPicker = new Dialog(self, R.style.Theme_TransparentBackground);
            dialogPicker.setContentView(R.layout.canvas_picker);
            dialogPicker.setCancelable(true);
            
            btnPickerOk = (Button) dialogPicker.findViewById(R.id.canvas_picker_ok);
            btnPickerCancel = (Button) dialogPicker.findViewById(R.id.canvas_picker_cancel);
            
            btnPickerOk.setOnClickListener(listenerClick);
            btnPickerCancel.setOnClickListener(listenerClick);

            // Picker views; listenerColorChanged updates only the "new" panel, and the color is
            // applied only when OK is pressed.
            colorPicker = (ColorPickerView) dialogPicker.findViewById(R.id.color_picker_view);
            colorPanelOld = (ColorPanelView) dialogPicker.findViewById(R.id.color_panel_old);
            colorPanelNew = (ColorPanelView) dialogPicker.findViewById(R.id.color_panel_new);

            colorPicker.setOnColorChangedListener(listenerColorChanged);
            
            // Restores the last picked color, defaulting to black; setColor then switches to
            // pencil, writes the color back and updates every preview.
            color = pref.getInt("PICKED_COLOR", Color.BLACK);
            setColor();			
            
            // Rebuilds the preset buttons; setColorList removes the old ones first, so repeated
            // resumes do not duplicate them.
            setColorList();
            
            gamvas.setColor(color);
            sendBrushColorData();
            
		} catch (Exception ex) {
			ex.printStackTrace();
        }
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		destroy();
		
		// Each dialog is dismissed before its reference is dropped, so none stays attached to the
		// window after the pause.
		if (dialogDone != null && dialogDone.isShowing()) {
			dialogDone.dismiss();
		}
		
		if (dialogPicker != null && dialogPicker.isShowing()) {
			dialogPicker.dismiss();
		}
		
		if (dialogText != null && dialogText.isShowing()) {
			dialogText.dismiss();
		}
		
		// Only UI references are cleared; gamvas, layoutGamvas, the color state and the flags are
		// kept for the next onResume.
		btnTrash = null;
		btnPencil = null;
		btnEraser = null;
		btnThickness = null;
		btnColor = null;
		btnDone = null;
		
        btnTextOk = null;
        btnTextCancel = null;
        
        seekThickness = null;
        shapeView = null;
        
        dialogDone = null;
        dialogPicker = null;
        dialogText = null;
        
        progressDialog = null;
        
        layoutShow = null;
        btnShow = null;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	/**
	 * 선택한 색을 저장(PICKED_COLOR)하고 연필 모드로 전환하여 브러시에 적용
	 */
	private void setColor() {
		// Choosing a color always leaves eraser or thickness mode and switches to pencil. This
		// needs onResume to have run, since it touches the buttons, the picker panels and
		// shapeView.
		if (brushStatus != BRUSH_STATUS_PENCIL) {
			btnPencil.setBackgroundResource(R.drawable.canvas_pencil_on);
			btnEraser.setBackgroundResource(R.drawable.canvas_eraser_off);
			btnThickness.setBackgroundResource(R.drawable.canvas_thickness_off);
			layoutThickness.setVisibility(View.GONE);
			brushStatus = BRUSH_STATUS_PENCIL;
		}
		editor.putInt("PICKED_COLOR", color);
		editor.commit();
		
		layoutCurrentColor.setBackgroundColor(color);
		// Loads the picker and its "old" panel with the current color, so the dialog opens with it
		// as the starting point.
		colorPicker.setColor(color);
		colorPanelOld.setColor(color);
		
		shapeView.setAttr(color, thickness);
		gamvas.setColor(color);
		
		gamvas.setDrawingEnable(true);
		
		sendBrushColorData();
	}
	
	private int colorListItemWidth = 0;
	private int colorListItemHeight = 0;
	
	public void setColorList() {
		
		layoutColorList.removeAllViews();
		
		// Each item is 11.1% of the display width by 8.2% of its height, e.g. 720x1280 gives
		// (int)79.92 = 79 by (int)104.96 = 104. The values are kept in fields so the click handler
		// and setDefaultColorList can resize to the same size.
		colorListItemWidth = (int)(width * 0.111);
		colorListItemHeight = (int)(height * 0.082);
		
		for (int i = 0; i < arrayColors.length; i++) {
			arrayButtons[i] = new Button(this);
			arrayButtons[i].setBackgroundColor(arrayColors[i]);
			LayoutParams params = new LayoutParams((int)(width * 0.111), (int)(height * 0.082));
			layoutColorList.addView(arrayButtons[i], params);
			arrayButtons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	            	try {
	            		// Returns every preset to full size and zero margins, then shrinks only
	            		// the clicked one, so exactly one item looks selected.
	            		for (int i = 0; i < arrayButtons.length; i++) {
	        				LayoutParams params = new LayoutParams(colorListItemWidth, colorListItemHeight);
	        				params.setMargins(0, 0, 0, 0);
	        				arrayButtons[i].setLayoutParams(params);
	        			}
	            		// The selected item is drawn at 80% size with 20% margins on each side,
	            		// e.g. 79x104 becomes 63x83 with margins of 15 and 20.
	            		LayoutParams params = new LayoutParams((int)(colorListItemWidth * 0.8), (int)(colorListItemHeight * 0.8));
	    				params.setMargins((int)(colorListItemWidth * 0.2), (int)(colorListItemHeight * 0.2), (int)(colorListItemWidth * 0.2), (int)(colorListItemHeight * 0.2));
	    				v.setLayoutParams(params);
						// The color is sampled from the view's drawing cache at
						// (colorListItemWidth/2, colorListItemHeight/2), e.g. (39, 52), rather
						// than read from arrayColors, and is then applied through setColor.
						v.buildDrawingCache();
						Bitmap bitmap = v.getDrawingCache();
						color = bitmap.getPixel(colorListItemWidth/2, colorListItemHeight/2);
						setColor();					
					} catch (Exception ex) {
						ex.printStackTrace();
			        }
				}
			});
		}
	}
	
	public void setDefaultColorList() {
		// Clears the selected look from every preset. It runs before a picker color is applied,
		// and it needs setColorList to have filled arrayButtons first.
		for (int i = 0; i < arrayButtons.length; i++) {
			LayoutParams params = new LayoutParams(colorListItemWidth, colorListItemHeight);
			params.setMargins(0, 0, 0, 0);
			arrayButtons[i].setLayoutParams(params);
		}
	}
	
	/**
	 * 커스텀하게 생성한 dialog내에서 사용되는 text 및 OnTouchListener설정
	 * @param text dialog에 표시될 text(혹은 특정 view에 표시될 text)
	 * @param listenerOK 확인 버튼을 클릭했을 때 실행될 Listener
	 * @param listenerCancel 취소 버튼을 클릭했을 때 실행될 Listener
	 */
	public void setTextDialog(String text, OnTouchListener listenerOK, OnTouchListener listenerCancel) {

		// One text dialog is reused for every confirmation: it is dismissed, given new text and
		// new listeners, then shown again, so only the latest caller's OK and Cancel actions run.
		// text must not be null.
		if (dialogText != null && dialogText.isShowing()) {
			dialogText.dismiss();
		}

		textTextDialog.setText(text.toString());
		btnTextOk.setOnTouchListener(null);
		btnTextCancel.setOnTouchListener(null);
		
		btnTextOk.setOnTouchListener(listenerOK);
		btnTextCancel.setOnTouchListener(listenerCancel);

		dialogText.show();
	}
	
    public OnClickListener listenerClick = new OnClickListener() {
		
        @Override
        public void onClick(View v) {
        	// Handles the toolbar, the done popup and the picker buttons by switching on the
        	// clicked view's id.
        	switch(v.getId()) {
	            case R.id.canvas_trash:
	            	setTextDialog(self.getResources().getString(R.string.canvas_trash_this_page), new OnTouchListener() {
						
						@SuppressWarnings("deprecation")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// On press the OK control shows its pressed drawable; on release it
							// restores the normal drawable and performs the action. Returning true
							// consumes the down event so the up event is delivered.
							switch(event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									btnTextOk.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_ok_exit_on));
									break;
								case MotionEvent.ACTION_UP:
									btnTextOk.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_ok_off));

									// Clears the local canvas, marks the picture unsaved and
									// mirrors the clear as a message before closing the dialog.
									gamvas.clearCavnas();
									isSavedImage = false;
				                	sendClear();
				                	
				                	if (dialogText != null && dialogText.isShowing()) {
				            			dialogText.dismiss();
				            		}
									break;
							}
							return true;
						}
					}, new OnTouchListener() {
						@SuppressWarnings("deprecation")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch(event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									btnTextCancel.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_cancel_exit_on));
									break;
								case MotionEvent.ACTION_UP:
									btnTextCancel.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_cancel_off));
									if (dialogText != null && dialogText.isShowing()) {
				            			dialogText.dismiss();
				            		}
									break;
							}
							return true;
						}
					});
	            	break;
	            case R.id.canvas_undo:
	            	// Undo and redo act locally first, then send the matching message; both count
	            	// as unsaved changes.
	            	gamvas.undo();
	            	isSavedImage = false;
	            	sendUndo();
	                break;
	            case R.id.canvas_redo:
	            	gamvas.redo();
	            	isSavedImage = false;
	            	sendRedo();
	                break;
	            case R.id.canvas_pencil:
	            	// Icons are redrawn only when the mode changes, but drawing is re-enabled and
	            	// the color resent on every press.
	            	if (brushStatus != BRUSH_STATUS_PENCIL) {
	            		btnPencil.setBackgroundResource(R.drawable.canvas_pencil_on);
	            		btnEraser.setBackgroundResource(R.drawable.canvas_eraser_off);
	            		btnThickness.setBackgroundResource(R.drawable.canvas_thickness_off);
	            		layoutThickness.setVisibility(View.GONE);
	            		brushStatus = BRUSH_STATUS_PENCIL;
	            	}
	            	gamvas.setDrawingEnable(true);
	            	
	            	sendBrushColorData();
	                break;
	            case R.id.canvas_eraser:
	            	if (brushStatus != BRUSH_STATUS_ERASER) {
	            		btnPencil.setBackgroundResource(R.drawable.canvas_pencil_off);
	            		btnEraser.setBackgroundResource(R.drawable.canvas_eraser_on);
	            		btnThickness.setBackgroundResource(R.drawable.canvas_thickness_off);
	            		layoutThickness.setVisibility(View.GONE);
	            		brushStatus = BRUSH_STATUS_ERASER;
	            	}
	            	// Passes false to setDrawingEnable and sends an eraser message instead of a
	            	// color.
	            	gamvas.setDrawingEnable(false);
	            	
	            	sendEraserData();
	                break;
	            case R.id.canvas_thickness:
	            	// The thickness button toggles: the first press shows the thickness panel, and
	            	// a second press hides it and returns to pencil, re-enabling drawing and
	            	// resending the color.
	            	if (brushStatus != BRUSH_STATUS_THICKNESS) {
	            		btnPencil.setBackgroundResource(R.drawable.canvas_pencil_off);
	            		btnEraser.setBackgroundResource(R.drawable.canvas_eraser_off);
	            		btnThickness.setBackgroundResource(R.drawable.canvas_thickness_on);
	            		layoutThickness.setVisibility(View.VISIBLE);
	            		brushStatus = BRUSH_STATUS_THICKNESS;
	            	} else {
	            		btnPencil.setBackgroundResource(R.drawable.canvas_pencil_on);
	            		btnEraser.setBackgroundResource(R.drawable.canvas_eraser_off);
	            		btnThickness.setBackgroundResource(R.drawable.canvas_thickness_off);
	            		layoutThickness.setVisibility(View.GONE);
	            		brushStatus = BRUSH_STATUS_PENCIL;
	                	gamvas.setDrawingEnable(true);
	                	
	                	sendBrushColorData();
	            	}
	                break;
	            case R.id.canvas_color:
                    if(dialogPicker != null && !dialogPicker.isShowing()) {
                    	// setColor runs before the picker opens, so the picker starts from the
                    	// current color and the brush is back in pencil mode.
                    	setColor();
                    	dialogPicker.show();
                    }

                	break;
	            case R.id.canvas_done:
                    if(dialogDone != null && !dialogDone.isShowing()) {
                    	dialogDone.show();
                    }
	            	break;
	            case R.id.canvas_donepop_facebook:

	            	// The flag is set before any login or save, so isLoginFacebook and
	            	// finishSavingImage can carry on with the share later.
	            	isSelectedFacebook = true;
	            	
	            	if (getFacebookStatus()) {
	            		// If the current drawing is already saved, the upload request is broadcast
	            		// straight away; otherwise a save is started and finishSavingImage sends
	            		// the same broadcast once it is done.
	            		if (isSavedImage) {
	            			
    						Intent i = new Intent("com.jalroro.guppi.ajax.send");
    			        	i.putExtra("TYPE", "UPLOAD_IMAGE");
    			        	i.putExtra("PHONE_MAC_ADDRESS", macAddress);
    			        	// GUBUN is "100" only in CANVAS_MODE_WITH_IMAGE; every other mode
    			        	// sends "200".
    			        	if (pref.getInt("CANVAS_MODE", CANVAS_MODE_SINGLE) == CANVAS_MODE_WITH_IMAGE) {
    			        		i.putExtra("GUBUN", "100");
    			        	} else {
    			        		i.putExtra("GUBUN", "200");
    			        	}
    			        	i.putExtra("IMAGE_CODE", GL_IMG_CD);
    			        	i.putExtra("FILE_NAME", savedImageName);

    			        	self.sendBroadcast(i);
	            		} else {
	            			saveImageFromGamvas();
	            		}
	            	} else {
	            		loginFacebook();
	            	}
	            	break;
	            case R.id.canvas_donepop_save:
	            	setTextDialog(self.getResources().getString(R.string.canvas_save), new OnTouchListener() {
						
						@SuppressWarnings("deprecation")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch(event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									btnTextOk.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_ok_exit_on));
									break;
								case MotionEvent.ACTION_UP:
									btnTextOk.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_ok_off));

									// Only starts the save; the dialog and progress spinner are
									// dismissed later in finishSavingImage.
									saveImageFromGamvas();
				            		
									break;
							}
							return true;
						}
					}, new OnTouchListener() {
						@SuppressWarnings("deprecation")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch(event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									btnTextCancel.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_cancel_exit_on));
									break;
								case MotionEvent.ACTION_UP:
									btnTextCancel.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_cancel_off));
									if (dialogText != null && dialogText.isShowing()) {
				            			dialogText.dismiss();
				            		}
									break;
							}
							return true;
						}
					});
	            	break;
	            case R.id.canvas_donepop_complete:
	            	setTextDialog(self.getResources().getString(R.string.canvas_done_with_drawing), new OnTouchListener() {
						
						@SuppressWarnings("deprecation")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch(event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									btnTextOk.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_ok_exit_on));
									break;
								case MotionEvent.ACTION_UP:
									btnTextOk.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_ok_off));
				            		
				            		// In single mode, finishing only returns to MainActivity. In
				            		// other modes it saves first, and finishSavingImage then
				            		// uploads and sends the done message.
				            		if (pref.getInt("CANVAS_MODE", CANVAS_MODE_SINGLE) == CANVAS_MODE_SINGLE) {
				            			if (dialogText != null && dialogText.isShowing()) {
				            				dialogText.dismiss();
				            			}
				            			Intent i = new Intent(CanvasActivity.this, MainActivity.class);
				            			self.startActivity(i);
				            			self.finish();
				            		} else {
						            	isSelectedDone = true;
						            	saveImageFromGamvas();
				            		}
									break;
							}
							return true;
						}
					}, new OnTouchListener() {
						@SuppressWarnings("deprecation")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch(event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									btnTextCancel.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_cancel_exit_on));
									break;
								case MotionEvent.ACTION_UP:
									btnTextCancel.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_cancel_off));
									if (dialogText != null && dialogText.isShowing()) {
				            			dialogText.dismiss();
				            		}
									break;
							}
							return true;
						}
					});
	            	break;
	            case R.id.canvas_donepop_main:
	            	setTextDialog(self.getResources().getString(R.string.canvas_done_go_to_main), new OnTouchListener() {

						@SuppressWarnings("deprecation")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch(event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									btnTextOk.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_ok_exit_on));
									break;
								case MotionEvent.ACTION_UP:
									btnTextOk.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_ok_off));

									if (dialogText != null && dialogText.isShowing()) {
				            			dialogText.dismiss();
				            		}
									
									// Single mode goes straight to MainActivity. Other modes send
									// the go-to-main message with imageURL, which StringBuffer
									// writes as the text "null" if nothing was saved in this
									// instance.
									if (pref.getInt("CANVAS_MODE", CANVAS_MODE_SINGLE) == CANVAS_MODE_SINGLE) {
						            	Intent i = new Intent(CanvasActivity.this, MainActivity.class);
						            	self.startActivity(i);
						            	self.finish();
									} else {
										goToMain();
									}
									break;
							}
							return true;
						}
					}, new OnTouchListener() {
						@SuppressWarnings("deprecation")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch(event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									btnTextCancel.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_cancel_exit_on));
									break;
								case MotionEvent.ACTION_UP:
									btnTextCancel.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.popup_cancel_off));
									if (dialogText != null && dialogText.isShowing()) {
				            			dialogText.dismiss();
				            		}
									break;
							}
							return true;
						}
					});
	            	break;
	            case R.id.canvas_donepop_close:
                    if(dialogDone != null && dialogDone.isShowing()) {
                    	dialogDone.dismiss();
                    }
	            	break;
	            case R.id.canvas_picker_cancel:
                    if(dialogPicker != null && dialogPicker.isShowing()) {
                    	dialogPicker.dismiss();
                    }
	                break;
	            case R.id.canvas_picker_ok:
            		// Removes the preset highlight, because the picked color may match none of the
            		// presets.
            		setDefaultColorList();
	            	color = colorPicker.getColor();
	            	setColor();
                    if(dialogPicker != null && dialogPicker.isShowing()) {
                    	dialogPicker.dismiss();
                    }
	            	break;
        	}
        }
    };

	float prevX = 0;
	float prevY = 0;
    
	public OnTouchListener listenerTouch = new OnTouchListener() {
		
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	
        	// Canvas touches draw locally and are mirrored as messages. The status sent is the raw
        	// MotionEvent action (0 down, 2 move, 1 up), and any other action, such as a second
        	// pointer, is ignored.
        	if (v.getId() == R.id.canvas_gamvas) {
        		switch(event.getAction()) {
	                case MotionEvent.ACTION_DOWN :
	                	// A new stroke marks the drawing unsaved, so a later share saves it again.
	                	isSavedImage = false;
	                	gamvas.touchDown(event.getX(), event.getY());
	                	sendDrawingData(MotionEvent.ACTION_DOWN, event.getX(), event.getY());
	                	prevX = event.getX();
	                	prevY = event.getY();
                        break;
	                case MotionEvent.ACTION_MOVE :
	                	// When Gamvas reports true, the sent point is shifted by one pixel on both
	                	// axes, e.g. (200.0, 300.0) is sent as (199.0, 299.0); otherwise the touch
	                	// point is sent unchanged.
	                	if (gamvas.touchMove(event.getX(), event.getY())) {
	                		sendDrawingData(MotionEvent.ACTION_MOVE, event.getX() - 1, event.getY() - 1);
	                	} else {
	                		sendDrawingData(MotionEvent.ACTION_MOVE, event.getX(), event.getY());
	                	}
                        break;
	                case MotionEvent.ACTION_UP :
	                	if (gamvas.touchUp(event.getX(), event.getY())) {
	                		sendDrawingData(MotionEvent.ACTION_UP, event.getX() - 1, event.getY() - 1);
	                	} else {
	                		sendDrawingData(MotionEvent.ACTION_UP, event.getX(), event.getY());
	                	}
                        break;
	            }
        	} else if (v.getId() == R.id.canvas_show) {
        		// The show toggle reacts only to the press: it switches between plain white and
        		// bitmapBackground, which may still be null if no download has succeeded.
        		switch(event.getAction()) {
	                case MotionEvent.ACTION_DOWN :
	                	if (isShownImage) {
	                		btnShow.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.canvas_show_off));
	                		gamvas.setBackgroundColor(Color.WHITE);
	                		isShownImage = false;
	                	} else {
	                		btnShow.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.canvas_show_on));
	                		gamvas.setBackgroundDrawable(bitmapBackground);
	                		isShownImage = true;
	                	}
                        break;
	            }
        	}
        	
        	return true;
        }
    };

    public OnColorChangedListener listenerColorChanged = new OnColorChangedListener() {
		
		@Override
		public void onColorChanged(int newColor) {
			// Updates only the preview panel; color and the brush change only when picker OK is
			// pressed.
			colorPanelNew.setColor(colorPicker.getColor());
		}
	};

    public OnSeekBarChangeListener listenerSeekBarChangeListener = new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags count: progress is used directly as the new thickness and is applied
			// to Gamvas, the remote side and the preview.
			if(fromUser) {
				thickness = progress;
				gamvas.setThickness(thickness);
            	sendBrushThicknessData();
            	shapeView.setAttr(color, thickness);
			}
			
		}
	};

	@Override
	public void changeUI(int ui) {

		// Maps each Guppi UI code to its activity, starts it and finishes this one; unknown codes
		// are ignored.
		switch (ui) {
			case GUPPI_UI_MAIN:
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
				finish();
				break;
			case GUPPI_UI_TOUCH:
            	i = new Intent(this, TouchActivity.class);
            	startActivity(i);
            	finish();
				break;
			case GUPPI_UI_JOYPAD:
            	i = new Intent(this, JoypadActivity.class);
            	startActivity(i);
            	finish();
				break;
			case GUPPI_UI_KEYBOARD:
            	i = new Intent(this, KeyboardActivity.class);
            	startActivity(i);
            	finish();
				break;
			case GUPPI_UI_REMOTE:
            	i = new Intent(this, RemoteActivity.class);
            	startActivity(i);
            	finish();
				break;
			case GUPPI_UI_ICE:
            	i = new Intent(this, IceCreamActivity.class);
            	startActivity(i);
            	finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onTouchDownEvent(float x, float y) {
		
	}
	
	@Override
	public void onTouchMoveEvent(float x, float y) {
		
	}
	
	@Override
	public void onTouchUpEvent(float x, float y) {
		
	}

	@Override
	public void setTitles(String[] titles) {
		
	}
	
	@Override
	public void isLoginFacebook(boolean isLogin) {
		// Continues a share that was interrupted by login, once the login succeeded.
		// isSelectedFacebook is set before loginFacebook is called.
		if (isLogin && isSelectedFacebook) {
			saveImageFromGamvas();
		}
	}
	
	@Override
	protected void setStateOfDirection(int direction, boolean isExist) {
		
	}
	
	@Override
	public void finishSavingImage(String type) {

		// Both dialogs are closed whatever the result, since this call ends every save started
		// from this screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (dialogText != null && dialogText.isShowing()) {
			dialogText.dismiss();
		}

		// "LOCAL" marks the drawing saved and, if a share or a done is pending, broadcasts the
		// upload request. Any other type value is treated as the end of that upload, runs the
		// pending actions and resets their flags, so the flags are cleared only in that branch.
		// type must not be null.
		if (type.equals("LOCAL")) {
			
			isSavedImage = true;
			
			if (isSelectedFacebook || isSelectedDone) {
				Intent i = new Intent("com.jalroro.guppi.ajax.send");
	        	i.putExtra("TYPE", "UPLOAD_IMAGE");
	        	i.putExtra("PHONE_MAC_ADDRESS", macAddress);
	        	if (pref.getInt("CANVAS_MODE", CANVAS_MODE_SINGLE) == CANVAS_MODE_WITH_IMAGE) {
	        		i.putExtra("GUBUN", "100");
	        	} else {
	        		i.putExtra("GUBUN", "200");
	        	}
	        	i.putExtra("IMAGE_CODE", GL_IMG_CD);
	        	i.putExtra("FILE_NAME", savedImageName);
	        	
	        	self.sendBroadcast(i);
			}
			
			showToast(self.getResources().getString(R.string.image_saved));

		} else {
			if (isSelectedFacebook) {
				isSelectedFacebook = false;
				new Guppi.ImagePostTask().execute(savedImageName);
			}
			
			if (isSelectedDone) {
				isSelectedDone = false;
				sendDone();
			}
		}
	}


	@Override
	public void setImageFromServer(String GL_IMG_CD, String url) 
	{
		// Makes the show toggle visible, keeps the image code for later uploads and downloads the
		// background off the main thread.
		layoutShow.setVisibility(View.VISIBLE);
		this.GL_IMG_CD = GL_IMG_CD;
		new GettingBitmapBackgroundTask().execute(url);	
	}
	
	/**
	 * The progress dialog is shown in onPreExecute and dismissed in onPostExecute, both on the UI
	 * thread. The download runs in doInBackground, and a null result leaves the canvas background
	 * unchanged.
	 */
	class GettingBitmapBackgroundTask extends AsyncTask<String, Void, Bitmap>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
		
		@Override
		protected Bitmap doInBackground(String... params) 
		{
			return getBackgroundImageFromTheServer(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) 
		{
			super.onPostExecute(result);
			
			if(result != null)			
			{
				bitmapBackground = new BitmapDrawable(result);
				gamvas.setBackgroundDrawable(bitmapBackground);
			}
			if (progressDialog != null && progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Returns null for a malformed URL or any failure while connecting or decoding; the stream is
	 * closed and the connection dropped in every case.
	 */
	public Bitmap getBackgroundImageFromTheServer(String urlString)
	{
		URL imgURL = null; 
		HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        Bitmap bitmap = null;
        
        try {
            imgURL = new URL(urlString);
        } catch (Exception e) {
            return null;
        }

        try {
            conn = (HttpURLConnection) imgURL.openConnection();
            bis = new BufferedInputStream(conn.getInputStream(), 1024);
           
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half size on each side, e.g. 1600x1200 becomes 800x600, a quarter of the
            // pixels.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(bis, null, options);
        } 
        catch (Exception e)
        {
        	// On failure the result stays null.
        } 
        finally 
        {
            try 
            {
                if (bis != null)
                {
                	bis.close();
                }
                if (conn != null)
                {
                	conn.disconnect();
                }
            } 
            catch (IOException e1) 
            {
            	if (debug)
            	{
            		e1.printStackTrace();
            	}
            }
        }
		
		return bitmap;
	}
	
	public void saveImageFromGamvas() {
		
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		
		// The background is swapped for white only while drawing into the bitmap, so the saved
		// image holds the strokes on white; the original drawable is then put back. The bitmap
		// matches Gamvas's laid-out size, so a Gamvas not yet measured, with width or height 0,
		// makes createBitmap throw.
		Drawable tempBackground = gamvas.getBackground();
		gamvas.setBackgroundColor(Color.WHITE);
		Bitmap b = Bitmap.createBitmap(gamvas.getWidth(), gamvas.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		gamvas.draw(c);
		gamvas.setBackgroundDrawable(tempBackground);

    	// The file name is a 14-digit local timestamp, an underscore, the macAddress field and
    	// ".png"; imageURL points at that same name in a folder named after the macAddress field.
    	SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyyMMddHHmmss");
    	Date date = new Date(System.currentTimeMillis());
        savedImageName = dateFormat.format(date) + "_" + macAddress + ".png";
        imageURL = "http://album.example/IMG_album/" + macAddress + File.separator + savedImageName;

        // Completion is reported later through finishSavingImage, which also dismisses the
        // progress dialog shown above.
        saveBitmap(self, b, savedImageName);
	}
	
	/*
	 * 캔버스-------------------------------------------------------------------------------
	 */
	
	private void sendDrawingData(int status, float x, float y) {
		// Message fields are joined with "|": user mode, UI code, MotionEvent action, then x and y
		// as floats, e.g. mode|code|0|120.5|300.0.
		protocolCanvas.append(getUserMode())  
       					  .append("|")
       					  .append(GUPPI_UI_CANVAS_DRAW)
       					  .append("|")
       					  .append(status)
       					  .append("|")
       					  .append(x)
       					  .append("|")
       					  .append(y);
		sendMessage(protocolCanvas.toString());
      	protocolCanvas.setLength(0);
	}
	
	/**
	 * Redo, undo, clear and eraser each send only the user mode and their code, with no arguments.
	 */
	private void sendRedo() {
		protocolCanvas.append(getUserMode())  
		  			  .append("|")
		  			  .append(GUPPI_UI_CANVAS_REDO);
		sendMessage(protocolCanvas.toString());
		protocolCanvas.setLength(0);
	}

	private void sendUndo() {
		protocolCanvas.append(getUserMode())  
			  		  .append("|")
			  		  .append(GUPPI_UI_CANVAS_UNDO);
		sendMessage(protocolCanvas.toString());
		protocolCanvas.setLength(0);
	}
	
	private void sendClear() {
		protocolCanvas.append(getUserMode())  
			  		  .append("|")
			  		  .append(GUPPI_UI_CANVAS_CLEAR);
		sendMessage(protocolCanvas.toString());
		protocolCanvas.setLength(0);
	}
	
	private void sendBrushColorData() {
		Log.d(TAG_NAME, "R = " + Color.red(color) + ", g = " + Color.green(color) + ", b = " + Color.blue(color));
		// The color is sent as "rgb(r, g, b)" with the alpha dropped, e.g. 0xFFFF8A00 becomes
		// "rgb(255, 138, 0)".
		protocolCanvas.append(getUserMode())  
					  .append("|")
					  .append(GUPPI_UI_CANVAS_BRUSH_COLOR)
					  .append("|")
					  .append("rgb(" + Color.red(color) + ", " + Color.green(color) + ", " + Color.blue(color) + ")");
		sendMessage(protocolCanvas.toString());
       	protocolCanvas.setLength(0);
	}
	
	private void sendBrushThicknessData() {
		// Sends the thickness as a plain integer, the same value the seek bar produced.
		protocolCanvas.append(getUserMode())  
					  .append("|")
					  .append(GUPPI_UI_CANVAS_BRUSH_THICKNESS)
					  .append("|")
					  .append(thickness);
		sendMessage(protocolCanvas.toString());
       	protocolCanvas.setLength(0);
	}
	
	private void sendEraserData() {
		protocolCanvas.append(getUserMode())  
					  .append("|")
					  .append(GUPPI_UI_CANVAS_ERASER);
		sendMessage(protocolCanvas.toString());
       	protocolCanvas.setLength(0);
	}
	
	private void goToMain() {
		// Carries imageURL from the latest save in this instance, or the text "null" if there has
		// been none.
		protocolCanvas.append(getUserMode())  
  					  .append("|")
  					  .append(GUPPI_UI_CANVAS_GO_TO_MAIN)
  					  .append("|")
  					  .append(imageURL);
        sendMessage(protocolCanvas.toString());
        protocolCanvas.setLength(0);
	}
	
	private void sendDone() {
		// Runs only after the upload that follows a save has finished, and sends imageURL so the
		// receiver can find the saved picture.
		protocolCanvas.append(getUserMode())  
			  		  .append("|")
			  		  .append(GUPPI_UI_CANVAS_DONE)
			  		  .append("|")
			  		  .append(imageURL);
		sendMessage(protocolCanvas.toString());
		protocolCanvas.setLength(0);
	}
}
