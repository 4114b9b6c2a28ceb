/*
 * Drives the ad form end to end: a town is chosen, then a section and a subsection, and the form's
 * fields are typed. The test checks that a missing phone or a wrong captcha stops the send,
 * compares the exact encoded request that is sent, and checks that the form is cleared afterwards
 * and that the new ad heads its subsection's list. Requests are matched by the server's running
 * total, so each step depends on the ones before it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AdFormTest extends MidletHarness {

    /**
     * Reads the two captcha numbers from the form's private fields and returns their sum as text,
     * which the form then accepts as the answer.
     */
    private static String answer() throws Exception {
        return Integer.toString((Integer) get(AdFormScreen.instance, "captchaA") + (Integer) get(AdFormScreen.instance, "captchaB"));
    }

    @Test
    public void checksMoveTheFocusThenTheAdIsSentAndListed() throws Exception {
        waitRequests(1);
        chooseTown();
        press(DOWN, FIRE, LEFT_SOFT, UP, UP, UP, FIRE);
        assertSame(AdFormScreen.instance, Navigator.instance.currentScreen);
        press(FIRE);
        // The fifth request follows the start-up request and the three sent while choosing the
        // town.
        assertEquals("<sec></sec>", waitRequests(5));
        waitUntil(() -> Boolean.TRUE.equals(get(AdFormScreen.instance, "showChoices")));
        press(DOWN, DOWN, FIRE, DOWN, FIRE);
        assertEquals("<subsec id=3></subsec>", waitRequests(6));
        waitUntil(() -> Boolean.TRUE.equals(get(AdFormScreen.instance, "showChoices")));
        press(FIRE);
        assertEquals(31, AdService.instance.getSelectedCategoryId());
        // the ads list of the chosen subsection names the town to the server
        press(LEFT_SOFT, UP, UP, FIRE, RIGHT_SOFT);
        assertEquals("<ann id_city=1 sec_id=31 filter=\"\" district=0 page=1></ann>", waitRequests(7));
        waitLoaded(AdListScreen.instance);
        press(LEFT_SOFT, LEFT_SOFT, UP, UP, UP, FIRE);
        assertSame(AdFormScreen.instance, Navigator.instance.currentScreen);
        press(DOWN, FIRE);
        type("ул. Мира, 1");
        press(DOWN, DOWN, DOWN, FIRE);
        type("Продам самокат");
        press(DOWN, FIRE);
        type("Самокат детский.\nПочти новый.");
        press(DOWN, FIRE);
        type(answer());

        // no phone: the focus goes to it and nothing is sent
        press(RIGHT_SOFT);
        // Index 3 is where the focus lands when the phone is empty.
        assertEquals(3, get(AdFormScreen.instance, "selectedField"));
        press(FIRE);
        type("2-70-01");
        // a wrong captcha: the same
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        type("0");
        press(RIGHT_SOFT);
        assertEquals(7, get(AdFormScreen.instance, "selectedField"));
        // The pause lets a request, if one were sent, reach the server before the count is read;
        // seven means nothing was sent after the ads list.
        Thread.sleep(300);
        assertEquals(7, server.received().size());

        press(FIRE);
        type(answer());
        press(RIGHT_SOFT);
        assertSame(AdScreen.adScreen, Navigator.instance.currentScreen);
        // The address and phone carry their labels, the typed newline is sent as CR LF, and the
        // whole request passes through AdService.encode.
        assertEquals(AdService.encode("<ann_add sec_id=31 capt=\"Продам самокат\" address=\"Адрес: ул. Мира, 1\" tele=\"Телефон: 2-70-01\""
                + " text=\"Самокат детский.\r\nПочти новый.\"></ann_add>"), waitRequests(8));
        waitUntil(() -> "Объявление добавлено: Продам самокат".equals(get(AdScreen.adScreen, "message")));

        // «Назад» gives a cleared form
        press(LEFT_SOFT);
        assertSame(AdFormScreen.instance, Navigator.instance.currentScreen);
        assertEquals("", AdFormScreen.instance.phone);
        assertEquals("", AdFormScreen.instance.caption);
        assertEquals("", AdFormScreen.instance.captchaAnswer);

        // the ad is listed in its subsection
        press(LEFT_SOFT, UP, UP, FIRE, RIGHT_SOFT);
        assertEquals("<ann id_city=1 sec_id=31 filter=\"\" district=0 page=1></ann>", waitRequests(9));
        waitLoaded(AdListScreen.instance);
        assertEquals("Продам самокат", ((ItemList) get(AdListScreen.instance, "adList")).getTextAt(0));
    }
}
