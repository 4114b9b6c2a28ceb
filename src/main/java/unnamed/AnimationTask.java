/*
 * On each timer tick, advances the shared animation state kept on the renderer, then asks the
 * navigator, and the splash screen while it is shown, to repaint.
 */
package unnamed;

import java.util.TimerTask;

final class AnimationTask extends TimerTask {

    private final CatalogRenderer renderer;

    AnimationTask(CatalogRenderer renderer) {
        this.renderer = renderer;
    }

    public final void run() {
        // The title marquee moves left 3 px per tick and jumps back to 0 once it has moved its
        // full width plus a 30 px gap.
        renderer.titleOffset -= 3;
        if (renderer.titleOffset <= -CatalogRenderer.instance.getTitleWidth() - 30) {
            renderer.titleOffset = 0;
        }

        ++renderer.tick;

        // Text that fits stays at inset 5. Wider text swings back and forth. It moves left by
        // scrollSpeed until its right end is more than 10 px inside the right screen edge. It then
        // moves right until the inset reaches 10, and then turns left again.
        if (renderer.overflowWidth <= renderer.screenWidth) {
            renderer.textInset = 5;
        } else {
            if (renderer.active) {
                renderer.textInset -= renderer.scrollSpeed;

                if (-renderer.textInset > (renderer.overflowWidth + 10 - renderer.screenWidth)) {
                    renderer.active = false;
                }
            } else {
                renderer.textInset += renderer.scrollSpeed;

                if ((renderer.textInset - 5) >= 5) {
                    renderer.active = true;
                }
            }
        }

        // A 32-tick cycle for the loading dots: one dot from tick 1, two from tick 8, three from
        // tick 16 and none from tick 24; at 32 the counter goes back to 0.
        ++renderer.counter;
        if (renderer.counter == 1) {
            renderer.statusText = ".";
        } else if (renderer.counter == 8) {
            renderer.statusText = ". .";
        } else if (renderer.counter == 16) {
            renderer.statusText = ". . .";
        } else if (renderer.counter == 24) {
            renderer.statusText = "";
        } else if (renderer.counter == 32) {
            renderer.counter = 0;
        }

        if (Navigator.instance != null) {
            Navigator.instance.repaint();
        }
        if (SplashScreen.instance != null && (SplashScreen.instance.isShown())) {
            SplashScreen.instance.repaint();
        }
    }
}
