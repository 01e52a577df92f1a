package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag the view it is set on: the view keeps the offset between its position and
 * the finger that went down on it.
 */
public class ImageTouchListener implements View.OnTouchListener {
    float offsetX, offsetY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                offsetX = view.getX() - event.getRawX();
                offsetY = view.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setX(event.getRawX() + offsetX);
                view.setY(event.getRawY() + offsetY);
                break;
            default:
                break;
        }
        return true;
    }
}
