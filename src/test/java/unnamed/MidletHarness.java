package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import ru.zentedex.mobcatalog.MobileCatalog;
import stubs.CatalogServer;

/**
 * Starts the stand-in catalog server on a free port and MobileCatalog in MicroEmulator's Headless
 * inside this JVM (one per test class), and drives the MIDlet through the Navigator's keys.
 */
public abstract class MidletHarness {
    /**
     * Key codes exactly as press hands them to Navigator.keyPressed. They are negative, so they
     * cannot clash with character keys, which give their character's value.
     */
    protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    protected static CatalogServer server;

    private static File jad;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Port 0 lets the system pick a free port. getPort() gives the real one, which goes into
        // the JAD below.
        server = new CatalogServer(0);
        server.start();
        // Each test class writes its own JAD, so its MIDlet talks only to this class's server.
        jad = File.createTempFile("catalog", ".jad");
        jad.deleteOnExit();
        // The encoding is given explicitly, so the file does not depend on the platform's default
        // charset.
        Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        out.write("MIDlet-1: MobileCatalog,,ru.zentedex.mobcatalog.MobileCatalog\n"
                + "MIDlet-Name: MobileCatalog\nMIDlet-Vendor: Zentedex\nMIDlet-Version: 1.0.0\n"
                + "MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n"
                + "Catalog-Server: socket://127.0.0.1:" + server.getPort() + "\n");
        out.close();
        // Runs only after the JAD is written and closed, because Headless reads it at start.
        launch();
    }

    /** Starts the MIDlet as the phone does and waits for its canvas to be shown. */
    protected static void launch() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad.getPath(),
                "ru.zentedex.mobcatalog.MobileCatalog"});
        // Headless.main may return before the MIDlet has shown anything. Keys are only sent once
        // the Navigator canvas is current.
        waitUntil(() -> Navigator.instance != null && current() == Navigator.instance);
    }

    /** What the phone's display shows now. */
    protected static Displayable current() {
        // Null before the MIDlet has started and after it has exited.
        return MobileCatalog.inst == null ? null : Display.getDisplay(MobileCatalog.inst).getCurrent();
    }

    /** Presses the keys one by one as the device gives them, on the display's event thread. */
    protected static void press(final int... keys) throws Exception {
        for (final int key : keys) {
            onEventThread(new Runnable() {
                public void run() {
                    // Painting around each key also runs the paint code of every screen the keys
                    // reach. An exception there then fails the test through onEventThread.
                    paint();
                    Navigator.instance.keyPressed(key);
                    paint();
                }
            });
        }
    }

    /** Runs the code where the phone runs key and paint events, and waits for it. */
    protected static void onEventThread(final Runnable code) throws Exception {
        // The latch and the one-slot array carry completion and any exception from the event
        // thread back to the test thread. An exception thrown on the event thread would otherwise
        // never reach the test.
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] thrown = new Throwable[1];
        Display.getDisplay(MobileCatalog.inst).callSerially(new Runnable() {
            public void run() {
                try {
                    code.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                done.countDown();
            }
        });
        // Fails the test if the event thread does not run the code within 10 seconds.
        assertTrue("event thread", done.await(10, TimeUnit.SECONDS));
        if (thrown[0] != null) {
            // Wrapping in AssertionError makes JUnit report a failure with the original exception
            // as cause.
            throw new AssertionError(thrown[0]);
        }
    }

    /** Paints the current screen into an image of the canvas's size, and returns it. */
    protected static Image paint() {
        Image image = Image.createImage(Navigator.instance.getWidth(), Navigator.instance.getHeight());
        Navigator.instance.paint(image.getGraphics());
        return image;
    }

    /**
     * Polls every 50 ms for up to 10 seconds; fail() throws, which ends the loop.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the display shows an error alert, and returns it. */
    protected static ErrorAlert waitAlert() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return current() instanceof ErrorAlert;
            }
        });
        return (ErrorAlert) current();
    }

    /** Waits until the screen holds a list no longer loading. */
    protected static void waitLoaded(final Object screen) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A screen without a loading field gives null here, and so counts as loaded.
                return !Boolean.TRUE.equals(get(screen, "loading"));
            }
        });
    }

    /** Waits for the server to have received n requests in all, and returns the last. */
    protected static String waitRequests(final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Counts every request since this class's server started. The server is shared by
                // all tests of the class, so n is cumulative.
                return server.received().size() >= n;
            }
        });
        List<String> received = server.received();
        // The last request received, which is the n-th only if no later one has arrived yet.
        return received.get(received.size() - 1);
    }

    /** From the news screen: Заречный (region 1, district 1, settlement 1) chosen and saved. */
    protected static void chooseTown() throws Exception {
        // Each test's request counts assume this sends exactly three requests, numbers 2 to 4
        // after the news.
        press(RIGHT_SOFT);
        for (int row = 0; row < 3; row++) {
            press(FIRE);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // The wait keeps the following keys from arriving before the row is in editing
                    // mode.
                    return Boolean.TRUE.equals(get(LocationScreen.instance, "editing"));
                }
            });
            press(DOWN, FIRE, DOWN);
        }
        press(RIGHT_SOFT);
    }

    /** Types the text into the TextInputBox that is shown and confirms it. */
    protected static void type(String text) throws Exception {
        final TextInputBox box = TextInputBox.instance;
        waitUntil(() -> current() == box);
        // Sets the text and fires the private OK command directly, as the phone would on OK.
        box.setString(text);
        box.commandAction((Command) get(box, "okCommand"), box);
        // Typing is finished only when the canvas is shown again.
        waitUntil(() -> current() == Navigator.instance);
    }

    /** A field of a screen, private ones included; null when it has none by that name. */
    protected static Object get(Object target, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the loop walks up the superclasses.
        // A field that exists but holds null also gives null.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
