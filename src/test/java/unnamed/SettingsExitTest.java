/*
 * Drives the running app through the settings form, choosing the third theme and font entries and
 * saving them. It checks that the renderer shows them at once. After a town is chosen it exits
 * through the menu, then spoils the theme and place held in memory and calls load to check that
 * the saved values come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import ru.zentedex.mobcatalog.AppPrefs;
import ru.zentedex.mobcatalog.MobileCatalog;

public class SettingsExitTest extends MidletHarness {

    @Test
    public void settingsAppliedAtOnceAndKeptWithThePlaceAfterExit() throws Exception {
        waitRequests(1);
        press(RIGHT_SOFT, LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        waitUntil(() -> current() instanceof Form);
        // The form's controls are reached by field name through get, and index 2 is selected in
        // each as a user would.
        AppPrefs prefs = AppPrefs.instance;
        ((ChoiceGroup) get(prefs, "themeChoice")).setSelectedIndex(2, true);
        ((ChoiceGroup) get(prefs, "fontChoice")).setSelectedIndex(2, true);
        // Calling commandAction with the save command and the shown form has the effect of
        // pressing its soft key, and the app returns to the Navigator.
        prefs.commandAction((Command) get(prefs, "saveCommand"), (Form) current());
        waitUntil(() -> current() == Navigator.instance);
        assertEquals("черная", prefs.colorTheme);
        assertEquals(0x000000, CatalogRenderer.instance.backgroundColor);
        assertEquals(Font.SIZE_LARGE, CatalogRenderer.instance.largeFont.getSize());

        // the town is chosen after the settings were saved: only «Выход» saves it
        press(UP);
        chooseTown();
        press(DOWN, DOWN, DOWN, FIRE);
        // Exiting leaves the static MobileCatalog.inst null, which the test takes as the app
        // having shut down.
        assertNull(MobileCatalog.inst);

        // what was saved on exit comes back on the next start's load
        prefs.colorTheme = "красная";
        CatalogStore.instance.settlementId = "-1";
        CatalogStore.instance.settlementName = "";
        prefs.load();
        assertEquals("черная", prefs.colorTheme);
        assertEquals("Заречный", CatalogStore.instance.getCityName());
        assertEquals("1", CatalogStore.instance.getCityId());
    }
}
