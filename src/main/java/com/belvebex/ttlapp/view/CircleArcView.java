/*
 * Draws a grey full ring with a red arc over it for the share of goods still left. The arc starts
 * at 12 o'clock and runs clockwise, and a label built once in the constructor is centred inside
 * the ring.
 */
package com.belvebex.ttlapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 限时秒杀剩余数量圆弧: 圆弧长度为剩余/总数, 中间显示剩余件数, 剩余为 0 时显示已抢光
 */
public class CircleArcView extends View {
	private int goodsLeft, total;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private String text;

	public CircleArcView(Context context, int goodsLeft, int total) {
		super(context);
		this.goodsLeft = goodsLeft;
		this.total = total;
		// The label and content description are fixed here; the counts cannot change after
		// construction.
		text = goodsLeft > 0 ? "剩余" + goodsLeft + "件" : "已抢光";
		setContentDescription(text);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stroke and text size scale with width: at 240 px wide the stroke is 20 px and the text
		// 40 px.
		float stroke = getWidth() / 12f;
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, -90, 360, false, paint);
		if (goodsLeft > 0 && total > 0) {
			paint.setColor(Color.RED);
			// The sweep is left/total of 360 degrees, so 30 of 120 gives 90. A count above total
			// is capped to a full circle, and a zero total skips the arc so nothing divides by
			// zero.
			canvas.drawArc(oval, -90, 360f * Math.min(goodsLeft, total) / total, false, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(goodsLeft > 0 ? Color.RED : Color.GRAY);
		paint.setTextSize(getWidth() / 6f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative, so this baseline puts the text's vertical middle at half the height.
		canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
