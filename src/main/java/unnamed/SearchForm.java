/*
 * Shows a search screen with a text field and three radio buttons for what to search, and starts a
 * search through AdService when key -7 is pressed after real text has been entered. paint draws
 * from positions that layout fills in, so layout must run before paint or the field is drawn at
 * the origin with zero size. keyPressed moves focusIndex over four items (0 is the text field, 1
 * to 3 are the radio buttons), hands text entry to TextInputBox, and sets category. The category
 * then decides which list screen is flagged as loading and shown. The static instance is how
 * TextInputBox writes back searchText.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SearchForm implements Screen {
    /**
     * Set by the constructor, so the most recently built form replaces any earlier one.
     */
    public static SearchForm instance = null;
    /**
     * Starts as the prompt text; the search key treats this prompt and the empty string as no
     * input, so nothing is sent until TextInputBox stores typed text.
     */
    public String searchText = "Введите текст";
    private String title = "Поиск";
    private String[] findLabels = new String[]{"Найти"};
    private String[] menuLabels = new String[]{"Гл.меню"};
    private boolean findOpen = false;
    private boolean menuOpen = false;
    /**
     * Index of the highlighted entry while the find or menu list is open; reset to 0 each time a
     * list is toggled or closed.
     */
    private int selectedItem = 0;
    /**
     * Wraps at both ends, so moving past the last radio button returns to the text field.
     */
    private int focusIndex = 0;
    /**
     * Set to focusIndex - 1 when a radio button is confirmed, so confirming focus 2 gives category
     * 1.
     */
    public int category = 0; // 0=фирмы, 1=вакансии, 2=объявления

    /* field positions are set during layout() */
    private int itemX, itemY, itemWidth, itemHeight;

    public SearchForm() {
        instance = this;
    }

    public final void paint(Graphics g) {
        CatalogRenderer.drawHeader(g);
        CatalogRenderer.drawTitleBar(g, this.title, false);
        CatalogRenderer.drawTextField(g, itemX, itemY, itemWidth, itemHeight,
                focusIndex == 0, searchText);
        // Radio rows are stacked under the field with gaps of 6, then 9 plus one large-font
        // height, then 12 plus two heights, so each row sits 3 px further apart than font height
        // alone.
        CatalogRenderer.drawRadioButton(g, itemX - 5, itemY + itemHeight + 6,
                "поиск по фирмам", category == 0, focusIndex == 1);
        CatalogRenderer.drawRadioButton(g, itemX - 5,
                itemY + itemHeight + 9 + CatalogRenderer.instance.largeFont.getHeight(),
                "поиск по вакансиям", category == 1, focusIndex == 2);
        CatalogRenderer.drawRadioButton(g, itemX - 5,
                itemY + itemHeight + 12 + CatalogRenderer.instance.largeFont.getHeight() * 2,
                "поиск по объявлениям", category == 2, focusIndex == 3);
        CatalogRenderer.drawTabs(g,
                findLabels, null, findOpen, false,
                selectedItem,
                "Гл.Меню", "Найти");
    }

    public final void keyPressed(int keyCode) {
        // 1 and 6 move through the open menu or through the form items
        if (keyCode == Canvas.UP) {
            // While a list is open, UP advances selectedItem and wraps to 0 after the last entry;
            // with a single label the index stays 0.
            if (findOpen || menuOpen) {
                int maxItems = findOpen ? findLabels.length : menuLabels.length;
                if (selectedItem != maxItems - 1) {
                    selectedItem++;
                } else {
                    selectedItem = 0;
                }
                return;
            }
            // With no list open, UP moves focus backwards, wrapping from the text field (0) to the
            // last radio button (3).
            if (focusIndex != 0) {
                focusIndex--;
            } else {
                focusIndex = 3;
            }
        } else if (keyCode == Canvas.DOWN) {
            if (findOpen || menuOpen) {
                if (selectedItem != 0) {
                    selectedItem--;
                } else {
                    selectedItem = findOpen ? findLabels.length - 1 : menuLabels.length - 1;
                }
                return;
            }
            if (focusIndex != 3) {
                focusIndex++;
            } else {
                focusIndex = 0;
            }
        } else if (keyCode == -6) {
            // With only one find label there is no list to open, so key -6 goes straight to the
            // main menu.
            if (findLabels.length > 1) {
                findOpen = !findOpen;
                selectedItem = 0;
            } else {
                Navigator.instance.show(MainMenu.instance);
            }
        } else if (keyCode == -7) {
            if (menuLabels.length > 1) {
                menuOpen = !menuOpen;
                selectedItem = 0;
            } else if (!searchText.equals("") && !searchText.equals("Введите текст")) {
                // Each branch sets loading and searchMode on its list screen before calling
                // search, then shows that screen; the string tag passed to search ("nameSrch",
                // "vacSrch", "ann") selects which kind of search is made.
                if (category == 0) {
                    ListScreen.instance.loading = true;
                    ListScreen.instance.searchMode = true;
                    // Integer.parseInt throws NumberFormatException if the city id is not
                    // numeric, aborting the search before the list screen is shown.
                    AdService.instance.search(Integer.parseInt(CatalogStore.instance.getCityId()),
                            searchText, "nameSrch", 1);
                    Navigator.instance.show(ListScreen.instance);
                } else if (category == 1) {
                    VacancyListScreen.instance.loading = true;
                    VacancyListScreen.instance.searchMode = true;
                    AdService.instance.search(Integer.parseInt(CatalogStore.instance.getCityId()),
                            searchText, "vacSrch", 1);
                    Navigator.instance.show(VacancyListScreen.instance);
                } else if (category == 2) {
                    AdListScreen.instance.loading = true;
                    AdListScreen.instance.searchMode = true;
                    AdService.instance.search(Integer.parseInt(CatalogStore.instance.getCityId()),
                            searchText, "ann", 1);
                    Navigator.instance.show(AdListScreen.instance);
                }
            }
        } else if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT) {
            // these keys do nothing here
        } else if (keyCode == -8) {
            // Key -8 confirms the current item: it closes an open list, opens text entry on the
            // text field, or picks a category on a radio button.
            if (findOpen) {
                switch (selectedItem) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        Navigator.instance.show(LocationScreen.instance);
                        break;
                }
                findOpen = false;
                selectedItem = 0;
            } else if (menuOpen) {
                menuOpen = false;
                selectedItem = 0;
            } else if (focusIndex == 0) {
                // A null field name is what TextInputBox uses to route the result here as plain
                // search text.
                TextInputBox.instance.open(this, "Введите текст для поиска", null);
            } else {
                // For example, focus 3 gives category 2, the third radio button.
                category = focusIndex - 1;
            }
        }
    }

    /**
     * Positions come from renderer font metrics and screen width: 10 px margin on each side, so a
     * 240 px screen gives itemWidth 220, and a height of menu font plus 4 px.
     */
    public final void layout() {
        itemX = 10;
        itemY = CatalogRenderer.instance.titleFont.getHeight()
                + CatalogRenderer.instance.labelFont.getHeight() + 10;
        itemWidth = CatalogRenderer.instance.screenWidth - 20;
        itemHeight = CatalogRenderer.instance.menuFont.getHeight() + 4;
    }
}
