package com.alnolix.generica.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The main action button of a page.
 */
public class ActionButton extends Button {
    public ActionButton(Context context, AttributeSet attrs) {
        // Only the layout's styling sets it apart from a plain Button.
        super(context, attrs);
    }
}
