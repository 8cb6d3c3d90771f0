package com.belvebex.ttlapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that shows its sentences one after another, moving on to the next every two
 * seconds and starting again after the last.
 */
public class VerticalScrollTextView extends TextView {
	private List<Sentence> list = new ArrayList<Sentence>();
	private int index = 0;

	public VerticalScrollTextView(Context context) {
		super(context);
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(List<Sentence> list) {
		this.list = list;
		index = 0;
	}

	public void updateUI() {
		removeCallbacks(next);
		if (list.size() > 0) {
			setText(list.get(index % list.size()).getName());
			postDelayed(next, 2000);
		}
	}

	private Runnable next = new Runnable() {
		@Override
		public void run() {
			index++;
			updateUI();
		}
	};
}
