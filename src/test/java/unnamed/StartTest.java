package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

public class StartTest extends MidletHarness {

    @Test
    public void newsFromTheServerThenAboutThenLocationWhileNoTownIsChosen() throws Exception {
        assertEquals("<news></news>", waitRequests(1));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((String) get(NewsScreen.instance, "body")).startsWith("Добро пожаловать");
            }
        });
        assertSame(NewsScreen.instance, Navigator.instance.currentScreen);
        press(DOWN, LEFT_SOFT);
        assertSame(AboutScreen.instance, Navigator.instance.currentScreen);
        // the news alone is more than a kilobyte
        Vector lines = (Vector) get(get(AboutScreen.instance, "textView"), "lines");
        assertEquals("Загружено: 1kb", lines.lastElement());

        Navigator.instance.show(NewsScreen.instance);
        press(RIGHT_SOFT);
        assertSame(LocationScreen.instance, Navigator.instance.currentScreen);

        // the main menu's lists need a town: an alert, and nothing is asked
        press(LEFT_SOFT, FIRE);
        assertSame(MainMenu.instance, Navigator.instance.currentScreen);
        assertEquals("Необходимо выбрать местоположение", waitAlert().getString());
        assertEquals(1, server.received().size());
    }
}
