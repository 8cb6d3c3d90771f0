/*
 * Inserts a header above its list child and turns a downward drag that starts with the list at its
 * top into a pull. onInterceptTouchEvent detects the pull, onTouchEvent sizes the header to half
 * the finger travel, and release either starts a refresh or collapses the header. setHeader is the
 * only place the header's height, arrows, progress and tip are set, based on that height and the
 * refreshing flag. While refreshing, new pulls are refused until onRefreshFinished is called.
 */
package com.belvebex.ttlapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js87311111.yyl.R;

/**
 * Holds a list (its child) under a pull-down header. Pulling the list down from its top further than
 * the header's height and letting go calls pullRefreshing; onRefreshFinished hides the header again.
 */
public class ListViewPullRefresh extends LinearLayout {

	public interface PullRefreshListener {
		void pullRefreshing(boolean isInThread);
	}

	private PullRefreshListener listener;
	private View header, arrowDown, arrowUpper, progress;
	private TextView tip;
	private int headerHeight, touchSlop;
	private float startY;
	private boolean pulling, refreshing;

	public ListViewPullRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.listview_pull_to_refresh, this, false);
		tip = (TextView) header.findViewById(R.id.top_tip);
		arrowDown = header.findViewById(R.id.top_arrow_down);
		arrowUpper = header.findViewById(R.id.top_arrow_upper);
		progress = header.findViewById(R.id.top_progress);
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header takes index 0, so the list must be the layout's second child, which is the
		// one listAtTop reads.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		setHeader(0);
	}

	public void setOnPullRefreshListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	/** Called on the UI thread when the requested page has been shown. */
	public void onRefreshFinished() {
		refreshing = false;
		setHeader(0);
	}

	private boolean listAtTop() {
		View child = getChildAt(1);
		if (!(child instanceof AbsListView)) {
			return false;
		}
		AbsListView list = (AbsListView) child;
		// An empty list counts as at the top; otherwise the first item must be showing and not
		// scrolled above the top padding.
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && ev.getY() - startY > touchSlop && listAtTop()) {
			// A pull starts only on a downward move past the touch slop. Once pulling is true,
			// returning it takes the rest of the gesture away from the list.
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		// Half the finger travel. At density 2 the header is 120 px, so a 250 px drag gives 125
		// and refreshes on release, while a 200 px drag gives 100 and collapses.
		int distance = (int) ((ev.getY() - startY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeader(Math.max(distance, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (distance >= headerHeight) {
				// Set before setHeader so the progress view and loading tip show instead of an
				// arrow; it stays true until onRefreshFinished.
				refreshing = true;
				setHeader(headerHeight);
				if (listener != null) {
					// Called from the touch handler on the UI thread, with false.
					listener.pullRefreshing(false);
				}
			} else {
				setHeader(0);
			}
			break;
		}
		return true;
	}

	/** Shows the header at the given height, with the arrow, tip or progress its state calls for. */
	private void setHeader(int height) {
		// Capped at twice the header height, so long drags stop stretching it.
		header.getLayoutParams().height = Math.min(height, headerHeight * 2);
		header.setVisibility(height == 0 ? GONE : VISIBLE);
		boolean release = height >= headerHeight;
		arrowDown.setVisibility(!refreshing && !release ? VISIBLE : GONE);
		arrowUpper.setVisibility(!refreshing && release ? VISIBLE : GONE);
		progress.setVisibility(refreshing ? VISIBLE : GONE);
		tip.setText(refreshing ? "正在加载..." : release ? "松开加载更多" : "下拉加载更多");
		header.requestLayout();
	}
}
