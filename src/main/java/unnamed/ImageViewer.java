/*
 * Shows one downloaded picture that can be zoomed in 20 percent steps and scrolled, with a
 * progress bar while its bytes arrive and a four-entry popup of soft-key actions. While loading is
 * true, paint draws only the progress taken from ServerConnection. loadImage decodes the bytes,
 * hands over to updateBounds and then clears that flag; updateBounds measures the current
 * displayImage and resets scrolling. updateBounds reads viewHeight, which only paint computes, so
 * the scroll limits follow the layout of the most recent paint. Zooming always rescales from
 * sourceImage, never from an already scaled copy.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageViewer implements Screen {
  /**
   * Set by the constructor, so the most recently created viewer is the one other screens reach.
   */
  public static ImageViewer instance;
  /**
   * What paint draws: either sourceImage itself at 100 percent or a scaled copy made by
   * scaleImage.
   */
  private Image displayImage;
  private String[] menuItems = new String[]{
      };
  private String[] buttons = new String[]{
      "Отмена",
      "Уменьшить",
      "Увеличить",
      "Гл.меню",
      };
  /**
   * showMenu and showButtons choose which popup the arrow keys move through; selectedIndex is the
   * highlighted row in that popup, reset to 0 whenever a popup opens or closes.
   */
  private boolean showMenu = false;
  private boolean showButtons = false;
  private int selectedIndex = 0;
  private Image sourceImage;
  public boolean loading = false;
  private int headerHeight = 0;
  private String title = "Схема проезда";
  private int viewHeight;
  private int thumbLength;
  private int textHeight;
  private int offsetX = 0;
  private int offsetY = 0;
  private int imageHeight;
  private int imageWidth;
  private boolean verticalScrollable;
  private boolean horizontalScrollable;
  /**
   * Zoom level in percent; keyPressed keeps it between 20 and 200 in steps of 20, and loadImage
   * sets it back to 100.
   */
  private int zoomPercent = 100;

  public ImageViewer() {
    instance = this;
  }

  public final void paint(Graphics graphics) {
    // Header and view heights are recomputed on every paint from the current fonts, so
    // updateBounds sees the view height from the last paint.
    this.headerHeight = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
    this.viewHeight = CatalogRenderer.instance.bottomY - this.headerHeight - CatalogRenderer.instance.tabFont.getHeight() - 3;
    if (this.loading) {
      CatalogRenderer.drawLoadingStatus(graphics);
      this.textHeight = CatalogRenderer.getHeadingFont().getHeight();
      if (ServerConnection.instance != null) {
        // The bar sits one text line below the loading status and shows the connection's received
        // count against its total.
        CatalogRenderer.drawProgressBar(graphics, 10, this.headerHeight + this.textHeight + 10, CatalogRenderer.instance.screenWidth - 20, this.textHeight, ServerConnection.instance.getBatchCount(), ServerConnection.instance.getTotalCount(), "byte", true);
      }
    } else {
      int thumbPos;
      // The offsets are subtracted, so a larger offset shows more of the right or lower part of
      // the image; offsetY 0 puts its top just below the header.
      graphics.drawImage(this.displayImage, -this.offsetX, this.headerHeight - this.offsetY, Graphics.TOP | Graphics.LEFT);
      if (this.horizontalScrollable) {
        graphics.setColor(CatalogRenderer.instance.scrollTrackColor);
        graphics.fillRect(0, this.headerHeight + this.viewHeight - CatalogRenderer.instance.scrollBarWidth, CatalogRenderer.instance.screenWidth, CatalogRenderer.instance.scrollBarWidth);
        graphics.setColor(CatalogRenderer.instance.scrollThumbColor);
        // Thumb length and position scale by the screen-to-image ratio; for a 240 pixel screen and
        // a 480 pixel image the thumb is 120 wide, and offsetX 120 puts it at x = 60.
        this.thumbLength = CatalogRenderer.instance.screenWidth * CatalogRenderer.instance.screenWidth / this.imageWidth;
        thumbPos = CatalogRenderer.instance.screenWidth * this.offsetX / this.imageWidth;
        graphics.fillRect(thumbPos, this.headerHeight + this.viewHeight - CatalogRenderer.instance.scrollBarWidth, this.thumbLength, CatalogRenderer.instance.scrollBarWidth);
      }

      if (this.verticalScrollable) {
        graphics.setColor(CatalogRenderer.instance.scrollTrackColor);
        graphics.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, this.headerHeight, CatalogRenderer.instance.scrollBarWidth, this.viewHeight);
        graphics.setColor(CatalogRenderer.instance.scrollThumbColor);
        this.thumbLength = this.viewHeight * this.viewHeight / this.imageHeight;
        // The vertical thumb works the same way over viewHeight, measured from the top of the
        // view.
        thumbPos = this.headerHeight + this.viewHeight * this.offsetY / this.imageHeight;
        graphics.fillRect(CatalogRenderer.instance.screenWidth - CatalogRenderer.instance.scrollBarWidth, thumbPos, CatalogRenderer.instance.scrollBarWidth, this.thumbLength);
      }

      if (this.zoomPercent != 100) {
        graphics.setFont(CatalogRenderer.getHeadingFont());
        // 16711680 is 0xFF0000, so the zoom label is red; it is shown only when the picture is not
        // at its natural size.
        graphics.setColor(16711680);
        graphics.drawString("Масштаб " + this.zoomPercent + "%", CatalogRenderer.instance.screenWidth, this.headerHeight, Graphics.TOP | Graphics.RIGHT);
      }
    }

    // Header, title and tabs are drawn after the picture, so they cover any part of it that
    // reaches above or below the view.
    CatalogRenderer.drawHeader(graphics);
    this.title = "Схема проезда";
    CatalogRenderer.drawTitleBar(graphics, this.title, false);
    CatalogRenderer.drawTabs(graphics, this.menuItems, this.buttons, this.showMenu, this.showButtons, this.selectedIndex, "Назад", "Функции");
  }

  public final void keyPressed(int key) {
    if (key == Canvas.UP) {
      if (!this.showMenu && !this.showButtons) {
        // Arrow keys scroll by 5 pixels only when no popup is open; inside a popup UP moves
        // selectedIndex upward and wraps from the last entry to 0.
        if (this.verticalScrollable && this.offsetY >= 0) {
          this.offsetY -= 5;
        }
      } else if (this.selectedIndex != (this.showMenu ? this.menuItems.length - 1 : this.buttons.length - 1)) {
        ++this.selectedIndex;
      } else {
        this.selectedIndex = 0;
      }
    } else if (key == Canvas.DOWN) {
      if (!this.showMenu && !this.showButtons) {
        if (this.verticalScrollable && this.offsetY < this.imageHeight - this.viewHeight) {
          this.offsetY += 5;
        }
      } else if (this.selectedIndex != 0) {
        --this.selectedIndex;
      } else {
        // DOWN wraps from entry 0 to the last entry of whichever popup is open.
        this.selectedIndex = this.showMenu ? this.menuItems.length - 1 : this.buttons.length - 1;
      }
    } else if (key == -6) {
      // menuItems is empty, so this soft key leaves for DetailScreen instead of opening a popup.
      if (this.menuItems.length > 1) {
        this.showMenu = !this.showMenu;
        this.selectedIndex = 0;
      } else {
        Navigator.instance.show(DetailScreen.instance);
      }
    } else if (key == -7) {
      if (this.buttons.length > 1) {
        this.showButtons = !this.showButtons;
        this.selectedIndex = 0;
      }
    } else if (key == Canvas.LEFT) {
      if (this.horizontalScrollable && this.offsetX >= 0) {
        this.offsetX -= 5;
      }
    } else if (key == Canvas.RIGHT) {
      // Scrolling right continues while the picture's right edge is still beyond the screen's
      // right edge.
      if (this.horizontalScrollable && this.offsetX < this.imageWidth - CatalogRenderer.instance.screenWidth) {
        this.offsetX += 5;
      }
    } else if (key == -8) {
      if (this.showMenu) {
        this.showMenu = false;
        this.selectedIndex = 0;
      } else if (this.showButtons) {
        if (this.selectedIndex == 1) {
          // Index 1 zooms out by 20 down to a floor of 20; from 40 it goes to 20, and a further
          // press does nothing.
          if (this.zoomPercent > 20) {
            this.zoomPercent -= 20;
            if (this.zoomPercent == 100) {
              this.displayImage = this.sourceImage;
            } else {
              // The new size is zoomPercent of the source size; a 200 x 150 source at 120 percent
              // becomes 240 x 180.
              this.displayImage = scaleImage(this.sourceImage, this.zoomPercent * this.sourceImage.getWidth() / 100, this.zoomPercent * this.sourceImage.getHeight() / 100);
            }

            this.updateBounds();
          }
        } else if (this.selectedIndex == 2) {
          // Index 2 zooms in by 20 up to a ceiling of 200.
          if (this.zoomPercent < 200) {
            this.zoomPercent += 20;
            if (this.zoomPercent == 100) {
              this.displayImage = this.sourceImage;
            } else {
              this.displayImage = scaleImage(this.sourceImage, this.zoomPercent * this.sourceImage.getWidth() / 100, this.zoomPercent * this.sourceImage.getHeight() / 100);
            }

            this.updateBounds();
          }
        } else if (this.selectedIndex == 3) {
          Navigator.instance.show(MainMenu.instance);
        }

        // Every confirmed choice, including index 0, closes the popup.
        this.showButtons = false;
        this.selectedIndex = 0;
      }
    }

  }

  public final void loadImage(byte[] data) {
    // Image.createImage throws IllegalArgumentException for bytes it cannot decode, and then
    // nothing below it runs and loading is not cleared.
    this.sourceImage = Image.createImage(data, 0, data.length);
    this.displayImage = this.sourceImage;
    this.zoomPercent = 100;
    this.updateBounds();
    this.loading = false;
  }

  private void updateBounds() {
    this.imageHeight = this.displayImage.getHeight();
    this.imageWidth = this.displayImage.getWidth();
    // Every zoom or load resets the view to these starting offsets and drops the previous scroll
    // position: the top of the image, centred across the screen.
    this.offsetY = 0;
    // A picture narrower than the screen gets a negative offset, which centres it: 200 pixels on a
    // 240 pixel screen gives -20, so it is drawn at x = 20.
    this.offsetX = (this.imageWidth - CatalogRenderer.instance.screenWidth) / 2;
    // Scroll bars and scroll keys are enabled only when the picture exceeds the view in that
    // direction.
    this.verticalScrollable = this.imageHeight > this.viewHeight;
    this.horizontalScrollable = this.imageWidth > CatalogRenderer.instance.screenWidth;
  }

  // nearest-neighbour scaling in 16.16 fixed point: columns first, then rows
  private static Image scaleImage(Image image, int newWidth, int newHeight) {
    int width = image.getWidth();
    int height = image.getHeight();
    Image stretched = Image.createImage(newWidth, height);
    Graphics stretchedGraphics = stretched.getGraphics();
    // The step is source width per destination column in 16.16 fixed point, and the position
    // starts half a step in; width 100 scaled to 120 gives a step of 54613, so destination column
    // 0 samples source column 0 and column 5 samples column 4.
    int columnStep = (width << 16) / newWidth;
    int columnPos = columnStep / 2;

    for(int column = 0; column < newWidth; ++column) {
      // Each destination column is clipped to one pixel, and the whole source is drawn shifted so
      // that the chosen source column lands in it.
      stretchedGraphics.setClip(column, 0, 1, height);
      stretchedGraphics.drawImage(image, column - (columnPos >> 16), 0, Graphics.TOP | Graphics.LEFT);
      columnPos += columnStep;
    }

    Image scaled = Image.createImage(newWidth, newHeight);
    Graphics scaledGraphics = scaled.getGraphics();
    int rowStep = (height << 16) / newHeight;
    int rowPos = rowStep / 2;

    // Rows repeat the same trick on the column-stretched image, which stays allocated at the new
    // width and old height until this pass ends.
    for(int row = 0; row < newHeight; ++row) {
      scaledGraphics.setClip(0, row, newWidth, 1);
      scaledGraphics.drawImage(stretched, 0, row - (rowPos >> 16), Graphics.TOP | Graphics.LEFT);
      rowPos += rowStep;
    }

    return scaled;
  }

  /**
   * Nothing to prepare here, because paint recomputes its geometry each time.
   */
  public final void layout() {
  }
}
