/*
 * Follows the firm catalog: categories, subcategories, a paged firm list, a firm card whose
 * picture and map arrive as separate file requests, and the map viewer with zoom. Besides the
 * requests the server receives, it checks painted pixels. screenRow paints the current screen
 * afresh on the display's event thread and reads one row from that image.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FirmsTest extends MidletHarness {

    /**
     * Reads a screen's private list without waiting for it to load.
     */
    private static ItemList list(Object screen, String field) throws Exception {
        return (ItemList) get(screen, field);
    }

    /** One row of the canvas as the current screen paints it. */
    private static int[] screenRow(final int y) throws Exception {
        final int[] row = new int[Navigator.instance.getWidth()];
        // The paint and getRGB run on the event thread so they do not race the key handling that
        // also runs there.
        onEventThread(new Runnable() {
            public void run() {
                paint().getRGB(row, 0, row.length, 0, y, row.length, 1);
            }
        });
        return row;
    }

    @Test
    public void categoriesSubcategoriesFirmsPagesCardPictureAndMap() throws Exception {
        waitRequests(1);
        chooseTown();
        press(FIRE);
        assertEquals("<cat id_city=1></cat>", waitRequests(5));
        waitLoaded(CategoryScreen.instance);
        assertEquals("Магазины", list(CategoryScreen.instance, "itemList").getTextAt(0));
        press(FIRE);
        assertEquals("<subcat id=1 id_city=1></subcat>", waitRequests(6));
        waitLoaded(SubcategoryScreen.instance);
        press(FIRE);
        assertEquals("<firms id=11 id_city=1 page=1></firms>", waitRequests(7));
        waitLoaded(ListScreen.instance);
        ItemList firms = list(ListScreen.instance, "list");
        assertEquals(5, firms.size());
        assertEquals(2, firms.pages);

        press(RIGHT);
        assertEquals("<firms id=11 id_city=1 page=2></firms>", waitRequests(8));
        waitLoaded(ListScreen.instance);
        assertEquals("Минимаркет Светлый", list(ListScreen.instance, "list").getTextAt(0));
        assertEquals(2, list(ListScreen.instance, "list").size());
        // Going back to page 1 is the ninth request, which is not asserted; opening the card below
        // makes the tenth.
        press(LEFT);
        waitLoaded(ListScreen.instance);

        // a firm with a picture and a map
        press(FIRE);
        assertEquals("<firm_info id=101></firm_info>", waitRequests(10));
        waitLoaded(DetailScreen.instance);
        // The picture is asked for in a second request after the firm info.
        assertEquals("< file id=11>< /file>", waitRequests(11));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get(DetailScreen.instance, "image") != null;
            }
        });
        assertEquals(64, ((Image) get(DetailScreen.instance, "image")).getWidth());
        press(RIGHT_SOFT);
        assertArrayEquals(new String[] {"Отмена", "Карта", "Гл.меню", "Выход"}, (String[]) get(DetailScreen.instance, "currentMenuItems"));
        press(UP, FIRE);
        assertSame(ImageViewer.instance, Navigator.instance.currentScreen);
        assertEquals("< file id=21>< /file>", waitRequests(12));
        waitLoaded(ImageViewer.instance);
        // The map first shows 400 pixels wide; one menu command makes it 480, and five more steps
        // bring it to 80, the 20 percent of 400 named below.
        assertEquals(400, ((Image) get(ImageViewer.instance, "displayImage")).getWidth());
        // the map's top row, a grid line, shows right below the header
        int headerHeight = (Integer) get(ImageViewer.instance, "headerHeight");
        int[] row = screenRow(headerHeight);
        // 0x404040 is the grid line color expected at the left edge and in the middle of the first
        // row under the header; the mask drops the alpha byte.
        assertEquals(0x404040, row[0] & 0xFFFFFF);
        assertEquals(0x404040, row[row.length / 2] & 0xFFFFFF);
        press(RIGHT_SOFT, UP, UP, FIRE);
        assertEquals(480, ((Image) get(ImageViewer.instance, "displayImage")).getWidth());
        // zoomed out to 20%, narrower than the screen: the whole width shows
        for (int step = 0; step < 5; step++) {
            press(RIGHT_SOFT, UP, FIRE);
        }
        assertEquals(80, ((Image) get(ImageViewer.instance, "displayImage")).getWidth());
        int shown = 0;
        // Counts the non-white pixels 40 rows below the header; exactly 80 means the whole
        // narrowed map is drawn and the rest of the row stays white.
        for (int pixel : screenRow(headerHeight + 40)) {
            shown += (pixel & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
        }
        assertEquals(80, shown);

        // a firm with neither: no picture is asked for, and its menu has no map
        press(LEFT_SOFT, LEFT_SOFT, DOWN, DOWN, FIRE);
        assertEquals("<firm_info id=103></firm_info>", waitRequests(13));
        waitLoaded(DetailScreen.instance);
        press(RIGHT_SOFT);
        assertArrayEquals(new String[] {"Отмена", "Гл.меню", "Выход"}, (String[]) get(DetailScreen.instance, "currentMenuItems"));
        // Thirteen in all: no file request followed the second firm's info.
        assertEquals(13, server.received().size());
    }
}
