/*
 * TextView that draws its text in a thin font from the app's assets. Every constructor calls init,
 * which loads the typeface once into a static field shared by all instances and then applies it.
 */
package com.solnonix.qzsport.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** Helvetica Neue Thin 字体的TextView */
public class HelTextView extends TextView {

	private static Typeface typeface;

	public HelTextView(Context context) {
		super(context);
		init(context);
	}

	public HelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HelTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "font/HelveticaNeueThin.ttf");
		}
		setTypeface(typeface);
	}
}
