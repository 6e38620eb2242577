package unnamed;

import java.util.TimerTask;

// 阅读界面的动画定时器
final class AnimationTask extends TimerTask {
    private final MainCanvas canvas;

    public AnimationTask(final MainCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        if (canvas.mode == 0) {
            // Loading screen: the progress strip moves one step per tick and starts over after 10
            // steps; each restart shows the next tip, wrapping over Constants.newsTips.
            if (MainCanvas.getProgress(canvas) < 10) {
                MainCanvas.incrementProgress(canvas);
            } else {
                MainCanvas.resetProgress(canvas, 0);
                if (MainCanvas.getTipIndex(canvas) < Constants.newsTips.length - 1) {
                    MainCanvas.incrementTipIndex(canvas);
                } else {
                    MainCanvas.resetTipIndex(canvas, 0);
                }
            }
        } else {
            // Marquee: the selected favourite moves one character width per tick, a vertical
            // title one row.
            MainCanvas.setHorizontalScroll(canvas, MainCanvas.getHorizontalScroll(canvas) + canvas.font.charWidth('\u6D4B'));
            MainCanvas.incrementVerticalScroll(canvas);
        }

        canvas.repaint();
    }

}
