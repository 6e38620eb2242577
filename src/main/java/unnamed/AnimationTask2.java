package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

// 动画定时器
final class AnimationTask2 extends TimerTask {
    private final MainCanvas2 canvas;

    String text;
    
    /**
     * Resets the frame and marks the timer running before the first tick.
     */
    public AnimationTask2(final MainCanvas2 canvas) {
        this.canvas = canvas;
        canvas.frameIndex = 0;
        MainCanvas2.enableAnimation(canvas, true);
    }

    public final void run() {
        if (!MainCanvas2.isAnimating(canvas)) {
            return;
        }
        if (null == text) {
            // Without text, frames cycle 0 to 9; with text, 0 to 3.
            if (canvas.frameIndex < 9) {
                canvas.frameIndex++;
            } else {
                canvas.frameIndex = 0;
            }

            // After 7 failures the animation stops advancing and the timer state becomes -3.
            if (MainCanvas2.getFlashState(canvas) < 7) {
                MainCanvas2.nextFlashState(canvas);
            } else {
                MainCanvas2.resetFlashState(canvas, -3);
            }

            // Every fifth frame (0 and 5) picks a new index; >>> 1 keeps it non-negative before
            // the modulo.
            if ((canvas.frameIndex % 5 == 0)) {
                if (canvas.state != 25) {
                    MainCanvas2.setTextIndex(canvas, (((canvas.random.nextInt()) >>> 1) % MainCanvas2.getHints(canvas).length));
                } else {
                    MainCanvas2.setTextIndex(canvas, (((canvas.random.nextInt()) >>> 1) % Constants.newsTips.length));
                }
            }

            canvas.repaint();
        } else {
            // The current displayable must be a Canvas, or the cast below throws.
            if (canvas.frameIndex < 3) {
                canvas.frameIndex++;
            } else {
                canvas.frameIndex = 0;
            }
            ((Canvas) canvas.midlet.display.getCurrent()).repaint();
        }
    }

}
