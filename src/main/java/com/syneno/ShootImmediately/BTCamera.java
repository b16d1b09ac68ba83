/*
 * Runs a full-screen camera activity that shoots right after launch, on a screen tap, on a volume
 * key, or when a Bluetooth device connects or disconnects, optionally after a 2, 5 or 10 second
 * self-timer. Preview owns the camera and feeds each preview frame into bitmap_take through
 * previewCallback. shot() asks for a full picture, which pic_callback decodes into the same field
 * and then shows or auto-saves. DemoView draws the overlay and routes taps by mode flags, while
 * MyTimer ticks once a second to run the countdown and the icon fade. Saving, discarding and
 * switching camera release the camera and restart the activity, with a stored restart flag that
 * stops the new instance from shooting on its first frame.
 */
package com.syneno.ShootImmediately;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The overlay has four modes, chosen by flags in this order: bIntro shows help pages, bShot shows
 * the captured picture with save, share and back icons, bSetting shows the settings icons, and
 * otherwise the live preview shows shot, open-file and setting icons. onDraw and onTouchEvent test
 * the flags in the same order, except that the setting icon is hit-tested before the bSetting
 * branch.
 */
public class BTCamera extends Activity {
	private LinearLayout layoutDemo = null;
	private Preview preview;
	private FrameLayout frameLayout;
	private MyTimer mt;
	private Vibrator vibrator;
	private MediaPlayer mpSound = null;
	/**
	 * Each of these icon fields is decoded once in calParameter as RGB_565 and scaled to its final
	 * size there: iconWidth square for most, twice that for the centre Bluetooth pair, and
	 * smallShotWidth for the small shot icon. onDraw only draws them.
	 */
	private Bitmap bitmapVibrateOn, bitmapVibrateOff, bitmapSoundOn, bitmapSoundOff, bitmapAutoSave;
	private Bitmap bitmapPreviewPhoto, bitmapCameraSwitch, bitmapOpenFile, bitmapLightOn, bitmapLightOff;
	private Bitmap bitmapCenterBTOn, bitmapCenterBTOff;
	private Bitmap bitmapNoTimer, bitmapSec2, bitmapSec5, bitmapSec10;
	private Bitmap bitmapNoFilter, bitmapAqua, bitmapBlackBoard, bitmapMono, bitmapNegative, bitmapPosterize;
	private Bitmap bitmapSepia, bitmapSolarize, bitmapWhiteBoard;
	private Bitmap bitmapHigh, bitmapLow, bitmapShowIntro;
	private Bitmap bitmapDig1, bitmapDig2, bitmapDig3, bitmapDig4, bitmapDig5, bitmapDig6, bitmapDig7, bitmapDig8, bitmapDig9, bitmapDig10;
	private Bitmap bitmapOpenCamera, bitmapShot, bitmapSmallShot, bitmapSetting, bitmapBack, bitmapSave, bitmapShare;
	private DemoView demoView;
	/**
	 * bLight mirrors the torch state last requested, bFrontCamera makes surfaceCreated open camera
	 * index 1, and bBT records whether the last ACL broadcast was a connect, which picks the
	 * centre icon onDraw shows.
	 */
	private boolean bSetting = false, bLight = false, bFrontCamera = false, bIntro = false, bBT = false;
	private int filterInd, timerInd; // filterInd0:no filter
	/**
	 * introStage is the help page: 1 and 2 have their own images and any other value shows the
	 * first page; reaching 3 with next ends the help.
	 */
	private int introStage = 0;
	private int introX, introY, skipX, skipY, prevX, prevY, nextX, nextY;
	private int skipW, skipH, prevW, prevH, nextW, nextH;
	/**
	 * Icon positions are top-left corners in overlay pixels, all set by calParameter from the
	 * screen size; onTouchEvent hit-tests the same values extended by iconWidth and iconHeight.
	 */
	private int iconWidth, iconHeight, soundX, soundY, autoSaveX, autoSaveY, timerX, timerY, vibrateX, vibrateY;
	private int settingX, settingY, cameraSwitchX, cameraSwitchY, lightX, lightY, centerStartX, centerStartY;
	private int openFileX, openFileY, filterX, filterY, showIntroX, showIntroY;
	private int shotX, shotY, smallShotX, smallShotY, smallShotWidth, smallShotHeight;
	private int saveX, saveY, shareX, shareY, deleteX, deleteY;
	private int digX, digY, accTextX, accTextY, accTextSize;
	private int lineX, lineY, lineHeight, lineTextWidth, lineTextWidth2, lineTextDiff;
	private int startX, startY, timerTextX, timerTextY, resolutionX, resolutionY;
	private int centerStartAlpha;
	/**
	 * camera is null whenever no device is held. surfaceCreated opens it, and surfaceDestroyed,
	 * delete() and the camera-switch tap release it and set it back to null.
	 */
	private Camera camera = null;
	/**
	 * Cached copy of the camera settings; filter, torch, picture and preview sizes are set on this
	 * object and reach the device only through camera.setParameters.
	 */
	private Camera.Parameters cameraParameters = null;
	private Camera.PictureCallback pic_callback;
	private BroadcastReceiver mReceiver;
	private int pictureSizeNum, pictureSizeInd; // 照片大小個數
	/**
	 * pictureSizeWidth, pictureSizeHeight and pictureSizeStr are parallel arrays rebuilt in
	 * surfaceChanged and sorted by width+height from largest down. pictureSizeInd indexes them,
	 * and -1 from preferences means no choice yet.
	 */
	private int[] pictureSizeWidth;
	private int[] pictureSizeHeight;
	private String[] pictureSizeStr;
	/**
	 * Preview sizes stay in the order the camera reports them; setPreviewSize searches them for
	 * one matching the chosen picture ratio.
	 */
	private int[] previewSizeWidth;
	private int[] previewSizeHeight;
	private Spinner spinner_source;
	/**
	 * Supported colour-effect names, read in surfaceChanged or lazily in setFilter; it can be null
	 * when the camera reports none.
	 */
	private List<String> supportColorEffects = null;
	/**
	 * Set while a takePicture call is outstanding, so shot() does not start another one.
	 */
	private boolean bShotCheck = false;
	private File folder = null;
	private Random rnd = new Random();
	private Bitmap bitmap_take = null; // 擷取相片
	/**
	 * bitmap_take holds either the latest preview frame or the captured picture; width_take and
	 * height_take give its size, which the front-camera mirror does not change.
	 */
	private int width_take, height_take; // 擷取相片
	private boolean bShot = false; // 拍照模式
	private boolean bShotShakeCheck = false;
	private boolean bShotShakeDone = false;
	private String filename;
	private static final int ADVIEW_HEIGHT = 50;
	/**
	 * Pixel height of the banner area, ADVIEW_HEIGHT dp converted with the display density;
	 * calParameter takes it off screenHeight so the overlay layout stays above the ad.
	 */
	private int adview_height;
	// Ads
	private AdView adView;
	private InterstitialAd interstitial;
	/**
	 * Counts onResume calls; the interstitial is offered on the 3rd, 9th, 15th resume and so on,
	 * since adCnt%6 == 3 then.
	 */
	private int adCnt = 0;
	// 加速度
	private float realAccX, realAccY, realAccZ;
	private float lastAccX = 0, lastAccY = 0, lastAccZ = 0;
	private boolean bCheck = false;
	private float maxShake = 0;
	// 計時
	private int stage = 0;
	/**
	 * Self-timer time left in ms: click() or the shot icon sets it to 1000 times the chosen
	 * seconds, MyTimer.onTick subtracts 1000 per tick, and 0 means no countdown is running.
	 */
	private int timerCount = 0;
	/**
	 * When true, previewCallback calls shot() on the first preview frame; getPref clears it when
	 * this launch is a deliberate restart.
	 */
	private boolean bStart = true;
	/**
	 * Tells onPause that the activity is being left on purpose (a restart or the picture viewer),
	 * so onPause neither clears the stored restart flag nor finishes.
	 */
	private boolean bRestart = false;
	// Sound
	private boolean bSound; // 音效開關
	private boolean bVibrate; // 震動開關
	private boolean bAutoSave; // 自動儲存
	private static final float SHAKE_THRESHOLD = 2.0f;
	/**
	 * Upper bound on picture area in pixels; calParameter derives maxW and maxH from it, and
	 * surfaceChanged skips sizes whose width*height exceeds it.
	 */
	private static final int MAX_PIC_SIZE = 8000000;
	/**
	 * Paint alpha values: BUTTON_ALPHA for preview and photo-view icons, BUTTON_SELECT_ALPHA for
	 * the settings icons.
	 */
	private static final int BUTTON_ALPHA = 144,BUTTON_ALPHA2 = 211,BUTTON_SELECT_ALPHA = 255;
	/**
	 * MyTimer tick length in ms; timerCount values are multiples of it.
	 */
	private static final int TICK_INTERVAL = 1000;
	private int threshold; // 計時器完成時間 x 1000ms 秒
	/**
	 * Vibration length in ms used by playSound.
	 */
	private static final int VIBRATE_TIME = 100;
	private int screenWidth, screenHeight; // 螢幕長寬
	private int width_disp, height_disp; // 螢幕顯示長寬
	private int highWidth, highHeight; // 最佳解析度長寬
	private int maxW, maxH; // 最大照片長寬
	private static final int b0 = 221, g0 = 221, r0 = 221; // 背景色
	private static final int b1 = 184, g1 = 110, r1 = 3; // 螢幕光暗時轉換起始色
	private static final int b2 = 18, g2 = 0, r2 = 230; // 螢幕光暗時轉換結果色
	// 檔案存取
	private static final String PREF = "HEREYOUARE_BTCAMERA";
	private static final String PREF_RESIND = "BTCAMERA_RESIND";
	private static final String PREF_TIMER = "BTCAMERA_TIMER";
	private static final String PREF_SOUND = "BTCAMERA_SOUND";
	private static final String PREF_VIBRATE = "BTCAMERA_VIBRATE";
	private static final String PREF_AUTOSAVE = "BTCAMERA_AUTOSAVE";
	private static final String PREF_RESOLUTION = "BTCAMERA_RESOLUTION";
	private static final String PREF_INTRODUCTION = "BTCAMERA_INTRODUCTION";
	private static final String PREF_FRONTCAMERA = "BTCAMERA_FRONTCAMERA";
	private static final String PREF_RESTART = "BTCAMERA_RESTART";

	// 時間重置,避免累計時間過長
	private class MyTimer extends CountDownTimer implements SensorListener {
		/**
		 * Fetched when the MyTimer object is built, which happens inside onCreate, so the
		 * activity's system services are available.
		 */
		private SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);

		/**
		 * The accelerometer listener is registered once per MyTimer. onFinish unregisters it after
		 * the full run, and onDestroy when the activity goes; CountDownTimer.cancel() does not
		 * call onFinish.
		 */
		public MyTimer(long millisInFuture,long countDownInterval) {
			super(millisInFuture,countDownInterval);
			sm.registerListener(this,SensorManager.SENSOR_ACCELEROMETER,SensorManager.SENSOR_DELAY_UI);
		}
		@Override
		public void onFinish() {
			sm.unregisterListener(this);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			if(bShot) {// 照片檢視模式
				// In photo view each tick fades the centre Bluetooth icon by 70: 255 becomes 185,
				// 115, 45 and then -25, and onDraw stops drawing it once the value is no longer
				// positive.
				if(centerStartAlpha > 0) {
					centerStartAlpha = centerStartAlpha - 70;
				}
				demoView.invalidate();
			} else if((bSetting == false) && (bIntro == false)) {// 非設定與介紹模式中
				// The countdown only runs in preview mode, so opening settings or help pauses it
				// with timerCount kept. Example with a 5 s timer: 5000 becomes 4000, 3000, 2000,
				// 1000 and then 0 over five ticks, and the last tick takes the shot.
				if(timerCount > 0) {
					timerCount = timerCount - TICK_INTERVAL;
					if(timerCount <= 0) {
						timerCount = 0;
						// After cancel, ticks stop until onResume or the Back key starts mt again.
						mt.cancel();
						shot();// 計時器產生讀秒完成,進行點擊影像
					}
				}
				// Redrawn every tick so the countdown digit follows timerCount.
				demoView.invalidate();
			}
		}
		@Override
		public void onSensorChanged(int sensor,float[] values) {
		}
		@Override
		public void onAccuracyChanged(int sensor,int accuracy) {}
	};

	/**
	 * Lays out the overlay for the current screen and decodes the icons. It must run before the
	 * first draw and before mt starts, because onDraw and onTick read these fields. Positions are
	 * fractions of screenWidth and screenHeight, where the height is taken after the banner height
	 * is removed.
	 */
	private void calParameter() {
		// 取得可用螢幕長寬
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		width_disp = screenWidth;
		height_disp = screenHeight;

		// 取得最大照片長寬
		maxH = (int) Math.sqrt(1.0f*MAX_PIC_SIZE*screenHeight/screenWidth);
		// maxH and maxW keep the screen aspect ratio while their product stays near MAX_PIC_SIZE.
		// For 1920x1080: maxH = sqrt(8000000*1080/1920) = 2121 and maxW = 2121*1920/1080 = 3770, a
		// product of about 7.996 million.
		maxW = maxH*screenWidth/screenHeight;
		// Ads
		adview_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ADVIEW_HEIGHT, getResources().getDisplayMetrics());
		// The banner height is removed only after maxW and maxH are computed, so the photo limits
		// use the full display while every layout value below uses the area above the ad. Example:
		// 1080 px with a 100 px banner leaves screenHeight 980.
		screenHeight = screenHeight-adview_height;
		
		// 設定介紹元件位置
		introX = 0; introY = 0;
		// The help navigation buttons sit in the bottom ninth of the height. Skip, prev and next
		// fill the 7th, 8th and 9th ninths of the width, and each is a ninth wide and a ninth
		// tall.
		skipY = (screenHeight*8)/9; prevY = skipY; nextY = skipY;
		skipX = (screenWidth*6)/9;
		prevX = (screenWidth*7)/9;
		nextX = (screenWidth*8)/9;
		skipW = screenWidth/9; prevW = skipW; nextW = skipW;
		skipH = screenHeight/9; prevH = skipH; nextH = skipH;
		// 設定元件位置
		iconWidth = (screenHeight)/7;
		iconHeight = iconWidth;
		
		// Settings icons sit in five columns centred at 1/6 to 5/6 of the width, in two rows: two
		// icon heights from the top and three icon heights from the bottom. For a 1920 px width
		// the column step is 320, so soundX = 320-70 = 250 with 140 px icons.
		int settingWidth = screenWidth/6;
		soundX = settingWidth-iconWidth/2;
		vibrateX = soundX;
		timerX = settingWidth*2-iconWidth/2;
		filterX = timerX;
		lightX = settingWidth*3-iconWidth/2;
		cameraSwitchX = lightX;
		resolutionX = settingWidth*4-iconWidth/2;
		showIntroX = resolutionX;
		autoSaveX = settingWidth*5-iconWidth/2;
		
		timerY = iconHeight*2;
		cameraSwitchY = iconHeight*2;
		resolutionY = iconHeight*2;
		vibrateY = iconHeight*2;
		autoSaveY = iconHeight*2;
		filterY = screenHeight-iconHeight*3;
		lightY = screenHeight-iconHeight*3;
		showIntroY = screenHeight-iconHeight*3;
		soundY = screenHeight-iconHeight*3;
		
		// The right-hand column, 1.25 icons in from the right edge, holds the preview icons
		// (setting at the top, shot, open file at the bottom) and the photo-view icons (back,
		// share, save) at the same x.
		shotX = screenWidth-iconWidth*5/4;
		shotY = iconHeight*3;

		openFileX = screenWidth-iconWidth*5/4;
		openFileY = screenHeight-iconHeight*3/2;
		
		settingX = screenWidth-iconWidth*5/4;
		settingY = iconHeight/2;
		// The countdown digit goes in the same column, one icon height above the shot icon.
		digX = screenWidth-iconWidth*5/4;
		digY = iconHeight*3-iconHeight;

		saveX = screenWidth-iconWidth*5/4;
		shareX = screenWidth-iconWidth*5/4;
		deleteX = screenWidth-iconWidth*5/4;
		deleteY = iconHeight/2;
		shareY = screenHeight/2-iconHeight/2;
		saveY = screenHeight-iconHeight*3/2;
		
		accTextX = screenWidth/2;
		accTextY = screenHeight/2;
		accTextSize = screenWidth/20;
		
		lineTextWidth = iconWidth/3;// 平均每段刻度寬度(原始)
		lineTextWidth2 = iconWidth*7/16;// 平均每段刻度寬度(加入額外空間)
		lineTextDiff = (lineTextWidth2-lineTextWidth)/2;// 左右額外空間
		lineHeight = screenHeight-lineTextWidth*3-iconHeight;
		lineX = iconWidth/4+lineTextWidth*1;// 起始點X(不含indented)
		lineY = screenHeight-lineTextWidth/2-iconHeight;// 起始點Y基準點
		startX = lineX-iconWidth/2;// 起始點X基準點
		startY = lineY;// 起始點Y基準點
		// The centre Bluetooth icon is two icons wide and tall, so stepping back one icon from the
		// screen centre centres it.
		centerStartX = screenWidth/2-iconWidth*1;
		centerStartY = screenHeight/2-iconHeight*1;
		centerStartAlpha = 0;
		
		timerTextX = screenWidth/2-iconWidth*1/2;
		timerTextY = screenHeight/2-iconHeight*1/2;

		smallShotX = iconWidth/4;
		smallShotY = lineTextWidth/2;
		smallShotWidth = lineTextWidth*2;
		smallShotHeight = smallShotWidth;
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and has no alpha channel; on-screen transparency comes
		// from the Paint alpha in onDraw.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// 圖示
		bitmapAutoSave = BitmapFactory.decodeResource(this.getResources(),R.drawable.auto_save,opt);
		bitmapAutoSave = Bitmap.createScaledBitmap(bitmapAutoSave,iconWidth,iconHeight,true);
		bitmapPreviewPhoto = BitmapFactory.decodeResource(this.getResources(),R.drawable.preview_photo,opt);
		bitmapPreviewPhoto = Bitmap.createScaledBitmap(bitmapPreviewPhoto,iconWidth,iconHeight,true);
		bitmapCenterBTOn = BitmapFactory.decodeResource(this.getResources(),R.drawable.bluetooth,opt);
		bitmapCenterBTOn = Bitmap.createScaledBitmap(bitmapCenterBTOn,iconWidth*2,iconHeight*2,true);
		bitmapCenterBTOff = BitmapFactory.decodeResource(this.getResources(),R.drawable.bluetooth_off,opt);
		bitmapCenterBTOff = Bitmap.createScaledBitmap(bitmapCenterBTOff,iconWidth*2,iconHeight*2,true);
		bitmapOpenCamera = BitmapFactory.decodeResource(this.getResources(),R.drawable.return_shooting,opt);
		bitmapOpenCamera = Bitmap.createScaledBitmap(bitmapOpenCamera,iconWidth,iconHeight,true);
		bitmapShot = BitmapFactory.decodeResource(this.getResources(),R.drawable.shooting,opt);
		bitmapShot = Bitmap.createScaledBitmap(bitmapShot,iconWidth,iconHeight,true);
		bitmapSmallShot = BitmapFactory.decodeResource(this.getResources(),R.drawable.shooting,opt);
		bitmapSmallShot = Bitmap.createScaledBitmap(bitmapSmallShot,smallShotWidth,smallShotHeight,true);
		bitmapSetting = BitmapFactory.decodeResource(this.getResources(),R.drawable.setting,opt);
		bitmapSetting = Bitmap.createScaledBitmap(bitmapSetting,iconWidth,iconHeight,true);
		bitmapBack = BitmapFactory.decodeResource(this.getResources(),R.drawable.back,opt);
		bitmapBack = Bitmap.createScaledBitmap(bitmapBack,iconWidth,iconHeight,true);
		bitmapVibrateOn = BitmapFactory.decodeResource(this.getResources(),R.drawable.shock_on,opt);
		bitmapVibrateOn = Bitmap.createScaledBitmap(bitmapVibrateOn,iconWidth,iconHeight,true);
		bitmapVibrateOff = BitmapFactory.decodeResource(this.getResources(),R.drawable.shock_off,opt);
		bitmapVibrateOff = Bitmap.createScaledBitmap(bitmapVibrateOff,iconWidth,iconHeight,true);
		bitmapSoundOn = BitmapFactory.decodeResource(this.getResources(),R.drawable.sound_on,opt);
		bitmapSoundOn = Bitmap.createScaledBitmap(bitmapSoundOn,iconWidth,iconHeight,true);
		bitmapSoundOff = BitmapFactory.decodeResource(this.getResources(),R.drawable.sound_off,opt);
		bitmapSoundOff = Bitmap.createScaledBitmap(bitmapSoundOff,iconWidth,iconHeight,true);
		bitmapCameraSwitch = BitmapFactory.decodeResource(this.getResources(),R.drawable.camera_switch,opt);
		bitmapCameraSwitch = Bitmap.createScaledBitmap(bitmapCameraSwitch,iconWidth,iconHeight,true);
		bitmapOpenFile = BitmapFactory.decodeResource(this.getResources(),R.drawable.selectphoto,opt);
		bitmapOpenFile = Bitmap.createScaledBitmap(bitmapOpenFile,iconWidth,iconHeight,true);
		bitmapLightOn = BitmapFactory.decodeResource(this.getResources(),R.drawable.light,opt);
		bitmapLightOn = Bitmap.createScaledBitmap(bitmapLightOn,iconWidth,iconHeight,true);
		bitmapLightOff = BitmapFactory.decodeResource(this.getResources(),R.drawable.light_off,opt);
		bitmapLightOff = Bitmap.createScaledBitmap(bitmapLightOff,iconWidth,iconHeight,true);
		bitmapHigh = BitmapFactory.decodeResource(this.getResources(),R.drawable.high,opt);
		bitmapHigh = Bitmap.createScaledBitmap(bitmapHigh,iconWidth,iconHeight,true);
		bitmapLow = BitmapFactory.decodeResource(this.getResources(),R.drawable.low,opt);
		bitmapLow = Bitmap.createScaledBitmap(bitmapLow,iconWidth,iconHeight,true);
		bitmapDig1 = BitmapFactory.decodeResource(this.getResources(),R.drawable.dig1,opt);
		bitmapDig1 = Bitmap.createScaledBitmap(bitmapDig1,iconWidth,iconHeight,true);
		bitmapDig2 = BitmapFactory.decodeResource(this.getResources(),R.drawable.dig2,opt);
		bitmapDig2 = Bitmap.createScaledBitmap(bitmapDig2,iconWidth,iconHeight,true);
		bitmapDig3 = BitmapFactory.decodeResource(this.getResources(),R.drawable.dig3,opt);
		bitmapDig3 = Bitmap.createScaledBitmap(bitmapDig3,iconWidth,iconHeight,true);
		bitmapDig4 = BitmapFactory.decodeResource(this.getResources(),R.drawable.dig4,opt);
		bitmapDig4 = Bitmap.createScaledBitmap(bitmapDig4,iconWidth,iconHeight,true);
		bitmapDig5 = BitmapFactory.decodeResource(this.getResources(),R.drawable.dig5,opt);
		bitmapDig5 = Bitmap.createScaledBitmap(bitmapDig5,iconWidth,iconHeight,true);
		bitmapDig6 = BitmapFactory.decodeResource(this.getResources(),R.drawable.dig6,opt);
		bitmapDig6 = Bitmap.createScaledBitmap(bitmapDig6,iconWidth,iconHeight,true);
		bitmapDig7 = BitmapFactory.decodeResource(this.getResources(),R.drawable.dig7,opt);
		bitmapDig7 = Bitmap.createScaledBitmap(bitmapDig7,iconWidth,iconHeight,true);
		bitmapDig8 = BitmapFactory.decodeResource(this.getResources(),R.drawable.dig8,opt);
		bitmapDig8 = Bitmap.createScaledBitmap(bitmapDig8,iconWidth,iconHeight,true);
		bitmapDig9 = BitmapFactory.decodeResource(this.getResources(),R.drawable.dig9,opt);
		bitmapDig9 = Bitmap.createScaledBitmap(bitmapDig9,iconWidth,iconHeight,true);
		bitmapDig10 = BitmapFactory.decodeResource(this.getResources(),R.drawable.dig10,opt);
		bitmapDig10 = Bitmap.createScaledBitmap(bitmapDig10,iconWidth,iconHeight,true);
		bitmapNoFilter = BitmapFactory.decodeResource(this.getResources(),R.drawable.no_filter,opt);
		bitmapNoFilter = Bitmap.createScaledBitmap(bitmapNoFilter,iconWidth,iconHeight,true);
		bitmapAqua = BitmapFactory.decodeResource(this.getResources(),R.drawable.aqua,opt);
		bitmapAqua = Bitmap.createScaledBitmap(bitmapAqua,iconWidth,iconHeight,true);
		bitmapBlackBoard = BitmapFactory.decodeResource(this.getResources(),R.drawable.black_board,opt);
		bitmapBlackBoard = Bitmap.createScaledBitmap(bitmapBlackBoard,iconWidth,iconHeight,true);
		bitmapMono = BitmapFactory.decodeResource(this.getResources(),R.drawable.mono,opt);
		bitmapMono = Bitmap.createScaledBitmap(bitmapMono,iconWidth,iconHeight,true);
		bitmapNegative = BitmapFactory.decodeResource(this.getResources(),R.drawable.negative,opt);
		bitmapNegative = Bitmap.createScaledBitmap(bitmapNegative,iconWidth,iconHeight,true);
		bitmapPosterize = BitmapFactory.decodeResource(this.getResources(),R.drawable.posterize,opt);
		bitmapPosterize = Bitmap.createScaledBitmap(bitmapPosterize,iconWidth,iconHeight,true);
		bitmapSepia = BitmapFactory.decodeResource(this.getResources(),R.drawable.sepia,opt);
		bitmapSepia = Bitmap.createScaledBitmap(bitmapSepia,iconWidth,iconHeight,true);
		bitmapSolarize = BitmapFactory.decodeResource(this.getResources(),R.drawable.solarize,opt);
		bitmapSolarize = Bitmap.createScaledBitmap(bitmapSolarize,iconWidth,iconHeight,true);
		bitmapWhiteBoard = BitmapFactory.decodeResource(this.getResources(),R.drawable.white_board,opt);
		bitmapWhiteBoard = Bitmap.createScaledBitmap(bitmapWhiteBoard,iconWidth,iconHeight,true);
		bitmapNoTimer = BitmapFactory.decodeResource(this.getResources(),R.drawable.time_off,opt);
		bitmapNoTimer = Bitmap.createScaledBitmap(bitmapNoTimer,iconWidth,iconHeight,true);
		bitmapSec2 = BitmapFactory.decodeResource(this.getResources(),R.drawable.sec2,opt);
		bitmapSec2 = Bitmap.createScaledBitmap(bitmapSec2,iconWidth,iconHeight,true);
		bitmapSec5 = BitmapFactory.decodeResource(this.getResources(),R.drawable.sec5,opt);
		bitmapSec5 = Bitmap.createScaledBitmap(bitmapSec5,iconWidth,iconHeight,true);
		bitmapSec10 = BitmapFactory.decodeResource(this.getResources(),R.drawable.sec10,opt);
		bitmapSec10 = Bitmap.createScaledBitmap(bitmapSec10,iconWidth,iconHeight,true);
		bitmapShowIntro = BitmapFactory.decodeResource(this.getResources(),R.drawable.intro,opt);
		bitmapShowIntro = Bitmap.createScaledBitmap(bitmapShowIntro,iconWidth,iconHeight,true);
		bitmapSave = BitmapFactory.decodeResource(this.getResources(),R.drawable.save,opt);
		bitmapSave = Bitmap.createScaledBitmap(bitmapSave,iconWidth,iconHeight,true);
		bitmapShare = BitmapFactory.decodeResource(this.getResources(),R.drawable.share_file,opt);
		bitmapShare = Bitmap.createScaledBitmap(bitmapShare,iconWidth,iconHeight,true);
	}
	/**
	 * Maps timerInd to the self-timer length in whole seconds: 1 gives 2, 2 gives 5, 3 gives 10,
	 * and anything else gives 0. Call it whenever timerInd changes, because threshold is not
	 * derived on demand.
	 */
	private void calThreshold() {
		switch (timerInd) {
		default:
			threshold = 0;
			break;
		case 1:
			threshold = 2;
			break;
		case 2:
			threshold = 5;
			break;
		case 3:
			threshold = 10;
			break;
		}
	}
	/**
	 * Chooses the photo folder: ShootImmediately under the external storage root when that root
	 * exists, otherwise a relative path of the same name. It creates the folder if it is absent.
	 */
	private void createFolder() {
		// 檢查SD卡
		boolean sdCardExist = Environment.getExternalStorageDirectory().exists();
		if(sdCardExist) {// 檢查大目錄
			folder = new File(Environment.getExternalStorageDirectory(),"ShootImmediately");
			if(!folder.exists()) {
				folder.mkdirs();
			}
		} else {
			folder = new File("ShootImmediately");
			if(!folder.exists()) {
				folder.mkdirs();
			}
		}
	}
	/**
	 * Loads settings into fields with these defaults: timer off, sound and vibration on, back
	 * camera, resolution unset (-1), help shown, auto-save off. filterInd is not stored and starts
	 * at 0 on every launch.
	 */
	private void getPref() {
		// 取得儲存資料
		SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
		// setting
		filterInd = 0;
		String tempStr = settings.getString(PREF_TIMER,"0");
		// Integer.parseInt throws on a non-numeric value; this activity writes the numeric keys
		// only through String.valueOf.
		timerInd = Integer.parseInt(tempStr);
		calThreshold();
		tempStr = settings.getString(PREF_SOUND,"true");
		if(tempStr.equals("true")) {
			bSound = true;
		} else {
			bSound = false;
		}
		tempStr = settings.getString(PREF_VIBRATE,"true");
		if(tempStr.equals("true")) {
			bVibrate = true;
		} else {
			bVibrate = false;
		}
		tempStr = settings.getString(PREF_FRONTCAMERA,"false");
		if(tempStr.equals("true")) {
			bFrontCamera = true;
		} else {
			bFrontCamera = false;
		}
		tempStr = settings.getString(PREF_RESOLUTION,"-1");
		pictureSizeInd = Integer.parseInt(tempStr);
		tempStr = settings.getString(PREF_INTRODUCTION,"true");
		if(tempStr.equals("true")) {
			bIntro = true;
		} else {
			bIntro = false;
		}
		tempStr = settings.getString(PREF_AUTOSAVE,"false");
		if(tempStr.equals("true")) {
			bAutoSave = true;
		} else {
			bAutoSave = false;
		}
		// A stored restart flag means the previous instance restarted this one on purpose. The
		// flag is consumed here, so only this launch skips the automatic first-frame shot.
		tempStr = settings.getString(PREF_RESTART,"false");
		if(tempStr.equals("true")) {
			bStart = false;
			settings.edit().putString(PREF_RESTART,"false").commit();
		}
		// The folder is set up here, before any save, share or open-file tap can use it.
		createFolder();
	}
	// 開啟相機
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags: no status bar, and the display stays on while this activity is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		setContentView(R.layout.activity_shake_camera);
		// 取得相關資訊
		getPref();
		// 計算與取得按鈕位置與圖片
		calParameter();
		// 拍照回呼
		pic_callback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data,Camera camera) {
				// The earlier frame or picture is recycled before the JPEG is decoded, so two full
				// bitmaps are not held at once.
				if(bitmap_take != null) {
					bitmap_take.recycle();
					bitmap_take = null;
				}
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				// Purgeable, input-shareable decoding lets the platform drop the pixel memory and
				// decode it again from the byte array when needed.
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				try {
					// inNativeAlloc is set by reflection so the code still runs where the field
					// does not exist; any failure is ignored and decoding goes on without it.
					BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(opt, true);
				} catch (Exception e) {}
				bitmap_take = BitmapFactory.decodeByteArray(data,0,data.length,opt);
				// 前鏡頭拍攝結果左右翻轉
				if(bitmap_take != null) {
					width_take = bitmap_take.getWidth();
					height_take = bitmap_take.getHeight();
					// A -1 horizontal scale mirrors the front-camera picture; the result has the
					// same width and height, so width_take and height_take stay valid.
					if(bFrontCamera) {
						Matrix m = new Matrix();
						m.preScale(-1,1);
						bitmap_take = Bitmap.createBitmap(bitmap_take,0,0,width_take,height_take,m,false);
					}
					// shot2 either saves and restarts the activity or leaves the picture on
					// screen; bShotCheck is cleared afterwards so a new capture can start.
					shot2();
					bShotCheck = false;
				}
			}
		};
		// The demo mode
		layoutDemo = (LinearLayout) findViewById(R.id.DrawLayout);
		// DemoView is added as the overlay. It must exist before mt starts, because every tick
		// calls demoView.invalidate().
		demoView = new DemoView(this);
		layoutDemo.addView(demoView);
		// ADS
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		// ADVIEW_HEIGHT matches the 50 dp height of AdSize.BANNER, which is the space calParameter
		// reserves.
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.AdLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Spinner
		spinner_source = new Spinner(this);
		
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		// Create ad request.
		AdRequest adRequest2 = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest2);

		// Each time the interstitial is closed, a fresh one is requested so that
		// displayInterstitial can find one loaded on a later resume.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Create ad request.
				AdRequest adRequest3 = new AdRequest.Builder().build();
				// Begin loading your interstitial.
				interstitial.loadAd(adRequest3);
			}
		});

		// 開啟預覽視窗
		preview = new Preview(this);
		// Adding Preview to the frame creates its surface, which leads to surfaceCreated and
		// surfaceChanged opening and configuring the camera.
		frameLayout = (FrameLayout) findViewById(R.id.preview);
		frameLayout.addView(preview);

		demoView.invalidate();
		
		// MyTimer runs for 86,400,000 ms (24 hours) with a tick every TICK_INTERVAL; onResume and
		// the Back key from photo view cancel it and start it again from the full span.
		mt = new MyTimer(86400000, TICK_INTERVAL);
		mt.start();
		// 藍芽連線檢查
		// BroadcastReceiver for ACL connect / disconnect
	    mReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            // A Bluetooth device connecting or disconnecting acts like a shutter press: the
	            // centre icon is shown at full alpha and click() runs the normal shot or
	            // countdown. In photo view click() does nothing, but the icon still appears and
	            // fades.
	            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
	    			bBT = true;
	    			centerStartAlpha = 255;
	    			click();
	            } else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
					bBT = false;
	    			centerStartAlpha = 255;
	    			click();
	            }
	        }
	    };
	    // Register the BroadcastReceiver; onDestroy unregisters it
	    getApplicationContext().registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
	    // The same receiver is registered twice, once per action; the single unregisterReceiver
	    // call in onDestroy removes both registrations.
	    getApplicationContext().registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		// OK keeps the help pages on. Cancel turns them off and stores that, with the toast shown
		// only when the stored value was still true.
		if(bIntro) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(BTCamera.this);
			dialog.setMessage(getString(R.string.showIntro));
			dialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {}
				});
			dialog.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					bIntro  = false;
					SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
					String tempStr = settings.getString(PREF_INTRODUCTION,"true");
					if(tempStr.equals("true")) {
						settings.edit().putString(PREF_INTRODUCTION,"false").commit();
						Toast.makeText(getApplicationContext(),getString(R.string.intro_msg),Toast.LENGTH_LONG).show();
					}
					demoView.invalidate();
				}
			});
			dialog.show();
		}
	}
	/**
	 * Shutter action shared by the volume keys and Bluetooth events; it does nothing in photo
	 * view. With the timer off it plays the shutter sound without vibration and shoots at once.
	 * Otherwise it plays the click, vibrating if enabled, and sets timerCount so MyTimer calls
	 * shot() later. A second press during a countdown starts it again from the full time.
	 */
	private void click() {
		if(bShot == false) {
			if(timerInd == 0) {
				// 點擊拍攝鍵,播放音效及拍照
				playSoundNoVibrate(0);
				shot();
			} else {
				playSound(1);
				// Any non-zero timerInd other than 1 and 2 falls to the 10 s branch.
				if(timerInd == 1) {
					timerCount = TICK_INTERVAL*2;
				} else if(timerInd == 2) {
					timerCount = TICK_INTERVAL*5;
				} else {
					timerCount = TICK_INTERVAL*10;
				}
			}
		}
	}
	@Override
	public void onResume() {
		adCnt = adCnt+1;
		if(adCnt%6 == 3) {
			displayInterstitial();
		}
		
		demoView.invalidate();
		super.onResume();
		// mt is cancelled and started anew so ticks resume after onPause or onStop cancelled them;
		// the 24-hour span starts over.
		mt.cancel();
		mt.start();
	}

	// Release the resources we've been holding onto
	@Override
	public void onDestroy() {
		// Stops the ticks and the accelerometer listener, then the Bluetooth receiver and the
		// banner, before the activity is torn down.
		mt.cancel();
		mt.sm.unregisterListener(mt);
		getApplicationContext().unregisterReceiver(mReceiver);
		adView.destroy();
		super.onDestroy();
	}
	/**
	 * Leaving the foreground stops any sound and the ticks. Unless a deliberate restart or the
	 * picture viewer was started, it clears the stored restart flag and finishes, so the next
	 * launch is a fresh one that shoots on its first frame.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mpSound != null) {
			mpSound.stop();
			mpSound.release();
			mpSound = null;
		}
		mt.cancel();
		if(bRestart == false) {// 如果去開resume移除不執行
			SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
			settings.edit().putString(PREF_RESTART,"false").commit();
			finish();
		}
	}
	/**
	 * Ticks are cancelled again here; onResume restarts them.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mt.cancel();
	}
	/**
	 * Decodes a content image downsampled by a power of two. A first pass reads only the bounds,
	 * then the size is halved while both halves stay at or above maxW and maxH. Example with maxW
	 * 3770 and maxH 2121: 8000x6000 halves once to 4000x3000, then 2000 < 3770 stops it, giving
	 * inSampleSize 2. FileNotFoundException from opening the stream goes to the caller.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage),null,o);
		int width_tmp = o.outWidth,height_tmp = o.outHeight;
		int scale = 1;
		while(true) {
			if(width_tmp/2 < maxW) break;
			if(height_tmp/2 < maxH) break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		o2.inPurgeable = true;
		o2.inInputShareable = true;
		o2.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(o2, true);
		} catch (Exception e) {}
		return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage),null,o2);
	}
	// 存檔並刪除原檔
	private void savePhoto() {
		// The name holds month, day, hour, minute and second but no year; save() opens a
		// FileOutputStream on it, which replaces any file that already has the same name.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("MMddHHmmss");
		filename = "ShootImmediately"+timeStampFormat.format(new Date())+".jpg";
		// 儲存相片
		if(!save()) return;
		// delete() then releases the camera and restarts the activity, so a save leaves the photo
		// view; a failed save returns before it and keeps the picture.
		Toast.makeText(getApplicationContext(),getString(R.string.savefile)+filename,Toast.LENGTH_SHORT).show();
		// 重新執行預覽
		delete();
	}
	/**
	 * Plays one short sound for an action id when sound is on, after stopping and releasing the
	 * previous player so mpSound holds at most one MediaPlayer. Vibration does not depend on
	 * bSound; it happens for every id except 0 and 2 when vibration is on.
	 */
	private void playSound(int id) {
		if(bVibrate && id != 2 && id != 0) vibrator.vibrate(VIBRATE_TIME);
		if(bSound) {
			if(mpSound != null) {
				mpSound.stop();
				mpSound.release();
				mpSound = null;
			}
			switch (id) {
			case 1:// 設定
				mpSound = MediaPlayer.create(this,R.raw.click);
				break;
			case 2:// 刪除
				mpSound = MediaPlayer.create(this,R.raw.deleteme);
				break;
			case 3:// 轉向
				mpSound = MediaPlayer.create(this,R.raw.rotate2);
				break;
			case 0:
			default:// 拍攝
				mpSound = MediaPlayer.create(this,R.raw.cameraclick);
				break;
			}
			// MediaPlayer.create returns null when the player cannot be prepared, so start is
			// guarded.
			if(mpSound != null) mpSound.start();
		}
	}
	/**
	 * Same sound choice as playSound but never vibrates; the immediate shutter press uses it.
	 */
	private void playSoundNoVibrate(int id) {
		if(bSound) {
			if(mpSound != null) {
				mpSound.stop();
				mpSound.release();
				mpSound = null;
			}
			switch (id) {
			case 1:// 設定
				mpSound = MediaPlayer.create(this,R.raw.click);
				break;
			case 2:// 刪除
				mpSound = MediaPlayer.create(this,R.raw.deleteme);
				break;
			case 3:// 轉向
				mpSound = MediaPlayer.create(this,R.raw.rotate2);
				break;
			case 0:
			default:// 拍攝
				mpSound = MediaPlayer.create(this,R.raw.cameraclick);
				break;
			}
			if(mpSound != null) mpSound.start();
		}
	}
	/**
	 * Both volume keys act as the shutter and are consumed, so the system volume does not change.
	 * Back steps out of photo view, then out of settings, and from the preview asks before
	 * finishing; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		boolean result;
		// Any key press resets stage when it has not passed threshold, as a touch does in
		// onTouchEvent.
		if(stage <= threshold) stage = 0;
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			click();
			result = true;
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			click();
			result = true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(bShot == true) {
				// Leaving photo view restarts the camera preview, which takePicture leaves
				// stopped, and restarts MyTimer, which a completed countdown cancels.
				camera.startPreview();
				bShot = false;
				mt.cancel();
				mt.start();
			} else if(bSetting) {// 回到一開始模式
				stage = 0;
				bSetting = false;
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(getString(R.string.exitMessage));
				dialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						if(stage <= threshold) stage = 0;
						finish();
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						if(stage <= threshold) stage = 0;
					}
				});
				dialog.show();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode,event);
		}
		return result;
	}
	// 擷取相片
	private void shot() {
		// bShot is set first so previewCallback stops replacing bitmap_take; until pic_callback
		// delivers the full picture, photo view shows the last preview frame.
		bShot = true;
		if(bShotCheck == false) {// 無法重複執行takePicture
			if(camera != null) {
				// bShotCheck stays set until pic_callback decodes a picture or the capture fails, so
				// a second tap, key press or Bluetooth event during the capture does nothing.
				bShotCheck = true;
				try {
					// The preview is stopped and started again with the holder callback and buffer
					// type set before takePicture, which needs a running preview.
					camera.stopPreview();
					preview.mHolder.addCallback(preview);
					preview.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					camera.startPreview();
					
					camera.takePicture(null,null,pic_callback);
				} catch (Exception e) {
					// On failure both flags are undone so the next press can try again.
					bShotCheck = false;
					bShot = false;
					Toast.makeText(getApplicationContext(),getString(R.string.open_camera_fail),Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	// 自動儲存
	private void shot2() {
		// With auto-save on, the picture is written and the activity restarts at once. Otherwise
		// the picture stays in photo view for save, share or back, and stage is reset.
		if(bAutoSave) {
			savePhoto();
		} else {
			stage = 0;
		}
		demoView.invalidate();
	}
	// 設置濾鏡
	private void setFilter() {
		// Steps filterInd to the next colour effect the camera supports, wrapping from 8 to 0,
		// then toasts its name and applies it. Example: from 0 it tries aqua (1); if aqua is
		// missing it tries blackboard (2), and so on; from 8 it wraps to none (0). It returns
		// early with a toast when the parameters or the effect list cannot be obtained.
		if(cameraParameters == null) {
			if(camera != null) cameraParameters = camera.getParameters();
		}
		boolean bCheck;
		do {
			bCheck = false;
			filterInd = filterInd+1;
			if(filterInd >= 9) {
				filterInd = 0;
			}
			if(cameraParameters == null) {
				if(camera != null) cameraParameters = camera.getParameters();
			}
			if(cameraParameters == null) {
				Toast.makeText(getApplicationContext(),getString(R.string.set_filter_fail),Toast.LENGTH_SHORT).show();
				return;
			}
			// The supported list is fetched once and reused on every pass of the loop.
			if(supportColorEffects == null) supportColorEffects = cameraParameters.getSupportedColorEffects();
			if(supportColorEffects == null) {
				Toast.makeText(getApplicationContext(),getString(R.string.set_filter_fail),Toast.LENGTH_SHORT).show();
				return;
			}
			switch (filterInd) {
			case 1:
				bCheck = (supportColorEffects.indexOf("aqua") != -1);
				if(bCheck) cameraParameters.setColorEffect("aqua"); 
				break;
			case 2:
				bCheck = (supportColorEffects.indexOf("blackboard") != -1);
				if(bCheck) cameraParameters.setColorEffect("blackboard");
				break;
			case 3:
				bCheck = (supportColorEffects.indexOf("mono") != -1);
				if(bCheck) cameraParameters.setColorEffect("mono");// 黑白
				break;
			case 4:
				bCheck = (supportColorEffects.indexOf("negative") != -1);
				if(bCheck) cameraParameters.setColorEffect("negative");
				break;
			case 5:
				bCheck = (supportColorEffects.indexOf("posterize") != -1);
				if(bCheck) cameraParameters.setColorEffect("posterize");
				break;
			case 6:
				bCheck = (supportColorEffects.indexOf("sepia") != -1);
				if(bCheck) cameraParameters.setColorEffect("sepia");
				break;
			case 7:
				bCheck = (supportColorEffects.indexOf("solarize") != -1);
				if(bCheck) cameraParameters.setColorEffect("solarize");
				break;
			case 8:
				bCheck = (supportColorEffects.indexOf("whiteboard") != -1);
				if(bCheck) cameraParameters.setColorEffect("whiteboard");
				break;
			default:
				bCheck = (supportColorEffects.indexOf("none") != -1);
				if(bCheck) cameraParameters.setColorEffect("none");
				break;
			}
			// this device have this function
		} while ((!bCheck)||(cameraParameters.getColorEffect() == null));

		// filterInd now names an effect that the camera lists and that setColorEffect reports
		// back, so the toast matches what is applied.
		switch (filterInd) {
		case 1:
			Toast.makeText(getApplicationContext(),getString(R.string.aqua),Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(getApplicationContext(),getString(R.string.blackboard),Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(getApplicationContext(),getString(R.string.mono),Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(getApplicationContext(),getString(R.string.negative),Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(getApplicationContext(),getString(R.string.posterize),Toast.LENGTH_SHORT).show();
			break;
		case 6:
			Toast.makeText(getApplicationContext(),getString(R.string.sepia),Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(getApplicationContext(),getString(R.string.solarize),Toast.LENGTH_SHORT).show();
			break;
		case 8:
			Toast.makeText(getApplicationContext(),getString(R.string.whiteboard),Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(getApplicationContext(),getString(R.string.no_filter),Toast.LENGTH_SHORT).show();
			break;
		}

		// This call is what sends the effect to the device. If it throws, cameraParameters still
		// holds the new effect, and the next setParameters call carries it.
		try {
			if(camera != null && cameraParameters != null) camera.setParameters(cameraParameters);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),getString(R.string.set_filter_fail),Toast.LENGTH_SHORT).show();
		}
	}
	// 設定SetPictureSize的內容
	private void setSpinnerSource(String[] source,int sourceInd) {
		// Fills the resolution spinner with the size labels and preselects sourceInd;
		// surfaceChanged must already have built the list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,source);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_source.setAdapter(adapter);
		spinner_source.setSelection(sourceInd);
		adapter.notifyDataSetChanged();
	}
	// 設定preview的尺寸,避免預設不是最大或與picture size不成比例[長寬同比例]，會要求相同比例，但並未要求最佳化解析度
	private void setPreviewSize() {
		// preview尺寸不為邊際成比例修正
			float picRatio = 1.0f*pictureSizeWidth[pictureSizeInd]/pictureSizeHeight[pictureSizeInd];
			// Picks the widest preview size whose width/height ratio equals the chosen picture's
			// ratio exactly (as a float comparison) and whose width is not above the picture
			// width; if none matches, index 0 is used. Example: picture 4000x3000 (1.333) with
			// previews 1920x1080, 1440x1080 and 640x480 gives 1440x1080.
			int max = 0;
			int ind = 0;
			for(int i = 0;i < previewSizeWidth.length;i++) {
				if( (1.0f*previewSizeWidth[i]/previewSizeHeight[i]) == picRatio) {// 邊際成比例
					if(previewSizeWidth[i] > max) {// new max
						if(previewSizeWidth[i] <= pictureSizeWidth[pictureSizeInd]) {// <= picture SIZE
							max = previewSizeWidth[i];
							ind = i;
						}
					}
				}
			}
			// Only cameraParameters changes here; both callers then pass it to
			// camera.setParameters.
			cameraParameters.setPreviewSize(previewSizeWidth[ind],previewSizeHeight[ind]);
	}
	// 儲存檔案至資料夾
	private boolean save() {
		// Writes bitmap_take as a quality-100 JPEG to folder/filename and registers it with the
		// media store. Any exception, including a null folder or bitmap, shows an error and
		// returns false.
		try {
			File file = new File(folder.toString(),filename);
			FileOutputStream out = new FileOutputStream(file);
			bitmap_take.compress(Bitmap.CompressFormat.JPEG,100,out);
			out.flush();
			out.close();
			// 加到相簿
			addImageToGallery(file.getCanonicalPath(),this);
			return true;
		}catch(Exception e){
			Toast.makeText(getApplicationContext(),getString(R.string.error_savefile),Toast.LENGTH_SHORT).show(); 
			return false;
		}
	}
	// 關閉相機並重新啟動Activity
	private void delete() {
		// 關閉相機
		if(camera != null) {
			// The preview callback is cleared before release so no frame is delivered for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		// Activity restart
		Intent intent = getIntent();
		// The same intent restarts this activity. The stored restart flag makes the new instance
		// skip its first-frame shot, and bRestart stops onPause from clearing that flag.
		if(intent != null) {
			SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
			settings.edit().putString(PREF_RESTART,"true").commit();
			bRestart = true;
			finish();
			startActivity(intent);
		}
		bShot = false;
	}
	/**
	 * Inserts a media-store row that points at the saved file path, with JPEG as the MIME type and
	 * the current time as the date taken.
	 */
	public static void addImageToGallery(final String filePath,final Context context) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATE_TAKEN,System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
		values.put(MediaStore.MediaColumns.DATA,filePath);
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
	}
	// 取得漸變色彩
	private int getColor(int c1,int c2) {
		// Blends linearly from c1 toward c2 as stage goes from 0 to threshold, using integer
		// division. Example: c1 3, c2 230, stage 1, threshold 2 gives 3+227*1/2 = 116. With
		// threshold 0 (timer off), stage < threshold is false and c2 is returned, so no division
		// by zero occurs.
		if(stage < threshold) {
			return (c1+(c2-c1)*stage/threshold);
		} else {
			return c2;
		}
	}
	// 左邊框長度
	private int getLineHeight() {
		// Same progress rule for the left border: lineHeight*stage/threshold before threshold and
		// the full lineHeight after it; threshold 0 also takes the full branch.
		if(stage < threshold) {
			return lineHeight*stage/threshold;
		} else {
			return lineHeight;
		}
	}
	/**
	 * SurfaceView that ties the camera's lifetime to its surface: the camera is opened when the
	 * surface appears, configured when the surface size is known, and released when the surface
	 * goes.
	 */
	class Preview extends SurfaceView implements SurfaceHolder.Callback {
		/**
		 * shot() reuses this holder before each capture.
		 */
		SurfaceHolder mHolder;
		Preview(Context context) {
			super(context);
			// Install a SurfaceHolder.Callback so we get notified when the
			// underlying surface is created and destroyed.
			mHolder = getHolder();
			mHolder.addCallback(this);
			// Older platform levels require the push-buffer type on a surface used for camera
			// preview.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The Surface has been created, acquire the camera and tell it
			// where to draw.
			if(camera == null) {
				try {
					// Camera index 1 is treated as the front camera.
					if(bFrontCamera) {
						try {
							camera = Camera.open(1);// front camera
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),getString(R.string.open_camera_fail),Toast.LENGTH_SHORT).show();
							// If the front camera will not open, the back camera is stored as the
							// choice and the activity restarts so the next surfaceCreated opens
							// it; bRestart keeps onPause from undoing the restart flag.
							SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
							settings.edit().putString(PREF_FRONTCAMERA,"false").commit();
							if (camera != null) {
								camera.setPreviewCallback(null);
								camera.release();
								camera = null;
							}
							// Activity restart
							Intent intent = getIntent();
							settings.edit().putString(PREF_RESTART,"true").commit();
							bRestart = true;
							finish();
							startActivity(intent);
						}
					} else {
						try {
							// When the default camera cannot be opened, the activity finishes
							// after the toast.
							camera = Camera.open();
						} catch (Exception e) {
							camera = null;
							Toast.makeText(getApplicationContext(), getString(R.string.open_camera_fail), Toast.LENGTH_SHORT).show();
							finish();
						}
					}
					// Frames start only after startPreview in surfaceChanged; each frame then goes
					// to previewCallback.
					if( (camera != null)&&(holder != null) ) {
						camera.setPreviewDisplay(holder);
						camera.setPreviewCallback(previewCallback);
					}
				} catch (IOException exception) {
					// setPreviewDisplay threw, so the camera is released and the activity ends.
					camera.release();
					camera = null;
					Toast.makeText(getApplicationContext(),getString(R.string.error_camera),Toast.LENGTH_SHORT).show(); 
					finish();
				}
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Surface will be destroyed when we return,so stop the preview.
			if(camera != null) {
				// Releasing here hands the camera back whenever the surface goes away, as it does
				// when the activity leaves the screen.
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder,int format,int w,int h) {
			// disp_ratio is usable height over width, and picture sizes are compared with it as
			// height/width; a 1920x980 area gives about 0.510.
			float disp_ratio = 1.0f*screenHeight/screenWidth;
			int i,j,k,size;
			if(camera != null) {
				// Parameters are read again from the device each time the surface changes.
				cameraParameters = camera.getParameters();
				List<Camera.Size> sizes = cameraParameters.getSupportedPictureSizes();
				if(sizes != null) {
					pictureSizeNum = sizes.size();
					pictureSizeWidth = new int[pictureSizeNum];
					pictureSizeHeight = new int[pictureSizeNum];
					pictureSizeStr = new String[pictureSizeNum];
					for(i = 0;i < pictureSizeNum;i++) {
						pictureSizeWidth[i] = sizes.get(i).width;
						pictureSizeHeight[i] = sizes.get(i).height;
						pictureSizeStr[i] = String.valueOf(pictureSizeWidth[i])+"x"+String.valueOf(pictureSizeHeight[i]);
					}
					// 依解析度總和長度大小排序，準備分組
					for(i = 0;i < pictureSizeNum-1;i++) {
						// Exchange sort on the three parallel arrays, largest width+height first,
						// so index 0 is the biggest size and the resolution spinner lists sizes
						// from large to small.
						for(j = i+1;j < pictureSizeNum;j++) {
							if((pictureSizeWidth[i]+pictureSizeHeight[i]) < (pictureSizeWidth[j]+pictureSizeHeight[j])) {
								k = pictureSizeWidth[i];// 大小交換
								pictureSizeWidth[i] = pictureSizeWidth[j];
								pictureSizeWidth[j] = k;
								k = pictureSizeHeight[i];
								pictureSizeHeight[i] = pictureSizeHeight[j];
								pictureSizeHeight[j] = k;
								String tempStr = pictureSizeStr[i];// 字串交換
								pictureSizeStr[i] = pictureSizeStr[j];
								pictureSizeStr[j] = tempStr;
							}
						}
					}
					// size is half the number of reported sizes, rounded down: 9 sizes give 4
					// slots. With one reported size there are no slots, and the first reported
					// size is used.
					size = sizes.size()/2;
					// 取得分組個數1/2Size個組別大小最大元素
					int[] maxValue = new int[size];
					for(i = 0;i < size;i++) maxValue[i] = -1;
					int[] maxIndex = new int[size];
					for(i = 0;i < size;i++) maxIndex[i] = -1;
					// Builds maxIndex, ordered by width+height from high to low, holding indexes
					// into the camera's own list rather than the sorted arrays. Sizes over
					// MAX_PIC_SIZE pixels are skipped, and an insert shifts later slots right,
					// dropping the last one.
					for(i = 1;i < sizes.size();i++) {
						for(j = 0;j < size;j++) {
							if((sizes.get(i).width+sizes.get(i).height) >= maxValue[j]) {
								if((sizes.get(i).width*sizes.get(i).height) > MAX_PIC_SIZE) continue;
								for(k = size-1;k > j;k--) { // 向右移
									maxValue[k] = maxValue[k-1];
									maxIndex[k] = maxIndex[k-1];
								}
								maxIndex[j] = i;
								maxValue[j] = sizes.get(i).width+sizes.get(i).height;
								break;
							}
						}
					}
					// From slot 1 on, the candidate whose height/width lies nearest disp_ratio
					// wins. Example with disp_ratio 0.510: 3264x2448 (0.75, off by 0.24) loses to
					// 3264x1836 (0.5625, off by 0.052).
					float min_disp_ratio = 9999.0f;
					j = 0;
					// 從組別大小最大元素取得最符合大小
					for(i = 1;i < size;i++) {
						if(maxIndex[i] != -1) {
							if(min_disp_ratio > Math.abs(1.0f*sizes.get(maxIndex[i]).height/sizes.get(maxIndex[i]).width-disp_ratio)) {
								min_disp_ratio = Math.abs(1.0f*sizes.get(maxIndex[i]).height/sizes.get(maxIndex[i]).width-disp_ratio);
								j = maxIndex[i];
							}
						}
					}
					Camera.Size pictureSize = sizes.get(j);// 取得
					highWidth = pictureSize.width;
					highHeight = pictureSize.height;
					// The winner's position in the sorted arrays becomes the default picture-size
					// index.
					for(i = 0;i < pictureSizeNum;i++) {
						if(highWidth == pictureSizeWidth[i]) {
							if(highHeight == pictureSizeHeight[i]) {
								j = i;
								break;
							}
						}
					}
					// A stored choice is kept unless it is unset (-1) or past the end of this
					// camera's list, as can happen after switching to a camera with fewer sizes.
					if(pictureSizeInd == -1) pictureSizeInd = j;
					if(pictureSizeInd >= pictureSizeNum) pictureSizeInd = j;
					cameraParameters.setPictureSize(pictureSizeWidth[pictureSizeInd],pictureSizeHeight[pictureSizeInd]);
				}
				// The same slot ranking runs over the preview sizes, but the preview size that is
				// applied comes from setPreviewSize, which matches the chosen picture ratio.
				sizes = cameraParameters.getSupportedPreviewSizes();
				if(sizes != null) {
					previewSizeWidth = new int[sizes.size()];
					previewSizeHeight = new int[sizes.size()];
					for(i = 0;i < sizes.size();i++) {
						previewSizeWidth[i] = sizes.get(i).width;
						previewSizeHeight[i] = sizes.get(i).height;
					}
					size = sizes.size()/2;
					// 取得最大preview
					int[] maxValue = new int[size];
					for(i = 0;i < size;i++) maxValue[i] = -1;
					int[] maxIndex = new int[size];
					for(i = 0;i < size;i++) maxIndex[i] = -1;
					for(i = 1;i < sizes.size();i++) {
						for(j = 0;j < size;j++) {
							if((sizes.get(i).width+sizes.get(i).height) >= maxValue[j]) {
								if((sizes.get(i).width*sizes.get(i).height) > MAX_PIC_SIZE) continue;
								for(k = size-1;k > j;k--) { // 向右移
									maxValue[k] = maxValue[k-1];
									maxIndex[k] = maxIndex[k-1];
								}
								maxIndex[j] = i;
								maxValue[j] = sizes.get(i).width+sizes.get(i).height;
								break;
							}
						}
					}
					float min_disp_ratio = 9999.0f;
					j = 0;
					for(i = 1;i < size;i++) {
						if(maxIndex[i] != -1) {
							if(min_disp_ratio > Math.abs(1.0f*sizes.get(maxIndex[i]).height/sizes.get(maxIndex[i]).width-disp_ratio)) {
								min_disp_ratio = Math.abs(1.0f*sizes.get(maxIndex[i]).height/sizes.get(maxIndex[i]).width-disp_ratio);
								j = maxIndex[i];
							}
						}
					}
					// 依picture size比例設定PreviewSize
					setPreviewSize();
				}
				// Colour effects are read again so that setFilter works from this camera's list.
				supportColorEffects = cameraParameters.getSupportedColorEffects();
				// The picture and preview sizes reach the device here, before the preview starts.
				camera.setParameters(cameraParameters);
				try {
					// Starting the preview also starts previewCallback frames, and with them the
					// first-frame shot on a fresh launch.
					camera.startPreview();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),getString(R.string.error_camera),Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}
	/**
	 * Converts each preview frame into bitmap_take while not in photo view, so the latest frame is
	 * ready to show when a shot starts; on a fresh launch the first frame also triggers shot().
	 */
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data,Camera camera) {
			// 將預覽畫面轉為bitmap_take
			int yuv_width;
			int yuv_height;
			// The format comes from the cached parameters, which hold the settings last applied.
			int format = cameraParameters.getPreviewFormat();
			if(bShot == false) {
				if(bitmap_take != null) {
					bitmap_take.recycle();
					bitmap_take = null;
				}
				// NV21, YUY2 and NV16 frames are wrapped in a YuvImage, compressed to JPEG at
				// quality 80 and decoded back to RGB_565. Other formats are passed to
				// BitmapFactory as they are, and it returns null when it cannot decode them.
				if((format == ImageFormat.NV21) || (format == ImageFormat.YUY2) || (format == ImageFormat.NV16)) {
					YuvImage yuv_image = null;
					yuv_width = cameraParameters.getPreviewSize().width;
					yuv_height = cameraParameters.getPreviewSize().height;
					yuv_image = new YuvImage(data, format, yuv_width, yuv_height, null);
					Rect rect = new Rect(0, 0, yuv_width, yuv_height);
					ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
					yuv_image.compressToJpeg(rect, 80, output_stream);
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap_take = BitmapFactory.decodeByteArray(output_stream.toByteArray(), 0, output_stream.size(),opt);
				} else {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap_take = BitmapFactory.decodeByteArray(data, 0, data.length,opt);
				}

				if(bitmap_take != null) {
					width_take = bitmap_take.getWidth();
					height_take = bitmap_take.getHeight();
					// Front-camera frames are mirrored the same way as the captured picture, so
					// the preview and the result match.
					if(bFrontCamera) {
						Matrix m = new Matrix();
						m.preScale(-1,1);
						bitmap_take = Bitmap.createBitmap(bitmap_take,0,0,width_take,height_take,m,false);
					}
				}
				// bStart is cleared before shot() so only one frame triggers the automatic
				// picture.
				if(bStart) {
					bStart = false;
					shot();
				}
			}
		}
	};
	/**
	 * Overlay view that draws every icon and handles taps. Only ACTION_DOWN acts, and onTouchEvent
	 * returns true for every event so the view keeps receiving the gesture.
	 */
	private class DemoView extends View {
		public DemoView(Context context) {
			super(context);
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			super.onTouchEvent(event);
			// A touch resets stage while it has not passed threshold.
			if(stage <= threshold) stage = 0;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(bIntro) {
						// Skip ends the help and stores that it was seen, with the toast only when
						// the stored value was still true.
						if( (x >= skipX)&&(x <= skipX+skipW)&&(y >= skipY)&&(y <= skipY+skipH) ){// skip
							bIntro = false;
							playSound(1);
							SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
							String tempStr = settings.getString(PREF_INTRODUCTION,"true");
							if(tempStr.equals("true")) {
								settings.edit().putString(PREF_INTRODUCTION,"false").commit();
								Toast.makeText(getApplicationContext(),getString(R.string.intro_msg),Toast.LENGTH_LONG).show();
							}
							demoView.invalidate();
						} else if( (x >= prevX)&&(x <= prevX+prevW)&&(y >= prevY)&&(y <= prevY+prevH) ){// prev
							// prev stops at page 0; next has no clamp of its own, but reaching 3
							// turns the help off.
							if(introStage > 0) {
								introStage--;
							}
							playSound(1);
							demoView.invalidate();
						} else if( (x >= nextX)&&(x <= nextX+nextW)&&(y >= nextY)&&(y <= nextY+nextH) ){// next
							introStage++;
							playSound(1);
							if(introStage == 3) {
								bIntro = false;
								SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
								String tempStr = settings.getString(PREF_INTRODUCTION,"true");
								if(tempStr.equals("true")) {
									settings.edit().putString(PREF_INTRODUCTION,"false").commit();
									Toast.makeText(getApplicationContext(),getString(R.string.intro_msg),Toast.LENGTH_LONG).show();
								}
							}
							demoView.invalidate();
						}
					} else if(bShot) {
						// Photo-view icons: save writes the picture and restarts, share writes a
						// fixed-name copy and opens the share chooser, and back discards the
						// picture by restarting the activity.
						if( (x >= saveX)&&(x <= saveX+iconWidth)&&(y >= saveY)&&(y <= saveY+iconHeight) ){// save
							playSound(1);
							savePhoto();
						} else if( (x >= shareX)&&(x <= shareX+iconWidth)&&(y >= shareY)&&(y <= shareY+iconHeight) ){// share
							playSound(1);
							try {
								// The share copy always uses the same name, so each share
								// overwrites the previous one, and the copy is not added to the
								// media store.
								String filename_tmp = "ShootImmediatelyShare.jpg";
								File file = new File(folder.toString(),filename_tmp);
								FileOutputStream out = new FileOutputStream(file);
								bitmap_take.compress(Bitmap.CompressFormat.JPEG,100,out);
								out.flush();
								out.close();
								// 顯示存檔路徑
								Toast.makeText(getApplicationContext(),getString(R.string.savefile)+filename_tmp,Toast.LENGTH_LONG).show();

								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.putExtra(Intent.EXTRA_TITLE,getString(R.string.share_title));
								sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
								sendIntent.setType("image/jpeg");
								startActivity(Intent.createChooser(sendIntent, getString(R.string.share_choose)));
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),getString(R.string.error_savefile),Toast.LENGTH_SHORT).show(); 
							}
						} else if( (x >= deleteX)&&(x <= deleteX+iconWidth)&&(y >= deleteY)&&(y <= deleteY+iconHeight) ){// delete
							playSound(1);
							delete();
						}
					} else if( (x >= settingX)&&(x <= settingX+iconWidth)&&(y >= settingY)&&(y <= settingY+iconHeight) ){// setting
						// The setting icon toggles settings from both the preview and the settings
						// view, since this test comes before the bSetting branch.
						bSetting = !bSetting;
						stage = 0;
						playSound(1);
					} else if( bSetting) {// 只能透過設定模式控制
						// Each toggle flips its flag, redraws, stores "true" or "false", and only
						// then plays the click, so toggling sound is heard only when sound has
						// just been turned on.
						if( (x >= soundX)&&(x <= soundX+iconWidth)&&(y >= soundY)&&(y <= soundY+iconHeight) ){// sound
							bSound = (!bSound);
							demoView.invalidate();
							// 儲存Sound資訊
							SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
							String tempStr;
							if(bSound) {
								tempStr = "true";
							} else {
								tempStr = "false";
							}
							settings.edit().putString(PREF_SOUND,tempStr).commit();
							playSound(1);
							if(bSound) {
								Toast.makeText(getApplicationContext(),getString(R.string.sound_on),Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),getString(R.string.sound_off),Toast.LENGTH_SHORT).show();
							}
						} else if( (x >= vibrateX)&&(x <= vibrateX+iconWidth)&&(y >= vibrateY)&&(y <= vibrateY+iconHeight) ){// vibrate
							bVibrate = (!bVibrate);
							demoView.invalidate();
							// 儲存Vibrate資訊
							SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
							String tempStr;
							if(bVibrate) {
								tempStr = "true";
							} else {
								tempStr = "false";
							}
							settings.edit().putString(PREF_VIBRATE,tempStr).commit();
							playSound(1);
							if(bVibrate) {
								Toast.makeText(getApplicationContext(),getString(R.string.vibrate_on),Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),getString(R.string.vibrate_off),Toast.LENGTH_SHORT).show();
							}
						} else if( (x >= autoSaveX)&&(x <= autoSaveX+iconWidth)&&(y >= autoSaveY)&&(y <= autoSaveY+iconHeight) ){// autoSave
							bAutoSave = (!bAutoSave);
							demoView.invalidate();
							// 儲存AutoSave資訊
							SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
							String tempStr;
							if(bAutoSave) {
								tempStr = "true";
							} else {
								tempStr = "false";
							}
							settings.edit().putString(PREF_AUTOSAVE,tempStr).commit();
							playSound(1);
							if(bAutoSave) {
								Toast.makeText(getApplicationContext(),getString(R.string.autosave_on),Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),getString(R.string.autosave_off),Toast.LENGTH_SHORT).show();
							}
						} else if( (x >= filterX)&&(x <= filterX+iconWidth)&&(y >= filterY)&&(y <= filterY+iconHeight) ){// filter
							// setFilter changes the live camera at once; the choice is not stored,
							// so filterInd is 0 after a restart.
							setFilter();
							demoView.invalidate();
							playSound(1);
						} else if( (x >= timerX)&&(x <= timerX+iconWidth)&&(y >= timerY)&&(y <= timerY+iconHeight) ){// timer
							// timerInd cycles 0, 1, 2, 3, 0; calThreshold follows so that
							// threshold matches the new timer.
							timerInd = (timerInd == 3)?0:timerInd+1;
							calThreshold();
							
							demoView.invalidate();
							// 儲存timer資訊
							SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
							settings.edit().putString(PREF_TIMER,String.valueOf(timerInd)).commit();
							playSound(1);
							switch (timerInd) {
							case 1:
								Toast.makeText(getApplicationContext(),getString(R.string.sec2),Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(getApplicationContext(),getString(R.string.sec5),Toast.LENGTH_SHORT).show();
								break;
							case 3:
								Toast.makeText(getApplicationContext(),getString(R.string.sec10),Toast.LENGTH_SHORT).show();
								break;
							default:
								Toast.makeText(getApplicationContext(),getString(R.string.no_timer),Toast.LENGTH_SHORT).show();
								break;
							}
						} else if( (x >= cameraSwitchX)&&(x <= cameraSwitchX+iconWidth)&&(y >= cameraSwitchY)&&(y <= cameraSwitchY+iconHeight) ){// cameraSwitch
							playSound(1);
							// With one camera there is nothing to switch to.
							if (Camera.getNumberOfCameras() <= 1) {
								Toast.makeText(getApplicationContext(), getString(R.string.camera_one), Toast.LENGTH_SHORT).show();
							} else {
								bFrontCamera = (!bFrontCamera);
								SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
								String s = "false";
								if (bFrontCamera) {
									s = "true";
								}
								settings.edit().putString(PREF_FRONTCAMERA,s).commit();
								// The camera is released before the restart so the new instance
								// can open the other one.
								if (camera != null) {
									camera.setPreviewCallback(null);
									camera.release();
									camera = null;
								}
								// Activity restart
								Intent intent = getIntent();
								settings.edit().putString(PREF_RESTART,"true").commit();
								bRestart = true;
								finish();
								startActivity(intent);
							}
						} else if( (x >= lightX)&&(x <= lightX+iconWidth)&&(y >= lightY)&&(y <= lightY+iconHeight) ){// light
							demoView.invalidate();
							playSound(1);
							if(cameraParameters == null) {
								if(camera != null) cameraParameters = camera.getParameters();
							}
							if(cameraParameters == null) {
								Toast.makeText(getApplicationContext(),getString(R.string.flash_disable),Toast.LENGTH_SHORT).show();
							} else {
								// The torch toggles only when the camera lists FLASH_MODE_TORCH;
								// otherwise a toast says the flash is unavailable.
								List<String> pList = cameraParameters.getSupportedFlashModes();
								if(pList == null) {
									Toast.makeText(getApplicationContext(),getString(R.string.flash_disable),Toast.LENGTH_SHORT).show();
								} else {
									boolean mListContainTorch = false;
									if(pList.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
										mListContainTorch = true;
									}
									if(mListContainTorch == true) {
										bLight = !bLight;
										if(bLight) {
											cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
											Toast.makeText(getApplicationContext(),getString(R.string.flash_on),Toast.LENGTH_SHORT).show();
										} else {
											cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
											Toast.makeText(getApplicationContext(),getString(R.string.flash_off),Toast.LENGTH_SHORT).show();
										}
										try{
											camera.setParameters(cameraParameters);
										}catch(Exception e){
											Toast.makeText(getApplicationContext(),getString(R.string.flash_disable),Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getApplicationContext(),getString(R.string.flash_disable),Toast.LENGTH_SHORT).show();
									}
								}
							}
						} else if( (x >= resolutionX)&&(x <= resolutionX+iconWidth)&&(y >= resolutionY)&&(y <= resolutionY+iconHeight) ){// resolution
							playSound(1);
							// The resolution dialog reuses one Spinner, which is first detached
							// from the previous dialog's view tree because a view can have only
							// one parent.
							AlertDialog.Builder dialog = new AlertDialog.Builder(BTCamera.this);
							dialog.setMessage(getString(R.string.set_picture_size)+"\n"+getString(R.string.resolution_high)+"\n"+getString(R.string.resolution_low));
							setSpinnerSource(pictureSizeStr,pictureSizeInd);
							if(spinner_source.getParent() != null) {
								((ViewGroup) spinner_source.getParent()).removeView(spinner_source);
							}
							dialog.setView(spinner_source);
							dialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// On OK the preview is stopped so the picture and preview
									// sizes can change together, then restarted; the index is
									// stored for the next launch.
									pictureSizeInd = spinner_source.getSelectedItemPosition();
									if(cameraParameters != null) {
										camera.stopPreview();
										setPreviewSize();
										cameraParameters.setPictureSize(pictureSizeWidth[pictureSizeInd],pictureSizeHeight[pictureSizeInd]);
										camera.setParameters(cameraParameters);
										camera.startPreview();
									}
									// 儲存pictureSizeInd資訊
									SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
									settings.edit().putString(PREF_RESOLUTION,String.valueOf(pictureSizeInd)).commit();
								}
							});
							dialog.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							});
							dialog.show();
						} else if( (x >= showIntroX)&&(x <= showIntroX+iconWidth)&&(y >= showIntroY)&&(y <= showIntroY+iconHeight) ){// showIntro
							playSound(1);
							// Help starts again from its first page.
							bIntro = true;
							introStage = 0;
							demoView.invalidate();
						} else {
							// A tap on no settings icon closes settings.
							bSetting = false;
							stage = 0;
							playSound(1);
						}
					} else if( (x >= openFileX)&&(x <= openFileX+iconWidth)&&(y >= openFileY)&&(y <= openFileY+iconHeight) ){// openFile
						demoView.invalidate();
						playSound(1);
						Toast.makeText(getApplicationContext(),getString(R.string.open_file),Toast.LENGTH_SHORT).show();
						// listFiles returns null when the folder is missing or unreadable, which
						// is reported below as no memory card.
						File[] filesData = folder.listFiles();
						if(filesData != null) {// 排序後(時間)，找出最新一張照片
							// Arrays.sort orders File objects by path name, and the loop takes the
							// last regular file in that order whose name starts with
							// ShootImmediately; i ends at -1 when there is none.
							Arrays.sort(filesData);
							int i;
							for(i = filesData.length-1;i >= 0 ;i--) {
								File file = filesData[i];
								if( (file.isDirectory() == false)&&(file.getName().startsWith("ShootImmediately") ) )  {
									break;
								}
							}
							if(i < 0) {// 目錄中無檔案
								Toast.makeText(getApplicationContext(),getString(R.string.no_file),Toast.LENGTH_SHORT).show();
							} else {// 具有最新檔案
								Toast.makeText(getApplicationContext(),getString(R.string.file_path)+filesData[i].getAbsolutePath().toString(),Toast.LENGTH_LONG).show();
								// 儲存fileInd資訊
								SharedPreferences settings = getSharedPreferences(PREF,MODE_PRIVATE);
								// PREF_RESIND is set to 0 and the restart flag stored before the
								// viewer starts; bRestart keeps onPause from finishing this
								// activity or clearing the flag.
								settings.edit().putString(PREF_RESIND,String.valueOf(0)).commit();
								Intent intent = new Intent();
								settings.edit().putString(PREF_RESTART,"true").commit();
								bRestart = true;
								intent.setClass(BTCamera.this,com.syneno.ShootImmediately.showPicture.class);
								startActivity(intent);
							}
						} else {// 目錄未開啟(無記憶卡)
							Toast.makeText(getApplicationContext(),getString(R.string.no_memory_card),Toast.LENGTH_SHORT).show();
						}
					} else if( (x >= shotX)&&(x <= shotX+iconWidth)&&(y >= shotY)&&(y <= shotY+iconHeight) ){// shot
						// Same shutter logic as click(), for the on-screen shot icon.
						if(bShot == false) {
							if(timerInd == 0) {
								playSoundNoVibrate(0);
								shot();
							} else {
								playSound(1);
								if(timerInd == 1) {
									timerCount = TICK_INTERVAL*2;
								} else if(timerInd == 2) {
									timerCount = TICK_INTERVAL*5;
								} else {
									timerCount = TICK_INTERVAL*10;
								}
							}
						}
					} else {
						// Any other tap in preview mode asks the camera to autofocus once with no
						// callback; exceptions from it are ignored.
						if(camera != null) {
							try{
								camera.autoFocus(null);
							}catch(Exception e){
							}
						}
					}
					demoView.invalidate();
					break;
			}
			return true;
		}

		@SuppressLint("DrawAllocation")
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// A new Paint is made on each draw and its alpha is set per group of icons; the
			// branches follow the same mode order as the touches.
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			// Help pages and the navigation icons are decoded and scaled on each draw; the
			// navigation icons are drawn only when the page bitmap decoded.
			if(bIntro) {
				if( (screenWidth > 0)&&(screenHeight > 0) ){
					Bitmap bitmapIntro;
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					switch (introStage) {
						case 1:
							bitmapIntro = BitmapFactory.decodeResource(this.getResources(),R.drawable.explanation_share,opt);
							if((bitmapIntro != null) && (bitmapIntro.getWidth() > 0) && (bitmapIntro.getHeight() > 0)) {
								bitmapIntro = Bitmap.createScaledBitmap(bitmapIntro,screenWidth,screenHeight,true);
							}
							break;
						case 2:
							bitmapIntro = BitmapFactory.decodeResource(this.getResources(),R.drawable.explanation_looking,opt);
							if((bitmapIntro != null) && (bitmapIntro.getWidth() > 0) && (bitmapIntro.getHeight() > 0)) {
								bitmapIntro = Bitmap.createScaledBitmap(bitmapIntro,screenWidth,screenHeight,true);
							}
							break;
						default:
							bitmapIntro = BitmapFactory.decodeResource(this.getResources(),R.drawable.explanation_camera_setting,opt);
							if((bitmapIntro != null) && (bitmapIntro.getWidth() > 0) && (bitmapIntro.getHeight() > 0)) {
								bitmapIntro = Bitmap.createScaledBitmap(bitmapIntro,screenWidth,screenHeight,true);
							}
							break;
					}
					Bitmap bitmapSkip = BitmapFactory.decodeResource(this.getResources(),R.drawable.skip,opt);
						bitmapSkip = Bitmap.createScaledBitmap(bitmapSkip,skipW,skipH,true);
					Bitmap bitmapPrev = BitmapFactory.decodeResource(this.getResources(),R.drawable.prev,opt);
						bitmapPrev = Bitmap.createScaledBitmap(bitmapPrev,prevW,prevH,true);
					Bitmap bitmapNext = BitmapFactory.decodeResource(this.getResources(),R.drawable.next,opt);
						bitmapNext = Bitmap.createScaledBitmap(bitmapNext,nextW,nextH,true);
					if(bitmapIntro != null) {
						canvas.drawBitmap(bitmapIntro,introX,introY,paint);
						canvas.drawBitmap(bitmapSkip,skipX,skipY,paint);
						canvas.drawBitmap(bitmapPrev,prevX,prevY,paint);
						canvas.drawBitmap(bitmapNext,nextX,nextY,paint);
					}
				}
			} else if(bShot) {
				// take
				paint.setAlpha(255);
				if(bitmap_take != null) {
					// The canvas is scaled so the picture fills width_disp by height_disp, then
					// scaled back by the inverse so the icons use screen pixels. Example: a
					// 640x480 frame on 1920x1080 scales by 3 and 2.25.
					canvas.scale(1.0f * width_disp / width_take, 1.0f * height_disp / height_take);
					canvas.drawBitmap(bitmap_take, 0, 0, paint);
					canvas.scale(1.0f * width_take / width_disp, 1.0f * height_take / height_disp);
				}
				// 各式圖示
				paint.setAlpha(BUTTON_ALPHA);
				canvas.drawBitmap(bitmapSave,saveX,saveY,paint);
				canvas.drawBitmap(bitmapShare,shareX,shareY,paint);
				canvas.drawBitmap(bitmapBack,deleteX,deleteY,paint);
				// 藍芽是否連線
				if(centerStartAlpha > 0) {
					paint.setAlpha(centerStartAlpha);
					if(bBT) {
						canvas.drawBitmap(bitmapCenterBTOn, centerStartX, centerStartY, paint);
					} else {
						canvas.drawBitmap(bitmapCenterBTOff, centerStartX, centerStartY, paint);
					}
				}
			} else if(bSetting) {
				// 設定圖示
				paint.setAlpha(BUTTON_SELECT_ALPHA);
				// In settings the back icon sits where the setting icon was, and tapping it closes
				// settings through the same hit test.
				canvas.drawBitmap(bitmapBack,settingX,settingY,paint);
				if(bSound) {
					canvas.drawBitmap(bitmapSoundOn,soundX,soundY,paint);
				} else {
					canvas.drawBitmap(bitmapSoundOff,soundX,soundY,paint);
				}
				if(bVibrate) {
					canvas.drawBitmap(bitmapVibrateOn,vibrateX,vibrateY,paint);
				} else {
					canvas.drawBitmap(bitmapVibrateOff,vibrateX,vibrateY,paint);
				}
				if(bAutoSave) {
					canvas.drawBitmap(bitmapAutoSave,autoSaveX,autoSaveY,paint);
				} else {
					canvas.drawBitmap(bitmapPreviewPhoto,autoSaveX,autoSaveY,paint);
				}
				switch (filterInd) {
				case 1:
					canvas.drawBitmap(bitmapAqua,filterX,filterY,paint);
					break;
				case 2:
					canvas.drawBitmap(bitmapBlackBoard,filterX,filterY,paint);
					break;
				case 3:
					canvas.drawBitmap(bitmapMono,filterX,filterY,paint);
					break;
				case 4:
					canvas.drawBitmap(bitmapNegative,filterX,filterY,paint);
					break;
				case 5:
					canvas.drawBitmap(bitmapPosterize,filterX,filterY,paint);
					break;
				case 6:
					canvas.drawBitmap(bitmapSepia,filterX,filterY,paint);
					break;
				case 7:
					canvas.drawBitmap(bitmapSolarize,filterX,filterY,paint);
					break;
				case 8:
					canvas.drawBitmap(bitmapWhiteBoard,filterX,filterY,paint);
					break;
				case 0:
				default:
					canvas.drawBitmap(bitmapNoFilter,filterX,filterY,paint);
					break;
				}
				switch (timerInd) {
				case 1:
					canvas.drawBitmap(bitmapSec2,timerX,timerY,paint);
					break;
				case 2:
					canvas.drawBitmap(bitmapSec5,timerX,timerY,paint);
					break;
				case 3:
					canvas.drawBitmap(bitmapSec10,timerX,timerY,paint);
					break;
				case 0:
				default:
					canvas.drawBitmap(bitmapNoTimer,timerX,timerY,paint);
					break;
				}
				canvas.drawBitmap(bitmapCameraSwitch,cameraSwitchX,cameraSwitchY,paint);
				if(bLight) {
					canvas.drawBitmap(bitmapLightOn,lightX,lightY,paint);
				} else {
					canvas.drawBitmap(bitmapLightOff,lightX,lightY,paint);
				}
				// Sizes are sorted from large to small, so the first half of the list counts as
				// high: with 10 sizes, indexes 0 to 4 show the high icon.
				if(pictureSizeInd < pictureSizeNum/2) {
					canvas.drawBitmap(bitmapHigh,resolutionX,resolutionY,paint);
				} else {
					canvas.drawBitmap(bitmapLow,resolutionX,resolutionY,paint);
				}
				canvas.drawBitmap(bitmapShowIntro,showIntroX,showIntroY,paint);
			} else {// 拍攝預覽模式
				// 倒數計時
				if(timerCount > 0) {// 讀秒預覽
					paint.setAlpha(255);// 完全顯示
					// timerCount/1000 picks the digit: 5000 shows 5, both 0 and 1 show 1, and
					// values above 10 s draw no digit.
					switch(timerCount/TICK_INTERVAL) {
					case 0:
					case 1:
						canvas.drawBitmap(bitmapDig1,digX,digY,paint);
						break;
					case 2:
						canvas.drawBitmap(bitmapDig2,digX,digY,paint);
						break;
					case 3:
						canvas.drawBitmap(bitmapDig3,digX,digY,paint);
						break;
					case 4:
						canvas.drawBitmap(bitmapDig4,digX,digY,paint);
						break;
					case 5:
						canvas.drawBitmap(bitmapDig5,digX,digY,paint);
						break;
					case 6:
						canvas.drawBitmap(bitmapDig6,digX,digY,paint);
						break;
					case 7:
						canvas.drawBitmap(bitmapDig7,digX,digY,paint);
						break;
					case 8:
						canvas.drawBitmap(bitmapDig8,digX,digY,paint);
						break;
					case 9:
						canvas.drawBitmap(bitmapDig9,digX,digY,paint);
						break;
					case 10:
						canvas.drawBitmap(bitmapDig10,digX,digY,paint);
						break;
					default:
						break;
					}
				}
				// Preview-mode icons are drawn half-transparent over the live camera image.
				paint.setAlpha(BUTTON_ALPHA);
				canvas.drawBitmap(bitmapShot,shotX,shotY,paint);
				canvas.drawBitmap(bitmapOpenFile,openFileX,openFileY,paint);
				canvas.drawBitmap(bitmapSetting,settingX,settingY,paint);
			}
		}
	}
	/**
	 * Shows the interstitial only if one has finished loading; otherwise nothing happens until
	 * adCnt comes round to the next resume that offers it.
	 */
	public void displayInterstitial() {
		if(interstitial.isLoaded()) {
			interstitial.show();
		}
	}	
}
