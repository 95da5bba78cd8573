/*
 * Runs a scripted story scene: a scrolling intro text while NumUtil.storyMode is 1, then script
 * commands that place, animate and move actors, show images, messages and fades, and scroll a tile
 * map with markers. executeCommand and executeExtCommand read each command's operands from
 * Script.instance, change scene fields or the static actors slots, and often queue a Task (an
 * actor, waitAction, cursor, ViewportScroll or AnimationTask) in Task.tasks. paint() then draws
 * from that shared state: slots 0 to 49 sit clipped to a central box below the message, and slots
 * 50 to 59 are drawn above it. save() and load() write and read the same fields in the same order,
 * so a new field has to be added to both at the same position.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene extends BaseScene {

	/**
	 * Number of entries in markers that paint() draws; command 21 sets it back to zero.
	 */
	private int markerCount;
	private MapMarker[] markers;
	/**
	 * Message timer: its frame drives the fade level in text mode 0 and the line reveal in mode 1,
	 * and command 7 sets its duration and queues it.
	 */
	private StoryActor cursor;
	private ImagePanel images;
	/**
	 * Static, so it outlives a single scene; init() creates it only when it is null and reloads it
	 * each time.
	 */
	static Body timerCore;
	/**
	 * Static slots shared by all commands; actorCount bounds most loops over them, and the slot
	 * index also picks the draw layer in paint().
	 */
	static StoryActor[] actors = new StoryActor[60];
	/**
	 * Screen effect state: x is the effect kind (-1 for none), y the direction, and speed is used
	 * as the fill color.
	 */
	private WaitAction waitAction;
	private Dialog dialog;
	/**
	 * 0 draws the whole message with a fade, 1 reveals it line by line with a blinking cursor.
	 */
	private int textMode;
	private int frameCount;
	/**
	 * Upper bound for actor loops, tick() and save(); it is not a count of filled slots.
	 */
	int actorCount;
	private int lineCount;
	private int textX;
	private int textY;
	/**
	 * Text width in 10-pixel characters; drawing code uses charsPerLine * 10 as the pixel width.
	 */
	private int charsPerLine;
	private int blinkPhase;
	/**
	 * True while a tile map is shown; actor and marker positions then subtract the map's view
	 * offset.
	 */
	private boolean scrolling;
	private StringBuf message;

	/**
	 * Four markers are allocated once, and save() and load() always cover all four.
	 */
	public GameScene() {
		// Size stays four for the life of the scene, because save() and load() depend on a fixed
		// 48-byte marker block.
		this.markers = new MapMarker[4];
		for (int i = 0; i < this.markers.length; ++i) {
			this.markers[i] = new MapMarker();
		}
	}

	@Override
	final void init() {
		sceneType = 4;
		markerCount = (textMode = (frameCount = (actorCount = (lineCount = (textX = (textY = (charsPerLine = (blinkPhase = 0))))))));
		scrolling = false;
		GameData.getText(280);
		reset();
		message = null;
		images = new ImagePanel();
		waitAction = new WaitAction();
		// Kind -1 is the value paint() treats as no active effect, so a new scene starts with no
		// fade drawn.
		waitAction.start(-1, 0, 0, 0);
		cursor = new StoryActor();
		// Type 3 marks this actor as the message timer, not a drawn sprite.
		cursor.setType(3);
		dialog = new Dialog();
		if (timerCore == null) {
			timerCore = new Body();
		}
		timerCore.load(5999, true);
		markerCount = 0;
		actorCount = 60;
		// The actors array is static, so slots left from an earlier scene are released here before
		// any command fills them.
		for (int i = actorCount; i-- > 0;) {
			if (actors[i] != null) {
				actors[i].release();
			}
			actors[i] = null;
		}
		// Animation speed stays 0 while this scene runs; release() restores the saved setting.
		GameCanvas.instance.setAnimationSpeed(0);
	}

	@Override
	final void release() {
		if (timerCore != null) {
			timerCore.release();
		}
		timerCore = null;
		if (dialog != null) {
			// Both lists are cleared before the dialog is dropped, so any holder of the old dialog
			// sees no stale items.
			dialog.items = null;
			dialog.choices = null;
		}
		dialog = null;
		// Removed from the task list before they are released, so no queued task runs on a
		// released actor or effect.
		Task.remove(cursor);
		Task.remove(waitAction);
		if (cursor != null) {
			cursor.release();
		}
		cursor = null;
		waitAction = null;
		images = null;
		// Clears all 60 slots, not only actorCount, since the static array would otherwise keep
		// sprites alive after the scene ends.
		for (int i = 0; i < 60; ++i) {
			if (actors[i] != null) {
				actors[i].release();
			}
			actors[i] = null;
		}
		message = null;
		GameCanvas.instance.setAnimationSpeed(GameSaveManager.settings.animationSpeed);
		BaseScene.releaseShared();
	}

	@Override
	final void start() {
		GameCanvas.instance.setAnimationSpeed(0);
	}

	@Override
	final void keyReleased() {
	}

	@Override
	final void keyPressed(final int keyCode) {
		if (NumUtil.storyMode == 1) {
			// During the intro, only this key is handled. It jumps introScroll to the end value, and the
			// next update() then leaves the intro.
			if (keyCode == -6) {
				NumUtil.introScroll = -286;
			}
		} else {
			super.keyPressed(keyCode);
		}
	}

	@Override
	final boolean isReady() {
		if (NumUtil.storyMode == 1) {
			// -286 is the same end value that paint() scrolls to and keyPressed() jumps to.
			// Reaching it starts the script once, because storyMode changes to 2.
			if (NumUtil.introScroll <= -286) {
				Script.instance.runScript(9403, 0);
				NumUtil.storyMode = 2;
				return false;
			}
			return true;
		} else {
			// Outside the intro, the base class's done flag answers while the scene is busy;
			// GameState decides once it is idle.
			if (!isIdle()) {
				return super.done;
			}
			return GameState.isReady(this);
		}
	}

	@Override
	final void draw() {
		paint();
	}

	@Override
	final void paint() {
		ClipState clip = null;
		if (NumUtil.storyMode == 1) {
			// Intro: black screen, white text, and the softkey label drawn after the clip is
			// reset.
			UiRenderer.fillScreenColor(GameCanvas.graphics, 0, 0, 0);
			UiRenderer.setColorComponents(GameCanvas.graphics, 255, 255, 255);

			// Clip band covers y from 100 to 200, so each line is visible only while it passes
			// through that band.
			UiRenderer.setClipRect(GameCanvas.graphics, 0, 100, UiRenderer.screenWidth, 100);
			// The text climbs one pixel per paint until introScroll reaches -286. The last line then
			// sits at 200 - 286 + 161 = 75, above the clip band that starts at 100, so all of it
			// has scrolled out.
			if (NumUtil.introScroll > -286)
				NumUtil.introScroll--;
			// Lines are 23 pixels apart; offset 69 is skipped, which leaves one empty line between
			// the third and fourth.
			UiRenderer.drawText(GameCanvas.graphics, "公元1281年", UiRenderer.screenWidth / 2, 200 + NumUtil.introScroll, Graphics.TOP | Graphics.HCENTER);
			UiRenderer.drawText(GameCanvas.graphics, "摄政的勃蒙特大公", UiRenderer.screenWidth / 2, 200 + NumUtil.introScroll + 23, Graphics.TOP | Graphics.HCENTER);
			UiRenderer.drawText(GameCanvas.graphics, "剑指内战中的图勒", UiRenderer.screenWidth / 2, 200 + NumUtil.introScroll + 46, Graphics.TOP | Graphics.HCENTER);
			UiRenderer.drawText(GameCanvas.graphics, "潘德雷肯史上最大", UiRenderer.screenWidth / 2, 200 + NumUtil.introScroll + 92, Graphics.TOP | Graphics.HCENTER);
			UiRenderer.drawText(GameCanvas.graphics, "规模的第三次图勒", UiRenderer.screenWidth / 2, 200 + NumUtil.introScroll + 115, Graphics.TOP | Graphics.HCENTER);
			UiRenderer.drawText(GameCanvas.graphics, "远征计划在贵族会", UiRenderer.screenWidth / 2, 200 + NumUtil.introScroll + 138, Graphics.TOP | Graphics.HCENTER);
			UiRenderer.drawText(GameCanvas.graphics, "议上被提了出来。", UiRenderer.screenWidth / 2, 200 + NumUtil.introScroll + 161, Graphics.TOP | Graphics.HCENTER);
			UiRenderer.setClipRect(GameCanvas.graphics, 0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight);
			UiRenderer.drawSoftkeys(null, GameCanvas.getString(3411));
		} else {
			// Background fill uses the panel's color and size, then the left image goes at the
			// panel offset and the right image at posX/posY, which command 17 has already offset.
			UiRenderer.setColor(this.images.fillColor);
			UiRenderer.fillScreenRect(0, 0, this.images.width, this.images.height);
			if (this.images.leftImage != null) {
				UiRenderer.placeEntry(this.images.leftImage, this.images.getOffsetX(), this.images.getOffsetY(), 4);
			}
			if (this.images.rightImage != null) {
				UiRenderer.placeEntry(this.images.rightImage, this.images.posX, this.images.posY, 4);

			}
			if (this.scrolling) {
				// The bottom 38 pixels are kept out of the map area; command 24 uses the same
				// height when it centers the camera.
				UiRenderer.setClipRect(GameCanvas.graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight
						- 38);
				TileMapManager.instance.renderTiles(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 38);

				// 포인트를 그린다
				for (int i = 0; i < markerCount; ++i) {
					UiRenderer.setColor(0);
					Unit.drawMarker(markers[i].icon, markers[i].x, markers[i].y);
					UiRenderer.drawRectOutline(GameCanvas.graphics, markers[i].x, markers[i].y, 28, 28);
				}
			}

			//캐릭터를 그린다
			UiRenderer.setClipRect(GameCanvas.graphics, 
								   (GameCanvas.screenWidth-176)/2, 
								   (GameCanvas.screenHeight - 158 - 55)/2, 
								   176, 
								   152);
			// Slots 0 to 49 form the back layer; slots 50 and above are drawn later, after the
			// message.
			for (int i = 0; i < actorCount && i < 50; ++i) {
				if (actors[i] != null && actors[i].body != null) {
					// Actors with this sprite draw only frame 0 at the box origin and ignore their
					// own position; all others draw themselves.
					if (actors[i].body.spriteId == 11303) {
						if (actors[i].body.frames != null) {
							actors[i].body.drawFrame(0, 
										  (UiRenderer.screenWidth-176)/2,
										  (UiRenderer.screenHeight - 158 - 55)/2);
						}
					} else {
						actors[i].draw();
					}

				}
			}
			UiRenderer.setClipRect(GameCanvas.graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			// Draws the active effect from waitAction. Kind 0 is stripes, kind 1 a blended overlay
			// and kind 2 a flash on even elapsed counts.
			if (waitAction.x != -1) {
				WaitAction wait = waitAction;
				if (wait.x == 0) {
					// Stripe height per 10-pixel row. For example, elapsed 3 of duration 10 gives
					// level 3, so 3 of every 10 rows are filled; with direction 1 it becomes 7.
					int level = wait.elapsed * 10 / wait.duration;
					if (wait.y == 1)
						level = 10 - level;
					UiRenderer.setColor(wait.speed);
					for (int i = 0; i < GameCanvas.screenHeight; i += 10) {
						UiRenderer.fillScreenRect(0, i, GameCanvas.screenWidth, level);
					}
				} else if (wait.x == 1) {
					// Same ratio on a 0 to 100 scale, used as the blend level. The previous blend
					// state is restored right after the draw.
					int level = wait.elapsed * 100 / wait.duration;
					if (wait.y == 1) {
						level = 100 - level;
					}
					clip = Clip.setBlend(1, level);
					UiRenderer.drawAt(0, 0, GameCanvas.screenWidth, 
									  GameCanvas.screenHeight, 
									  wait.speed, level);
					Clip.restoreEffect(clip);
				} else if (wait.x == 2) {
					if (wait.elapsed % 2 == 0) {
						UiRenderer.setColor(wait.speed);
						UiRenderer.fillScreenRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					}
				}
				// Only a direction-1 effect clears itself when it reaches its duration; a
				// direction-0 effect keeps its kind after it ends.
				if (wait.y == 1 && wait.elapsed == wait.duration) {
					wait.x = -1;
				}
				// While a direction-0 effect is set, paint stops here, so the message, front
				// actors, frameCount, cutscene and softkeys are not drawn until a new effect
				// starts.
				if (waitAction.y == 0) {
					return;
				}
			}
			//문장 커서 혹은 메세지를 그린다.
			if (cursor.active) {
				if (textMode == 0) {
					// All three components use the same fade value, so mode 0 text is gray and
					// brightens or dims with cursor.frame.
					UiRenderer.setColorComponents(GameCanvas.graphics, 
												  StoryActor.fadeLevel(cursor.frame), 
												  StoryActor.fadeLevel(cursor.frame), 
												  StoryActor.fadeLevel(cursor.frame));
					Draw.instance.drawWrapped(new StringBuf(message.text), 
							 textX, 
							 textY, 
							 charsPerLine * 10, 
							 4, 2);
				} else if (textMode == 1) {
					drawText(message.text, textX, textY);
				}
			}
			// Front layer: slots 50 to 59 are drawn over the message and outside the back-layer
			// clip.
			for (int i = 50; i < actorCount && i < 60; ++i) {
				if (actors[i] != null) {
					actors[i].draw();
				}
			}
			++frameCount;
			if (Cutscene.instance.isActive()) {
				Cutscene.instance.draw();
			}

			if (Script.instance.showSoftkeys) {
				UiRenderer.drawSoftkeys(null, GameCanvas.getString(3411));
			}
		}
	}

	// 메세지를 한 줄씩 그리고, 현재 줄에는 깜빡이는 커서를 붙인다
	private void drawText(final String text, final int x, final int y) {
		int line = cursor.frame / 8;
		final int width = charsPerLine * 10;
		// blinkPhase is forced to 5 when frame % 8 is 5 or 6 and to 0 when it is 7. A phase of 0
		// moves the reveal one line ahead, and a phase below 5 puts the cursor on the current
		// line.
		if (cursor.frame % 8 > 4) {
			blinkPhase = 5;
		}
		if (cursor.frame % 8 > 6) {
			blinkPhase = 0;
		}
		if (blinkPhase == 0) {
			line++;
		}
		UiRenderer.setColor(0xFFFFFF);
		final int length = text.length();
		// Line count comes from wrapping at the same pixel width, and the loop also stops when the
		// text position reaches the end of the string.
		final int lines = Draw.instance.countLines(new StringBuf(text), width);
		int pos = 0;
		for (int i = 0; i < lines && pos < length && i <= line; i++) {
			if (line == i && blinkPhase < 5) {
				// The cursor line is placed at line * 21, which is the same as i * 21 here because
				// line == i.
				pos = Draw.drawLineCursor(text, pos, x, y + line * 21, width);
			} else {
				pos = Draw.drawLine(text, pos, x, y + i * 21, width);
			}
		}
		blinkPhase++;
	}

	@Override
	final void tick() {
		super.tick();
		TileMapManager.instance.pruneEvents();
		// Only idle (not active), visible type-1 actors are checked; a finished, non-looping
		// animation is started again, so they keep animating between moves.
		for (int i = 0; i < actorCount; ++i) {
			final StoryActor actor = actors[i];
			if (actor != null && !actor.active) {
				if (actor.isVisible()) {
					switch (actor.type) {
					case 1:
						if (actor.body != null && actor.body.animationEnded && !actor.body.isLooping()) {
							actor.playAnimation(actor.animation);
						}
						break;
					}
				}
			}
		}
	}

	@Override
	final boolean executeExtCommand(final int command) {
		switch (command) {
		// Takes no operands and only reports true.
		case 103: {
			return true;
		}

		case 94: { // 왼쪽 이미지를 읽고 크기를 변수 18~21에 넣는다
			int imageId = Script.instance.readInt();
			images.leftImage = null;
			if (imageId > 0) {
				Clip image = UiRenderer.loadEntryImage(imageId);
				images.leftImage = image;
				// Variables 20 and 21 get half the size, so a script can center the image by
				// subtracting them.
				Script.instance.set(18, image.width);
				Script.instance.set(19, image.height);
				Script.instance.set(20, image.width/2);
				Script.instance.set(21, image.height/2);
			}
			return true;
		}

		case 95: {
			// The operand is read and discarded so the script position stays aligned.
			Script.instance.readInt();
			return true;
		}
		case 102: {
			final Choice choice = new Choice();
			choice.variable = Script.instance.readInt();
			choice.value = Script.instance.readInt();
			choice.text = Script.instance.readString();
			// Choices build up in the dialog until command 9 opens it.
			dialog.choices.add(choice);
			return true;
		}
		}
		return super.executeExtCommand(command);
	}

	@Override
	final boolean executeCommand(final int command) {
		// In this method, every handler without a string operand makes n readInt calls and then
		// skip(10 - 2n); five reads need no skip. Keep that total when changing an operand list,
		// or every later command is read from the wrong place.
		switch (command) {
		case 0: {
			// Starts the cutscene and skips the full operand block, since this command has no
			// operands.
			Cutscene.instance.start(1);
			Script.instance.skip(10);
			return true;
		}
		case 1: {
			// The index must be 0 to 59, because it indexes the actors array directly; 50 and
			// above puts the actor in paint()'s front layer.
			final int sprite = Script.instance.readInt();
			final int index = Script.instance.readInt();
			final int arg1 = Script.instance.readInt();
			final int arg2 = Script.instance.readInt();
			final int arg3 = Script.instance.readInt();
			// Any actor already in the slot is released first, so reusing an index does not keep
			// the old sprite loaded.
			if (actors[index] != null) {
				actors[index].release();
			}
			actors[index] = null;
			actors[index] = new StoryActor();
			actors[index].setType(1);
			actors[index].setup(sprite, index, arg1, arg2, arg3);
			actors[index].setAnimation(0);
			return true;
		}
		case 2: {
			final StringBuf text = Script.instance.readString();
			final int index = Script.instance.readInt();
			final int x = Script.instance.readInt();
			final int y = Script.instance.readInt();
			final int flag = Script.instance.readInt();
			if (actors[index] != null) {
				actors[index].release();
			}
			actors[index] = null;
			actors[index] = new StoryActor();
			actors[index].setType(4);
			actors[index].index = index;
			final StoryActor actor = actors[index];
			// Always takes case 4 because setType(4) ran just before. The actor gets a fresh body
			// at (x, y), and its text wraps at screen width minus 4.
			switch (actor.type) {
			case 4: {
				actor.text = text;
				actor.textOffset = 0;
				actor.spriteId = 5910;
				if (actor.body != null) {
					actor.body.release();
				}
				actor.body = null;
				actor.body = new Body();
				actor.body.load(actor.spriteId, flag != 0);
				actor.body.setPosition(x, y);
				actor.wrapText = true;
				actor.textWidth = GameCanvas.screenWidth - 4;
				break;
			}
			}
			actors[index].setAnimation(0);
			return true;
		}
		case 3: {
			final int index = Script.instance.readInt();
			final int x = Script.instance.readInt();
			final int y = Script.instance.readInt();
			final int speed = Script.instance.readInt();
			Script.instance.skip(2);
			// Script coordinates are relative to the image panel's origin. While a map is scrolling, the
			// scroll is subtracted so the actor lands in screen space.
			int destX = x + this.images.getOffsetX();
			int destY = y + this.images.getOffsetY();
			if (this.scrolling) {
				destX -= TileMapManager.state.viewX;
				destY -= TileMapManager.state.viewY;
			}
			actors[index].moveTo(destX, destY, speed);
			Task.tasks.add(actors[index]);
			return true;
		}
		case 100: {
			Script.instance.skip(10);
			return true;
		}

		case 15: {
			Script.instance.skip(10);
			this.images.leftImage = null;
			return true;

		}
		case 16: {
			Script.instance.skip(10);
			this.images.rightImage = null;
			return true;
		}
		case 17: {
			int imageId = Script.instance.readInt();
			final int x = Script.instance.readInt();
			final int y = Script.instance.readInt();
			Script.instance.skip(4);
			// Position is stored with the panel offset already added, which is why paint() draws
			// the right image at posX/posY with no further offset.
			this.images.rightImage = null;
			if (imageId > 0) {
				Clip image = UiRenderer.loadEntryImage(imageId);
				this.images.rightImage = image;
			}
			this.images.posX = x + this.images.getOffsetX();
			this.images.posY = y + this.images.getOffsetY();
			return true;

        }

		case 4: {
			// Consumes one operand and the rest of the block without changing the scene.
			Script.instance.readInt();
			Script.instance.skip(8);
			return false;
		}

		case 20: {

			int index = Script.instance.readInt();
			int x = Script.instance.readInt();
			int y = Script.instance.readInt();
			Script.instance.skip(4);
			// X gets the panel offset before the scroll is subtracted, and Y gets it afterwards;
			// both end up as position plus offset minus view. Only the destination changes, and
			// the actor is not queued here.
			x += this.images.getOffsetX();
			if (this.scrolling) {
					x -= TileMapManager.state.viewX;
					y -= TileMapManager.state.viewY;
			}
			actors[index].destX = x;
			actors[index].destY = y+this.images.getOffsetY();
			return true;
        }
		
		case 5: {
			// First releases the slots under the old count, then reads the new count and clears
			// the slots under it. For example, going from 10 to 30 releases 0 to 9 and nulls 0 to
			// 29. The new count must not exceed 60.
			int n = actorCount;
			while (n-- > 0) {
				if (actors[n] != null) {
					actors[n].release();
				}
				actors[n] = null;
			}
			actorCount = Script.instance.readInt();
			n = actorCount;
			Script.instance.skip(8);
			while (n-- > 0) {
				if (actors[n] != null) {
					actors[n].release();
				}
				actors[n] = null;
			}
			return true;
		}
		case 6: {
			final int direction = Script.instance.readInt();
			final int duration = Script.instance.readInt();
			final int color = Script.instance.readInt();
			Script.instance.skip(4);
			// Kind 1 is the blended overlay in paint(); this effect is queued as a task and the
			// handler returns false.
			waitAction.start(1, direction, duration, color);
			Task.tasks.add(this.waitAction);
			return false;
		}
		case 7: {
			final int mode = Script.instance.readInt();
			final int margin = Script.instance.readInt();
			final int top = Script.instance.readInt();
			
			Script.instance.skip(2);
			StringBuf text = Script.instance.readString();
			int length = text.text.length();
			if (mode == 0) {
				// Mode 0 uses a 10-pixel margin on each side. For example, width 176 and margin 8
				// give (176 - 36) / 10 = 14 characters, and 30 characters then give (30 + 13) / 14
				// = 3 lines.
				charsPerLine = (GameCanvas.screenWidth - ((margin + 10) << 1)) / 10;
				lineCount = (length + charsPerLine - 1) / charsPerLine;
				textMode = mode;
				textX = margin + 10;
				textY = top;
				// Vertical position puts the block one third of the way into the free height,
				// using the font line height plus 2 per line.
				textY = (GameCanvas.screenHeight - lineCount * (Draw.lineHeight() + 2)) / 3;
			} else {
				// Mode 1 narrows the width by margin + 4 on each side but still starts at margin +
				// 10, and it sits 12 pixels higher.
				charsPerLine = (GameCanvas.screenWidth - ((margin + 4) << 1)) / 10;
				lineCount = (length + charsPerLine - 1) / charsPerLine;
				textMode = mode;
				textX = margin + 10;
				textY = (GameCanvas.screenHeight - lineCount * (Draw.lineHeight() + 2)) / 3 - 12;
				blinkPhase = 0;
			}
			message = null;
			message = text;
			cursor.frame = -1;
			cursor.active = true;
			cursor.frame = 0;
			if (textMode == 0) {
				cursor.duration = 40;
			} else if (textMode == 1) {
				// Allows 8 frames per line, matching drawText's reveal rate, plus 10; for example,
				// 3 lines give 34 frames.
				cursor.duration = (lineCount << 3) + 10;
			}
			Task.tasks.add(this.cursor);
			return false;
		}
		case 8: {
			// Both operands and the padding are read and ignored.
			Script.instance.readInt();
			Script.instance.readInt();
			Script.instance.skip(6);
			return false;
		}
		case 9: {
			Script.instance.skip(10);
			// Opens the dialog with the choices that extended command 102 has added.
			dialog.setMode(1);
			this.open(this.dialog);
			return false;
		}
		case 10: {
			// Releases every slot below actorCount but leaves actorCount unchanged.
			int n = actorCount;
			Script.instance.skip(10);
			while (n-- > 0) {
				if (actors[n] != null) {
					actors[n].release();
				}
				actors[n] = null;
			}
			return true;
		}
		case 11: {
			Script.instance.skip(10);
			// Goes through this class's extended handler; 100 has no case there, so it reaches the
			// base class.
			return this.executeExtCommand(100);
		}
		case 12: {
			final int index = Script.instance.readInt();
			final int visible = Script.instance.readInt();
			Script.instance.skip(6);
			actors[index].setVisible(visible != 0);
			return true;
		}
		case 13: {
			final int index = Script.instance.readInt();
			final int animation = Script.instance.readInt();
			final int x = Script.instance.readInt();
			final int y = Script.instance.readInt();
			final int layer = Script.instance.readInt();
			// Same coordinate rule as command 3: panel offset, minus map view while scrolling.
			int posX = x + this.images.getOffsetX();
			int posY = y + this.images.getOffsetY();
			if (this.scrolling) {
				posX -= TileMapManager.state.viewX;
				posY -= TileMapManager.state.viewY;
			}
			actors[index].setAnimation(animation);
			final StoryActor actor = actors[index];
			// Without a body, only the animation is set and the position and layer stay as they
			// were.
			if (actor.body != null) {
				actor.body.setPosition(posX, posY);
				actor.posX = posX;
				actor.posY = posY;
				actor.layer = layer;
			}
			return true;
		}
		case 14: {
			final int index = Script.instance.readInt();
			final int animation = Script.instance.readInt();
			final int speed = Script.instance.readInt();
			final int movingPixel = Script.instance.readInt();
			final int repeat = Script.instance.readInt();
			final StoryActor actor = actors[index];
			if (actor.body != null) {
				final int bodyX = actor.body.x;
				final int bodyY = actor.body.y;
				// Moves the actor from its body position by movingPixel along one axis, repeated
				// repeat times. The axis and its sign come from the current frame's moveX and
				// moveY.
				actor.moveMode = 1;
				actor.active = true;
				actor.arrived = false;
				actor.moveSpeed = speed;
				actor.playAnimation(animation);
				actor.repeat = (short) repeat;
				actor.movingPixel = (short) movingPixel;
				actor.direction = 4;
				if (actor.movingPixel > 0) {
					int moveX = actor.body.moveX;
					int moveY = actor.body.moveY;
					new StringBuffer("첫번째 애니메이션 프레임에 이동정보가 없습니다. sprite : ")
							.append(actor.body.spriteId).append(", animation ").append(animation)
							.append(", movingPixel ").append(actor.movingPixel).append(", (x,y)=(").append(moveX)
							.append(",").append(moveY).append(")").toString();

					// Keeps only the larger component; on a tie, x wins. For example, moveX 3 and
					// moveY -1 become (3, 0), which gives direction 3.
					if (NumUtil.abs(moveX) < NumUtil.abs(moveY)) {
						moveX = 0;
					} else {
						moveY = 0;
					}
					if (moveY < 0) {
						actor.direction = 0;
					} else if (moveY > 0) {
						actor.direction = 1;
					} else if (moveX < 0) {
						actor.direction = 2;
					} else if (moveX > 0) {
						actor.direction = 3;
					}
					// Distance scales with repeat. For example, movingPixel 16 with repeat 2 gives
					// 32, so targetX becomes bodyX + 32.
					if (actor.repeat > 1) {
						actor.movingPixel *= actor.repeat;
					}
					// If both components were 0, direction stays 4 and neither case below applies,
					// so the target is the current body position.
					actor.targetX = (short) bodyX;
					actor.targetY = (short) bodyY;
					switch (actor.direction) {
					case 0:
					case 1:
						// moveY / abs(moveY) is the sign (+1 or -1); directions 0 and 1 are only
						// chosen when moveY is not zero, so this never divides by zero.
						actor.targetY += actor.movingPixel * (moveY / NumUtil.abs(moveY));
						break;
					case 2:
					case 3:
						actor.targetX += actor.movingPixel * (moveX / NumUtil.abs(moveX));
						break;
					}
				}
			}
			final StoryActor movingActor = actors[index];
			Task.tasks.add(movingActor);
			return false;
		}
		case 18: {
			final int index = Script.instance.readInt();
			final int speed = Script.instance.readInt();
			Script.instance.skip(6);
			final StoryActor actor = actors[index];
			actor.moveMode = 1;
			actor.active = true;
			actor.arrived = false;
			actor.moveSpeed = speed;
			// A target of -1, -1 is queued with no destination computed here; the actor's own task
			// handles that case.
			actor.targetX = -1;
			actor.targetY = -1;
			Task.tasks.add(actors[index]);
			return false;
		}
		case 19: {
			final int index = Script.instance.readInt();
			final int animation = Script.instance.readInt();
			final int x = Script.instance.readInt();
			final int speed = Script.instance.readInt();
			Script.instance.skip(2);
			int destX = x + this.images.getOffsetX();
			if (this.scrolling) {
				destX -= TileMapManager.state.viewX;
			}
			final StoryActor actor = actors[index];
			actor.destX = destX;
			// Horizontal-only move: Y is kept at the actor's current posY, and moveMode 0 is used
			// here in place of the moveMode 1 that commands 14 and 18 set.
			actor.destY = actor.posY;
			actor.moveSpeed = speed;
			actor.active = true;
			actor.moveMode = 0;
			actor.animation = animation;
			Task.tasks.add(actors[index]);
			return true;
		}
		case 21: {
			// Loading a map clears all markers, so command 26 starts again from slot 0.
			if (markerCount > 0) {
				markerCount = 0;
			}
            int mapId = Script.instance.readInt();
			int cameraX = Script.instance.readInt();
			int cameraY = Script.instance.readInt();
			Script.instance.skip(4);

			TileMapManager.instance.loadMap(mapId);
			scrolling = true;
			TileMapManager.instance.setCameraPosition(cameraX, cameraY);
			return true;
		   }

		case 22: {

			int deltaX = Script.instance.readInt();
			int deltaY = Script.instance.readInt();
			int targetX = Script.instance.readInt();
			int targetY = Script.instance.readInt();
			Script.instance.skip(2);
			// The scroll runs as its own task with a per-step delta and a target; the handler
			// still returns true.
			ViewportScroll vs = new ViewportScroll();
			vs.dx = deltaX;
			vs.dy = deltaY;
			vs.targetX = targetX;
			vs.targetY = targetY;
			Task.tasks.add(vs);
			return true;
        }

		case 26: {
			int icon = Script.instance.readInt();
			int x = Script.instance.readInt();
			int y = Script.instance.readInt();
			Script.instance.skip(4);
			int x2 = x;
			int y2 = y;
			if (this.scrolling) {
				// Marker positions use only the map scroll offset, not the image panel's offset that actor
				// positions add.
				x2 = x - TileMapManager.state.viewX;
				y2 = y - TileMapManager.state.viewY;
 			}
			// markers holds four entries, so a script may add at most four markers before command
			// 21 resets markerCount.
			markers[markerCount].icon = icon;
			markers[markerCount].x = x2;
			markers[markerCount].y = y2;
			markerCount++;
			return true;
        }

		case 27:
		case 28: {
			// Both commands end map mode and skip their operands; the map itself is not unloaded
			// here.
			scrolling = false;
			Script.instance.skip(10);
			return true;
        }

		// Same as command 1 except that animation 0 is not set.
		case 23: {
			final int sprite = Script.instance.readInt();
			final int index = Script.instance.readInt();
			final int arg1 = Script.instance.readInt();
			final int arg2 = Script.instance.readInt();
			final int arg3 = Script.instance.readInt();
			if (actors[index] != null) {
				actors[index].release();
			}
			actors[index] = null;
			actors[index] = new StoryActor();
			actors[index].setType(1);
			actors[index].setup(sprite, index, arg1, arg2, arg3);
			return true;
		}
		case 24: {
			final int x = Script.instance.readInt();
			final int y = Script.instance.readInt();
			final int mode = Script.instance.readInt();
			Script.instance.skip(4);
			if (mode == 0) {
				TileMapManager.instance.setCameraPosition(x, y);
			} else if (mode == 1) {
				// Mode 1 centers the camera on (x, y) and clamps it into the map. For example,
				// with a 176 by 208 screen, a 640-wide map and point (600, 100), cameraX is 600 -
				// 88 = 512, which is clamped to 640 - 176 - 1 = 463, and cameraY is 100 - 85 = 15.
				int cameraX = x - GameCanvas.screenWidth / 2;
				int cameraY = y - (GameCanvas.screenHeight - 38) / 2;
				if (cameraX < 0) {
					cameraX = 0;
				}
				if (cameraY < 0) {
					cameraY = 0;
				}
				if (cameraX + GameCanvas.screenWidth > TileMapManager.state.pixelWidth) {
					cameraX = TileMapManager.state.pixelWidth - GameCanvas.screenWidth - 1;
				}
				if (cameraY + (GameCanvas.screenHeight - 38) > TileMapManager.state.pixelHeight) {
					cameraY = TileMapManager.state.pixelHeight - (GameCanvas.screenHeight - 38) - 1;
				}
				TileMapManager.instance.setCameraPosition(cameraX, cameraY);
			}
			return true;
		}
		case 30: {
			int index = Script.instance.readInt();
			int type = Script.instance.readInt();
			int value = Script.instance.readInt();
			int frames = Script.instance.readInt();

			Script.instance.skip(2);
			// Returns false only when the animation task actually started and was queued; a
			// missing actor or a refused start returns true.
			if (actors[index] != null) {
				AnimationTask app = new AnimationTask();
				if (app.start(type, value, frames, actors[index])) {
					Task.tasks.add(app);
					return false;
				}
			}
			return true;
		}
		case 31: {
			int index = Script.instance.readInt();
			int x = Script.instance.readInt();
			int y = Script.instance.readInt();
			int speed = Script.instance.readInt();

			Script.instance.skip(2);
			int x4 = x + this.images.getOffsetX();
			int y4 = y + this.images.getOffsetY();
			if (this.scrolling) {
				x4 -= TileMapManager.state.viewX;
				y4 -= TileMapManager.state.viewY;
			}
			// Same placement as command 3, but it returns false after queueing the actor.
			actors[index].moveTo(x4, y4, speed);
			Task.tasks.add(actors[index]);
			return false;
		}
		case 32: {
			int x = Script.instance.readInt();
			int y = Script.instance.readInt();
			int span = Script.instance.readInt();
			int mode = Script.instance.readInt();
			Script.instance.skip(2);
            // Passes the operands straight to waitAction, so the script chooses the effect kind,
            // direction, duration and color itself.
            waitAction.start(x, y, span, mode);
            Task.tasks.add(this.waitAction);
			return false;
        }
		
		case 33: {
			final int direction = Script.instance.readInt();
			final int duration = Script.instance.readInt();
			final int color = Script.instance.readInt();
			Script.instance.skip(4);
			// Kind 0 is the striped fade drawn in paint().
			waitAction.start(0, direction, duration, color);
			Task.tasks.add(this.waitAction);
			return false;
		   }
		}
		return super.executeCommand(command);
	}

	@Override
	final boolean save(final ByteWriter byteWriter) {
		super.save(byteWriter);
		// markerCount is written before the fixed marker block, and load() reads it in that same
		// position.
		byteWriter.writeInt(markerCount);
		// All four markers are written whatever markerCount is, so this block is always 48 bytes (4
		// markers × 3 ints × 4 bytes). load() reads the same fixed size.
		for (int i = 0; i < this.markers.length; ++i) {
			ByteCodec.writeInt(byteWriter.data, byteWriter.position, this.markers[i].icon);
			byteWriter.position += 4;
			ByteCodec.writeInt(byteWriter.data, byteWriter.position, this.markers[i].x);
			byteWriter.position += 4;
			ByteCodec.writeInt(byteWriter.data, byteWriter.position, this.markers[i].y);
			byteWriter.position += 4;
		}
		byteWriter.writeInt(textMode);
		byteWriter.writeInt(frameCount);
		byteWriter.writeInt(actorCount);
		byteWriter.writeInt(lineCount);
		byteWriter.writeInt(textX);
		byteWriter.writeInt(textY);
		byteWriter.writeInt(charsPerLine);
		byteWriter.writeInt(blinkPhase);
		byteWriter.writeBoolean(scrolling);
		// writeBoolean's result gates the write, so a false flag is followed by no message data;
		// load() reads the flag the same way.
		if (byteWriter.writeBoolean(message != null)) {
			message.writeTo(byteWriter);
		}
		waitAction.writeState(byteWriter);
		cursor.save(byteWriter);
		images.writeTo(byteWriter);
		// Only slots below actorCount are written, each preceded by a presence flag; load() clears
		// everything from actorCount up to 60.
		for (int j = 0; j < actorCount; ++j) {
			final StoryActor actor = actors[j];
			if (byteWriter.writeBoolean(actor != null)) {
				actor.save(byteWriter);
			}
		}
		// 컷신만 남아 있으면 불러올 때 다시 시작한다
		boolean inCutscene = false;
		if (Task.tasks.size() == 1) {
			inCutscene = Task.tasks.getAt(0) instanceof Cutscene;
		}
		byteWriter.writeBoolean(inCutscene);
		return true;
	}

	@Override
	final boolean load(final ByteReader byteReader) {
		super.load(byteReader);
		markerCount = byteReader.readInt();
		for (int i = 0; i < this.markers.length; ++i) {
			this.markers[i].icon = ByteCodec.readInt(byteReader.data, byteReader.position);
			byteReader.position += 4;
			this.markers[i].x = ByteCodec.readInt(byteReader.data, byteReader.position);
			byteReader.position += 4;
			this.markers[i].y = ByteCodec.readInt(byteReader.data, byteReader.position);
			byteReader.position += 4;
		}
		textMode = byteReader.readInt();
		frameCount = byteReader.readInt();
		actorCount = byteReader.readInt();
		lineCount = byteReader.readInt();
		textX = byteReader.readInt();
		textY = byteReader.readInt();
		charsPerLine = byteReader.readInt();
		blinkPhase = byteReader.readInt();
		scrolling = byteReader.readBoolean();
		// Cleared first, so a save with no message leaves none after loading.
		message = null;
		if (byteReader.readBoolean()) {
			(message = new StringBuf()).readFrom(byteReader);
		}
		waitAction.readState(byteReader);
		cursor.load(byteReader);
		images.readFrom(byteReader);
		// Each slot is released before it is replaced, since the static array may still hold
		// actors from the running scene.
		int i = 0;
		while (i < actorCount) {
			if (actors[i] != null) {
				actors[i].release();
			}
			actors[i] = null;
			if (byteReader.readBoolean()) {
				final StoryActor actor = actors[i] = new StoryActor();
				actor.load(byteReader);
			}
			++i;
		}
		for (i = actorCount; i < 60; ++i) {
			if (actors[i] != null) {
				actors[i].release();
			}
			actors[i] = null;
		}
		// Matches the flag written at the end of save(): the cutscene is queued again only if it
		// was the sole task when saved.
		if (byteReader.readBoolean()) {
			Task.tasks.add(Cutscene.instance);
		}
		return true;
	}
}
