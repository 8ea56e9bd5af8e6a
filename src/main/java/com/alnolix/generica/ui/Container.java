/*
 * Base activity for every screen. It holds the terminal service reference `pos` and keeps it in
 * sync through App listener callbacks registered in onCreate and removed in onDestroy. It offers
 * helpers to swap fragments into the template container and to show or hide the header parts, and
 * it records whether the activity is resumed. Subclasses call super.onCreate first so that `pos`,
 * orientation, permissions and the listener are set up. They then set their layout and assign
 * menuIndicator themselves, since the indicator helpers do nothing while it is null.
 */
package com.alnolix.generica.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.export.PCLIAE87;
import com.alnolix.generica.ui.view.Banner;
import com.alnolix.generica.ui.view.MenuIndicator;
import com.alnolix.generica.util.App;

import java.lang.reflect.Field;

import unnamed.AppPreferences;
import unnamed.ContainerListener;
import unnamed.Dialogs;
import unnamed.LogoResources;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;

public abstract class Container extends Activity implements ContainerListener {

    /**
     * Read in onCreate, replaced on service connect and set to null on disconnect, so callers must
     * null-check it.
     */
    public PCLIAE87 pos;

    public Dialogs.DialogHandle progressDialog;
    public Dialogs.DialogHandle alertDialog;

    /**
     * True only between onResume and onPause.
     */
    public boolean resumed;

    public MenuIndicator menuIndicator;

    /**
     * Looks up a public static int field named "ic_logo_" plus the language preference on
     * LogoResources by reflection; "it" would look up ic_logo_it. A missing field or banner view
     * is logged and the header keeps its background.
     */
    public final void applyHeaderLogo() {
        String brand = AppPreferences.getLanguage();
        try {
            Field field = LogoResources.class.getField("ic_logo_" + brand);
            int logoId = field.getInt(null);
            Banner headerLogo = findViewById(R.id.template_header_logo);
            headerLogo.setBackgroundResource(logoId);
            headerLogo.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back stack entry is named after the fragment's simple class name.
     * commitAllowingStateLoss lets the swap run even after state is saved, at the cost that it may
     * be lost on restore.
     */
    public void replaceFragment(Fragment newFragment, boolean toBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (toBackStack) {
            transaction.addToBackStack(newFragment.getClass().getSimpleName());
        }
        transaction.replace(R.id.template_container, newFragment);
        transaction.commitAllowingStateLoss();
    }

    /*
    Custom methods
     */

    public void showSubHeader() {
        // The view lookups here and in the other header helpers are null-checked, so they do
        // nothing on a layout without that view.
        View subHeader = findViewById(R.id.template_sub_header);
        if (subHeader != null) {
            subHeader.setVisibility(View.VISIBLE);
        }
    }

    public void hideSubHeader() {
        View subHeader = findViewById(R.id.template_sub_header);
        if (subHeader != null) {
            subHeader.setVisibility(View.GONE);
        }
    }

    public void showHeader() {
        View header = findViewById(R.id.template_header);
        if (header != null) {
            header.setVisibility(View.VISIBLE);
        }
    }

    public void hideHeader() {
        View header = findViewById(R.id.template_header);
        if (header != null) {
            header.setVisibility(View.GONE);
        }
    }

    public void hideMenuIndicator() {
        if (menuIndicator != null) {
            // INVISIBLE keeps the indicator's space in the layout, unlike the GONE used for the
            // headers.
            menuIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public void showMenuIndicatorNoBack() {
        if (menuIndicator != null) {
            menuIndicator.setVisibility(View.VISIBLE);
            menuIndicator.setBack(false);
        }
    }

    public void showMenuIndicatorWithBack() {
        if (menuIndicator != null) {
            menuIndicator.setVisibility(View.VISIBLE);
            menuIndicator.setBack(true);
        }
    }

    /*
    Overrides
     */

    public abstract void onMenuIndicatorTapped(View view);
    
    /**
     * Plain setContentView always applies the header logo; setContentLayout lets the caller skip
     * it.
     */
    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        applyHeaderLogo();
    }
    
    public void setContentLayout(int resId, boolean needHeader) {
        super.setContentView(resId);
        if (needHeader) {
            applyHeaderLogo();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes into the sub-header text view instead of the window title, so the layout
        // must contain that view.
        TextView sHeaderTV = (TextView) findViewById(R.id.template_sub_header_text);
        sHeaderTV.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes whatever service the App already holds; later changes arrive through
        // onServiceConnected and onServiceDisconnected.
        pos = getPos();

        // A restored payment at step 3 keeps its current orientation
        if (!(this instanceof PaymentContainer) || savedInstanceState == null
                || savedInstanceState.getInt("currentStep") != 3) {
            setRequestedOrientation(AppPreferences.getScreenOrientation());
        }

        // From API 23 on, if any of the three checked permissions is missing, all four are
        // requested together. Request code 12341 identifies the result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (PermissionChecker.check(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.check(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.check(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            PermissionRequester.request(this,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    },
                    12341);
        }
        // Registration lets the App push service connect and disconnect events. onDestroy removes
        // it before super so no events reach a destroyed activity.
        App.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        App.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /*
    ContainerListener interface
     */

    @Override
    public void onServiceConnected() {
        // Reads the same App field that getPos returns.
        pos = App.getInstance().pclService;
    }

    @Override
    public void onServiceDisconnected() {
        pos = null;
    }

    public PCLIAE87 getPos() {
        return App.getInstance().pclService;
    }
}
