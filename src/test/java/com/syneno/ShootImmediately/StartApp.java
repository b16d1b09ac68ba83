/*
 * Starts BTCamera once under Robolectric, with no assertions, and prints what it did: the opened
 * camera and whether it previews, the picture and preview sizes, whether the first preview frame
 * took a picture, any dialog, each toast, the photo folder's files and the activities it started.
 */
package com.syneno.ShootImmediately;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.Toast;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The start: BTCamera from the launcher intent, under Robolectric; prints what the app did. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		BTCamera activity = CameraHost.start().get();
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Parameters parameters = camera.getParameters();
		System.out.println("camera " + ShadowCamera.getLastOpenedCameraId() + " previewing: " + shadowOf(camera).isPreviewing()
				+ ", picture size " + parameters.get("picture-size") + ", preview size " + parameters.get("preview-size"));
		CameraHost.frame(activity);
		System.out.println("picture taken on the first frame: " + ReflectionHelpers.getField(activity, "bShot"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			// getLatestAlertDialog returns null when no dialog was shown.
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		}
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Toast toast : app.getShownToasts()) {
			// The toast's text is read from a private field of its shadow by reflection.
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
		File[] files = new File(Environment.getExternalStorageDirectory(), "ShootImmediately").listFiles();
		// listFiles returns null when the folder is missing, so an empty array is used instead.
		for (File file : files == null ? new File[0] : files) {
			System.out.println("file: " + file.getName() + " (" + file.length() + " bytes)");
		}
		Intent started;
		// getNextStartedActivity removes each intent it returns, so the loop drains the queue and
		// stops at null.
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("started: " + started);
		}
	}
}
