/*
 * Lets the user pick a region, then a district or city, then a settlement, drawn as three labelled
 * dropdowns stacked under the header. Each dropdown shows its loading state, its "none" state or
 * the name chosen in the shared `CatalogStore`. The select key either asks `CatalogStore` for a
 * list or reuses a cached one. `setOptions` turns the list into a popup whose first entry is "not
 * selected", and a second select writes the chosen id and name back to `CatalogStore`, clearing
 * every lower level. `setOptions` attributes a reply to `focusedRow`, so focus is locked while any
 * list is loading.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.zentedex.mobcatalog.AppPrefs;

public final class LocationScreen implements Screen {
   public static LocationScreen instance = null;
   private String title = "Местоположение";
   private Vector options;
   /**
    * Set when a list is requested and cleared in `setOptions`; while any is set, the dropdowns
    * show "loading list" and UP/DOWN cannot move focus.
    */
   private boolean loadingRegions = false;
   private boolean loadingDistricts = false;
   private boolean loadingSettlements = false;
   private boolean loadingStreets = false;
   /**
    * Set by `setOptions` when the server returns an empty list, so the dropdown shows a "none"
    * message instead of a prompt.
    */
   private boolean noRegions = false;
   private boolean noDistricts = false;
   private boolean noSettlements = false;
   /**
    * True while the option popup is open; UP, DOWN and select then act on `focusedOption` instead
    * of `focusedRow`.
    */
   private boolean editing = false;
   private int headerHeight;
   private int listHeight;
   private int rowHeight;
   private int labelHeight;
   private int optionCount;
   private int scrollOffset;
   private int popupY;
   private int popupTop;
   private int popupHeight;
   /**
    * Row 0 is region, 1 is district, 2 is settlement; the row-3 branches work with streets, but
    * UP/DOWN cycle only through 0 to 2.
    */
   private int focusedRow = 0;
   private int focusedOption = 0;

   public LocationScreen() {
      instance = this;
   }

   public void paint(Graphics g) {
      CatalogRenderer.drawHeader(g);
      CatalogRenderer.drawTitleBar(g, this.title, false);
      // Metrics are recomputed on every paint, so `layout` has nothing to do and font changes take
      // effect at once.
      this.rowHeight = CatalogRenderer.instance.menuFont.getHeight() + 4;
      this.labelHeight = CatalogRenderer.getHeadingFont().getHeight();
      this.headerHeight = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
      this.listHeight = CatalogRenderer.instance.bottomY - this.headerHeight - CatalogRenderer.instance.tabFont.getHeight() - 3;
      // Each row block is one label, one dropdown and about 10 pixels of gaps. With 20-pixel rows
      // and 15-pixel labels the content needs 80+75+45 = 200 pixels, so a 120-pixel list must
      // scroll.
      boolean needsScroll = this.rowHeight * 4 + this.labelHeight * 5 + 45 > this.listHeight;
      this.scrollOffset = 0;
      if (needsScroll) {
         // Scrolls just far enough for the focused block to end at the list bottom. With
         // 20/15-pixel metrics and a 120-pixel list, row 1 needs 95 pixels (no offset) and row 2
         // needs 140 (offset 20).
         if (this.focusedRow == 1 && this.listHeight < this.rowHeight * 2 + this.labelHeight * 2 + 25) {
            this.scrollOffset = this.rowHeight * 2 + this.labelHeight * 2 + 25 - this.listHeight;
         }

         if (this.focusedRow == 2 && this.listHeight < this.rowHeight * 3 + this.labelHeight * 3 + 35) {
            this.scrollOffset = this.rowHeight * 3 + this.labelHeight * 3 + 35 - this.listHeight;
         }

         if (this.focusedRow == 3 && this.listHeight < this.rowHeight * 4 + this.labelHeight * 5 + 50) {
            this.scrollOffset = this.rowHeight * 4 + this.labelHeight * 5 + 50 - this.listHeight;
         }
      }

      g.setColor(CatalogRenderer.instance.messageColor);
      g.setFont(CatalogRenderer.getHeadingFont());
      // Clips drawing to the list area, so blocks scrolled past the header or the tabs are cut
      // off.
      g.setClip(0, this.headerHeight, CatalogRenderer.instance.screenWidth, this.listHeight);
      // Each label sits 5 pixels above its dropdown's top gap, and each block adds one row, one
      // label and 10 pixels to the offset.
      g.drawString("Регион", CatalogRenderer.instance.screenWidth / 2, this.headerHeight + 5 - this.scrollOffset, Graphics.TOP | Graphics.HCENTER);
      g.drawString("Район, город", CatalogRenderer.instance.screenWidth / 2, this.headerHeight + this.rowHeight + this.labelHeight + 15 - this.scrollOffset, Graphics.TOP | Graphics.HCENTER);
      g.drawString("Населённый пункт", CatalogRenderer.instance.screenWidth / 2, this.headerHeight + this.rowHeight * 2 + this.labelHeight * 2 + 25 - this.scrollOffset, Graphics.TOP | Graphics.HCENTER);
      String regionText;
      // Priority order: an empty reply first, then loading (shown as "processing data" while
      // `ReplyParser` is busy), then the "choose" prompt when the id is "-1", and finally the
      // stored name.
      if (this.noRegions) {
         regionText = "Нет регионов";
      } else if (this.loadingRegions) {
         regionText = "Загрузка списка";
         if (ReplyParser.instance.isBusy()) {
            regionText = "Обработка данных";
         }
      } else if (CatalogStore.instance.regionId.equals("-1")) {
         regionText = "Выберите регион";
      } else {
         regionText = CatalogStore.instance.regionName;
      }

      // The dropdown gets the list bounds as well, presumably so it can clip itself to the visible
      // area.
      CatalogRenderer.drawDropdown(g, regionText, this.focusedRow == 0, 10, this.headerHeight + this.labelHeight + 10 - this.scrollOffset, CatalogRenderer.instance.screenWidth - 20, this.rowHeight, this.headerHeight, this.listHeight);
      String districtText;
      if (this.noDistricts) {
         districtText = "Нет районов";
      } else if (this.loadingDistricts) {
         districtText = "Загрузка списка";
         if (ReplyParser.instance.isBusy()) {
            districtText = "Обработка данных";
         }
      } else if (CatalogStore.instance.districtId.equals("-1")) {
         districtText = "Выберите район";
      } else {
         districtText = CatalogStore.instance.districtName;
      }

      CatalogRenderer.drawDropdown(g, districtText, this.focusedRow == 1, 10, this.headerHeight + this.rowHeight + this.labelHeight * 2 + 20 - this.scrollOffset, CatalogRenderer.instance.screenWidth - 20, this.rowHeight, this.headerHeight, this.listHeight);
      String settlementText;
      if (this.noSettlements) {
         settlementText = "Нет нас.пунктов";
      } else if (this.loadingSettlements) {
         settlementText = "Загрузка списка";
         if (ReplyParser.instance.isBusy()) {
            settlementText = "Обработка данных";
         }
      } else if (CatalogStore.instance.settlementId.equals("-1")) {
         settlementText = "Выберите нас. пункт";
      } else {
         settlementText = CatalogStore.instance.settlementName;
      }

      CatalogRenderer.drawDropdown(g, settlementText, this.focusedRow == 2, 10, this.headerHeight + this.rowHeight * 2 + this.labelHeight * 3 + 30 - this.scrollOffset, CatalogRenderer.instance.screenWidth - 20, this.rowHeight, this.headerHeight, this.listHeight);
      // The thumb is a third of the list height and moves by focused row rather than by pixel
      // offset: with a 120-pixel list it is 40 tall, and row 2 places it at 80.
      if (needsScroll) {
         g.setColor(CatalogRenderer.instance.scrollTrackColor);
         g.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, this.headerHeight, CatalogRenderer.instance.scrollBarWidth, this.listHeight);
         g.setColor(CatalogRenderer.instance.scrollThumbColor);
         int thumbHeight = this.listHeight / 3;
         int thumbOffset = this.focusedRow * thumbHeight;
         g.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, this.headerHeight + thumbOffset, CatalogRenderer.instance.scrollBarWidth, thumbHeight);
      }

      // The clip is widened back to the full screen so the tabs below the list are drawn.
      g.setClip(0, 0, CatalogRenderer.instance.screenWidth, CatalogRenderer.instance.bottomY);
      CatalogRenderer.drawTabs(g, null, null, false, false, 0, "Гл.Меню", "Сохранить");
      if (this.editing) {
         // For row 0 the popup always opens right under the region dropdown and runs to 10 pixels
         // above `bottomY`.
         this.popupY = this.headerHeight;
         this.popupTop = 0;
         this.popupHeight = 0;
         if (this.focusedRow == 0) {
            this.popupTop = this.headerHeight + this.rowHeight + this.labelHeight + 10;
            this.popupHeight = CatalogRenderer.instance.bottomY - this.popupTop - 10;
         } else if (this.focusedRow == 1) {
            // `popupY` is the bottom of the district dropdown inside the scrolled list. If it lies
            // in the top two-thirds, the popup opens below the dropdown; otherwise it fills the
            // space above it. With 20/15 metrics and a 120-pixel list, 95 is at least 80, so the
            // popup opens at the top, 65 pixels tall, ending at the dropdown's top edge.
            this.popupY = this.rowHeight * 2 + this.labelHeight * 2 + 25 - this.scrollOffset;
            if (this.popupY < 2 * this.listHeight / 3) {
               this.popupTop = this.headerHeight + this.rowHeight * 2 + this.labelHeight * 2 + 20;
               this.popupHeight = CatalogRenderer.instance.bottomY - this.popupTop - 10;
            } else {
               this.popupTop = this.headerHeight + 5;
               this.popupHeight = this.rowHeight + this.labelHeight * 2 + 15;
            }
         } else if (this.focusedRow == 2) {
            this.popupY = this.rowHeight * 3 + this.labelHeight * 3 + 30 - this.scrollOffset;
            if (this.popupY < 2 * this.listHeight / 3) {
               this.popupTop = this.headerHeight + this.rowHeight * 3 + this.labelHeight * 3 + 30;
               this.popupHeight = CatalogRenderer.instance.bottomY - this.popupTop - 10;
            } else {
               this.popupTop = this.headerHeight + 5;
               // This height ends the popup exactly at the settlement dropdown's top
               // (`headerHeight` + 2 rows + 3 labels + 30).
               this.popupHeight = this.rowHeight * 2 + this.labelHeight * 3 + 25;
            }
         } else if (this.focusedRow == 3) {
            this.popupY = this.rowHeight * 4 + this.labelHeight * 4 + 40 - this.scrollOffset;
            if (this.popupY < 2 * this.listHeight / 3) {
               this.popupTop = this.headerHeight + this.rowHeight * 4 + this.labelHeight * 4 + 40;
               this.popupHeight = CatalogRenderer.instance.bottomY - this.popupTop - 10;
            } else {
               this.popupTop = this.headerHeight + 5;
               this.popupHeight = this.rowHeight * 3 + this.labelHeight * 4 + 35 - this.scrollOffset;
            }
         }

         CatalogRenderer.drawList(g, 10, this.popupTop, CatalogRenderer.instance.screenWidth - 20, this.popupHeight, this.options, this.focusedOption, this.optionCount);
      }

   }

   public void layout() {
   }

   public void keyPressed(int keyCode) {
      if (keyCode == Canvas.UP) {
         // Inside the popup, selection wraps: UP from option 0 goes to `optionCount`-1.
         if (this.editing) {
            if (this.focusedOption != 0) {
               --this.focusedOption;
            } else {
               this.focusedOption = this.optionCount - 1;
            }
         } else if (!this.loadingRegions && !this.loadingDistricts && !this.loadingSettlements && !this.loadingStreets) {
            if (this.focusedRow != 0) {
               --this.focusedRow;
            } else {
               this.focusedRow = 2;
            }
         }
      } else if (keyCode == Canvas.DOWN) {
         if (this.editing) {
            if (this.focusedOption != this.optionCount - 1) {
               ++this.focusedOption;
            } else {
               this.focusedOption = 0;
            }
         } else if (!this.loadingRegions && !this.loadingDistricts && !this.loadingSettlements && !this.loadingStreets) {
            if (this.focusedRow != 2) {
               ++this.focusedRow;
            } else {
               this.focusedRow = 0;
            }
         }
      } else if (keyCode == -6) {
         // Key code -6 leaves without touching the cache, while -7 clears the `AppPrefs` cache
         // before leaving, so later screens fetch data for the new location.
         Navigator.instance.show(MainMenu.instance);
      } else if (keyCode == -7) {
         AppPrefs.instance.clearCache();
         Navigator.instance.show(MainMenu.instance);
      } else if (keyCode != Canvas.LEFT && keyCode != Canvas.RIGHT) {
         if (keyCode == -8) {
            if (!this.editing) {
               // A region request is sent again on every select unless one is already pending; no
               // cached region list is reused here.
               if (this.focusedRow == 0 && !this.loadingRegions) {
                  this.loadingRegions = true;
                  CatalogStore.instance.requestRegions();
                  return;
               }

               // A lower level cannot open until the level above has an id; instead focus jumps up
               // to the row that still needs a choice.
               if (this.focusedRow == 1) {
                  if (CatalogStore.instance.regionId.equals("-1")) {
                     this.focusedRow = 0;
                     return;
                  }

                  // When a district is already chosen and `CatalogStore` still holds the list, the
                  // popup opens from it without a new request.
                  if (!CatalogStore.instance.districtId.equals("-1") && CatalogStore.instance.pollDistricts() != null) {
                     this.setOptions(CatalogStore.instance.pollDistricts());
                     return;
                  }

                  if (!this.loadingDistricts) {
                     this.loadingDistricts = true;
                     CatalogStore.instance.requestDistricts();
                     return;
                  }
               } else if (this.focusedRow == 2) {
                  if (CatalogStore.instance.districtId.equals("-1")) {
                     this.focusedRow = 1;
                     return;
                  }

                  if (!CatalogStore.instance.settlementId.equals("-1") && CatalogStore.instance.pollSettlements() != null) {
                     this.setOptions(CatalogStore.instance.pollSettlements());
                     return;
                  }

                  if (!this.loadingSettlements) {
                     this.loadingSettlements = true;
                     CatalogStore.instance.requestSettlements();
                     return;
                  }
               } else if (this.focusedRow == 3) {
                  if (CatalogStore.instance.getStreetId().equals("-1")) {
                     this.focusedRow = 2;
                     return;
                  }

                  if (!CatalogStore.instance.streetId.equals("-1") && CatalogStore.instance.pollStreets() != null) {
                     this.setOptions(CatalogStore.instance.pollStreets());
                     return;
                  }

                  if (!this.loadingStreets) {
                     this.loadingStreets = true;
                     CatalogStore.instance.requestStreets();
                     return;
                  }
               }
            } else {
               if (this.focusedRow == 0) {
                  // Option 0 is the "not selected" entry: it resets this level and every level
                  // below to "-1" and clears their empty-list flags.
                  if (this.focusedOption == 0) {
                     CatalogStore.instance.regionId = "-1";
                     CatalogStore.instance.districtId = "-1";
                     CatalogStore.instance.settlementId = "-1";
                     CatalogStore.instance.streetId = "-1";
                     this.noRegions = false;
                     this.noDistricts = false;
                     this.noSettlements = false;
                  } else if (!CatalogStore.instance.regionId.equals(CatalogStore.instance.getRegions().elementAt(this.focusedOption - 1))) {
                     CatalogStore.instance.regionId = (String)CatalogStore.instance.getRegions().elementAt(this.focusedOption - 1);
                     CatalogStore.instance.regionName = (String)this.options.elementAt(this.focusedOption);
                     CatalogStore.instance.districtId = "-1";
                     CatalogStore.instance.settlementId = "-1";
                     CatalogStore.instance.streetId = "-1";
                     this.noDistricts = false;
                     this.noSettlements = false;
                  }
               } else if (this.focusedRow == 1) {
                  if (this.focusedOption == 0) {
                     CatalogStore.instance.districtId = "-1";
                     CatalogStore.instance.settlementId = "-1";
                     CatalogStore.instance.streetId = "-1";
                     this.noDistricts = false;
                     this.noSettlements = false;
                  } else if (!CatalogStore.instance.districtId.equals(CatalogStore.instance.getDistricts().elementAt(this.focusedOption - 1))) {
                     CatalogStore.instance.districtId = (String)CatalogStore.instance.getDistricts().elementAt(this.focusedOption - 1);
                     CatalogStore.instance.districtName = (String)this.options.elementAt(this.focusedOption);
                     CatalogStore.instance.settlementId = "-1";
                     CatalogStore.instance.streetId = "-1";
                     this.noSettlements = false;
                  }
               } else if (this.focusedRow == 2) {
                  if (this.focusedOption == 0) {
                     CatalogStore.instance.settlementId = "-1";
                     CatalogStore.instance.streetId = "-1";
                     this.noSettlements = false;
                  } else if (!CatalogStore.instance.settlementId.equals(CatalogStore.instance.getSettlements().elementAt(this.focusedOption - 1))) {
                     CatalogStore.instance.settlementId = (String)CatalogStore.instance.getSettlements().elementAt(this.focusedOption - 1);
                     CatalogStore.instance.settlementName = (String)this.options.elementAt(this.focusedOption);
                     CatalogStore.instance.streetId = "-1";
                  }
               } else if (this.focusedRow == 3) {
                  if (this.focusedOption == 0) {
                     CatalogStore.instance.streetId = "-1";
                  } else {
                     CatalogStore.instance.streetId = (String)CatalogStore.instance.getStreets().elementAt(this.focusedOption - 1);
                     CatalogStore.instance.streetName = (String)this.options.elementAt(this.focusedOption);
                  }
               }

               // Every select inside the popup closes it and resets the highlight, whether or not
               // anything changed.
               this.focusedOption = 0;
               this.editing = false;
            }

         }
      }
   }

   /**
    * Receives the fetched names for the focused level; ids are read separately from `CatalogStore`
    * when an option is chosen.
    */
   public void setOptions(Vector opts) {
      this.options = new Vector();
      int s = 0;
      if ((s = opts.size()) > 0) {
         // Added only when the list is non-empty, so an empty reply gives an empty popup with
         // `optionCount` 0.
         this.options.addElement("не выбрано");

         for(int i = 0; i < s; ++i) {
            this.options.addElement(opts.elementAt(i));
         }
      }

      this.optionCount = this.options.size();
      // The reply is attributed to the focused row, which clears only that row's loading flag; an
      // empty reply also marks the level as having none and unsets its id.
      if (this.focusedRow == 0) {
         this.loadingRegions = false;
         this.noRegions = false;
         if (opts.isEmpty()) {
            this.noRegions = true;
            CatalogStore.instance.regionId = "-1";
         }
      } else if (this.focusedRow == 1) {
         this.loadingDistricts = false;
         this.noDistricts = false;
         if (opts.isEmpty()) {
            this.noDistricts = true;
            CatalogStore.instance.districtId = "-1";
         }
      } else if (this.focusedRow == 2) {
         this.loadingSettlements = false;
         this.noSettlements = false;
         if (opts.isEmpty()) {
            this.noSettlements = true;
            CatalogStore.instance.settlementId = "-1";
         }
      }

      // The popup opens only for a non-empty list, and the renderer's scroll state is reset first
      // so it starts at the top.
      if (!opts.isEmpty()) {
         CatalogRenderer.resetScroll(-1);
         this.editing = true;
      }

      Navigator.instance.repaint();
   }
}
