/*
 * Holds four separate checks of the catalog MIDlet. The first covers the start-up news request and
 * the moves from news to the About and Location screens, and to the menu while no town is chosen.
 * The second feeds ReplyParser sample replies and checks entity decoding, page counts and empty
 * lists. The third checks that a pause and resume keeps the screen and opens no connection, and
 * the fourth checks how TextView splits a first word too wide for its pane.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import ru.zentedex.mobcatalog.MobileCatalog;

public class StartTest extends MidletHarness {

    @Test
    public void newsFromTheServerThenAboutThenLocationWhileNoTownIsChosen() throws Exception {
        // The first request sent at start is the news request, and the wait below holds until its
        // reply has filled the news body.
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
        // The count is still the single news request from start, so choosing a list in the menu
        // sent nothing.
        assertEquals(1, server.received().size());
    }

    @Test
    public void repliesParsedWithEntitiesPagesAndEmptyLists() throws Exception {
        // Worked case: &amp;lt; decodes once to &lt; and stays that way, &quot; and &apos; become
        // quotes, &gt; in the body becomes > and the CRLF is kept. The item with an empty body
        // gives an empty child string, and pages comes from the root's pages attribute.
        ReplyParser.instance.onMessage("<vac pages=\"3\"><i id=\"7\" t=\"&quot;A&quot; &amp;lt; &apos;B&apos;\">x &gt; y\r\nz</i>"
                + "<i id=\"8\" t=\"C\"></i></vac>");
        // Each root tag fills the list of its own screen: vac goes to VacancyListScreen, firms to
        // ListScreen and subcat to SubcategoryScreen.
        ItemList list = (ItemList) get(VacancyListScreen.instance, "list");
        assertEquals(3, list.pages);
        assertEquals(2, list.size());
        assertEquals(7, list.getIntAt(0));
        assertEquals("\"A\" &lt; 'B'", list.getTextAt(0));
        assertEquals("x > y\r\nz", list.children.elementAt(0));
        assertEquals("", list.children.elementAt(1));

        // pages="0" with no items gives an empty list, and a root with no pages attribute, like
        // subcat below, also leaves pages at 0.
        ReplyParser.instance.onMessage("<firms pages=\"0\"></firms>");
        list = (ItemList) get(ListScreen.instance, "list");
        assertEquals(0, list.size());
        assertEquals(0, list.pages);
        ReplyParser.instance.onMessage("<subcat><i id=\"12\" t=\"Аптеки\"></i></subcat>");
        list = (ItemList) get(SubcategoryScreen.instance, "itemList");
        assertEquals(0, list.pages);
        assertEquals("Аптеки", list.getTextAt(0));
    }

    @Test
    public void aResumeAfterAPauseKeepsTheScreenAndStartsNothingAgain() throws Exception {
        waitRequests(1);
        // This is the count before the pause, and a resume that reran start-up would open a new
        // connection and raise it.
        int connections = server.connectionCount();
        // as the phone does for an incoming call, or the emulator's window for minimise and restore
        MIDletAccess access = MIDletBridge.getMIDletAccess(MobileCatalog.inst);
        access.pauseApp();
        access.startApp();
        assertSame(Navigator.instance, current());
        // The half-second wait gives any thread started again time to connect before the counts
        // are compared.
        Thread.sleep(500);
        assertEquals(connections, server.connectionCount());
    }

    @Test
    public void aFirstWordWiderThanThePaneIsCutFromItsFirstLetter() throws Exception {
        String text = "Электроприборостроительный завод";
        TextView view = new TextView();
        // The pane is narrower than the long first word, so the line must be a non-empty prefix of
        // the text, cut inside the word rather than left empty. The assertion message shows the
        // line on failure.
        view.layout(1, 0, 40, 100, 10, Font.SIZE_SMALL, Font.STYLE_PLAIN, Font.FACE_PROPORTIONAL,
                Image.createImage(100, 100).getGraphics(), text, true);
        String first = (String) ((Vector) get(view, "lines")).firstElement();
        assertTrue(first, first.length() > 0 && text.startsWith(first));
    }
}
