// Stand-in for the Baidu map SDK: a plain view that draws the markers of its BaiduMap around the centre
// (no map tiles) and passes a tap on a marker to the marker click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub; the Baidu SDK's MapView pauses its map rendering in onPause.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Projection projection = map.getProjection();
		for (Overlay overlay : map.overlays) {
			Marker marker = (Marker) overlay;
			if (marker.options.icon == null) {
				continue;
			}
			Bitmap icon = BitmapFactory.decodeResource(getResources(), marker.options.icon.resId);
			if (icon != null) {
				Point p = projection.toScreenLocation(marker.getPosition());
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
			}
		}
	}

	/**
	 * Only marker taps are handled here; unlike the Baidu SDK's map, drags and pinches never pan
	 * or zoom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
			Projection projection = map.getProjection();
			int touch = getResources().getDisplayMetrics().densityDpi / 5;
			for (Overlay overlay : map.overlays) {
				Point p = projection.toScreenLocation(((Marker) overlay).getPosition());
				if (Math.abs(p.x - event.getX()) < touch && Math.abs(p.y - touch / 2 - event.getY()) < touch) {
					return map.markerClickListener.onMarkerClick((Marker) overlay);
				}
			}
		}
		return true;
	}
}
