package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    @Test
    public void appLaunchGoesThroughTheFirstConnectedServiceAndFailuresAreLogged() {
        List<LaunchRecord> sent = new ArrayList<>();
        ServiceClient client = new ServiceClient();
        ServiceConnector connector = new ServiceConnector(client);
        // Marks a connection as in progress. The ServiceConnectedTask below clears the flag.
        connector.connecting = true;
        LaunchRecord record = new LaunchRecord("com.alnolix.coopersystem");
        // No service is connected yet, so this launch is dropped and logged as discarded, not
        // queued. It never shows up in sent.
        new AppLaunchTask(client, record).run();

        new ServiceConnectedTask(connector, sent::add).run();
        assertFalse(connector.connecting);
        RemoteService other = r -> {
            throw new RemoteException("gone");
        };
        // A later connection does not replace the first. The next launch still goes to sent::add,
        // not to the throwing service.
        new ServiceConnectedTask(connector, other).run();
        new AppLaunchTask(client, record).run();
        assertEquals(List.of(record), sent);

        ServiceClient failing = new ServiceClient();
        failing.setService(other);
        // A RemoteException from the service is logged, not thrown.
        new AppLaunchTask(failing, record).run();
        List<String> errors = new ArrayList<>();
        // Only ERROR entries are compared, in order: first the discard, then the failed send.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ClientHost.TAG)) {
            if (item.type == Log.ERROR) {
                errors.add(item.msg);
            }
        }
        assertEquals(List.of("Discarding data. Failed to send app launch",
                "Failed to send app launch to the service: android.os.RemoteException: gone"), errors);
    }

    @Test
    public void cachedInstanceIdComesFromTheServiceAndIsNullOnFailure() {
        AtomicReference<String> id = new AtomicReference<>("unset");
        new CachedInstanceIdTask(new AnalyticsClient(cb -> cb.onResult("app-1")), value -> id.set((String) value)).run();
        assertEquals("app-1", id.get());
        // When the id cannot be obtained, the consumer is still called with null rather than left
        // untouched.
        new CachedInstanceIdTask(new AnalyticsClient(null), value -> id.set((String) value)).run();
        assertNull(id.get());
    }

    @Test
    public void deferredTaskMovesOffTheMainThreadAndRunsOnlyAScheduledJob() throws Exception {
        Worker worker = new Worker();
        WorkerHost host = new WorkerHost() {
            public void ensureReady() {
            }

            public Worker getScheduler() {
                return worker;
            }
        };
        List<String> ran = new ArrayList<>();
        DelayedRunnable scheduled = new DelayedRunnable() {
            void execute() {
                ran.add(Platform.isMainThread() ? "main" : "worker");
            }
        };
        DelayedRunnable.setScheduledTime(scheduled, 1000L);
        DelayedRunnable idle = new DelayedRunnable() {
            void execute() {
                ran.add("idle");
            }
        };
        // Only a runnable with a scheduled time runs. It runs on the worker's executor, off the
        // main thread, and its schedule is cleared afterwards. The unscheduled one never runs.
        new DeferredTask(scheduled, host).run();
        new DeferredTask(idle, host).run();
        // Shutting down and awaiting termination lets queued work finish before ran is checked.
        worker.executor.shutdown();
        assertTrue(worker.executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(List.of("worker"), ran);
        assertFalse(scheduled.isScheduled());
    }

    @Test
    public void dispatchedRequestReachesTheTransportWithItsCallback() {
        AtomicReference<RequestEvent> handled = new AtomicReference<>();
        ReversalRequest endpoint = new ReversalRequest("op-7");
        RequestId id = new RequestId("receipt");
        Converter<String, byte[]> converter = String::getBytes;
        RequestCallback<String> callback = (source, status, error, body, headers) -> { };
        new RequestDispatcher<>(endpoint, "tag", id, converter, (event, response) -> handled.set(event))
                .send(callback, new ResponseEvent());
        // The callback passed to send reaches the transport as the same instance.
        assertSame(callback, handled.get().callback);
    }

    @Test
    public void reversesAStoredOperationOnce() {
        DatabaseHelper store = new DatabaseHelper(RuntimeEnvironment.getApplication(), "operations.db");
        ContentValues values = new ContentValues();
        values.put("id", "op-1");
        store.getWritableDatabase().insertOrThrow("operations", null, values);
        // The first reversal of a stored operation returns true, and repeating it returns false.
        // An id that was never stored also returns false.
        assertEquals(true, ReversalDbAction.create(store, new ReversalRequest("op-1")).apply(store.getWritableDatabase()));
        assertEquals(false, ReversalDbAction.create(store, new ReversalRequest("op-1")).apply(store.getWritableDatabase()));
        assertEquals(false, ReversalDbAction.create(store, new ReversalRequest("op-2")).apply(store.getWritableDatabase()));
        store.close();
    }

    @Test
    public void retryFeedsThePolicysInputUntilItStops() throws Exception {
        List<Integer> inputs = new ArrayList<>();
        ThrowingFunction<Integer, Integer, IOException> twice = x -> {
            inputs.add(x);
            return x * 2;
        };
        // The policy's return value is the next input. Three attempts from 1 give 1→2, 2→4, 4→8,
        // and the last result, 8, is returned.
        assertEquals(Integer.valueOf(8), RetryUtils.retry(3, 1, twice, (in, r) -> r));
        assertEquals(List.of(1, 2, 4), inputs);
        // A null from the policy stops early: 3→6 after one call.
        assertEquals(Integer.valueOf(6), RetryUtils.retry(3, 3, twice, (in, r) -> null));
        // A count of 0 still makes one call: 5→10.
        assertEquals(Integer.valueOf(10), RetryUtils.retry(0, 5, twice, (in, r) -> r));
        assertThrows(IOException.class, () -> RetryUtils.retry(2, 1, x -> {
            throw new IOException("down");
        }, (in, r) -> in));
    }

    @Test
    public void pooledWorkAnswersOnTheMainThreadAndWaitsNoLongerThanItsTimeout() throws Exception {
        ExecutorService pool = ThreadPoolUtils.createThreadPool("worker", 10, 100);
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        // Callbacks are posted to the main looper, so they only run at the idle() call below,
        // after the pool drains. A task that throws hands null to its callback.
        ThreadPoolUtils.executeWithCallback(pool, () -> "done", value -> {
            result.set(value);
            onMain.set(Platform.isMainThread());
        });
        ThreadPoolUtils.executeWithCallback(pool, () -> {
            throw new IOException("failed");
        }, value -> result.set(result.get() + "," + value));
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done,null", result.get());
        assertTrue(onMain.get());
        ExecutorService single = Executors.newSingleThreadExecutor();
        assertEquals("fast", ThreadPoolUtils.callWithTimeout(single, () -> "fast", 1000));
        // A timeout surfaces as InterruptedException with the message "timeout", while an
        // exception from the task itself is wrapped in a RuntimeException.
        InterruptedException timeout = assertThrows(InterruptedException.class,
                () -> ThreadPoolUtils.callWithTimeout(single, () -> {
                    Thread.sleep(2000);
                    return "slow";
                }, 50));
        assertEquals("timeout", timeout.getMessage());
        assertThrows(RuntimeException.class, () -> ThreadPoolUtils.callWithTimeout(single, () -> {
            throw new IOException("broken");
        }, 5000));
        // shutdownNow interrupts the 2-second sleeper still running.
        single.shutdownNow();
    }

    @Test
    public void bridgeTaskEndsWhenThePeerCloses() throws Exception {
        int port;
        // Binding to port 0 and closing again yields a port that is free for the bridge.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TcpNetworkTask bridge = new TcpNetworkTask(port, 255, 10, true);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        java.util.concurrent.Future<Boolean> done = executor.submit(() -> bridge.doInBackground());
        // Waits up to 2 s (100 × 20 ms) for the bridge's server socket before connecting.
        for (int i = 0; i < 100 && bridge.mmTcpServerSocket == null; i++)
            Thread.sleep(20);
        // The peer writes two bytes and closes, and doInBackground must then return true within 5
        // s.
        try (java.net.Socket peer = new java.net.Socket("127.0.0.1", port)) {
            peer.getOutputStream().write(new byte[]{0x1a, 14});
        }
        try {
            assertTrue(done.get(5, TimeUnit.SECONDS));
        } finally {
            // Streams are closed even when the assertion fails, so the port and the thread are
            // released.
            bridge.closeStreams();
            executor.shutdownNow();
        }
    }

    @Test
    public void filterKeepsItsPrefixAndArraysAreJoinedInOrder() {
        assertTrue(PrefixFilenameFilter.create("crash_").accept(new File("."), "crash_01.log"));
        assertFalse(PrefixFilenameFilter.create("crash_").accept(new File("."), "trace_01.log"));
        // Empty arrays add nothing and order is kept. With no arguments the result is an empty
        // array.
        assertArrayEquals(new String[] {"a", "b", "c"}, ArrayUtils.concatArrays(new String[] {"a"}, new String[] {}, new String[] {"b", "c"}));
        assertEquals(0, ArrayUtils.<String>concatArrays().length);
    }

    @Test
    public void mirroredPairSwapsItsValuesWhenFlipped() {
        MirroredPair pair = new MirroredPair();
        pair.setDefaults(1, 2);
        // While unflipped, the flip value 10 replaces the first default, and Integer.MIN_VALUE
        // leaves the second default, 2, in place.
        pair.setFlipValues(10, Integer.MIN_VALUE);
        assertEquals(10, pair.getFirstValue());
        assertEquals(2, pair.getSecondValue());
        // Flipping brings the first default, 1, back and moves 10 to the second value.
        pair.setFlipped(true);
        assertEquals(1, pair.getFirstValue());
        assertEquals(10, pair.getSecondValue());
        assertEquals(1, pair.getPrimary());
        assertEquals(10, pair.getSecondary());
        // Setting the defaults again drops the earlier flip value, so the unflipped pair reads 3
        // and 4, not 10.
        pair.setDefaults(3, 4);
        pair.setFlipped(false);
        assertEquals(3, pair.getFirstValue());
        assertEquals(4, pair.getSecondValue());
    }
}
