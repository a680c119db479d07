/*
 * Draws a pie chart of HeatEntity slices on a light grey disc, with each slice labelled by its
 * name and percent near the middle of its arc. uploadHeatsData stores the list and asks for a
 * redraw. onDraw then walks the list in order, adding up the earlier percents to find where each
 * slice starts, and treats percents as parts of 100, mapped onto 360 degrees. The text setters
 * update the shared textPaint, which onDraw reuses for every label.
 */
package com.solnonix.qzsport.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.solnonix.qzsport.R;
import com.solnonix.qzsport.entity.HeatEntity;

import java.util.List;

public class RoundDistributionView extends View {
	
	private Paint           paint=  new Paint();
	private int             windowWidth;
	private int             beginDegree;
	private int             textColor;
	private float           textSize;
	private Paint           textPaint;

	
	/**
	 *  排期信息
	 */
	private List<HeatEntity> mHeatsData;
	
	public RoundDistributionView(Context context) {
		this(context, null);
	}

	public RoundDistributionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundDistributionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		paint.setColor( Color.LTGRAY );
		windowWidth = context.getResources().getDisplayMetrics().widthPixels;
		
		// 获取自定义属性变量（按 RoundProgressBar 中的索引）
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		// When the attributes are absent, the text is white, its size is 24 pixels and the chart
		// starts at 0 degrees.
		textColor     = mTypedArray.getColor(8, Color.WHITE);
		textSize      = mTypedArray.getDimension(9, 24f );
		beginDegree   = mTypedArray.getInt(10, 0);
		mTypedArray.recycle();
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize( textSize );
		textPaint.setColor(    textColor );
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The same value is both the x and the y of the centre, and it and the radius come from
		// the screen width rather than the view's measured size.
		int centre = windowWidth / 2;// 获取圆心的x坐标
		int radius = windowWidth / 3;
		
		/**
		 * 画最外圆弧周边
		 */
		paint.setColor( Color.LTGRAY ); // the last draw left the last slice colour in paint
		paint.setStyle(Paint.Style.FILL); // 设置实心
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius + 10, paint); // 中圆
		canvas.drawCircle(centre, centre, radius, paint); // 小圆
		
		Log.e("log", centre + "" );
		
		/**
		 * 外圆边框
		 */
		RectF oval = new RectF(centre - radius,centre - radius, centre+ radius, centre + radius);
				
		paint.setStyle(Paint.Style.FILL_AND_STROKE);		// 设置实心
		
		// With no list set, only the grey disc is drawn.
		if ( mHeatsData != null) {
			for ( int i = 0; i < mHeatsData.size(); i++) {
				HeatEntity heatEntity = mHeatsData.get(i);
				
				paint.setColor(heatEntity.displayColor);
				/**
				 * 开始刻度数
				 */
				int startPosition = 0,
					endPosition = 0;
				// Sums the percents of the slices before this one, so startPosition is where this
				// slice begins and endPosition is that plus its own percent; with percents 20 then
				// 30, the second slice starts at 72 degrees and sweeps 108.
				for (int j = 0; j < i; j++) {
					startPosition += mHeatsData.get(j).percent;
					endPosition  += mHeatsData.get(j).percent;
				}
				endPosition  += heatEntity.percent;
				Log.e("log", "开始度数====" +startPosition *360 / 100 + " 弧度===="
								+ heatEntity.percent * 360 / 100 + " 颜色："+ i);
				canvas.drawArc(oval, beginDegree + startPosition *360 / 100,
						heatEntity.percent * 360 / 100, true, paint);
				
				
				/**
				 * ----------------  下面是绘制百分比  ----------------
				 */
				// 字符设置为粗体
				textPaint.setStrokeWidth( 0 );
				textPaint.setTypeface( Typeface.DEFAULT_BOLD );
				
				// 计算文字长度(像素)
				String mTempText = heatEntity.displayName + ":" + heatEntity.percent + "%";
				float f_textWidth = textPaint.measureText(mTempText); 
				
				// 原则上是把每个百分比that扇形居中，用圆对应度数的position计算
				int   color_arc_CenterPos   = beginDegree + ( ( startPosition + endPosition )*360 / 2 ) /100;
				float ft_x = (float)( centre - f_textWidth / 2.0 + radius * Math.cos(Math.toRadians( color_arc_CenterPos )) / 2.0 );
				float ft_y = (float)( centre + textSize  / 2.0   + radius * Math.sin(Math.toRadians( color_arc_CenterPos )) / 2.0 );
				
				canvas.drawText( mTempText, ft_x, ft_y , textPaint);
			
			}
		}
		
		
		
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(textColor);
		invalidate();
	}

	public float getTextSize() {
		return textSize;
	}

	/**
	 * Changing textPaint here lets the next onDraw pick up the new size without rebuilding the
	 * paint.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		textPaint.setTextSize(textSize);
		invalidate();
	}

	public int getBeginDegree() {
		return beginDegree;
	}

	public void setBeginDegree(int beginDegree) {
		this.beginDegree = beginDegree;
	}

	/**
	 * 接收传输的参数
	 * 
	 * @param list
	 */
	public void uploadHeatsData(List<HeatEntity> list) {
		// The list is kept by reference, so later changes to it appear on the next draw.
		this.mHeatsData = list;
		
		invalidate();
	}

}
