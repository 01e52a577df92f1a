/*
 * A View subclass that adds nothing beyond a constructor taking only a Context.
 */
package com.bramelix.views;

import android.content.Context;
import android.view.View;

public class StickerView extends View {

    public StickerView(Context context) {
        super(context);
    }
}
