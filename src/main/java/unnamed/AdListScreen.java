/*
 * Shows one page of ads from an ItemList as a scrollable list, keeps the selected row in view and
 * draws the page number, with the total page count once a list is present. Key codes either cycle
 * the open menu's index or move the selection. Other keys change the page through AdService's page
 * counters, or open the selected ad in DetailScreen. A page change sets loading and calls
 * AdService; the new list arrives through setAdList, which clears loading and repaints. Layout
 * values from layout feed drawList, and the text inset is shared with CatalogRenderer.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.zentedex.mobcatalog.MobileCatalog;

/**
 * Paged list of ads; paint draws it, keyPressed moves the selection, menus and pages, and
 * layout must run before the first paint so row and list sizes are set.
 */
public final class AdListScreen implements Screen {
    /**
     * Set by the constructor, so it refers to the most recently constructed screen.
     */
    public static AdListScreen instance;
    /**
     * Rebuilt on every paint, so the initial value is overwritten before it is drawn.
     */
    private String title = "Страница ";
    /**
     * With the single label held here, code -6 never opens the left menu and navigates back
     * instead.
     */
    private String[] backLabels = new String[]{"Назад"};
    /**
     * Index 0 only closes the menu, 1 quits the app and 2 shows the main menu, as handled under
     * code -8.
     */
    private String[] menuLabels = new String[]{"Отмена", "Выход", "Гл.меню"};
    private boolean leftMenuOpen = false;
    private boolean rightMenuOpen = false;
    /**
     * Shared by both menus and reset to 0 whenever a menu opens or closes.
     */
    private int menuIndex = 0;
    /**
     * Position in adList.ids; setAdList resets it to 0 for each new page.
     */
    private int selectedIndex = 0;
    private ItemList adList = null;
    /**
     * While true, paint shows the loading status and keys neither move the selection nor open a
     * row.
     */
    public boolean loading = false;
    /**
     * Chooses adSearchPage and search over page and loadPage for paging and titles.
     */
    public boolean searchMode = false;
    private int listTop;
    private int rowHeight;
    private int listHeight;
    private int listWidth;
    /**
     * Pixels the list is shifted up so the selected row ends inside the list area.
     */
    private int scrollOffset;
    /**
     * Also serves as the row counter of the drawing loop, so it ends equal to lastVisible.
     */
    private int firstVisible;
    private int lastVisible;
    private int itemWidth;
    private int itemX;
    private boolean hasScrollbar;

    public AdListScreen() {
        instance = this;
    }

    public final void paint(Graphics graphics) {
        CatalogRenderer.drawHeader(graphics);
        if (this.searchMode) {
            this.title = "Поиск, страница " + AdService.instance.adSearchPage;
        } else {
            this.title = "Страница " + AdService.instance.page;
        }

        if (this.adList != null) {
            // The list's page count is shown as the total, and keys 2 and 5 use it
            // as the upper page bound.
            this.title = this.title + "/" + this.adList.pages;
        }

        CatalogRenderer.drawTitleBar(graphics, this.title, true);
        if (this.loading) {
            CatalogRenderer.drawLoadingStatus(graphics);
        } else if (this.adList == null) {
            CatalogRenderer.drawEmptyMessage(graphics);
        } else if (this.adList.ids.size() <= 0) {
            CatalogRenderer.drawEmptyMessage(graphics);
        } else {
            this.drawList(graphics);
        }

        CatalogRenderer.drawTabs(graphics, null, this.menuLabels, false, this.rightMenuOpen, this.menuIndex, "Назад", "Функции");
    }

    private void drawList(Graphics graphics) {
        // Once the rows overflow, listWidth is narrowed to leave room for the bar, and it stays
        // narrowed until layout runs again.
        this.hasScrollbar = this.rowHeight * this.adList.ids.size() > this.listHeight;
        if (this.hasScrollbar) {
            this.listWidth = CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth;
        }

        // Clipping to the list area cuts partly visible rows at its edges; the clip is widened
        // again after drawing.
        graphics.setClip(0, this.listTop, CatalogRenderer.instance.screenWidth, this.listHeight);
        this.scrollOffset = 0;
        // Example: rowHeight 20, listHeight 100, selectedIndex 7 gives 160 > 100, so scrollOffset
        // is 61 and row 7 spans listTop+79 to listTop+99.
        if ((this.selectedIndex + 1) * this.rowHeight > this.listHeight) {
            this.scrollOffset = (this.selectedIndex + 1) * this.rowHeight - this.listHeight + 1;
        }

        // One extra row is drawn above and below the visible span, clamped to 0 and the item
        // count; with offset 61 rows 2 to 8 are drawn.
        this.firstVisible = this.scrollOffset / this.rowHeight - 1 < 0 ? 0 : this.scrollOffset / this.rowHeight - 1;
        this.lastVisible = (this.listHeight + this.scrollOffset) / this.rowHeight + 1 > this.adList.ids.size() ? this.adList.ids.size() : (this.listHeight + this.scrollOffset) / this.rowHeight + 1;

        while(this.firstVisible < this.lastVisible) {
            if (this.firstVisible == this.selectedIndex) {
                graphics.setColor(CatalogRenderer.instance.shadowColor);
            } else {
                graphics.setColor(CatalogRenderer.instance.panelColor);
            }

            graphics.fillRect(0, this.listTop + this.firstVisible * this.rowHeight - this.scrollOffset, this.listWidth, this.rowHeight);
            graphics.setFont(CatalogRenderer.instance.largeFont);
            if (this.firstVisible == this.selectedIndex) {
                graphics.setColor(CatalogRenderer.instance.backgroundColor);
            } else {
                graphics.setColor(CatalogRenderer.instance.outlineColor);
            }

            // Titles wider than the screen are drawn left-aligned. For the selected row, the width
            // goes to overflowWidth and x is taken from the renderer's textInset.
            this.itemWidth = CatalogRenderer.instance.largeFont.stringWidth(this.adList.getTextAt(this.firstVisible));
            this.itemX = 5;
            if (CatalogRenderer.instance.screenWidth < this.itemWidth) {
                if (this.firstVisible == this.selectedIndex) {
                    CatalogRenderer.instance.overflowWidth = this.itemWidth;
                    this.itemX = CatalogRenderer.instance.textInset;
                }

                graphics.drawString(this.adList.getTextAt(this.firstVisible), this.itemX, this.listTop + this.firstVisible * this.rowHeight + 2 - this.scrollOffset, Graphics.TOP | Graphics.LEFT);
            } else {
                // Titles that fit are centred on the screen width.
                graphics.drawString(this.adList.getTextAt(this.firstVisible), CatalogRenderer.instance.screenWidth / 2, this.listTop + this.firstVisible * this.rowHeight + 2 - this.scrollOffset, Graphics.TOP | Graphics.HCENTER);
            }

            graphics.setColor(CatalogRenderer.instance.accentColor);
            // The outline is rowHeight+1 pixels tall, so neighbouring rows share a border line.
            graphics.drawRect(0, this.listTop + this.firstVisible * this.rowHeight - this.scrollOffset, this.listWidth - 1, this.rowHeight);
            ++this.firstVisible;
        }

        if (this.hasScrollbar) {
            graphics.setColor(CatalogRenderer.instance.scrollTrackColor);
            graphics.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, this.listTop, CatalogRenderer.instance.scrollBarWidth, this.listHeight);
            graphics.setColor(CatalogRenderer.instance.scrollThumbColor);
            int thumbHeight;
            // Thumb height is listHeight divided by the item count; e.g. 100 over 60 items gives
            // 1, which is raised to 3.
            if ((thumbHeight = this.listHeight / this.adList.ids.size()) < 2) {
                thumbHeight = 3;
            }

            // Multiplying before dividing keeps the thumb position exact: selectedIndex 30 of 60
            // with listHeight 100 places it at listTop+50.
            graphics.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, this.listTop + this.selectedIndex * this.listHeight / this.adList.ids.size(), CatalogRenderer.instance.scrollBarWidth, thumbHeight);
        }

        // Restores a clip covering the screen down to bottomY for the tabs drawn after the list.
        graphics.setClip(0, 0, CatalogRenderer.instance.screenWidth, CatalogRenderer.instance.bottomY);
    }

    /**
     * Compares the code directly with Canvas constants and the soft codes -6, -7 and -8, then
     * resets the text inset whatever key came.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == Canvas.UP) {
            if (this.leftMenuOpen || this.rightMenuOpen) {
                // With a menu open, UP raises the menu index and wraps from the last label to 0.
                if (this.menuIndex != (this.leftMenuOpen ? this.backLabels.length - 1 : this.menuLabels.length - 1)) {
                    ++this.menuIndex;
                } else {
                    this.menuIndex = 0;
                }
            } else if (!this.loading && this.adList != null && !this.adList.ids.isEmpty()) {
                if (this.selectedIndex != 0) {
                    --this.selectedIndex;
                } else {
                    // UP on the first row wraps to the last row.
                    this.selectedIndex = this.adList.ids.size() - 1;
                }
            }
        } else if (keyCode == Canvas.DOWN) {
            if (this.leftMenuOpen || this.rightMenuOpen) {
                if (this.menuIndex != 0) {
                    --this.menuIndex;
                } else {
                    // DOWN lowers the menu index and wraps from 0 to the last label.
                    this.menuIndex = this.leftMenuOpen ? this.backLabels.length - 1 : this.menuLabels.length - 1;
                }
            } else if (!this.loading && this.adList != null && !this.adList.ids.isEmpty()) {
                if (this.selectedIndex != this.adList.ids.size() - 1) {
                    ++this.selectedIndex;
                } else {
                    // DOWN on the last row wraps to the first row.
                    this.selectedIndex = 0;
                }
            }
        } else if (keyCode == -6) {
            // Code -6 toggles the left menu only when it has more than one label; otherwise it
            // returns to the search form or the ad search screen.
            if (this.backLabels.length > 1) {
                this.leftMenuOpen = !this.leftMenuOpen;
                this.menuIndex = 0;
            } else if (this.searchMode) {
                Navigator.instance.show(SearchForm.instance);
            } else {
                Navigator.instance.show(AdSearchScreen.instance);
            }
        } else if (keyCode == -7) {
            // Code -7 toggles the right menu and restarts its index at 0.
            if (this.menuLabels.length > 1) {
                this.rightMenuOpen = !this.rightMenuOpen;
                this.menuIndex = 0;
            }
        } else if (keyCode == Canvas.LEFT) {
            // Key 2 steps to the previous page, but only above page 1. The page counter is
            // decremented before the load, and loading stays true until setAdList is
            // called.
            if (this.searchMode) {
                // Requires a list to be present, so no page change happens before the first page
                // arrives.
                if (AdService.instance.adSearchPage > 1 && this.adList != null) {
                    this.loading = true;
                    --AdService.instance.adSearchPage;
                    // The city id must parse as an int, or parseInt throws
                    // NumberFormatException.
                    AdService.instance.search(Integer.parseInt(CatalogStore.instance.getCityId()), AdService.instance.searchText, "ann", AdService.instance.adSearchPage);
                }
            } else if (AdService.instance.page > 1 && this.adList != null) {
                this.loading = true;
                --AdService.instance.page;
                AdService.instance.loadPage(AdService.instance.page, AdService.instance.listCategory, AdService.instance.listFilter, AdService.instance.wholeDistrict);
            }
        } else if (keyCode == Canvas.RIGHT) {
            // Key 5 steps to the next page while the current page is below the count held in
            // adList.pages.
            if (this.searchMode) {
                if (this.adList != null && AdService.instance.adSearchPage < this.adList.pages) {
                    this.loading = true;
                    ++AdService.instance.adSearchPage;
                    AdService.instance.search(Integer.parseInt(CatalogStore.instance.getCityId()), AdService.instance.searchText, "ann", AdService.instance.adSearchPage);
                }
            } else if (this.adList != null && AdService.instance.page < this.adList.pages) {
                this.loading = true;
                ++AdService.instance.page;
                AdService.instance.loadPage(AdService.instance.page, AdService.instance.listCategory, AdService.instance.listFilter, AdService.instance.wholeDistrict);
            }
        } else if (keyCode == -8) {
            // Code -8 confirms: it closes an open menu, acting on the right menu's index, or opens
            // the selected row.
            if (this.leftMenuOpen) {
                this.leftMenuOpen = false;
                this.menuIndex = 0;
            } else if (this.rightMenuOpen) {
                if (this.menuIndex != 0) {
                    if (this.menuIndex == 1) {
                        MobileCatalog.quitApp();
                    } else if (this.menuIndex == 2) {
                        Navigator.instance.show(MainMenu.instance);
                    }
                }

                this.rightMenuOpen = false;
                this.menuIndex = 0;
            } else if (!this.loading && this.adList != null && !this.adList.ids.isEmpty()) {
                // Selecting a row prepares the detail screen in mode 2 with loading set, then
                // always opens it.
                DetailScreen.instance.loading = true;
                DetailScreen.instance.mode = 2;
                AdService adService = AdService.instance;
                // The selected row's id, used both for the request text and as the cache key.
                int itemId = this.adList.getIntAt(this.selectedIndex);
                if (this.searchMode) {
                    // Search results always request details from the server and leave
                    // currentItemId unchanged.
                    App.instance.sendMessage("<ann_info id=" + itemId + "></ann_info>");
                } else {
                    adService.currentItemId = itemId;
                    int pageIndex;
                    int itemIndex;
                    // Use the cached details of the item when present, otherwise request them
                    if ((pageIndex = adService.pageCache.ids.indexOf(Integer.toString(adService.page))) != -1
                            && (itemIndex = adService.pageCache.getChildAt(pageIndex).ids.indexOf(Integer.toString(itemId))) != -1) {
                        // When the page or the id is absent from pageCache, no request is sent and
                        // the detail screen still opens with loading set.
                        if (adService.pageCache.getChildAt(pageIndex).getChildAt(itemIndex) != null) {
                            DetailScreen.instance.setItem(adService.pageCache.getChildAt(pageIndex).getChildAt(itemIndex));
                        } else {
                            App.instance.sendMessage("<ann_info id=" + itemId + "></ann_info>");
                        }
                    }
                }
                Navigator.instance.show(DetailScreen.instance);
            }
        }

        // Every key restarts a wide selected title at x 5.
        CatalogRenderer.instance.textInset = 5;
    }

    /**
     * Completion point for a page load: selection returns to the top, loading clears and a repaint
     * is requested. A null list makes paint show the empty message.
     */
    public final void setAdList(ItemList list) {
        this.selectedIndex = 0;
        this.adList = list;
        this.loading = false;
        Navigator.instance.repaint();
    }

    public final void layout() {
        // The list starts below the header text and the title bar; e.g. title and label fonts of
        // 16 and 14 give listTop 36.
        this.listTop = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
        // Three pixels of padding per row leave room for the title drawn 2 pixels below the row
        // top.
        this.rowHeight = CatalogRenderer.instance.largeFont.getHeight() + 3;
        // The list ends above the tab bar, which takes the tab font height plus 3 above bottomY.
        this.listHeight = CatalogRenderer.instance.bottomY - this.listTop - CatalogRenderer.instance.tabFont.getHeight() - 3;
        // Restores the full width that drawList narrows when a scrollbar is shown.
        this.listWidth = CatalogRenderer.instance.screenWidth;
    }
}
