package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 热站导航界面：显示热门网站列表，确定后用浏览器打开选中的网站
 */
public final class HotSitesCanvas extends Canvas {

	/**
	 * Receives back() when the right soft key leaves this screen.
	 */
	private ScreenController controller;

	private AppCanvas app; // App

	/**
	 * Built from AppCanvas, the app itself is also the controller, so back() returns to it.
	 */
	public HotSitesCanvas(AppCanvas app) {
		this.app = app;
		this.setFullScreenMode(true);
		this.controller = app;
		this.initView();
	}

	/**
	 * Built from a ReaderCanvas, drawing state comes from its app, but back() goes to the
	 * ReaderCanvas.
	 */
	public HotSitesCanvas(ReaderCanvas reader) {
		this.app = reader.parent;
		this.setFullScreenMode(true);
		this.controller = reader;
		this.initView();
	}

	/**
	 * Same start as the app's own site list (state 3): first entry selected, list not scrolled,
	 * header image loaded once.
	 */
	private void initView() {
		app.selectedPos = 0;
		app.scrollOffset = 0;
		app.stateView.nextItemY = 0;
		app.stateView.prevItemY = 0;
		if (app.headerImage == null) {
			app.headerImage = app.loadImage("/imgs/daohang.png");
		}
	}

	/**
	 * The list is drawn by the app's view; until HttpTaskHandler has parsed the sites it shows
	 * "下载中，请稍后".
	 */
	protected final void paint(Graphics g) {
		g.fillRect(0, 0, app.screenConfig.width, app.screenConfig.height);
		g.drawImage(app.bgImage, (app.screenConfig.width - app.bgImage.getWidth()) / 2, (app.screenConfig.height - app.bgImage.getHeight()) / 2, 0);
		app.stateView.drawLinks(g);
		drawSoftKeys(g);
	}

	/**
	 * 绘制底部软键图标：左软键确定，右软键取消
	 */
	private void drawSoftKeys(Graphics g) {
		g.setColor(0xFFFFFF);
		if (app.menuIcons[5] != null) {
			g.drawImage(app.menuIcons[5], 0, app.screenConfig.height - app.menuIcons[5].getHeight(), 0);
			g.drawImage(app.menuIcons[4], (app.screenConfig.width - app.menuIcons[4].getWidth()) / 2, app.screenConfig.height - app.menuIcons[4].getHeight(), 0);
			g.drawImage(app.menuIcons[3], app.screenConfig.width - app.menuIcons[3].getWidth(), app.screenConfig.height - app.menuIcons[3].getHeight(), 0);
		}
	}

	protected final void keyPressed(int keyCode) {
		switch (keyCode) {
			// 右软键返回，结束本次热站导航的统计记录
			case -7:
				app.statCollector.stat.duration = TimeUtils.timeDifference(app.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
				app.statCollector.buildRecord();
				this.controller.back();
				break;
			// 左软键确定，与确认键相同：打开选中的网站
			case -6:
				if (app.section != null) {
					app.statCollector.stat.duration = TimeUtils.timeDifference(app.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
					app.statCollector.buildRecord();
					app.stateView.keyPressedLinks(-5);
				}
				break;
			default:
				if (app.section != null) {
					app.stateView.keyPressedLinks(keyCode);
				}
				break;
		}
		repaint();
	}

	/**
	 * The bottom strip is the soft-key row: left key, right key, and in between the left half
	 * scrolls up and the right half down. A tap on a site selects and opens it.
	 */
	protected final void pointerPressed(int x, int y) {
		if (y > app.screenConfig.height - app.menuIcons[4].getHeight()) {
			if (x < app.menuIcons[5].getWidth()) {
				keyPressed(-6);
			} else if (x > app.screenConfig.width - app.menuIcons[3].getWidth()) {
				keyPressed(-7);
			} else if (x < app.screenConfig.width / 2) {
				keyPressed(-1);
			} else {
				keyPressed(-2);
			}
		} else if (app.section != null) {
			for (int i = 0; i < app.section.entries.length; i++) {
				if (y > app.section.entries[i].posY && y < app.section.entries[i].posY + app.section.entries[i].height) {
					app.selectedPos = i;
					repaint();
					serviceRepaints();
					keyPressed(-5);
					return;
				}
			}
		}
	}

}
