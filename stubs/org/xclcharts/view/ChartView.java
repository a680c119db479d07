// Stand-in for XCL-Charts (org.xclcharts.view.ChartView), part of a small working replacement of
// the chart library: a View that draws through render(Canvas) and pans the charts of bindChart()
// as a finger drags across it.
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.xclcharts.renderer.XChart;

import java.util.List;

public abstract class ChartView extends View {

	private float lastX;

	public ChartView(Context context) {
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void render(Canvas canvas);

	public abstract List<XChart> bindChart();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			List<XChart> charts = bindChart();
			for (int i = 0; charts != null && i < charts.size(); i++) {
				charts.get(i).pan(event.getX() - lastX);
			}
		}
		lastX = event.getX();
		invalidate();
		return true;
	}
}
