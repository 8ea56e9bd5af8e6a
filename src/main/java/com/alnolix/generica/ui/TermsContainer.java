package com.alnolix.generica.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.view.MenuIndicator;

import unnamed.TermsFragment;

// contenitore del flusso del testo informativo.
public class TermsContainer extends Container
{
    // creazione intent
    public static Intent createIntent(Context context)
    {
        // CLEAR_TOP reuses an existing terms screen instead of stacking another.
        Intent intent = new Intent(context, TermsContainer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }
    // caricamento del fragment Termini e Condizioni Generali del Servizio
    public void loadTermsFragment() {
        replaceFragment(new TermsFragment(), false);
    }

    // callback metodi click vari
    public void closeTerms(View view) {
        finish();
    }

    // ciclo di vita dell'activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        // The terms fragment is loaded before the menu indicator is looked up and set to back
        // mode.
        loadTermsFragment();
        menuIndicator = (MenuIndicator) findViewById(R.id.template_mi);
        menuIndicator.setBack(true);
    }

    @Override
    public void onMenuIndicatorTapped(View view) {
        onBackPressed();
    }

}
