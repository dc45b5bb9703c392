/*
 * Shows a full-screen splash layout and, once the activity resumes, posts a delayed message that
 * opens MainActivity and finishes the splash. Pausing cancels that message, dismisses any exit
 * dialog and finishes the activity, so the timer never fires after the user leaves. An animation
 * listener and a video completion callback open the same main screen by other routes. playVideo
 * expects videoView to be set and splash.mp4 to be in the app's files directory, which in2file can
 * produce from a raw resource. The overridden UI and touch callbacks do nothing here.
 */
package com.jalroro.b2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.jalroro.guppi.Guppi;

import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends Guppi {
	/**
	 * The anonymous handler, listeners and callbacks use self to reach the activity instead of
	 * their own this.
	 */
	private SplashActivity self = this;
	private LinearLayout splashLayout = null;
	private CustomVideoView videoView = null;
	private Animation fadeOut = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ready();
		self.setContentView(R.layout.splash);
		
		splashLayout = (LinearLayout)self.findViewById(R.id.splash_layout);
		
		// FLAG_FORCE_NOT_FULLSCREEN is cleared first so it cannot cancel the fullscreen flag set
		// next.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// move on to the main screen after a short delay
		handler.sendEmptyMessageDelayed(0, 800);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dropping pending message 0 stops the delayed launch of MainActivity once the splash is
		// no longer in front.
		handler.removeMessages(0);
		
		if(dialogExit != null && dialogExit.isShowing()){
			dialogExit.dismiss();
		}
		
		dialogExit = null;
		btnExitOk = null;
		
		// Finishing here keeps the splash out of the back stack.
		self.finish();
	}
	
	public Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			// Only what == 0 is handled; other messages are ignored.
			switch(msg.what){
				case 0:
					Intent intent = new Intent( self, MainActivity.class );
					startActivity( intent );
					self.finish();
					break;
			}
		}
	};
	
	Animation.AnimationListener listenerAnimation = new Animation.AnimationListener(){
		@Override
		public void onAnimationStart(Animation anim) {
		}
	
		@Override
		public void onAnimationRepeat(Animation anim) {
		}
	
		@Override
		public void onAnimationEnd(Animation anim) {
			Intent intent = new Intent( self, MainActivity.class );
			startActivity( intent );
			self.finish();
		}
	};
	
	public boolean onTouchEvent(MotionEvent event){
		return super.onTouchEvent( event );
	}
	
	public void animate(){
	}
	
	public void playVideo(){
		String path = null;
		
		try {
			path = "splash.mp4";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The bare file name becomes an absolute path inside the app's private files directory,
		// the same place openFileOutput writes to.
		path = self.getFilesDir().getAbsolutePath() + "/" + path;
		
		videoView.setVideoPath( path );
		videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent intent = new Intent( self, MainActivity.class );
				startActivity( intent );
				finish();
			}
		});
		
		videoView.start();
	}
	
	@Override
	public void changeUI( int state ){
		
	}
	
	@Override
	public void setTitles( String[] titles ){
		
	}
	
	@Override
	public void isLoginFacebook( boolean isLogin ){
		
	}
	
	@Override
	public void onTouchDownEvent(float x, float y) {
		
	}

	@Override
	public void onTouchUpEvent(float x, float y) {
	    
	}

	@Override
	public void onTouchMoveEvent(float x, float y) {
		
	}
	
	@Override
	protected void setStateOfDirection(int mode, boolean loc) {
		
	}
	
	private void raw2file( final int resFile, final String toPath ) throws Exception{
		InputStream in = self.getResources().openRawResource(resFile);
		in2file(in, toPath);
		return;
	}

	@SuppressLint("WorldReadableFiles")
	private void in2file( InputStream in, final String toPath ) throws Exception{
		// The copy uses 1024-byte chunks, so a 2500-byte resource is written as 1024, 1024 and
		// then 452 bytes before read returns -1.
		byte[] buffer = new byte[1024];
		int size = 0;
		OutputStream out = null;
		
		try{
			out = self.openFileOutput( toPath, MODE_WORLD_READABLE );
			
			while ( (size = in.read( buffer )) > 0 ){
				out.write(buffer, 0, size);
			}
			
			out.close();
			in.close();
			// Setting out and in to null after closing them means the finally block only closes
			// streams left open by an exception.
			out = null;
			in = null;
			buffer = null;
		}catch ( Exception err ){
			throw err;
		}finally{
			try {
				if ( in != null ) in.close();
				if( out != null ) out.close();
			} catch (Exception e2) {}
		}
		
		return;
	}
	
	@Override
	public void setImageFromServer(String message, String filePath) { }

	@Override
	public void finishSavingImage(String entry_idx) {
		
	}
}//end of class
