/*
 * Shows saved pictures one at a time in a WebView and lets the user step through, delete, share,
 * rotate or leave them. getPref reads the start index and the sound and vibration switches from
 * private preferences, then picks the folder. getData lists that folder into fileName in reverse
 * name order and sets the seek bar range. The seek bar's progress is the current index: the
 * buttons move it, and its listener copies it into fileInd and calls loadPicture. onResume
 * re-reads the folder and loads the picture after a short delay.
 */
package com.syneno.ShootImmediately;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Activity zum Anzeigen der aufgenommenen Bilder
 */
public class showPicture extends Activity {
    private ImageButton imageButton_delete;
    private ImageButton imageButton_back;
    private AdView adView;
    private ImageButton imageButton_share;
    private WebView webView_main;
    private SeekBar seekBar_picture;
    private ImageButton imageButton_previous;
    private ImageButton imageButton_next;
    private ImageButton imageButton_rotate;

    private boolean bSound;
    private boolean bVibrate;
    /**
     * Absolute paths of matching pictures; only the first fileNum slots are filled, while the
     * array is sized to every folder entry, so trailing slots stay null.
     */
    private String[] fileName;
    private String htmlStr;
    /**
     * Count of filled entries in fileName; the seek bar runs from 0 to fileNum-1, and the previous
     * and next buttons wrap modulo this count.
     */
    private int fileNum;
    private Vibrator vibrator;
    /**
     * Name of the private preferences file; every key below stores a string, not a boolean or int.
     */
    private static final String PREF = "HEREYOUARE_BTCAMERA";
    private static final String PREF_FILEDIR = "BTCAMERA_FILEDIR";
    private static final String PREF_RESIND = "BTCAMERA_RESIND";
    private static final String PREF_SOUND = "BTCAMERA_SOUND";
    private static final String PREF_VIBRATE = "BTCAMERA_VIBRATE";
    /**
     * Vibration length in milliseconds for each click.
     */
    private static final int VIBRATE_TIME = 50;
    /**
     * Holds only the most recent click sound; playSound and onDestroy release it, so at most one
     * player exists.
     */
    private MediaPlayer mpSound=null;
    private File[] filesData=null;
    /**
     * Current index into fileName, mirrored by the seek bar progress; getData clamps it into
     * 0..fileNum-1.
     */
    private int fileInd=0;
    private File folder = null;
    
    
    
    /**
     * Einstellungen aus Eigenschaften lesen
     */
    private void getPref()
    {
        SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
        String ResIndStr = settings.getString(PREF_RESIND, "");
        // An empty stored value means no saved index, so viewing starts at position 0, the first
        // entry after reverse sorting.
        if ("".equals(ResIndStr))
        {
            fileInd=0;
        }
        else
        {
            // The stored string must be a decimal integer, otherwise parseInt throws.
            fileInd=Integer.parseInt(ResIndStr);
        }
        // Sound and vibration default to on when nothing is stored; any value other than exactly
        // "true" turns them off.
        String SoundStr = settings.getString(PREF_SOUND, "true");
        if (SoundStr.equals("true"))
        {
        	bSound=true;
        }
        else
        {
        	bSound=false;
        }
        
        String VibrateStr = settings.getString(PREF_VIBRATE, "true");
        if (VibrateStr.equals("true"))
        {
        	bVibrate=true;
        }
        else
        {
        	bVibrate=false;
        }
        // The folder is set here so that getData, called later in onCreate, has a directory to
        // list.
        createFolder();
    }

    
	  /**
	   * Ordner anlegen
	   */
	  private void createFolder()
	  {
	    //Ordner erzeugen
        if (Environment.getExternalStorageDirectory().exists())
        {
            //Speicher vorhanden, auf der Karte anlegen
        	folder = new File(Environment.getExternalStorageDirectory(), 
        			                    "ShootImmediately");
            //Ordner anlegen wenn er noch nicht existiert
            if (!folder.exists())
            {
                // mkdirs also creates any missing parent directories.
                folder.mkdirs();
            }
        }
        else
        {
            //Kein Speicher vorhanden
        	folder = new File("ShootImmediately");
            //Ordner anlegen wenn er noch nicht existiert
            if (!folder.exists())
            {
                // Without external storage the path is relative, resolved against the process's
                // working directory.
                folder.mkdirs();
            }
        }	  
	  }

	  
    /**
     * Bild laden und anzeigen
     */
    private void loadPicture()
    {
        // Nothing is loaded for a missing list or an index past the array, and the WebView keeps
        // its previous page.
        if ((fileName!=null) && (fileInd<fileName.length))
        {
            webView_main.getSettings().setJavaScriptEnabled(true);  
            htmlStr = "<html><center>";
            htmlStr += "<img width=\"80%\" height=\"80%\" ";
            htmlStr += " src=\"file://"+fileName[fileInd]+"\"/>";
            htmlStr += "</html>";
            // The page is rebuilt on every call, so the zoom, scale and padding settings below are
            // reapplied each time too.
            webView_main.loadDataWithBaseURL("", htmlStr, "text/html", "UTF-8", "");  
            //Zoom aktivieren
            webView_main.getSettings().setBuiltInZoomControls(true); 
            //Fenster ganz klein (minimaler Anfangszoom)
            webView_main.setInitialScale(1);
            //Keine Hintergrundfarbe
            webView_main.setBackgroundColor(0);
            //Kein Padding
            webView_main.setPadding(0, 0, 0, 0);
            //Aktivieren, dass auch "Zoom-Out" möglich = wesentlich weiter weg!
            webView_main.getSettings().setUseWideViewPort(true); 
        }
    }
    
    
    /**
     * Views holen und zuweisen
     */
    private void findView()
    {
        // Must run after setContentView, because these ids are looked up in the showpicture
        // layout.
        webView_main=(WebView)findViewById(R.id.webView_main);
        seekBar_picture=(SeekBar)findViewById(R.id.seekBar_picture);
        imageButton_previous=(ImageButton)findViewById(R.id.imageButton_previous);
        imageButton_next=(ImageButton)findViewById(R.id.imageButton_next);
        imageButton_delete=(ImageButton)findViewById(R.id.imageButton_deleteFile);
        imageButton_share=(ImageButton)findViewById(R.id.imageButton_shareFile);
        imageButton_back=(ImageButton)findViewById(R.id.imageButton_back);
        imageButton_rotate=(ImageButton)findViewById(R.id.imageButton_rotate);
        
        // Werbung mit AdView und Anzeigeunit erzeugen
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The banner is built in code and added to the AdLayout container instead of being
        // declared in the layout.
        adView.setAdSize(AdSize.BANNER);
        // Layout holen, wo Ad drauf soll       
        LinearLayout layout = (LinearLayout) findViewById(R.id.AdLayout);
        // Add the adView to it
        layout.addView(adView);
        // Ad-Request für ein Standard-Ad absenden
        adView.loadAd(new AdRequest.Builder().build());
    }
    
    
    /**
     * Was beim Destroy des Activity gemacht werden soll
     */
    @Override
    public void onDestroy()
    {
        // The ad view and the last sound player are released before the activity itself is
        // torn down.
        adView.destroy();
        if (mpSound!=null)
        {
            mpSound.release();
            mpSound=null;
        }
        super.onDestroy();
    }
    
    
    /**
     * Alle Dateien lesen
     */
    private void getData()
    {
        // listFiles returns null when the path is not a readable directory.
        File f = new File(folder.toString());
        filesData = f.listFiles();
        //Array mit Dateinamen
        fileNum=0;
        if (filesData != null)
        {
            // Sized to all entries, including directories and non-matching files, so it can be
            // longer than fileNum.
            fileName=new String[filesData.length];
            // File ordering compares path names, so walking the sorted array backward puts the
            // lexicographically greatest matching name at fileName[0].
            Arrays.sort(filesData);
            //In umgekehrter Reihenfolge zuweisen,
            //damit neuester oben in der Liste!
            for(int i=(filesData.length-1); i>=0; --i)
            {
                File file = filesData[i];
                // Only plain files whose names start with "ShootImmediately" take a slot;
                // everything else is skipped.
                if (!(file.isDirectory()))
                {
                    if (file.getName().startsWith("ShootImmediately"))
                    {
                        fileName[fileNum]=file.getAbsolutePath();
                        fileNum++;
                    }
                }
            }
        }
        // finish only schedules the activity to close, so the rest of this method still runs, with
        // fileNum 0.
        if ((fileNum==0) || (filesData.length==0))
        {
            //Kein File
            finish();
        }
        
        //Index auf gültigen Bereich begrenzen
        if (fileInd>=(fileNum-1))
        {
            // Example: with 5 pictures and a saved index of 7, the index becomes 4, the last slot.
            fileInd=fileNum-1;
        }
        if (fileInd<0)
        {
            // With fileNum 0 the previous step yields -1, which this resets to 0.
            fileInd=0;
        }
        
        //Rahmen setzen
        seekBar_picture.setMax(fileNum-1);
        // Once the listener is attached, a changed progress here triggers loadPicture through it;
        // in onCreate this call comes before the listener is set.
        seekBar_picture.setProgress(fileInd);
    }
    
    
    /**
     * Sound mit ResourceID abspielen
     * @param resInd Nummer des Sounds
     */
    private void playSound(int resInd)
    {
        // Vibration and sound are independent switches; either, both or neither may happen on a
        // click.
        if (bVibrate)
        {
            vibrator.vibrate(VIBRATE_TIME);
        }
        if (bSound)
        {
            // The earlier player is stopped and released before a new one is made, so quick
            // repeated clicks cut off the old sound instead of stacking players.
            if (mpSound!=null)
            {
                //Vorherigen Player freigeben
                mpSound.stop();
                mpSound.release();
                mpSound=null;
            }
            //Sound erzeugen
            switch (resInd)
            {
                // Every button passes 1, so the click sound is the one played; any number not
                // listed falls through to the camera click.
                case 1:
                    mpSound = MediaPlayer.create(this, R.raw.click);
                    break;
                    
                case 2:
                    mpSound = MediaPlayer.create(this, R.raw.deleteme);
                    break;
                    
                case 3:
                	mpSound = MediaPlayer.create(this, R.raw.rotate2);
                	break;
                    
                default:
                    mpSound = MediaPlayer.create(this, R.raw.cameraclick);
                    break;
            }
            // MediaPlayer.create returns null when the resource cannot be prepared, so start is
            // only called on a real player.
            if (mpSound!=null)
            {
                //Start abspielen
                mpSound.start();
            }
        }
    }
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        //Einstellungen holen
        getPref();
        //Vibrator
        vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        //Fenster ohne Titlebar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, so this comes first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        //Layout setzen
        setContentView(R.layout.showpicture);
        //Views holen
        findView();
        //Daten lesen
        getData();
        
        //Listener für SeekBar
        seekBar_picture.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Progress is the single source of the current index, whether it changes by a user
            // drag, a button or getData.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                fileInd=progress;
                //Bild laden
                loadPicture();
            }


            // Touch start and stop need no action because every progress change already reloads.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {}


            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {}

        });
        
        //Klick auf Vor-Button
        imageButton_previous.setOnClickListener(new ImageButton.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                //Sound
                playSound(1);
                // Adding fileNum-1 before the modulo steps back one with wrap-around: with 5
                // pictures, progress 0 becomes (0+4)%5 = 4.
                seekBar_picture.setProgress(
                        (seekBar_picture.getProgress()+fileNum-1)%fileNum);
            }
        });

        //Klick auf Next-Button
        imageButton_next.setOnClickListener(new ImageButton.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                //Sound
                playSound(1);
                // Steps forward and wraps: with 5 pictures, progress 4 becomes (4+1)%5 = 0.
                seekBar_picture.setProgress(
                        (seekBar_picture.getProgress()+1)%fileNum);
            }
        });
        
        //Klick auf Löschen-Button
        imageButton_delete.setOnClickListener(new ImageButton.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                //Sound
                playSound(1);
                
                // The file is deleted only after the user confirms; the negative button just
                // closes the dialog.
                AlertDialog.Builder dialog=new AlertDialog.Builder(showPicture.this);
                dialog.setMessage(getString(R.string.deleteConfirm));
                dialog.setPositiveButton(getString(R.string.ok), 
                            new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Same guard as loadPicture; an out-of-range index shows error_file
                        // instead of deleting.
                        if ((fileName!=null) && (fileInd<fileName.length))
                        {
                            try
                            {
                                File file = new File(fileName[fileInd]);
                                // Even a failed delete goes on to re-read the folder, so the list,
                                // seek bar and shown picture match what is on disk.
                                if (!file.delete())
                                {
                                    Toast.makeText(getApplicationContext(), 
                                        getString(R.string.error_file), 
                                                    Toast.LENGTH_SHORT).show();
                                }
                                //Dateien neu einlesen
                                getData();
                                //Bild neu anzeigen
                                loadPicture();
                            }
                            catch (Exception e)
                            {
                                // Any exception from the delete or the reload ends here with the
                                // same message.
                                Toast.makeText(getApplicationContext(), 
                                    getString(R.string.error_file), 
                                                Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), 
                                    getString(R.string.error_file), 
                                                Toast.LENGTH_SHORT).show();
                        }
                    }

                });
                dialog.setNegativeButton(getString(R.string.cancel), 
                        new DialogInterface.OnClickListener()
                {
                    //Einfach zumachen
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {}
                });
                dialog.show();
            }
        });

        //Klick auf Teilen-Button
        imageButton_share.setOnClickListener(new ImageButton.OnClickListener()
        {

            @Override
            public void onClick(View v)
            { 
                //Sound
                playSound(1);

                // Sends the current picture through the system chooser, with the MIME type fixed
                // to image/jpeg whatever the file holds.
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TITLE, 
                                    getString(R.string.share_title));
                // The stream extra is a file Uri built from the absolute path at fileInd.
                sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, 
                                    Uri.fromFile(new File(fileName[fileInd])));
                sendIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(sendIntent, 
                                    getString(R.string.share_choose)));
            }
        });

        //Klick auf Zurück-Button
        imageButton_back.setOnClickListener(new ImageButton.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                //Sound
                playSound(1);
                // Closing the activity leads to onDestroy, which releases the ad and the player.
                finish();
            }
        });
        
        
        //Klick auf Drehen-Button
        imageButton_rotate.setOnClickListener(new ImageButton.OnClickListener()
        {
			
			@Override
			public void onClick(View v)
			{
				//Sound
                playSound(1);
				//Alle Infos des Bildes lesen
				File file = new File(fileName[fileInd]);
				//Zunächst auf Bitmap legen
				Bitmap tempBmp = BitmapFactory.decodeFile(file.toString());
				// decodeFile returns null for a missing or undecodable file, and then nothing is
				// rewritten.
				if (tempBmp==null)
		        {
		            //Datei nicht gefunden
		            Toast.makeText(getApplicationContext(), 
		                                    getString(R.string.error_file), 
		                                    Toast.LENGTH_LONG).show();
		        }
		        else
		        {
		        	// postRotate(90) turns the image a quarter turn clockwise, so a 4000x3000
		        	// picture becomes 3000x4000; the final true asks for filtering.
		        	Matrix matrix = new Matrix();
		        	//Drehung um 90°
		        	matrix.postRotate(90);
		        	//Rückgabe
		        	Bitmap rotatedBitmap = Bitmap.createBitmap(tempBmp, 0, 0, 
		        			tempBmp.getWidth(), tempBmp.getHeight(), 
		        			matrix, true);
		        	try 
		        	{
		        		// The original file is overwritten in place, re-encoded as JPEG at quality
		        		// 100, so each press adds a quarter turn and a fresh encode.
		        		FileOutputStream out = new FileOutputStream(file);
		        		//Auf JPG abspeichern, Qualität 100
		        		rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		        		// A failure while writing shows error_file, and the file may be left
		        		// partly written.
		        		out.flush();
		        		// Closing before the reload puts all bytes on disk before the WebView
		        		// rereads the same path, and the cache is cleared because the URL has not
		        		// changed.
		        		out.close();
		        		//Webview-Cache löschen
		        		webView_main.clearCache(true);
		        		//Bild neu laden
		        		loadPicture();
		        	} 
		        	catch (Exception e) 
		        	{
		        		//Nicht weiterversuchen
		        		Toast.makeText(getApplicationContext(), 
		        		                        getString(R.string.error_file), 
		        		                        Toast.LENGTH_LONG).show();
		        	}
		        }
				
			}
		});
        
        
    }
    
    
    /**
     * Wenn man zurückkommt
     */
    @Override
    public void onResume()
    {
        // onResume also follows onCreate, whose getData ran before the seek bar listener existed,
        // so the first picture is shown by the delayed load here; returning to the activity
        // re-reads the folder and picks up changed files.
        super.onResume();
        //Daten lesen
        getData();
        //Handler holen
        Handler handler=new Handler();
        //Handler starten
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                //Bild laden
                loadPicture();
            }
        }, 100);
    }
    
    
    
}
