/*
 * Shows the text result of sending an ad in a scrollable TextView. setMessage stores the text and
 * requests a repaint. paint lays the text out again only when it has changed. Up and Down scroll
 * that view, the left soft key returns to the ad form after resetting it, and the right soft key
 * goes to the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class AdScreen implements Screen {

    /**
     * Set by the constructor, so it always refers to the most recently created screen.
     */
    public static AdScreen adScreen;
    private TextView list;
    /**
     * Starts true so the first paint builds list; until that paint, list is null.
     */
    private boolean dirty = true;
    private String[] leftSoftKey = new String[]{"Назад"};
    private String[] rightSoftKey = new String[]{"Гл.Меню"};
    private boolean enabled = false;
    private boolean highlighted = false;
    private int focusIndex = 0;
    public boolean busy = false;
    private String title = "Отправка объявления";
    private String message = "";

    public AdScreen() {
        adScreen = this;
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == Canvas.UP) {
            list.scrollUp();
        } else if (keyCode == Canvas.DOWN) {
            list.scrollDown();
        } else if (keyCode == -6) { //left-soft
            AdFormScreen.instance.resetForm();
            Navigator.instance.show(AdFormScreen.instance);
        } else if (keyCode == -7) { //right-soft
            Navigator.instance.show(MainMenu.instance);
        }
    }

    public final void setMessage(String message) {
        // Clears busy and marks the layout stale. The new text is laid out only on the next paint,
        // which the repaint call requests.
        busy = false;
        this.message = message;
        dirty = true;
        Navigator.instance.repaint();
    }

    public final void paint(Graphics g) {
        CatalogRenderer.drawHeader(g);
        CatalogRenderer.drawTitleBar(g, title, false);
        if (dirty) {
            list = new TextView();

            int x = 1;
            // The view starts below the header and title bar and ends above the tab bar with a 3
            // px margin. For example, a title font of 16, a label font of 14, bottomY 300 and a
            // tab font of 18 give y = 36 and h = 300 - 36 - 18 - 3 = 243.
            int y = CatalogRenderer.instance.titleFont.getHeight() + CatalogRenderer.instance.labelFont.getHeight() + 6;
            int w = CatalogRenderer.instance.screenWidth - 1;
            int h = CatalogRenderer.instance.bottomY - y - CatalogRenderer.instance.tabFont.getHeight() - 3;
            list.layout(x, y, w, h,
                    10,
                    CatalogRenderer.instance.bodySize,
                    0,
                    CatalogRenderer.instance.headingFace, g, message,
                    true);
            dirty = false;
        }

        g.setColor(CatalogRenderer.instance.messageColor);
        list.paint();
        CatalogRenderer.drawTabs(g, leftSoftKey, rightSoftKey, false, false, 0, "Назад", "Гл.Меню");
    }

    /**
     * Nothing is precomputed here; the geometry depends on the fonts and is worked out in paint
     * whenever dirty is set.
     */
    public final void layout() {
    }
}
