package com.alnolix.generica.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The header banner that shows the logo.
 */
public class Banner extends ImageView {
    public Banner(Context context, AttributeSet attrs) {
        // No behaviour beyond ImageView; the logo comes from the layout.
        super(context, attrs);
    }
}
