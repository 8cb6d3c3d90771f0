/*
 * Draws a pill-shaped track, green when checked and grey when not, with a white knob at the right
 * or left end. It flips its state on each finger release. onTouchEvent consumes every event and
 * turns ACTION_UP into performClick, so accessibility clicks and real taps share one path: toggle,
 * redraw, then notify the listener.
 */
package com.belvebex.ttlapp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮: a two-state switch. A tap flips it and tells the listener; setCheck only sets the state.
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void onChanged(boolean checkState, View v);
	}

	private boolean checked = false;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheck(boolean isChecked) {
		checked = isChecked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 52 by 28 dp, for example 104 by 56 px at density 2, but resolveSize lets an
		// exact or smaller parent size win.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth();
		rect.set(0, 0, w, h);
		paint.setColor(checked ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob's radius is 3 px less than half the height, which leaves a thin rim of track
		// around it; its centre sits half a height from the chosen end.
		canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Returning true for ACTION_DOWN is what makes the later ACTION_UP arrive here.
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.onChanged(checked, this);
		}
		return true;
	}
}
