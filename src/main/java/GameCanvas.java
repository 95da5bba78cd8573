/*
 * Runs the game's display and main loop on a full-screen MIDP canvas. The constructor sets up
 * screen geometry, installs a splash scene and loads saved settings, then starts a thread. Each
 * frame, that thread's run loop turns latched key events into KeyMapper input, ticks and draws
 * GameState.current into the shared graphics, asks for a repaint and sleeps out the rest of the
 * frame interval. keyPressed and paint also handle a paused screen, a scrolling closing text
 * (state 1) and an SMS purchase dialog whose states SmsDialog moves between. Static fields hold
 * screen sizes, the image cache and the current mode for other classes to read.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Set in the constructor; keyPressed reaches the canvas's inDialog and volume through it.
	 */
	static GameCanvas instance;
	/**
	 * While true, keys go to the SMS dialog and paint draws the dialog before the frame buffer.
	 */
	boolean inDialog = false;
	boolean sendRequested;
	App_Start midlet;
	public static Graphics graphics;
	static SmsDialog dialog;
	private long lastFrameTime;
	private int frameDelay = 0;
	/**
	 * 0 runs scenes, 1 shows the scrolling closing text, and 2 is a one-frame step that the run
	 * loop turns back to 0.
	 */
	public static int state = 0;
	/**
	 * Vertical offset of the closing text; the run loop lowers it by one per frame, down to -276.
	 */
	public static int scrollY = 0;
	/**
	 * Image cache indexed by the slot that ByteCodec.slotOf gives; unloadImages clears entries
	 * back to null.
	 */
	public static Image[] images = new Image[659];
	/**
	 * Milliseconds per frame, set by setFrameRate; it is 100 until the constructor applies the
	 * saved level.
	 */
	private int frameInterval = 100;
	private GameState currentScene;
	/**
	 * One row per animation speed. Each entry is {frames, passes}: the loop waits frames-1 frames,
	 * then runs passes+1 scene passes in one frame. For example, {1,3} gives 4 passes every frame, and {2,1}
	 * alternates 2 passes with 1.
	 */
	private static final int[][][] PASSES = { { { 1, 0 } }, { { 2, 1 } }, { { 1, 1 } }, { { 1, 2 } }, { { 1, 3 } },
			{ { 1, 7 } }, { { 1, 15 } } };
	private int animationSpeed;
	private int step;
	/**
	 * Frames left before the next PASSES entry is read; setAnimationSpeed resets it to 0.
	 */
	private int waitFrames;
	static int screenLeft;
	static int screenWidth;
	static int screenHeight;
	static int halfWidth;
	static int halfHeight;
	static int centerX;
	static int centerY;
	boolean adShown = true;
	/**
	 * Extra resource ids that unloadImages clears besides its two ranges.
	 */
	private static final short[] unloadImageIds = { 1003, 1022, 1025, 1030, 1031, 1032, 1033, 1035, 1036, 1037, 1038,
			1041, 1042, 1102, 1103, 1104, 1109, 1111, 1112, 2066, 4008, 4009, 4012, 4040, 4041, 4042, 4043, 4044, 4045,
			4049, 4050, 4067, 4068, 4069, 4070, 4081, 4082, 4083, 4084, 4086, 4087, 4088, 4089, 4091, 4092, 4093, 4094,
			4095, 4096, 4097, 4098, 4100, 4122 };
	private static final int MUSIC_STORY = 8013;
	/**
	 * Result of KeyMapper.flush() for this frame; scenes only init, draw and tick while it is
	 * true.
	 */
	private boolean sceneReady;
	/**
	 * Passes still to run this frame after the current one; 0 marks the pass that draws.
	 */
	private int extraPasses;
	private Player player;
	/**
	 * Volume step; playMusic skips playback at 0 and otherwise sets the level to volume*25, so the
	 * default 2 gives 50.
	 */
	int volume = 2;

	/**
	 * Order matters here: instance is set first, the screen size is read after full-screen mode is
	 * on, saved settings load before the frame rate and animation speed are applied, and the loop
	 * thread starts last, after all setup.
	 */
	public GameCanvas(App_Start midlet) {
		instance = this;
		this.midlet = midlet;
		dialog = new SmsDialog();

		this.setFullScreenMode(true);
		UiRenderer.screenWidth = this.getWidth();
		UiRenderer.screenHeight = this.getHeight();
		// Monospace, plain, small system font (MIDP face 32, style 0, size 8).
		UiRenderer.font = Font.getFont(32, 0, 8);

		UiRenderer.setScreenSize(UiRenderer.screenWidth, UiRenderer.screenHeight);
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}

		screenLeft = 0;
		screenWidth = UiRenderer.screenWidth;
		screenHeight = UiRenderer.screenHeight;
		UiRenderer.screenHeight = screenWidth;
		UiRenderer.screenHeight = screenHeight;
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		centerX = halfWidth;
		// Vertical center once 38 pixels are taken off the height, e.g. a height of 320 gives
		// (320-38)/2 = 141.
		centerY = (screenHeight - 38) / 2;

		SplashScreen s = new SplashScreen();
		GameState.change(s);
		this.step = 0;

		// Masking with 0x7FFFFFFF keeps the seed non-negative.
		ByteCodec.instance.seed(0x7FFFFFFFL & UiRenderer.nowMillis());
		DataLoader.instance.init();
		FrameBuffer.create();
		UiRenderer.currentScreen = null;
		BoxMover.pen = BoxMover.newPen();
		Body.setup();
		GameSaveManager.instance.loadGame();
		this.setFrameRate(GameSaveManager.getFrameSpeed());
		// setAnimationSpeed clamps animationSpeed to the last PASSES row.
		this.setAnimationSpeed(GameSaveManager.settings.animationSpeed);
		GameState.current.start();

		new Thread(this).start();
	}

	/**
	 * Each frame reads the time, does the frame's work unless paused with a dialog up, repaints,
	 * then sleeps out the rest of frameInterval; an exception in a frame is printed and the loop
	 * goes on to the next frame.
	 */
	public final void run() {
		while (true) {
			this.lastFrameTime = UiRenderer.nowMillis();
			// Game logic is skipped only while NumUtil.paused and a dialog are both up. Repaint
			// and sleep still run.
			if (!NumUtil.paused || !instance.inDialog) {
				try {
					if (graphics != null) {
						if (state == 1) {

							// The closing text is drawn white on black and clipped to the band
							// y=100..200, so each line shows only while 200+scrollY plus its row
							// offset falls inside that band.
							UiRenderer.fillScreenColor(graphics, 0, 0, 0);
							UiRenderer.setColorComponents(graphics, 255, 255, 255);
							UiRenderer.setClipRect(graphics, 0, 100, UiRenderer.screenWidth,
									100);
							// Scrolling stops at -276, where the last line (offset 253) sits at
							// y=177, still inside the band.
							if (scrollY > -276)
								scrollY--;
							UiRenderer.drawText(
									graphics,
									"经过之前与贵族派的几次",
									UiRenderer.screenWidth / 2,
									200 + scrollY, 17);
							UiRenderer.drawText(
									graphics,
									"战役之后，勃蒙特所掌握",
									UiRenderer.screenWidth / 2,
									200 + scrollY + 23, 17);
							UiRenderer.drawText(
									graphics,
									"的军事力量空前膨胀。他",
									UiRenderer.screenWidth / 2,
									200 + scrollY + 46, 17);
							UiRenderer.drawText(
									graphics,
									"能否收复自己的国家？图",
									UiRenderer.screenWidth / 2,
									200 + scrollY + 69, 17);
							UiRenderer.drawText(
									graphics,
									"勒远征能否继续执行？勃",
									UiRenderer.screenWidth / 2,
									200 + scrollY + 92, 17);
							UiRenderer.drawText(
									graphics,
									"蒙特与斐欧拉之间究竟发",
									UiRenderer.screenWidth / 2,
									200 + scrollY + 115, 17);
							UiRenderer.drawText(
									graphics,
									"生了怎样的故事？",
									UiRenderer.screenWidth / 2,
									200 + scrollY + 138, 17);
							UiRenderer.drawText(
									graphics,
									"敬请期待",
									UiRenderer.screenWidth / 2,
									200 + scrollY + 184, 17);

							UiRenderer.drawText(
									graphics,
									"西风狂诗曲正传II",
									UiRenderer.screenWidth / 2,
									200 + scrollY + 207, 17);
							UiRenderer.drawText(
									graphics,
									"感谢您的体验",
									UiRenderer.screenWidth / 2,
									200 + scrollY + 253, 17);
							// Restores the full-screen clip for later drawing.
							UiRenderer.setClipRect(graphics, 0, 0, UiRenderer.screenWidth,
									UiRenderer.screenHeight);
						} else if (state == 2) {
							// keyPressed sets state 2 when the closing text is dismissed; it is
							// cleared here on the next frame.
							state = 0;
						} else {

							// At most one latched press, or failing that one release, is taken per
							// frame; a release is queued with the last pressed key code because
							// keyReleased stores no code.
							if (UiRenderer.takeKeyPress()) {
								KeyMapper.instance.press(UiRenderer.keyCode);
							} else if (UiRenderer.takeKeyRelease()) {
								KeyMapper.instance.queueKey(UiRenderer.keyCode);
							}

							this.sceneReady = KeyMapper.instance
									.flush();

							// Dropping the reference to the replaced scene lets the garbage
							// collector reclaim it at once.
							if (GameState.discarded != null) {
								GameState.discarded = null;
								System.gc();
							}

							// 动画帧率
							if (this.waitFrames-- > 0) {
								this.extraPasses = 0;
							} else {
								// step is cleared right after, so each speed only ever uses its
								// first entry.
								this.waitFrames = PASSES[this.animationSpeed][this.step][0] - 1;
								this.extraPasses = PASSES[this.animationSpeed][this.step][1];
								++this.step;
								this.step = 0;
							}

							// Runs extraPasses+1 passes. Only the pass where extraPasses is 0
							// (the last) draws; every pass ticks.
							do {
								NumUtil.softkeysDrawn = false;
								// Read on every pass, so a scene that changes GameState.current
								// during tick is picked up on the next pass of the same frame.
								this.currentScene = GameState.current;
								if (this.sceneReady && this.currentScene.isReady()) {
									UiRenderer.setColorRgb(GameCanvas.graphics, 0);
									// A scene's init runs once, on its first ready pass, before it
									// is drawn or ticked.
									if (this.currentScene.needsInit) {
										this.currentScene.init();
										this.currentScene.needsInit = false;
									}

									if (this.extraPasses == 0) {
										this.currentScene.draw();
										// Soft key labels come from NumUtil only when draw() set
										// NumUtil.softkeysDrawn; otherwise both are blanked.
										if (NumUtil.softkeysDrawn) {
											setStatusTexts(NumUtil.leftSoftkey,
													NumUtil.rightSoftkey);
										} else {
											setStatusTexts((char[]) null,
													(char[]) null);
										}
									}

									this.currentScene.tick();
								}
							} while (this.extraPasses-- > 0);

						}
					}
				} catch (Exception e) {
					Exception error;
					(error = e).printStackTrace();
				}
			}

			// A repaint is requested every frame, paused or not; paint then shows either the pause
			// prompt or the frame buffer.
			this.repaint(0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight);

			// 打开广告页面
			if (!this.adShown) {
				try {
					this.midlet.platformRequest("http://portal.example/g/s?aid=g_cp_adver&brand=Nokia&series=N73");
				} catch (Exception e) {
				}
				this.adShown = true;
			}

			this.frameDelay = this.frameInterval;
			// lastFrameTime is taken at the top of the pass, so the sleep is what is left of the
			// frameInterval (e.g. 80 ms) after the frame's work. The 6 ms branch covers a negative
			// or over-long elapsed.
			long elapsed = UiRenderer.nowMillis() - this.lastFrameTime;
			// Play time grows by the nominal interval, not the measured one, e.g. by 80 per frame
			// at level 2 even when a frame ran long.
			if (!NumUtil.paused) {
				// Advances by the frame delay every frame unless NumUtil.paused is set.
				NumUtil.playTime += this.frameDelay;
			}

			try {
				if (elapsed < this.frameDelay && elapsed >= 0L) {
					Thread.sleep((long) this.frameDelay - elapsed);
				} else {
					Thread.sleep(6L);
				}
			} catch (InterruptedException e) {
				InterruptedException error;
				(error = e).printStackTrace();
			}
		}
	}

	/**
	 * Input is handled in priority order: paused screen, SMS dialog, closing text, then normal
	 * play; only normal play defers to the run loop, and the others act at once.
	 */
	protected final void keyPressed(int key) {
		if (NumUtil.paused) {
			switch (key) {
			// Only the select key (-5) resumes; music restarts only when volume is not 0.
			case -5:
				NumUtil.paused = false;
				if (instance.volume != 0) {
					playMusic(8013, -1);
				} else {
					return;
				}
				break;
			default:
				return;
			}
		} else {
			if (inDialog) {
				SmsDialog dialog = GameCanvas.dialog;
				SmsDialog dialog1 = dialog;

				int p = key;
				switch (dialog.state) {
				// On the product screen, more than 550000 coins with product 1 refuses the
				// purchase, and only -7 leaves; otherwise -6 starts sending on a max-priority
				// thread running the dialog, and -7 closes it.
				case 0: {
					if (Bag.getCoins() > 550000
							&& SmsDialog.product == 1) {

						if (p == -7) {
							dialog1.halfSent = false;
							instance.inDialog = false;
						}
					} else {

						if (p == -6) {
							dialog1.halfSent = false;
							// State 3 makes paint show the sending message until the state
							// changes.
							dialog.state = 3;
							Thread thread = new Thread(dialog);
							thread.setPriority(10);
							thread.start();

						} else if (p == -7) {
							if (SmsDialog.product == 0) {
								instance.inDialog = false;
							} else {

								instance.inDialog = false;
							}
						}

					}
					break;
				}

				// After a success, -6 closes the dialog.
				case 1:
					if (p == -6) {

						instance.inDialog = false;
					}
					break;

				// After a failure, -7 returns to the product screen; the case falls through to
				// default, which only breaks.
				case 2:
					if (p == -7) {

						dialog1.state = 0;
					}
				default:
					break;
				}

				return;
			} else if (state == 1 && scrollY <= -20) {

				if (key == -7 || key == -5 || key == 53 || key == -6) {
					state = 2;
					SceneManager.instance.finish();
				}

				return;
			} else {
				// Latches one press until the run loop takes it; presses that arrive while one is
				// pending are dropped.
				if (!UiRenderer.keyPressPending) {
					UiRenderer.keyCode = key;
					UiRenderer.keyPressPending = true;
				}

				return;
			}
		}
	}

	/**
	 * Only sets a flag; the run loop pairs it with the key code of the last press.
	 */
	protected final void keyReleased(int key) {
		if (!UiRenderer.keyReleasePending) {
			UiRenderer.keyReleasePending = true;
		}
	}

	public final void keyRepeated(int key) {
	}

	public final void showNotify() {
	}

	/**
	 * Pauses the loop and stops, but keeps, the player; playMusic releases it when music restarts.
	 */
	public final void hideNotify() {
		NumUtil.paused = true;
		if (this.player != null) {
			try {

				this.player.stop();
			} catch (MediaException e) {
				MediaException error;
				(error = e).printStackTrace();
			}
		}

	}

	/**
	 * When paused, draws only the resume prompt, centered (anchor 3 is HCENTER|VCENTER); otherwise
	 * an open dialog is drawn onto the shared static graphics rather than g, and g then receives
	 * the whole frame buffer image.
	 */
	public final void paint(Graphics g) {
		if (NumUtil.paused) {
			g.setColor(0);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(16777215);
			UiRenderer.drawText(g, "< 按确认键继续 >", UiRenderer.screenWidth / 2,
					UiRenderer.screenHeight / 2, 3);
			return;
		} else {
			if (inDialog) {
				SmsDialog dialog = GameCanvas.dialog;
				SmsDialog dialog1 = dialog;
				Graphics graphics = GameCanvas.graphics;
				Graphics gfx = graphics;
				int p = SmsDialog.product;
				System.out.println("~~~~~~~~~~~~~" + SmsDialog.status);
				switch (dialog.state) {
				case 0: {
					// Uses the same coin cap as keyPressed: over 550000 coins with product 1 shows
					// the limit notice and only a cancel label.
					if (Bag.getCoins() > 550000
							&& p == 1) {
						SmsDialog.drawBackground(gfx, 240, 320);
						gfx.setColor(16771584);
						gfx.drawString(dialog1.titles[p], dialog1.width / 2,
								20, 17);
						gfx.setColor(16777215);
						gfx.drawString("尊敬的用户，您的游戏币", dialog1.width / 2,
								dialog1.height - dialog1.lineHeight * 11, 17);
						gfx
								.drawString("已达上限，无法购买。", dialog1.width / 2,
										dialog1.height - dialog1.lineHeight * 10,
										17);
						gfx.drawString("取消", dialog1.width - 3,
								dialog1.height - 3, 40);
					} else {
						// Modes 1 and 0 both show the title, description and send/cancel labels;
						// mode 0 adds, for product 0, either a message count (e.g. smsTotal 2
						// shows 1 needed) or the halfway notice once one has been sent.
						if (dialog1.mode == 1) {

							SmsDialog.drawBackground(gfx, 240, 320);
							gfx.setColor(16771584);
							gfx.drawString(dialog1.titles[p],
									dialog1.width / 2, 20, 17);
							gfx.setColor(16777215);
							dialog1.drawWrapped(gfx, dialog1.descriptions[p], 10,
									dialog1.width / 4 - 30, 60);

							gfx.drawString("发送", 3, dialog1.height - 3,
									36);
							gfx.drawString("取消", dialog1.width - 3,
									dialog1.height - 3, 40);
						} else if (dialog1.mode == 0) {

							SmsDialog.drawBackground(gfx, 240, 320);
							gfx.setColor(16771584);
							gfx.drawString(dialog1.titles[p],
									dialog1.width / 2, 20, 17);
							gfx.setColor(16777215);
							dialog1.drawWrapped(gfx, dialog1.descriptions[p], 10,
									dialog1.width / 4 - 30, 60);
							if (p == 0) {
								if (dialog1.halfSent) {
									gfx.drawString(
											"已成功发送1条短信,", 50, 200, 0);
									gfx.drawString("还需发送1条短信", 50, 220,
											0);
								} else {
									gfx.drawString("共需发送:"
											+ dialog1.smsTotal[p] / 2
											+ "条短信", 50, 200, 0);
									gfx.drawString("已发送:"
											+ dialog1.smsSent[p] + "条短信",
											50, 220, 0);
								}
							}
							gfx.drawString("发送", 3, dialog1.height - 3,
									36);
							gfx.drawString("取消", dialog1.width - 3,
									dialog1.height - 3, 40);
						}
					}
					break;
				}

				case 1:
					SmsDialog.drawBackground(gfx, 240, 320);
					gfx.setColor(16776195);
					gfx.drawString("发送成功", dialog1.width / 2, 0, 17);
					gfx.setColor(16777215);
					if (p == 0) {
						gfx.drawString("成功开启全部关卡，", dialog1.width / 2,
								dialog1.height - dialog1.lineHeight * 12, 17);
						gfx.drawString("注意保存游戏", dialog1.width / 2,
								dialog1.height - dialog1.lineHeight * 11, 17);

					} else if (p == 1) {
						gfx.drawString("获得游戏币50000", dialog1.width / 2,
								dialog1.height - dialog1.lineHeight * 14, 17);
						gfx.drawString("", dialog1.width / 2, dialog1.height
								- dialog1.lineHeight * 12, 17);
						gfx.drawString("注意保存游戏", dialog1.width / 2,
								dialog1.height - dialog1.lineHeight * 11, 17);

					} else if (p == 2) {
						gfx.drawString("成功增加人物的力量，", dialog1.width / 2,
								dialog1.height - dialog1.lineHeight * 11, 17);
						gfx.drawString("灵巧，智力与技力，", dialog1.width / 2,
								dialog1.height - dialog1.lineHeight * 10, 17);
						gfx.drawString("注意保存游戏", dialog1.width / 2,
								dialog1.height - dialog1.lineHeight * 8, 17);
						gfx.drawString("", dialog1.width / 2, dialog1.height
								- dialog1.lineHeight * 7, 17);
					} else if (p == 3) {
						gfx.drawString("成功增加人物的幸运，", dialog1.width / 2,
								dialog1.height - dialog1.lineHeight * 11, 17);
						gfx.drawString("速度，防御力与魔防，", dialog1.width / 2,
								dialog1.height - dialog1.lineHeight * 10, 17);
						gfx.drawString("注意保存游戏", dialog1.width / 2,
								dialog1.height - dialog1.lineHeight * 8, 17);
					}
					gfx.drawString("确定", 3, dialog1.height - 3, 36);
					break;

				case 2:
					SmsDialog.drawBackground(gfx, 240, 320);
					gfx.setColor(16776195);
					gfx.drawString("发送失败", dialog1.width / 2, dialog1.height
							- dialog1.lineHeight * 12, 17);

					gfx.drawString("返回", dialog1.width - 3, dialog1.height - 3,
							40);
					break;

				case 3:
					SmsDialog.drawBackground(gfx, 240, 320);
					gfx.setColor(16777215);
					gfx.drawString("发送中，请稍等。。。", dialog1.width / 2,
							dialog1.height - dialog1.lineHeight * 8, 17);
					break;
				}
			}
			UiRenderer.drawImageFull(g, FrameBuffer.instance.image, 0, 0);
			return;
		}
	}

	/**
	 * Clears cached images for resource ids 0..856, 1311..1995 and the listed ids; an id whose
	 * slot is negative has no cache entry and is skipped.
	 */
	public static void unloadImages() {
		int count;
		int index;
		for (int i = 0; i < 857; ++i) {
			if ((index = ByteCodec.slotOf(i)) >= 0) {
				images[index] = null;
			}
		}

		for (int i = 1311; i < 1996; ++i) {
			if ((index = ByteCodec.slotOf(i)) >= 0) {
				images[index] = null;
			}
		}

		for (count = 0; count < unloadImageIds.length; ++count) {
			if ((index = ByteCodec.slotOf(unloadImageIds[count])) >= 0) {
				images[index] = null;
			}
		}

	}

	/**
	 * A null array becomes an empty label; the shared labels are written only when either one
	 * differs.
	 */
	private static void setStatusTexts(char[] leftChars, char[] rightChars) {
		String leftText;
		if (leftChars != null) {
			leftText = new String(leftChars);
		} else {
			leftText = "";
		}

		String rightText;
		if (rightChars != null) {
			rightText = new String(rightChars);
		} else {
			rightText = "";
		}

		if (!UiRenderer.softkeyLabels[0].equals(leftText)
				|| !UiRenderer.softkeyLabels[1].equals(rightText)) {
			UiRenderer.softkeyLabels[0] = leftText;
			UiRenderer.softkeyLabels[1] = rightText;
		}

	}

	/**
	 * Level 0 or below gives 250 ms per frame, and levels 1 to 4 give 90, 80, 70 and 60 ms; a
	 * level above 4 is past the end of the array.
	 */
	final void setFrameRate(int level) {
		int[] frameDelays = new int[] { 90, 80, 70, 60 };
		if (level <= 0) {
			this.frameInterval = 250;
		} else {
			this.frameInterval = frameDelays[level - 1];
		}
	}

	/**
	 * Only the upper bound is clamped, so speed must be non-negative.
	 */
	final void setAnimationSpeed(int speed) {
		if (speed >= PASSES.length) {
			speed = PASSES.length - 1;
		}

		// Clearing waitFrames makes the new speed take effect from the next frame.
		this.step = 0;
		this.waitFrames = 0;
		this.animationSpeed = speed;
	}

	/**
	 * There is no bounds check, so the index must be valid for TextTable.entries.
	 */
	public static String getString(int index) {
		return TextTable.entries[index];
	}

	/**
	 * Loads the MUSIC_STORY MIDI resource, prefetches it, sets its volume and loops it without
	 * end; IO and media errors are printed, not thrown.
	 */
	final void playMusic(int musicId, int loopCount) {
		if (this.volume == 0) {
			return;
		}

		// The old player, started or stopped by hideNotify, is released before it is replaced.
		if (this.player != null) {
			this.stopMusic();
		}

		try {
			InputStream is = this.getClass().getResourceAsStream(
					"/snd/" + MUSIC_STORY + ".mid");
			this.player = Manager.createPlayer(is, "audio/midi");
			this.player.prefetch();
			VolumeControl vc = (VolumeControl) this.player
					.getControl("VolumeControl");
			// VolumeControl uses a 0..100 scale, so volume 4 reaches 100.
			vc.setLevel(this.volume * 25);
			this.player.setLoopCount(-1);
			this.player.start();
		} catch (IOException e) {
			IOException error;
			(error = e).printStackTrace();
		} catch (MediaException e) {
			MediaException error;
			(error = e).printStackTrace();
		}

	}

	/**
	 * Stops, deallocates and closes the player, then nulls it so that playMusic and hideNotify see
	 * no player; exceptions are printed.
	 */
	final void stopMusic() {
		try {
			if (this.player == null) {
				return;
			}

			this.player.stop();
			this.player.deallocate();
			this.player.close();
			this.player = null;
		} catch (Exception e) {
			Exception error;
			(error = e).printStackTrace();
		}

	}

}
