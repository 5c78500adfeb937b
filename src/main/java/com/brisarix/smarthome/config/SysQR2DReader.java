/*
 * Reads a QR code through the legacy camera API, writes the decoded settings into the default
 * SharedPreferences, calls talk.setConfig and closes. The surface callbacks drive the camera:
 * surfaceCreated opens it and binds the preview, surfaceChanged starts the preview with this
 * activity as the frame callback and arms a refocus every 3 seconds, and surfaceDestroyed or
 * onStop releases it. Each preview frame goes to ZXing until a result has at least two
 * "|"-separated sections, and bResult then makes later frames do nothing.
 */
package com.brisarix.smarthome.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.ixdavo.v700.talk;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.galnorex.ble.R;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

public class SysQR2DReader extends Activity implements SurfaceHolder.Callback, PreviewCallback {

	private SurfaceView mPreview = null;
	private Camera mCamera;
	private Handler mTimer;
	private SurfaceHolder mSurfaceHolder;
	private TimerRunable mTimerRun;
	private SharedPreferences.Editor sys_edit = null;
	/**
	 * Set once a usable code is found; frames that arrive before finish() takes effect are then
	 * skipped.
	 */
	private Boolean bResult = false;
	/**
	 * One reader is reused for every frame and reset after each attempt in the finally block.
	 */
	private MultiFormatReader qrReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_config_qrcode);
		sys_edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		mPreview = (SurfaceView) findViewById(R.id.system_config_qrcode_preview);
		mSurfaceHolder = mPreview.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		mSurfaceHolder.addCallback(this);
		// Camera preview surfaces need the push-buffer type on older Android releases; newer
		// releases set it themselves and ignore this call.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mTimer = new Handler();
		mTimerRun = new TimerRunable();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mCamera != null) {
			// The frame callback is removed before release so that no frame arrives for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!bResult) {
			if (!this.isFinishing()) {
				Result result;
				// Width and height come from the camera's current preview size; in the default
				// NV21 preview format the first width*height bytes are the luminance plane, which
				// is all that the source reads.
				Size size = mCamera.getParameters().getPreviewSize();
				mCamera.setDisplayOrientation(90);
				int width = size.width;
				int height = size.height;

				// The crop covers the whole frame with no horizontal flip.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
				BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					// A frame with no readable code throws ReaderException, which is ignored so
					// that the next frame tries again.
					result = qrReader.decodeWithState(binaryBitmap);
					if (result != null) {
						// Msg是解码结果：SIP代理|楼栋,单元,楼层,房号,同步号,管理服务器IP
						String Msg = result.getText();
						Log.e("QR2D Text: ", Msg);
						StringTokenizer st = new StringTokenizer(Msg, "|");
						String[] parts = new String[64];
						int i = 0;

						// At most 64 sections are kept; "A|B", for example, leaves i at 2.
						while (st.hasMoreTokens() && i < parts.length) {
							parts[i] = st.nextToken();
							i++;
						}

						// At least two sections are needed, and only the first two are used.
						if (i >= 2) {
							bResult = true;

							// The first section is split on commas, and only its first item is
							// stored, as sip.proxy.ip.
							StringTokenizer st2 = new StringTokenizer(parts[0], ",");
							String[] parts2 = new String[128];
							i = 0;
							while (st2.hasMoreTokens() && i < parts2.length) {
								parts2[i] = st2.nextToken();
								i++;
							}
							sys_edit.putString("sip.proxy.ip", parts2[0]);

							// The first six comma items of the second section go in order to
							// building, unit, floor, family, sync and the management server IP.
							st2 = new StringTokenizer(parts[1], ",");
							parts2 = new String[128];
							i = 0;
							while (st2.hasMoreTokens() && i < parts2.length) {
								parts2[i] = st2.nextToken();
								i++;
							}
							sys_edit.putString("talk.building", parts2[0]);
							sys_edit.putString("talk.unit", parts2[1]);
							sys_edit.putString("talk.floor", parts2[2]);
							sys_edit.putString("talk.family", parts2[3]);
							sys_edit.putString("talk.sync", parts2[4]);
							sys_edit.putString("manage.server.ip", parts2[5]);
							// The commit is synchronous and completes before talk.setConfig runs
							// with this activity as its context.
							sys_edit.commit();
							talk.setConfig(this);
							Toast.makeText(this, "The configuration information has been successfully updated", Toast.LENGTH_LONG).show();
							finish();
						}
					}
				} catch (ReaderException e) {
				} finally {
					qrReader.reset();
				}

			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			// The preview restarts on every surface change, and one autofocus request is sent
			// straight away.
			mCamera.stopPreview();
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
			mCamera.autoFocus(null);
			// 自动聚焦
			Parameters param = mCamera.getParameters();
			List<String> focusModes = param.getSupportedFocusModes();
			// The focus mode and the 3-second refocus timer are set only when the camera lists
			// "auto" focus; without it the preview runs without refocusing.
			if (focusModes.contains("auto")) {
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				mCamera.setParameters(param);
				mTimer.postDelayed(mTimerRun, 3000);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) {
			// Camera.open() returns null when the device has no back-facing camera, and the
			// activity then closes.
			mCamera = Camera.open();
			if (mCamera == null) {
				finish();
				return;
			}
			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException e) {
				// When binding fails, the camera is released and set to null, so surfaceChanged
				// starts no preview.
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	// 每3秒定时自动聚焦
	public class TimerRunable implements Runnable {
		/**
		 * Schedules itself again before focusing, so it repeats every 3 seconds until it finds
		 * mCamera null, at which point it stops by not rescheduling.
		 */
		public void run() {
			if (mCamera != null) {
				mTimer.postDelayed(this, 3000);
				// 自动聚焦
				mCamera.autoFocus(null);
			}
		}
	}
}
