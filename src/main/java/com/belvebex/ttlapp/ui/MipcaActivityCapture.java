/*
 * Decodes QR codes from the camera preview with ZXing's QRCodeReader and opens ScanWebResult with
 * the decoded text. The camera is open only while the activity is resumed and the surface exists.
 * onResume registers the surface callback and opens the camera if the surface is already there,
 * surfaceCreated opens it otherwise, and onPause releases it. Frames without a code are ignored;
 * the first decoded frame stops the callbacks and passes its text on under "resultaddress".
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.js87311111.yyl.R;

/**
 * 扫描二维码，打开扫描到的网址
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	Camera camera;
	private SurfaceHolder holder;
	/**
	 * Stops the camera from being opened twice; it is cleared in surfaceDestroyed so the next
	 * surfaceCreated opens the camera again.
	 */
	private boolean hasSurface = false;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		findViewById(R.id.top_lift_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		holder.addCallback(this);
		if (hasSurface) {
			initCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no frame reaches a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		holder.removeCallback(this);
	}

	private void initCamera() {
		try {
			camera = Camera.open();
			// Rotates only the on-screen preview for portrait; the frame data sent to the decoder
			// is not rotated.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			// If the camera cannot be opened, a toast is shown and the screen closes.
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result;
		try {
			// The whole frame is used: the crop starts at 0,0, covers the full preview size and is
			// not mirrored, and only the leading luminance plane of the preview data is read.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false))));
		} catch (ReaderException e) {
			// A frame without a code just returns and waits for the next frame; finally resets the
			// reader after every frame, whether or not it found a code.
			return;
		} finally {
			reader.reset();
		}
		// The callback is removed first, so later frames cannot start a second result screen.
		camera.setPreviewCallback(null);
		Intent intent = new Intent(this, ScanWebResult.class);
		intent.putExtra("resultaddress", result.getText());
		startActivity(intent);
		finish();
	}
}
