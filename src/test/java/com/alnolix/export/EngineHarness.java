package com.alnolix.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.NewProcess;
import stubs.StandInTerminal;
import unnamed.Callback;
import unnamed.ConnectionListener;
import unnamed.PreferenceStore;

/**
 * The app as the screens see it: PCLIAE87 bound, Core linked to the stand-in terminal.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineHarness {

    static final String TERMINAL_ID = "12345678";
    protected Application app;
    protected PCLIAE87 pos;
    protected ConnectionListener listener;

    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds of 10 ms, about 20 s. Each round advances the main looper, so
        // callbacks posted there run.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static <T> T call(java.util.function.Consumer<Callback<T>> request) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        // A separate flag, so a callback that delivers null still ends the wait.
        boolean[] done = new boolean[1];
        request.accept(value -> {
            result.set(value);
            done[0] = true;
        });
        await(() -> done[0]);
        return result.get();
    }

    /** The URL that storeConnectionSettings points the engine at. */
    protected String backOfficeUrl() {
        return "http://localhost:1/bo";
    }

    @Before
    public void setUp() throws Exception {
        NewProcess.start();
        StandInTerminal.get().terminalId = TERMINAL_ID;
        app = RuntimeEnvironment.getApplication();
        // A paired terminal address is stored before the engine is bound.
        try (FileOutputStream out = app.openFileOutput("pairing_addr.txt", 0)) {
            out.write("00:03:81:12:34:56".getBytes(StandardCharsets.US_ASCII));
        }
        PreferenceStore.getInstance(app).writeString("Termid", TERMINAL_ID);
        listener = new ConnectionListener() {
            public void onServiceConnected(PCLIAE87 service) {
                pos = service;
            }

            public void close() {
            }

            public void pause() {
            }
        };
        PCLIAE87.bindCore(app, listener);
        await(() -> pos != null);
        // An empty key is accepted with 0. The tests then wait until the link is ready and
        // encryption is on, since every test relies on both.
        assertEquals(0, pos.storeConnectionSettings(backOfficeUrl(), ""));
        await(() -> pos.isReady() && pos.core.encryptionEnabled);
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test has already unbound the engine itself.
        if (pos != null)
            pos.unbindCore(app, listener);
        // Runs what unbinding queued on the main thread before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
