package com.alnolix.pclutilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Classe d'écouteur de Journal enregistrant les logs dans des fichiers.
 */
class ThreadFilePclLogListener extends FilePclLogListener {

    /**
     * Nom du fichier de log de PCLUTILITIES.
     */
    private static final String PCL_UTIL_FILE_NAME = "PclUtilitiesLog.txt";

    /**
     * Nom de la sauvegarde du fichier de log de PCLUTILITIES.
     */
    private static final String PCL_UTIL_FILE_NAME_0 = "PclUtilitiesLog0.txt";

    /**
     * Tag des logs Android.
     */
    private static final String TAG = "PCLFileLog";

    /**
     * Classe et Thread d'écriture dans les log fichiers.
     */
    private LogFileThread mThread = null;

    /**
     * Adresse de sauvegarde des logs fichiers.
     */
    private AtomicReference<String> mPath = new AtomicReference<String>(null);

    /**
     * Constructeur vide
     */
    public ThreadFilePclLogListener() {
        // Constructeur du logger par défaut.
    }

    /**
     * Ecrire les fichiers de Log à chaque fois que le Thread est vivant et Sur Event Log
     *
     * @param log Message enregistré.
     * @throws InterruptedException Si l'attente du démarrage du Thread est interrompue.
     */
    @Override
    public void onLogEvent(PclLog.Log log) throws InterruptedException {
        // All logs are ignored after remove is called.
        // Tous les messages sont ignorés quand la méthode remove est appelée
        if (!mRemoved.get() && mPath.get() != null) {
            // The writer thread starts lazily and is restarted if it has died, for example after
            // an IO error.
            if (mThread == null || !mThread.isAlive()) {
                // The logs files are configured only when needed.
                // Les fichiers de log sont configurés uniquemet quand cela est nécessaire.
                mThread = new LogFileThread();
                mThread.start();
                // The short sleep gives the new thread time to open its writers; messages that
                // arrive before that are silently dropped by the null writer checks.
                Thread.currentThread().sleep(10);
            }
            // La Classique qui ecrit le message dans la fichier du Thread
            if (log.getTag().contains("PCLUTIL"))
                mThread.writePclUtilitiesFile(log.toString());
            else
                mThread.writePclServiceFile(log.toString());

        }
    }

    @Override
    public void remove() {
        super.remove();
        // Interrupting makes the thread leave its sleep, flush and close both files in its finally
        // block.
        if (mThread != null) {
            // The log file is closed
            // Le fichier de log est fermé
            mThread.interrupt();
            // Thread is not fonctionnal anymore.
            // Le Thread n'est plus fonctionnel.
            mThread = null;
        }
    }

    /**
     * Configurer le chemin du fichier de logs.
     *
     * @param path Chemin du fichier de logs.
     * @return Le logger.
     */
    @Override
    public ThreadFilePclLogListener setPath(String path) {
        mPath.set(path);
        return this;
    }

    /**
     * Thread d'écriture synchronisée dans les fichiers de log.
     */
    public class LogFileThread extends Thread {
        /**
         * Classe utilisée pour l'écriture des fichiers.
         */
        private FileWriter mPclServiceFileWriter = null;
        /**
         * Each writer has its own lock, so writing one file never blocks on the other file's flush
         * or rotation.
         */
        private FileWriter mPclUtilitiesFileWriter = null;
        private final Object mPclServiceLock = new Object();
        private final Object mPclUtilitiesLock = new Object();

        /**
         * Methode qui renomme le  fichier normal en fichier sauvegarde, efface l'ancien sauvegarde
         * et créer un nouveau fichier normal
         *
         * @param file        Fihier à renomer
         * @param newFileName Nouveau nom du fichier à créer
         * @param OldFileName Ancien nom de fichier qui sera effacé
         * @return le nouveau fichier si renommé et créé avec succès, ou Ancien fichier si il y a eu problème
         */
        public File changeLogFile(File file, String newFileName, String OldFileName) {
            // Effacer ou remplacer l'ancien fichier de sauvegarde.
            File fileback = new File(file.getParent(), OldFileName);
            // Any existing backup is deleted first, since renameTo can fail when the target
            // exists.
            fileback.delete();
            // Sauvegarder l'ancien fichier de log.
            if (file.renameTo(fileback)) {
                // When the rename fails, the original file is returned and the caller keeps
                // appending to it.
                file = new File(file.getParent(), newFileName);
                // Création du fichier de Log fichier.
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    // Impossible de créer le fichier (limitation d'Android).
                }
            }
            return file;
        }

        /**
         * Lancer le  thread  qui est sya=ynchronisé.
         */
        @Override
        public void run() {
            try {
                // The path is read once at start, so a later setPath applies only after the thread
                // restarts.
                String path = mPath.get();
                File PclUtilitiesLogFile = new File(path, PCL_UTIL_FILE_NAME);
                if (!PclUtilitiesLogFile.exists()) {
                    PclUtilitiesLogFile.createNewFile();
                }
                // Both writers open in append mode, so logs from earlier runs are kept until
                // rotation.
                mPclUtilitiesFileWriter = new FileWriter(PclUtilitiesLogFile, true);
                File PclServiceLogFile = new File(path, "PclServiceLog.txt");
                if (!PclServiceLogFile.exists()) {
                    PclServiceLogFile.createNewFile();
                }
                mPclServiceFileWriter = new FileWriter(PclServiceLogFile, true);

                // Each pass flushes both buffers roughly once a second and rotates a file past 1
                // MiB (1,048,576 bytes).
                while (!mRemoved.get()) {
                    // Thread en attente passive.
                    Thread.sleep(1000);
                    // Nettoyage du buffer.
                    synchronized (mPclServiceLock) {
                        mPclServiceFileWriter.flush();
                        if (PclServiceLogFile.length() > 1024 * 1024) {
                            mPclServiceFileWriter.close();
                            PclServiceLogFile = changeLogFile(PclServiceLogFile, "PclServiceLog.txt", "PclServiceLog0.txt");
                            // After rotation the writer appends, to the freshly created empty file
                            // or, when the rename failed, to the original one.
                            mPclServiceFileWriter = new FileWriter(PclServiceLogFile, true);
                        }
                    }
                    synchronized (mPclUtilitiesLock) {
                        mPclUtilitiesFileWriter.flush();
                        if (PclUtilitiesLogFile.length() > 1024 * 1024) {
                            mPclUtilitiesFileWriter.close();
                            PclUtilitiesLogFile = changeLogFile(PclUtilitiesLogFile, PCL_UTIL_FILE_NAME, PCL_UTIL_FILE_NAME_0);
                            mPclUtilitiesFileWriter = new FileWriter(PclUtilitiesLogFile, true);
                        }
                    }

                }
            } catch (InterruptedException e) {
                // An interrupt or IO error only ends the thread.
            } catch (IOException e) {
            } finally {
                // Sortie du Thread.
                synchronized (mPclServiceLock) {
                    if (mPclServiceFileWriter != null) {
                        try {
                            mPclServiceFileWriter.flush();
                            mPclServiceFileWriter.close();
                        } catch (IOException e) {
                            // Close failed.
                        } finally {
                            // Null makes later writes no-ops instead of failing on a closed
                            // writer.
                            mPclServiceFileWriter = null;
                        }
                    }
                }
                synchronized (mPclUtilitiesLock) {
                    if (mPclUtilitiesFileWriter != null) {
                        try {
                            mPclUtilitiesFileWriter.flush();
                            mPclUtilitiesFileWriter.close();
                        } catch (IOException e) {
                            // Close failed.
                        } finally {
                            mPclUtilitiesFileWriter = null;
                        }
                    }
                }
            }
        }

        /**
         * Enregistrer un message dret dans le fichier de log.
         *
         * @param message Message à enregistrer.
         */
        public void writePclServiceFile(String message) {
            synchronized (mPclServiceLock) {
                if (mPclServiceFileWriter != null) {
                    try {
                        mPclServiceFileWriter.write(message);
                        // Each entry ends with CRLF.
                        String newLine = "\r\n";
                        mPclServiceFileWriter.write(newLine);
                    } catch (IOException e) {
                        // Not writable.
                    }
                }
            }
        }

        public void writePclUtilitiesFile(String message) {
            synchronized (mPclUtilitiesLock) {
                if (mPclUtilitiesFileWriter != null) {
                    try {
                        mPclUtilitiesFileWriter.write(message);
                        String newLine = "\r\n";
                        mPclUtilitiesFileWriter.write(newLine);
                    } catch (IOException e) {
                        // Not writable.
                    }
                }
            }
        }
    }
}
