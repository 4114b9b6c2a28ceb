package unnamed;

/**
 * The catalog's requests and the state that goes with them: the chosen ad section and
 * subsection, the pages of the lists and the lists kept once loaded.
 */
public final class AdService {
    /**
     * The constructor sets this, so requests and screens use the last AdService built.
     */
    public static AdService instance;
    public ItemList profileItems = null;
    public ItemList categories = null;
    /**
     * -1 means no section is chosen; getSelectedCategoryId checks for it.
     */
    public int selectedCategory = -1;
    /**
     * -1 means no subsection is chosen.
     */
    public int selectedSubcategory = -1;
    public int page = 1;
    /**
     * Firm and vacancy searches share this counter; ad searches use adSearchPage, so the two kinds
     * of search keep separate pages.
     */
    public int searchPage = 1;
    public int adSearchPage = 1;
    public int categoryId = 0;
    public String searchText = "";
    public int listCategory = 0;
    public String listFilter = "";
    public boolean wholeDistrict = false;
    public int currentItemId = 0;
    // pages of the ads list by their number; each child is the page's list of cards
    public ItemList pageCache = new ItemList();

    public AdService() {
        instance = this;
    }

    public final void openCategories(int cityId) {
        send("<cat id_city=" + cityId + "></cat>");
    }

    public final void openSubcategories(int id, int cityId) {
        send("<subcat id=" + id + " id_city=" + cityId + "></subcat>");
    }

    public final void openFirms(int id, int cityId, int page) {
        // The id and page are kept so the paging keys can resend the same list with a page one
        // lower or higher.
        this.categoryId = id;
        this.page = page;
        send("<firms id=" + id + " id_city=" + cityId + " page=" + page + "></firms>");
    }

    public final void openVacancies(int id, int page) {
        this.categoryId = id;
        this.page = page;
        send("<vac id=" + id + " id_city=" + CatalogStore.instance.getCityId() + " page=" + page + "></vac>");
    }

    /** The card of a firm (DetailScreen mode 0) or of a vacancy. */
    public final void openItem(int id) {
        // The tag depends on DetailScreen.mode when this is called, so callers set the mode before
        // calling.
        String tag = DetailScreen.instance.mode == 0 ? "firm_info" : "vac_info";
        send("<" + tag + " id=" + id + "></" + tag + ">");
    }

    /** type is the request: nameSrch (firms), vacSrch (vacancies) or ann (ads). */
    public final void search(int cityId, String text, String type, int page) {
        searchText = text;
        // Only "ann" moves adSearchPage; every other type moves searchPage.
        if (type.equals("ann")) {
            adSearchPage = page;
        } else {
            searchPage = page;
        }
        // The text goes inside a quoted attribute, so it is escaped; the numbers go in unquoted.
        send("<" + type + " id_city=" + cityId + " text=\"" + AdFormScreen.escapeAttribute(text) + "\" page=" + page + "></" + type + ">");
    }

    /** The ads of a section or subsection, filtered, in the town or its whole district. */
    public final void loadPage(int page, int category, String filter, boolean district) {
        this.page = page;
        listCategory = category;
        listFilter = filter;
        wholeDistrict = district;
        send("<ann id_city=" + CatalogStore.instance.getCityId() + " sec_id=" + category + " filter=\"" + AdFormScreen.escapeAttribute(filter)
                + "\" district=" + (wholeDistrict ? 1 : 0) + " page=" + page + "></ann>");
    }

    public final void loadCategories() {
        send("<sec></sec>");
    }

    public final void loadSubcategories(int id) {
        send("<subsec id=" + id + "></subsec>");
    }

    /** The subsections of the chosen section, as the server sent them. */
    public final ItemList getSubcategories() {
        // Needs the sections loaded and selectedCategory in range; after a subsec reply, the child
        // at that index holds the subsections.
        return categories.getChildAt(selectedCategory);
    }

    /** The chosen subsection's id, or -1 without one. */
    public final int getSelectedCategoryId() {
        if (selectedCategory == -1 || selectedSubcategory == -1) {
            return -1;
        }
        return getSubcategories().getIntAt(selectedSubcategory);
    }

    private void send(String request) {
        // Every request passes through encode before it reaches the writer.
        App.instance.sendMessage(encode(request));
    }

    /** Every character above 127 becomes &#N;, so a request is plain ASCII. */
    public static String encode(String text) {
        // Escapes make the output longer than the input, and the buffer grows to fit. Example:
        // "Бa" becomes "&#1041;a".
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127) {
                out.append("&#").append((int) c).append(';');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
