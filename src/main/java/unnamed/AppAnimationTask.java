/*
 * Runs the periodic animation ticks for an AppCanvas. The constructor resets frameIndex and turns
 * animation on. Each run does nothing once AppCanvas.isAnimating reports false. With text null, a
 * tick cycles frameIndex through 0..9, steps the flash state, picks a random hint on every fifth
 * frame and repaints the canvas. With text set, it cycles frameIndex through 0..3 and repaints
 * whichever Canvas is current on the midlet's display.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

// 动画定时器
final class AppAnimationTask extends TimerTask {
    private final AppCanvas canvas;

    String text;
    
    public AppAnimationTask(final AppCanvas canvas) {
        this.canvas = canvas;
        canvas.frameIndex = 0;
        AppCanvas.enableAnimation(canvas, true);
    }

    public final void run() {
        if (!AppCanvas.isAnimating(canvas)) {
            return;
        }
        if (null == text) {
            // Frames run 0..9, so after the increment or wrap the picks below fire when frameIndex
            // is 0 or 5.
            if (canvas.frameIndex < 9) {
                canvas.frameIndex++;
            } else {
                canvas.frameIndex = 0;
            }

            // flashState steps up each tick until it reaches 7, then restarts at -3.
            if (AppCanvas.getFlashState(canvas) < 7) {
                AppCanvas.nextFlashState(canvas);
            } else {
                AppCanvas.resetFlashState(canvas, -3);
            }

            if ((canvas.frameIndex % 5 == 0)) {
                if (canvas.state != 25) {
                    // Shifting right by one with >>> clears the sign bit, so the modulo is never
                    // negative; with 4 hints any nextInt gives an index from 0 to 3. The hints
                    // array must not be empty, or the modulo by zero throws.
                    AppCanvas.setTextIndex(canvas, (((canvas.random.nextInt()) >>> 1) % AppCanvas.getHints(canvas).length));
                } else {
                    AppCanvas.setTextIndex(canvas, (((canvas.random.nextInt()) >>> 1) % Constants.newsTips.length));
                }
            }

            canvas.repaint();
        } else {
            // With text set, only a four-frame cycle (0..3) runs, and the display's current screen
            // must be a Canvas for the cast to work.
            if (canvas.frameIndex < 3) {
                canvas.frameIndex++;
            } else {
                canvas.frameIndex = 0;
            }
            ((Canvas) canvas.midlet.display.getCurrent()).repaint();
        }
    }

}
