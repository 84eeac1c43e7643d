/*
 * An activity that puts a photo the user picks behind one of twelve decorative frame overlays,
 * then saves, shares or sets the result as a wallpaper. A picked image is copied to tempFile, sent
 * to the cropper, decoded back into photoView, and the current frame is applied again. applyFrame
 * sets the overlay drawable and gives photoView margins computed from midLayout's size, which is
 * measured on the first layout. Every output path first captures midLayout's drawing cache through
 * captureLayout into the shared drawnBitmap field. The wallpaper path sets wallpaperPending so
 * that the end of the panel-hide animation launches the wallpaper picker.
 */
package raldano.makeupart;

import raldano.makeupart.cropping.CropImage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Deprecation warnings are suppressed for the whole class, which uses Gallery, drawing caches and
 * removeGlobalOnLayoutListener.
 */
@SuppressWarnings("deprecation")
public class FramesActivity1 extends Activity implements OnSharedPreferenceChangeListener,OnTouchListener{
	private SharedPreferences prefs;
	protected int layoutWidth;
	protected int layoutHeight;
	protected MyImageView photoView;
	private RelativeLayout midLayout;
	/**
	 * Holds the byte copy of the image picked in the gallery; its path goes to the cropper, and
	 * the cropped result is decoded from this same path.
	 */
	private File tempFile;
	Bitmap selectedBitmap;
	/**
	 * Replaced by each applyFrame call and reused by the delete dialog to restore photoView's
	 * placement; null until the first layout pass.
	 */
	private RelativeLayout.LayoutParams frameLayoutParams;
	ImageView frameView;
	/**
	 * The last position passed to applyFrame, so a newly cropped photo can be fitted into the
	 * frame already on screen.
	 */
	private int currentFrame;
    private int frameResId = R.drawable.funny_frames_1; // default soon will be selected
    
	//options to use on saving drawing
	private boolean wallpaperPending;
	private RelativeLayout optionsPanel;
	private Animation hideAnimation;
	private Animation showAnimation;
	private Button closeButton;
	/**
	 * Filtered share activities; the options grid is built from this list in the same order, and
	 * selectedIndex is used to index it.
	 */
	private List<ResolveInfo> shareTargets;
	private int selectedIndex;
	private TextView loadingText;
	/**
	 * Written by captureLayout on the UI thread and read back as its return value and by the share
	 * task.
	 */
	private Bitmap drawnBitmap;
	private Bitmap creationBitmap;
	
	private Animation hideOptionsAnimation;
	/**
	 * Built in onCreate. YES is registered as the negative button and NO as the positive one, so
	 * YES is the button that clears the photo.
	 */
	AlertDialog.Builder confirmDeleteDialog ;
	Animation slideInAnimation;
	Gallery gallery;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.frames_layout);
		// The layout may lack an ad view, so the request is only loaded when one is found.
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("CC210F1481518C648A35086C22B5AFE5").build();
		if (adView != null)
			adView.loadAd(adRequest);
		prefs = PreferenceManager.getDefaultSharedPreferences(this); // register for preference changes
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		photoView = (MyImageView)findViewById(R.id.img1);
		
		midLayout = (RelativeLayout)findViewById(R.id.midRelative);
		frameView =(ImageView)findViewById(R.id.frame);
		
		slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_left_in);
		// The plus image is a placeholder; hasImage stays false until a cropped photo is decoded.
		photoView.setImageResource(R.mipmap.plus);
		// Uses external storage only when it is mounted for read and write; otherwise it falls
		// back to the app's private files directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))  {
			tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
		} 
		else  {
			tempFile = new File(getFilesDir(), "temp_photo.jpg");
		}
		
		hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.right_out);
		closeButton = (Button)findViewById(R.id.close);
		loadingText = (TextView)findViewById(R.id.loading_text);
		final GridView optionsGrid = (GridView)findViewById(R.id.options_grid);
		final Button saveButton = (Button)findViewById(R.id.save); // save button
		final Button wallpaperButton = (Button)findViewById(R.id.wall);
		optionsPanel = (RelativeLayout)findViewById(R.id.show_options);
		showAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.right_in);
		ImageButton showOptionsButton = (ImageButton)findViewById(R.id.show_options121);
		hideOptionsAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_right_out);
		//register listener for the button that shows the options panel
		showOptionsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				optionsPanel.startAnimation(showAnimation);
				optionsPanel.setVisibility(View.VISIBLE);
			}});
		// The builder only holds the configured dialog; each show() call would build a new one
		// from it.
		confirmDeleteDialog = new AlertDialog.Builder(this);
		confirmDeleteDialog.setTitle("Confirm Delete...");
		confirmDeleteDialog.setMessage("Are you sure you want to delete this image?");
		confirmDeleteDialog.setIcon(android.R.drawable.ic_delete);
		confirmDeleteDialog.setNegativeButton("YES", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Does nothing when midLayout has no children.
				if (midLayout.getChildCount() < 1)
					return;
				if (photoView.hasImage == true) {
					photoView.hasImage = false;
					photoView.editable = false;
					photoView.setImageResource(R.mipmap.plus);
					photoView.setScaleType(ScaleType.CENTER);
					// Brings photoView back to the placement of the last applied frame, or to null
					// params if no layout pass has happened yet.
					photoView.setLayoutParams(frameLayoutParams);
					photoView.resetImage();
					photoView.invalidate();
					
					// Puts back a click handler that opens the picker without checking hasImage,
					// since the photo was just cleared.
					photoView.setOnClickListener(new OnClickListener() { 
						@Override
						public void onClick(View view) {
							pickImage();
																

						}});
				}

			}
		});
		confirmDeleteDialog.setPositiveButton("NO", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// A tap only opens the picker while no photo is set. Once a photo is in place the tap is
		// ignored here; applyFrame later installs the same rule.
		photoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(photoView.hasImage==false){
				pickImage();
				
				}
				
				
				
								
			}});
		
		// Turns the button's press into visual feedback plus a save on release; the activity's own
		// OnTouchListener is not used here.
		saveButton.setOnTouchListener(new View.OnTouchListener() { // save button
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN: {
					// A semi-transparent black (alpha 0x77) marks the pressed state until
					// ACTION_UP or ACTION_CANCEL.
					saveButton.setBackgroundColor(0x77000000);
					break;
				}

				case MotionEvent.ACTION_UP: {
					saveButton.setBackgroundColor(Color.TRANSPARENT);
					loadingText.setVisibility(View.VISIBLE);
					// Posting lets the loading text show before the capture and file write run on
					// the UI thread. Because that is already the UI thread, captureLayout's
					// runOnUiThread runs at once and returns a fresh bitmap.
					midLayout.post(new Runnable() {
						public void run() {
							try 
							{
								creationBitmap=captureLayout();
								// nextInt(10000) gives 0..9999, e.g. "Creations-4821.png". A number
								// already taken is drawn again, because saveBitmapToCreations
								// deletes any existing file first.
								String fileName = "Creations-"+ new Random().nextInt(10000) + ".png";
								// Same folder that saveBitmapToCreations writes to; it is created
								// here first so the exists() check below looks in the right place.
								File creationsFolder = new File(Environment.getExternalStorageDirectory().toString() + "/"+ AppConfig.folderName +"/creations/");
								creationsFolder.mkdirs();
								while (new File(creationsFolder, fileName).exists())
									fileName = "Creations-"+ new Random().nextInt(10000) + ".png";
								saveBitmapToCreations(fileName,creationBitmap);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}finally {
								loadingText.setVisibility(View.INVISIBLE);
								optionsPanel.startAnimation(hideOptionsAnimation);
								optionsPanel.setVisibility(View.INVISIBLE);
							}
						}
					});
					// falls through to invalidate
				}

				case MotionEvent.ACTION_CANCEL: {
					saveButton.invalidate();
					break;
				}

				} // end save button switch
				// Returning true consumes ACTION_DOWN, which is what makes the later ACTION_UP
				// reach this listener.
				return true; // indicate event was handled
			}
		});   

		wallpaperButton.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					wallpaperButton.setBackgroundColor(0x77000000);
					break;
				}

				case MotionEvent.ACTION_UP: {
					wallpaperButton.setBackgroundColor(Color.TRANSPARENT);
					
					loadingText.setVisibility(View.VISIBLE);
					midLayout.post(new Runnable() {public void run() {
						try{
							// Both captures read midLayout's drawing cache on the UI thread. One
							// result goes to the hidden .wallpaper folder, the other to the
							// creations folder.
							drawnBitmap = captureLayout();
							creationBitmap=drawnBitmap;
							AppConfig.wallpaperBitmap=captureLayout();
							
							File wallpaperDirectory = new File(Environment.getExternalStorageDirectory().toString() +"/"+ AppConfig.folderName +"/.wallpaper/");
							wallpaperDirectory.mkdirs();
							// A null name makes saveBitmapToFile use wallpaper.png, so each
							// wallpaper replaces the one before it.
							saveBitmapToFile(null,drawnBitmap,wallpaperDirectory);
							if(AppConfig.wallpaperBitmap!=null){
							// The creations copy is also named wallpaper.png, and its absolute
							// path, or null if the write failed, is stored under bgImagePref.
							String wallpaperImagePath = saveBitmapToCreations(null, AppConfig.wallpaperBitmap);
							SharedPreferences.Editor prefsEditor = prefs.edit();
							prefsEditor.putString("bgImagePref", wallpaperImagePath);
							prefsEditor.apply();
							// The flag must be set before the hide animation starts, because the
							// animation's end listener reads it to launch the wallpaper intent.
							wallpaperPending=true;
							loadingText.setVisibility(View.INVISIBLE);
							optionsPanel.startAnimation(hideOptionsAnimation);
							optionsPanel.setVisibility(View.INVISIBLE);
							}
						}
						catch (Exception e) 
						{e.printStackTrace();}
						finally {
							
							//hide the options panel if it is still shown
							if (optionsPanel.getVisibility()==View.VISIBLE){
								optionsPanel.startAnimation(hideOptionsAnimation);
								optionsPanel.setVisibility(View.INVISIBLE);
							}


						}
					}  ;
					});
					// falls through to invalidate
				}

				case MotionEvent.ACTION_CANCEL: {
					wallpaperButton.invalidate();
					break;
				}
				} // end wallpaper switch


				return true;
			}
		});
		//register listener for animation being complete
		hideOptionsAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@SuppressLint("NewApi")
			@Override
			public void onAnimationEnd(Animation animation) {
				if (wallpaperPending){
					wallpaperPending=false;
					
					loadingText.setVisibility(View.INVISIBLE);
					Intent intent = new Intent();
					// ICE_CREAM_SANDWICH_MR1 is API 15. From API 16 the intent can name the
					// SunsetClock service directly; older versions get the general live-wallpaper
					// chooser plus a custom toast.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				 		  intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				 		  String pkg = SunsetClock.class.getPackage().getName();
				 		  String cls = SunsetClock.class.getCanonicalName();
				 		  intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));
				 	  }
				 	  else{
				 		  intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				 		  LayoutInflater inflater = getLayoutInflater();
							View toastView = inflater.inflate(R.layout.my_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
							Toast toast = new Toast(getApplicationContext());
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.setView(toastView);
							toast.show();
				 	  }
					// Request code 0 reaches onActivityResult's default branch, so nothing happens
					// when the picker returns.
					startActivityForResult(intent,0);
					
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	  //set up list of share targets
		ArrayList<AppInfo> shareTargetList = new ArrayList<AppInfo>();

		PackageManager packageManager = getPackageManager();
		shareTargets = queryShareTargets();

		// A target whose icon or label fails to load is logged and left out of the grid list.
		for (ResolveInfo resolveInfo : shareTargets){
			try {
				Drawable icon = resolveInfo.loadIcon(packageManager);
				String name = String.valueOf(resolveInfo.loadLabel(packageManager));
				shareTargetList.add(new AppInfo(icon,name));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Grid positions follow the order of shareTargetList.
		optionsGrid.setAdapter(new ShareAppAdapter(this, shareTargetList, getResources()));
		//listen to clicks on share options buttons
		optionsGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored in a field so the AsyncTask's callbacks, which run later, can look up the
				// chosen share target.
				selectedIndex = position;
				new AsyncTask<String, Integer, Bitmap>() {

					protected void onPreExecute(){
						captureLayout(); // on the UI thread, so drawnBitmap is the fresh capture
						//call off the options stuff and show loading text
						optionsPanel.startAnimation(hideAnimation);
						optionsPanel.setVisibility(View.INVISIBLE);
						loadingText.setVisibility(View.VISIBLE);
					}

					// No work runs in the background; the capture already happened in
					// onPreExecute, and this only passes drawnBitmap on to onPostExecute.
					protected Bitmap doInBackground(String... imagepath){
						return drawnBitmap;
					}

					protected void onPostExecute(Bitmap bitmap){
						onCapture(bitmap);
					}

					protected void onCapture(Bitmap bitmap){
						try {
							// Runs on the UI thread in onPostExecute; the loading text is hidden
							// even if shareImage throws.
							shareImage(shareTargets.get(selectedIndex), bitmap);
						} finally {
							loadingText.setVisibility(View.INVISIBLE);
						}
					}



				}.execute();
			
			}
		}); 
	
	//close options
	closeButton.setOnTouchListener(new View.OnTouchListener(){


		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:{
				closeButton.setBackgroundColor(0x77000000);
				break;
			}
			case MotionEvent.ACTION_UP:{
				closeButton.setBackgroundColor(Color.TRANSPARENT);
				if (optionsPanel.getVisibility()==View.VISIBLE){
					optionsPanel.startAnimation(hideAnimation);
					optionsPanel.setVisibility(View.INVISIBLE);
				}
				// falls through to invalidate
			}

			case MotionEvent.ACTION_CANCEL:{
				closeButton.invalidate();
				break;
			}
			}//end close switch
			return true;
		}

	});
		// Each gallery position from 0 to 11 matches a case in applyFrame.
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new FrameAdapter(frameIconIds));
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				applyFrame(position);
			}
		});
		// to get the size of relative layout in which the view will be placed
		ViewTreeObserver vto = midLayout.getViewTreeObserver(); 
	       // midLayout has no size until its first layout. layoutWidth and layoutHeight stay 0
	       // before then, and frameLayoutParams stays null.
	       vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
	            @Override 
	            public void onGlobalLayout() { 
	                // Removing the listener first makes this run only once, on the first layout.
	                midLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
	                layoutWidth = midLayout.getWidth();
	                layoutHeight = midLayout.getHeight();
	                frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
	                // Frames.selectedFrame sets the starting frame once the size is known.
	                applyFrame(Frames.selectedFrame); 
	            } 
	       });
		
	}//oncreate
	/**
	 * Writes bitmap as a PNG into folder and returns the absolute path, or null if anything
	 * throws. The folder must already exist, since this method does not create it.
	 */
	protected String saveBitmapToFile(String name,Bitmap bitmap, File folder)
	{
		String imagePath = null;
		try
		{
			if (name == null)
			{
				name = "wallpaper.png";
			}
			File wallFile = new File(folder, name);
			 // delete old wallpaper first
			if(wallFile.exists())
			{
				// An existing file with the same name is deleted first, so the new image replaces
				// it.
				wallFile.delete();
			}
			try
			{
				FileOutputStream out = new FileOutputStream(wallFile);
				// PNG is lossless, so the quality value of 100 does not affect the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				// The path is only set after close() returns, so a failed write still returns
				// null.
				imagePath = wallFile.getAbsolutePath();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return imagePath;
	}
	/**
	 * Like saveBitmapToFile, but it always targets the creations folder, creates it itself and
	 * shows the stored path in a long toast. Returns null on failure.
	 */
	protected String saveBitmapToCreations(String name,Bitmap bitmap)
	{
		String imagePath = null;
		try
		{
			File creationsFolder = new File(Environment.getExternalStorageDirectory().toString()+"/"+ AppConfig.folderName +"/creations/" );
			try
			{
				creationsFolder.mkdirs() ;
				if (name == null)
				{
					name = "wallpaper.png";
				}
				File wallFile = new File(creationsFolder, name);
				 // delete old wallpaper first
				if(wallFile.exists())
				{
					wallFile.delete();
				}
				try
				{
					FileOutputStream out = new FileOutputStream(wallFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
					imagePath = wallFile.getAbsolutePath();
					Toast.makeText(getApplicationContext(),"stored at "+imagePath,Toast.LENGTH_LONG).show();
					return imagePath;
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return imagePath;
	}
	//share the image
	private void shareImage(ResolveInfo shareTarget, Bitmap bitmap){
		if (bitmap != null) {
			try {
				ContentResolver cr = getContentResolver();	
				// The bitmap is added to the system image store under the app name as title, and
				// the returned content URI string becomes the shared stream.
				String imageUrl = Media.insertImage(cr, bitmap, getString(R.string.app_name), null);
				Uri imageUri = Uri.parse(imageUrl);
				//share Intent
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				//set type for image
				shareIntent.setType("image/png");
				//add subject
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "You will definitely have fun");
				//set target package
				if (shareTarget != null)
					shareIntent.setComponent(new ComponentName(shareTarget.activityInfo.packageName, shareTarget.activityInfo.name));
				//add image to share
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				//share
				startActivity(shareIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//get list of available share options
	private List<ResolveInfo> queryShareTargets(){
		List<ResolveInfo> listedTargets = new ArrayList<ResolveInfo>();
		//share intent for getting packages
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND,null);
		// The text extra does not affect which activities match; only the action and MIME type do.
		shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
		shareIntent.setType("image/png");
		PackageManager packManager = getPackageManager();
		List<ResolveInfo> availHandlers = packManager.queryIntentActivities(shareIntent, 0);		
		for (ResolveInfo resolveInfo : availHandlers){
			String pkg = resolveInfo.activityInfo.packageName;
			//keep only the listed sharing apps
			if (pkg.equals("com.facebook.katana")||
					pkg.equals("com.android.bluetooth")||
					pkg.equals("com.google.android.apps.plus")||
					pkg.equals("com.android.email") ||
					pkg.equals("com.google.android.gm")||pkg.equals("com.whatsapp")||
					pkg.equals("com.instagram.android")||  pkg.equals("org.telegram.messenger")
					||pkg.equals("jp.naver.line.android")||pkg.equals("com.facebook.orca")
					||pkg.equals("com.google.android.apps.messaging")||pkg.equals("com.bsb.hike")
					||pkg.equals("com.yahoo.mobile.client.android.im")||pkg.equals("com.tencent.mm")
					||pkg.equals("com.facebook.lite")||pkg.equals("kik.android")||pkg.equals("com.nimbuzz")
					||pkg.equals("com.imo.android.imoimbeta")||pkg.equals("com.imo.android.imoim")||
					pkg.equals("com.bbm")
					||pkg.equals("com.google.android.talk")
					||pkg.equals("com.groupme.android")
					||pkg.equals("com.skype.raider")
					||pkg.equals("com.twitter.android")
					||pkg.equals("com.sgiggle.production")
					||pkg.equals("com.path")
					||pkg.equals("com.sec.chaton")
					||pkg.equals("com.futurebits.instamessage.free")
					||pkg.equals("com.vkontakte.android")
					||pkg.equals("com.groupme.android")
					||pkg.equals("com.viber.voip")
					||pkg.equals("com.lenovo.anyshare.gps")
					||pkg.equals("com.kakao.talk")
					||pkg.equals("com.facebook.groups")
					||pkg.equals("com.snapchat.android")
					||pkg.equals("com.tumblr")
					||pkg.equals("com.google.android.apps.blogger")
					||pkg.equals("com.oovoo")
					||pkg.equals("com.nimbuzz")
					||pkg.equals("net.lovoo.android")
					||pkg.equals("com.jnj.mocospace.android")
					||pkg.equals("com.myyearbook.m")
					){
				listedTargets.add(resolveInfo);
			}
		}
		// Only the source list is cleared. listedTargets holds its own references and is
		// unaffected.
		availHandlers.clear();
		return listedTargets;

	}

	//capture the frame layout as a bitmap
	private Bitmap captureLayout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				midLayout.setDrawingCacheEnabled(true);
				midLayout.buildDrawingCache();
				drawnBitmap= midLayout.getDrawingCache();
				
			}
		});
		// From any other thread, this returns whatever drawnBitmap held before the posted block
		// runs.
		return drawnBitmap;
	}
	//choose photo from gallery
	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*"); 
		startActivityForResult(intent, 4); 

	}
	
	/**
	 * Drives the pick-then-crop sequence. Code 4 copies the picked image and starts the cropper,
	 * and code 6 loads the cropped result into photoView.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Cancelled or failed results are ignored entirely. FIT_XY is set with the cropped photo,
		// so the plus placeholder stays centred.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) 
			{
			case 4: // result from gallery
				try 
				{
					// Both streams are closed by try-with-resources, even if the copy fails; a
					// failure is logged and the cropper is not started.
					try (InputStream in = getContentResolver().openInputStream(data.getData());
							FileOutputStream out = new FileOutputStream(tempFile)) {
						copyStream(in, out);
					}
					// Starts only after the copy finishes, so the cropper reads a complete temp
					// file.
					cropPickedImage();
				} 
				catch (Exception e) 
				{
					Log.e("hi", "Error while creating temp file", e);
				}
				break;
				
			case 6: // result from cropper
				
				// The returned path is only checked for presence; the bitmap is decoded from
				// tempFile itself.
				String path = data.getStringExtra("image-path");
				if (path != null) 
				{
					selectedBitmap = BitmapFactory.decodeFile(tempFile.getPath());
					if (selectedBitmap != null)
					{
						photoView.setScaleType(ScaleType.FIT_XY);
						photoView.setImageBitmap(selectedBitmap);
						photoView.hasImage=true;
						photoView.invalidate();
					}
					
					// Re-applies the last frame so the new photo gets that frame's margins and
					// rotation.
					applyFrame(currentFrame); // applies current frame on image
					
					// show Interstitial AD
					if(((LauncherActivity.canShowAd == false && LauncherActivity.adCloseCount == 0)
							||(LauncherActivity.canShowAd == true && LauncherActivity.adCloseCount > 0))
							&& LauncherActivity.interstitialAd != null
							&& LauncherActivity.interstitialAd.isLoaded()
							&& AppConfig.showAds == true)
							{
						LauncherActivity.interstitialAd.show();
							}

					}
				break;
				default:
		     		 break;
				}

		}
	}

	/**
	 * Copies in chunks of up to 1024 bytes until read() returns -1. It does not close either
	 * stream, so the caller owns them.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Sends tempFile's path to CropImage with a 3:2 aspect ratio and 420 by 320 output extras.
	 * Request code 6 brings the result back to onActivityResult.
	 */
	private void cropPickedImage() 
	{
		Intent intent = new Intent(this,CropImage.class);		
		intent.putExtra("image-path", tempFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY",2); 
		intent.putExtra("outputX", 420);
		intent.putExtra("outputY", 320);
		startActivityForResult(intent, 6);
	}
	/**
	 * Returning false leaves every touch unconsumed, so normal view handling goes on.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		return false;
	}
	
	/**
	 * Twelve gallery icons; index i matches case i in applyFrame.
	 */
	Integer[] frameIconIds={
			R.drawable.funny_frames_icon_1,R.drawable.funny_frames_icon_2,R.drawable.funny_frames_icon_3,
			R.drawable.funny_frames_icon_4,R.drawable.funny_frames_icon_5,R.drawable.funny_frames_icon_6,
			R.drawable.funny_frames_icon_7,R.drawable.funny_frames_icon_8,R.drawable.funny_frames_icon_9,
			R.drawable.funny_frames_icon_10,R.drawable.funny_frames_icon_11,R.drawable.funny_frames_icon_12,
	};
	/**
	 * Supplies the frame gallery with one icon view per entry in iconIds.
	 */
	public class FrameAdapter extends BaseAdapter{

		Integer[] iconIds;
		private int backgroundResId;   // gallery background
		class ViewHolder {
			ImageView imageView;
		}

		public FrameAdapter(Integer[] iconIds){
			this.iconIds=iconIds;
			// Takes the MyGallery styleable's galleryItemBackground as each item's background, or 0
			// if it is unset. The TypedArray must be recycled after reading.
			TypedArray attributes = FramesActivity1.this.obtainStyledAttributes(R.styleable.MyGallery);
			backgroundResId = attributes.getResourceId(R.styleable.MyGallery_android_galleryItemBackground, 0);
			attributes.recycle();

		}

		@Override
		public int getCount() {
			return iconIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Item and ID are both the position, which is all the gallery click handler needs.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			 // Icon and background are set only when a new view is inflated. A convertView that is
			 // passed in is returned unchanged.
			 if (convertView == null) {
				 convertView = getLayoutInflater().inflate(R.layout.camera_adapter, parent, false);
		            ViewHolder holder = new FrameAdapter.ViewHolder();
		            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
		            holder.imageView.setImageResource(iconIds[position]);
		            holder.imageView.setBackgroundResource(backgroundResId);
		            convertView.setTag(holder);
		        }
			    
			return convertView;
		}
		
	}
	
	
	/**
	 * Sets the overlay drawable and photoView's margins and rotation for the given frame position.
	 * Positions outside 0 to 11 skip the switch and keep the previous frame drawable and params.
	 */
	private void applyFrame(int position) {
		System.out.println("width"+layoutWidth+"height "+layoutHeight);
		currentFrame=position;
		switch(position){
		case 0:{
			frameResId = R.drawable.funny_frames_1; 
             // Margins are fractions of the measured layout. For example, width 610 and height 930
             // give left 610/6.1 = 100, top 930/4.65 = 200, right 610/7.5 = 81 and bottom
             // 930/2.3111 = 402 after int truncation.
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             frameLayoutParams.setMargins((int)(layoutWidth/6.1f),(int)(layoutHeight/4.65f),(int)(layoutWidth/7.5f),(int)(layoutHeight/(2.3111f)));
             photoView.setLayoutParams(frameLayoutParams);
             photoView.setRotation(0f);
             break;
                } 
		case 1:{
			frameResId = R.drawable.funny_frames_2; 
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             frameLayoutParams.setMargins((int)(layoutWidth/5.65f),(int)(layoutHeight/1.55f),(int)(layoutWidth/3.155f),(int)(layoutHeight/(7.288)));
             photoView.setLayoutParams(frameLayoutParams);
             photoView.setRotation(0f);
             break;
                }   
		case 2:{
			frameResId = R.drawable.funny_frames_3; 
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             frameLayoutParams.setMargins((int)(layoutWidth/5.654f),(int)(layoutHeight/1.856f),(int)(layoutWidth/3.6),(int)(layoutHeight/4));
             photoView.setLayoutParams(frameLayoutParams);
             // Frames 2, 3 and 9 tilt photoView by 10 degrees; every other frame resets rotation
             // to 0, so switching frames clears a previous tilt.
             photoView.setRotation(10f);
             break;
                }
		case 3:{
			frameResId = R.drawable.funny_frames_4; 
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             frameLayoutParams.setMargins((int)(layoutWidth/5.5),(int)(layoutHeight/1.9),(int)(layoutWidth/5.4),(int)(layoutHeight/6.8));
             photoView.setLayoutParams(frameLayoutParams);
             photoView.setRotation(10f);
             break;
                }   
		case 4:{
			frameResId = R.drawable.funny_frames_5; 
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             frameLayoutParams.setMargins((int)(layoutWidth/18.899f),(int)(layoutHeight/2.6),layoutWidth/22,(int)(layoutHeight/3.5f));
             photoView.setLayoutParams(frameLayoutParams);
             photoView.setRotation(0f);
             break;
                }
		case 5:{
			frameResId = R.drawable.funny_frames_6; 
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             frameLayoutParams.setMargins((int)(layoutWidth/4.2),(int)(layoutHeight/2.955),(int)(layoutWidth/3.8),(int)(layoutHeight/2.99999));
             photoView.setLayoutParams(frameLayoutParams);
             photoView.setRotation(0f);
             break;
                }  
		case 6:{
			frameResId = R.drawable.funny_frames_7; 
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             // Frame 6 leaves no side margins and only insets photoView at top and bottom.
             frameLayoutParams.setMargins(0,(int)(layoutHeight/3.555f),0,(int)(layoutHeight/13.222f));
             photoView.setLayoutParams(frameLayoutParams);
             photoView.setRotation(0f);
             break;
                }  
		case 7:{
			frameResId = R.drawable.funny_frames_8; 
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             frameLayoutParams.setMargins((int)(layoutWidth/4.6),(int)(layoutHeight/2.2),(int)(layoutWidth/15.55f),(int)(layoutHeight/(4.155)));
             photoView.setLayoutParams(frameLayoutParams);
             photoView.setRotation(0f);
             break;
                } 
		case 8:{
			frameResId = R.drawable.funny_frames_9; 
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             frameLayoutParams.setMargins((int)(layoutWidth/6.1555f),(int)(layoutHeight/3.3),(int)(layoutWidth/3.755f),(int)(layoutHeight/3));
             photoView.setLayoutParams(frameLayoutParams);
             photoView.setRotation(0f);
             break;
                } 
		case 9:{
			frameResId = R.drawable.funny_frames_10; 
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             frameLayoutParams.setMargins(layoutWidth/3,(int)(layoutHeight/3.19f),layoutWidth/30,(int)(layoutHeight/3.1155f));
             photoView.setLayoutParams(frameLayoutParams);
             photoView.setRotation(10f);
             break;
                } 
		case 10:{
			frameResId = R.drawable.funny_frames_11; 
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             frameLayoutParams.setMargins((int)(layoutWidth/27.9999f),(int)(layoutHeight/3.899f),layoutWidth/23,(int)(layoutHeight/3.755f));
             photoView.setLayoutParams(frameLayoutParams);
             photoView.setRotation(0f);
             break;
                } 
		case 11:{
			frameResId = R.drawable.funny_frames_12; 
             frameLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
             frameLayoutParams.setMargins(layoutWidth/6,(int)(layoutHeight/7.77f),layoutWidth/14,(int)(layoutHeight/2.48f));
             photoView.setLayoutParams(frameLayoutParams);
             photoView.setRotation(0f);
             break;
                } 
		}

		// An olive background fills any part of photoView's area that the image does not cover.
		photoView.setBackgroundColor(ContextCompat.getColor(this, R.color.Olive));
		frameView.setImageResource(frameResId );
		// Replaces the click handler on every frame change, with the same rule that only an empty
		// photoView opens the picker.
		photoView.setOnClickListener(new OnClickListener() { // pick an image only while none is set
			@Override
			public void onClick(View view) {
				
				if(photoView.hasImage==false){
					pickImage();
					}
								

								
			}});


	}
	
	
	/**
	 * Preference changes arrive because of the registration in onCreate, but they are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {

	}

	@Override
	  public void onBackPressed() {
	    super.onBackPressed();
	  }
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	

}
