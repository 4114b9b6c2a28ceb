/*
 * Shows a scrollable block of text under the title bar, starting with CatalogRenderer.aboutText
 * until setBody replaces it. Wrapping into a TextView happens lazily inside paint, because it
 * needs a Graphics; setBody only marks the layout stale. Arrow keys scroll by step or by page, and
 * the soft keys lead to the about screen, the location screen or the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NewsScreen implements Screen {
  public static NewsScreen instance;
  private String title = "Новости";
  private String body = CatalogRenderer.aboutText;
  private boolean needsLayout = true;
  private TextView textView;
  private int textTop;

  public NewsScreen() {
    instance = this;
  }

  public final void paint(Graphics graphics) {
    CatalogRenderer.drawHeader(graphics);
    CatalogRenderer.drawTitleBar(graphics, this.title, false);
    if (this.needsLayout) {
      this.textView = new TextView();
      // Relies on textTop from layout(), so layout must have run before the first paint; the
      // height excludes the title area and the tab bar.
      this.textView.layout(1, this.textTop, CatalogRenderer.instance.screenWidth - 1, CatalogRenderer.instance.bottomY - this.textTop - CatalogRenderer.instance.tabFont.getHeight() - 3, 10, CatalogRenderer.instance.titleSize, 0, CatalogRenderer.instance.newsFontFace, graphics, this.body, true);
      this.needsLayout = false;
    }

    // The colour is set here because TextView.paint draws with the Graphics kept from its layout
    // and sets no text colour of its own.
    graphics.setColor(CatalogRenderer.instance.highlightColor);
    this.textView.paint();
    CatalogRenderer.drawTabs(graphics, null, null, false, false, 0, "О нас", "Далее");
  }

  public final void keyPressed(int key) {
    if (key == Canvas.UP) {
      this.textView.scrollUp();
    } else if (key == Canvas.DOWN) {
      this.textView.scrollDown();
    } else if (key == Canvas.LEFT) {
      this.textView.pageUp();
    } else if (key == Canvas.RIGHT) {
      this.textView.pageDown();
    } else if (key == -6) {
      Navigator.instance.show(AboutScreen.instance);
    } else if (key == -7 || key == -8) {
      // Right soft key or fire goes to the location screen while the city id is "-1", otherwise to
      // the main menu.
      if (CatalogStore.instance.getCityId().equals("-1")) {
        Navigator.instance.show(LocationScreen.instance);
      } else {
        Navigator.instance.show(MainMenu.instance);
      }
    }

  }

  public final void layout() {
    this.textTop = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
  }

  public final void setBody(String body) {
    this.body = body;
    this.needsLayout = true;
  }
}
