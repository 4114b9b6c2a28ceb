/*
 * Holds the place chosen level by level and the list the server sent for each level. Each request
 * sends the id chosen one level up, so the region must be set before requestDistricts, and so on
 * down. While a level has nothing chosen, "-1" is sent. ReplyParser stores each reply in the
 * matching list field.
 */
package unnamed;

import java.util.Vector;

/**
 * The chosen place: region, district, settlement and street ("-1" while none is chosen), and the
 * last list of each kind that the server sent.
 */
public final class CatalogStore {
    public static CatalogStore instance;
    public String regionId = "-1";
    public String regionName = "";
    public String districtId = "-1";
    public String districtName = "";
    public String settlementId = "-1";
    public String settlementName = "";
    public String streetId = "-1";
    public String streetName = "";
    ItemList regions;
    ItemList districts;
    ItemList settlements;
    ItemList streets;

    public CatalogStore() {
        instance = this;
    }

    public final void requestRegions() {
        App.instance.sendMessage("<region></region>");
    }

    public final void requestDistricts() {
        App.instance.sendMessage("<district id=" + regionId + "></district>");
    }

    public final void requestSettlements() {
        App.instance.sendMessage("<settlement id=" + districtId + "></settlement>");
    }

    public final void requestStreets() {
        App.instance.sendMessage("<street id=" + settlementId + "></street>");
    }

    /**
     * Each get method reads a list that must already have arrived, or it throws
     * NullPointerException. The poll methods return null instead.
     */
    public final Vector getRegions() {
        return regions.ids;
    }

    public final Vector getDistricts() {
        return districts.ids;
    }

    public final Vector getSettlements() {
        return settlements.ids;
    }

    public final Vector getStreets() {
        return streets.ids;
    }

    public final Vector pollDistricts() {
        return districts == null ? null : districts.texts;
    }

    public final Vector pollSettlements() {
        return settlements == null ? null : settlements.texts;
    }

    public final Vector pollStreets() {
        return streets == null ? null : streets.texts;
    }

    public final String getStreetId() {
        return streetId;
    }

    /** The town is the chosen settlement. */
    public final String getCityId() {
        // Returned as a string, and callers such as ListScreen parse it with Integer.parseInt.
        return settlementId;
    }

    public final String getCityName() {
        return settlementName;
    }
}
