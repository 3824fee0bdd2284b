package com.gallebex.mpfp.tab.common;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Shows the camera preview on a SurfaceView and hands the preview frames to the scanner. The
 * SurfaceView may sit anywhere in the screen's layout; one without a parent is taken in as this
 * view's child and fills it. The preview runs while a camera with a preview callback is set and
 * the surface exists.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	/**
	 * Told by setCamera whether the camera has a flash (torch) that flash(boolean) can switch.
	 */
	public interface FlashSupport {
		void flash(boolean isFlash);
	}

	private final SurfaceHolder holder;
	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;
	private FlashSupport flashSupport;
	/** Set between surfaceCreated (or the first surfaceChanged) and surfaceDestroyed. */
	private boolean surfaceReady = false;

	@SuppressWarnings("deprecation")
	public CameraPreview(Context context, SurfaceView surfaceView) {
		super(context);
		if (surfaceView.getParent() == null) {
			addView(surfaceView);
		}
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		// Needed by camera previews before API 11, ignored later.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Sets the camera whose preview is shown. With a preview callback the preview starts (at once
	 * if the surface exists, else when it is ready), auto focus is asked for and flashSupport is
	 * told whether the camera has a torch. Without one, the camera stops delivering frames, as
	 * before stopPreview/release. A null camera detaches.
	 */
	public void setCamera(Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback, FlashSupport flashSupport) {
		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		this.flashSupport = flashSupport;
		if (camera == null) {
			return;
		}
		if (previewCallback == null) {
			camera.setPreviewCallback(null);
			return;
		}
		if (surfaceReady) {
			startPreview();
		}
	}

	/**
	 * Switches the camera's flash on as a torch, or off.
	 */
	public void flash(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}

	private boolean hasTorch() {
		List<String> modes = camera.getParameters().getSupportedFlashModes();
		return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
	}

	/**
	 * Starts the preview on the surface. The screen hears about the flash only now, once its
	 * views are set up (ScanVin sets the camera before it looks up its flash button).
	 */
	private void startPreview() {
		if (flashSupport != null) {
			flashSupport.flash(hasTorch());
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d("MYPLACE4PARTSTAB", "Camera preview display: " + e.toString());
		}
		camera.setDisplayOrientation(getDisplayOrientation());
		camera.setPreviewCallback(previewCallback);
		camera.startPreview();
		if (autoFocusCallback != null) {
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * Rotation that shows the back camera's frames upright on the current display (Camera.open()
	 * opens the first back-facing camera).
	 */
	private int getDisplayOrientation() {
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return (info.orientation - degrees + 360) % 360;
			}
		}
		return 0;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceReady = true;
		if (camera != null && previewCallback != null) {
			// The preview is restarted on the changed surface.
			camera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, r - l, b - t);
		}
	}
}
