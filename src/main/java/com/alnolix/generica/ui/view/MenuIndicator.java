package com.alnolix.generica.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The header button: the menu (three bars) or, on inner pages, back. Its tap reaches the screen's
 * onMenuIndicatorTapped through the layout.
 */
public class MenuIndicator extends TextView {
    public MenuIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBack(false);
    }

    public void setBack(boolean back) {
        setText(back ? "\u2190" : "\u2261");
    }
}
