/*
 * Exercises the editor's text, paint, warp and eraser tools as a user would: every button press is
 * a touch down and up, every stroke a dragged gesture, and each result is judged by counting or
 * locating pixels in a capture of the view. The photo is 400 by 600, green on the left half and
 * blue on the right, so a warp shows up as pixels changing colour across that edge. Editor statics
 * are reset before each test. The stickers a tool commits are read as children appended to the
 * mid_relative layout, which undo removes again.
 */
package raldano.makeupart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldano.makeupart.EditorTest.idle;
import static raldano.makeupart.EditorTest.touch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import raldano.makeupart.discreteseekbar.DiscreteSeekBar;

/** The editor's text, paint, warp and eraser tools, driven by finger events, read by their pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ToolsTest {

    /**
     * The editor under test and its sticker layout, both set fresh in open before each test.
     */
    MainActivity editor;
    ViewGroup canvas;

    /** Opens the editor as the launcher does, on a photo green on the left and blue on the right. */
    @Before
    public void open() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // Green covers x 0 to 200 and blue the rest, which gives the warp tests one vertical
        // colour edge.
        new Canvas(bitmap).drawRect(0, 0, 200, 600, green);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These are static, so strokes and settings left by an earlier test in the same process
        // would carry over without this reset.
        BrushCanvas.paths.clear();
        BrushCanvas.undonePaths.clear();
        // -1 is 0xFFFFFFFF, opaque white, which is why strokes drawn before any colour is picked
        // read as Color.WHITE.
        MainActivity.paintColor = -1;
        MainActivity.brushSize = 100;
        MainActivity.brushOpacity = 255;
        MainActivity.defaultProgress = 50;
        MainActivity.defaultScale = 50;
        MainActivity.defaultSize = 70;
        editor = EditorTest.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("isfrom", 2).putExtra("imagePath", file.getPath()));
        canvas = editor.findViewById(R.id.mid_relative);
    }

    /** A finger drag in ten steps. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        // The steps are linear: from x 50 to 250 each move adds 20 and the last one lands on the
        // end point before the up.
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        // Runs what the gesture posted before any pixel is read.
        idle();
    }

    /** A finger tap on a button of the editor or of its latest dialog. */
    View tap(int id) {
        View view = editor.findViewById(id);
        // Buttons in the editor are found first; ids that exist only in a dialog, such as ok and
        // close, fall through to the latest dialog.
        if (view == null) {
            view = ShadowDialog.getLatestDialog().findViewById(id);
        }
        // Five pixels in from the corner keeps the touch inside even a small button; the view's
        // own touch handling decides what the tap does.
        tap(view, 5, 5);
        return view;
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    void enterText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        tap(R.id.ok);
    }

    /** Sets the latest colour picker to an opaque colour and presses OK. */
    static void pick(int color) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The custom panel's first child holds the bars: children 1 to 3 are red, green and blue,
        // and child 0 is left alone.
        ViewGroup bars = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        // Only the three colour channels are set, so alpha stays at whatever the picker already
        // had.
        for (int i = 0; i < 3; i++) {
            ((SeekBar) bars.getChildAt(i + 1)).setProgress(channels[i]);
        }
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static Bitmap shot(View view) {
        return MainActivity.captureView(view);
    }

    /**
     * Counts exact matches only, so the anti-aliased edge pixels of a shape are left out.
     */
    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    /** The bounds of the pixels of a colour, or with colour 0 of all that are not transparent. */
    static Rect bounds(Bitmap bitmap, int color) {
        // Starts inverted, so the first match sets the corner; if nothing matches it stays
        // inverted, with left past right.
        Rect rect = new Rect(bitmap.getWidth(), bitmap.getHeight(), -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (color == 0 ? Color.alpha(pixel) > 0 : pixel == color) {
                    rect.union(x, y);
                }
            }
        }
        return rect;
    }

    ClassicView openText(String text) {
        tap(R.id.text);
        enterText(text);
        return editor.findViewById(R.id.textview);
    }

    // The text tool

    @Test
    public void textButtonAsksForTextAndDrawsIt() {
        tap(R.id.text);
        ClassicView view = editor.findViewById(R.id.textview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("No");
        // Closing the dialog drops what was typed, so the text stays null.
        tap(R.id.close);
        assertNull(view.text);
        enterText("Hi");
        assertEquals("Hi", view.text);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textentered).getVisibility());
        // More than 100 white pixels means the text was drawn in its default white.
        assertTrue(count(shot(view), Color.WHITE) > 100);
    }

    @Test
    public void fontGalleryRestylesTheText() {
        ClassicView view = openText("Wg");
        tap(R.id.texttype);
        Gallery gallery = editor.findViewById(R.id.galleryview);
        // Font 0 and font 1 must render the same word differently.
        gallery.performItemClick(null, 0, 0);
        Bitmap first = shot(view);
        gallery.performItemClick(null, 1, 1);
        assertFalse(first.sameAs(shot(view)));
    }

    @Test
    public void borderPanelColourAndWidth() {
        ClassicView view = openText("Hi");
        tap(R.id.textboarder);
        int lightBlack = editor.getColor(R.color.LightBlack);
        // Opening the border panel already draws a border in LightBlack.
        assertTrue(count(shot(view), lightBlack) > 50);
        tap(R.id.textboardercolor);
        pick(Color.RED);
        // The picked colour replaces the border entirely, with none of the old colour left.
        assertEquals(0, count(shot(view), lightBlack));
        assertTrue(count(shot(view), Color.RED) > 50);
        DiscreteSeekBar width = editor.findViewById(R.id.seekbar);
        width.setProgress(20);
        Rect wide = bounds(shot(view), 0);
        width.setProgress(0);
        // Width 20 against width 0 moves the lowest drawn pixel by about 9, give or take one.
        assertEquals(wide.bottom - 9, bounds(shot(view), 0).bottom, 1);
    }

    @Test
    public void colourPickerSetsTheTextColour() {
        ClassicView view = openText("Hi");
        tap(R.id.textcolor);
        pick(Color.GREEN);
        assertEquals(0, count(shot(view), Color.WHITE));
        assertTrue(count(shot(view), Color.GREEN) > 100);
    }

    @Test
    public void shadowPanelOffsetAndColour() {
        ClassicView view = openText("Hi");
        Rect plain = bounds(shot(view), 0);
        tap(R.id.textdhadow);
        assertTrue(count(shot(view), editor.getColor(R.color.gray)) > 50);
        int bottom = bounds(shot(view), 0).bottom;
        // The default gray shadow sits below the text and pushes its lowest pixel down by more
        // than 8.
        assertTrue(bottom > plain.bottom + 8);
        ((DiscreteSeekBar) editor.findViewById(R.id.seekbarshadow)).setProgress(20);
        // An offset of 20 moves it about 10 further down.
        assertEquals(bottom + 10, bounds(shot(view), 0).bottom, 1);
        tap(R.id.textshadowcolor);
        pick(Color.RED);
        assertTrue(count(shot(view), Color.RED) > 50);
    }

    @Test
    public void opacitySliderSetsTheTextAlpha() {
        ClassicView view = openText("Hi");
        tap(R.id.textopacity);
        ((DiscreteSeekBar) editor.findViewById(R.id.opacityseekbar)).setProgress(128);
        Bitmap bitmap = shot(view);
        int max = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                max = Math.max(max, Color.alpha(bitmap.getPixel(x, y)));
            }
        }
        // Opacity 128 caps every pixel's alpha near 128, within 2.
        assertEquals(128, max, 2);
    }

    @Test
    public void yesMakesAStickerAndNoDropsIt() {
        tap(R.id.text);
        // The dialog accepts empty text, but yes refuses it with a toast.
        enterText("");
        tap(R.id.text_yes);
        assertEquals("Please Enter some Text..!", ShadowToast.getTextOfLatestToast());
        int children = canvas.getChildCount();
        // textedit reopens the dialog for the same text view.
        tap(R.id.textedit);
        enterText("Hi");
        tap(R.id.text_yes);
        assertEquals(children + 1, canvas.getChildCount());
        // The new sticker is appended, so it sits at the old child count.
        View sticker = canvas.getChildAt(children);
        assertTrue(count(shot(sticker), Color.WHITE) > 100);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.textentered).getVisibility());
        tap(R.id.text);
        enterText("Yo");
        // no after new text adds nothing and brings back the main bottom bar.
        tap(R.id.text_no);
        assertEquals(children + 1, canvas.getChildCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom_relative1).getVisibility());
    }

    @Test
    public void undoPutsTheTextBackAndYesReusesTheSticker() {
        openText("Hi");
        tap(R.id.text_yes);
        int children = canvas.getChildCount();
        View sticker = canvas.getChildAt(children - 1);
        // Undo takes the sticker off and reopens the text tool with its text.
        tap(R.id.undo);
        assertEquals(children - 1, canvas.getChildCount());
        ClassicView view = editor.findViewById(R.id.textview);
        assertEquals("Hi", view.text);
        enterText("Hey");
        tap(R.id.text_yes);
        assertEquals(children, canvas.getChildCount());
        // Confirming again re-adds the very same view object, not a copy.
        assertTrue(sticker == canvas.getChildAt(children - 1));
        tap(R.id.undo);
        // A second undo reopens the newer text.
        assertEquals("Hey", view.text);
    }

    @Test
    public void editButtonAsksForNewText() {
        ClassicView view = openText("Hi");
        tap(R.id.textedit);
        enterText("Ho");
        assertEquals("Ho", view.text);
    }

    @Test
    public void yesWithoutTextOnlyToasts() {
        tap(R.id.text);
        // Closed straight away, so no text was ever set.
        tap(R.id.close);
        int children = canvas.getChildCount();
        tap(R.id.text_yes);
        assertEquals("Please Enter some Text..!", ShadowToast.getTextOfLatestToast());
        assertEquals(children, canvas.getChildCount());
    }

    // Paint, warp and eraser

    View paintLayer() {
        tap(R.id.paint);
        // The paint button puts a brush view as the first child of paint_layout.
        return ((ViewGroup) editor.findViewById(R.id.paint_layout)).getChildAt(0);
    }

    @Test
    public void strokesKeepTheirOwnColourSizeAndOpacity() {
        View brush = paintLayer();
        tap(R.id.paint_color);
        pick(Color.RED);
        // The first stroke uses the defaults: size 100 and full opacity.
        drag(brush, 50, 100, 250, 100);
        tap(R.id.paint_color);
        // Picking blue now must not recolour the red stroke already drawn.
        pick(Color.BLUE);
        ((DiscreteSeekBar) editor.findViewById(R.id.paint_brush_size_seek)).setProgress(10);
        ((DiscreteSeekBar) editor.findViewById(R.id.paint_brush_opacity)).setProgress(128);
        drag(brush, 50, 300, 250, 300);
        Bitmap bitmap = shot(brush);
        assertEquals(Color.RED, bitmap.getPixel(150, 100));
        // 40 pixels off its line the red stroke is still red, so it is more than 80 wide.
        assertEquals(Color.RED, bitmap.getPixel(150, 140));
        // Half opacity shows as alpha 128 over the brush layer's transparent background.
        assertEquals(Color.argb(128, 0, 0, 255), bitmap.getPixel(150, 300));
        // The size 10 stroke ends before 10 pixels off its line.
        assertEquals(0, bitmap.getPixel(150, 310));
    }

    @Test
    public void paintUndoRedoAndResetDimTheirButtons() {
        View brush = paintLayer();
        View undo = editor.findViewById(R.id.paint_undo), redo = editor.findViewById(R.id.paint_redo);
        // Undo starts unclickable and turns clickable after the first stroke.
        assertFalse(undo.isClickable());
        drag(brush, 50, 100, 250, 100);
        drag(brush, 50, 300, 250, 300);
        assertTrue(undo.isClickable());
        tap(R.id.paint_undo);
        // Undo removes only the latest stroke.
        assertEquals(0, shot(brush).getPixel(150, 300));
        assertEquals(Color.WHITE, shot(brush).getPixel(150, 100));
        assertTrue(redo.isClickable());
        tap(R.id.paint_redo);
        assertEquals(Color.WHITE, shot(brush).getPixel(150, 300));
        // After the only redo, redo is unclickable again and dimmed to half alpha.
        assertFalse(redo.isClickable());
        assertEquals(0.5f, redo.getAlpha(), 0);
        tap(R.id.paint_reset);
        // Reset clears every stroke, disables undo and dims itself.
        assertEquals(0, shot(brush).getPixel(150, 100));
        assertFalse(undo.isClickable());
        assertEquals(0.5f, editor.findViewById(R.id.paint_reset).getAlpha(), 0);
    }

    @Test
    public void paintOkMakesAnUndoableStickerAndBackDropsStrokes() {
        int children = canvas.getChildCount();
        drag(paintLayer(), 50, 100, 250, 100);
        tap(R.id.paint_ok);
        // paint_ok turns the strokes into a new sticker and empties the shared stroke list.
        assertEquals(children + 1, canvas.getChildCount());
        assertEquals(Color.WHITE, shot(canvas.getChildAt(children)).getPixel(150, 100));
        assertEquals(0, BrushCanvas.paths.size());
        tap(R.id.undo);
        assertEquals(children, canvas.getChildCount());
        drag(paintLayer(), 50, 100, 250, 100);
        // Back instead throws the strokes away and removes the brush view.
        editor.onBackPressed();
        assertEquals(0, BrushCanvas.paths.size());
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.paint_layout)).getChildCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom_relative1).getVisibility());
    }

    View warpLayer() {
        tap(R.id.warp);
        // The warp button puts the warp view as the first child of warp_layout.
        return ((ViewGroup) editor.findViewById(R.id.warp_layout)).getChildAt(0);
    }

    @Test
    public void warpBendsThePhotoByToolAndDoneKeepsIt() {
        ImageView photo = editor.findViewById(R.id.image);
        Bitmap original = shot(photo);
        View warp = warpLayer();
        // x is the first blue column as the warp view shows it, that is, the colour edge.
        int y = 320, x = bounds(shot(warp), Color.BLUE).left;
        int blue = count(shot(warp), Color.BLUE);
        // A one-pixel drag 30 pixels left of the edge, in the green; with the tool the warp starts
        // on, blue gains more than 200 pixels.
        drag(warp, x - 30, y, x - 30, y + 1);
        int shrunk = count(shot(warp), Color.BLUE);
        assertTrue(shrunk > blue + 200);
        // After warp_reset, two of the same drags take the blue count more than 200 below its bent
        // value.
        tap(R.id.warp_reset);
        drag(warp, x - 30, y, x - 30, y + 1);
        drag(warp, x - 30, y, x - 30, y + 1);
        assertTrue(count(shot(warp), Color.BLUE) < shrunk - 200);
        // zoom_in enlarges the green under the finger and leaves fewer blue pixels than the photo
        // started with.
        tap(R.id.warp_zoom_in);
        drag(warp, x - 30, y, x - 30, y + 1);
        assertTrue(count(shot(warp), Color.BLUE) < blue - 200);
        tap(R.id.warp_clockwise);
        drag(warp, x, y + 150, x, y + 151);
        // A clockwise twist 150 below on the edge carries green to a point just right of the edge,
        // 30 pixels above the finger.
        assertEquals(Color.GREEN, shot(warp).getPixel(x + 3, y + 120));
        tap(R.id.warp_anti_clockwise);
        drag(warp, x, y - 150, x, y - 149);
        // An anti-clockwise twist 150 above carries blue to a point just left of the edge.
        assertEquals(Color.BLUE, shot(warp).getPixel(x - 4, y - 180));
        ((DiscreteSeekBar) editor.findViewById(R.id.seekbar_warp_radius)).setProgress(0);
        // At radius 0 the red circle drawn on the warp view is about 80 pixels wide.
        assertEquals(80, bounds(shot(warp), Color.RED).width(), 3);
        Bitmap warped = shot(warp);
        // warp_discard closes the tool and the photo keeps the bend, without the red circle.
        tap(R.id.warp_discard);
        Bitmap kept = shot(photo);
        assertEquals(0, count(kept, Color.RED));
        assertEquals(warped.getPixel(x + 3, y + 120), kept.getPixel(x + 3, y + 120));
        assertFalse(original.sameAs(kept));
        tap(R.id.undo);
        // Undo puts back the photo as it was before the warp.
        assertTrue(original.sameAs(shot(photo)));
    }

    @Test
    public void warpBackDiscardsAndTheNextWarpStartsOver() {
        ImageView photo = editor.findViewById(R.id.image);
        Bitmap original = shot(photo);
        View warp = warpLayer();
        Bitmap unbent = shot(warp);
        int x = bounds(unbent, Color.BLUE).left;
        drag(warp, x - 30, 320, x - 30, 321);
        // Back leaves the photo untouched and removes the warp view.
        editor.onBackPressed();
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.warp_layout)).getChildCount());
        assertTrue(original.sameAs(shot(photo)));
        tap(R.id.warp);
        // A new warp starts from the unbent photo, not from the abandoned drag.
        assertTrue(unbent.sameAs(shot(warp)));
    }

    @Test
    public void textAfterAnUndoneWarpIsANewSticker() {
        drag(paintLayer(), 50, 100, 250, 100);
        tap(R.id.paint_ok);
        warpLayer();
        // A warp committed with no drags and then undone: undo takes the warp step, not the paint
        // sticker.
        tap(R.id.warp_discard);
        tap(R.id.undo);
        int children = canvas.getChildCount();
        openText("Hi");
        tap(R.id.text_yes);
        assertEquals(children + 1, canvas.getChildCount());
        // The paint sticker, just below the new text sticker, still shows its stroke.
        assertEquals(Color.WHITE, shot(canvas.getChildAt(children - 1)).getPixel(150, 100));
    }

    @Test
    public void textAfterAnUndoWithNoHistoryIsANewSticker() {
        // Undo with nothing to undo comes first; yes afterwards must still append a new sticker.
        tap(R.id.undo);
        int children = canvas.getChildCount();
        openText("Hi");
        tap(R.id.text_yes);
        assertEquals(children + 1, canvas.getChildCount());
    }

    /** Adds face 1 (a disc 96 px wide) from the item list, which opens the adjust bar on it. */
    ImageView itemSticker() {
        tap(R.id.items);
        // The items button starts the list for a result; answering with group 4, position 0 adds
        // that sticker as a user's pick would.
        Intent list = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra("group", 4).putExtra("stickerposition", 0));
        idle();
        // The new sticker is the last child of the canvas.
        return (ImageView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    View eraser() {
        tap(R.id.item_eraser);
        // The eraser adds a layer at the end of the canvas, and that layer's first child takes the
        // touches.
        return ((ViewGroup) canvas.getChildAt(canvas.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void eraserErasesSoftlyResetsAndBackKeepsIt() {
        ImageView sticker = itemSticker();
        Rect disc = bounds(shot(sticker), 0);
        int x = disc.centerX(), y = disc.centerY();
        View eraser = eraser();
        // While erasing, the sticker is hidden and the eraser draws it at the same coordinates,
        // which is why the two captures are compared later.
        assertEquals(View.INVISIBLE, sticker.getVisibility());
        Bitmap before = shot(eraser);
        tap(eraser, x, y);
        Bitmap bitmap = shot(eraser);
        // A tap clears the centre fully, while 40 pixels out the alpha drops only part way, the
        // soft edge of the default brush.
        assertEquals(0, Color.alpha(bitmap.getPixel(x, y)));
        int edge = Color.alpha(bitmap.getPixel(x, y + 40));
        assertTrue(edge > 0 && edge < 255);
        // The red pixels are the brush outline drawn on the layer.
        assertTrue(count(bitmap, Color.RED) > 0);
        tap(R.id.eraser_reset);
        // Reset brings back the erased pixels.
        assertEquals(before.getPixel(x, y), shot(eraser).getPixel(x, y));
        // A stroke across the whole 96-pixel disc.
        drag(eraser, x - 48, y, x + 48, y);
        // eraser_back keeps the erasing: the sticker shows again with the stroke cut out, the
        // point 46 above the centre is untouched, no outline is left and the eraser layer is
        // detached.
        tap(R.id.eraser_back);
        Bitmap kept = shot(sticker);
        assertEquals(View.VISIBLE, sticker.getVisibility());
        assertEquals(0, Color.alpha(kept.getPixel(x, y)));
        assertEquals(before.getPixel(x, y - 46), kept.getPixel(x, y - 46));
        assertEquals(0, count(kept, Color.RED));
        assertNull(eraser.getParent());
    }

    @Test
    public void brushDialogSetsEraserSizeAndSoftness() {
        Rect disc = bounds(shot(itemSticker()), 0);
        int x = disc.centerX(), y = disc.centerY();
        View eraser = eraser();
        Bitmap before = shot(eraser);
        tap(R.id.eraser_brush_size);
        // seek1 sets the size and SeekBar01 the softness; the dialog stays open, so its bars can
        // change between taps.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DiscreteSeekBar) dialog.findViewById(R.id.seek1)).setProgress(20);
        ((DiscreteSeekBar) dialog.findViewById(R.id.SeekBar01)).setProgress(100);
        tap(eraser, x, y - 20);
        ((DiscreteSeekBar) dialog.findViewById(R.id.SeekBar01)).setProgress(1);
        tap(eraser, x, y + 20);
        Bitmap bitmap = shot(eraser);
        // At size 20, a point 22 pixels from the tap is unchanged.
        assertEquals(before.getPixel(x + 22, y - 20), bitmap.getPixel(x + 22, y - 20));
        int soft = Color.alpha(bitmap.getPixel(x + 13, y - 20));
        // At softness 100, 13 pixels from the tap is only partly cleared.
        assertTrue(soft > 0 && soft < 255);
        // At softness 1 the same 13-pixel offset is cleared completely, so the edge is hard.
        assertEquals(0, Color.alpha(bitmap.getPixel(x + 13, y + 20)));
    }

    @Test
    public void eraserWithoutStickerToastsAndTheHintShowsOnce() {
        tap(R.id.item_eraser);
        // With no sticker selected the eraser refuses with a toast.
        assertEquals("items not selected", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.item_eraser);
        // A second tap adds exactly one toast, so anything else the first tap showed is not
        // repeated.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
