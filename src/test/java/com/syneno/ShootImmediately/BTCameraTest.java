package com.syneno.ShootImmediately;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BTCameraTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("HEREYOUARE_BTCAMERA", Context.MODE_PRIVATE);
	private final File folder = new File(Environment.getExternalStorageDirectory(), "ShootImmediately");
	private BTCamera activity;

	@Before
	public void introSeen() {
		prefs.edit().putString("BTCAMERA_INTRODUCTION", "false").commit();
	}

	private BTCamera start() {
		activity = CameraHost.start().get();
		return activity;
	}

	private <T> T field(String name) {
		return ReflectionHelpers.getField(activity, name);
	}

	private void tap(float x, float y) {
		View demoView = ((ViewGroup) activity.findViewById(R.id.DrawLayout)).getChildAt(0);
		demoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	private void tapIcon(String icon) {
		int x = field(icon + "X");
		int y = field(icon + "Y");
		tap(x + 1, y + 1);
	}

	private void openSettings() {
		tapIcon("setting");
	}

	/** What the DemoView draws, as Robolectric's canvas records it. */
	private String drawn() {
		View demoView = ((ViewGroup) activity.findViewById(R.id.DrawLayout)).getChildAt(0);
		Canvas canvas = new Canvas();
		demoView.draw(canvas);
		return ShadowCanvas.visualize(canvas);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean photoView() {
		return field("bShot");
	}

	private Camera camera() {
		return field("camera");
	}

	private String pref(String key) {
		return prefs.getString(key, null);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private void key(int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
	}

	/** Asserts that the activity finished and started its own intent again with PREF_RESTART. */
	private void assertRestarted() {
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getIntent(), next);
		assertEquals("true", pref("BTCAMERA_RESTART"));
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void setCamera(int id, String key, String value) {
		Camera camera = Camera.open(id);
		camera.getParameters().set(key, value);
		camera.release();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	private File[] photos() {
		return folder.listFiles((dir, name) -> name.matches("ShootImmediately\\d{10}\\.jpg"));
	}

	private static void assertJpeg(File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
		assertTrue(ImageIO.read(file).getWidth() > 0);
	}

	private void assertToast(int id) {
		assertEquals(text(id), ShadowToast.getTextOfLatestToast());
	}

	// Job 1
	@Test
	public void startOpensBackCameraPreviewsAndShootsOnFirstFrame() {
		start();
		assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
		assertFalse(photoView());
		CameraHost.frame(activity);
		assertTrue(photoView());
	}

	// Job 2
	@Test
	public void shutterIconShootsAtOnceWithShutterSound() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		start();
		tapIcon("shot");
		assertTrue(photoView());
		ShadowMediaPlayer sound = shadowOf((MediaPlayer) field("mpSound"));
		assertEquals(R.raw.cameraclick, sound.getSourceResId());
		String drawn = drawn();
		assertTrue(drawn, drawn.contains("drawable/save ") && drawn.contains("drawable/share_file ") && drawn.contains("drawable/back "));
	}

	// Job 3
	@Test
	public void volumeKeysShoot() {
		start();
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(photoView());
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(photoView());
	}

	// Job 4
	@Test
	public void bluetoothConnectAndDisconnectShootAndShowFadingIcon() {
		start();
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		idle();
		assertTrue(photoView());
		assertTrue(drawn().contains("drawable/bluetooth "));
		idleFor(1);
		assertEquals(185, (int) field("centerStartAlpha"));
		idleFor(3);
		assertFalse(drawn().contains("drawable/bluetooth"));
		key(KeyEvent.KEYCODE_BACK);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		idle();
		assertTrue(photoView());
		assertTrue(drawn().contains("drawable/bluetooth_off "));
	}

	// Job 5
	@Test
	public void selfTimerStepsAndCountsDownToAPicture() {
		start();
		openSettings();
		int[] toasts = {R.string.sec2, R.string.sec5, R.string.sec10, R.string.no_timer, R.string.sec2};
		for (int i = 0; i < toasts.length; i++) {
			tapIcon("timer");
			assertToast(toasts[i]);
			assertEquals(String.valueOf((i + 1) % 4), pref("BTCAMERA_TIMER"));
		}
		openSettings();
		tapIcon("shot");
		assertFalse(photoView());
		assertTrue(drawn().contains("drawable/dig2 "));
		idleFor(1);
		assertTrue(drawn().contains("drawable/dig1 "));
		idleFor(1);
		assertTrue(photoView());
	}

	// Job 6
	@Test
	public void saveWritesJpegAddsToMediaStoreAndRestarts() throws IOException {
		start();
		tapIcon("shot");
		tapIcon("save");
		File[] photos = photos();
		assertEquals(1, photos.length);
		assertJpeg(photos[0]);
		assertEquals(text(R.string.savefile) + photos[0].getName(), ShadowToast.getTextOfLatestToast());
		ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(photos[0].getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
		assertRestarted();
	}
}
