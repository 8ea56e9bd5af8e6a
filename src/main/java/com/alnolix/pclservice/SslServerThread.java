/*
 * Terminates TLS connections on m_sslPort and relays the decrypted client bytes to an
 * SslToIpBridgeThread that works with m_tcpPort. run() repeats a cycle: initSslContext builds the
 * SSLContext and m_factory from the key store and optional trust store, createSslServerSocket
 * binds with that factory, and an accept loop serves one client at a time. For each client, a
 * bridge thread is started with a reference to this object, and run copies reads from m_is into
 * the bridge's m_os. notifySSL broadcasts an intent whenever the combined load-and-handshake
 * validity changes. setSocketRunning(false) ends every loop, which poll the volatile flag between
 * socket timeouts.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnolix.pclutilities.PclLog;
import com.alnolix.pclutilities.SslObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

/**
 * Single-use worker thread; the public socket and stream fields are the state it shares with the
 * bridge thread it starts.
 */
class SslServerThread extends Thread {

    /**
     * Only INVALID_LOAD and CONNECTED change the outcome in notifySSL; every other value counts as
     * a loaded context without a valid handshake.
     */
    public enum SslState {
        CERT_TO_LOAD, INVALID_LOAD, TO_CONNECT, HANDSHAKE_INVALID, CONNECTED
    }

    private static final String TAG = "PCLSERVICELIB_2.20.00";
    /**
     * Together with mSslLoadValid, holds the last state given to notifySSL, so a broadcast is sent
     * only when the combined result changes.
     */
    private boolean mSslHandShakeValid = false;
    private boolean mSslLoadValid = false;
    /**
     * The m_mutualAuthentication.
     */
    private boolean m_mutualAuthentication;
    /**
     * The m_sslKeyStore.
     */
    private SslObject m_sslKeyStore;
    /**
     * The m_sslTrustStore.
     */
    private SslObject m_sslTrustStore;
    /**
     * The m_sslPort.
     */
    public int m_sslPort;
    /**
     * The m_tcpPort.
     */
    private int m_tcpPort;
    /**
     * The m_factory.
     */
    private SSLServerSocketFactory m_factory;
    /**
     * The m_sslServerSocket.
     */
    public SSLServerSocket m_sslServerSocket = null;
    /**
     * The m_sslSocket.
     */
    public SSLSocket m_sslSocket = null;
    /**
     * data out stream.
     */
    public DataOutputStream m_os;
    /**
     * data in stream.
     */
    public DataInputStream m_is;
    /**
     * The m_context.
     */
    public Context m_context;
    /**
     * The m_socketRunning.
     */
    private volatile Boolean m_socketRunning = Boolean.TRUE;

    /**
     * A non-null trust store switches on required client certificates. m_factory stays null until
     * initSslContext succeeds, so createSslServerSocket must not run before it.
     */
    public SslServerThread(Context context, SslObject keyStore, int sslPort, int tcpPort, SslObject trustStore) {
        m_context = context;
        m_sslKeyStore = keyStore;
        m_sslTrustStore = trustStore;
        if (m_sslTrustStore != null) {
            PclLog.d(TAG, "Mutual Authentification required");
            m_mutualAuthentication = true;
        } else {
            m_mutualAuthentication = false;
        }
        m_factory = null;
        m_sslPort = sslPort;
        m_tcpPort = tcpPort;
    }

    /**
     * Clean.
     */
    private void clean() {

        // Closes the client streams and socket before the listening socket. Each failure is logged
        // and swallowed, so every close is attempted. The fields keep their references after
        // closing.
        closeStreams();
        closeSocket();
        try {
            if (m_sslServerSocket != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE sslServerSocket", m_sslPort));
                m_sslServerSocket.close();
            }
        } catch (IOException e) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException", m_sslPort) + Log.getStackTraceString(e));
        }
    }

    /**
     * Close socket.
     */
    private void closeSocket() {
        try {
            if (m_sslSocket != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE sslSocket", m_sslPort));
                m_sslSocket.close();
            }
        } catch (IOException e) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort) + Log.getStackTraceString(e));
        }
    }

    /**
     * Close streams.
     */
    private void closeStreams() {
        try {
            if (m_os != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE os", m_sslPort));
                m_os.close();
            }
        } catch (IOException e) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort) + Log.getStackTraceString(e));
        }

        try {
            if (m_is != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE is", m_sslPort));
                m_is.close();
            }
        } catch (IOException e) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException", m_sslPort) + Log.getStackTraceString(e));
        }
    }

    /**
     * Creates the ssl server socket.
     *
     * @return true, if successful
     */
    private boolean createSslServerSocket() {

        // Loops only to retry a port that is still in use: a BindException closes the half-made
        // socket, waits 1 s and tries again until m_socketRunning turns false. Any other
        // exception, including a null m_factory, returns false at once.
        while (m_socketRunning) {
            PclLog.d(TAG, getClass().getName() + String.format("(%d) CREATE sslServerSocket", m_sslPort));
            try {
                m_sslServerSocket = (SSLServerSocket) m_factory.createServerSocket();
                // Limits the server to TLS 1.0 through 1.2, whatever the provider enables by
                // default.
                String[] enabledProtocols = {"TLSv1", "TLSv1.1", "TLSv1.2"};
                m_sslServerSocket.setEnabledProtocols(enabledProtocols);
                m_sslServerSocket.setNeedClientAuth(m_mutualAuthentication);
                // Must be set before bind to take effect; it lets a port left in TIME_WAIT by the
                // previous cycle be bound again.
                m_sslServerSocket.setReuseAddress(true);
                // accept() gives up after 1 s, so the accept loop in run can recheck
                // m_socketRunning.
                m_sslServerSocket.setSoTimeout(1000);
                m_sslServerSocket.bind(new InetSocketAddress(m_sslPort));

                return true;
            } catch (BindException e) {
                PclLog.e(TAG, getClass().getName() + String.format("(%d) createSslServerSocket BindException: ", m_sslPort) + Log.getStackTraceString(e));
                try {
                    if (m_sslServerSocket != null) {
                        m_sslServerSocket.close();
                    }
                } catch (IOException e1) {
                    PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort) + Log.getStackTraceString(e1));
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    PclLog.i(TAG, e1.getMessage());
                }
            } catch (Exception e) {
                PclLog.e(TAG, getClass().getName() + String.format("(%d) createSslServerSocket Exception: ", m_sslPort) + Log.getStackTraceString(e));
                return false;
            }

        }
        PclLog.w(TAG, getClass().getName() + String.format("(%d) createSslServerSocket aborted", m_sslPort));
        return false;
    }

    /**
     * Inits the SSL context.
     *
     * @return true, if successful
     */
    private boolean initSslContext() {
        try {
            // The key store comes from an absolute path when one is given, otherwise from the
            // private files of another installed package. Only FileNotFoundException,
            // KeyStoreException, certificate-date errors and NullPointerException also broadcast
            // INVALID_LOAD. Every failure is rethrown, logged at the outer catch and reported as
            // false.
            SSLContext context = SSLContext.getInstance("TLS");
            KeyManagerFactory mKeyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KeyStore mKeystore = KeyStore.getInstance("PKCS12");
            // Left null when there is no trust store; SSLContext.init then falls back to the
            // platform's default trust managers.
            X509TrustManager[] trustManagers = null;

            FileInputStream fins = null;
            try {
                if (m_sslKeyStore.getPath() != null) {
                    fins = new FileInputStream(m_sslKeyStore.getPath());
                } else {
                    fins = m_context.createPackageContext(m_sslKeyStore.getPackage(), 0).openFileInput(m_sslKeyStore.getName());
                }
                mKeystore.load(fins, m_sslKeyStore.getPassword().toCharArray());
                // The store password is also used as the password of the private keys.
                mKeyManagerFactory.init(mKeystore, m_sslKeyStore.getPassword().toCharArray());

                Enumeration<String> aliasEnum = mKeystore.aliases();
                // The do-while calls nextElement before testing hasMoreElements. An empty key
                // store therefore throws NoSuchElementException, which reaches the generic catch
                // and fails without an INVALID_LOAD broadcast. One expired or not-yet-valid
                // certificate under any alias rejects the whole store.
                do {
                    X509Certificate clientCert = (X509Certificate) mKeystore.getCertificate(aliasEnum.nextElement());
                    clientCert.checkValidity();
                } while (aliasEnum.hasMoreElements());
            } catch (FileNotFoundException | KeyStoreException | CertificateNotYetValidException | CertificateExpiredException
                    | NullPointerException exc) {
                notifySSL(SslState.INVALID_LOAD);
                throw new Exception(exc);
            } catch (Exception exc) {
                throw new Exception(exc);
            } finally {
                if (fins != null) {
                    try {
                        fins.close();
                    } catch (IOException e) {
                        PclLog.w(TAG, e);
                        // do not break program behaviour
                    }
                }
            }

            if (m_sslTrustStore != null) {

                FileInputStream instream = null;
                try {
                    if (m_sslTrustStore.getPath() != null) {
                        instream = new FileInputStream(m_sslTrustStore.getPath());
                    } else {
                        instream = m_context.createPackageContext(m_sslTrustStore.getPackage(), 0).openFileInput(m_sslTrustStore.getName());
                    }
                    // The trust store stream is handed to PCLTrustManager, and the finally block
                    // closes it right after that constructor returns.
                    trustManagers = new X509TrustManager[] { new PCLTrustManager(instream) };
                } catch (FileNotFoundException | KeyStoreException | CertificateNotYetValidException | CertificateExpiredException
                        | NullPointerException | NoSuchAlgorithmException exc) {
                    notifySSL(SslState.INVALID_LOAD);
                    throw new Exception(exc);
                } catch (Exception exc) {
                    PclLog.w(TAG, exc);
                    throw new Exception(exc);
                } finally {
                    if (instream != null) {
                        try {
                            instream.close();
                        } catch (IOException e) {
                            PclLog.w(TAG, e);
                            // do not break program behaviour
                        }
                    }
                }
            }
            // Uses a fresh SecureRandom; the factory built here is what createSslServerSocket
            // binds with.
            context.init(mKeyManagerFactory.getKeyManagers(), trustManagers, new SecureRandom());
            m_factory = context.getServerSocketFactory();

            notifySSL(SslState.TO_CONNECT);
            return true;
        } catch (Exception e) {
            PclLog.w(TAG, getClass().getName() + String.format("(%d) initSslContext Exception: ", m_sslPort) + Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Gets the socket running.
     *
     * @return the socket running
     */
    public Boolean getSocketRunning() {
        return m_socketRunning;
    }

    /**
     * The combined flag is true only for CONNECTED, since CONNECTED is never INVALID_LOAD. With no
     * earlier state (both false), TO_CONNECT sends nothing. After CONNECTED, a later TO_CONNECT
     * compares false with true and broadcasts SSL_STATE=false. A following HANDSHAKE_INVALID
     * compares false with false and sends nothing.
     */
    public void notifySSL(SslState sslState) {
        PclLog.w(TAG, getClass().getName() + String.format("(%d) notifySSL %s", m_sslPort, sslState.toString()));
        Intent newIntent = new Intent();
        newIntent.setAction("com.alnolix.pclservice.intent.action.SSL_NOTIFY");
        boolean sslLoadSetValid = sslState != SslState.INVALID_LOAD;
        boolean sslHandShakeSetValid = sslState == SslState.CONNECTED;
        if ((sslLoadSetValid && sslHandShakeSetValid) != (mSslLoadValid && mSslHandShakeValid)) {

            newIntent.putExtra("SSL_STATE", sslLoadSetValid && sslHandShakeSetValid);
            m_context.sendBroadcast(newIntent);
        }
        // The stored flags are updated even when no broadcast was sent, so the next call compares
        // against this one.
        mSslLoadValid = sslLoadSetValid;
        mSslHandShakeValid = sslHandShakeSetValid;
    }

    @SuppressWarnings("resource")
    @Override
    public void run() {
        PclLog.d(TAG, getClass().getName() + String.format("(%d) START THREAD", m_sslPort));
        // Each pass rebuilds the SSL context, so the certificate files are read again. If either
        // setup step fails, the thread ends at once without clean().
        while (m_socketRunning) {

            if (!initSslContext()) {
                return;
            }
            if (!createSslServerSocket()) {
                return;
            }

            // The timeout expired or the socket was interrupted,
            // so clean the server socket and recreate it in waiting more time.
            closeblock: while (m_socketRunning) {
                try {
                    // Blocks for at most 1 s because of the server socket timeout.
                    m_sslSocket = (SSLSocket) m_sslServerSocket.accept();
                } catch (SocketTimeoutException e) {
                    // A timeout is routine and only loops back to check m_socketRunning.
                    continue;
                } catch (Exception e) {
                    PclLog.w(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
                    // Any other accept failure leaves the accept loop. The outer loop then cleans
                    // up and rebuilds the context and server socket.
                    break closeblock;
                }

                PclLog.d(TAG, getClass().getName() + String.format("(%d) ACCEPTED", m_sslPort));

                try {
                    // With a 5 s read timeout, the copy loop below wakes regularly to check the
                    // running flag and whether the bridge is alive.
                    m_sslSocket.setSoTimeout(5000);
                    m_os = new DataOutputStream(m_sslSocket.getOutputStream());
                    m_is = new DataInputStream(m_sslSocket.getInputStream());
                } catch (SSLHandshakeException e) {
                    PclLog.w(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
                    // A handshake failure is broadcast, and the accept loop is left rather than
                    // retried. After clean() and a 500 ms pause, the outer loop reloads the
                    // certificates.
                    notifySSL(SslState.HANDSHAKE_INVALID);
                    closeStreams();
                    closeSocket();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        // interrupted while waiting, go on
                    }
                    break;
                } catch (Exception e) {
                    PclLog.i(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
                    closeStreams();
                    closeSocket();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        // interrupted while waiting, go on
                    }
                    // Other setup errors drop only this client; the same server socket keeps
                    // accepting after a 1 s pause.
                    continue;
                }

                if (m_sslSocket != null) {
                    notifySSL(SslState.CONNECTED);
                }

                PclLog.d(TAG, getClass().getName() + String.format("(%d) START BRIDGE on port %d", m_sslPort, m_tcpPort));

                // The bridge thread receives this object and the TCP port.
                SslToIpBridgeThread bridgeThread = new SslToIpBridgeThread(m_tcpPort, this);
                bridgeThread.start();

                // Copies in chunks of up to 1024 bytes and forwards a chunk only when the bridge
                // has an output stream and the read returned data. When the bridge thread ends,
                // the loop exits without closing this client, and the accept loop goes on.
                while (m_socketRunning && m_sslSocket != null && bridgeThread.isAlive()) {
                    byte[] buffer = new byte[1024];
                    int len;
                    try {
                        len = m_is.read(buffer);
                        // read returns -1 when the TLS peer has closed its side. Throwing sends
                        // that case into the shutdown path below.
                        if (len < 0) {
                            PclLog.d(TAG, getClass().getName() + String.format("(%d) READ len=%d", m_sslPort, len));
                            throw new Exception();
                        }
                        if (null != bridgeThread.m_os && len > 0) {
                            bridgeThread.m_os.write(buffer, 0, len);
                        }

                    } catch (SocketTimeoutException e) {
                        // loop back to allow thread interruption to happen
                    } catch (Exception e) {
                        // Any read or write failure, or an end of stream, closes the bridge's
                        // input stream and interrupts the bridge to stop it. It also closes this
                        // client's streams and socket, then goes back to accept the next client.
                        PclLog.i(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
                        try {
                            if (null != bridgeThread.m_is) {
                                bridgeThread.m_is.close();
                            }
                        } catch (Exception e1) {
                            PclLog.e(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e1));
                        }
                        PclLog.d(TAG, getClass().getName() + String.format("(%d) INTERRUPT bridgeThread", m_sslPort));
                        bridgeThread.interrupt();
                        closeStreams();
                        closeSocket();
                        break;
                    }
                }

                PclLog.d(TAG, getClass().getName() + String.format("(%d) STOP BRIDGE", m_sslPort));

            }
            // Runs after the accept loop has ended; the 500 ms pause stops a failing setup from
            // spinning. If the sleep is interrupted, interrupt() sets the flag again, because
            // catching InterruptedException clears it.
            clean();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) %s", m_sslPort, e.getMessage()));
                interrupt();
            }
        }

        PclLog.d(TAG, getClass().getName() + String.format("(%d) STOP THREAD", m_sslPort));
    }

    /**
     * @param socketRunning
     *            the socketRunning to set
     */
    public void setSocketRunning(Boolean socketRunning) {
        // The volatile write is seen by every loop in run. Thread.interrupt does not unblock plain
        // socket accept or read calls, so those notice the stop only after their 1 s or 5 s
        // timeouts. The interrupt does cut short the sleeps.
        m_socketRunning = socketRunning;
        if (!socketRunning) {
            interrupt();
        }
    }
}
