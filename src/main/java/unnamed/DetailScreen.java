/*
 * Shows one catalog entry: a title bar, an optional picture under the header and a scrollable text
 * body, with Back and menu tabs at the bottom. `setItem` stores the entry, ends the loading state
 * and, in mode 0 with a connection, starts a background `ServerConnection` for the picture.
 * `setImage` later decodes those bytes and pushes the text down below the picture. `paint`
 * rebuilds the `TextView` only when `needsLayout` is set, and `keyPressed` routes keys to
 * scrolling, the tab menus or navigation. `layout` must run before `setItem`, because `setItem`
 * copies `topY` into `listY`.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zentedex.mobcatalog.AppPrefs;
import ru.zentedex.mobcatalog.MobileCatalog;

public final class DetailScreen implements Screen {
   /**
    * Set by the constructor; other classes reach the screen through this static rather than
    * holding their own reference.
    */
   public static DetailScreen instance = null;

   /**
    * Read as `getTextAt(0)` for the title, `getIntAt(0)` for the picture file id, `getIntAt(1)`
    * for the map file id and `children.elementAt(0)` for the body text.
    */
   private ItemList item = null;
   public boolean loading = true;
   private Image image;
   private int imageHeight;
   /**
    * `topY` is the bottom of the header area, set in `layout`; `listY` is where the text body
    * starts, either `topY` or below the picture.
    */
   private int topY;
   private int listY;
   private TextView textView;
   // 0, 1 or 2: selects the list screen that Back returns to
   public int mode=0;
   private String title = "";

   private boolean noImage = true;
   /**
    * Set by `setItem` and `setImage` so the next `paint` rebuilds the `TextView` with the new
    * `listY` and text.
    */
   private boolean needsLayout = true;
   private boolean softKeyMenuOpen = false;
   private boolean subMenuOpen = false;
   /**
    * Index into whichever menu is open; it wraps at both ends in `keyPressed`.
    */
   private int selectedIndex = 0;

   private String[] backLabel = new String[] { "Назад" };
   private String[] mainMenuItems = new String[] { "Гл.Меню" };
   private String[] fullMenuItems = new String[] { "Отмена", "Карта", "Гл.меню", "Выход" };
   private String[] noMapMenuItems = new String[] { "Отмена", "Гл.меню", "Выход" };
   private String[] currentMenuItems = new String[] { "Гл.Меню" };

   public DetailScreen() {
      instance = this;
   }

   public void paint(Graphics g) {
      // While a new entry loads, the previous picture is hidden so it is not shown with the wrong
      // entry.
      if (this.loading) {
         this.noImage = true;
      }

      CatalogRenderer.drawHeader(g);
      this.title = "";
      if (this.loading) {
         this.title = " ";
      } else if (this.item == null) {
         this.title = "Заголовок";
      } else if (this.item.size() <= 0) {
         this.title = "Заголовок";
      } else {
         this.title = this.item.getTextAt(0);
      }

      CatalogRenderer.drawTitleBar(g, this.title, false);
      if (this.loading) {
         CatalogRenderer.drawLoadingStatus(g);
      } else if (this.item == null) {
         CatalogRenderer.drawEmptyMessage(g);
      } else if (this.item.size() <= 0) {
         CatalogRenderer.drawEmptyMessage(g);
      } else if (this.item.ids.isEmpty()) {
         CatalogRenderer.drawEmptyMessage(g);
      } else {
         // Building the view needs the `Graphics` context, so it happens lazily here rather than
         // in `setItem`.
         if (this.needsLayout) {
            buildTextView(g);
         }

         g.setColor(CatalogRenderer.instance.messageColor);
         this.textView.paint();
      }

      if (!this.noImage) {
         // The image sits 2 pixels below the header, and the text starts below it at listY.
         g.drawImage(this.image, 0, this.topY + 2, Graphics.TOP | Graphics.LEFT);
      }

      if (this.mode != 0) {
         this.currentMenuItems = this.mainMenuItems;
         CatalogRenderer.drawTabs(g, this.backLabel, this.currentMenuItems, this.softKeyMenuOpen,
               this.subMenuOpen, this.selectedIndex, "Назад", "Гл.Меню");
      } else {
         // Entries with a second field get the 4-item menu with the map entry at index 1; the rest
         // get the 3-item menu.
         if (this.item != null && this.item.size() > 1) {
            this.currentMenuItems = this.fullMenuItems;
         } else {
            this.currentMenuItems = this.noMapMenuItems;
         }

         CatalogRenderer.drawTabs(g, this.backLabel, this.currentMenuItems, this.softKeyMenuOpen,
               this.subMenuOpen, this.selectedIndex, "Назад", "Функции");
      }

   }

   public void keyPressed(int keyCode) {
      // Outside a menu, UP calls `scrollDown` and DOWN calls `scrollUp`. Inside a menu, UP moves
      // forward with wrap: on the 4-item menu, index 3 goes to 0.
      if (keyCode == Canvas.UP) {
         if (!this.softKeyMenuOpen && !this.subMenuOpen) {
            if (this.textView != null) {
               this.textView.scrollDown();
            }
         } else {
            if (this.softKeyMenuOpen) {
               if (this.selectedIndex != this.backLabel.length - 1) {
                  ++this.selectedIndex;
               } else {
                  this.selectedIndex = 0;
               }
            } else if (this.selectedIndex != this.currentMenuItems.length - 1) {
               ++this.selectedIndex;
            } else {
               this.selectedIndex = 0;
            }

         }
      } else if (keyCode == Canvas.DOWN) {
         if (!this.softKeyMenuOpen && !this.subMenuOpen) {
            if (this.textView != null) {
               this.textView.scrollUp();
            }
         } else {
            if (this.softKeyMenuOpen) {
               if (this.selectedIndex != 0) {
                  --this.selectedIndex;
               } else {
                  this.selectedIndex = this.backLabel.length - 1;
               }
            } else if (this.selectedIndex != 0) {
               --this.selectedIndex;
            } else {
               this.selectedIndex = this.currentMenuItems.length - 1;
            }

         }
      } else if (keyCode == -6) {
         if (this.backLabel.length > 1) {
            this.softKeyMenuOpen = !this.softKeyMenuOpen;
            this.selectedIndex = 0;
         } else if (this.mode == 0) {
            Navigator.instance.show(ListScreen.instance);
         } else if (this.mode == 1) {
            Navigator.instance.show(VacancyListScreen.instance);
         } else if (this.mode == 2) {
            Navigator.instance.show(AdListScreen.instance);
         }

      } else if (keyCode == -7) {
         // Key code -7 opens or closes the menu when it has several items, otherwise it goes to
         // the main menu for modes 1 and 2.
         if (this.currentMenuItems.length > 1) {
            this.subMenuOpen = !this.subMenuOpen;
            this.selectedIndex = 0;
         } else if (this.mode == 1) {
            Navigator.instance.show(MainMenu.instance);
         } else if (this.mode == 2) {
            Navigator.instance.show(MainMenu.instance);
         }

      } else if (keyCode == Canvas.LEFT) {
         if (this.textView != null) {
            this.textView.pageUp();
         }
      } else if (keyCode == Canvas.RIGHT) {
         if (this.textView != null) {
            this.textView.pageDown();
         }
      } else if (keyCode == -8) {
         // Key code -8 acts on the highlighted menu item; with no menu open it does nothing.
         if (this.softKeyMenuOpen) {
            this.softKeyMenuOpen = false;
            this.selectedIndex = 0;
         } else {
            if (this.subMenuOpen) {
               if (this.mode == 0) {
                  if (this.item != null && this.item.size() > 1) {
                     // On the full menu, index 0 is cancel, 1 is the map, 2 is the main menu and 3
                     // quits; on the short menu the same actions shift down by one.
                     if (this.selectedIndex == 1) {
                        // The viewer is shown in its loading state first, and the server thread
                        // fills it in later.
                        if (!this.loading && this.item != null && this.item.size() > 1) {
                           ImageViewer.instance.loading = true;
                           Navigator.instance.show(ImageViewer.instance);
                           Thread srv = new Thread(new ServerConnection(
                                 "< file id=" + this.item.getIntAt(1) + ">< /file>", 0));
                           srv.start();
                        }
                     } else if (this.selectedIndex == 2) {
                        Navigator.instance.show(MainMenu.instance);
                     } else if (this.selectedIndex == 3) {
                        MobileCatalog.quitApp();
                     }
                  } else if (this.selectedIndex == 1) {
                     Navigator.instance.show(MainMenu.instance);
                  } else if (this.selectedIndex == 2) {
                     MobileCatalog.quitApp();
                  }
               } else if (this.mode != 1) {
                  if (this.mode == 2) {
                     if (this.selectedIndex == 2) {
                        Navigator.instance.show(MainMenu.instance);
                     }
                  }
               }

               // Any choice, cancel included, closes the menu and resets the highlight so the next
               // open starts at index 0.
               this.subMenuOpen = false;
               this.selectedIndex = 0;
            }

         }
      }
   }

   /**
    * Called with a fetched entry; a null entry is accepted and painted as the empty message.
    */
   public void setItem(ItemList newItem) {
      this.item = newItem;
      this.loading = false;
      // Text starts right under the header, with no image, until an image arrives and setImage moves it down.
      this.noImage = true;
      this.listY = this.topY;
      this.needsLayout = true;
      // A picture is requested only in mode 0, while connected, for a nonzero file id; otherwise
      // the text stays directly under the header.
      if (AppPrefs.instance.isConnected() && this.mode == 0 && newItem != null && newItem.getIntAt(0) != 0) {
         Thread srv = new Thread(new ServerConnection(
               "< file id=" + newItem.getIntAt(0) + ">< /file>", 1));
         srv.start();
      }

      Navigator.instance.repaint();
   }

   public void layout() {
      // The header height plus a 6-pixel gap: with a 16-pixel title font and a 12-pixel label
      // font, `topY` is 34.
      this.topY = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
   }

   private void buildTextView(Graphics g) {
      this.textView = new TextView();
      // The body spans the width minus a 1-pixel margin and fills the space down to the tabs: with
      // `bottomY` 300, `listY` 34 and a 14-pixel tab font, the height is 300-34-14-3 = 249.
      this.textView.layout(1, this.listY, CatalogRenderer.instance.screenWidth - 1,
            CatalogRenderer.instance.bottomY - this.listY - CatalogRenderer.instance.tabFont.getHeight() - 3, 10,
            CatalogRenderer.instance.bodySize, 0, CatalogRenderer.instance.headingFace, g,
            (String) this.item.children.elementAt(0), true);
      this.needsLayout = false;
   }

   public void setImage(byte[] data) {
      // The picture is decoded from the full byte array; with `topY` 34 and a 60-pixel picture,
      // the text moves to 34+60+4 = 98.
      this.image = Image.createImage(data, 0, data.length);
      this.imageHeight = this.image.getHeight();
      this.noImage = false;
      this.listY = this.topY + this.imageHeight + 4;
      this.needsLayout = true;
      Navigator.instance.repaint();
   }
}
