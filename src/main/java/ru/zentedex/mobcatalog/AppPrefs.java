/*
 * Keeps the user's settings and the chosen place in one record of the "settings" record store, and
 * shows the settings on a form for editing. load reads that record into these fields and into
 * CatalogStore.instance, then has CatalogRenderer apply the theme. save writes the same nine
 * strings in the same order, so the two methods must change together. The form's Save command
 * copies the choices back, reapplies the theme and saves, and both commands return to the main
 * canvas.
 */
package ru.zentedex.mobcatalog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.AdService;
import unnamed.App;
import unnamed.CatalogRenderer;
import unnamed.CatalogStore;
import unnamed.ItemList;

/**
 * The application settings: the colour scheme, the two font sizes and the chosen place, kept in
 * a record store; also the catalog server's address.
 */
public final class AppPrefs implements CommandListener {
    public static AppPrefs instance;
    /**
     * These three hold one entry of THEMES or SIZES, and select and commandAction match them by
     * equal strings, so a stored value must be spelled exactly as in those arrays.
     */
    public String colorTheme = "красная";
    public String fontSize = "мелкий";
    public String bodyFontSize = "мелкий";
    private static final String[] THEMES = {"голубая", "серая", "черная", "зеленая", "красная"};
    private static final String[] SIZES = {"мелкий", "средний", "крупный"};
    private static Random random = new Random();
    private MIDlet midlet;
    private Form form;
    private ChoiceGroup themeChoice;
    private ChoiceGroup fontChoice;
    private ChoiceGroup bodyFontChoice;
    private Command saveCommand;
    private Command backCommand;

    public AppPrefs(MIDlet midlet) {
        instance = this;
        this.midlet = midlet;
    }

    /** The app property Catalog-Server, else the catalog's own address. */
    public final String getServerAddress() {
        String address = midlet.getAppProperty("Catalog-Server");
        return address != null ? address : "socket://203.0.113.9:5550";
    }

    /**
     * openRecordStore with true creates the store if it is absent, and with no record yet the
     * defaults stay. A failure while reading, such as a record shorter than nine strings, is only
     * printed and leaves the fields read so far. The theme is applied after both the normal path
     * and the caught failures, so the defaults or the loaded values take effect.
     */
    public final void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                colorTheme = in.readUTF();
                fontSize = in.readUTF();
                bodyFontSize = in.readUTF();
                CatalogStore place = CatalogStore.instance;
                place.regionId = in.readUTF();
                place.regionName = in.readUTF();
                place.districtId = in.readUTF();
                place.districtName = in.readUTF();
                place.settlementId = in.readUTF();
                place.settlementName = in.readUTF();
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        CatalogRenderer.instance.applyTheme();
    }

    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            CatalogStore place = CatalogStore.instance;
            out.writeUTF(colorTheme);
            out.writeUTF(fontSize);
            out.writeUTF(bodyFontSize);
            out.writeUTF(place.regionId);
            out.writeUTF(place.regionName);
            out.writeUTF(place.districtId);
            out.writeUTF(place.districtName);
            out.writeUTF(place.settlementId);
            out.writeUTF(place.settlementName);
            // The record is overwritten once it exists, so save keeps a single record.
            // setRecord(1, ...) relies on the first record added to a new store getting id 1,
            // which is also the one load reads.
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final Displayable getPreferencesScreen() {
        // The form is built only once. On every call the selections are reset from the current
        // fields, so choices left without Save do not show the next time.
        if (form == null) {
            form = new Form("Настройки");
            themeChoice = new ChoiceGroup("Цветовая схема", ChoiceGroup.EXCLUSIVE, THEMES, null);
            fontChoice = new ChoiceGroup("Размер шрифта", ChoiceGroup.EXCLUSIVE, SIZES, null);
            bodyFontChoice = new ChoiceGroup("Размер шрифта текста", ChoiceGroup.EXCLUSIVE, SIZES, null);
            form.append(themeChoice);
            form.append(fontChoice);
            form.append(bodyFontChoice);
            saveCommand = new Command("Сохранить", Command.OK, 1);
            backCommand = new Command("Назад", Command.BACK, 1);
            form.addCommand(saveCommand);
            form.addCommand(backCommand);
            form.setCommandListener(this);
        }
        select(themeChoice, THEMES, colorTheme);
        select(fontChoice, SIZES, fontSize);
        select(bodyFontChoice, SIZES, bodyFontSize);
        return form;
    }

    /**
     * Marks the entry whose name equals name and unmarks all the others.
     */
    private static void select(ChoiceGroup choice, String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            choice.setSelectedIndex(i, names[i].equals(name));
        }
    }

    /**
     * Save reads the three selected indexes, which index the same arrays the groups were built
     * from. The theme is applied before saving, so the screen returned to already uses it. Back
     * skips all of this and goes straight to the main canvas.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            colorTheme = THEMES[themeChoice.getSelectedIndex()];
            fontSize = SIZES[fontChoice.getSelectedIndex()];
            bodyFontSize = SIZES[bodyFontChoice.getSelectedIndex()];
            CatalogRenderer.instance.applyTheme();
            save();
        }
        MobileCatalog.inst.set_screancanvas();
    }

    /** The main connection to the catalog server is up. */
    public final boolean isConnected() {
        // disconnect sets connection to null, so this turns false after a drop and stays false
        // until connect succeeds again.
        return App.instance != null && App.instance.connection != null;
    }

    /** Drops the lists that AdService keeps once loaded. */
    public final void clearCache() {
        AdService.instance.profileItems = null;
        AdService.instance.pageCache = new ItemList();
    }

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        // Example: randomInt(1, 6) calls nextInt(6), which gives 0..5, and adding 1 gives 1..6. A
        // max below min makes the bound zero or negative, and nextInt then throws
        // IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }
}
