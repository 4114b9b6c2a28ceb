/*
 * Checks choosing the place and keeping it. The keep-alive thread sends nothing before a town is
 * chosen and names the town afterwards. The chosen region, district and settlement survive an
 * AppPrefs save and load. Choosing another region resets the rows below it, and a district with no
 * settlements leaves no town chosen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

import ru.zentedex.mobcatalog.AppPrefs;

public class LocationTest extends MidletHarness {

    /** Wakes the keep-alive thread from its 200 s wait, as if the time had passed. */
    private static void keepAliveTick() {
        // Any thread with a KeepAliveThread frame on its stack is interrupted, which cuts its wait
        // short.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(KeepAliveThread.class.getName())) {
                    thread.getKey().interrupt();
                }
            }
        }
    }

    @Test
    public void regionDistrictSettlementKeptAndKeepAlive() throws Exception {
        waitRequests(1);
        keepAliveTick();
        // The pause leaves time for a keep-alive request; with no town chosen, none may arrive.
        Thread.sleep(300);
        assertEquals(1, server.received().size());

        chooseTown();
        assertEquals("<region></region>", server.received().get(1));
        assertEquals("<district id=1></district>", server.received().get(2));
        assertEquals("<settlement id=1></settlement>", server.received().get(3));
        assertSame(MainMenu.instance, Navigator.instance.currentScreen);
        CatalogStore place = CatalogStore.instance;
        assertEquals("1", place.getCityId());
        assertEquals("Заречный", place.getCityName());

        keepAliveTick();
        // The fifth request is the keep-alive, carrying the chosen town's id.
        assertEquals("<alive id_city=1></alive>", waitRequests(5));

        // the place survives save and load; then «Далее» leads to the main menu
        AppPrefs.instance.save();
        // The ids are set to -1 and the name emptied, so only load can bring the saved values
        // back.
        place.regionId = place.districtId = place.settlementId = "-1";
        place.settlementName = "";
        AppPrefs.instance.load();
        assertEquals("1", place.districtId);
        assertEquals("Заречный", place.getCityName());
        // Showing the news screen first makes the soft key below go through the «Далее» path.
        Navigator.instance.show(NewsScreen.instance);
        press(RIGHT_SOFT);
        assertSame(MainMenu.instance, Navigator.instance.currentScreen);

        // a new region clears the rows below; its district without settlements says so
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertSame(LocationScreen.instance, Navigator.instance.currentScreen);
        press(FIRE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.TRUE.equals(get(LocationScreen.instance, "editing"));
            }
        });
        press(DOWN, DOWN, FIRE);
        // Choosing region 2 resets the district and settlement to -1, so no city id is set.
        assertEquals("2", place.regionId);
        assertEquals("-1", place.districtId);
        assertEquals("-1", place.getCityId());
        press(DOWN, FIRE);
        // Reopening the region list was the sixth request; region 2's districts make the seventh.
        assertEquals("<district id=2></district>", waitRequests(7));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.TRUE.equals(get(LocationScreen.instance, "editing"));
            }
        });
        press(DOWN, FIRE, DOWN, FIRE);
        assertEquals("<settlement id=3></settlement>", waitRequests(8));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.TRUE.equals(get(LocationScreen.instance, "noSettlements"));
            }
        });
        assertEquals("-1", place.getCityId());
        // With no settlements, editing ends and the city id stays unset.
        assertTrue(!Boolean.TRUE.equals(get(LocationScreen.instance, "editing")));
    }
}
