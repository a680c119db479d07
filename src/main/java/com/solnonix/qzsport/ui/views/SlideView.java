/*
 * Slide-to-confirm bar: a rounded track with centered text and a thumb, either the given bitmap or
 * a white circle as tall as the view. A drag that starts on the thumb moves it between 0 and
 * maxOffset; releasing at the far end calls onDone, and any other release or a cancel sends the
 * thumb back to the start. After onDone the thumb stays at the end until reset is called.
 */
package com.solnonix.qzsport.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 滑动确认条: 把图标拖到最右端即确认(onDone), 中途松手则回到起点 */
public class SlideView extends View {

	public interface SlideListener {
		void onDone();
	}

	private SlideListener listener;
	private Bitmap slideIcon;
	private String slideText = "";
	private float offset;
	private float downX;
	private boolean dragging;
	private Paint trackPaint;
	private Paint textPaint;
	private Paint thumbPaint;
	private RectF rect = new RectF();

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setColor(Color.argb(80, 0, 0, 0));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbPaint.setColor(Color.WHITE);
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	public void setSlideIcon(Bitmap bitmap) {
		slideIcon = bitmap;
		invalidate();
	}

	public void setSlideText(String text) {
		slideText = text == null ? "" : text;
		invalidate();
	}

	/** 图标回到起点 */
	public void reset() {
		offset = 0;
		dragging = false;
		invalidate();
	}

	private float thumbSize() {
		// Without an icon the thumb is a circle whose diameter is the view height.
		return slideIcon != null ? slideIcon.getWidth() : getHeight();
	}

	private float maxOffset() {
		return Math.max(0, getWidth() - thumbSize());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 只能从图标上开始拖动
			dragging = event.getX() >= offset && event.getX() <= offset + thumbSize();
			// Holds the finger's distance from the thumb's left edge so the thumb does not jump:
			// with width 300 and thumb 60, maxOffset is 240, and a touch at 30 followed by a move
			// to 200 gives offset 170.
			downX = event.getX() - offset;
			// Returning false for a touch off the thumb gives up the rest of the gesture.
			return dragging;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				offset = Math.max(0, Math.min(event.getX() - downX, maxOffset()));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an UP with the thumb at maxOffset counts; a cancel at the far end still resets.
			boolean done = dragging && offset >= maxOffset();
			dragging = false;
			if (done && event.getAction() == MotionEvent.ACTION_UP && listener != null) {
				listener.onDone();
			} else {
				reset();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		rect.set(0, 0, getWidth(), h);
		canvas.drawRoundRect(rect, h / 2, h / 2, trackPaint);
		float textY = h / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(slideText, getWidth() / 2f, textY, textPaint);
		if (slideIcon != null) {
			canvas.drawBitmap(slideIcon, offset, (h - slideIcon.getHeight()) / 2, null);
		} else {
			canvas.drawCircle(offset + h / 2, h / 2, h / 2, thumbPaint);
		}
	}
}
