/*
 * Shows a picker of sticker images grouped into fourteen categories and lets the user download
 * more stickers into each category. For each category index, loadCategory decodes seven bundled
 * drawables plus any jpg, jpeg or png files in that category's folder on external storage, then
 * appends a trailing "download more" cell. buildCategoryMap and CategoryAdapter turn these lists
 * into an expandable list whose single child per group is a four-column BitmapGridAdapter grid.
 * Tapping a sticker returns its group and position to the caller. Tapping the trailing cell
 * fetches a JSON catalogue, shows the stickers not yet saved in a checkable grid, and DownloadTask
 * saves the chosen ones as PNGs before the category is reloaded. categoryNames, folderPaths,
 * jsonKeys and groupIcons are parallel lists indexed by the same category number, and
 * selectedGroup carries that number from fetch to download to the refreshed list.
 */
package raldano.makeupart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import raldano.makeupart.util.ImageLoader;
import raldano.makeupart.util.NetworkChecker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the host of the category list and as the sink for the online download flow; nested
 * adapters and the download task reach into its fields directly rather than receiving them as
 * arguments.
 */
public class ListActivity extends AppCompatActivity implements DashSpinner.OnDownloadIntimationListener {

    /**
     * Per-category bitmap lists, one per category index. loadCategory replaces the matching field
     * with a fresh list on every call, so any map built earlier keeps pointing at the old list
     * until buildCategoryMap runs again.
     */
    ArrayList<Bitmap> eyelashBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> eyemakeupBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> eyeBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> hairBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> mouthBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> jewleryBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> earBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> lensBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> eyebrowBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> shadowBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> faceBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> maskBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> specsBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> capsBitmaps = new ArrayList<Bitmap>();
    /**
     * Catalogue key for each category index; fetchStickers reads the JSON array stored under
     * jsonKeys.get(group) in the server response.
     */
    ArrayList<String> jsonKeys;

    /**
     * Folder, relative to the external storage root, for each category index; used for reading
     * local stickers, for checking whether a sticker is already saved and as the download target.
     */
    ArrayList<String> folderPaths;
    private GridView stickerGrid;
    private StickerGridAdapter stickerAdapter;
    private ExpandableListView expandableList;
    private Animation slideInAnimation;
    private NetworkChecker networkChecker;
    private ImageLoader imageLoader;
    private RelativeLayout onlineStickerLayout;
    /**
     * Catalogue entries for the currently open online category, cleared and refilled on every
     * fetch; the selected flag on each entry is what the download button reads.
     */
    private ArrayList<ImageInfo> stickers = new ArrayList<ImageInfo>();
    private List<String> categoryNames;
    /**
     * Maps each category name to a one-element list holding that category's bitmap list, so every
     * group in the expandable list has exactly one child.
     */
    private HashMap<String, List<ArrayList<Bitmap>>> categoryMap;
    /**
     * Category index shared by the fetch, the download, the back button and refreshList; it is set
     * in fetchStickers and starts at 0, so the first category is the one expanded on launch.
     */
    private int selectedGroup = 0;
    private String stickersUrl = "http://www.stickerhost.example/sticker/fpe/stickers.json";
    /**
     * Fraction of the current file already downloaded, written by the background download loop and
     * read by the UI-thread runnable in updateProgress.
     */
    float downloadProgress = 0f;
    DashSpinner progressSpinner = null;
    TextView emptyView;
    raldano.makeupart.Progress_bar.ProgressHelper progressHelper;

    /**
     * Seven bundled drawables per category; loadCategory places them first in each category's
     * grid, so positions 0 to 6 always refer to these and saved files start at position 7.
     */
    private Integer[] eyelashIcons = {R.drawable.eyelashes_1, R.drawable.eyelashes_2, R.drawable.eyelashes_3,
            R.drawable.eyelashes_4, R.drawable.eyelashes_5, R.drawable.eyelashes_6, R.drawable.eyelashes_7};
    private Integer[] eyemakeupIcons = {R.drawable.eyemakeup_1, R.drawable.eyemakeup_2, R.drawable.eyemakeup_3,
            R.drawable.eyemakeup_4, R.drawable.eyemakeup_5, R.drawable.eyemakeup_6, R.drawable.eyemakeup_7};
    private Integer[] eyeIcons = {R.drawable.eye_1, R.drawable.eye_2, R.drawable.eye_3, R.drawable.eye_4,
            R.drawable.eye_5, R.drawable.eye_6, R.drawable.eye_7};
    private Integer[] hairIcons = {R.drawable.hair_1, R.drawable.hair_2, R.drawable.hair_3, R.drawable.hair_4,
            R.drawable.hair_5, R.drawable.hair_6, R.drawable.hair_7};
    private Integer[] mouthIcons = {R.drawable.mouth_1, R.drawable.mouth_2, R.drawable.mouth_3, R.drawable.mouth_4,
            R.drawable.mouth_5, R.drawable.mouth_6, R.drawable.mouth_7};
    private Integer[] faceIcons = {R.drawable.face_1, R.drawable.face_2, R.drawable.face_3, R.drawable.face_4,
            R.drawable.face_5, R.drawable.face_6, R.drawable.face_7};
    private Integer[] jewleryIcons = {R.drawable.jewlery_1, R.drawable.jewlery_2, R.drawable.jewlery_3,
            R.drawable.jewlery_4, R.drawable.jewlery_5, R.drawable.jewlery_6, R.drawable.jewlery_7};
    private Integer[] earIcons = {R.drawable.ear_1, R.drawable.ear_2, R.drawable.ear_3, R.drawable.ear_4,
            R.drawable.ear_5, R.drawable.ear_6, R.drawable.ear_7};
    private Integer[] lensIcons = {R.drawable.lens_1, R.drawable.lens_2, R.drawable.lens_3, R.drawable.lens_4,
            R.drawable.lens_5, R.drawable.lens_6, R.drawable.lens_7};
    private Integer[] eyebrowIcons = {R.drawable.eyebrow_1, R.drawable.eyebrow_2, R.drawable.eyebrow_3,
            R.drawable.eyebrow_4, R.drawable.eyebrow_5, R.drawable.eyebrow_6, R.drawable.eyebrow_7};
    private Integer[] shadowIcons = {R.drawable.shadow_1, R.drawable.shadow_2, R.drawable.shadow_3,
            R.drawable.shadow_4, R.drawable.shadow_5, R.drawable.shadow_6, R.drawable.shadow_7};
    private Integer[] maskIcons = {R.drawable.mask_1, R.drawable.mask_2, R.drawable.mask_3, R.drawable.mask_4,
            R.drawable.mask_5, R.drawable.mask_6, R.drawable.mask_7};
    private Integer[] specsIcons = {R.drawable.specs_1, R.drawable.specs_2, R.drawable.specs_3, R.drawable.specs_4,
            R.drawable.specs_5, R.drawable.specs_6, R.drawable.specs_7};
    private Integer[] capsIcons = {R.drawable.caps_1, R.drawable.caps_2, R.drawable.caps_3, R.drawable.caps_4,
            R.drawable.caps_5, R.drawable.caps_6, R.drawable.caps_7};

    /**
     * Posts the spinner update to the UI thread because it is called from the DownloadTask
     * background loop as well as from onPreExecute; the value read is whatever downloadProgress
     * holds when the runnable runs.
     */
    private void updateProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressSpinner.setProgress(downloadProgress);
            }
        });
    }
    /**
     * Wires the views, fills the three parallel category lists in the same order, then decodes
     * every category synchronously before the first refreshList. The order of categoryNames
     * entries must match the case numbers in loadCategory and the order of groupIcons, or a group
     * would show another category's header icon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Every list field is recreated here, so state from a previous instance is never reused.
        networkChecker = new NetworkChecker();
        onlineStickerLayout = (RelativeLayout)findViewById(R.id.onlinesticker_typelayout);
        stickerGrid = (GridView)findViewById(R.id.gridView1);
        imageLoader = new ImageLoader(getApplicationContext());
        ImageButton back = (ImageButton)findViewById(R.id.sticker_back);
        ImageButton download = (ImageButton)findViewById(R.id.downloadimages);
        progressSpinner = (DashSpinner)findViewById(R.id.progress_spinner) ;
        progressSpinner.setOnDownloadIntimationListener(this);
        emptyView = (TextView)findViewById(R.id.allimages);
        folderPaths = new ArrayList<>();
        folderPaths = new ArrayList<>();
        jsonKeys = new ArrayList<>();
        eyelashBitmaps = new ArrayList<Bitmap>();
        eyemakeupBitmaps = new ArrayList<Bitmap>();
        eyeBitmaps = new ArrayList<Bitmap>();
        hairBitmaps = new ArrayList<Bitmap>();
        mouthBitmaps = new ArrayList<Bitmap>();
        jewleryBitmaps = new ArrayList<Bitmap>();
        earBitmaps = new ArrayList<Bitmap>();
        lensBitmaps = new ArrayList<Bitmap>();
        eyebrowBitmaps = new ArrayList<Bitmap>();
        shadowBitmaps = new ArrayList<Bitmap>();
        faceBitmaps = new ArrayList<Bitmap>();
        maskBitmaps = new ArrayList<Bitmap>();
        specsBitmaps = new ArrayList<Bitmap>();
        capsBitmaps = new ArrayList<Bitmap>();
        categoryNames = new ArrayList<String>();

        categoryNames.add("eyemakeups");
        categoryNames.add("Caps");
        categoryNames.add("Ears");
        categoryNames.add("Eyes");
        categoryNames.add("Faces");
        categoryNames.add("Hair");
        categoryNames.add("eyelashes");
        categoryNames.add("eyebrows");
        categoryNames.add("Masks");
        categoryNames.add("mouths");
        categoryNames.add("jewlerys");
        categoryNames.add("lenss");
        categoryNames.add("shadow");
        categoryNames.add("Spects");


        folderPaths.add("/FunnyPhotoEditor/.eyemakeups");
        folderPaths.add("/FunnyPhotoEditor/.caps");
        folderPaths.add("/FunnyPhotoEditor/.ears");
        folderPaths.add("/FunnyPhotoEditor/.eyes");
        folderPaths.add("/FunnyPhotoEditor/.faces");
        folderPaths.add("/FunnyPhotoEditor/.hairs");
        folderPaths.add("/FunnyPhotoEditor/.baldhead");
        folderPaths.add("/FunnyPhotoEditor/.eyebrows");
        folderPaths.add("/FunnyPhotoEditor/.masks");
        folderPaths.add("/FunnyPhotoEditor/.mouths");
        folderPaths.add("/FunnyPhotoEditor/.jewlerys");
        folderPaths.add("/FunnyPhotoEditor/.lenss");
        folderPaths.add("/FunnyPhotoEditor/.scarch");
        folderPaths.add("/FunnyPhotoEditor/.spects");

        jsonKeys.add("eyemakeups");
        jsonKeys.add("cap");
        jsonKeys.add("ear");
        jsonKeys.add("eye");
        jsonKeys.add("face");
        jsonKeys.add("hair");
        jsonKeys.add("head");
        jsonKeys.add("eyebrow");
        jsonKeys.add("mask");
        jsonKeys.add("mouth");
        jsonKeys.add("jewlery");
        jsonKeys.add("lens");
        jsonKeys.add("scratch");
        jsonKeys.add("spectacle");

        // The helper behind showProgress and hideProgress, which bracket the catalogue request.
        progressHelper = new raldano.makeupart.Progress_bar.ProgressHelper();
        //Slide left in animation
        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_left_in);

        //Creates new progress dialog
        ProgressDialog progressDialog  = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);




        // Leaving the online panel reloads the selected category from disk and rebuilds the list
        // so that newly saved stickers appear, then hides the empty-state text and slides the
        // panel away.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategory(selectedGroup);
                refreshList();
                emptyView.setVisibility(View.INVISIBLE);
                onlineStickerLayout.setAnimation(slideInAnimation);
                onlineStickerLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Collects only the catalogue entries whose selected flag is set; with none selected it
        // shows a hint instead of starting a task, otherwise it passes the selection to a new
        // DownloadTask. An empty String array is passed so the cast to String[] in doInBackground
        // succeeds.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ImageInfo> selectedStickers = new ArrayList<>();
                int stickerCount = stickers.size();
                for (int i=0; i<stickerCount; i++){
                    ImageInfo sticker = stickers.get(i);
                    if (sticker.isSelected()){
                        selectedStickers.add(sticker);
                    }
                }
                if (selectedStickers.size()==0){
                    Toast.makeText(getApplicationContext(), "Please select at least one image", Toast.LENGTH_LONG).show();
                }else {
                    new DownloadTask(selectedStickers).execute(new String[0]);
                    Toast.makeText(getApplicationContext(), "You've selected Total "+selectedStickers.size()+" image(s).", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Decodes all fourteen categories on the calling thread; each call adds seven bundled
        // icons, every image in that category's folder and the trailing cell.
        for (int i = 0; i < 14; i++) {
            loadCategory(i);
        }
        // Called on the UI thread, so the posted runnable runs straight away and expandableList is
        // assigned before the listener below is attached.
        refreshList();
        expandableList
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    // Returning false leaves the default expand and collapse behaviour in place.
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {

                        return false;
                    }
                });
    }

    /**
     * Rebuilds the whole expandable list from the current bitmap fields: it looks up the view,
     * rebuilds categoryMap so it holds the lists most recently created by loadCategory, installs a
     * new CategoryAdapter and expands selectedGroup. Callers run loadCategory first, so the reload
     * is visible.
     */
    private void refreshList(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expandableList = (ExpandableListView) findViewById(R.id.expandablelistview);
                buildCategoryMap();
                CategoryAdapter categoryAdapter = new CategoryAdapter(ListActivity.this,categoryNames,categoryMap);
                expandableList.setAdapter(categoryAdapter);

                expandableList.expandGroup(selectedGroup);
            }
        });
    }

    /**
     * Rebuilds one category's bitmap list from scratch: seven bundled icons scaled down by
     * decodeResourceScaled, then the folder images and the trailing cell added by
     * loadFolderImages. An index outside 0 to 13 matches no case and changes nothing.
     */
    private void loadCategory(int category){
        switch (category){
            case 0:
                eyemakeupBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : eyemakeupIcons){
                    eyemakeupBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(eyemakeupBitmaps, folderPaths.get(0));
                break;
            case 1:
                capsBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : capsIcons){
                    capsBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(capsBitmaps, folderPaths.get(1));
                break;
            case 2:
                earBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : earIcons){
                    earBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(earBitmaps, folderPaths.get(2));
                break;
            case 3:
                eyeBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : eyeIcons){
                    eyeBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(eyeBitmaps, folderPaths.get(3));
                break;
            case 4:
                faceBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : faceIcons){
                    faceBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(faceBitmaps, folderPaths.get(4));
                break;

            case 5:
                hairBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : hairIcons){
                    hairBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(hairBitmaps, folderPaths.get(5));
                break;
            case 6:
                eyelashBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : eyelashIcons){
                    eyelashBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(eyelashBitmaps, folderPaths.get(6));
                break;
            case 7:
                eyebrowBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : eyebrowIcons){
                    eyebrowBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(eyebrowBitmaps, folderPaths.get(7));
                break;
            case 8:
                maskBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : maskIcons){
                    maskBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(maskBitmaps, folderPaths.get(8));
                break;
            case 9:
                mouthBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : mouthIcons){
                    mouthBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(mouthBitmaps, folderPaths.get(9));
                break;
            case 10:
                jewleryBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : jewleryIcons){
                    jewleryBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(jewleryBitmaps, folderPaths.get(10));
                break;
            case 11:
                lensBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : lensIcons){
                    lensBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(lensBitmaps, folderPaths.get(11));
                break;
            case 12:
                shadowBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : shadowIcons){
                    shadowBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(shadowBitmaps, folderPaths.get(12));
                break;
            case 13:
                specsBitmaps = new ArrayList<Bitmap>();
                for (int icon_id : specsIcons){
                    specsBitmaps.add(decodeResourceScaled(icon_id));
                }
                loadFolderImages(specsBitmaps, folderPaths.get(13));
                break;
        }

    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth and outHeight,
     * which drive the sample size for the second, real decode.
     */
    private Bitmap decodeResourceScaled(int drawableId){
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), drawableId, options);
        int width = options.outWidth;
        int height = options.outHeight;

        int inSampleSize = calculateSampleSize(width, height);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        //Decode bitmap with inSampleSize set
        return BitmapFactory.decodeResource(getResources(), drawableId, options);
    }

    /**
     * Halves both sides until each is at most 100, adding one per halving. For 400x300: 400 gives
     * 200x150 and 2, then 100x75 and 3, and the loop stops and returns 3. An image already within
     * 100 on both sides returns 1.
     */
    private int calculateSampleSize(int width, int height){
        final int imageSizeLimit = 100;
        int inSampleSize = 1;

        //Find the largest inSampleSize required
        while (width>imageSizeLimit || height>imageSizeLimit){
            width /=2;
            height /=2;
            inSampleSize ++;
        }
        return inSampleSize;
    }

    /**
     * Adds every jpg, jpeg or png in the category folder, in the order listFiles returns them,
     * then always appends the download_pic bitmap as the last element. BitmapGridAdapter relies on
     * that last element being the download cell.
     */
    private ArrayList<Bitmap> loadFolderImages(ArrayList<Bitmap> bitmaps,String folderPath){

        // The folder path already begins with a slash, so it is appended directly to the storage
        // root.
        File folder = new File(Environment.getExternalStorageDirectory().toString() + folderPath);
        File[] files =  folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The suffix match is case-sensitive, so a file ending in .PNG is not picked up.
                return name.endsWith(".jpg")||name.endsWith(".jpeg")||name.endsWith(".png");
            }
        });


        // listFiles returns null when the folder does not exist or cannot be read; in that case
        // only the trailing cell is added.
        if (files != null) {
            if (files.length != 0) {
                for (File file:files){
                    bitmaps.add(decodeFile(file));
                }
            }
        }
        bitmaps.add(BitmapFactory.decodeResource(this.getResources(),R.mipmap.download_pic));

        return bitmaps;
    }


    /**
     * Decodes a saved sticker as a small thumbnail. It reads the bounds first, then reopens the
     * file for the real decode, because the first stream has already been consumed. On an
     * IOException it returns null, and loadFolderImages adds that null to the list as it is.
     */
    private Bitmap decodeFile(File file){
        Bitmap bitmap = null;

        try{
            //Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, boundsOptions);
            fis.close();


            // Doubles the scale while both sides, halved once more, would still be at least 50.
            // For 400x300: scale 1 gives 200 and 150 and becomes 2; then 100 and 75 and becomes 4;
            // then 50 and 37, so the loop stops and the image is decoded at about 100x75.
            int IMAGE_MAX_SIZE = 50; //maximum dimension limit
            int scale = 1;
            while(boundsOptions.outWidth / scale/2 >= IMAGE_MAX_SIZE && boundsOptions.outHeight / scale/2 >= IMAGE_MAX_SIZE){
                scale *= 2;
            }
            //Decode with inSampleSize
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            decodeOptions.inJustDecodeBounds = false;
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, decodeOptions);
            fis.close();


        }catch (IOException e){
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Wraps each category's current bitmap list in its own one-element list and keys it by
     * categoryNames at the same index as loadCategory's case number. It must run after
     * loadCategory so the map sees the replaced lists.
     */
    private void buildCategoryMap(){
        ArrayList<ArrayList<Bitmap>> eyemakeup = new ArrayList<ArrayList<Bitmap>>();
        eyemakeup.add(eyemakeupBitmaps);

        ArrayList<ArrayList<Bitmap>> caps = new ArrayList<ArrayList<Bitmap>>();
        caps.add(capsBitmaps);

        ArrayList<ArrayList<Bitmap>> eye = new ArrayList<ArrayList<Bitmap>>();
        eye.add(eyeBitmaps);

        ArrayList<ArrayList<Bitmap>> hair = new ArrayList<ArrayList<Bitmap>>();
        hair.add(hairBitmaps);

        ArrayList<ArrayList<Bitmap>> eyelash = new ArrayList<ArrayList<Bitmap>>();
        eyelash.add(eyelashBitmaps);

        ArrayList<ArrayList<Bitmap>> mouth = new ArrayList<ArrayList<Bitmap>>();
        mouth.add(mouthBitmaps);

        ArrayList<ArrayList<Bitmap>> jewlery = new ArrayList<ArrayList<Bitmap>>();
        jewlery.add(jewleryBitmaps);

        ArrayList<ArrayList<Bitmap>> ear = new ArrayList<ArrayList<Bitmap>>();
        ear.add(earBitmaps);

        ArrayList<ArrayList<Bitmap>> lens = new ArrayList<ArrayList<Bitmap>>();
        lens.add(lensBitmaps);

        ArrayList<ArrayList<Bitmap>> eyebrow = new ArrayList<ArrayList<Bitmap>>();
        eyebrow.add(eyebrowBitmaps);

        ArrayList<ArrayList<Bitmap>> shadow = new ArrayList<ArrayList<Bitmap>>();
        shadow.add(shadowBitmaps);

        ArrayList<ArrayList<Bitmap>> face = new ArrayList<ArrayList<Bitmap>>();
        face.add(faceBitmaps);

        ArrayList<ArrayList<Bitmap>> mask = new ArrayList<ArrayList<Bitmap>>();
        mask.add(maskBitmaps);

        ArrayList<ArrayList<Bitmap>> specs = new ArrayList<ArrayList<Bitmap>>();
        specs.add(specsBitmaps);

        categoryMap = new HashMap<String,List<ArrayList<Bitmap>>>();
        categoryMap.put(categoryNames.get(0),eyemakeup);
        categoryMap.put(categoryNames.get(1),caps);
        categoryMap.put(categoryNames.get(2),ear);
        categoryMap.put(categoryNames.get(3),eye);
        categoryMap.put(categoryNames.get(4),face);
        categoryMap.put(categoryNames.get(5),hair);
        categoryMap.put(categoryNames.get(6),eyelash);
        categoryMap.put(categoryNames.get(7),eyebrow);
        categoryMap.put(categoryNames.get(8),mask);
        categoryMap.put(categoryNames.get(9),mouth);
        categoryMap.put(categoryNames.get(10),jewlery);
        categoryMap.put(categoryNames.get(11),lens);
        categoryMap.put(categoryNames.get(12),shadow);
        categoryMap.put(categoryNames.get(13),specs);
    }

    /**
     * Adapter over categoryNames and categoryMap: each group header shows a name and icon, and
     * each group's only child is a grid of that category's bitmaps.
     */
    public class CategoryAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        private HashMap<String,List<ArrayList<Bitmap>>> childrenMap;
        private List<String> groups;
        private Context context;

        /**
         * Header icons in the same index order as categoryNames; the adapter reads them by group
         * position, so the two lists must keep equal length and order.
         */
        Integer[] groupIcons = {R.mipmap.eyemakeup_expand,R.mipmap.cap_expand,R.mipmap.ear_extend,R.mipmap.eye_extend,R.mipmap.face_extend,R.mipmap.hair_extend,R.mipmap.eyelashes_extend,R.mipmap.eyebrow_extend,
                R.mipmap.mask_extend,R.mipmap.mouth_expand,R.mipmap.jewlery_extend,R.mipmap.lens_extend,R.mipmap.shadow_extend,R.mipmap.specs_expand};


        public CategoryAdapter(Context context,List<String> groups,HashMap<String,List<ArrayList<Bitmap>>> childrenMap){

            this.context = context;
            this.groups = groups;
            this.childrenMap = childrenMap;
            this.inflater = LayoutInflater.from(context);
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // Always 1 for maps built by buildCategoryMap; a group name missing from the map would
            // make the get return null here.
            return this.childrenMap.get(this.groups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.getChildImages(groupPosition,childPosition);
        }

        /**
         * Returns the whole bitmap list for the group; childPosition is only ever 0 with maps from
         * buildCategoryMap.
         */
        public ArrayList<Bitmap> getChildImages(int groupPosition,int childPosition){
            return this.childrenMap
                    .get(this.groups.get(groupPosition))
                    .get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses a recycled header when one is given, and sets the title and icon on every
            // call so a recycled header shows the right category.
            String headerTitle = (String) getGroup(groupPosition);
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_header, parent, false);
            }

            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.lblListHeader);


            ImageView icon = (ImageView)convertView.findViewById(R.id.itemtype);
            icon.setImageResource(groupIcons[groupPosition]);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle);
            return convertView;
        }

        /**
         * Builds the child grid for a group and gives it an explicit height. Rows are the item
         * count divided by four, rounded up: 10 bitmaps give 2 rows with 2 left over, so 3 rows.
         * The height is one measured cell times the number of rows.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, parent, false);
            }

            CustomGridView gridView = (CustomGridView)convertView.findViewById(R.id.grid_view);

            // Four columns here must match the divisor used in the row count below.
            gridView.setNumColumns(4);
            gridView.setHorizontalSpacing(2);
            ArrayList<Bitmap> bitmaps = getChildImages(groupPosition,childPosition);

            BitmapGridAdapter gridAdapter = new BitmapGridAdapter(context,bitmaps,groupPosition);
            gridView.setAdapter(gridAdapter);
            int noRows = bitmaps.size() / 4;
            int rest = bitmaps.size() % 4;
            if (rest!=0){
                noRows+=1;
            }

            int newHeight = 0;
            int noItems = gridAdapter.getCount();
            // Inflates a cell for the last item and measures it unconstrained to learn one cell's
            // height; an empty list leaves the height at 0.
            if (noItems>0){
                int itemPosition = noItems -1;
                RelativeLayout relative = (RelativeLayout) gridAdapter.getView(itemPosition,null,gridView);
                ImageView img = (ImageView) relative.getChildAt(0);
                relative.measure(0,0);
                img.measure(0,0);
                int relativeHeight = relative.getMeasuredHeight() ;
                newHeight = relativeHeight * noRows;
            }
            gridView.setGridHeight(newHeight);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    /**
     * Grid of one category's bitmaps. The last cell opens the online catalogue for that category,
     * and any other cell returns its group and position to the calling activity.
     */
    public class BitmapGridAdapter extends BaseAdapter {
        private Context context;
        private final ArrayList<Bitmap> bitmaps;
        /**
         * Category index of the group this grid belongs to, sent back as the group extra and used
         * to choose the catalogue key and the download folder.
         */
        private final int groupIndex;

        @Override
        public Object getItem(int position) {
            return getBitmap(position);
        }

        public BitmapGridAdapter(Context context,ArrayList<Bitmap> bitmaps,int groupIndex) {
            this.context = context;
            this.bitmaps = bitmaps;
            this.groupIndex = groupIndex;
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        public Bitmap getBitmap(int position) {

            return bitmaps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; callers here go by position, not by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BitmapViewHolder holder;

            // Standard holder pattern: a new cell is inflated and tagged with its holder, while a
            // recycled cell is read back from its tag.
            if(convertView == null){

                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.grid_text_view, parent,false);
                holder= new BitmapViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.label);
                convertView.setTag(holder);
            }else{
                holder = (BitmapViewHolder)convertView.getTag();
            }


            holder.imageView.setImageBitmap(bitmaps.get(position));

            // A new listener is attached on every bind so the captured position always matches the
            // bitmap now shown.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The last cell is the "download more" entry
                    if (bitmaps.size()-1 == position){
                        if (networkChecker.isNetworkAvailable(context)) {
                            onlineStickerLayout.setAnimation(slideInAnimation);
                            onlineStickerLayout.setVisibility(View.VISIBLE);
                            // Opens the panel first, then requests the catalogue for this grid's
                            // category; fetchStickers also makes this category the selectedGroup.
                            fetchStickers(stickersUrl, groupIndex);
                        }else {
                            Toast.makeText(getApplicationContext(),"No network avilable",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // For the result, position counts across bundled icons first and saved
                        // files after, the same order loadCategory uses.
                        Intent intent = new Intent();
                        intent.putExtra("group", groupIndex);
                        intent.putExtra("stickerposition", position);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            return convertView;
        }

        class BitmapViewHolder{
            ImageView imageView;
        }
    }

    /**
     * Shows the progress helper as a fragment; hideProgress dismisses it and is called on both the
     * success and the error path of the request.
     */
    private void showProgress(){
       progressHelper.show(getFragmentManager(),"");
    }
    private void hideProgress(){
        progressHelper.dismiss();
    }

    /**
     * Records the category, then, if a network is available, posts an empty JSON object to the
     * catalogue URL. The response must hold an array under jsonKeys.get(group_index) whose entries
     * have id, url and thumburl strings. Entries whose id.png already exists in the category
     * folder are skipped, and the rest fill stickers for the checkable grid.
     */
    private void fetchStickers(String url, final int group_index){
        // Set before the network check, so even a failed attempt changes which category later
        // downloads and refreshes use.
        selectedGroup = group_index;
        if (networkChecker.isNetworkAvailable(getApplicationContext())){
            showProgress();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,url,new JSONObject(),new Response.Listener<JSONObject>(){


                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing, so a response without usable entries leaves an empty
                    // list and the empty-state branch below runs.
                    stickers.clear();
                    if (response != null){
                        if (response.length()>0){
                            JSONArray array;
                            try {
                                // A missing key throws and is caught by the outer handler, leaving
                                // stickers empty.
                                array = response.getJSONArray(jsonKeys.get(group_index));
                                try{
                                    // A malformed entry ends the loop at the inner catch; entries
                                    // added before it are kept and shown.
                                    for (int i=0; i<array.length(); i++){
                                        JSONObject object = array.getJSONObject(i);
                                        if (!isStickerDownloaded(object.getString("id"), group_index)){

                                            ImageInfo info = new ImageInfo();
                                            info.setId(object.getString("id"));
                                            info.setLink(object.getString("url"));
                                            info.setThumbnailUrl(object.getString("thumburl"));

                                            stickers.add(info);
                                        }
                                    }
                                }catch (JSONException je){
                                    je.printStackTrace();
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }
                        }
                        // Swaps in a new sticker grid adapter when there is anything left to
                        // download; otherwise it shows the empty-state text and a toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (stickers.size()>0) {
                                    stickerAdapter = new StickerGridAdapter(R.layout.grid_single, stickers);
                                    stickerGrid.setAdapter(stickerAdapter);
                                } else{
                                    emptyView.setVisibility(View.VISIBLE);
                                    Toast.makeText(getApplicationContext(),"All images are downloaded",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    // Runs whether or not the response was null or parsed, so the progress helper
                    // is never left on screen after a reply.
                    hideProgress();
                }
            },new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("listactivity", "Error: " + error.getMessage());
                    hideProgress();
                }
            });


           // Queued on the application's shared Volley queue; the listeners above run when the
           // reply or the error arrives.
           MakeupArtApplication.getInstance().addToRequestQueue(request);
        }else{
            Toast.makeText(getApplicationContext(),"NetWork not avaliable",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares canonical paths and adds a trailing separator so that a sibling folder sharing the
     * prefix, such as a name with extra characters after the folder name, does not count as
     * inside. An id such as ../x resolves outside the folder and fails the check.
     */
    private boolean isInsideFolder(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Checks for id.png in the category folder, built the same way DownloadTask names its files,
     * and shows a toast for each match.
     */
    public boolean isStickerDownloaded(String id, int category){
        boolean status = false;
        String filePath = Environment.getExternalStorageDirectory() + File.separator + folderPaths.get(category) + "/" + id + ".png";
        File file = new File(filePath);
        if (file.exists()) {
            status = true;
            Toast.makeText(getApplicationContext(),"Present",Toast.LENGTH_LONG).show();
        }
        return status;
    }

    /**
     * While the online panel is visible, back closes it and clears the empty-state text instead of
     * leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (onlineStickerLayout.getVisibility()==View.VISIBLE) {
            onlineStickerLayout.setAnimation(slideInAnimation);
            onlineStickerLayout.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Raw AsyncTask that saves the selected catalogue entries into selectedGroup's folder,
     * reporting per-file progress on the spinner, and then reloads and redraws that category.
     */
    class DownloadTask extends AsyncTask {

        /**
         * The selection passed in by the download button; it is a separate list from the
         * activity's stickers field of the same name.
         */
        ArrayList<ImageInfo> stickers;
        int totalCount, downloadedCount;
        DownloadTask(ArrayList<ImageInfo> stickers){
            this.stickers = stickers;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressSpinner.setVisibility(View.VISIBLE);
            downloadProgress = 0f;
            updateProgress();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The String[] cast holds because the only caller passes new String[0].
            return downloadStickers((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            hideDownloadUi((String) result);
        }

        /**
         * For each sticker it ensures the folder exists, builds id.png, skips any name that
         * resolves outside the folder, deletes an old copy, then streams the link to the file. Any
         * exception stops the remaining stickers, but the category is still reloaded from disk
         * afterwards.
         */
        protected String downloadStickers(String... sUrl) {
            totalCount = stickers.size();
            try {
                for (int i = 0; i < stickers.size(); i++) {
                    File root = Environment.getExternalStorageDirectory();
                    // Uses selectedGroup as it is at this point, the category whose catalogue was
                    // last fetched.
                    File dir = new File (root.getAbsolutePath()+folderPaths.get(selectedGroup) + "/");
                    dir.mkdirs();
                    String fileName = stickers.get(i).getId() + ".png";
                    File file = new File(dir, fileName);
                    if (!isInsideFolder(dir, file)) {
                        continue;
                    }

                    if (file.exists()) { // If File already exists delete it
                        file.delete();
                    }

                    // The content length comes from a first connection, and the bytes are then
                    // read through a second stream opened on the same URL.
                    URL url = new URL(stickers.get(i).getLink());
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    int fileLength = conection.getContentLength();

                    // Try-with-resources closes both streams even when a read or write throws.
                    try (InputStream input = new BufferedInputStream(url.openStream(),
                            8192);
                         OutputStream output = new FileOutputStream(file)) {

                        byte data[] = new byte[1024];
                        float total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // Progress is the fraction of the current file only and restarts for
                            // each sticker: after 4096 of 8192 bytes it is 0.5.
                            downloadProgress = total / fileLength;
                            updateProgress();
                            output.write(data, 0, count);
                        }
                        output.flush();
                        downloadedCount ++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on the background thread; refreshList posts the rebuild of the list to the UI
            // thread.
            loadCategory(selectedGroup);
            refreshList();
            return null;
        }

        /**
         * Runs on the UI thread after the background work and hides both the spinner and the
         * online panel; result is always null here.
         */
        protected void hideDownloadUi(String result){
            progressSpinner.setVisibility(View.INVISIBLE);
            onlineStickerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checkable grid of catalogue entries. Thumbnails load through imageLoader, and each cell's
     * checkbox state is written into its ImageInfo's selected flag, which the download button
     * reads.
     */
    public class StickerGridAdapter extends BaseAdapter {

        private ArrayList<ImageInfo> stickers;
        int layoutRes;

        public StickerGridAdapter(int layoutResourceId, ArrayList<ImageInfo> stickers){
            this.layoutRes = layoutResourceId;
            this.stickers = stickers;
        }

        @Override
        public int getCount() {
            return stickers.size();
        }

        public ImageInfo getSticker(int position){
            return stickers.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getSticker(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final StickerViewHolder holder;
            if (row == null){
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(layoutRes, parent, false);
                holder = new StickerViewHolder();
                holder.imageView = (ImageView)row.findViewById(R.id.imageView1);
                holder.checkBox = (CheckBox) row.findViewById(R.id.checkBox1);
                row.setTag(holder);
            }else {
                holder = (StickerViewHolder)row.getTag();
            }
            // The sticker is taken from this adapter's own list, which is the same list object as
            // the activity's stickers field when created in fetchStickers.
            final ImageInfo sticker = getSticker(position);
            imageLoader.displayImage(sticker.getThumbnailUrl(), holder.imageView, false);
            holder.checkBox.setId(position);
            holder.imageView.setId(position);
            // A press on the image toggles the checkbox and records the new state on the sticker;
            // returning false lets the touch continue to other handlers.
            holder.imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        sticker.setSelected(holder.checkBox.isChecked());
                    }
                    return false;
                }
            });

            // Mirrors the checkbox into the sticker whenever it changes, covering taps on the box
            // itself.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    holder.checkBox.setChecked(isChecked);
                    sticker.setSelected(holder.checkBox.isChecked());
                }
            });

            // Runs after the new listener is attached, so on a recycled row the box is reset to
            // this position's stored selection and that same value is written back to this
            // sticker.
            holder.checkBox.setChecked(sticker.isSelected());

            return row;
        }

        public class StickerViewHolder {
            public ImageView imageView;
            public CheckBox checkBox;
        }
    }

}
