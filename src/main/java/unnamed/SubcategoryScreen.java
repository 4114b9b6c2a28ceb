/*
 * Lists the subcategories loaded for a category and opens the firm list of the chosen one. layout
 * must run before setItems, which reads its row and list sizes to decide on a scroll bar, and
 * before paint. While loading is true, the keys are ignored and a loading status is drawn;
 * setItems stores the new list, selects row 0, clears loading and repaints. The long text of the
 * selected row scrolls through the renderer's shared textInset and overflowWidth, which the
 * animation task updates.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SubcategoryScreen implements Screen {

    /**
     * The latest created instance; CategoryScreen marks it as loading and shows it through this
     * field.
     */
    public static SubcategoryScreen instance;
    private String title = "Подкатегории";
    private String[] leftSoftKey = new String[]{"Назад"};
    private String[] rightSoftKey = new String[]{"Выбрать"};
    private boolean paused = false;
    private boolean enabled = false;
    private int softKeyIndex = 0;
    private int selectedIndex = 0;
    private int topOffset;
    private int rowHeight;
    private int listHeight;
    private int itemWidth;
    private int scrollPixels;
    private int firstVisible;
    private int lastVisible;
    private int textWidth;
    private int textX;
    private int scrollThumbHeight;
    private boolean scrollable;
    private ItemList itemList = null;
    public boolean loading = false;

    public SubcategoryScreen() {
        instance = this;
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == Canvas.UP) {
            if (!loading && itemList != null && !itemList.ids.isEmpty()) {
                // Selection wraps: with 5 rows, Up from row 0 selects row 4, and Down from row 4
                // selects row 0.
                if (selectedIndex != 0) {
                    selectedIndex--;
                } else {
                    selectedIndex = itemList.ids.size() - 1;
                }
            }
        } else if (keyCode == Canvas.DOWN) {
            if (!loading && itemList != null && !itemList.ids.isEmpty()) {
                if (selectedIndex != (itemList.ids.size() - 1)) {
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                }
            }
        } else if (keyCode == -6) { //left-soft
            Navigator.instance.show(CategoryScreen.instance);
        } else if ((keyCode == -8) || (keyCode == -7)) {
            // Opens the firms of the selected subcategory, but only once a non-empty list has
            // loaded.
            if (!loading && itemList != null && !itemList.ids.isEmpty()) {
                // The firm list screen is marked as loading and taken out of search mode before
                // the request for the selected id and the stored city id is sent. parseInt throws
                // NumberFormatException if that id is not a decimal number.
                ListScreen.instance.loading = true;
                ListScreen.instance.searchMode = false;
                AdService.instance.openFirms(itemList.getIntAt(selectedIndex), Integer.parseInt(CatalogStore.instance.getCityId()), 1);
                Navigator.instance.show(ListScreen.instance);
            }
        }
        // Any key sets the marquee back to inset 5, so the text of a new selection starts from its
        // left edge.
        CatalogRenderer.instance.textInset = 5;
    }

    public final void setItems(ItemList itemList) {
        selectedIndex = 0;
        this.itemList = itemList;
        // A scroll bar is needed when all rows together are taller than the list area, for example
        // 18 px rows × 10 items = 180 > 150. In that case, rows are narrowed by the bar width.
        scrollable = rowHeight * itemList.ids.size() > listHeight;
        if (scrollable) {
            itemWidth = CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth;
        }
        loading = false;
        Navigator.instance.repaint();
    }

    public final void paint(Graphics g) {
        CatalogRenderer.drawHeader(g);
        CatalogRenderer.drawTitleBar(g, title, false);
        if (loading) {
            CatalogRenderer.drawLoadingStatus(g);
        } else {
            if (itemList == null) {
                CatalogRenderer.drawEmptyMessage(g);
            } else if (itemList.ids.size() > 0) {
                g.setClip(0, topOffset, CatalogRenderer.instance.screenWidth, listHeight);
                scrollPixels = 0;
                // Only once the selected row would fall below the list does the offset move it up,
                // so that its bottom sits 1 px above the list's edge. With 18 px rows, a 150 px
                // list and row 9 selected, 180 - 150 + 1 = 31.
                if ((selectedIndex + 1) * rowHeight > listHeight) {
                    scrollPixels = (selectedIndex + 1) * rowHeight - listHeight + 1;
                }
                // The range starts one row above the first visible row and ends one past the last
                // partly visible row, capped at the item count. In the example, 31/18 - 1 = 0 and
                // (150 + 31)/18 + 1 = 11, which is capped to 10.
                firstVisible = (scrollPixels / rowHeight) - 1 < 0 ? 0 : (scrollPixels / rowHeight) - 1;
                lastVisible = (listHeight + scrollPixels) / rowHeight + 1 > itemList.ids.size() ?
                        itemList.ids.size() :
                        (listHeight + scrollPixels) / rowHeight + 1;

                while (firstVisible < lastVisible) {
                    if (firstVisible == selectedIndex) {
                        g.setColor(CatalogRenderer.instance.shadowColor);
                    } else {
                        g.setColor(CatalogRenderer.instance.panelColor);
                    }
                    g.fillRect(0, topOffset + (firstVisible * rowHeight) - scrollPixels, itemWidth, rowHeight);

                    g.setFont(CatalogRenderer.instance.largeFont);
                    if (firstVisible == selectedIndex) {
                        g.setColor(CatalogRenderer.instance.backgroundColor);
                    } else {
                        g.setColor(CatalogRenderer.instance.outlineColor);
                    }
                    textWidth = CatalogRenderer.instance.largeFont.stringWidth(itemList.getTextAt(firstVisible));
                    textX = 5;
                    // Text wider than the screen is left-aligned. The selected row's text follows
                    // textInset and reports its width as overflowWidth, and the others start at 5
                    // px. Narrower text is centred.
                    if (CatalogRenderer.instance.screenWidth < textWidth) {
                        if (firstVisible == selectedIndex) {
                            CatalogRenderer.instance.overflowWidth = textWidth;
                            textX = CatalogRenderer.instance.textInset;
                        }
                        g.drawString(itemList.getTextAt(firstVisible), textX, topOffset + (firstVisible * rowHeight) + 2 - scrollPixels, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString(itemList.getTextAt(firstVisible), CatalogRenderer.instance.screenWidth / 2, topOffset + (firstVisible * rowHeight) + 2 - scrollPixels, Graphics.TOP | Graphics.HCENTER);
                    }

                    g.setColor(CatalogRenderer.instance.accentColor);
                    g.drawRect(0, topOffset + (firstVisible * rowHeight) - scrollPixels, itemWidth - 1, rowHeight);

                    ++firstVisible;
                }

                if (scrollable) {
                    g.setColor(CatalogRenderer.instance.scrollTrackColor);
                    g.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, topOffset,
                            CatalogRenderer.instance.scrollBarWidth, listHeight);
                    g.setColor(CatalogRenderer.instance.scrollThumbColor);
                    // The thumb is listHeight divided by the item count tall, raised to 3 px when
                    // that gives less than 2. Its top is the selected index's share of the list
                    // height.
                    scrollThumbHeight = listHeight / itemList.ids.size();
                    if (scrollThumbHeight < 2) {
                        scrollThumbHeight = 3;
                    }
                    g.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth,
                            topOffset + (selectedIndex * listHeight) / itemList.ids.size(), CatalogRenderer.instance.scrollBarWidth, scrollThumbHeight);
                }
                // Puts the clip back to the full area down to bottomY before the tabs are drawn.
                g.setClip(0, 0, CatalogRenderer.instance.screenWidth, CatalogRenderer.instance.bottomY);
            } else {
                CatalogRenderer.drawEmptyMessage(g);
            }
        }

        CatalogRenderer.drawTabs(g, leftSoftKey, rightSoftKey, false, false, softKeyIndex, "Назад", "Выбрать");
    }

    public final void layout() {
        // Rows begin below the header and title bar (title font + label font + 6 px) and are the
        // large font height plus 3 px tall. The list stops 3 px above the tab bar, and rows start
        // at full width until setItems needs a scroll bar.
        topOffset = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
        rowHeight = CatalogRenderer.instance.largeFont.getHeight() + 3;
        listHeight = CatalogRenderer.instance.bottomY - topOffset - CatalogRenderer.instance.tabFont.getHeight() - 3;
        itemWidth = CatalogRenderer.instance.screenWidth;
    }
}
