// Stand-in for the Baidu map SDK: map point <-> view pixel, a plain linear projection around the centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapView view;
	private final MapStatus status;

	Projection(MapView view, MapStatus status) {
		this.view = view;
		this.status = status;
	}

	// degrees per pixel at this zoom (256-pixel tiles)
	private double scale() {
		return 360.0 / (256 * Math.pow(2, status.zoom));
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(view.getWidth() / 2.0 + (ll.longitude - status.target.longitude) / scale()),
				(int) Math.round(view.getHeight() / 2.0 - (ll.latitude - status.target.latitude) / scale()));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(status.target.latitude - (p.y - view.getHeight() / 2.0) * scale(),
				status.target.longitude + (p.x - view.getWidth() / 2.0) * scale());
	}
}
