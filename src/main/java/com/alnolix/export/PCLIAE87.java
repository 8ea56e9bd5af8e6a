/*
 * Bound Android service that owns one Core and hands itself to clients in the same process through
 * LocalBinder. A client calls bindCore, which binds with auto-create and stores the
 * ServiceConnection in the core under the client's listener. It then gives the listener the
 * service, restores the core's connection and starts a foreground notification. Long core
 * operations run on AsyncTask and report to a Callback on the main thread, while quick queries and
 * settings call the core directly on the caller's thread. unbindCore undoes one listener's binding
 * and stops the foreground state and the core.
 */
package com.alnolix.export;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.alnolix.core.Core;

import unnamed.Callback;
import unnamed.ConnectionCallback;
import unnamed.ConnectionListener;
import unnamed.DeviceInfo;
import unnamed.ExtraParams;
import unnamed.Logger;
import unnamed.NameResult;
import unnamed.NotificationCompat;
import unnamed.QueryResult;
import unnamed.ReceiptData;
import unnamed.RequestParams;
import unnamed.ResourceIds;
import unnamed.ServiceInfo;
import unnamed.TerminalInfo;
import unnamed.TransactionData;

public final class PCLIAE87 extends AbstractPCL {

    /**
     * Notification overrides read when startForegroundNotification runs; null, empty or 0 values
     * fall back to defaults.
     */
    public String notificationTitle;
    public String notificationMessage;
    public int notificationIcon;

    /**
     * Created in onCreate, which Android runs before onBind, so every method reached through
     * LocalBinder finds it set.
     */
    public Core core;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * getService hands back this service object directly, which works only when client and service
     * share a process.
     */
    public class LocalBinder extends Binder {

        public PCLIAE87 getService() {

            return PCLIAE87.this;
        }

    }

    /**
     * Order inside onServiceConnected matters. The connection is stored first, so unbindCore can
     * find it by this listener. The listener then runs and can set the notification title, message
     * or icon before startForegroundNotification reads them.
     */
    public static void bindCore(Context context, ConnectionListener resultCallback) {

        ServiceConnection sc = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {

                // The cast holds because onBind always returns a LocalBinder.
                PCLIAE87 mCore = ((PCLIAE87.LocalBinder) binder).getService();
                mCore.core.addConnection(resultCallback, this);
                resultCallback.onServiceConnected(mCore);
                mCore.core.restoreConnection();

                mCore.startForegroundNotification();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

        };

        Intent intent = new Intent(context, PCLIAE87.class);
        // BIND_AUTO_CREATE creates the service if it is not running; this call returns at once and
        // onServiceConnected runs later.
        context.bindService(intent, sc, Context.BIND_AUTO_CREATE);
    }

    public static void bindCoreWithCallback(Context context, ConnectionListener connectionListener, ConnectionCallback connectionCallback) {
        bindCore(context, connectionListener);
        // The Logger callback is set statically right after the bind is requested, independent of
        // whether the connection succeeds.
        Logger.setConnectionCallback(connectionCallback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The core receives the application context rather than the service itself.
        core = new Core(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * Stops the foreground state and disconnects the core but leaves all bindings and stored
     * connections in place.
     */
    public void stopCore() {

        stopForegroundCompat();
        core.disconnect();
    }

    /**
     * Does nothing for a listener with no stored connection, such as one never bound or already
     * unbound. Otherwise it unbinds, removes the listener from the core, drops the foreground
     * notification and disconnects the core.
     */
    public void unbindCore(Context context, ConnectionListener connectionListener ) {

        if (core.connections.get(connectionListener) != null) {

            context.unbindService(core.connections.get(connectionListener));
            core.removeConnection(connectionListener);

            stopForegroundCompat();
            core.disconnect();
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Acts only on Android O and later, matching startForegroundNotification, which enters the
     * foreground state only there.
     */
    public final void stopForegroundCompat() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }
    }

    public final void startForegroundNotification(){

        // Must equal the channel id in createNotificationChannel; on O and later a notification
        // posted to a channel that does not exist is not shown.
        final String CHANNEL_ID = "PclService_Ing";

        String nTitle;
        String nMessage;
        int nIcon;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel that already exists with the same id keeps the existing channel,
            // so running this on every call is harmless.
            createNotificationChannel();

            // A zero icon id means none was set, so a system drawable is used instead.
            if(notificationIcon != 0) {
                nIcon = notificationIcon;
            } else {
                nIcon = android.R.drawable.ic_menu_preferences;
            }

            if(notificationTitle != null && notificationTitle.length() > 0) {
                nTitle = notificationTitle;
            } else {
                nTitle = getResources().getString(ResourceIds.pcl_notification_title);
            }

            if(notificationMessage != null && notificationMessage.length() > 0) {
                nMessage = notificationMessage;
            } else {
                nMessage = getResources().getString(ResourceIds.pcl_notification_message);
            }

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(nIcon)
                    .setContentTitle(nTitle)
                    .setContentText(nMessage)
                    .setColor(Color.WHITE)
                    .build();

            // Id 1 is reused, so a later call replaces the same notification rather than adding a
            // second one.
            startForeground(1, notification);

        }
    }

    /**
     * IMPORTANCE_LOW shows the notification without sound.
     */
    public final void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final String CHANNEL_ID = "PclService_Ing";

            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

        }
    }

    /**
     * Like the two setters below, takes effect only at the next startForegroundNotification, which
     * runs when a client connects.
     */
    public void setNotificationTitle(String title){
        this.notificationTitle = title;
    }

    public void setNotificationMessage(String message){
        this.notificationMessage = message;
    }

    public void setNotificationIcon(int drawable){
        this.notificationIcon = drawable;
    }

    /**
     * Direct core calls such as this one run on the caller's thread and block it until the core
     * answers.
     */
    public boolean isBusy() { return core.isLinkActive(); }

    public boolean isReady() {
        return core.isServerRunning();
    }

    /**
     * Returns the core's status code unchanged.
     */
    public int storeConnectionSettings(String url, String key) {

        return core.storeConnectionSettings(url, key);
    }

    public int activateCompanion(String address) {
        return core.activateCompanion(address);
    }

    /**
     * The terminal id and slot are logged before the task starts. AsyncTask.execute runs tasks one
     * after another on a single background thread, so this and the other async requests queue
     * behind each other. The callback, if given, receives the result on the main thread.
     */
    public void pairTerminal(String terminalId, String slot, final Callback<Integer> callback) {
        Logger.log(terminalId + "-" + slot);

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return core.pairTerminal(terminalId, slot);
            }

            protected void onPostExecute(Integer result) {
                if (callback != null){ callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * Same pattern as pairTerminal: the core call runs in doInBackground and the result reaches
     * the callback in onPostExecute; a null callback drops the result.
     */
    public void startTerminal(final int device, final Callback<Integer> callback) {

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return core.startTerminal(device);
            }

            protected void onPostExecute(Integer result) {
                if (callback != null){ callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * The NameResult from the core is passed to the callback as is, including null.
     */
    public void checkMerchantConfig(final String terminalId, final Callback<NameResult> callback) {

        new AsyncTask<Void, Void, NameResult>() {

            @Override
            protected NameResult doInBackground(Void... params) {
                return core.checkMerchantConfig(terminalId);
            }

            protected void onPostExecute(NameResult result) {
                if (callback != null){ callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * The uri string is forwarded unchanged to the core on the background thread.
     */
    public void sendMacisValidation(final String uri, final Callback<Integer> callback) {

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return core.sendMacisValidation(uri);
            }

            protected void onPostExecute(Integer result) {
                if (callback != null){ callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * Takes no input; the callback gets the core's integer status.
     */
    public void configureTerminal(final Callback<Integer> callback) {

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return core.configureTerminal();
            }

            protected void onPostExecute(Integer result) {
                if (callback != null){ callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * Runs on the caller's thread; the caller's StringBuilder is passed to the core as is and the
     * core's int is returned.
     */
    public int loadDocument(int type, String terminalId, StringBuilder lines) {
        return core.loadDocument(type, terminalId, lines);
    }

    /**
     * Calls core.requestConfig off the main thread and delivers the DeviceInfo to the callback.
     */
    public void fetchConfig(final Callback<DeviceInfo> callback) {
        new AsyncTask<Void, Void, DeviceInfo>() {

            @Override
            protected DeviceInfo doInBackground(Void... params) {
                return core.requestConfig();
            }

            protected void onPostExecute(DeviceInfo result) {
                if (callback != null){ callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * The core's integer result goes to the callback on the main thread.
     */
    public void checkForUpdates(final Callback<Integer> callback) {

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return core.checkForUpdates();
            }

            protected void onPostExecute(Integer result) {
                if (callback != null){ callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * Calls core.requestTerminalData off the main thread; the callback receives its
     * TransactionData.
     */
    public void fetchTerminalData(final Callback<TransactionData> callback) {

        new AsyncTask<Void, Void, TransactionData>() {

            @Override
            protected TransactionData doInBackground(Void... params) {
                return core.requestTerminalData();
            }

            protected void onPostExecute(TransactionData result) {
                if (callback != null){ callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * Hands the three parameter objects to core.completeTransaction on the background thread; the
     * callback receives the core's integer result.
     */
    public void processRequest(final RequestParams requestParams, final ExtraParams extraParams, final ReceiptData handler, final Callback<Integer> callback) {

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return core.completeTransaction(requestParams, extraParams, handler);
            }

            protected void onPostExecute(Integer result) {
                if (callback != null){ callback.onResult(result); }
            }

        }.execute();
    }

    public String getBrand() {
        return core.getBrand();
    }

    /**
     * Calls core.requestOperationStatus in the background and passes the QueryResult on.
     */
    public void fetchOperationStatus(final Callback<QueryResult> callback) {
        new AsyncTask<Void, Void, QueryResult>() {

            @Override
            protected QueryResult doInBackground(Void... params) {
                return core.requestOperationStatus();
            }

            protected void onPostExecute(QueryResult result) {
                if (callback != null){ callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * Calls core.requestOperationResult in the background and passes the TerminalInfo on.
     */
    public void fetchOperationResult(final Callback<TerminalInfo> callback) {

        new AsyncTask<Void, Void, TerminalInfo>() {

            @Override
            protected TerminalInfo doInBackground(Void... params) {
                return core.requestOperationResult();
            }

            protected void onPostExecute(TerminalInfo result) {
                if (callback != null) { callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * The amount reaches core.executePayment unchanged as a double; the outcome arrives as a
     * QueryResult.
     */
    public void executePayment(final double amount, final Callback<QueryResult> callback) {

        new AsyncTask<Void, Void, QueryResult>() {

            @Override
            protected QueryResult doInBackground(Void... params) {
                return core.executePayment(amount);
            }

            protected void onPostExecute(QueryResult result) {
                if (callback != null) { callback.onResult(result); }
            }

        }.execute();
    }


    /**
     * The core's integer result goes to the callback on the main thread.
     */
    public void checkResponseCode(final Callback<Integer> callback) {

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return core.checkResponseCode();
            }

            protected void onPostExecute(Integer result) {
                if (callback != null) { callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * The write to the core happens off the main thread; the callback gets the core's integer
     * result.
     */
    public void writeOperationFile(final String terminalId, final String fileName, final String data, final Callback<Integer> callback) {

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return core.writeOperationFile(terminalId, fileName, data);
            }

            protected void onPostExecute(Integer result) {
                if (callback != null) { callback.onResult(result); }
            }

        }.execute();
    }

    /**
     * Builds a new ServiceInfo on each call from the core's terminal id, VAT number and operator
     * id, in that order.
     */
    public ServiceInfo getInfo() {
        return new ServiceInfo(core.getTermId(), core.getVatNumber(), core.getOperatorId());
    }

    /**
     * Answered synchronously by the core on the caller's thread.
     */
    public boolean isNetworkReady() {
        return core.isNetworkReady();
    }

}
