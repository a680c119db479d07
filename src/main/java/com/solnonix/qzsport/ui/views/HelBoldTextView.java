/*
 * TextView that draws its text in a bold condensed font from the app's assets. Every constructor
 * ends in init, and the typeface is loaded by the first instance and then shared by all later ones
 * through a static field.
 */
package com.solnonix.qzsport.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** Helvetica Neue 粗体字体的TextView */
public class HelBoldTextView extends TextView {

	private static Typeface typeface;

	public HelBoldTextView(Context context) {
		super(context);
		init(context);
	}

	public HelBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HelBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "font/HelveticaNeueLTPro-BdCn.ttf");
		}
		setTypeface(typeface);
	}
}
