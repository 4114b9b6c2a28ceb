/*
 * Drives the advertisement search form, which has a category dropdown, a subcategory dropdown, a
 * filter text field and a whole-district check box, chosen by focusIndex 0 to 3. layout works out
 * each row's y position from the renderer's font heights and has to run before paint. paint draws
 * the rows shifted by scrollOffset, then the soft-key tabs and, when it is open, a popup list.
 * keyPressed moves focus, starts category or subcategory loads through AdService and starts the
 * search. showList takes the loaded list and opens the popup, and the chosen indexes are kept in
 * AdService.instance rather than here.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//Объявления
public final class AdSearchScreen implements Screen {
    /**
     * Assigned in the constructor, so it refers to the most recently built screen.
     */
    public static AdSearchScreen instance;
    private String adsTitle = "Объявления";
    /**
     * When empty, paint shows a hint in its place, and the value is sent unchanged to loadPage
     * when searching.
     */
    String searchText = "";
    private String hintText;
    // строка с функциями
    private String[] menuItems;
    /**
     * With only one entry, the length check on key -7 fails, so that key runs the search instead
     * of opening a menu.
     */
    private String[] mainMenuItems;
    private boolean funcMenuOpen;
    private boolean searchMenuOpen;
    /**
     * Shared by both tab menus, and reset to 0 whenever either one opens, closes or acts.
     */
    private int menuIndex;
    /**
     * Runs 0 to 3 and wraps around, and paint uses it to pick both the highlighted row and the
     * scroll position.
     */
    private int focusIndex;
    private int scrollOffset;
    private Vector listItems;
    /**
     * While either loading flag is set, the up and down keys don't move focus. So when showList
     * runs, focusIndex still names the field that asked for the list.
     */
    private boolean loadingCategories;
    private boolean loadingSubcategories;
    private boolean noCategories;
    private boolean noSubcategories;
    private boolean regionSearch;
    private boolean listVisible;
    /**
     * Holds the number of popup entries, and the up and down keys wrap listIndex inside
     * 0..listSize-1.
     */
    private int listSize;
    private int listIndex;
    private ItemList currentList;
    /**
     * Thumb size and position of the scroll bar, worked out again on every paint.
     */
    private int segmentHeight;
    private int segmentOffset;
    private int lineHeight;
    private int topY;
    private int panelHeight;
    private int fontHeight;
    private int categoryLabelY;
    private int subcategoryLabelY;
    private int filterLabelY;
    private int categoryValueY;
    private int subcategoryValueY;
    private int filterValueY;
    private int regionY;
    private int popupHeight;
    private int popupY;
    private String categoryText;
    private String subcategoryText;
    /**
     * Set by layout when the form's bottom goes past panelHeight.
     */
    private boolean scrollable;

    public AdSearchScreen() {
        menuItems = new String[] {"Отмена", "Гл.Меню", "Уточнить", "Доб.объяв."};
        mainMenuItems = new String[] {"Гл.меню"};
        funcMenuOpen = false;
        searchMenuOpen = false;
        menuIndex = 0;
        focusIndex = 0;
        scrollOffset = 0;
        loadingCategories = false;
        loadingSubcategories = false;
        noCategories = false;
        noSubcategories = false;
        regionSearch = false;
        listVisible = false;
        listIndex = 0;
        categoryText = "";
        subcategoryText = "";
        instance = this;
    }

    /**
     * Draws the form through a clip limited to the panel, so rows scrolled out of view are cut
     * off. The clip is then widened for the tabs and the popup, so the popup can reach below the
     * panel.
     */
    public final void paint(Graphics g) {
        CatalogRenderer.drawHeader(g);
        CatalogRenderer.drawTitleBar(g, adsTitle, false);
        categoryText = "";
        subcategoryText = "";
        if (scrollable) {
            // Scrolls just far enough to bring the focused field's bottom edge into the panel;
            // focus 0, the top field, scrolls back to 0.
            if (focusIndex == 0)
                scrollOffset = 0;
            else
            if (focusIndex == 1 && panelHeight < subcategoryValueY + lineHeight)
                scrollOffset = (subcategoryValueY + lineHeight) - panelHeight;
            else
            if (focusIndex == 2 && panelHeight < filterValueY + lineHeight)
                scrollOffset = (filterValueY + lineHeight) - panelHeight;
            else
            if (focusIndex == 3 && panelHeight < regionY)
                scrollOffset = regionY - panelHeight;
        }
        g.setFont(CatalogRenderer.getHeadingFont());
        g.setColor(CatalogRenderer.instance.messageColor);
        g.setClip(0, topY, CatalogRenderer.instance.screenWidth, panelHeight);
        g.drawString("Город: " + CatalogStore.instance.getCityName(), CatalogRenderer.instance.screenWidth / 2, (topY + 4) - scrollOffset, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Раздел", CatalogRenderer.instance.screenWidth / 2, categoryLabelY - scrollOffset, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Подраздел", CatalogRenderer.instance.screenWidth / 2, subcategoryLabelY - scrollOffset, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Фильтр", CatalogRenderer.instance.screenWidth / 2, filterLabelY - scrollOffset, Graphics.TOP | Graphics.HCENTER);
        categoryText = "";
        // Picks the dropdown text in priority order: empty result, then loading, then nothing
        // chosen, then the name of the chosen entry.
        if (noCategories)
            categoryText = "Нет разделов";
        else
        if (loadingCategories)
            categoryText = "Загрузка списка";
        else
        if (AdService.instance.selectedCategory == -1)
            categoryText = "Выберите раздел";
        else
            categoryText = AdService.instance.categories.getTextAt(AdService.instance.selectedCategory);
        CatalogRenderer.drawDropdown(g, categoryText, focusIndex == 0, 10, categoryValueY - scrollOffset, CatalogRenderer.instance.screenWidth - 20, lineHeight, topY, panelHeight);
        subcategoryText = "";
        if (noSubcategories)
            subcategoryText = "Нет подразделов";
        else
        if (loadingSubcategories)
            subcategoryText = "Загрузка списка";
        else
        if (AdService.instance.selectedSubcategory == -1)
            subcategoryText = "Выберите подраздел";
        else
            subcategoryText = AdService.instance.getSubcategories().getTextAt(AdService.instance.selectedSubcategory);
        CatalogRenderer.drawDropdown(g, subcategoryText, focusIndex == 1, 10, subcategoryValueY - scrollOffset, CatalogRenderer.instance.screenWidth - 20, lineHeight, topY, panelHeight);
        // An empty filter shows a prompt, but searchText itself stays empty.
        if (searchText.equals(""))
            hintText = "Введите значение";
        else
            hintText = searchText;
        CatalogRenderer.drawTextField(g, 10, filterValueY - scrollOffset, CatalogRenderer.instance.screenWidth - 20, lineHeight, focusIndex == 2, hintText);
        CatalogRenderer.drawCheckBox(g, 10, regionY - scrollOffset, "поиск по всему району", regionSearch, focusIndex == 3);
        if (scrollable) {
            g.setColor(CatalogRenderer.instance.scrollTrackColor);
            g.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, topY, CatalogRenderer.instance.scrollBarWidth, panelHeight);
            g.setColor(CatalogRenderer.instance.scrollThumbColor);
            // The thumb is a quarter of the track and moves one quarter for each focus step. For
            // example, panelHeight 200 gives a 50 pixel thumb, drawn at topY+100 when the filter
            // field (focus 2) has focus.
            segmentHeight = panelHeight / 4;
            segmentOffset = focusIndex * segmentHeight;
            g.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, topY + segmentOffset, CatalogRenderer.instance.scrollBarWidth, segmentHeight);
        }
        g.setClip(0, 0, CatalogRenderer.instance.screenWidth, CatalogRenderer.instance.bottomY);
        CatalogRenderer.drawTabs(g, menuItems, null, funcMenuOpen, false, menuIndex, "Функции", "Искать");
        if (listVisible) {
            if (focusIndex == 0) {
                // The category list opens just below its field and reaches down to 10 pixels above
                // bottomY.
                popupY = (categoryValueY - scrollOffset) + lineHeight;
                popupHeight = (CatalogRenderer.instance.bottomY - popupY) - 10;
            } else
            if (focusIndex == 1) {
                // The subcategory list opens below the field while the field's on-screen y is
                // under two thirds of panelHeight (160 for a 240 panel). Otherwise it opens above
                // the field, from topY+5 down to the field's top edge.
                if ((subcategoryValueY - scrollOffset) < (2 * panelHeight) / 3) {
                    popupY = (subcategoryValueY + lineHeight) - scrollOffset;
                    popupHeight = (CatalogRenderer.instance.bottomY - popupY) - 10;
                } else {
                    popupY = topY + 5;
                    popupHeight = (subcategoryValueY - scrollOffset) - popupY;
                }
            }
            CatalogRenderer.drawList(g, 10, popupY, CatalogRenderer.instance.screenWidth - 20, popupHeight, listItems, listIndex, listSize);
        }
    }

    /**
     * Open menus take the keys first, then the open popup, then the form. Up raises menuIndex and
     * down lowers it, both wrapping at the ends of whichever menu is open.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == Canvas.UP) {
            if (funcMenuOpen || searchMenuOpen) {
                if (menuIndex != (funcMenuOpen ? menuItems.length - 1 : mainMenuItems.length - 1)) {
                    menuIndex++;
                    return;
                }
                menuIndex = 0;
                return;
            }
            if (listVisible) {
                if (listIndex != 0) {
                    listIndex--;
                    return;
                }
                listIndex = listSize - 1;
                return;
            }
            if (!loadingCategories && !loadingSubcategories)
                if (focusIndex != 0) {
                    focusIndex--;
                    return;
                } else {
                    focusIndex = 3;
                    return;
                }
        } else
        if (keyCode == Canvas.DOWN) {
            if (funcMenuOpen || searchMenuOpen) {
                if (menuIndex != 0) {
                    menuIndex--;
                    return;
                }
                menuIndex = funcMenuOpen ? menuItems.length - 1 : mainMenuItems.length - 1;
                return;
            }
            if (listVisible) {
                if (listIndex != listSize - 1) {
                    listIndex++;
                    return;
                }
                listIndex = 0;
                return;
            }
            if (!loadingCategories && !loadingSubcategories)
                if (focusIndex != 3) {
                    focusIndex++;
                    return;
                } else {
                    focusIndex = 0;
                    return;
                }
        } else
        if (keyCode == -6) {
            if (menuItems.length > 1) {
                funcMenuOpen = !funcMenuOpen;
                menuIndex = 0;
            }
        } else
        if (keyCode == -7) {
            if (mainMenuItems.length > 1) {
                searchMenuOpen = !searchMenuOpen;
                menuIndex = 0;
            } else {
                // Searches with the deepest chosen level: the subcategory id if one is chosen,
                // otherwise the category id. With no category chosen, focus jumps back to the
                // category field and nothing is sent.
                int catId;
                if (AdService.instance.selectedCategory == -1)
                    catId = -1;
                else
                if (AdService.instance.selectedSubcategory == -1)
                    catId = AdService.instance.categories.getIntAt(AdService.instance.selectedCategory);
                else
                    catId = AdService.instance.categories.getChildAt(AdService.instance.selectedCategory).getIntAt(AdService.instance.selectedSubcategory);
                if (catId == -1) {
                    focusIndex = 0;
                } else {
                    // Page 1 is requested, and the list screen is flagged as loading before it is
                    // shown.
                    AdListScreen.instance.loading = true;
                    AdListScreen.instance.searchMode = false;
                    // The whole-district choice goes with the request as AdService.searchMode.
                    AdService.instance.loadPage(1, catId, searchText, regionSearch);
                    Navigator.instance.show(AdListScreen.instance);
                }
            }
        } else
        if (keyCode == -8)
            if (funcMenuOpen) {
                // Entry 0 ("Отмена") only closes the menu, and entries 1 to 3 navigate away before
                // the menu is closed.
                if (menuIndex == 1)
                    Navigator.instance.show(MainMenu.instance);
                else
                if (menuIndex == 2)
                    Navigator.instance.show(LocationScreen.instance);
                else
                if (menuIndex == 3) {
                    AdFormScreen.instance.resetForm();
                    Navigator.instance.show(AdFormScreen.instance);
                }
                funcMenuOpen = false;
                menuIndex = 0;
            } else
            if (searchMenuOpen) {
                searchMenuOpen = false;
                menuIndex = 0;
            } else
            if (listVisible) {
                if (focusIndex == 0) {
                    // listIndex is shifted down by one to skip the leading "не выбрано" entry, so
                    // entry 0 gives -1. The subcategory is cleared only when the category actually
                    // changes, so picking the same entry again keeps it.
                    if (AdService.instance.selectedCategory != listIndex - 1)
                    {
                        if (listIndex == 0) {
                            AdService.instance.selectedCategory = -1;
                        } else {
                            AdService.instance.selectedCategory = listIndex - 1;
                        } 
                        AdService.instance.selectedSubcategory = -1;
                        noSubcategories = false;
                    }
                    listVisible = false;
                }
                if (focusIndex == 1) {
                    if (listIndex == 0) {
                        AdService.instance.selectedSubcategory = -1;
                    } else {
                        AdService.instance.selectedSubcategory = listIndex - 1;
                    } 
                    listVisible = false;
                    return;
                }
            } else
            if (focusIndex == 0) {
                // Sets the flag before the request. showList clears it and fills the popup.
                if (!loadingCategories && !loadingSubcategories) {
                    loadingCategories = true;
                    AdService.instance.loadCategories();
                    return;
                }
            }
            else
            if (focusIndex == 1) {
                if (!loadingCategories && !loadingSubcategories) {
                    // A subcategory list needs a category, so with none chosen focus goes back to
                    // the category field instead.
                    if (AdService.instance.selectedCategory == -1) {
                        focusIndex = 0;
                    } else {
                        loadingSubcategories = true;
                        AdService.instance.loadSubcategories(AdService.instance.categories.getIntAt(AdService.instance.selectedCategory));
                        return;
                    }
                }
            } else
            if (focusIndex == 2)
                TextInputBox.instance.open(this, "Введите текст фильтра", null);
            else
            if (focusIndex == 3)
                regionSearch = !regionSearch;
    }

    /**
     * Takes a loaded list for the focused field. A non-empty list is copied behind a "не выбрано"
     * entry with id "-1", so popup index n maps to source index n-1. An empty list marks the field
     * as having nothing to choose, resets its selection and leaves the popup closed.
     */
    public final void showList(ItemList list) {
        int count = list.ids.size();
        if (count > 0) {
            currentList = new ItemList();
            currentList.add("-1", "не выбрано", null);
            for(int i = 0; i < count; i++)
                currentList.add(list.ids.elementAt(i), list.texts.elementAt(i), null);

        } else
            currentList = list;
        // focusIndex tells whether the list holds categories or subcategories, because focus can't
        // move while a load is pending.
        if (focusIndex == 0) {
            loadingCategories = false;
            noCategories = false;
            if (currentList.ids.isEmpty()) {
                AdService.instance.selectedCategory = -1;
                noCategories = true;
            }
        } else
        if (focusIndex == 1) {
            loadingSubcategories = false;
            noSubcategories = false;
            if (currentList.ids.isEmpty()) {
                AdService.instance.selectedSubcategory = -1;
                noSubcategories = true;
            }
        }
        listItems = currentList.texts;
        listIndex = 0;
        listSize = listItems.size();
        if (!listItems.isEmpty()) {
            CatalogRenderer.resetScroll(-1);
            listVisible = true;
        }
    }

    /**
     * Each row i (1 to 3) puts its label at topY + i*fontHeight + (i-1)*lineHeight + 4i, with its
     * value one fontHeight lower, and the check box 4 pixels below where a fourth value would sit.
     * With topY 40, fontHeight 15 and lineHeight 20, this gives labels at 59, 98 and 137, values
     * at 74, 113 and 152, and the check box at 180.
     */
    public final void layout() {
        lineHeight = CatalogRenderer.instance.menuFont.getHeight() + 4;
        topY = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
        panelHeight = (CatalogRenderer.instance.bottomY - topY) - CatalogRenderer.instance.tabFont.getHeight() - 3;
        fontHeight = CatalogRenderer.getHeadingFont().getHeight() + 3;
        categoryLabelY = topY + fontHeight + 4;
        subcategoryLabelY = (topY + (fontHeight << 1)) + lineHeight + 8;
        filterLabelY = (topY + fontHeight * 3) + (lineHeight << 1) + 12;
        categoryValueY = topY + (fontHeight << 1) + 4;
        subcategoryValueY = (topY + fontHeight * 3) + lineHeight + 8;
        filterValueY = topY + (fontHeight << 2) + (lineHeight << 1) + 12;
        regionY = (topY + (fontHeight << 2)) + lineHeight * 3 + 20;
        // In that example the form ends at 200, so any panelHeight under 200 turns on scrolling.
        if (topY + (fontHeight << 2) + (lineHeight << 2) + 20 > panelHeight)
            scrollable = true;
        else
            scrollable = false;
        scrollOffset = 0;
    }
}
