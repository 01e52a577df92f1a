package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class ActivityHelper {

    // Asks at run time for the storage permission that writing the collage needs.
    public void handleSelect(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
