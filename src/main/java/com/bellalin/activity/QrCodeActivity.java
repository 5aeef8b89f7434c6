/*
 * Opens the camera in onResume and releases it in onPause, so mCamera is only non-null between
 * those two calls. The SurfaceView added in onCreate starts the preview once its surface exists.
 * From then on, every preview frame goes to onPreviewFrame, which passes the luminance plane to
 * ZXing's QRCodeReader. The first frame that decodes releases the camera and finishes with the
 * text. When no camera can be opened, the activity shows a toast and finishes with
 * RESULT_CANCELED.
 */
package com.bellalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellalin.R;
import com.bellalin.application.BellalinApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the rear camera's preview and decodes its frames as QR codes. The first code found is
 * returned as the "qr_code" extra with RESULT_OK.
 */
public class QrCodeActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback
{
	private static final boolean D = true;
	private static final String TAG = "QrCodeActivity";
	/**
	 * Static, so every instance shares it and each onCreate sets it again; it is used only for the
	 * toast shown when no camera opens.
	 */
	private static BellalinApplication mAppContext;

	private Camera mCamera;
	/**
	 * One reader serves every frame; the finally block in onPreviewFrame resets it so state from
	 * one decode never carries into the next.
	 */
	private QRCodeReader mReader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mAppContext = BellalinApplication.getAppContext();

		setContentView(R.layout.activity_qr_code);
		((TextView) findViewById(R.id.scanText)).setText(R.string.scan_qr_instructions);

		SurfaceView preview = new SurfaceView(this);
		// The activity is the holder's callback, so surfaceCreated runs once this view's surface
		// exists and binds the open camera to it.
		preview.getHolder().addCallback(this);
		((FrameLayout) findViewById(R.id.cameraPreview)).addView(preview);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		try
		{
			// opens the first rear-facing camera, null when there is none
			mCamera = Camera.open();
		}
		catch (RuntimeException e)
		{
			// Camera.open throws a RuntimeException when the camera is busy or unavailable;
			// setting null here sends that case down the same cancel path as a device with no rear
			// camera.
			mCamera = null;
		}

		if (mCamera == null)
		{
			mAppContext.makeToast(getString(R.string.error_obtaining_camera));
			setResult(RESULT_CANCELED);
			finish();
			// Returning here keeps setPreviewCallback from being called on a null camera.
			return;
		}

		mCamera.setPreviewCallback(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera()
	{
		if (mCamera != null)
		{
			// The callback is cleared before stopPreview and release so no frame arrives for a
			// released camera. Setting mCamera to null makes a second call, such as onPause after
			// a successful scan, do nothing.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder _holder)
	{
		// When the camera failed to open, the surface is left empty and no preview starts.
		if (mCamera != null)
		{
			try
			{
				mCamera.setPreviewDisplay(_holder);
				mCamera.startPreview();
			}
			catch (IOException e)
			{
				if (D) Log.e(TAG, "Unable to show the camera preview", e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder _holder, int _format, int _width, int _height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder _holder)
	{
	}

	@Override
	public void onPreviewFrame(byte[] _data, Camera _camera)
	{
		// the preview frames are NV21, whose first width * height bytes are the luminance
		Camera.Size size = _camera.getParameters().getPreviewSize();
		// The crop starts at (0,0) with the full preview size, so the whole frame is searched. For
		// 640x480 that reads the first 307200 bytes; false means the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(_data, size.width, size.height, 0, 0, size.width, size.height, false);

		try
		{
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));

			// The camera is released before finish so later frames cannot decode again and set a
			// second result.
			releaseCamera();

			Intent intent = new Intent();
			intent.putExtra("qr_code", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		}
		catch (ReaderException e)
		{
			// no code in this frame, wait for the next one
		}
		finally
		{
			// Runs after both a successful decode and a ReaderException.
			mReader.reset();
		}
	}
}
