/*
 * Custom view drawing a 270-degree gauge: a gray background arc and a colored arc whose length is
 * currentValue as a share of totalValue. The two paints share stroke width and round caps, and the
 * view is always measured as a square.
 */
package com.solnonix.qzsport.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.solnonix.qzsport.R;

/** 首页热量圆弧: 当天热量相对目标热量 */
public class HomeArc extends View {

	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;

	private float totalValue = 500;
	private float currentValue;
	private Paint bgPaint;
	private Paint fgPaint;
	private RectF oval = new RectF();

	public HomeArc(Context context) {
		super(context);
		float stroke = 10 * context.getResources().getDisplayMetrics().density;
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(stroke);
		bgPaint.setStrokeCap(Paint.Cap.ROUND);
		bgPaint.setColor(context.getResources().getColor(R.color.line_gray));
		fgPaint = new Paint(bgPaint);
		fgPaint.setColor(context.getResources().getColor(R.color.walk_color));
	}

	/**
	 * Neither setter redraws; a new value shows on the next onDraw.
	 */
	public void setTotalValue(float totalValue) {
		this.totalValue = totalValue;
	}

	public void setCurrentValue(float currentValue) {
		this.currentValue = currentValue;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a size limit the width is 200dp and the height follows the width; the smaller
		// side wins, so a width of 600 px with an exact height of 400 px gives a 400 px square.
		int def = (int) (200 * getResources().getDisplayMetrics().density);
		int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? def
				: MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w
				: MeasureSpec.getSize(heightMeasureSpec);
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = bgPaint.getStrokeWidth() / 2;
		// Inset by half the stroke so the thick round-capped stroke is not clipped at the edges.
		oval.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, bgPaint);
		// Clamped to 0..1: 250 of 500 gives 0.5 and a 135-degree arc, values above the total give
		// the full 270, and a total of zero or less draws no foreground.
		float rate = totalValue > 0 ? Math.min(currentValue / totalValue, 1f) : 0;
		if (rate > 0) {
			canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * rate, false, fgPaint);
		}
	}
}
