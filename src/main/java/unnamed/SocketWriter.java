/*
 * Runs a loop that writes one pending message at a time to the socket stream. ServerConnection
 * sets pending, raises hasPending and notifies, and the loop wakes, clears the flag, writes the
 * text and flushes. A write failure ends the loop; App's disconnect and reconnect then run, with
 * an alert shown between them.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Display;

import ru.zentedex.mobcatalog.MobileCatalog;

public final class SocketWriter implements Runnable {

    private OutputStream out;
    String pending = "";
    boolean hasPending = false;

    public SocketWriter(OutputStream out) {
        this.out = out;
    }

    public final void run() {
        try {
            while (true) {
                synchronized (this) {
                    // Waits only while nothing is pending, so a notify sent before this thread
                    // got here is not lost.
                    while (!hasPending) {
                        try {
                            this.wait();
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    }
                    // Cleared while the lock is still held, so a flag raised by a later message
                    // triggers one more write.
                    hasPending = false;
                }
                // String.getBytes() uses the platform's default encoding.
                out.write(pending.getBytes());
                out.flush();
            }
        } catch (IOException e) {
            App.instance.disconnect();
            ErrorAlert alert = new ErrorAlert(
                    "Произошёл обрыв соединения, попытка заново соединиться: " + e.getMessage());
            Display.getDisplay(MobileCatalog.inst).setCurrent(alert);
            App.instance.reconnect();
        }
    }
}
