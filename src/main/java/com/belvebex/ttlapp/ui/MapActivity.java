/*
 * Shows the item's title and picture above a Baidu map centred at zoom 18 on goPageInfo's
 * coordinates, with one marker placed there. initPage first binds the views and loads the picture,
 * then sets the camera, adds the marker and wires the click handlers. The map view's pause, resume
 * and destroy are passed on from the activity's own lifecycle. Tapping the detail panel hides it,
 * and the back arrow closes the activity.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.belvebex.ttlapp.util.Utils;

/**
 * Shows one marker at goPageInfo's coordinates. The "goPageInfo" extra is required, since initPage
 * reads it without a null check.
 */
public class MapActivity extends Activity implements OnGetGeoCoderResultListener ,View.OnClickListener
{
	
	private MapView mapView;
	private BaiduMap mBaiduMap;
	private ImageView top_lift_back;
	private TextView top_title;
	private RelativeLayout map_detail_layout;
	private ImageView map_img;
	private TextView map_text;
	WebGoPageInfo goPageInfo;
	boolean isFirstLoc = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra("goPageInfo");
		initPage();
	}
	// 初始化页面
	private void initPage() {
		// 初始化地图
		mapView = (MapView) findViewById(R.id.bmapView);
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("地图详细");
		
		map_detail_layout = (RelativeLayout) findViewById(R.id.map_detail_layout);
		map_img = (ImageView) findViewById(R.id.map_img);
		map_text = (TextView) findViewById(R.id.map_text);
		
		map_text.setText(goPageInfo.getContentTitle());
		
		String imageurl = goPageInfo.getListPic();
		// The file name is worked out before the URL is checked and is passed to the loader
		// together with the URL.
		String fileName = Utils.getFileName(imageurl);
		if(imageurl != null && !imageurl.trim().equals("")) {
        	// A bitmap returned at once is shown directly; the callback sets the image whenever
        	// the loader delivers one later.
        	Bitmap cachedImage = AsyncImageLoader.getInstance().loadBitmap(MapActivity.this, imageurl, fileName, false, new AsyncImageLoader.ImageCallback() {

    			@Override
    			public void imageLoaded(Bitmap bitmap, String imageurl) {
    				if(map_img!= null && bitmap != null) {
    					map_img.setImageBitmap(bitmap);
			                }
    			}
    		});

    		if(cachedImage != null) {
    			map_img.setImageBitmap(cachedImage);
    		}
        }
		mBaiduMap = mapView.getMap();
		LatLng center = new LatLng(goPageInfo.getLatitude(),goPageInfo.getLongitude());
		// The camera is centred on the same point where initOverlay places the marker.
		MapStatus mMapStatus = new MapStatus.Builder()
		.target(center)
		.zoom(18)
		.build();
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(msu);
		initOverlay();
		// The point above the marker is found by moving it 47 px up in screen coordinates and
		// converting it back. Returning true marks the tap as handled.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Button button = new Button(getApplicationContext());
					LatLng ll = marker.getPosition();
					Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					p.y -= 47;
					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(
							p);
				return true;
			}
		});
		top_lift_back.setOnClickListener(this);
		map_detail_layout.setOnClickListener(this);
	}
	private InfoWindow mInfoWindow;
	/**
	 * Built once, when the instance is created, and shared by every marker that initOverlay adds.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	private Marker mMarker;
	public void initOverlay() {

		// add marker overlay
		
		LatLng point = new LatLng(goPageInfo.getLatitude(),goPageInfo.getLongitude());
		// zIndex 5 draws the marker above overlays with a lower index.
		OverlayOptions markerOptions = new MarkerOptions().position(point).icon(markerIcon)
				.zIndex(5);
		mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);

		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Shows the marker's new latitude and longitude once a drag ends.
				Toast.makeText(
						MapActivity.this,
						"拖拽结束，新位置：" + marker.getPosition().latitude + ", "
								+ marker.getPosition().longitude,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onMarkerDragStart(Marker marker) {
			}
		});
	}

	@Override
	protected void onPause() {
		// The map view is paused before the activity itself.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The location layer is turned off before the map view is destroyed. The field is then
		// cleared.
		mBaiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	// 清空地图上的所有Marker
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	// 重新添加Marker
	public void resetOverlay(View view) {
		// Clearing first keeps a single marker; running initOverlay alone would add a second one
		// at the same point.
		clearOverlay(null);
		initOverlay();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or any error code shows a toast and leaves the map as it is.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// All overlays, the marker included, are removed before the address is shown.
		mBaiduMap.clear();
		Toast.makeText(MapActivity.this, result.getAddress(), Toast.LENGTH_LONG)
		.show();
		String province=result.getAddressDetail().province.toString();
		
	}
	
	@Override
	public void onClick(View v) {
		// The panel is hidden with GONE, so the map below it takes back its space.
		switch(v.getId()){
		case R.id.map_detail_layout:
			map_detail_layout.setVisibility(View.GONE);
			break;
		case R.id.top_lift_back:
			finish();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
