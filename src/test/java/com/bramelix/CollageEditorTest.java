/*
 * Robolectric tests that start the app from its launcher and drive the frame selection screen:
 * stepping through frames, filling slots from gallery or camera results, dragging a placed photo,
 * undo, and select writing the collage. Every test starts through start, which registers MediaRows
 * for the media store before the activity exists, so each media query or call the activity makes
 * is answered by MediaRows. MediaRows.path is static and shared: a test sets it, or the camera
 * flow sets it, before the activity reads a photo through a media row. The photo and
 * pickFromGallery helpers build the inputs, assertPhotoIn checks a filled slot, and TextScreenTest
 * reuses them.
 */
package com.bramelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bramelix.activities.Activity_Frame_Selection;
import com.bramelix.activities.Activity_Frame_Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode gives bitmaps real pixels, so sameAs and getPixel compare actual picture
 * content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorTest {
    /**
     * The same drawables in the same order as CollageFrames.backgrounds, so FRAMES[i] is the frame
     * at position i.
     */
    static final int[] FRAMES = {R.drawable.collage_1, R.drawable.collage_2, R.drawable.collage_3,
            R.drawable.collage_4, R.drawable.collage_5, R.drawable.collage_6, R.drawable.collage_7,
            R.drawable.collage_8, R.drawable.collage_9, R.drawable.collage_10};

    /**
     * The cast holds only while the manifest's launcher activity is Activity_Frame_Selection;
     * otherwise it throws ClassCastException.
     */
    static Activity_Frame_Selection launch() throws Exception {
        return (Activity_Frame_Selection) start().get();
    }

    static ActivityController<? extends Activity> start() throws Exception {
        // MediaStore URIs use the authority "media", so queries of EXTERNAL_CONTENT_URI rows reach
        // MediaRows; this must happen before the launch.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        return Start.launch();
    }

    /**
     * Looks a view up by its id name in com.bramelix, so loops can build names such as
     * "imageViewID_" + slot.
     */
    static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", "com.bramelix"));
    }

    /**
     * Throws ClassCastException when the drawable is not a BitmapDrawable.
     */
    static Bitmap bitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * sameAs needs equal size, config and pixels, so this holds only when the view shows the
     * resource exactly as the application loads it.
     */
    static boolean shows(Drawable drawable, int resource) {
        return bitmap(drawable).sameAs(bitmap(RuntimeEnvironment.getApplication().getDrawable(resource)));
    }

    // What a camera or gallery app leaves on external storage: a 100x80 photo of one colour.
    static File photo(String name) throws Exception {
        // Written at the root of external storage; a second call with the same name overwrites the
        // file.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
            // An all-blue photo lets later pixel checks tell it apart from the frames by blue
            // above 200 and red below 60, despite JPEG loss.
            photo.eraseColor(Color.BLUE);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    // Taps slot's placeholder, picks gallery and hands back the gallery app's Uri.
    static void pickFromGallery(Activity_Frame_Selection activity, int slot, Uri picked) {
        // Tapping the placeholder opens a dialog offering camera or gallery.
        view(activity, "imageViewID_" + slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        // Takes the intent the activity started for a result, so the next call sees only later
        // intents.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Passing the same intent back lets the shadow deliver the result with the request code
        // the activity used for it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * A filled slot shows its photo view, hides its placeholder, and holds the 100-pixel-wide test
     * photo at 50 pixels wide.
     */
    static void assertPhotoIn(Activity activity, int slot) {
        ImageView photo = (ImageView) view(activity, "gallery_camera_image_" + slot);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.INVISIBLE, view(activity, "imageViewID_" + slot).getVisibility());
        assertEquals(50, bitmap(photo.getDrawable()).getWidth());
    }

    @Test
    public void startShowsStoredFrameWithItsEmptySlotGroup() throws Exception {
        // Committed before launch, so onCreate reads position 4, the fifth frame.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit().putInt("position", 4).commit();
        Activity_Frame_Selection activity = launch();
        assertTrue(shows(((ImageView) view(activity, "frame")).getDrawable(), R.drawable.collage_5));
        for (int slot = 1; slot <= 13; slot++) {
            // For the fifth frame only the groups of slots 8 and 9 are visible.
            boolean inGroup = slot == 8 || slot == 9;
            assertEquals(inGroup ? View.VISIBLE : View.INVISIBLE, view(activity, "relativeLayoutID_" + slot).getVisibility());
            ImageView placeholder = (ImageView) view(activity, "imageViewID_" + slot);
            assertEquals(View.VISIBLE, placeholder.getVisibility());
            assertTrue(shows(placeholder.getDrawable(), R.drawable.ic_add_circle_outline));
            assertEquals(View.INVISIBLE, view(activity, "gallery_camera_image_" + slot).getVisibility());
        }
    }

    @Test
    public void nextAndPreviousStepThroughTheFramesAndStoreThePosition() throws Exception {
        // With no stored position the screen starts at the first frame.
        Activity_Frame_Selection activity = launch();
        ImageView frame = (ImageView) view(activity, "frame");
        // At position 0 previous only toasts and keeps the first frame.
        view(activity, "previous").performClick();
        assertEquals("Please Click Next Button To Move Forward", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(frame.getDrawable(), FRAMES[0]));
        // Nine next clicks walk positions 1 to 9, each showing FRAMES[position].
        for (int position = 1; position < FRAMES.length; position++) {
            view(activity, "next").performClick();
            assertTrue(shows(frame.getDrawable(), FRAMES[position]));
        }
        // At position 9 next only toasts and keeps the last frame.
        view(activity, "next").performClick();
        assertEquals("Please Click Previous Button To Move Back", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(frame.getDrawable(), FRAMES[9]));
        view(activity, "previous").performClick();
        assertTrue(shows(frame.getDrawable(), FRAMES[8]));
        // The -1 default separates a missing key from a stored 0; one previous from 9 leaves 8
        // stored.
        assertEquals(8, activity.getSharedPreferences("MyPref", 0).getInt("position", -1));
    }

    @Test
    public void galleryPhotoFromAMediaRowFillsTheTappedSlot() throws Exception {
        Activity_Frame_Selection activity = launch();
        // MediaRows answers a query of ROW with this path in its DATA column, which is where the
        // activity finds the picked photo.
        MediaRows.path = photo("picked.jpg").getPath();
        pickFromGallery(activity, 2, MediaRows.ROW);
        assertPhotoIn(activity, 2);
        // A Uri that the media store holds no row for is no crash.
        pickFromGallery(activity, 3, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
        // Slot 1 was never picked and still holds no photo.
        assertEquals(View.INVISIBLE, view(activity, "gallery_camera_image_1").getVisibility());
    }

    @Test
    public void cameraPhotoFillsTheTappedSlotEvenAfterRecreationAndCancelToasts() throws Exception {
        ActivityController<? extends Activity> controller = start();
        Activity activity = controller.get();
        // Slot 2 is the one the camera photo must land in.
        view(activity, "imageViewID_2").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Android hands the camera app the media row of the file Uri the activity gave.
        assertEquals(MediaRows.ROW, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The file Uri the activity handed out was turned into ROW by MediaRows.call, which kept
        // its path: UPF.jpg at the storage root.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "UPF.jpg").getPath(), MediaRows.path);
        // Android may recreate the activity while the camera app runs.
        activity = controller.recreate().get();
        // The camera app's file appears only after recreation, at the path chosen before it.
        photo("UPF.jpg");
        // The result carries no data, so the activity must find both the file and the tapped slot
        // on its own, even after being recreated.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertPhotoIn(activity, 2);
        // A cancelled capture gives a toast and no photo.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("Some Thing Went Wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placedPhotoFollowsADrag() throws Exception {
        Activity_Frame_Selection activity = launch();
        pickFromGallery(activity, 3, Uri.fromFile(photo("picked.jpg")));
        View photo = view(activity, "gallery_camera_image_3");
        float x = photo.getX(), y = photo.getY();
        // Down at raw (10, 10) stores offsets of getX() - 10 and getY() - 10 in
        // ImageTouchListener.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Move to raw (40, 25) sets x to 40 + (x - 10) = x + 30 and y to 25 + (y - 10) = y + 15.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 25, 0));
        assertEquals(x + 30, photo.getX(), 0.01);
        assertEquals(y + 15, photo.getY(), 0.01);
    }

    @Test
    public void undoEmptiesEverySlot() throws Exception {
        Activity_Frame_Selection activity = launch();
        Uri picked = Uri.fromFile(photo("picked.jpg"));
        pickFromGallery(activity, 1, picked);
        pickFromGallery(activity, 3, picked);
        // Slots 1 and 3 hold photos before undo.
        view(activity, "undoImages").performClick();
        // Every one of the 13 slots is back to its placeholder, not only the filled ones.
        for (int slot = 1; slot <= 13; slot++) {
            assertEquals(View.VISIBLE, view(activity, "imageViewID_" + slot).getVisibility());
            assertEquals(View.INVISIBLE, view(activity, "gallery_camera_image_" + slot).getVisibility());
        }
    }

    @Test
    public void selectNeedsAPhotoThenWritesTheCollageAndOpensTheTextScreen() throws Exception {
        Activity_Frame_Selection activity = launch();
        // The collage is written at the root of external storage under this name.
        File collage = new File(Environment.getExternalStorageDirectory(), "diwalicollagee.jpg");
        // With no photo placed, select toasts, starts nothing and writes no file.
        view(activity, "select").performClick();
        assertEquals("Select atleast one photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!collage.exists());

        pickFromGallery(activity, 1, Uri.fromFile(photo("picked.jpg")));
        // While the collage can't be written the user is told so and stays.
        collage.mkdir();
        view(activity, "select").performClick();
        assertEquals("Image Not Saved", ShadowToast.getTextOfLatestToast());
        // The permission request is the last thing started, not the text screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // With the directory gone the next select can write the collage.
        collage.delete();
        view(activity, "select").performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The written file is decoded back to compare its pixels with the screen.
        Bitmap written = BitmapFactory.decodeFile(collage.getPath());
        View frameLayout = view(activity, "frameLayout");
        // The collage has the width of frameLayout, whose content it captures.
        assertEquals(frameLayout.getWidth(), written.getWidth());
        // Slot 1 (top left) shows the blue photo, the rest of the top row the pink first frame.
        assertTrue(Color.blue(written.getPixel(45, 45)) > 200 && Color.red(written.getPixel(45, 45)) < 60);
        // Pixel (250, 45) lies on the first frame, whose red is high.
        assertTrue(Color.red(written.getPixel(250, 45)) > 200);
        // Only after a successful write does the text screen start.
        assertEquals(Activity_Frame_Text.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
