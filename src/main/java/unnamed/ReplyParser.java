/*
 * Turns each text reply from the server into an ItemList and routes it, by its tag, to the screen
 * or store waiting for it. onMessage finds the tag and the page count in the opening tag, collects
 * every <i> element as id, caption and body, then calls handOn. busy is true for the whole parse
 * and is reset in a finally block, even if parsing throws.
 */
package unnamed;

/**
 * Parses each reply of the catalog server, <tag pages="P"><i id="ID" t="TEXT">BODY</i>...</tag>,
 * into an ItemList and hands it to the screen that waits for it.
 */
public final class ReplyParser {
    public static ReplyParser instance;
    private boolean busy = false;

    public ReplyParser() {
        instance = this;
    }

    public final boolean isBusy() {
        return busy;
    }

    public final void onMessage(String message) {
        busy = true;
        try {
            int headEnd = message.indexOf('>');
            int nameEnd = message.indexOf(' ');
            // The tag name ends at the first space if that comes before the first '>', otherwise
            // at the '>'. "<firms pages=...>" gives firms, and "<news>" gives news.
            String tag = message.substring(1, nameEnd != -1 && nameEnd < headEnd ? nameEnd : headEnd);
            ItemList list = new ItemList();
            int pages = message.indexOf("pages=\"");
            // pages is read only from inside the opening tag; without it, the list keeps
            // ItemList's own value.
            if (pages != -1 && pages < headEnd) {
                list.pages = Integer.parseInt(message.substring(pages + 7, message.indexOf('"', pages + 7)));
            }
            int pos = headEnd;
            // For <i id="12" t="Bakery">Open</i>, pos+7 is where 12 starts and textStart follows
            // t=". The body starts two characters past the caption's closing quote, skipping the
            // quote and the '>', so t must be the last attribute. Each search starts after the
            // previous element.
            while ((pos = message.indexOf("<i id=\"", pos)) != -1) {
                int idEnd = message.indexOf('"', pos + 7);
                int textStart = message.indexOf("t=\"", idEnd) + 3;
                int textEnd = message.indexOf('"', textStart);
                int bodyEnd = message.indexOf("</i>", textEnd);
                list.add(message.substring(pos + 7, idEnd), unescape(message.substring(textStart, textEnd)),
                        unescape(message.substring(textEnd + 2, bodyEnd)));
                pos = bodyEnd;
            }
            handOn(tag, list);
        } finally {
            busy = false;
        }
    }

    private void handOn(String tag, ItemList list) {
        // news uses the body of the first item only and ignores an empty reply.
        if (tag.equals("news")) {
            if (list.size() > 0) {
                NewsScreen.instance.setBody((String) list.children.elementAt(0));
            }
        } else if (tag.equals("region") || tag.equals("district") || tag.equals("settlement") || tag.equals("street")) {
            if (tag.equals("region")) {
                CatalogStore.instance.regions = list;
            } else if (tag.equals("district")) {
                CatalogStore.instance.districts = list;
            } else if (tag.equals("settlement")) {
                CatalogStore.instance.settlements = list;
            } else {
                CatalogStore.instance.streets = list;
            }
            // Every place level feeds the same LocationScreen with its captions.
            LocationScreen.instance.setOptions(list.texts);
        } else if (tag.equals("cat")) {
            CategoryScreen.instance.setItems(list);
        } else if (tag.equals("subcat")) {
            SubcategoryScreen.instance.setItems(list);
        } else if (tag.equals("firms") || tag.equals("nameSrch")) {
            ListScreen.instance.setList(list);
        } else if (tag.equals("firm_info") || tag.equals("vac_info") || tag.equals("ann_info")) {
            DetailScreen.instance.setItem(list);
        } else if (tag.equals("prof")) {
            AdService.instance.profileItems = list;
            CategoryScreen.instance.setItems(list);
        } else if (tag.equals("vac") || tag.equals("vacSrch")) {
            VacancyListScreen.instance.setList(list);
        } else if (tag.equals("sec") || tag.equals("subsec")) {
            if (tag.equals("sec")) {
                // the sections are kept once loaded, with the subsections loaded under them
                if (AdService.instance.categories == null) {
                    AdService.instance.categories = list;
                }
            } else {
                // A subsection list replaces the entry of the section chosen in AdService, so
                // selectedCategory must still point at that section when the reply comes.
                AdService.instance.categories.setAt(list, AdService.instance.selectedCategory);
            }
            // Sections and subsections serve both the ad form and ad search, and the screen
            // currently shown decides which one gets them.
            if (Navigator.instance.currentScreen == AdFormScreen.instance) {
                AdFormScreen.instance.onItemsLoaded(list);
            } else {
                AdSearchScreen.instance.showList(list);
            }
        } else if (tag.equals("ann")) {
            // each ad becomes its own card: id 0, the caption and the text
            for (int i = 0; i < list.size(); i++) {
                ItemList card = new ItemList();
                card.add("0", list.getTextAt(i), list.children.elementAt(i));
                list.setAt(card, i);
            }
            // Only the plain list is cached, not search results, keyed by its page number as a
            // string. A page loaded again replaces its old entry.
            if (!AdListScreen.instance.searchMode) {
                ItemList cache = AdService.instance.pageCache;
                int index = cache.ids.indexOf(Integer.toString(AdService.instance.page));
                if (index != -1) {
                    cache.setAt(list, index);
                } else {
                    cache.add(Integer.toString(AdService.instance.page), "", list);
                }
            }
            AdListScreen.instance.setAdList(list);
        } else if (tag.equals("ann_add")) {
            AdScreen.adScreen.setMessage(list.size() > 0 ? (String) list.children.elementAt(0) : "");
        }
    }

    private static String unescape(String text) {
        if (text.indexOf('&') == -1) {
            return text;
        }
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        text = CatalogRenderer.replaceAll(text, "&lt;", "<");
        text = CatalogRenderer.replaceAll(text, "&gt;", ">");
        text = CatalogRenderer.replaceAll(text, "&quot;", "\"");
        text = CatalogRenderer.replaceAll(text, "&apos;", "'");
        return CatalogRenderer.replaceAll(text, "&amp;", "&");
    }
}
