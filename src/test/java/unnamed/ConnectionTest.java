/*
 * Checks connection loss and the writer thread. Dropping the server's connections must bring up an
 * ErrorAlert, clear a screen's loading flag and open a new connection whose requests still get
 * replies, and each alert command must return to its own screen. A second test builds an App with
 * its own SocketWriter over a byte buffer to show that a message queued before the writer thread
 * starts is still written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class ConnectionTest extends MidletHarness {

    /**
     * Fires the command read from the alert's private field, then waits until the display shows
     * the Navigator canvas again.
     */
    private static void choose(final ErrorAlert alert, String command) throws Exception {
        alert.commandAction((Command) get(alert, command), alert);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return current() == Navigator.instance;
            }
        });
    }

    /**
     * Remembers the connection count, drops the connections, and waits for both the alert and
     * exactly one new connection.
     */
    private static ErrorAlert dropConnection() throws Exception {
        final int connections = server.connectionCount();
        server.dropConnections();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return current() instanceof ErrorAlert && server.connectionCount() == connections + 1;
            }
        });
        return (ErrorAlert) current();
    }

    @Test
    public void aLostConnectionBringsTheAlertAndANewConnection() throws Exception {
        waitRequests(1);
        press(RIGHT_SOFT);
        assertSame(LocationScreen.instance, Navigator.instance.currentScreen);
        // Set by hand so the check after the drop can see the flag cleared.
        CategoryScreen.instance.loading = true;

        ErrorAlert alert = dropConnection();
        assertFalse(CategoryScreen.instance.loading);
        choose(alert, "backCommand");
        assertSame(LocationScreen.instance, Navigator.instance.currentScreen);

        // the new connection carries the requests and their replies
        press(FIRE);
        assertEquals("<region></region>", waitRequests(2));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.TRUE.equals(get(LocationScreen.instance, "editing"));
            }
        });

        alert = dropConnection();
        choose(alert, "mainMenuCommand");
        assertSame(MainMenu.instance, Navigator.instance.currentScreen);
    }

    @Test
    public void aMessageSentBeforeTheWriterThreadWaitsIsStillSent() throws Exception {
        App live = App.instance;
        // The live App.instance is saved before the constructor and put back after it, so the
        // running MIDlet keeps using its own App.
        App app = new App();
        App.instance = live;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SocketWriter writer = new SocketWriter(out);
        Field field = App.class.getDeclaredField("writer");
        field.setAccessible(true);
        field.set(app, writer);
        // The message is queued before the writer thread starts, which is the order under test.
        app.sendMessage("<news></news>");
        new Thread(writer).start();
        waitUntil(() -> out.size() > 0);
        assertEquals("<news></news>", out.toString());
    }
}
