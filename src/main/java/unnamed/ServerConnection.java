/*
 * Opens a stream connection to the server address from AppPrefs, runs a SocketReader and a
 * SocketWriter on their own threads and sends the message given at construction. run blocks in
 * Connector.open until the socket is up or fails; a failure is shown as an ErrorAlert. The count
 * getters read the reader's fields and return 0 until run has created the reader. close releases
 * the input, the output and the connection, in that order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;

import ru.zentedex.mobcatalog.AppPrefs;
import ru.zentedex.mobcatalog.MobileCatalog;

public final class ServerConnection implements Runnable {

    /**
     * The latest created connection; each new construction replaces it.
     */
    public static ServerConnection instance;
    public int target = 0;
    public InputStream input;
    private StreamConnection connection;
    private OutputStream output;
    private SocketReader reader;
    private SocketWriter writer;
    private String message;

    public ServerConnection(String message, int target) {
        instance = this;
        this.target = target;
        // The message is only stored here; run sends it once the streams are open and both threads
        // have started.
        this.message = message;
    }

    public final void run() {
        try {
            CatalogRenderer.setFullScreen(Navigator.instance, false);
            // Full-screen mode is turned off while the socket opens and turned back on after it,
            // or after it fails.
            connection = (StreamConnection) Connector.open(AppPrefs.instance.getServerAddress(), Connector.READ_WRITE);
            CatalogRenderer.setFullScreen(Navigator.instance, true);
            output = connection.openOutputStream();
            input = connection.openInputStream();

            reader = new SocketReader(this);
            writer = new SocketWriter(output);

            new Thread(reader).start();
            new Thread(writer).start();

            try {
                // Gives the writer thread time to start; a message sent before it waits is kept
                // pending and sent when it gets there.
                Thread.sleep(200);
            } catch (InterruptedException ie) {
                System.err.println("own:: Interrupted: " + ie.getMessage());
            }

            sendMessage(message);

        } catch (IOException e) {
            // Full-screen mode is restored on failure too, because the call that follows a
            // successful open was skipped.
            CatalogRenderer.setFullScreen(Navigator.instance, true);
            ErrorAlert alert = new ErrorAlert("Неудаётся подключиться к серверу: " + e.getMessage());
            Display.getDisplay(MobileCatalog.inst).setCurrent(alert);
        }
    }

    public final void close() {
        try {
            // Each resource is set to null after closing, so a second call to close skips it.
            if (input != null) {
                input.close();
                input = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    private void sendMessage(String message) {
        System.out.println("send " + message);
        // pending is set first, then the flag is raised and the writer woken while holding its
        // monitor, as notify requires.
        writer.pending = message;
        synchronized (writer) {
            writer.hasPending = true;
            writer.notify();
        }
    }

    /**
     * Returns 0 until run has created the reader.
     */
    public final int getBatchCount() {
        if (reader != null) {
            return reader.batchCount;
        } else {
            return 0;
        }
    }

    public final int getTotalCount() {
        if (reader != null) {
            return reader.totalCount;
        } else {
            return 0;
        }
    }
}
