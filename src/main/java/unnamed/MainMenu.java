/*
 * Draws and runs the main menu, a vertical list of eight entries. layout() derives the list
 * geometry from the shared CatalogRenderer's fonts and screen size and must run before paint() or
 * keyPressed(), since row height and view height stay zero until then. paint() draws the rows
 * clipped to the list area, then a scroll bar when needed, then the header, title bar and tabs.
 * keyPressed() moves a wrapping selection or, on a soft key, opens the screen for the selected
 * entry, and then recomputes the vertical scroll.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import ru.zentedex.mobcatalog.AppPrefs;
import ru.zentedex.mobcatalog.MobileCatalog;

public final class MainMenu implements Screen {
   private String title;
   private String[] items;
   private int menuTop;
   private int itemHeight;
   private int viewHeight;
   private int menuWidth;
   /**
    * Pixels the rows are shifted up; keyPressed() sets it so the selected row stays in view, and
    * layout() resets it to 0.
    */
   private int scrollOffset;
   private int textX;
   private int textWidth;
   /**
    * Index into items, kept within 0..items.length-1 by wrap-around. keyPressed() dispatches on
    * these numbers, so reordering items means changing the branches to match.
    */
   private int selected;
   /**
    * True when all rows together are taller than the view; it also narrows menuWidth for the
    * scroll bar.
    */
   private boolean scrollable;
   /**
    * Set to whichever MainMenu was constructed last.
    */
   static MainMenu instance;

   public MainMenu() {
      this.title = "Главное меню";
      this.items = new String[]{"Фирмы и организации", "Объявления", "Вакансии", "Поиск", "Местоположение", "Настройки", "О программе", "Выход"};
      instance = this;
   }

   public final void paint(Graphics g) {
      // The clip keeps rows shifted by scrollOffset from drawing over the header or tabs; it is
      // widened again after the loop.
      g.setClip(0, this.menuTop, CatalogRenderer.instance.screenWidth, this.viewHeight);

      for(int i = 0; i < this.items.length; ++i) {
         if (i == this.selected) {
            g.setColor(CatalogRenderer.instance.shadowColor);
         } else {
            g.setColor(CatalogRenderer.instance.panelColor);
         }

         // The row top is menuTop + i * itemHeight - scrollOffset. For example, with itemHeight
         // 20, i = 3 and offset 21, the row top is menuTop + 39.
         g.fillRect(0, this.menuTop + i * this.itemHeight - this.scrollOffset, this.menuWidth, this.itemHeight);
         g.setFont(CatalogRenderer.instance.largeFont);
         if (i == this.selected) {
            g.setColor(CatalogRenderer.instance.backgroundColor);
         } else {
            g.setColor(CatalogRenderer.instance.outlineColor);
         }

         this.textWidth = CatalogRenderer.instance.largeFont.stringWidth(this.items[i]);
         this.textX = 5;
         // Items wider than the screen are left-aligned; the selected one scrolls horizontally
         if (CatalogRenderer.instance.screenWidth < this.textWidth) {
            if (i == this.selected) {
               // Only the selected overflowing item reports its width to the renderer and takes
               // its x from the shared textInset, which keyPressed() resets to 5.
               CatalogRenderer.instance.overflowWidth = this.textWidth;
               this.textX = CatalogRenderer.instance.textInset;
            }

            g.drawString(this.items[i], this.textX, this.menuTop + i * this.itemHeight + 2 - this.scrollOffset, Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawString(this.items[i], CatalogRenderer.instance.screenWidth / 2, this.menuTop + i * this.itemHeight + 2 - this.scrollOffset, Graphics.TOP | Graphics.HCENTER);
         }

         g.setColor(CatalogRenderer.instance.accentColor);
         // The width is menuWidth - 1 so the outline's right edge stays inside the row area.
         g.drawRect(0, this.menuTop + i * this.itemHeight - this.scrollOffset, this.menuWidth - 1, this.itemHeight);
      }

      if (this.scrollable) {
         g.setColor(CatalogRenderer.instance.scrollTrackColor);
         g.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, this.menuTop, CatalogRenderer.instance.scrollBarWidth, this.viewHeight);
         g.setColor(CatalogRenderer.instance.scrollThumbColor);
         int thumbHeight;
         // The thumb height is the view height divided by the item count, and any result below 2
         // becomes 3. For example, 200 / 8 gives 25. The thumb is placed by the selected index,
         // not by scrollOffset.
         if ((thumbHeight = this.viewHeight / this.items.length) < 2) {
            thumbHeight = 3;
         }

         g.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, this.menuTop + this.selected * thumbHeight, CatalogRenderer.instance.scrollBarWidth, thumbHeight);
      }

      // The clip is reset to the full area above bottomY so the header and tabs are not clipped to
      // the list.
      g.setClip(0, 0, CatalogRenderer.instance.screenWidth, CatalogRenderer.instance.bottomY);
      CatalogRenderer.drawHeader(g);
      CatalogRenderer.drawTitleBar(g, this.title, false);
      CatalogRenderer.drawTabs(g, null, null, false, false, 0, "Выход", "Выбрать");
   }

   public final void keyPressed(int key) {
      // 1/2 move the selection up, 5/6 move it down, -6 and -7/-8 are the soft keys
      if (key != Canvas.UP && key != Canvas.LEFT) {
         if (key != Canvas.DOWN && key != Canvas.RIGHT) {
            // Key -6 quits whatever is selected, while -7 and -8 act on the selected entry.
            if (key == -6) {
               MobileCatalog.quitApp();
            } else if (key == -8 || key == -7) {
               int locationId;
               ErrorAlert alert;
               if (this.selected == 0) {
                  // A city id of -1 means none is chosen; the id string must parse as an int
                  // or this throws.
                  if ((locationId = Integer.parseInt(CatalogStore.instance.getCityId())) != -1) {
                     // The loading flag and mode are set before the categories request and before
                     // the screen is shown.
                     CategoryScreen.instance.loading = true;
                     CategoryScreen.instance.mode = 0;
                     AdService.instance.openCategories(locationId);
                     // Resetting the inset makes long text on the next screen start at x = 5.
                     CatalogRenderer.instance.textInset = 5;
                     Navigator.instance.show(CategoryScreen.instance);
                  } else {
                     alert = new ErrorAlert("Необходимо выбрать местоположение");
                     Display.getDisplay(MobileCatalog.inst).setCurrent(alert);
                  }
               } else if (this.selected == 3) {
                  Navigator.instance.show(SearchForm.instance);
               } else if (this.selected == 1) {
                  if ((locationId = Integer.parseInt(CatalogStore.instance.getCityId())) != -1) {
                     Navigator.instance.show(AdSearchScreen.instance);
                  } else {
                     alert = new ErrorAlert("Необходимо выбрать местоположение");
                     Display.getDisplay(MobileCatalog.inst).setCurrent(alert);
                  }
               } else if (this.selected == 6) {
                  Navigator.instance.show(AboutScreen.instance);
               } else if (this.selected == 7) {
                  MobileCatalog.quitApp();
               } else if (this.selected == 4) {
                  Navigator.instance.show(LocationScreen.instance);
               } else if (this.selected == 5) {
                  // Settings is shown directly through Display, not through Navigator.
                  Display.getDisplay(MobileCatalog.inst).setCurrent(AppPrefs.instance.getPreferencesScreen());
               } else if (this.selected == 2) {
                  // In mode 1 the cached profileItems are reused when present; otherwise a request
                  // is sent. Either way the screen is shown with loading set.
                  if ((locationId = Integer.parseInt(CatalogStore.instance.getCityId())) != -1) {
                     CategoryScreen.instance.loading = true;
                     CategoryScreen.instance.mode = 1;
                     if (AdService.instance.profileItems != null) {
                        CategoryScreen.instance.setItems(AdService.instance.profileItems);
                     } else {
                        App.instance.sendMessage("<prof></prof>");
                     }

                     Navigator.instance.show(CategoryScreen.instance);
                  } else {
                     alert = new ErrorAlert("Необходимо выбрать местоположение");
                     Display.getDisplay(MobileCatalog.inst).setCurrent(alert);
                  }
               }
            }
         } else if (this.selected != this.items.length - 1) {
            ++this.selected;
         } else {
            this.selected = 0;
         }
      } else if (this.selected != 0) {
         --this.selected;
      } else {
         this.selected = this.items.length - 1;
      }

      // This runs after every key, including the action keys, and aligns the selected row's bottom
      // 1 px above the view bottom. For example, with itemHeight 20, viewHeight 150 and selected
      // 7, 160 > 150 gives an offset of 11. With selected 2, 60 ≤ 150 gives 0.
      if ((this.selected + 1) * this.itemHeight > this.viewHeight) {
         this.scrollOffset = (this.selected + 1) * this.itemHeight - this.viewHeight + 1;
      } else {
         this.scrollOffset = 0;
      }

      // Each key press resets the shared inset, so the selected item's horizontal position
      // restarts from 5.
      CatalogRenderer.instance.textInset = 5;
   }

   public final void layout() {
      // The list starts below the title and label font heights plus 6 px.
      this.menuTop = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
      this.itemHeight = CatalogRenderer.instance.largeFont.getHeight() + 3;
      // The view height is what remains above bottomY after the tab font height and 3 px are taken
      // away.
      this.viewHeight = CatalogRenderer.instance.bottomY - this.menuTop - CatalogRenderer.instance.tabFont.getHeight() - 3;
      this.scrollable = this.itemHeight * this.items.length > this.viewHeight;
      this.menuWidth = CatalogRenderer.instance.screenWidth;
      if (this.scrollable) {
         this.menuWidth = CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth;
      }

      // Only the scroll is reset, so the selection survives a re-layout.
      this.scrollOffset = 0;
   }
}
