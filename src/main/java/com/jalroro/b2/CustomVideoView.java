/*
 * A plain VideoView for layouts to inflate; it adds only the constructor that inflation calls with
 * the XML attributes.
 */
package com.jalroro.b2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view that the splash screen plays its clip in.
 */
public class CustomVideoView extends VideoView {

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
