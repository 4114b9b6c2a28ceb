/*
 * Paints the start screen and leaves it after a delay. start stores the seconds and runs this
 * object on a new thread, whose run sleeps that long and then tells the MIDlet to show its canvas.
 * Painting reads colors, fonts and the status text from the shared CatalogRenderer instance, so
 * that instance must exist before the first paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ru.zentedex.mobcatalog.MobileCatalog;

/**
 * The start screen: the title and the running dots while the application starts, then the
 * canvas after the given number of seconds.
 */
public final class SplashScreen extends Canvas implements Runnable {
    public static SplashScreen instance;
    private int seconds;

    public SplashScreen() {
        instance = this;
    }

    public final void start(int seconds) {
        this.seconds = seconds;
        new Thread(this).start();
    }

    public final void run() {
        try {
            // The long literal keeps the product from overflowing int. An interrupt only ends the
            // wait early, and the switch to the canvas still follows.
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            System.err.println("own:: Interrupted: " + e.getMessage());
        }
        MobileCatalog.inst.set_screancanvas();
    }

    protected final void paint(Graphics g) {
        g.setColor(CatalogRenderer.instance.backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(CatalogRenderer.instance.messageColor);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("Мобильный каталог", getWidth() / 2, getHeight() / 2 - 20, Graphics.TOP | Graphics.HCENTER);
        g.setFont(CatalogRenderer.instance.largeFont);
        g.drawString("Загрузка " + CatalogRenderer.instance.statusText, getWidth() / 2, getHeight() / 2 + 10, Graphics.TOP | Graphics.HCENTER);
    }
}
