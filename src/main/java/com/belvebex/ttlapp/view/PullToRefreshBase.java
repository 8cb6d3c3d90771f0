/*
 * Wraps a scrollable child view under a collapsible header and turns a downward drag into a
 * refresh request, but only while the child is at its top. onInterceptTouchEvent watches moves,
 * and once startDrag sees the finger past the touch slop it claims the gesture. From then on,
 * onTouchEvent sizes the header to half the pull distance through setHeaderHeight. Releasing at or
 * past the full header height calls startRefreshing, which pins the header open and calls the
 * listener. The owner must then call onPullDownRefreshComplete to collapse the header and allow
 * the next refresh, since mRefreshing blocks new drags until then.
 */
package com.belvebex.ttlapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.js87311111.yyl.R;

/**
 * 下拉刷新容器：头部 + 可刷新的视图
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The owner registers these with setOnRefreshListener; startRefreshing calls
	 * onPullDownToRefresh once per refresh, and not again until onPullDownRefreshComplete has
	 * cleared mRefreshing.
	 */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The header grows by the pull distance divided by this, so a 100 px pull opens it by 50 px.
	 */
	private static final float FRICTION = 2.0f;
	/**
	 * Bit flag tested with &, so a mode attribute without this bit turns pulling off in both
	 * startDrag and onTouchEvent.
	 */
	private static final int MODE_PULL_DOWN = 0x1;

	private T mRefreshableView;
	private View mHeader;
	private View mHeaderContent;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private OnRefreshListener<T> mRefreshListener;
	private int mMode = MODE_PULL_DOWN;
	/**
	 * Full open height in pixels (60 dp). A header at least this tall counts as ready, and
	 * releasing it there starts a refresh.
	 */
	private int mHeaderHeight;
	private int mTouchSlop;
	/**
	 * Y of the last ACTION_DOWN. Pull distance is measured from here, so it includes the slop
	 * travelled before the drag began.
	 */
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;
	private boolean mRefreshing = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Vertical so that the header stacks above the child.
		setOrientation(VERTICAL);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			mMode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN);
			a.recycle();
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 2.0 this is 120 px, so with FRICTION the finger must travel 240 px to reach
		// the refresh point.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderContent = mHeader.findViewById(R.id.pull_to_refresh_header_content);
		mHeaderArrow = mHeader.findViewById(R.id.pull_to_refresh_header_arrow);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_header_progressbar);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.pull_to_refresh_header_time);
		// Height 0 keeps the header hidden until a drag or a refresh changes its layout params.
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		// Runs inside the base constructor, before any subclass field initializers, so
		// implementations must not rely on their own fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the child all the space the header leaves.
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/** 创建可以刷新的View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的View是否已滚到顶部 */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderTime.setText(label);
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** 页面取得WebView后开始第一次刷新 */
	public void resetAUTO() {
		// Posting defers the refresh until the current message finishes. The no-argument Handler
		// binds to the calling thread's Looper, so this must be called on a thread that has one.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		});
	}

	public void onPullDownRefreshComplete() {
		// Cleared before setHeaderHeight so that the header redraws with the arrow back and the
		// progress bar hidden.
		mRefreshing = false;
		setHeaderHeight(0);
	}

	private void startRefreshing() {
		// Guards against a second listener call while a refresh is already running.
		if (mRefreshing) {
			return;
		}
		// Set before setHeaderHeight so that the header shows the loading hint and progress bar
		// rather than the arrow.
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
		// For example, with a 120 px threshold a 119 px header shows the normal hint and a 120 px
		// one shows the ready hint with the arrow turned.
		boolean ready = height >= mHeaderHeight;
		mHeaderArrow.setVisibility(mRefreshing ? View.GONE : View.VISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		mHeaderHint.setText(mRefreshing ? R.string.pull_to_refresh_header_hint_loading
				: ready ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_header_hint_normal);
		// Hides the header's content whenever the header is fully collapsed.
		mHeaderContent.setVisibility(height > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Each new gesture resets its start point and drag flag here, because a child may consume
		// the DOWN before onTouchEvent sees it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialMotionY = event.getY();
			mIsBeingDragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			startDrag(event);
		}
		// Returning true takes the rest of the gesture away from the child and sends it to
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled or refreshing, events are not consumed, so they stay with the rest of the
		// hierarchy.
		if ((mMode & MODE_PULL_DOWN) == 0 || mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			// Claiming DOWN keeps the following MOVE and UP events coming to this view when no
			// child took them.
			return true;
		case MotionEvent.ACTION_MOVE:
			startDrag(event);
			if (mIsBeingDragged) {
				// Clamped at 0 so that moving back above the start point leaves the header closed.
				// For example, a 130 px pull gives a 65 px header.
				setHeaderHeight((int) Math.max(0, (event.getY() - mInitialMotionY) / FRICTION));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Decides by the header's current height: at a 120 px threshold, releasing at 119
				// px collapses the header and releasing at 120 px refreshes.
				if (mHeader.getLayoutParams().height >= mHeaderHeight) {
					startRefreshing();
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return false;
	}

	/** 在顶部向下拉过一定距离时开始拖动头部 */
	private void startDrag(MotionEvent event) {
		// Only a downward move beyond the slop, while the child reports it is at its top, can
		// start a drag, and only once per gesture.
		if (!mIsBeingDragged && (mMode & MODE_PULL_DOWN) != 0 && !mRefreshing
				&& event.getY() - mInitialMotionY > mTouchSlop && isReadyForPullDown()) {
			mIsBeingDragged = true;
		}
	}
}
