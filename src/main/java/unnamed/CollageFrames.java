package unnamed;

import android.graphics.Bitmap;

import com.bramelix.R;

public class CollageFrames {
    // Backgrounds in the order the frames list shows them.
    public static int[] backgrounds = {R.drawable.collage_1, R.drawable.collage_2,
            R.drawable.collage_3, R.drawable.collage_4, R.drawable.collage_5,
            R.drawable.collage_6, R.drawable.collage_7, R.drawable.collage_8,
            R.drawable.collage_9, R.drawable.collage_10};

    // The last picture Activity_Frame_Text saved, shown by Activity_Share.
    public static Bitmap savedBitmap;
}
