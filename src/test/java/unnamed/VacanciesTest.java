/*
 * Walks the vacancies branch once a town is chosen: the specialities, the first speciality's
 * vacancies and their second page, one vacancy's card, then back to the menu, where the
 * specialities show again. Each step checks the request the app sent, counted from start, and the
 * list parsed from its reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class VacanciesTest extends MidletHarness {

    @Test
    public void specialitiesVacanciesPagesCardAndKeptSpecialities() throws Exception {
        waitRequests(1);
        chooseTown();
        press(DOWN, DOWN, FIRE);
        // Requests are counted from start, so the prof request is the fifth, and the ones made
        // while choosing the town fall between it and the news.
        assertEquals("<prof></prof>", waitRequests(5));
        waitLoaded(CategoryScreen.instance);
        assertEquals("Специальности", get(CategoryScreen.instance, "title"));
        assertEquals("Продавец", ((ItemList) get(CategoryScreen.instance, "itemList")).getTextAt(0));
        press(FIRE);
        assertEquals("<vac id=1 id_city=1 page=1></vac>", waitRequests(6));
        waitLoaded(VacancyListScreen.instance);
        ItemList vacancies = (ItemList) get(VacancyListScreen.instance, "list");
        assertEquals(5, vacancies.size());
        assertEquals(2, vacancies.pages);
        // RIGHT turns the page: the same vac request is sent again with page=2, and the list is
        // refilled from its reply.
        press(RIGHT);
        assertEquals("<vac id=1 id_city=1 page=2></vac>", waitRequests(7));
        waitLoaded(VacancyListScreen.instance);
        assertEquals("Продавец на рынок", ((ItemList) get(VacancyListScreen.instance, "list")).getTextAt(0));

        press(FIRE);
        assertEquals("<vac_info id=206></vac_info>", waitRequests(8));
        waitLoaded(DetailScreen.instance);
        ItemList card = (ItemList) get(DetailScreen.instance, "item");
        assertEquals("Продавец на рынок", card.getTextAt(0));
        // The card's first item holds the vacancy title, and its body begins with the salary line.
        assertEquals(true, ((String) card.children.elementAt(0)).startsWith("Зарплата: 24000"));

        // back to the main menu: the specialities are shown again without asking
        press(RIGHT_SOFT);
        assertSame(MainMenu.instance, Navigator.instance.currentScreen);
        press(FIRE);
        assertSame(CategoryScreen.instance, Navigator.instance.currentScreen);
        assertEquals(false, CategoryScreen.instance.loading);
        assertEquals(4, ((ItemList) get(CategoryScreen.instance, "itemList")).size());
        // After the pause the total is still 8, so going back reused the loaded specialities and
        // sent no new prof request.
        Thread.sleep(300);
        assertEquals(8, server.received().size());
    }
}
