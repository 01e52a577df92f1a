/*
 * Robolectric tests of the text screen and the share screen, each reached through openTextScreen,
 * which runs the real editor flow so the collage file and the text screen's intent come from the
 * app itself. typeText plays the round trip to TextView_Tabs_Activity and forwards its result only
 * when it finished, as Android does. TextView_Tabs_Activity.textBitmaps and
 * CollageFrames.savedBitmap are static and read across screens, so tests compare the views against
 * them; openTextScreen clears textBitmaps so indexes count only this test's texts.
 */
package com.bramelix;

import static com.bramelix.CollageEditorTest.bitmap;
import static com.bramelix.CollageEditorTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramelix.activities.Activity_Frame_Selection;
import com.bramelix.activities.Activity_Frame_Text;
import com.bramelix.activities.Activity_Share;
import com.bramelix.text.TextView_Tabs_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import unnamed.CollageFrames;
import unnamed.ImageTouchListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextScreenTest {

    // From the launcher: a blue photo in the first frame's top left slot, then select.
    static Activity_Frame_Text openTextScreen() throws Exception {
        Activity_Frame_Selection editor = CollageEditorTest.launch();
        // Slot 1 of the first frame is the top left one, so the blue photo sits in the collage's
        // top left corner.
        CollageEditorTest.pickFromGallery(editor, 1, Uri.fromFile(CollageEditorTest.photo("picked.jpg")));
        // Select writes diwalicollagee.jpg and starts the text screen.
        editor.findViewById(R.id.select).performClick();
        TextView_Tabs_Activity.textBitmaps.clear();
        Intent next = shadowOf(editor).getNextStartedActivity();
        // Built from the editor's own intent, the text screen receives whatever extras the editor
        // set.
        return Robolectric.buildActivity(Activity_Frame_Text.class, next).setup().get();
    }

    // text_button, then done on the text entry screen; its result goes back when it finished.
    static TextView_Tabs_Activity typeText(Activity_Frame_Text screen, String text) {
        // text_button starts the text entry screen for a result.
        screen.findViewById(R.id.text_button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        TextView_Tabs_Activity entry = Robolectric.buildActivity(TextView_Tabs_Activity.class, intent).setup().get();
        ((EditText) entry.findViewById(R.id.text_input)).setText(text);
        entry.findViewById(R.id.done).performClick();
        // done finishes the entry only for non-empty text; empty text leaves it open and no result
        // is delivered.
        if (entry.isFinishing()) {
            // The entry's result code, 1 after done, goes back through the same intent so the text
            // screen's request code matches; the data is null.
            shadowOf(screen).receiveResult(intent, shadowOf(entry).getResultCode(), null);
        }
        // Returned so callers can check whether the entry finished.
        return entry;
    }

    @Test
    public void showsTheCollageTheEditorWrote() throws Exception {
        Activity_Frame_Text screen = openTextScreen();
        File collage = new File(Environment.getExternalStorageDirectory(), "diwalicollagee.jpg");
        Bitmap shown = bitmap(((ImageView) screen.findViewById(R.id.collage_image)).getDrawable());
        // Equal pixels show that the text screen shows the very file the editor wrote.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(collage.getPath())));
    }

    @Test
    public void typedTextsComeBackAsDraggableCentredImagesAndEmptyTextIsRefused() throws Exception {
        Activity_Frame_Text screen = openTextScreen();
        ViewGroup texts = (ViewGroup) screen.findViewById(R.id.text_view);
        // Empty text is refused with a toast, the entry stays open, and no view is added.
        TextView_Tabs_Activity entry = typeText(screen, "");
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());
        assertEquals(0, texts.getChildCount());

        typeText(screen, "Happy");
        typeText(screen, "Diwali");
        // Each finished entry adds one child to text_view, in order.
        assertEquals(2, texts.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView text = (ImageView) texts.getChildAt(i);
            // The list is appended in entry order, so bitmap i belongs to child i.
            Bitmap drawn = TextView_Tabs_Activity.textBitmaps.get(i);
            // The view holds the same bitmap object, not a copy.
            assertSame(drawn, bitmap(text.getDrawable()));
            // A fresh bitmap of the same size and config is all transparent, so inequality proves
            // the text was drawn.
            assertFalse(drawn.sameAs(Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), drawn.getConfig())));
            // A non-zero rule entry means CENTER_IN_PARENT is set, so each text starts centred.
            assertTrue(((RelativeLayout.LayoutParams) text.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT] != 0);
            // ImageTouchListener makes every text draggable like the photos.
            assertTrue(shadowOf(text).getOnTouchListener() instanceof ImageTouchListener);
        }
    }

    @Test
    public void textCancelRemovesTheNewestTextAndNothingWhenThereIsNone() throws Exception {
        Activity_Frame_Text screen = openTextScreen();
        ViewGroup texts = (ViewGroup) screen.findViewById(R.id.text_view);
        View cancel = screen.findViewById(R.id.text_cancel_button);
        // Cancel with no texts is no crash.
        cancel.performClick();
        typeText(screen, "Happy");
        typeText(screen, "Diwali");
        Bitmap first = TextView_Tabs_Activity.textBitmaps.get(0);
        // Cancel hides the newest text with GONE instead of removing it, so the child count stays
        // 2, while its bitmap leaves the list.
        cancel.performClick();
        assertEquals(View.VISIBLE, texts.getChildAt(0).getVisibility());
        assertEquals(View.GONE, texts.getChildAt(1).getVisibility());
        assertEquals(Arrays.asList(first), TextView_Tabs_Activity.textBitmaps);
    }

    @Test
    public void tappedFrameBecomesTheBackground() throws Exception {
        Activity_Frame_Text screen = openTextScreen();
        AdapterView<?> frames = (AdapterView<?>) screen.findViewById(R.id.frames_list);
        assertTrue(frames.isShown());
        // Ten items, one for each frame in FRAMES.
        assertEquals(10, frames.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            // A null convertView makes the adapter build a fresh item for position i.
            View item = frames.getAdapter().getView(i, null, frames);
            assertTrue(shows(((ImageView) item).getDrawable(), CollageEditorTest.FRAMES[i]));
            frames.performItemClick(item, i, i);
            // Tapping item i makes FRAMES[i] the background of sticker_view.
            assertTrue(shows(screen.findViewById(R.id.sticker_view).getBackground(), CollageEditorTest.FRAMES[i]));
        }
    }

    @Test
    public void saveCapturesWritesAndOpensTheShareScreen() throws Exception {
        Activity_Frame_Text screen = openTextScreen();
        AdapterView<?> frames = (AdapterView<?>) screen.findViewById(R.id.frames_list);
        // A tap needs no item view; position 6 is the seventh frame.
        frames.performItemClick(null, 6, 6);
        screen.findViewById(R.id.save_button).performClick();

        Bitmap saved = CollageFrames.savedBitmap;
        // The saved picture is a capture of final_draw_image, so their widths match.
        assertEquals(screen.findViewById(R.id.final_draw_image).getWidth(), saved.getWidth());
        // The green seventh frame around the collage, whose blue photo lies at its top left.
        int background = saved.getPixel(5, 5), photo = saved.getPixel(65, 65);
        // The seventh frame is green, so green beats red by more than 30.
        assertTrue(Color.green(background) > Color.red(background) + 30);
        assertTrue(Color.blue(photo) > 200 && Color.red(photo) < 60);
        // Each save writes into the diwalicollagee directory on external storage; one save leaves
        // exactly one Image<digits>.jpg.
        File[] written = new File(Environment.getExternalStorageDirectory(), "diwalicollagee").listFiles();
        assertEquals(1, written.length);
        assertTrue(written[0].getName().matches("Image\\d+\\.jpg"));
        assertEquals(saved.getHeight(), BitmapFactory.decodeFile(written[0].getPath()).getHeight());

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_Share.class.getName(), share.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking checks that both flags are set whatever other flags the intent has.
        assertEquals(flags, share.getFlags() & flags);
    }

    @Test
    public void shareScreenShowsTheSavedPictureAndSharesItAsAJpegFile() throws Exception {
        Activity_Frame_Text screen = openTextScreen();
        // Even when the picture can't be written, which the user is told, it can be shared.
        new File(Environment.getExternalStorageDirectory(), "diwalicollagee").createNewFile();
        screen.findViewById(R.id.save_button).performClick();
        assertEquals("Image Not Saved", ShadowToast.getTextOfLatestToast());
        // The share screen still starts after the failed write.
        Intent next = shadowOf(screen).getNextStartedActivity();
        Activity_Share share = Robolectric.buildActivity(Activity_Share.class, next).setup().get();
        Bitmap saved = CollageFrames.savedBitmap;
        // The share screen shows the very bitmap the text screen kept in savedBitmap.
        assertSame(saved, bitmap(((ImageView) share.findViewById(R.id.share_image)).getDrawable()));

        // Share writes diwalicollagee_share.jpg at the storage root, a path the blocking file does
        // not touch, so it succeeds.
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The send intent travels inside a chooser as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file scheme means the path can be decoded straight from storage.
        assertEquals("file", stream.getScheme());
        Bitmap sent = BitmapFactory.decodeFile(stream.getPath());
        // The JPEG holds the full saved picture, so the widths match.
        assertEquals(saved.getWidth(), sent.getWidth());
        // The collage's blue photo at its top left.
        assertTrue(Color.blue(sent.getPixel(65, 65)) > 200 && Color.red(sent.getPixel(65, 65)) < 60);
    }
}
