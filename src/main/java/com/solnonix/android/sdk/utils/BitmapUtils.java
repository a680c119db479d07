/*
 * Draws a 100×100 progress ring for a percentage. The steps are a grey ring of radius 45 around
 * (50, 50), the text "rate%" centred horizontally, and a white arc over the ring for the part that
 * is done.
 */
package com.solnonix.android.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapUtils {
	public static Bitmap generateCalRateBitmap(int rate) {
		// Stroke width of 10 px for both the grey ring and the white arc.
		int stroke_width = 80 / 8;
		int center = 40 + 10;
		// 圆心坐标
		int cx = center;
		int cy = center;
		// 圆的半径
		int radius = center - 5;
		// 字体大小
		float drawTextSize = 25;
		int width = 100, height = 100, color = Color.argb(255, 255, 255, 255);
		// 创建一个图像
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int col_bg = Color.parseColor("#3C4B47");
		// 笔刷
		Paint paint = new Paint();
		paint.setColor(col_bg);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke_width);
		paint.setAntiAlias(true);
		// 画圆
		canvas.drawCircle(cx, cy, radius, paint);
		// 定义一个画图的笔刷
		Paint drawPaint = new Paint();
		drawPaint.setStrokeWidth(2);
		drawPaint.setColor(Color.parseColor("#959595"));
		drawPaint.setTextSize(drawTextSize);
		drawPaint.setAntiAlias(true);
		drawPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// 设置文字的起点
		// 获取文本的长度
		float textWidth = drawPaint.measureText(rate + "%");
		// 开始绘制文本
		canvas.drawText(rate + "%", (cx - textWidth / 2f),
				(cy + 12), drawPaint);
		// 设置画笔
		paint.setStrokeWidth(stroke_width);
		paint.setColor(color);
		// 圆弧的位置
		RectF oval = new RectF(5, 5, 95, 95);
		paint.setStyle(Paint.Style.STROKE);
		// 开始绘制弧
		canvas.drawArc(oval, -90, (rate * 360 / 100), false, paint);
		canvas.save();
		return bitmap;
	}
}
