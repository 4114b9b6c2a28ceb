/*
 * Walks the ads search. After choosing the town it opens a firm card with a picture, then picks
 * the «Разное» section and the «Продам» subsection and lists that subsection's ads over two pages.
 * It then opens cards from the loaded page, narrows the list with a filter, widens it to the whole
 * district, and asks for the sections again. Each request check is tied to the server's running
 * total, so the order of steps matters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AdsTest extends MidletHarness {

    /**
     * Waits until the ads list screen has finished loading, then returns its private list.
     */
    private static ItemList ads() throws Exception {
        waitLoaded(AdListScreen.instance);
        return (ItemList) get(AdListScreen.instance, "adList");
    }

    @Test
    public void sectionSubsectionFilterWholeDistrictPagesAndCards() throws Exception {
        waitRequests(1);
        chooseTown();
        // a firm's card with its picture first: the ad cards below show none
        press(FIRE);
        waitLoaded(CategoryScreen.instance);
        press(FIRE);
        waitLoaded(SubcategoryScreen.instance);
        press(FIRE);
        waitLoaded(ListScreen.instance);
        press(FIRE);
        waitUntil(() -> get(DetailScreen.instance, "image") != null);
        press(RIGHT_SOFT, UP, UP, FIRE, DOWN, FIRE);
        assertSame(AdSearchScreen.instance, Navigator.instance.currentScreen);
        press(FIRE);
        // Ten requests so far: the start-up request, three for the town, then category,
        // subcategory, firms, firm info, its picture file, and now the sections.
        assertEquals("<sec></sec>", waitRequests(10));
        waitUntil(() -> Boolean.TRUE.equals(get(AdSearchScreen.instance, "listVisible")));
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals("Разное", AdService.instance.categories.getTextAt(AdService.instance.selectedCategory));
        press(DOWN, FIRE);
        assertEquals("<subsec id=3></subsec>", waitRequests(11));
        waitUntil(() -> Boolean.TRUE.equals(get(AdSearchScreen.instance, "listVisible")));
        press(DOWN, FIRE);
        assertEquals("Продам", AdService.instance.getSubcategories().getTextAt(AdService.instance.selectedSubcategory));

        press(RIGHT_SOFT);
        assertSame(AdListScreen.instance, Navigator.instance.currentScreen);
        assertEquals("<ann id_city=1 sec_id=31 filter=\"\" district=0 page=1></ann>", waitRequests(12));
        ItemList page = ads();
        assertEquals(5, page.size());
        // For this subsection the server's data gives five ads on the first page and two pages in
        // all.
        assertEquals(2, page.pages);
        assertEquals("Продам книги", page.getTextAt(0));

        // the card comes from the page just loaded, with no request
        press(FIRE);
        assertSame(DetailScreen.instance, Navigator.instance.currentScreen);
        ItemList card = (ItemList) get(DetailScreen.instance, "item");
        assertEquals("Продам книги", card.getTextAt(0));
        // The card's one child joins phone, price and text with newlines, with the quote and
        // ampersand shown as plain characters.
        assertEquals(true, get(DetailScreen.instance, "noImage"));
        assertEquals("Телефон: 2-60-07\nЦена: 50 руб.\nКниги для детей и взрослых, 'дёшево' & много.", card.children.elementAt(0));
        press(LEFT_SOFT, RIGHT);
        assertEquals("<ann id_city=1 sec_id=31 filter=\"\" district=0 page=2></ann>", waitRequests(13));
        assertEquals(2, ads().size());
        press(DOWN, FIRE);
        assertEquals("Велосипед горный", ((ItemList) get(DetailScreen.instance, "item")).getTextAt(0));
        // Still thirteen: opening a card from the second page fetched nothing.
        assertEquals(13, server.received().size());

        // the filter, then the whole district
        press(LEFT_SOFT, LEFT_SOFT, DOWN, FIRE);
        type("велосипед");
        press(RIGHT_SOFT);
        assertEquals("<ann id_city=1 sec_id=31 filter=\"" + AdService.encode("велосипед") + "\" district=0 page=1></ann>", waitRequests(14));
        page = ads();
        assertEquals(2, page.size());
        assertEquals("Детское кресло", page.getTextAt(0));
        assertEquals("Велосипед горный", page.getTextAt(1));
        press(LEFT_SOFT, DOWN, FIRE, RIGHT_SOFT);
        // district=1 asks for the whole district, and the filter is sent again with it.
        assertEquals("<ann id_city=1 sec_id=31 filter=\"" + AdService.encode("велосипед") + "\" district=1 page=1></ann>", waitRequests(15));
        page = ads();
        assertEquals(3, page.size());
        assertEquals("Продам насос", page.getTextAt(0));

        // the sections asked for again: the same section keeps its subsection
        press(LEFT_SOFT, DOWN, FIRE);
        assertEquals("<sec></sec>", waitRequests(16));
        waitUntil(() -> Boolean.TRUE.equals(get(AdSearchScreen.instance, "listVisible")));
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals("Продам", AdService.instance.getSubcategories().getTextAt(AdService.instance.selectedSubcategory));
    }
}
