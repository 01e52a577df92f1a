package com.bramelix.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramelix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.CollageFrames;

/**
 * Last step. Shows the picture Activity_Frame_Text saved and hands it to another app.
 */
public class Activity_Share extends Activity {
    ImageView savedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        savedImage = findViewById(R.id.share_image);
        savedImage.setImageBitmap(CollageFrames.savedBitmap);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
    }

    // The receiving app reads the picture from a JPEG on external storage, passed as a file Uri.
    // Nothing is shared when that file can't be written.
    private void shareImage() {
        File file = new File(Environment.getExternalStorageDirectory(), "diwalicollagee_share.jpg");
        try (OutputStream fOut = new FileOutputStream(file)) {
            if (!CollageFrames.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) {
                throw new IOException("JPEG not written");
            }
        } catch (IOException e) {
            Toast.makeText(this, "Image Not Saved", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }
}
