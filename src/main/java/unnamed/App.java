/*
 * Owns the single socket to the catalog server. connect opens it at the address from AppPrefs and
 * starts a reader thread and a writer thread. sendMessage hands one string to the writer and wakes
 * it. disconnect closes everything and nulls the fields, after which sendMessage drops messages
 * until connect runs again.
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

/**
 * The long-lived connection to the catalog server: requests go out through a SocketWriter and the
 * replies come in through a StreamReader, each on its own thread.
 */
public final class App {
    public static App instance;
    public StreamConnection connection;
    private InputStream input;
    private OutputStream output;
    private SocketWriter writer;
    /**
     * Total bytes reported through onBytesReceived. getSizeKb divides by 1024 and rounds down, so
     * 1500 bytes reads as 1.
     */
    private int bytesReceived = 0;

    public App() {
        instance = this;
    }

    public final void connect() {
        try {
            connection = (StreamConnection) Connector.open(AppPrefs.instance.getServerAddress(), Connector.READ_WRITE);
            output = connection.openOutputStream();
            input = connection.openInputStream();
            writer = new SocketWriter(output);
            new Thread(new StreamReader(input)).start();
            new Thread(writer).start();
            try {
                // Gives the writer thread time to start, as ServerConnection does.
                Thread.sleep(200);
            } catch (InterruptedException ie) {
                System.err.println("own:: Interrupted: " + ie.getMessage());
            }
        } catch (IOException e) {
            // Clears whatever opened before the failure, so no half-open stream or writer remains,
            // then tells the user.
            disconnect();
            ErrorAlert alert = new ErrorAlert("Неудаётся подключиться к серверу: " + e.getMessage());
            Display.getDisplay(MobileCatalog.inst).setCurrent(alert);
        }
    }

    public final void sendMessage(String message) {
        // With no writer, before connect or after disconnect, the message is dropped without
        // notice.
        if (writer == null) {
            return;
        }
        System.out.println("send " + message);
        writer.pending = message;
        // notify needs the writer's monitor held, or it throws IllegalMonitorStateException.
        // hasPending is set under the same lock.
        synchronized (writer) {
            writer.hasPending = true;
            writer.notify();
        }
    }

    public final void disconnect() {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        // The fields are nulled even if a close threw, so isConnected turns false and sendMessage
        // stops handing messages on.
        input = null;
        output = null;
        connection = null;
        writer = null;
    }

    public final void reconnect() {
        disconnect();
        connect();
    }

    public final void onConnectionLost() {
        reconnect();
    }

    /** Screens that wait for a reply on the lost connection stop waiting. */
    public final void hideLoading() {
        CategoryScreen.instance.loading = false;
        SubcategoryScreen.instance.loading = false;
        ListScreen.instance.loading = false;
        VacancyListScreen.instance.loading = false;
        AdListScreen.instance.loading = false;
        Navigator.instance.repaint();
    }

    public final void onBytesReceived(int count) {
        bytesReceived += count;
    }

    public final int getSizeKb() {
        return bytesReceived / 1024;
    }
}
