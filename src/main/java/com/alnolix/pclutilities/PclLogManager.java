package com.alnolix.pclutilities;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Classe de gestion des logs de la bibliothèque.
 */
class PclLogManager {


    private static final String TAG = "PCLLogManager";

    /**
     * Nombre de tâches soumises à la fois à l'exécuteur (valeur maximum à ne pas dépasser).
     */
    private static final int TASK_MAX = 100;

    /**
     * Logs sont actifs.
     */
    private static AtomicBoolean mLog = new AtomicBoolean(false);

    /**
     * Compteur de tâches soumises à l'exécuteur.
     */
    private static AtomicInteger mTaskCounter = new AtomicInteger(0);

    /**
     * FilePclLogListener : répertoire d'enregistrement des logs fichiers.
     */
    private static AtomicReference<String> mPath = new AtomicReference<String>(null);

    /**
     * Écouteur des logs.
     */
     private static AtomicReference<PclLog.Listener> mListener = new AtomicReference<PclLog.Listener>(null);

    /**
     * Exécuteur de tâches pour les logs.
     */
    private static AtomicReference<ExecutorService> mExecutorService = new AtomicReference<ExecutorService>(null);

    /**
     * Obtenir l'exécuteur de tâches.
     *
     * @return L'exécuteur de tâches.
     */
    private synchronized static ExecutorService getExecutorService() {
        // The check and replacement run under the class lock, so two callers that race after a
        // shutdown create only one new executor.
        ExecutorService executorService = mExecutorService.get();
        if (executorService == null || executorService.isShutdown()) {
            // A shut-down executor is replaced rather than reused, because waitForLog shuts the
            // old one down once the queue drains.
            mExecutorService.set(Executors.newSingleThreadExecutor());
        }
        return mExecutorService.get();
    }

    /**
     * Obtenir l'écouteur des logs.
     *
     * @return Un écouteur ou null si l'écouteur est manquant.
     */
    public static PclLog.Listener getLogListener() {
        return mListener.get();
    }

    /**
     * Obtenir le chemin des logs fichiers.
     *
     * @return Le chemin du répertoire ou null si le répertoire ou Log Fichier est manquant.
     */
    public static String getLogPath() {
        return mPath.get();
    }

    /**
     * Savoir si la classe est active.
     *
     * @return Vrai si la classe est active sinon faux.
     */
    public static boolean isLog() {
        return mLog.get();
    }

    /**
     * Savoir si Log Android est activé.
     *
     * @return Vrai si Log Android est activé sinon faux.
     */
    public static boolean isLogcat() {
        return mListener.get() instanceof LogcatPclLogListener;
    }

    /**
     * Journaliser le message dret.
     *
     * @param level   Niveau.
     * @param tag     Tag.
     * @param message Message.
     * @param when    Date dret d'enregistrement de l'événement.
     * @return Vrai si le message dret est bien reçu sinon faux (logs inactifs ou trop de tâches en attente).
     */
    public static boolean log(PclLog.Level level, final String tag, final String message, final Date when) {
        // When logging is off, no executor is created and the message is dropped with false.
        if (mLog.get()) {
            return runLogTask(getExecutorService(), new PclLog.Log(tag, when, level, message));
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    private static boolean runLogTask(ExecutorService executorService, final PclLog.Log log) {
        // The counter caps pending tasks at TASK_MAX (100); once reached, new messages are dropped
        // and false is returned. The check and the increment are separate steps, so concurrent
        // callers can slightly exceed the cap.
        if (executorService != null && mTaskCounter.get() < TASK_MAX) {
            mTaskCounter.incrementAndGet();
            try {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        int level = log.getLevel().getValue();
                        String tag = log.getTag();
                        String message = log.getMessage();
                        // The listener is read when the task runs, not when it is submitted, so a
                        // listener change queued earlier on this single thread applies to later
                        // messages.
                        PclLog.Listener listener = mListener.get();
                        try {
                            if (listener != null) {
                                try {
                                    listener.load();
                                    listener.onLogEvent(log);
                                } catch (RuntimeException e) {
                                    // The message is lost, but the task is still counted as done.
                                    e.printStackTrace();
                                }
                            }
                            // The last pending task resets a negative count to zero and then waits
                            // for more work before shutting the executor down.
                            if (mTaskCounter.decrementAndGet() <= 0) {
                                mTaskCounter.set(0);
                                waitForLog();
                            }
                        } catch (InterruptedException e) {
                            // Semi fatal error.
                            // Interrupted
                            Thread.currentThread().interrupt();
                            // Reached only when listener is not null, since only load and
                            // onLogEvent can throw InterruptedException.
                            listener.remove();
                            mTaskCounter.set(0);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                // Semi fatal error.
                // New Log will be ignored.
                mTaskCounter.decrementAndGet();
            }
            // True is returned even when the submit was rejected, because the message was still
            // accepted by the counter check.
            return true;
        }
        return false;
    }

    /**
     * Unlike log tasks, listener changes ignore TASK_MAX and the logging flag, so they are always
     * queued.
     */
    private static boolean runSetListenerTask(ExecutorService executorService, final PclLog.Listener listener) {
        if (executorService != null) {
            mTaskCounter.incrementAndGet();
            try {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The current path is handed to a file listener before it is installed, so
                        // its first write goes to the configured directory.
                        if (listener instanceof FilePclLogListener) {
                            ((FilePclLogListener) listener).setPath(mPath.get());
                        }
                        // The previous listener is removed after the swap, so no log task sees a
                        // removed listener through mListener.
                        PclLog.Listener old = mListener.getAndSet(listener);
                        if (old != null) {
                            old.remove();
                        }
                        if (mTaskCounter.decrementAndGet() <= 0) {
                            mTaskCounter.set(0);
                            waitForLog();
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                // Semi fatal error.
                // New Listener will be ignored.
                mTaskCounter.decrementAndGet();
            }
            return true;
        }
        return false;
    }

    /**
     * The path is stored and pushed to the current file listener on the executor thread, in order
     * with listener changes and log tasks.
     */
    private static boolean runSetPathTask(ExecutorService executorService, final String path) {
        if (executorService != null && mTaskCounter != null) {
            mTaskCounter.incrementAndGet();
            try {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        mPath.set(path);
                        PclLog.Listener listener = mListener.get();
                        if (listener instanceof FilePclLogListener) {
                            ((FilePclLogListener) listener).setPath(path);
                        }
                        if (mTaskCounter.decrementAndGet() <= 0) {
                            mTaskCounter.set(0);
                            waitForLog();
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                // Semi fatal error.
                // New path will be ignored.
                mTaskCounter.decrementAndGet();
            }
            return true;
        }
        return false;
    }

    /**
     * Changer l'état d'activité de la classe et la journalisation.
     *
     * @param value Nouvel état.
     */
    public static void setLog(boolean value) {
        mLog.set(value);
    }

    /**
     * Changer l'écouteur des logs.
     *
     * @param listener {@link FilePclLogListener} ou {@link LogcatPclLogListener}.
     */
    public static void setLogListener(final PclLog.Listener listener) {
        runSetListenerTask(getExecutorService(), listener);
    }

    /**
     * Changer le chemin des logs fichiers.
     *
     * @param context Contexte de l'application.
     * @param path    Nouveau chemin.
     */
    public static void setLogPath(Context context, final String path) {
        String realPath = path;
        if (path == null) {
            // A null path falls back to the app-specific external files directory;
            // getExternalFilesDir can return null when that storage is unavailable.
            realPath = context.getExternalFilesDir(null).getAbsolutePath();
        }
        runSetPathTask(getExecutorService(), realPath);
    }

    /**
     * Attendre le traitement des logs (pour lire les logs).
     */
    private static void waitForLog() {
        try {
            int count = 0;
            int value = 0;
            // Polls every 100 ms up to TASK_MAX times, about 10 seconds, for new tasks before
            // shutting down.
            while (count < TASK_MAX) {
                Thread.sleep(100);
                value = mTaskCounter.get();
                if (value > 0) {
                    break;
                }
                ++count;
            }
            if (value <= 0) {
                // Clearing the reference first makes the next getExecutorService call build a
                // fresh executor.
                ExecutorService executorService = mExecutorService.getAndSet(null);
                if (executorService != null) {
                    // This task is queued before shutdown, so it still runs and releases the
                    // listener's resources.
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            PclLog.Listener listener = mListener.get();
                            if (listener != null) {
                                listener.remove();
                            }
                        }
                    });
                    executorService.shutdown();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Constructeur nécessaire pour éviter la construction d'une instance.
     */
    private PclLogManager() {
        // Constructeur privée et vide pour empêcher la construction d'une instance.
    }
}
