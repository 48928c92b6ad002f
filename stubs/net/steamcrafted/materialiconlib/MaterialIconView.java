/*
 * Stand-in for the MaterialIconView library, which no package registry serves: an ImageView that
 * shows the drawable its layout gives.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {
    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
