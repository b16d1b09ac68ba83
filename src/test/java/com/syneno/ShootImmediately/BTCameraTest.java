/*
 * Drives the BTCamera activity under Robolectric through taps on its drawn icons, key presses,
 * Bluetooth broadcasts and dialog buttons, then checks the camera shadow, the shared preferences,
 * the photo folder, toasts and what the drawing view draws. Each test starts the activity through
 * CameraHost.start, which also hands the preview its surface. The before-hook marks the
 * introduction as seen, so only tests that clear the preferences get the first-launch dialog.
 * Private activity fields are read by reflection, and icon positions come from fields named after
 * the icon plus X and Y. Posted work runs only when idle or idleFor drains the main looper, so the
 * tap, key and click helpers idle after acting.
 */
package com.syneno.ShootImmediately;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import com.google.android.gms.ads.AdView;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BTCameraTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same preference file the activity writes, as the assertions on its keys show; every
	 * value is stored as a string, so tests compare against "true", "false" or digit strings, and
	 * pref returns null for a key never written.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("HEREYOUARE_BTCAMERA", Context.MODE_PRIVATE);
	/**
	 * Folder where saving, sharing and the openFile lookup happen; tests delete it, replace it
	 * with a plain file or drop files into it to steer those paths.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "ShootImmediately");
	/**
	 * Set by start(); every helper that reads a field or a view needs it, and fails with a null
	 * pointer if called first.
	 */
	private BTCamera activity;

	@Before
	public void introSeen() {
		// commit writes synchronously, so the value is in place before any test calls start() and
		// the intro question is not shown.
		prefs.edit().putString("BTCAMERA_INTRODUCTION", "false").commit();
	}

	/**
	 * Each call builds a new activity and replaces the field, so restart tests call it again;
	 * preferences and files carry over, activity fields do not.
	 */
	private void start() {
		activity = CameraHost.start().get();
	}

	private <T> T field(String name) {
		// The return type is inferred from the assignment, so a mismatched target type fails with
		// a ClassCastException at the caller.
		return ReflectionHelpers.getField(activity, name);
	}

	/** The DemoView that BTCamera puts in DrawLayout. */
	private View demoView() {
		// Relies on the DemoView being the first child of DrawLayout.
		return ((ViewGroup) activity.findViewById(R.id.DrawLayout)).getChildAt(0);
	}

	private void tap(float x, float y) {
		// Sends only an ACTION_DOWN, in the view's own coordinates, with no ACTION_UP; the tests
		// show the view acts on that down event alone.
		demoView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	private void tapIcon(String icon) {
		// Reads the private ints named after the icon, e.g. "shot" reads shotX and shotY; a
		// misspelt icon name fails inside reflection.
		int x = field(icon + "X");
		int y = field(icon + "Y");
		// Taps one pixel past the stored corner so the point lies inside the icon's area, e.g.
		// shotX 10 and shotY 20 tap at 11, 21.
		tap(x + 1, y + 1);
	}

	private void openSettings() {
		// The settings icon toggles the panel, so one call opens it and the next closes it; tests
		// pair them around settings taps.
		tapIcon("setting");
	}

	/** What the DemoView draws, as Robolectric's canvas records it. */
	private String drawn() {
		Canvas canvas = new Canvas();
		// Drawing onto a fresh canvas lets ShadowCanvas record each call; drawn bitmaps appear by
		// resource name, such as drawable/save, which tests search for with a trailing space so
		// drawable/bluetooth does not also match drawable/bluetooth_off.
		demoView().draw(canvas);
		return ShadowCanvas.visualize(canvas);
	}

	private static void idle() {
		// Runs only tasks due at the current clock time; delayed work such as the countdown or the
		// icon fade needs idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean photoView() {
		// The tests treat bShot as true once a picture has been taken and is on show.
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
		// Calls onKeyDown directly instead of dispatching through the window, so only the
		// activity's own key handling runs.
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
	}

	/** Asserts that the activity finished and started its own intent again with PREF_RESTART. */
	private void assertRestarted() {
		assertTrue(activity.isFinishing());
		// The restart is shown by the next started intent being equal to the activity's own launch
		// intent.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getIntent(), next);
		assertEquals("true", pref("BTCAMERA_RESTART"));
	}

	private void click(AlertDialog dialog, int which) {
		// Finds the button by its DialogInterface constant, such as BUTTON_POSITIVE, and clicks
		// it, then idles so the listener's posted work runs.
		dialog.getButton(which).performClick();
		idle();
	}

	private static void idleFor(int seconds) {
		// Advances the main looper clock by the given seconds, running every task that falls due
		// along the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void setCamera(int id, String key, String value) {
		// Must be called before start(): the raw parameter, such as a comma-separated list of
		// supported values, is set on the camera with the same id that the activity later opens,
		// as the filter and light tests depend on.
		Camera camera = Camera.open(id);
		camera.getParameters().set(key, value);
		camera.release();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		// Registers the camera's facing under its id; with a back camera at 0 and a front camera
		// at 1 the switch has somewhere to go.
		ShadowCamera.addCameraInfo(id, info);
	}

	private File[] photos() {
		// Exactly ten digits are required, so ShootImmediatelyShare.jpg and other names are left
		// out, while ShootImmediately1217000000.jpg matches; listFiles returns null if the folder
		// is missing.
		return folder.listFiles((dir, name) -> name.matches("ShootImmediately\\d{10}\\.jpg"));
	}

	private static void assertJpeg(File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		// The first two bytes must be 0xFFD8, the JPEG start-of-image marker, and ImageIO must
		// then decode a positive width.
		assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
		assertTrue(ImageIO.read(file).getWidth() > 0);
	}

	private void assertToast(int id) {
		// Only the most recent toast is compared, so earlier toasts in the same test do not
		// matter.
		assertEquals(text(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startOpensBackCameraPreviewsAndShootsOnFirstFrame() {
		start();
		assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
		assertFalse(photoView());
		// One preview frame alone takes the picture, with no tap or key, because the restart flag
		// is not set here.
		CameraHost.frame(activity);
		assertTrue(photoView());
	}

	@Test
	public void shutterIconShootsAtOnceWithShutterSound() {
		// Gives every media source empty info so the MediaPlayer shadow accepts the app's sound
		// resources; without a provider the shadow rejects unknown data sources.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		start();
		tapIcon("shot");
		assertTrue(photoView());
		ShadowMediaPlayer sound = shadowOf((MediaPlayer) field("mpSound"));
		assertEquals(R.raw.cameraclick, sound.getSourceResId());
		String drawn = drawn();
		// Once the picture is shown, the save, share and back icons are drawn.
		assertTrue(drawn, drawn.contains("drawable/save ") && drawn.contains("drawable/share_file ") && drawn.contains("drawable/back "));
	}

	@Test
	public void volumeKeysShoot() {
		start();
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(photoView());
		// Back from the shown picture returns to the live preview, so the next volume key can
		// shoot again.
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(photoView());
	}

	@Test
	public void bluetoothConnectAndDisconnectShootAndShowFadingIcon() {
		start();
		// The broadcast carries no device extra; the action alone triggers the shot.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		idle();
		assertTrue(photoView());
		assertTrue(drawn().contains("drawable/bluetooth "));
		// After one second the icon has begun to fade, with centerStartAlpha at 185; after four
		// seconds in all it is not drawn at all, which the search without a trailing space checks.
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

	@Test
	public void selfTimerStepsAndCountsDownToAPicture() {
		start();
		openSettings();
		// Each timer tap steps 2s, 5s, 10s, no timer and round again, storing (i+1) mod 4 after
		// the i-th tap, e.g. the fifth tap (i = 4) stores 1 and toasts sec2 again.
		int[] toasts = {R.string.sec2, R.string.sec5, R.string.sec10, R.string.no_timer, R.string.sec2};
		for (int i = 0; i < toasts.length; i++) {
			tapIcon("timer");
			assertToast(toasts[i]);
			assertEquals(String.valueOf((i + 1) % 4), pref("BTCAMERA_TIMER"));
		}
		// The loop left the timer at index 1, two seconds: the shot shows dig2 at once, dig1 after
		// one second, and the picture after the second.
		openSettings();
		tapIcon("shot");
		assertFalse(photoView());
		assertTrue(drawn().contains("drawable/dig2 "));
		idleFor(1);
		assertTrue(drawn().contains("drawable/dig1 "));
		idleFor(1);
		assertTrue(photoView());
		key(KeyEvent.KEYCODE_BACK);
		// A second timed shot in the same activity again needs the full two seconds.
		tapIcon("shot");
		idleFor(2);
		assertTrue(photoView());
	}

	@Test
	public void saveWritesJpegAddsToMediaStoreAndRestarts() throws IOException {
		start();
		tapIcon("shot");
		// Replacing the folder with a plain file makes the save fail: an error toast, the picture
		// stays on show and nothing restarts.
		assertTrue(folder.delete() && folder.createNewFile());
		tapIcon("save");
		assertToast(R.string.error_savefile);
		assertTrue(photoView());
		assertFalse(activity.isFinishing());
		// The folder is restored and toasts cleared, so shownToastCount counts only the successful
		// save's single toast.
		assertTrue(folder.delete() && folder.mkdir());
		ShadowToast.reset();
		tapIcon("save");
		File[] photos = photos();
		assertEquals(1, photos.length);
		assertJpeg(photos[0]);
		assertEquals(1, ShadowToast.shownToastCount());
		// The success toast is the savefile text followed directly by the new file's name.
		assertEquals(text(R.string.savefile) + photos[0].getName(), ShadowToast.getTextOfLatestToast());
		// The saved photo is registered with the MediaStore through a content resolver insert
		// whose DATA column holds the file's absolute path.
		ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(photos[0].getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
		assertRestarted();
	}

	@Test
	public void autoSaveSavesAsSoonAsShot() {
		start();
		openSettings();
		// With auto-save on, the shot itself writes the photo and restarts, with no save tap.
		tapIcon("autoSave");
		assertToast(R.string.autosave_on);
		assertEquals("true", pref("BTCAMERA_AUTOSAVE"));
		openSettings();
		tapIcon("shot");
		assertEquals(1, photos().length);
		assertRestarted();
	}

	@Test
	public void shareWritesShareFileAndOpensChooser() throws IOException {
		start();
		tapIcon("shot");
		tapIcon("share");
		// Sharing writes the picture to this fixed file name in the photo folder and sends it
		// through a chooser.
		File file = new File(folder, "ShootImmediatelyShare.jpg");
		assertJpeg(file);
		ShowPictureTest.assertChooserSends(shadowOf(activity).getNextStartedActivity(), file);
	}

	@Test
	public void backIconDropsPictureAndRestartsBackKeyReturnsToPreview() {
		start();
		tapIcon("shot");
		// The back key only leaves the picture and resumes the preview on the same activity,
		// whereas the delete icon releases the camera, saves nothing and restarts.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(photoView());
		assertTrue(shadowOf(camera()).isPreviewing());
		tapIcon("shot");
		// Captured before the delete tap so the release can be checked on that same camera object.
		Camera camera = camera();
		tapIcon("delete");
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(0, photos().length);
		assertRestarted();
	}

	@Test
	public void settingIconOpensAndClosesSettingsAsDoBlankTapAndBackKey() {
		start();
		openSettings();
		assertTrue(drawn().contains("drawable/sound_on "));
		openSettings();
		assertFalse(field("bSetting"));
		openSettings();
		// A tap at 1, 1 hits no icon, so while settings are open it simply closes them.
		tap(1, 1);
		assertFalse(field("bSetting"));
		openSettings();
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(field("bSetting"));
		// With settings closed the shooting icon is drawn again.
		assertTrue(drawn().contains("drawable/shooting "));
	}

	@Test
	public void soundAndVibrateIconsToggleAndClickAsTheySay() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		start();
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		openSettings();
		MediaPlayer click = field("mpSound");
		tapIcon("sound");
		assertToast(R.string.sound_off);
		assertEquals("false", pref("BTCAMERA_SOUND"));
		// Turning sound off keeps the same MediaPlayer; turning it on swaps in one built from
		// R.raw.click.
		assertEquals(click, field("mpSound"));
		tapIcon("sound");
		assertToast(R.string.sound_on);
		assertEquals(R.raw.click, shadowOf((MediaPlayer) field("mpSound")).getSourceResId());
		idleFor(1);
		tapIcon("vibrate");
		assertToast(R.string.vibrate_off);
		assertEquals("false", pref("BTCAMERA_VIBRATE"));
		// The vibrator shadow shows a vibration only after vibrate is turned back on.
		assertFalse(vibrator.isVibrating());
		tapIcon("vibrate");
		assertToast(R.string.vibrate_on);
		assertTrue(vibrator.isVibrating());
	}

	@Test
	public void filterIconStepsThroughListedEffects() {
		// The camera lists three effects; starting at none, taps go mono, sepia, then back to
		// none, each choice set as the camera's color effect.
		setCamera(0, "effect-values", "none,mono,sepia");
		start();
		openSettings();
		tapIcon("filter");
		assertToast(R.string.mono);
		tapIcon("filter");
		assertToast(R.string.sepia);
		assertEquals("sepia", camera().getParameters().getColorEffect());
		tapIcon("filter");
		assertToast(R.string.no_filter);
		assertTrue(drawn().contains("drawable/no_filter "));
	}

	@Test
	public void lightIconTogglesTorch() {
		// Listing torch among the flash modes lets the light icon switch between FLASH_MODE_TORCH
		// and FLASH_MODE_OFF.
		setCamera(0, "flash-mode-values", "off,torch");
		start();
		openSettings();
		tapIcon("light");
		assertToast(R.string.flash_on);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		tapIcon("light");
		assertToast(R.string.flash_off);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
	}

	@Test
	public void cameraSwitchRestartsOnFrontCameraWithMirroredPictures() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		start();
		openSettings();
		Camera back = camera();
		// The switch stores the front-camera preference, releases the back camera and restarts;
		// the second start opens id 1, and the taken bitmap's description records a horizontal
		// flip, scale -1.0 1.0.
		tapIcon("cameraSwitch");
		assertEquals("true", pref("BTCAMERA_FRONTCAMERA"));
		assertTrue(shadowOf(back).isReleased());
		assertRestarted();
		start();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		tapIcon("shot");
		ShadowLegacyBitmap picture = Shadow.extract(field("bitmap_take"));
		assertTrue(picture.getDescription().contains("scale -1.0 1.0"));
	}

	@Test
	public void resolutionDialogListsSizesLargestFirstAndSetsTheChoice() {
		start();
		openSettings();
		tapIcon("resolution");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner spinner = (Spinner) shadowOf(dialog).getView();
		// With no sizes set, the camera's default picture sizes are listed largest first; choosing
		// index 0 gives an 800-wide picture while the preview stays 640 wide, and the index is
		// stored as the string "0".
		assertEquals("800x600", spinner.getItemAtPosition(0));
		assertEquals("640x480", spinner.getItemAtPosition(1));
		assertEquals("320x240", spinner.getItemAtPosition(2));
		spinner.setSelection(0);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Camera.Parameters parameters = camera().getParameters();
		assertEquals(800, parameters.getPictureSize().width);
		assertEquals(640, parameters.getPreviewSize().width);
		assertEquals("0", pref("BTCAMERA_RESOLUTION"));
	}

	@Test
	public void introAskedOnFirstLaunchPagesThroughAndShowsAgainFromSettings() {
		// Clearing the preferences undoes the before-hook, so this launch counts as the first and
		// asks about the intro.
		prefs.edit().clear().commit();
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.showIntro), shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(drawn().contains("drawable/explanation_camera_setting "));
		// Pages go camera_setting, share and then looking as the third page; prev steps back one
		// page, and next on the looking page ends the intro, stores "false" and toasts intro_msg.
		tapIcon("next");
		assertTrue(drawn().contains("drawable/explanation_share "));
		tapIcon("prev");
		assertTrue(drawn().contains("drawable/explanation_camera_setting "));
		tapIcon("next");
		tapIcon("next");
		assertTrue(drawn().contains("drawable/explanation_looking "));
		tapIcon("next");
		assertFalse(field("bIntro"));
		assertEquals("false", pref("BTCAMERA_INTRODUCTION"));
		assertToast(R.string.intro_msg);
		openSettings();
		tapIcon("showIntro");
		assertTrue(drawn().contains("drawable/explanation_camera_setting "));
		tapIcon("skip");
		assertFalse(field("bIntro"));
	}

	@Test
	public void introCancelTurnsItOff() {
		prefs.edit().clear().commit();
		start();
		// Declining the intro question has the same outcome as finishing it.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(field("bIntro"));
		assertEquals("false", pref("BTCAMERA_INTRODUCTION"));
		assertToast(R.string.intro_msg);
	}

	@Test
	public void openFileIconOpensShowPictureOrSaysNoFile() throws IOException {
		start();
		// With no ten-digit photo the icon only toasts no_file; once an empty matching file
		// exists, it starts showPicture, stores index 0 under BTCAMERA_RESIND and the camera
		// activity stays open.
		tapIcon("openFile");
		assertToast(R.string.no_file);
		assertTrue(new File(folder, "ShootImmediately1217000000.jpg").createNewFile());
		tapIcon("openFile");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(showPicture.class.getName(), next.getComponent().getClassName());
		assertEquals("0", pref("BTCAMERA_RESIND"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tapOnNoIconFocuses() {
		start();
		// A tap on no icon asks the camera to autofocus and does not shoot.
		tap(1, 1);
		assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
		assertFalse(photoView());
	}

	@Test
	public void backKeyAsksToExit() {
		start();
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.exitMessage), shadowOf(dialog).getMessage());
		// The negative button keeps the activity running; the positive one finishes it.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerSitsInAdLayout() {
		start();
		ViewGroup adLayout = activity.findViewById(R.id.AdLayout);
		// The banner is added as the first child of AdLayout.
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
	}

	// Rules: picture and preview sizes
	@Test
	public void surfaceChangedPicksSizesByScreenRatioOrTheSavedChoice() {
		// With no saved choice the picture size follows the screen ratio: 1920x1080, index 2 of
		// the list, with the preview at the same size. Saved index 0 picks 4000x3000 and the 4:3
		// preview 1440x1080; saved index 6 lies past the six sizes (0 to 5), so the ratio pick is
		// used again.
		setCamera(0, "picture-size-values", "4000x3000,3264x2448,1920x1080,1280x720,640x480,320x240");
		setCamera(0, "preview-size-values", "1280x720,1440x1080,1920x1080,640x480");
		start();
		Camera.Parameters parameters = camera().getParameters();
		assertEquals("1920x1080", parameters.get("picture-size"));
		assertEquals("1920x1080", parameters.get("preview-size"));
		assertEquals(2, (int) field("pictureSizeInd"));
		prefs.edit().putString("BTCAMERA_RESOLUTION", "0").commit();
		start();
		assertEquals("4000x3000", parameters.get("picture-size"));
		assertEquals("1440x1080", parameters.get("preview-size"));
		prefs.edit().putString("BTCAMERA_RESOLUTION", "6").commit();
		start();
		assertEquals("1920x1080", parameters.get("picture-size"));
	}

	@Test
	public void previewSizeFallsBackToFirstWhenNoRatioMatches() {
		// Neither listed preview size matches the screen ratio, so the first listed, 352x288, is
		// used.
		setCamera(0, "preview-size-values", "352x288,176x144");
		start();
		assertEquals("352x288", camera().getParameters().get("preview-size"));
	}

	// Rules: the countdown
	@Test
	public void countdownPausesInSettings() {
		// Index 1 is the two-second timer; while settings are open five seconds pass and
		// timerCount stays at 2000 with no picture, then closing settings lets the two seconds run
		// out.
		prefs.edit().putString("BTCAMERA_TIMER", "1").commit();
		start();
		tapIcon("shot");
		openSettings();
		idleFor(5);
		assertEquals(2000, (int) field("timerCount"));
		assertFalse(photoView());
		openSettings();
		idleFor(2);
		assertTrue(photoView());
	}

	// Rules: the restart flag
	@Test
	public void restartDoesNotShootOnFirstFrameAndClearsTheFlag() {
		// A set restart flag suppresses the first-frame shot and is reset to "false" on this
		// start.
		prefs.edit().putString("BTCAMERA_RESTART", "true").commit();
		start();
		CameraHost.frame(activity);
		assertFalse(photoView());
		assertEquals("false", pref("BTCAMERA_RESTART"));
	}

	@Test
	public void leavingTheAppFinishesItAndDestroyReleasesListeners() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added so the activity has a sensor to register a listener on.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<BTCamera> controller = CameraHost.start();
		activity = controller.get();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		// Pausing finishes the activity without setting the restart flag; after destroy the sensor
		// listener is gone and a Bluetooth broadcast no longer shoots.
		controller.pause();
		assertTrue(activity.isFinishing());
		assertEquals("false", pref("BTCAMERA_RESTART"));
		controller.stop().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		idle();
		assertFalse(photoView());
	}

	// Error paths: what the camera lacks
	@Test
	public void settingsRefuseWhatTheCameraLacks() {
		// The default camera lists no effects, no torch and only one camera, so each setting is
		// refused with its own toast and no restart.
		start();
		openSettings();
		tapIcon("filter");
		assertToast(R.string.set_filter_fail);
		tapIcon("light");
		assertToast(R.string.flash_disable);
		tapIcon("cameraSwitch");
		assertToast(R.string.camera_one);
		assertFalse(activity.isFinishing());
	}
}
