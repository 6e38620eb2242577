package unnamed;

import java.util.TimerTask;

// 阅读界面的动画定时器
final class ReaderAnimationTask extends TimerTask {
    private final ReaderCanvas canvas;

    public ReaderAnimationTask(final ReaderCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        if (canvas.mode == 0) {
            // Loading screen: the progress strip moves one step per tick and starts over after 10
            // steps; each restart shows the next tip, wrapping over Constants.newsTips.
            if (ReaderCanvas.getProgress(canvas) < 10) {
                ReaderCanvas.incrementProgress(canvas);
            } else {
                ReaderCanvas.resetProgress(canvas, 0);
                if (ReaderCanvas.getTipIndex(canvas) < Constants.newsTips.length - 1) {
                    ReaderCanvas.incrementTipIndex(canvas);
                } else {
                    ReaderCanvas.resetTipIndex(canvas, 0);
                }
            }
        } else {
            // Marquee: the selected favourite moves one character width per tick, a vertical
            // title one row.
            ReaderCanvas.setHorizontalScroll(canvas, ReaderCanvas.getHorizontalScroll(canvas) + canvas.font.charWidth('\u6D4B'));
            ReaderCanvas.incrementVerticalScroll(canvas);
        }

        canvas.repaint();
    }

}
