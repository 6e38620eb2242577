/*
 * Runs a full-screen phone-number entry screen: digits come from number keys or, on touch layouts,
 * from a drawn keypad image whose taps are mapped to key codes and fed back through keyPressed.
 * The number lives in the app's shared phoneNumberBuffer, which initView empties on each
 * construction. The left soft key checks the number and hands it with the recommend text to a
 * TextMessageSender, and onSendResult then shows the outcome in message and clears the buffer.
 * While message is set or inputEnabled is false, keys and taps are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 手机号码输入界面，输入手机号码后发送短信到后台
 */
public final class PhoneInputCanvas extends Canvas implements SendListener {

	/**
	 * Target of back(): the AppCanvas or the ReaderCanvas passed to the constructor.
	 */
	private ScreenController controller;

	private Image recordImage; // 录入界面背景图

	private Image keyboardImage; // 键盘背景图

	/**
	 * 显示的信息。用于显示短信发送状态。
	 */
	String message;

	/**
	 * 是否接收用户操作事件
	 */
	boolean inputEnabled = true;

	private AppCanvas app; // App

	private Font font;

	/**
	 * Built from AppCanvas, the app itself is also the controller, so back() returns to it.
	 */
	public PhoneInputCanvas(AppCanvas app) {
		this.app = app;
		this.setFullScreenMode(true);
		this.controller = app;
		this.initView();
	}

	/**
	 * Built from a ReaderCanvas, drawing state comes from its app, but back() goes to the
	 * ReaderCanvas.
	 */
	public PhoneInputCanvas(ReaderCanvas reader) {
		this.app = reader.parent;
		this.setFullScreenMode(true);
		this.controller = reader;
		this.initView();
	}

	private void initView() {
		// 初始化phoneNumberBuffer StringBuffer
		if (app.phoneNumberBuffer == null) {
			// Capacity 13 covers the 11-digit cap enforced in keyPressed.
			app.phoneNumberBuffer = new StringBuffer(13);
		} else {
			// The shared buffer is emptied so a number typed on an earlier visit does not
			// reappear.
			app.phoneNumberBuffer.delete(0, app.phoneNumberBuffer.length());
		}
		// 在进入此画面时，缓存菜单图片高度
		app.headerHeight = app.menuIcons[0].getHeight();
		// 启动定时器
		app.startTimer(800L);
		// 加载图片
		if (recordImage == null) {
			recordImage = app.loadImage("/imgs/rec.png");
		}
		// The keypad image is loaded only when touchScreen is 1; paint skips drawing it while it
		// is null.
		if (keyboardImage==null&&app.layoutConfig.touchScreen==1) {
			keyboardImage = app.loadImage("/imgs/keybd.png");
		}
	}

	protected final void paint(Graphics g) {
		// 填充背景
		g.fillRect(0, 0, app.screenConfig.width, app.screenConfig.height);
		g.drawImage(app.bgImage, (app.screenConfig.width - app.bgImage.getWidth()) / 2, (app.screenConfig.height - app.bgImage.getHeight()) / 2, 0);
		g.drawImage(recordImage, (app.screenConfig.width - recordImage.getWidth()) / 2, 0, 0);
		if(keyboardImage!=null)
			g.drawImage(keyboardImage, (app.screenConfig.width - keyboardImage.getWidth()) / 2, app.screenConfig.height - keyboardImage.getHeight() - app.bottomMargin , 0);
		// 绘制提示信息
		font = Constants.plainFont;
		g.setFont(font);
		g.setColor(app.layoutConfig.recomTextRgb);
		// The returned y is used as the top edge of the input box drawn below the wrapped text.
		int y = app.stateView.drawWrappedText(g, app.layoutConfig.recomText,app.layoutConfig.recomTextXStart,
				recordImage.getHeight()+app.layoutConfig.padding,
				app.screenConfig.width+app.layoutConfig.recomTextXOffset,
				app.screenConfig.height, font);
		// 绘制输入方框
		g.setColor(app.layoutConfig.recomBoxRgb);
		g.fillRect((app.screenConfig.width - app.layoutConfig.recomBoxWidth) / 2,
					y+app.layoutConfig.padding,
					app.layoutConfig.recomBoxWidth,
					font.getHeight()+app.layoutConfig.padding * app.layoutConfig.spaceMulti2);
		g.setColor(app.layoutConfig.recomMdnRgb);
		// 绘制输入内容
		if (app.frameIndex % 2 == 0) {
			g.drawString(app.phoneNumberBuffer.toString() + "_", (app.screenConfig.width - app.layoutConfig.recomBoxWidth) / 2, y+app.layoutConfig.padding, 0);
		} else {
			g.drawString(app.phoneNumberBuffer.toString(), (app.screenConfig.width - app.layoutConfig.recomBoxWidth) / 2, y+app.layoutConfig.padding, 0);
		}
		// State 4 of TextMessageSender overlays a 145x80 box centred on screen; on a 240-wide
		// screen BX = (240 - 145) / 2 = 47.
		if (TextMessageSender.state == 4) {
			final int BW = 145, BH = 80;
			final int BX = (app.screenConfig.width - BW) / 2, BY = (app.screenConfig.height - BH) / 2;
			g.setColor(app.layoutConfig.dialogBoxBakRgb);
			g.fillRect(BX, BY, BW, BH);
			g.setColor(app.layoutConfig.dialogBorderColor);
			g.drawRect(BX, BY, BW, BH);
			g.setColor(app.layoutConfig.dialogTextColor);
			g.drawString("发送中", (app.screenConfig.width - font.stringWidth("发送中")) / 2, app.screenConfig.height / 2 - font.getHeight() / 2, 0);
		}
		// The info dialog is drawn after the sending box, so a result message covers it; the soft
		// keys are drawn last, on top of both.
		if (message != null) {
			app.stateView.drawInfoDialog(g, message);
		}
		drawSoftKeys(g);
	}

	/**
	 * 绘制底部软键图标，不接收操作时左右软键以空白图片代替
	 */
	private void drawSoftKeys(Graphics g) {
		g.setColor(0xFFFFFF);
		// Left slot shows menuIcons[5], centre menuIcons[4], right menuIcons[3]; no soft keys are
		// drawn at all if menuIcons[5] is null.
		if (app.menuIcons[5] != null) {
			if (inputEnabled) {
				g.drawImage(app.menuIcons[5], 0, app.screenConfig.height - app.menuIcons[5].getHeight(), 0);
			} else {
				g.drawImage(app.clickImage, 0, app.screenConfig.height - app.clickImage.getHeight(), 0);
			}
			g.drawImage(app.menuIcons[4], (app.screenConfig.width - app.menuIcons[4].getWidth()) / 2, app.screenConfig.height - app.menuIcons[4].getHeight(), 0);
			if (inputEnabled) {
				g.drawImage(app.menuIcons[3], app.screenConfig.width - app.menuIcons[3].getWidth(), app.screenConfig.height - app.menuIcons[3].getHeight(), 0);
			} else {
				g.drawImage(app.clickImage, app.screenConfig.width - app.clickImage.getWidth(), app.screenConfig.height - app.clickImage.getHeight(), 0);
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		// A pending message or a send in progress swallows every key, back included.
		if (message != null || !inputEnabled) {
			return;
		}

		switch (keyCode) {
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				// The check runs before appending, so at most 11 digits fit: at 10 digits one more
				// is added, at 11 the key is ignored. keyCode - KEY_NUM0 turns KEY_NUM7 into the
				// digit 7.
				if (app.phoneNumberBuffer.toString().trim().length() <= 10) {
					app.phoneNumberBuffer.append(keyCode - Canvas.KEY_NUM0);
				}
				break;
			// -8, -7 and -6 are device key codes handled here as clear, right soft key and left
			// soft key.
			case -8:
				// 清除键删除最后一位
				if (app.phoneNumberBuffer.length() > 0) {
					app.phoneNumberBuffer.deleteCharAt(app.phoneNumberBuffer.length() - 1);
				}
				break;
			case -7:
				// 右软键返回
				app.stopTimer();
				this.controller.back();
				// The images are dropped before gc so their memory can be reclaimed after leaving
				// the screen.
				recordImage = null;
				keyboardImage = null;
				System.gc();
				break;
			case -6:
				// 左软键发送
				String number;
				int numberLength = app.phoneNumberBuffer.toString().length();
				// Only 7 to 11 digits are sent. The stricter number check applies only when
				// baseInfo.recommendEnabled is true.
				if (numberLength >= 7 && numberLength <= 11) {
					if (app.screenConfig.baseInfo.recommendEnabled) {
						number = app.phoneNumberBuffer.toString();
						if (!app.stateView.isValidPhone(number)) {
							message = "号码不正确，请重填！";
							startClearTask();
							repaint();
							break;
						}
					}
					{
						TextMessageSender smsSender = new TextMessageSender(this);
						smsSender.sendInThread(app.phoneNumberBuffer.toString(),app.screenConfig.baseInfo.recommendText);
					}
					// Blocks touch input and blanks the soft keys until the result arrives.
					// Keys are ignored too, so the number is sent once.
					inputEnabled = false;
				} else {
					// The error message blocks further input until the clear task started next
					// removes it.
					message = "号码不正确，请重填！";
					startClearTask();
				}
				repaint();
			default:
				break;
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (message != null || !inputEnabled) {
			return;
		}
		// The bottom strip, as tall as menuIcons[4], acts as the soft keys: its left part sends
		// (-6), its right part goes back (-7), the middle does nothing.
		if (y > app.screenConfig.height - app.menuIcons[4].getHeight()) {
			if (x < app.menuIcons[5].getWidth()) {
				keyPressed(-6);
			} else if (x > app.screenConfig.width - app.menuIcons[3].getWidth()) {
				keyPressed(-7);
			}
		} else {
			int bX = (app.screenConfig.width - keyboardImage.getWidth()) / 2;
			int bY = app.screenConfig.height - keyboardImage.getHeight() - app.bottomMargin;
			
			// Bounds are strict, so a tap exactly on the keypad image's edge is ignored.
			if (x > bX && x < bX + keyboardImage.getWidth() && y > bY && y < bY + keyboardImage.getHeight()) {
				final int HEIGHT = 37;
				final int WIDTH = 58;
				// '#' doubles as the not-found marker; it equals Canvas.KEY_POUND, which
				// keyPressed leaves unhandled, so a tap matching no cell does nothing.
				byte key = '#';
				
				for (int i = 0; i < AppCanvas.keyMap.length; i++) {
					for (int j = 0; j < AppCanvas.keyMap[i].length; j++) {
						// Cells are 58 wide and 37 tall; a tap at offset (70, 40) lands in row 1,
						// column 1. Taps exactly on a cell border match no cell.
						if (y - bY > i * HEIGHT && y - bY < (i + 1) * HEIGHT && x - bX > j * WIDTH && x - bX < (j + 1) * WIDTH) {
							key = AppCanvas.keyMap[i][j];
							break;
						}
					}
					if (key != '#') {
						break;
					}
				}
				
				keyPressed(key);
			}
		}
	}

	public final void onSendResult(boolean success) {
		if (success) {
			message = "发送成功";
		} else {
			message = "发送失败";
		}
		// The buffer is cleared after both success and failure, so a failed number has to be typed
		// again.
		app.phoneNumberBuffer.delete(0, app.phoneNumberBuffer.length());
		repaint();
		startClearTask();
	}

	/**
	 * Each call starts a new thread running a DelayedClearTask for this canvas.
	 */
	private void startClearTask() {
		(new Thread(new DelayedClearTask(this))).start();
	}

}
