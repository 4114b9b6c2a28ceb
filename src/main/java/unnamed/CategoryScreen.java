/*
 * Lists categories, or specialities when mode is 1, and opens the selected row's next screen
 * through AdService. layout must run before setItems and paint, because it sets the title and the
 * row and list sizes that they read. While loading is true, the keys do nothing and a loading
 * status is drawn; setItems stores the new list, selects the first row, clears loading and
 * repaints. The long text of the selected row scrolls through the renderer's shared textInset and
 * overflowWidth, which the animation task updates.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CategoryScreen implements Screen {

    /**
     * Set by the constructor to the latest instance; SubcategoryScreen returns here through this
     * field.
     */
    public static CategoryScreen instance;
    private String title = "Категории";
    private String[] leftSoftKey = new String[]{"Выбрать"};
    private String[] rightSoftKey = new String[]{"Гл.Меню"};
    private boolean paused = false;
    private boolean enabled = false;
    private int softKeyIndex = 0;
    private int selectedIndex = 0;
    private ItemList itemList = null;
    public boolean loading = false;
    public int mode = 0; //0-категории, 1-специальности
    private int topOffset;
    private int rowHeight;
    private int listHeight;
    private int itemWidth;
    private int scrollPixels;
    /**
     * paint reuses firstVisible as its loop index, so after painting it equals lastVisible.
     */
    private int firstVisible;
    private int lastVisible;
    private int textWidth;
    private int textX;
    private int scrollThumbHeight;
    private boolean scrollable;

    public CategoryScreen() {
        instance = this;
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == Canvas.UP) {
            if (!loading && itemList != null && !itemList.ids.isEmpty()) {
                // Selection wraps: Up from the first row goes to the last, and Down from the last
                // goes back to the first.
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
            Navigator.instance.show(MainMenu.instance);
        } else if ((keyCode == -8) || (keyCode == -7)) {
            // Both -7 and -8 open the selected row, and only once a non-empty list has loaded.
            // Mode 0 opens subcategories and mode 1 the speciality's vacancies.
            if (!loading && itemList != null && !itemList.ids.isEmpty()) {
                if (mode == 0) {
                    SubcategoryScreen.instance.loading = true;
                    // parseInt throws NumberFormatException if the stored city id is not a decimal
                    // number.
                    AdService.instance.openSubcategories(itemList.getIntAt(selectedIndex), Integer.parseInt(CatalogStore.instance.getCityId()));
                    Navigator.instance.show(SubcategoryScreen.instance);
                } else if (mode == 1) {
                    VacancyListScreen.instance.loading = true;
                    VacancyListScreen.instance.searchMode = false;
                    AdService.instance.openVacancies(itemList.getIntAt(selectedIndex), 1);
                    Navigator.instance.show(VacancyListScreen.instance);
                }
            }
        }
        // Every key press restarts the marquee at inset 5, so the text of a newly selected row
        // begins at its left edge.
        CatalogRenderer.instance.textInset = 5;
    }

    public final void setItems(ItemList itemList) {
        selectedIndex = 0;
        this.itemList = itemList;
        // Rows need scrolling when their total height exceeds the list area. For example, 20 px
        // rows × 12 items = 240 > 200. Only in that case is the row width narrowed to leave room
        // for the scroll bar.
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
                // Scrolls just far enough to put the selected row's bottom at the list's bottom.
                // With 20 px rows, a 100 px list and row 6 selected, 140 > 100, so scrollPixels is
                // 41.
                if ((selectedIndex + 1) * rowHeight > listHeight) {
                    scrollPixels = (selectedIndex + 1) * rowHeight - listHeight + 1;
                }
                // One extra row is taken on each side so that partly visible rows get drawn and
                // the clip trims them. In the example above, rows 1 to 7 are drawn, because
                // lastVisible is 8 (exclusive) and is capped at the item count.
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
                    // Text wider than the screen is left-aligned at 5 px. On the selected row, it
                    // is drawn at the animated textInset and its width is published as
                    // overflowWidth for the animation task. Text that fits is centred.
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
                    // The thumb height is the list height divided by the item count, and it is
                    // raised to 3 when that falls below 2. Its top moves in proportion to the
                    // selected index: a 100 px list, 60 items and row 30 give a 3 px thumb at 50
                    // px.
                    scrollThumbHeight = listHeight / itemList.ids.size();
                    if (scrollThumbHeight < 2) {
                        scrollThumbHeight = 3;
                    }
                    g.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth,
                            topOffset + (selectedIndex * listHeight) / itemList.ids.size(), CatalogRenderer.instance.scrollBarWidth, scrollThumbHeight);
                }
                // Resets the clip to the area down to bottomY before the tabs are drawn.
                g.setClip(0, 0, CatalogRenderer.instance.screenWidth, CatalogRenderer.instance.bottomY);
            } else {
                CatalogRenderer.drawEmptyMessage(g);
            }
        }

        // Only the left label array is passed; null goes in place of the right one.
        CatalogRenderer.drawTabs(g, leftSoftKey, null, false, false, softKeyIndex, "Назад", "Выбрать");
    }

    public final void layout() {
        // The title follows mode, so mode must be set before this runs.
        if (mode == 0) {
            title = "Категории";
        } else if (mode == 1) {
            title = "Специальности";
        }

        // Rows begin under the header and title bar and are the large font height plus 3 px tall.
        // The list ends 3 px above the tab bar. Rows start at full width, and setItems narrows
        // them when a scroll bar is needed.
        topOffset = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
        rowHeight = CatalogRenderer.instance.largeFont.getHeight() + 3;
        listHeight = CatalogRenderer.instance.bottomY - topOffset - CatalogRenderer.instance.tabFont.getHeight() - 3;
        itemWidth = CatalogRenderer.instance.screenWidth;
    }
}
