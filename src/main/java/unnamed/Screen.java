/*
 * Contract for a screen: draw itself, handle key codes, compute layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    void paint(Graphics graphics);

    void keyPressed(int keyCode);

    void layout();
}
