/*
 * A help screen that hosts the help fragment. Its handlers compose an email to the address in
 * resources, open the dialer, or close the screen.
 */
package com.alnolix.generica.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alnolix.coopersystem.R;

import unnamed.HelpFragment;

public class HelpContainer extends Container {

    public HelpFragment contentFragment;

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing instance in the task are closed
     * when this intent is started.
     */
    public static Intent createIntent(Context context) {
        Intent loginIntent = new Intent(context, HelpContainer.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return loginIntent;
    }

    public void showContent() {
        contentFragment = new HelpFragment();
        replaceFragment(contentFragment, false);
    }

    public void email(View view) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps, and the subject comes
        // from resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.help_1_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_1_email_subject));
        startActivity(intent);
    }

    public void tel(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills in the number in the dialer and does not place the call, so no
        // call permission is needed.
        intent.setData(Uri.parse("tel:000 000000"));
        startActivity(intent);
    }

    public void closeHelp(View view) {
        finish();
    }

    /*
    Super Overrides
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This uses setContentView rather than setContentLayout, so the header logo is applied.
        setContentView(R.layout.activity_template);
        showContent();
        // Show menu indicator with back
        menuIndicator = findViewById(R.id.template_mi);
        menuIndicator.setBack(true);
    }

    @Override
    public void onMenuIndicatorTapped(View view) {
        onBackPressed();
    }
}
