package com.bramelix.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bramelix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Text entry. done renders the typed text into a bitmap, appends it to textBitmaps and finishes
 * with result code 1, which Activity_Frame_Text reads.
 */
public class TextView_Tabs_Activity extends Activity {
    public static List<Bitmap> textBitmaps = new ArrayList<>();

    EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_tabs);
        textInput = findViewById(R.id.text_input);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();
                if (text.isEmpty()) {
                    Toast.makeText(TextView_Tabs_Activity.this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                } else {
                    textBitmaps.add(textBitmap(text));
                    setResult(1);
                    finish();
                }
            }
        });
    }

    // Draws the text in one line on a transparent bitmap just large enough to hold it.
    private Bitmap textBitmap(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40);
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                (int) Math.ceil(paint.descent() - paint.ascent()), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -paint.ascent(), paint);
        return bitmap;
    }
}
