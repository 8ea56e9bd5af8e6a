package com.alnolix.generica.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.util.App;

import unnamed.AppPreferences;

/***
 * Activity per la schermata di pre-caricamento.
 * Mostra il logo per alcuni secondi e avvia il flusso di pagamento
 */
public class SplashScreen extends Activity
{
    public volatile boolean waitingForTimeout = true;

    /**
     * This is the minimum logo time in ms, counted in 100 ms ticks.
     */
    public int splashDurationMs = 4000;

    /**
     * Starts true; it stays false while App.requestPermissions reports that permissions are still
     * pending.
     */
    public volatile boolean setupComplete = true;

    // ciclo di vita dell'activity
    @Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(AppPreferences.getScreenOrientation());         // Imposta l'orientamento salvato

        setContentView(R.layout.activity_splash);
        findViewById(R.id.logoContainer).setVisibility(View.VISIBLE);

        TextView versionLabel = (TextView) findViewById(R.id.version);
        versionLabel.setText("versione: 3.2.4");

        try
        {
            setupComplete = App.requestPermissions(this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A refused permission closes the splash without asking again.
        if (!App.allPermissionsGranted(requestCode, permissions, grantResults)) {
            finish();
            return;
        }

        try
        {
            setupComplete = App.requestPermissions(this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    int timeout = 0;
                    while (waitingForTimeout && timeout < splashDurationMs)                  // Assicura un tempo minimo di esposizione del logo
                    {
                        Thread.sleep(100);
                        // Clearing waitingForTimeout ends the minimum wait early.
                        if (waitingForTimeout)
                            timeout += 100;
                    }
                    while (!setupComplete && !isFinishing())                                 // Attende il completamento della richiesta dei permessi, o il rifiuto
                        Thread.sleep(100);

                }
                catch (InterruptedException ie){}
                finally
                {
                    // This runs in finally, so once set-up is complete the payment screen opens
                    // even after an interrupt; a refused permission already closed the splash.
                    if (setupComplete)
                        startActivity(PaymentContainer.createIntent(SplashScreen.this));   // Avvia il flusso di pagamento

                    finish();
                    interrupt();
                }
            }
        }.start();
    }
}
