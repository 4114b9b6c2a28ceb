package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one canvas of the application: it paints the current screen and hands it the keys, turned
 * into the codes the screens expect (1/6/2/5 for up/down/left/right, -8 for fire).
 */
public final class Navigator extends Canvas {
    public static Navigator instance;
    public Screen currentScreen;

    public Navigator() {
        instance = this;
    }

    /**
     * Makes the screen current; the renderer takes the canvas size first, since every layout
     * reads it.
     */
    public final void show(Screen screen) {
        currentScreen = screen;
        // The size is copied before layout, since every layout reads it.
        CatalogRenderer.instance.screenWidth = getWidth();
        CatalogRenderer.instance.bottomY = getHeight();
        screen.layout();
        repaint();
    }

    protected final void paint(Graphics g) {
        // The background is cleared first, so a screen paints only its own parts.
        g.setColor(CatalogRenderer.instance.backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (currentScreen != null) {
            currentScreen.paint(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        // The device gives -1..-4 for the arrows and -5 for fire; -6 and -7, the soft keys, pass
        // as they are.
        if (keyCode == -1) {
            keyCode = Canvas.UP;
        } else if (keyCode == -2) {
            keyCode = Canvas.DOWN;
        } else if (keyCode == -3) {
            keyCode = Canvas.LEFT;
        } else if (keyCode == -4) {
            keyCode = Canvas.RIGHT;
        } else if (keyCode == -5) {
            // Fire becomes -8, which the screens treat as select.
            keyCode = -8;
        }
        if (currentScreen != null) {
            currentScreen.keyPressed(keyCode);
        }
        // Repaints after every key, so any state change a screen made shows up.
        repaint();
    }

    /**
     * Lays the screen out for the new size. No repaint is asked for here: the size changes while
     * a picture's connection opens, and the next frame paints anyway.
     */
    protected final void sizeChanged(int w, int h) {
        // With no screen, nothing is recorded; show reads the size again anyway.
        if (currentScreen != null) {
            CatalogRenderer.instance.screenWidth = w;
            CatalogRenderer.instance.bottomY = h;
            currentScreen.layout();
        }
    }
}
