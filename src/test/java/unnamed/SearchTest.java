/*
 * Runs the search form for firms, vacancies and ads with upper-case text that the server's data
 * holds in another case, and checks each encoded request and the first result it returns. The ads
 * search is paged, and its second page sends the text again. An empty text must leave the form
 * shown and send nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SearchTest extends MidletHarness {

    /**
     * Waits for the screen to finish loading before reading its private list.
     */
    private static ItemList list(Object screen, String field) throws Exception {
        waitLoaded(screen);
        return (ItemList) get(screen, field);
    }

    @Test
    public void firmsVacanciesAndAdsByTextInAnotherCase() throws Exception {
        waitRequests(1);
        chooseTown();
        press(DOWN, DOWN, DOWN, FIRE);
        assertSame(SearchForm.instance, Navigator.instance.currentScreen);

        press(FIRE);
        type("РОМАШКА");
        press(RIGHT_SOFT);
        assertSame(ListScreen.instance, Navigator.instance.currentScreen);
        // Search requests carry Cyrillic text, so they are compared after AdService.encode, unlike
        // the plain requests checked elsewhere.
        assertEquals(AdService.encode("<nameSrch id_city=1 text=\"РОМАШКА\" page=1></nameSrch>"), waitRequests(5));
        assertEquals("Аптека Ромашка", list(ListScreen.instance, "list").getTextAt(0));
        assertEquals(1, list(ListScreen.instance, "list").size());
        press(FIRE);
        assertEquals("<firm_info id=108></firm_info>", waitRequests(6));
        waitLoaded(DetailScreen.instance);
        assertEquals("Аптека Ромашка", ((ItemList) get(DetailScreen.instance, "item")).getTextAt(0));
        // The found firm's picture is asked for right after its info.
        assertEquals("< file id=13>< /file>", waitRequests(7));
        press(LEFT_SOFT, LEFT_SOFT);
        assertSame(SearchForm.instance, Navigator.instance.currentScreen);

        // vacancies: the word stands in the text only
        press(DOWN, DOWN, FIRE, UP, UP, FIRE);
        type("ВАХТОВЫМ");
        press(RIGHT_SOFT);
        assertSame(VacancyListScreen.instance, Navigator.instance.currentScreen);
        assertEquals(AdService.encode("<vacSrch id_city=1 text=\"ВАХТОВЫМ\" page=1></vacSrch>"), waitRequests(8));
        assertEquals("Водитель категории C", list(VacancyListScreen.instance, "list").getTextAt(0));
        press(LEFT_SOFT);

        // ads: page 2 of a search sends its text again
        press(DOWN, DOWN, DOWN, FIRE, DOWN, FIRE);
        type("ПРОДАМ");
        press(RIGHT_SOFT);
        assertEquals(AdService.encode("<ann id_city=1 text=\"ПРОДАМ\" page=1></ann>"), waitRequests(9));
        assertEquals(2, list(AdListScreen.instance, "adList").pages);
        press(RIGHT);
        assertEquals(AdService.encode("<ann id_city=1 text=\"ПРОДАМ\" page=2></ann>"), waitRequests(10));
        assertEquals("Продам диван", list(AdListScreen.instance, "adList").getTextAt(0));
        press(FIRE);
        // An ad opened from search results is fetched by id, unlike cards from a section list,
        // which come from the loaded page.
        assertEquals("<ann_info id=304></ann_info>", waitRequests(11));
        waitLoaded(DetailScreen.instance);
        assertEquals("Продам диван", ((ItemList) get(DetailScreen.instance, "item")).getTextAt(0));

        // an empty text sends nothing
        press(LEFT_SOFT, LEFT_SOFT, FIRE);
        type("");
        press(RIGHT_SOFT);
        assertSame(SearchForm.instance, Navigator.instance.currentScreen);
        // The pause gives any request time to arrive; eleven means the empty search sent none.
        Thread.sleep(300);
        assertEquals(11, server.received().size());
    }
}
