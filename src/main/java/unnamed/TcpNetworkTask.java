/*
 * Runs one TCP session on the AsyncTask background thread. In server mode it binds the port and
 * waits for one incoming connection; in client mode it connects to a fixed host. It then reads
 * into a buffer of msgLen bytes until the input stream field becomes null. closeStreams closes and
 * nulls the streams and sockets, so calling it from the loop or from outside ends the session.
 * doInBackground returns false when opening the socket or its streams fails, and true otherwise.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Task that opens a TCP connection, as server or as client, and reads from it.
 */
public class TcpNetworkTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Set either by the client connect or by accept() in server mode, and cleared by closeStreams.
     */
    public Socket mmTcpSocket = null;
    public ServerSocket mmTcpServerSocket = null;
    public InputStream mmTcpInStream = null;
    public OutputStream mmTcpOutStream = null;
    public int msgLen;
    public int port;
    public boolean isServer;
    public boolean run;

    /**
     * msglen sets the read buffer size, which is kept in msgLen.
     */
    public TcpNetworkTask(int port, int msglen, int nmsg, boolean server) {
        this.port = port;
        msgLen = msglen;
        isServer = server;

    }

    /**
     * Each resource is closed, its errors are printed and ignored, and its field is set to null,
     * so a second call does nothing. The output stream is closed while holding its own monitor.
     */
    public void closeStreams() {
        Logger.log("MPOS_LITE_MSG", "CHIAMATA closeStreams ");
        if (mmTcpInStream != null) {
            Logger.log("MPOS_LITE_MSG", "CHIAMATA closeStreams: mmTcpInStream != NULL ");
            try {
                mmTcpInStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mmTcpInStream = null;
        }

        if (mmTcpOutStream != null) {
            Logger.log("MPOS_LITE_MSG", "CHIAMATA closeStreams: mmTcpOutStream != NULL ");
            synchronized (mmTcpOutStream) {
                try {
                    mmTcpOutStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mmTcpOutStream = null;
            }
        }

        if (mmTcpSocket != null) {
            Logger.log("MPOS_LITE_MSG", "CHIAMATA closeStreams: mmTcpSocket != NULL ");
            try {
                mmTcpSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mmTcpSocket = null;
        }
        if (mmTcpServerSocket != null) {
            Logger.log("MPOS_LITE_MSG", "CHIAMATA closeStreams: mmTcpServerSocket != NULL ");
            try {
                mmTcpServerSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mmTcpServerSocket = null;
        }
    }

    public void handleEvent(TransportEvent ev) {
    }

    @Override
    public Boolean doInBackground(Void... params) {
        try {
            Logger.log("MPOS_LITE_MSG", "TcpThread: Started");
            // Filled with 0, 1, 2 and so on, cast to byte, so values past 127 wrap: index 200
            // holds -56. A negative msgLen throws here, and the outer catch then returns true.
            byte[] buffer = new byte[msgLen];
            Logger.log("MPOS_LITE_MSG", "Start NetworkTask...");
            int i = 0;
            while (i < msgLen) {
                buffer[i] = (byte) i;
                i++;
            }

            run = true;
            try {

                if (isServer) {
                    Logger.log("MPOS_LITE_MSG", "TcpThread: Waiting for connection...");

                    mmTcpServerSocket = new ServerSocket();
                    // Address reuse is set before bind, which is when it takes effect. This lets
                    // the port be bound again soon after an earlier socket on it has closed.
                    mmTcpServerSocket.setReuseAddress(true);
                    mmTcpServerSocket.bind(new InetSocketAddress(port));

                } else {
                    Logger.log("MPOS_LITE_MSG", "TcpThread: Connecting...");

                    // Connects at once to a fixed address; an unresolvable host or a failed
                    // connection returns false.
                    mmTcpSocket = new Socket("1.1.1.2", port);
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                Logger.log("MPOS_LITE_MSG", "ERRORE: TcpThread: UnknownHostException");
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log("MPOS_LITE_MSG", "ERRORE: TcpThread: IOException");
                return false;
            }

            if (isServer) {
                try {
                    Logger.log("MPOS_LITE_MSG", "tcpSocket waits that the connection is opened");
                    if (mmTcpServerSocket != null) {
                        // Blocks until one client connects. If accept fails, the server socket is
                        // closed and mmTcpSocket stays null, so reading is skipped and the method
                        // still returns true.
                        mmTcpSocket = mmTcpServerSocket.accept();
                    }
                } catch (IOException e1) {
                    Logger.log("MPOS_LITE_MSG", "ERRORE: tcpSocket waits that the connection is opened");
                    e1.printStackTrace();
                    try {
                        Logger.log("MPOS_LITE_MSG", "tcpSocket the connection is not opened");
                        if (mmTcpServerSocket != null) {
                            mmTcpServerSocket.close();
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            if (mmTcpSocket != null) {
                Logger.log("MPOS_LITE_MSG", "Try to connect TcpThread: " + "Connected");
                try {
                    // If either stream cannot be obtained, the socket is closed and the task
                    // returns false.
                    mmTcpInStream = mmTcpSocket.getInputStream();
                    mmTcpOutStream = mmTcpSocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log("MPOS_LITE_MSG", "TcpThread: IOException");
                    try {
                        mmTcpSocket.close();
                    } catch (IOException ee) {
                        ee.printStackTrace();
                    }
                    return false;
                }

                Logger.log("MPOS_LITE_MSG", "TcpThread: " + "CONNECTED!!!!");
                while (run) {
                    // Cancellation is only seen here, between runs of the inner read loop. A
                    // blocked read ends instead when closeStreams closes the socket, which makes
                    // that read throw.
                    if (isCancelled()) {
                        Logger.log("MPOS_LITE_MSG", String.format("TcpThread: Cancelled"));
                        closeStreams();
                        break;
                    }
                    if (mmTcpInStream == null)
                        break;
                    try {
                        // Read until the input stream is released, a read fails or the peer closes
                        while (true) {
                            // Copied to a local so the null check and the read use the same stream
                            // even if closeStreams clears the field in the meantime.
                            InputStream in = mmTcpInStream;
                            if (in == null) {
                                break;
                            }
                            // A negative count means the peer closed the connection. Resources are
                            // released, and both loops end because the input stream field is now
                            // null.
                            if (in.read(buffer) < 0) {
                                closeStreams();
                                break;
                            }
                            byte len = buffer[1];
                        }

                    } catch (Exception e) {
                        Logger.log("MPOS_LITE_MSG", "ERRORE: TcpThread: IOException(read)");
                        e.printStackTrace();
                        closeStreams();
                    }
                }

            }

            // Also reached after a failed accept or once the read loops end.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
