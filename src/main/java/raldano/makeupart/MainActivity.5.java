package raldano.makeupart;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends Activity
  implements SharedPreferences.OnSharedPreferenceChangeListener, Animation.AnimationListener
{
  public static int NO_SELECTION = -1;
  public static int MAX_PROGRESS = 100;
  public static int brushOpacity=255;
  static int editMode=0;
  protected static float[] meshX = new float[882];
  protected static float[] meshY = new float[882];
  static int actionCount = 0;
  protected static float defaultScale = 50.0F;
  protected static int defaultProgress = 50;
  private ArrayList<TouchImageView> stickers;
  private Button filterButton;
  protected int featherDialogState;
  protected CircleOverlayView canvasView;
  private int animState = 0;

  final int minWidth;
  final int minHeight;
  final int canvasPadding;

  protected final int codeFive;
  private Matrix transformMatrix;
  private Matrix savedMatrix;
  private int selectedIndex;
  private int listRequestCode;
 ArrayList<Bitmap> bitmapList;

  /**
   * Writes the bitmap as PNG into outputDir and returns its absolute path, or null if any step
   * throws.
   */
  protected String saveBitmapToFile(String fname, Bitmap b, File outputDir)
  {
    String bitmapPath=null;
    try {
      Random rand = new Random();
      int nu = rand.nextInt(10000);

      // A null name falls back to a fixed file name, so later saves with no name replace the
      // earlier one.
      if (fname==null)
        fname="wallpaper.png";
      File imageFilePath = new File(outputDir, fname);
      // 1. Already exist? if yes, then delete
      if (imageFilePath.exists())
        imageFilePath.delete();
      FileOutputStream out = null;
      try {
        out = new FileOutputStream(imageFilePath);
        // PNG is lossless, so the quality argument has no effect.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
        bitmapPath=imageFilePath.getAbsolutePath();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return bitmapPath;
  }

  protected String saveCreation(String fname, Bitmap b)
  {
    String bitmapPath = null;
    try {
      // Saves go under a creations folder inside AppConfig.folderName on external storage; mkdirs
      // does nothing when the folder already exists.
      File sperDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConfig.folderName + "/creations/");
      sperDirectory.mkdirs();
      if (fname == null)
        fname = "wallpaper.png";
      File imageFilePath = new File(sperDirectory, fname);
      // 1. Already exist? if yes, then delete
      if (imageFilePath.exists())
        imageFilePath.delete();
      FileOutputStream out = null;
      try {
        out = new FileOutputStream(imageFilePath);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
        bitmapPath = imageFilePath.getAbsolutePath();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmapPath;
  }

  private void shareBitmap(ResolveInfo ai, Bitmap b)
  {
    animState = 1;
    Uri imageUri = null;
    if (b != null) {
      try {
        // MediaStore returns a content URI for the inserted image. Any failure here is caught and
        // printed, and nothing is shared.
        imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                b, getString(R.string.app_name), null));
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/png");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "You will definitely have fun");
        // With no target, the intent carries no component and the system resolves the receiver.
        if (ai != null)
          intent.setComponent(new ComponentName(ai.activityInfo.packageName, ai.activityInfo.name));

        intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
        startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Only apps that take an image/png send and whose package is in the fixed list below are kept,
   * in the order the package manager returns them.
   */
  private List<ResolveInfo> getShareTargets()
  {
    List<ResolveInfo> arrayOfResolveInfo = new ArrayList<>();
    Intent i1= new Intent("android.intent.action.SEND", null);
    i1.putExtra("android.intent.extra.TEXT", "This is my text to send.");
    i1.setType("image/png");
    final List<ResolveInfo> appsList =getPackageManager().queryIntentActivities(i1, 0);

    for (int i = 0; i < appsList.size(); i++) {
      ResolveInfo localObject = appsList.get(i);
      String packageName = localObject.activityInfo.packageName;
      if ((packageName.equals("com.facebook.katana")) ||
              (packageName.equals("com.android.bluetooth")) ||
              (packageName.equals("com.google.android.apps.plus")) ||
              (packageName.equals("com.android.email")) ||
              (packageName.equals("com.google.android.gm")) ||
              (packageName.equals("com.whatsapp")) ||
              (packageName.equals("com.instagram.android")) ||
              (packageName.equals("org.telegram.messenger")) ||
              (packageName.equals("jp.naver.line.android")) ||
              (packageName.equals("com.facebook.orca")) ||
              (packageName.equals("com.google.android.apps.messaging")) ||
              (packageName.equals("com.bsb.hike")) ||
              (packageName.equals("com.yahoo.mobile.client.android.im")) ||
              (packageName.equals("com.tencent.mm")) ||
              (packageName.equals("com.facebook.lite")) ||
              (packageName.equals("kik.android")) ||
              (packageName.equals("com.nimbuzz")) ||
              (packageName.equals("com.imo.android.imoimbeta")) ||
              (packageName.equals("com.imo.android.imoim")) ||
              (packageName.equals("com.bbm")) ||
              (packageName.equals("com.google.android.talk")) ||
              (packageName.equals("com.groupme.android")) ||
              (packageName.equals("com.skype.raider")) ||
              (packageName.equals("com.twitter.android")) ||
              (packageName.equals("com.sgiggle.production")) ||
              (packageName.equals("com.path")) ||
              (packageName.equals("com.sec.chaton")) ||
              (packageName.equals("com.futurebits.instamessage.free")) ||
              (packageName.equals("com.vkontakte.android")) ||
              (packageName.equals("com.groupme.android")) ||
              (packageName.equals("com.viber.voip")) ||
              (packageName.equals("com.lenovo.anyshare.gps")) ||
              (packageName.equals("com.kakao.talk")) ||
              (packageName.equals("com.facebook.groups")) ||
              (packageName.equals("com.snapchat.android")) ||
              (packageName.equals("com.tumblr")) ||
              (packageName.equals("com.google.android.apps.blogger")) ||
              (packageName.equals("com.oovoo")) ||
              (packageName.equals("com.nimbuzz")) ||
              (packageName.equals("net.lovoo.android")) ||
              (packageName.equals("com.jnj.mocospace.android")) ||
              (packageName.equals("com.myyearbook.m"))
              ) {
        arrayOfResolveInfo.add(localObject);
      }
    }
    appsList.clear();
    return arrayOfResolveInfo;
  }

  class MatrixHolder
  {
    Matrix matrix = new Matrix();
  }
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // ACTION_DOWN is 0, so this sets a fully transparent background.
    filterButton.setBackgroundColor(MotionEvent.ACTION_DOWN);
    if (resultCode == RESULT_OK)
      if (requestCode == listRequestCode) {
        filterButton.setBackgroundColor(MotionEvent.ACTION_DOWN);
        Bundle extras = data.getExtras();
        int groupId = extras.getInt("group", -1);
        // A missing extra leaves both values at -1, and that -1 is passed on.
        int position = extras.getInt("stickerposition", -1);
        // Group ids with no case here load nothing, but beginPlacement still runs with the same
        // position and group.
        switch (groupId) {
          case 4:
            loadFaces(position);
            break;
          default:
            break;
          case 3:
            loadEyes(position);
            break;
          case 10:
            loadJewelry(position);
            break;
          case 8:
            loadMasks(position);
            break;
          case 9:
            loadMouths(position);
            break;
          case 5:
            loadHairs(position);
            break;
          case 13:
            loadSpecs(position);
            break;
          case 12:
            loadShadows(position);
            break;
          case 6:
            loadEyelashes(position);
            break;
          case 7:
            loadEyebrows(position);
            break;
          case 0:
            loadEyeMakeups(position);
            break;
          case 11:
            loadLenses(position);
            break;
          case 1:
            loadCaps(position);
            break;
          case 2:
            loadEars(position);
        }


        beginPlacement(position, groupId);
      }
  }

  public class FontAdapter extends BaseAdapter
  {
    ArrayList<Typeface> typefaces = new ArrayList<>();

    public FontAdapter(Context arg1, ArrayList<Typeface> arg2)
    {
      this.typefaces = arg2;
    }

    public int getCount()
    {

      return this.typefaces.size();
    }

    public Object getItem(int position)
    {
      // Returns the position, not the Typeface; callers that need the font must read typefaces
      // directly.
      return Integer.valueOf(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      FontViewHolder viewHolder;
      if (convertView == null) {
        convertView = MainActivity.this.getLayoutInflater().inflate(R.layout.text_type, parent, false);
        viewHolder = new FontViewHolder();
        viewHolder.label = ((TextView)convertView.findViewById(R.id.textView1));
        // The sample text is set once when the row is inflated, and recycled rows only change
        // their typeface.
        viewHolder.label.setText("ABC");
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (FontViewHolder)convertView.getTag();
      }
      viewHolder.label.setTypeface((Typeface)this.typefaces.get(position));

      return convertView;
    }

    class FontViewHolder
    {
      TextView label;
    }
  }

  class CircleOverlayView extends View
  {
    private int viewWidth;
    private int viewHeight;
    private Paint strokePaint;
    private Paint gradientPaint;
    private Paint blurPaint;

    public CircleOverlayView(Context context)
    {
      super(context);
      this.strokePaint = new Paint();

      this.strokePaint.setColor(-65536);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setStrokeWidth(3.0F);
      this.strokePaint.setAntiAlias(true);

      this.gradientPaint = new Paint(1);
      this.gradientPaint.setStyle(Paint.Style.FILL);
      this.gradientPaint.setStrokeWidth(3.0F);
      this.gradientPaint.setColor(-1);

      this.blurPaint = new Paint(1);
      this.blurPaint.setStyle(Paint.Style.FILL);
      this.blurPaint.setColor(-2130706433);
    }

    void applyBlur(float radius) {
      this.blurPaint.setColor(-16777216);
      MaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER);
      this.blurPaint.setMaskFilter(filter);
    }

    void applyGradient(float r) {
      // Stops sit at 0, half, 0.8 and the full radius; CLAMP holds the last colour beyond the
      // radius. Integer division puts the centre on the same pixel as the drawn circles.
      RadialGradient gradient = new RadialGradient(this.viewWidth / 2, this.viewHeight / 2, r, new int[] { -1, -1, -2130706433, 16777215 }, new float[] { 0.0F, 0.5F, 0.8F, 1.0F }, Shader.TileMode.CLAMP);

      this.gradientPaint.setShader(gradient);
    }

    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // The size must be stored before applyGradient runs, because the gradient centre is taken
      // from these fields.
      this.viewWidth = canvas.getWidth();
      this.viewHeight = canvas.getHeight();

      // Half of the larger side, less 5 pixels, so the stroked ring stays inside the view.
      float x = this.viewWidth > this.viewHeight ? (float)(this.viewWidth / 2 - 5) : (float)(this.viewHeight / 2 - 5);

      // Scaled by defaultProgress as a percentage, e.g. 1000 by 600 gives 495, and progress 50
      // gives 247.5.
      x = x * MainActivity.defaultProgress / 100.0F;
      // The gradient radius grows as defaultScale falls, e.g. scale 50 gives 50 * 247.5 / 150 +
      // 247.5 = 330; at scale 100 it equals the circle radius.
      float y = (100.0F - MainActivity.defaultScale) * x / 150.0F;
      y += x;
      // RadialGradient rejects a radius of zero or less, which happens when progress is 0 or
      // defaultScale is 250 or more.
      if (y <= 0.0F)
        y = 1.0F;
      this.blurPaint.setColor(-2130706433);

      applyBlur(x);
      canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, x, this.blurPaint);

      applyGradient(y);
      canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, x, this.gradientPaint);

      // All three circles share one centre and radius, and the stroke is drawn last so the outline
      // stays on top.
      canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, x, this.strokePaint);
    }
  }

  public class ImageTouchListener
    implements View.OnTouchListener
  {
    int touchMode = 0;
    float startAngle = 0.0F;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float startSpacing = 1.0F;
    float[] startCoords = null;
    float currentRotation = 0.0F;

    public boolean onTouch(View view, MotionEvent event)
    {
      // Every sticker sees the same event, and selectedIndex then points at the last sticker in
      // the list, or at 0 when there are none.
      int numStickers = MainActivity.this.stickers.size();
      if (numStickers > 0) {
        for (int i = 0; i < numStickers; i++)
          ((TouchImageView)MainActivity.this.stickers.get(i)).onTouchEvent(event);
        MainActivity.this.selectedIndex = (numStickers - 1);
      } else {
        MainActivity.this.selectedIndex = 0;
      }
      ImageView localImageView = (ImageView)view;

      // The low byte is the masked action: 0 is ACTION_DOWN, 2 is ACTION_MOVE, 5 is
      // ACTION_POINTER_DOWN and 6 is ACTION_POINTER_UP. touchMode is 0 for idle, 1 for a
      // one-finger drag and 2 for a two-finger pinch and rotate.
      switch (event.getAction() & 0xFF) {
        case 0:
          // Each gesture is recorded against a snapshot of the matrix, so every move can rebuild
          // the transform from that same starting point.
          MainActivity.this.savedMatrix.set(MainActivity.this.transformMatrix);
          this.startPoint.set(event.getX(), event.getY());

          this.touchMode = 1;
          this.startCoords = null;
          break;
        case 5:
          this.startSpacing = computeSpacing(event);

          MainActivity.this.savedMatrix.set(MainActivity.this.transformMatrix);
          computeMidpoint(this.midPoint, event);

          this.touchMode = 2;

          this.startCoords = new float[4];
          this.startCoords[0] = event.getX(0);
          this.startCoords[1] = event.getX(1);
          this.startCoords[2] = event.getY(0);
          this.startCoords[3] = event.getY(1);
          this.startAngle = computeAngle(event);
          break;
        case 2:
          if (this.touchMode == 1) {
            // Each move resets to the snapshot before translating, so the offset is the total
            // distance from the touch-down point and never adds up over move events.
            MainActivity.this.transformMatrix.set(MainActivity.this.savedMatrix);
            MainActivity.this.transformMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
          }
          else if ((this.touchMode == 2) && (event.getPointerCount() == 2)) {
            float spacingFactor = computeSpacing(event);

            MainActivity.this.transformMatrix.set(MainActivity.this.savedMatrix);
            // Below 10 pixels of finger spacing the scale step is skipped, so fingers that nearly
            // touch do not shrink the image towards zero.
            if (spacingFactor > 10.0F) {
                // The ratio of current spacing to starting spacing, e.g. 300 / 200 gives 1.5 times
                // the snapshot size.
                float scaleX = spacingFactor / this.startSpacing;
                // editMode 0 scales both axes, 1 only the horizontal axis and 2 only the vertical
                // axis; any other value skips scaling but still rotates.
                if (MainActivity.editMode == 0) {
                  MainActivity.this.transformMatrix.postScale(scaleX, scaleX, this.midPoint.x, this.midPoint.y);
                } else if (MainActivity.editMode == 1) {
                  MainActivity.this.transformMatrix.postScale(scaleX, 1.0F, this.midPoint.x, this.midPoint.y);
                } else if (MainActivity.editMode == 2)
                  MainActivity.this.transformMatrix.postScale(1.0F, scaleX, this.midPoint.x, this.midPoint.y);
            }
            if (this.startCoords != null) {
              this.currentRotation = computeAngle(event);
              float rotationDelta = this.currentRotation - this.startAngle;
              // The rotation pivots on the view's centre, not on the finger midpoint used for
              // scaling; e.g. a start angle of 10 and a current angle of 40 rotates by 30 degrees.
              MainActivity.this.transformMatrix.postRotate(rotationDelta, localImageView.getMeasuredWidth() / 2, localImageView.getMeasuredHeight() / 2);
            }
          }

          break;
        case 6:
         this.touchMode = 0;
          this.startCoords = null;
      }

      localImageView.setImageMatrix(MainActivity.this.transformMatrix);

      return true;
    }

    /**
     * atan2 yields an angle in degrees from -180 to 180, measured from pointer 1 to pointer 0.
     */
    private float computeAngle(MotionEvent paramMotionEvent)
    {
      double deltaX = paramMotionEvent.getX(0) - paramMotionEvent.getX(1);
      double deltaY = paramMotionEvent.getY(0) - paramMotionEvent.getY(1);
      double radians = Math.atan2(deltaY, deltaX);
      return (float)Math.toDegrees(radians);
    }

    private float computeSpacing(MotionEvent paramMotionEvent)
    {
      float x = paramMotionEvent.getX(0) - paramMotionEvent.getX(1);
      float y = paramMotionEvent.getY(0) - paramMotionEvent.getY(1);
      return (float)Math.sqrt(x * x + y * y);
    }

    private void computeMidpoint(PointF paramPointF, MotionEvent paramMotionEvent) {
      float f1 = paramMotionEvent.getX(0) + paramMotionEvent.getX(1);
      float f2 = paramMotionEvent.getY(0) + paramMotionEvent.getY(1);
      paramPointF.set(f1 / 2.0F, f2 / 2.0F);
    }
  }
}
