/*
 * Pages through vacancy titles fetched by AdService and opens the chosen one in DetailScreen.
 * Paging keys set loading, move AdService's page or searchPage counter and request that page;
 * setList later receives the ItemList, clears loading, resets the selection and repaints. layout()
 * must run before setList, because the scroll decision uses the item and list heights it computes.
 * Soft keys open a three-entry menu or go back to the search form or the category screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.zentedex.mobcatalog.MobileCatalog;

/**
 * Singleton page of vacancy titles with paging keys. searchMode switches the page counter and
 * loader between search and speciality results.
 */
public final class VacancyListScreen implements Screen {
  public static VacancyListScreen instance;
  private String pageTitle = "Страница ";
  private String[] backButtons = new String[]{
      "Назад",
      };
  private String[] menuButtons = new String[]{
      "Отмена",
      "Выход",
      "Гл.меню",
      };
  private boolean showBack = false;
  private boolean showMenu = false;
  /**
   * selectedButton is the highlighted menu entry; selectedItem is the highlighted list row, reset
   * to 0 on each new page.
   */
  private int selectedButton = 0;
  private int selectedItem = 0;
  private ItemList list = null;
  private int listTop;
  private int itemHeight;
  private int listHeight;
  private int listWidth;
  private boolean scrollable;
  private int scrollOffset;
  private int textX;
  /**
   * Set true here before each page request and cleared by setList; while true, paint shows the
   * loading status and the arrow and fire keys leave the list alone.
   */
  public boolean loading = false;
  private int textWidth;
  public boolean searchMode = false;

  public VacancyListScreen() {
    instance = this;
  }

  public final void paint(Graphics graphics) {
    CatalogRenderer.drawHeader(graphics);
    // The title is rebuilt on every paint from the current AdService counter, so it shows the new
    // page number before that page's list arrives.
    if (this.searchMode) {
      this.pageTitle = "Поиск, страница " + AdService.instance.searchPage;
    } else {
      this.pageTitle = "Страница " + AdService.instance.page;
    }

    if (this.list != null) {
      // list.pages is used here as the page count: the title reads page/total, and the
      // page-right key stops at it.
      this.pageTitle = this.pageTitle + "/" + this.list.pages;
    }

    CatalogRenderer.drawTitleBar(graphics, this.pageTitle, true);
    if (this.loading) {
      CatalogRenderer.drawLoadingStatus(graphics);
    } else if (this.list == null) {
      CatalogRenderer.drawEmptyMessage(graphics);
    } else if (this.list.ids.size() <= 0) {
      CatalogRenderer.drawEmptyMessage(graphics);
    } else {
      this.paintList(graphics);
    }

    CatalogRenderer.drawTabs(graphics, null, this.menuButtons, false, this.showMenu, this.selectedButton, "Назад", "Функции");
  }

  private void paintList(Graphics graphics) {
    // Scrolling is not kept between paints: it is derived from the selection so the selected row's
    // bottom sits at the bottom of the list area; with itemHeight 20, listHeight 100 and
    // selectedItem 6 the offset is 140 - 100 + 1 = 41.
    this.scrollOffset = 0;
    graphics.setClip(0, this.listTop, CatalogRenderer.instance.screenWidth, this.listHeight);
    if ((this.selectedItem + 1) * this.itemHeight > this.listHeight) {
      this.scrollOffset = (this.selectedItem + 1) * this.itemHeight - this.listHeight + 1;
    }

    // Only rows that can be seen are drawn, plus one spare row on each side; an offset of 41 gives
    // rows 1 to 7, with the end capped at the list size.
    int first = this.scrollOffset / this.itemHeight - 1 < 0 ? 0 : this.scrollOffset / this.itemHeight - 1;
    int last = (this.listHeight + this.scrollOffset) / this.itemHeight + 1 > this.list.ids.size() ? this.list.ids.size() : (this.listHeight + this.scrollOffset) / this.itemHeight + 1;

    for(int item = first; item < last; ++item) {
      if (item == this.selectedItem) {
        graphics.setColor(CatalogRenderer.instance.shadowColor);
      } else {
        graphics.setColor(CatalogRenderer.instance.panelColor);
      }

      graphics.fillRect(0, this.listTop + item * this.itemHeight - this.scrollOffset, this.listWidth, this.itemHeight);
      graphics.setFont(CatalogRenderer.instance.largeFont);
      if (item == this.selectedItem) {
        graphics.setColor(CatalogRenderer.instance.backgroundColor);
      } else {
        graphics.setColor(CatalogRenderer.instance.outlineColor);
      }

      this.textWidth = CatalogRenderer.instance.largeFont.stringWidth(this.list.getTextAt(item));
      this.textX = 5;
      // A title wider than the screen starts at x = 5, except the selected one, which starts at
      // CatalogRenderer.textInset and publishes its width in overflowWidth; titles that fit are
      // centred.
      if (CatalogRenderer.instance.screenWidth < this.textWidth) {
        if (item == this.selectedItem) {
          CatalogRenderer.instance.overflowWidth = this.textWidth;
          this.textX = CatalogRenderer.instance.textInset;
        }

        graphics.drawString(this.list.getTextAt(item), this.textX, this.listTop + item * this.itemHeight + 2 - this.scrollOffset, Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.drawString(this.list.getTextAt(item), CatalogRenderer.instance.screenWidth / 2, this.listTop + item * this.itemHeight + 2 - this.scrollOffset, Graphics.TOP | Graphics.HCENTER);
      }

      graphics.setColor(CatalogRenderer.instance.accentColor);
      graphics.drawRect(0, this.listTop + item * this.itemHeight - this.scrollOffset, this.listWidth - 1, this.itemHeight);
    }

    if (this.scrollable) {
      graphics.setColor(CatalogRenderer.instance.scrollTrackColor);
      graphics.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, this.listTop, CatalogRenderer.instance.scrollBarWidth, this.listHeight);
      graphics.setColor(CatalogRenderer.instance.scrollThumbColor);
      int thumbLength;
      // Thumb length is the list height per item, raised to 3 when it falls below 2, so 100 pixels
      // over 60 items draws a 3 pixel thumb; its top follows the selected row, not the scroll
      // offset.
      if ((thumbLength = this.listHeight / this.list.ids.size()) < 2) {
        thumbLength = 3;
      }

      graphics.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, this.listTop + this.selectedItem * this.listHeight / this.list.ids.size(), CatalogRenderer.instance.scrollBarWidth, thumbLength);
    }

    // The clip is widened back to everything above bottomY so the tab bar can be drawn after the
    // list.
    graphics.setClip(0, 0, CatalogRenderer.instance.screenWidth, CatalogRenderer.instance.bottomY);
  }

  public final void keyPressed(int key) {
    if (key == Canvas.UP) {
      // UP moves the selection toward the top and wraps from the first row to the last; inside the
      // menu it moves selectedButton upward with its own wrap.
      if (!this.showBack && !this.showMenu) {
        if (!this.loading && this.list != null && !this.list.ids.isEmpty()) {
          if (this.selectedItem != 0) {
            --this.selectedItem;
          } else {
            this.selectedItem = this.list.ids.size() - 1;
          }
        }
      } else if (this.selectedButton != (this.showBack ? this.backButtons.length - 1 : this.menuButtons.length - 1)) {
        ++this.selectedButton;
      } else {
        this.selectedButton = 0;
      }
    } else if (key == Canvas.DOWN) {
      // DOWN wraps from the last row to the first.
      if (!this.showBack && !this.showMenu) {
        if (!this.loading && this.list != null && !this.list.ids.isEmpty()) {
          if (this.selectedItem != this.list.ids.size() - 1) {
            ++this.selectedItem;
          } else {
            this.selectedItem = 0;
          }
        }
      } else if (this.selectedButton != 0) {
        --this.selectedButton;
      } else {
        this.selectedButton = this.showBack ? this.backButtons.length - 1 : this.menuButtons.length - 1;
      }
    } else if (key == -6) {
      // backButtons has a single entry, so the left soft key goes straight back: to the search
      // form in search mode, otherwise to the category screen.
      if (this.backButtons.length > 1) {
        this.showBack = !this.showBack;
        this.selectedButton = 0;
      } else if (this.searchMode) {
        Navigator.instance.show(SearchForm.instance);
      } else {
        Navigator.instance.show(CategoryScreen.instance);
      }
    } else if (key == -7) {
      if (this.menuButtons.length > 1) {
        this.showMenu = !this.showMenu;
        this.selectedButton = 0;
      }
    } else if (key == Canvas.LEFT) {
      if (this.searchMode) {
        // LEFT requests the previous page only after a list has arrived and while the page is
        // above 1; loading is set first, so the list keys stay idle until setList.
        if (this.list != null && AdService.instance.searchPage > 1) {
          this.loading = true;
          AdService.instance.searchPage--;
          AdService.instance.search(Integer.parseInt(CatalogStore.instance.getCityId()), AdService.instance.searchText, "vacSrch", AdService.instance.searchPage);
        }
      } else if (this.list != null && AdService.instance.page > 1) {
        this.loading = true;
        AdService.instance.page--;
        AdService.instance.openVacancies(AdService.instance.categoryId, AdService.instance.page);
      }
    } else if (key == Canvas.RIGHT) {
      if (this.list != null) {
        if (this.searchMode) {
          // RIGHT stops at list.pages, taken from the most recently received list.
          if (AdService.instance.searchPage < this.list.pages) {
            this.loading = true;
            AdService.instance.searchPage++;
            AdService.instance.search(Integer.parseInt(CatalogStore.instance.getCityId()), AdService.instance.searchText, "vacSrch", AdService.instance.searchPage);
          }
        } else if (AdService.instance.page < this.list.pages) {
          this.loading = true;
          AdService.instance.page++;
          AdService.instance.openVacancies(AdService.instance.categoryId, AdService.instance.page);
        }
      }
    } else if (key == -8) {
      if (this.showBack) {
        this.showBack = false;
        this.selectedButton = 0;
      } else if (this.showMenu) {
        // Entry 0 only closes the menu, 1 quits the application, 2 opens the main menu; every
        // choice closes the menu.
        if (this.selectedButton != 0) {
          if (this.selectedButton == 1) {
            MobileCatalog.quitApp();
          } else if (this.selectedButton == 2) {
            Navigator.instance.show(MainMenu.instance);
          }
        }

        this.showMenu = false;
        this.selectedButton = 0;
      } else {
        if (!this.loading && this.list != null && !this.list.ids.isEmpty()) {
          // DetailScreen's loading flag and mode are set before the item is requested and the
          // screen is shown.
          DetailScreen.instance.loading = true;
          DetailScreen.instance.mode = 1;
          AdService.instance.openItem(this.list.getIntAt(this.selectedItem));
          Navigator.instance.show(DetailScreen.instance);
        }
      }
    }

    // Reset after every key, so a long selected title starts again from x = 5 on the next paint.
    CatalogRenderer.instance.textInset = 5;
  }

  public final void setList(ItemList list) {
    this.selectedItem = 0;
    this.list = list;
    this.loading = false;
    // Scrolling is needed when the rows are taller than the area, for example 6 rows of 20 pixels
    // against 100; the list is then narrowed for the scroll bar, and only layout() widens it
    // again.
    this.scrollable = this.itemHeight * list.ids.size() > this.listHeight;
    if (this.scrollable) {
      this.listWidth = CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth;
    }

    Navigator.instance.repaint();
  }

  public final void layout() {
    // listHeight is the space between the title area and the tab bar; listWidth starts at the full
    // screen width.
    this.listTop = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
    this.itemHeight = CatalogRenderer.instance.largeFont.getHeight() + 3;
    this.listHeight = CatalogRenderer.instance.bottomY - this.listTop - CatalogRenderer.instance.tabFont.getHeight() - 3;
    this.listWidth = CatalogRenderer.instance.screenWidth;
  }
}
