/*
 * Shows a scrollable about text, followed by the loaded size in kb, under a header and title bar,
 * with a tab bar at the bottom. layout() measures where the content starts and flags a rebuild.
 * The next paint() then lays out a new TextView. keyPressed either scrolls that text or, when a
 * tab menu is open, moves its selection. Both tab arrays start empty and are reassigned nowhere
 * here, so the left soft key returns to MainMenu.instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen implements Screen {


    /**
     * Set by the constructor, so it refers to the most recently created screen.
     */
    static AboutScreen instance;

    private TextView textView;
    /**
     * Starts true, so the first paint builds the TextView even if layout() was never called.
     */
    private boolean needsRelayout = true;

    private String[] leftTabs = new String[0];
    private String[] rightTabs = new String[0];
    private boolean leftTabActive = false;
    private boolean rightTabActive = false;
    private int selectedIndex = 0;

    private String aboutText = "Мобильный каталог - уникальное БЕСПЛАТНОЕ java-приложение для Вашего МОБИЛЬНОГО ТЕЛЕФОНА, позволяющее легко и быстро ПОЛУЧАТЬ:\n" +
                        " -информацию о находящихся в Вашем городе организациях, товарах или услугах;\n" +
                        "-сведения о вакансиях;\n" +
                        "-объявления частного характера\n" +
                        "Наш сайт site.example, по всем вопросам обращайтесь на support@site.example ООО \"Пример\"";

    /**
     * Stays 0 until layout() runs, so text placed before then starts at the top edge.
     */
    private int contentTop;

    public AboutScreen() {
        instance = this;
    }


    public void paint(Graphics g) {
        CatalogRenderer.drawHeader(g);
        CatalogRenderer.drawTitleBar(g, "О программе", false);

        // The text, including the kb figure, is fixed when the view is rebuilt and does not
        // refresh on every paint.
        if (needsRelayout) {
            textView = new TextView();
            // Reserves the tab bar's height, its font height plus 3 px, below the text area.
            int tabHeight = CatalogRenderer.instance.tabFont.getHeight() + 3;
            textView.layout(
                    1, contentTop,
                    CatalogRenderer.instance.screenWidth - 1,
                    CatalogRenderer.instance.bottomY - contentTop - tabHeight,
                    10, CatalogRenderer.instance.bodySize, 0,
                    CatalogRenderer.instance.headingFace, g,
                    aboutText + "\nЗагружено: " + App.instance.getSizeKb() + "kb",
                    true);
            needsRelayout = false;
        }

        g.setColor(CatalogRenderer.instance.messageColor);
        textView.paint();

        CatalogRenderer.drawTabs(g, leftTabs, rightTabs,
                leftTabActive, rightTabActive, selectedIndex, "Назад", "");
    }

    public void keyPressed(int keyCode) {
        if (keyCode == Canvas.UP) {
            // Scroll the text, or move the selection in an open tab menu (wrapping around)
            if (!leftTabActive && !rightTabActive) {
                textView.scrollDown();
                return;
            }
            // For example, with three entries max is 2, and UP from index 2 wraps to 0 below.
            int max = leftTabActive ? leftTabs.length - 1 : rightTabs.length - 1;
            if (selectedIndex != max) {
                selectedIndex++;
                return;
            }
            selectedIndex = 0;
        } else if (keyCode == Canvas.DOWN) {
            if (!leftTabActive && !rightTabActive) {
                textView.scrollUp();
                return;
            }
            if (selectedIndex != 0) {
                selectedIndex--;
                return;
            }
            // DOWN from index 0 wraps to the last entry.
            selectedIndex = leftTabActive ? leftTabs.length - 1 : rightTabs.length - 1;
        } else if (keyCode == -6) {
            // With zero or one entries no menu opens, and the left key leaves for the main menu.
            if (leftTabs.length <= 1) {
                Navigator.instance.show(MainMenu.instance);
                return;
            }
            leftTabActive = !leftTabActive;
            selectedIndex = 0;
        } else if (keyCode == -7) {
            if (rightTabs.length <= 1) {
                // With zero or one entries the right key does nothing.
                return;
            }
            rightTabActive = !rightTabActive;
            selectedIndex = 0;
        } else if (keyCode == -8) {
            // Clear key closes an open tab menu
            if (leftTabActive) {
                leftTabActive = false;
                selectedIndex = 0;
                return;
            }
            if (rightTabActive) {
                rightTabActive = false;
                selectedIndex = 0;
            }
        }
    }

    public void layout() {
        // Puts the text below the header and title bar. For example, fonts 14 and 16 px high give
        // 14 + 16 + 6 = 36.
        contentTop = CatalogRenderer.instance.labelFont.getHeight() + CatalogRenderer.instance.titleFont.getHeight() + 6;
        needsRelayout = true;
    }
}
