package com.syneno.ShootImmediately;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import java.util.ArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The host's part that Robolectric leaves undone: the Preview's surface and its frames. */
final class CameraHost {
	private CameraHost() {}

	/** Starts BTCamera from the launcher intent, as Android does, and gives it its surface. */
	static ActivityController<BTCamera> start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<BTCamera> controller = Robolectric.buildActivity(BTCamera.class, launcher).setup();
		giveSurface(controller.get());
		return controller;
	}

	/** surfaceCreated, then surfaceChanged at the display size, as the window does. */
	static void giveSurface(Activity activity) {
		SurfaceView preview = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, dm.widthPixels, dm.heightPixels);
	}

	/** Feeds one preview frame through the camera that the activity opened. */
	static void frame(Activity activity) {
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
