/*
 * Shows the collage written by the selection screen. It lets the user add text images made in
 * TextView_Tabs_Activity, change the background from a horizontal list, and save the result.
 * onCreate runs init, then loadCollageImage, then setListeners, because the last two use views
 * that init finds. Text comes back through onActivityResult from the static list
 * TextView_Tabs_Activity.textBitmaps. stickerViews keeps the matching views in order, so undo
 * drops the last of each together. Saving captures finalDrawLayout, stores it in
 * CollageFrames.savedBitmap, writes a timestamped JPEG, then opens Activity_Share.
 */
package com.bramelix.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bramelix.R;
import com.bramelix.text.TextView_Tabs_Activity;
import com.bramelix.views.HorizontalListView;
import com.bramelix.views.StickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.CollageFrames;
import unnamed.ImageTouchListener;

public class Activity_Frame_Text extends Activity {
    LinearLayout  textButton, textCancelButton, saveButton;
    HorizontalListView framesList;
    ImageView collageImage;

    /**
     * Holds the collage input file first; myImage later points it at the saved output.
     */
    private File file;
    private Bitmap bitmap;

    RelativeLayout finalDrawLayout, textViewLayout, stickerLayout;

    private StickerView mCurrentView;
    Bitmap capturedBitmap;
    /**
     * Same ten drawables as the selection screen, used here only as list thumbnails.
     */
    private int[] frame = {R.drawable.collage_1, R.drawable.collage_2,
            R.drawable.collage_3, R.drawable.collage_4, R.drawable.collage_5,
            R.drawable.collage_6, R.drawable.collage_7, R.drawable.collage_8,
            R.drawable.collage_9, R.drawable.collage_10};

    /**
     * Views added by onActivityResult in creation order; undoSticker removes from the end.
     */
    List<ImageView> stickerViews = new ArrayList<>();
    ActivityHelper helper = new ActivityHelper();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated views take this theme.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_effects_text_sticker);
        init();
        loadCollageImage();
        setListeners();
    }

    private void init() {
        finalDrawLayout = findViewById(R.id.final_draw_image);
        textViewLayout = findViewById(R.id.text_view);
        stickerLayout = findViewById(R.id.sticker_view);

        textButton = findViewById(R.id.text_button);
        textCancelButton = findViewById(R.id.text_cancel_button);
        saveButton = findViewById(R.id.save_button);

        collageImage = findViewById(R.id.collage_image);
        framesList = findViewById(R.id.frames_list);
        // One image a frame, in the order of CollageFrames.backgrounds.
        framesList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return frame.length;
            }

            @Override
            public Object getItem(int position) {
                return frame[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Builds a new ImageView for each row; convertView is not reused.
                ImageView imageView = new ImageView(Activity_Frame_Text.this);
                imageView.setImageResource(frame[position]);
                return imageView;
            }
        });
    }

    public void loadCollageImage() {
        // Same path that Activity_Frame_Selection.shareImage writes: the external storage root
        // plus diwalicollagee.jpg.
        file = new File((Environment.getExternalStorageDirectory() + File.separator + "diwalicollagee.jpg"));
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        try {
            collageImage.setImageBitmap(bitmap);
            // decodeFile throws nothing for a missing or unreadable file: it returns null.
            if (bitmap == null) {
                throw new FileNotFoundException(file.getPath());
            }
        } catch (Exception e) {
            Toast.makeText(this, "Image Not Found, Please Check Your In Your Storage Device", Toast.LENGTH_SHORT).show();
        }
    }

    public void setListeners() {

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TextView_Tabs_Activity.class);
                // onActivityResult checks only resultCode, not this request code 2.
                startActivityForResult(intent, 2);
            }
        });

        textCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoSticker();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity_Share starts whether or not the write succeeded. CLEAR_TOP with
                // SINGLE_TOP reuses an instance already in the task and clears what is above it.
                saveFinalImage();
                Intent shareIntent=new Intent(getApplicationContext(),Activity_Share.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(shareIntent);
            }
        });

        framesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position indexes CollageFrames.backgrounds, so that array needs at least
                // frame.length (10) entries.
                stickerLayout.setBackgroundResource(CollageFrames.backgrounds[position]);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 1 with a non-empty list adds exactly one view, for the last bitmap. For
        // example, with three bitmaps it shows index 2.
        if (resultCode == 1 && TextView_Tabs_Activity.textBitmaps.size() > 0) {
            // index of the most recently created text bitmap
            int stickerViewCountBeforeAdding = TextView_Tabs_Activity.textBitmaps.size() - 1;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                // show the text bitmap as a movable image in the centre of the layout
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(layoutParams);
                imageView.setMaxHeight(50);
                imageView.setMaxWidth(50);
                imageView.setImageBitmap(TextView_Tabs_Activity.textBitmaps.get(stickerViewCountBeforeAdding));

                // The view goes into textViewLayout and into stickerViews, so undo can find it.
                textViewLayout.addView(imageView);

                stickerViews.add(imageView);

                imageView.setOnTouchListener(new ImageTouchListener());
            }

    }


    /**
     * Hides the newest view with GONE, leaving it a child of textViewLayout. It then drops that
     * view and the last shared text bitmap, keeping the two lists in step.
     */
    public void undoSticker() {
        if (stickerViews.size() > 0) {
            stickerViews.get(stickerViews.size() - 1).setVisibility(View.GONE);
            stickerViews.remove(stickerViews.size() - 1);
            TextView_Tabs_Activity.textBitmaps.remove(TextView_Tabs_Activity.textBitmaps.size() - 1);
        } else if (stickerViews.size() == 1) {
        }
    }

    public void saveFinalImage() {

        finalDrawLayout.setDrawingCacheEnabled(true);
        finalDrawLayout.buildDrawingCache(true);
        // Copies the cache so the bitmap stays valid after the cache is disabled below.
        capturedBitmap = Bitmap.createBitmap(finalDrawLayout.getDrawingCache());
        CollageFrames.savedBitmap = capturedBitmap;
        if (CollageFrames.savedBitmap == null) {
            Toast.makeText(this, "Bitmap Is Null.", Toast.LENGTH_SHORT).show();
        }
        finalDrawLayout.setDrawingCacheEnabled(false);
        // The same capture is written to disk as well as kept in CollageFrames.savedBitmap.
        myImage(capturedBitmap);

    }

    // Writes the final image to external storage and registers it with the media store. Tells the
    // user when the file wasn't written.
    private void myImage(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        // Saves go into a diwalicollagee folder under the external storage root, unlike the single
        // input file of the same name.
        File file = new File(root + "/diwalicollagee");
        if (!file.exists()) {
            file.mkdir();
        }
        // The millisecond timestamp gives each save its own name, so earlier results are kept.
        String n = "Image" + System.currentTimeMillis() + ".jpg";
        this.file = new File(file, n);
        this.file.getAbsolutePath();
        OutputStream fOut = null;
        boolean written = false;
        try {
            fOut = new FileOutputStream(this.file);
            // compress reports a failed write, such as a full storage, by returning false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) {
                throw new IOException("JPEG not written");
            }
            fOut.flush();
            fOut.close();
            // Set only after the stream closes, so media-store errors after this point show no
            // toast.
            written = true;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, this.file.getPath());
            values.put(MediaStore.Images.Media.DATE_TAKEN, this.file.lastModified());
            getApplication()
                    .getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            getApplication()
                    .getContentResolver()
                    .notifyChange(
                            Uri.parse("file://" + this.file.getPath()),
                            null);
        } catch (Exception e) {
            if (!written) {
                Toast.makeText(this, "Image Not Saved", Toast.LENGTH_SHORT).show();
            }
        } finally {
            try {
                if (fOut != null) fOut.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // isShown is false when the list or any ancestor is hidden. While the list is visible,
        // back does nothing. Otherwise this screen finishes and Activity_Frame_Selection is
        // brought to the top.
        if (!framesList.isShown()) {
            super.onBackPressed();
            Intent launchNextAcvitity = new Intent(getApplicationContext(), Activity_Frame_Selection.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(launchNextAcvitity);
        }

    }
}
