/*
 * Shows a photo whose file path arrives in the launching intent, and offers three buttons: reopen
 * it in MainActivity, share the file through a chooser, or save the decoded bitmap as a PNG and
 * start the live wallpaper SunsetClock. onCreate fills the path and bitmap fields only when the
 * extra "isfrom" is 1, and the three click handlers read those fields later. Each button also gets
 * a touch listener that darkens its background while pressed. The wallpaper handler stores the
 * saved PNG's path under the preference key "bgImagePref" before launching the wallpaper intent.
 */
package raldano.makeupart;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class FunnyCameraPhoto extends AppCompatActivity implements OnSharedPreferenceChangeListener {

    ImageView funnyPhotoView;
    ImageButton shareButton, setWallpaperButton, funnyAppButton;
    private Bitmap bitmap;
    private String path;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funny_photo);
        funnyPhotoView = (ImageView)findViewById(R.id.funny_photo);
        shareButton = (ImageButton)findViewById(R.id.share);
        setWallpaperButton = (ImageButton)findViewById(R.id.setwall);
        funnyAppButton = (ImageButton)findViewById(R.id.funny_app);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. getInt yields 0 when "isfrom" is absent, and
        // then path and bitmap stay null for every handler below.
        int isfrom= extras.getInt("isfrom");
        if(isfrom==1){
            path =	extras.getString("path");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight without allocating pixels, so
            // the sample size can be picked before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            final int THUMBNAIL_SIZE = 1000;
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            options.inJustDecodeBounds = false;
            // Downsampling starts only when the longer side exceeds 3320 px. For example, a
            // 4000x3000 photo gets 4000/1000 = 4, and since 4000/4 = 1000 is not above 1000 it
            // stays 4, giving about 1000x750. A 3000 px photo decodes at full size.
            if (Math.max(imageWidth, imageHeight) > THUMBNAIL_SIZE + 2320) {
                options.inSampleSize = Math.max(imageWidth, imageHeight) / THUMBNAIL_SIZE;
                // Integer division truncates, so the factor is raised by one when the reduced side
                // would still exceed 1000. For example, 4500/1000 = 4 gives 1125, so the factor
                // becomes 5.
                if (Math.max(imageWidth, imageHeight) / options.inSampleSize > THUMBNAIL_SIZE) {
                    options.inSampleSize++;
                }
            } else
            {
                options.inSampleSize = 1;
            }
            try {
                bitmap = BitmapFactory.decodeFile(path,  options);
            }
            catch (OutOfMemoryError e) {
                // On OutOfMemoryError, bitmap stays null and the view shows no image.
                e.printStackTrace();
            }

        }

        funnyPhotoView.setImageBitmap(bitmap);
        funnyAppButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // ACTION_UP has no break, so it falls through into the ACTION_CANCEL branch. A
                // release clears the dark background and redraws, while a cancelled gesture only
                // redraws.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :{
                        funnyAppButton.setBackgroundColor(0x77000000);
                        break;
                    }
                    case MotionEvent.ACTION_UP :{
                        funnyAppButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                    case MotionEvent.ACTION_CANCEL :{
                        funnyAppButton.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the button's click listener
                // still receives the tap.
                return false;
            }
        });
        funnyAppButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hands the same path back with isfrom set to 1, the flag the receiving screen is
                // given here.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("isfrom", 1);
                startActivity(intent);
            }
        });

        shareButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Same press feedback as the button above, with ACTION_UP again falling into the
                // ACTION_CANCEL branch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :{
                        shareButton.setBackgroundColor(0x77000000);
                        break;
                    }
                    case MotionEvent.ACTION_UP :{
                        shareButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                    case MotionEvent.ACTION_CANCEL :{
                        shareButton.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                try {

                    File photoFile = new File(path);
                    // Nothing happens when the file no longer exists. Any exception while building
                    // or starting the share is printed and swallowed.
                    if(photoFile.exists()){
                        photoFile.setReadable(true);
                        getApplication().getCacheDir();
                        Uri stream = Uri.fromFile(photoFile);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, stream);
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });




        setWallpaperButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Same press feedback pattern, applied to the wallpaper button.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :{
                        setWallpaperButton.setBackgroundColor(0x77000000);
                        break;
                    }
                    case MotionEvent.ACTION_UP :{
                        setWallpaperButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                    case MotionEvent.ACTION_CANCEL :{
                        setWallpaperButton.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
        setWallpaperButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A null name makes saveBitmap write wallpaper.png, replacing the previous one.
                // The returned path is null if saving threw, for example when bitmap is null, and
                // that null is still written to the preference.
                String storedImagePath = saveBitmap(null, bitmap);
                Editor prefsEditor = prefs.edit();
                prefsEditor.putString("bgImagePref", storedImagePath);
                prefsEditor.apply();

                Intent intent = new Intent();
                // From API 16 on, the intent names SunsetClock in this package directly as the
                // live wallpaper component. On older versions it opens the general live wallpaper
                // chooser and shows the custom toast layout centered.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                {
                    intent.setAction(WallpaperManager.
                            ACTION_CHANGE_LIVE_WALLPAPER);
                    String packageName = SunsetClock.class.getPackage().getName();
                    String className = SunsetClock.class.getCanonicalName();
                    intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(packageName, className));
                }
                else {
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.my_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                    Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setView(layout);
                    toast.show();
                }
                startActivityForResult(intent,0);
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

    }
    /**
     * Writes the bitmap as PNG into the creations folder under AppConfig.folderName on external
     * storage and returns its absolute path. Any exception along the way is printed, and the
     * method returns null. The quality argument 100 has no effect for the lossless PNG format.
     */
    protected String saveBitmap(String fname,Bitmap bitmap) {
        String filepath = null;
        try {
            File imgFolder = new File(Environment.getExternalStorageDirectory()
                    .toString()
                    + "/"
                    + AppConfig.folderName
                    + "/creations/");
            // mkdirs creates any missing parent folders, and its result is ignored. If the folder
            // still cannot be made, opening the stream throws and the method returns null.
            imgFolder.mkdirs();
            if (fname == null) {
                fname = "wallpaper.png";
            }
            File file = new File(imgFolder, fname);
            // An existing file with the same name is deleted first, so each save replaces the last
            // one.
            if (file.exists())
			    file.delete();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                filepath = file.getAbsolutePath();
                // The long toast tells the user where the file was stored, and it is shown only
                // after a successful write.
                Toast.makeText(getApplicationContext(), "stored at "+filepath, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filepath;
    }
}
