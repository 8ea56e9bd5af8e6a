package com.alnolix.generica.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alnolix.coopersystem.R;

/**
 * The header button: the menu or, on inner pages, back. Its tap reaches the screen's
 * onMenuIndicatorTapped through the layout.
 */
public class MenuIndicator extends TextView {
    public MenuIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every instance starts as the menu; inner pages switch to back with setBack(true).
        setBack(false);
    }

    public void setBack(boolean back) {
        setText(back ? R.string.generic_button_text_back : R.string.menu_indicator_menu);
    }
}
