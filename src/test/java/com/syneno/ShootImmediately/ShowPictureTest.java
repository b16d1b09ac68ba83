/*
 * Runs the showPicture activity over a photo folder holding three ten-digit-named JPEGs plus
 * other.jpg, and checks which file path the WebView loads as the user steps, seeks, deletes,
 * shares, rotates and leaves. Before each test writePhotos writes blank 40x20 images, and
 * other.jpg is never shown, so the seek bar spans 0 to 2. Every press advances the main looper 100
 * ms so posted work finishes before the checks. assertChooserSends is also used by BTCameraTest's
 * share test.
 */
package com.syneno.ShootImmediately;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.SeekBar;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowPictureTest {
	private final File folder = new File(Environment.getExternalStorageDirectory(), "ShootImmediately");
	/**
	 * The photos open with the highest number first: 3, then 2, then 1.
	 */
	private final File oldest = new File(folder, "ShootImmediately1217000001.jpg");
	private final File middle = new File(folder, "ShootImmediately1217000002.jpg");
	private final File newest = new File(folder, "ShootImmediately1217000003.jpg");
	private showPicture activity;

	@Before
	public void writePhotos() throws IOException {
		folder.mkdirs();
		// other.jpg does not match the ten-digit name, so it is neither counted nor shown.
		for (File file : new File[] {oldest, middle, newest, new File(folder, "other.jpg")}) {
			ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
		}
	}

	private showPicture start() {
		activity = Robolectric.buildActivity(showPicture.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private String shown() {
		WebView webView = activity.findViewById(R.id.webView_main);
		// The last HTML handed to loadDataWithBaseURL; tests search it for the current photo's
		// path.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	private void press(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void confirmDelete() {
		press(R.id.imageButton_deleteFile);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Asserts a chooser for ACTION_SEND of the file as image/jpeg. */
	static void assertChooserSends(Intent chooser, File file) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream extra must be the plain file Uri of the given file.
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void browsesNewestFirstAndWraps() {
		start();
		assertTrue(shown().contains(newest.getPath()));
		SeekBar seekBar = activity.findViewById(R.id.seekBar_picture);
		assertEquals(2, seekBar.getMax());
		// Next moves to an older photo and setProgress jumps straight to an index; next past the
		// oldest wraps to the newest, and previous from the newest wraps to the oldest.
		press(R.id.imageButton_next);
		assertTrue(shown().contains(middle.getPath()));
		seekBar.setProgress(2);
		assertTrue(shown().contains(oldest.getPath()));
		press(R.id.imageButton_next);
		assertTrue(shown().contains(newest.getPath()));
		press(R.id.imageButton_previous);
		assertTrue(shown().contains(oldest.getPath()));
	}

	@Test
	public void finishesWithNoPhoto() {
		// With only other.jpg left there is nothing to show, so the activity finishes at once.
		for (File file : new File[] {oldest, middle, newest}) {
			assertTrue(file.delete());
		}
		assertTrue(start().isFinishing());
	}

	@Test
	public void deleteRemovesCurrentPhotoAndRereads() {
		start();
		// Deleting middle at index 1 shows oldest, which moves into index 1, and the maximum drops
		// to 1; deleting oldest then shows newest, and deleting the last photo finishes the
		// activity.
		press(R.id.imageButton_next);
		confirmDelete();
		assertFalse(middle.exists());
		assertTrue(shown().contains(oldest.getPath()));
		assertEquals(1, ((SeekBar) activity.findViewById(R.id.seekBar_picture)).getMax());
		confirmDelete();
		assertTrue(shown().contains(newest.getPath()));
		confirmDelete();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareOpensChooserForCurrentPhoto() {
		start();
		press(R.id.imageButton_shareFile);
		assertChooserSends(shadowOf(activity).getNextStartedActivity(), newest);
	}

	@Test
	public void rotateTurnsPhotoInPlace() throws IOException {
		start();
		// Rotation rewrites the file in place with width and height swapped, from 40x20 to 20x40,
		// and shows the same path again.
		press(R.id.imageButton_rotate);
		BufferedImage rotated = ImageIO.read(newest);
		assertEquals(20, rotated.getWidth());
		assertEquals(40, rotated.getHeight());
		assertTrue(shown().contains(newest.getPath()));
	}

	@Test
	public void backButtonCloses() {
		start();
		press(R.id.imageButton_back);
		assertTrue(activity.isFinishing());
	}
}
