/*
 * Runs the start-up and menu screens: a timed splash image, the level menu, a help page, a title
 * screen, a loading bar and a screen reached by a key sequence. The fields are shared state
 * between the menu code and its update thread. reset sets the mode flags, show builds the menu
 * through showMenu and starts an UpdateLoop, and chooseItem reacts to the item picked on the
 * canvas. render picks one view from those flags in a fixed order of priority. All visible strings
 * are built once, in static initialisation, by xorDecode.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Screen {

	/**
	 * render's default view sets this to 0 and reset puts it back to -1.
	 */
	int frameCounter = -1;

	boolean resumed;
	boolean stopped;

	boolean loading;
	boolean showingTitle;
	boolean paused;

	/**
	 * reset puts this back to 100.
	 */
	long tickDelay = 100L;

	boolean canvasDirty;
	int progress;
	Thread worker;
	boolean animating;

	int ticks;
	boolean showingHelp;

	/**
	 * This is an instance field, so it is filled at construction, after the static texts array has
	 * been built. render's help view draws these entries.
	 */
	String[] menuItems = {
		texts[10],
		texts[12],
		texts[9],
		texts[15],
		texts[14],
		texts[13],
		texts[11]
	};
	/**
	 * showMenu passes this to the canvas as the highlighted row. chooseItem stores the row of a
	 * chosen level here, and a first run points it at the last row.
	 */
	int selectedIndex;

	/**
	 * This holds the decimal key codes of the pressed keys '1', '2', '3' and '*', joined as
	 * strings. For example, pressing '1' appends "49". render compares it with texts[6].
	 */
	String keyBuffer;

	int lastKey = -1;

	static String exitItem;
	static String startItem;
	static String levelPrefix;
	static String helpItem;
	static String levelStoreKey;
	static String loadingText;
	static String titleLine1;
	static String titleLine2;
	static String backCommand;

	private static String texts[] = {
		/*0*/ xorDecode(toXorChars("r*\021RO8p\010HD")),
		
		/*1*/ xorDecode(toXorChars("\0117\024C\003\032?\025C")),

		/*2*/ xorDecode(toXorChars(")6\035\006W8?\025")),
		/*3*/ xorDecode(toXorChars("\036,\035BJ)-")),
		/*4*/ xorDecode(toXorChars(";1\012\006S1?\001OM:")),
		/*5*/ xorDecode(toXorChars("\020?\034C\003?'")),

		/*6*/ xorDecode(toXorChars("igM\026\026ljJ")),
		/*7*/ xorDecode(toXorChars(")6\021U\003:?\025C")),
		/*8*/ xorDecode(toXorChars("\0116\031HH}'\027S")),

		/*9*/ xorDecode(toXorChars("~\036\014NF3~\017GO6~\021H\003)6\035\006G21\012\010")),
		/*10*/ xorDecode(toXorChars("~\026\027Q\003)1XVO<'")),

		/*11*/ xorDecode(toXorChars("~{*OD5*XUL;*B\006S<+\013C")),
		/*12*/ xorDecode(toXorChars("~\036,GH8~\035PF/'XUS45\035\012")),
		/*13*/ xorDecode(toXorChars("x8\021TF")),

		/*14*/ xorDecode(toXorChars("~\0364CE)~\013IE)rXGQ/1\017\034\003")),
		/*15*/ xorDecode(toXorChars("~\0369TQ2)\013\006N2(\035\006B3:XVV.6V"))
	};

	static {
		// These statics are also read by the canvas code and the tests. helpItem serves both as a
		// menu label and as a record-store key.
		exitItem = xorDecode(toXorChars("\030&\021R"));
		startItem = xorDecode(toXorChars("\020?\021H\0030;\026S"));
		levelPrefix = xorDecode(toXorChars("\021;\016CO}"));
		helpItem = xorDecode(toXorChars("\025;\024V"));
		levelStoreKey = xorDecode(toXorChars("1;\016CO"));
		loadingText = xorDecode(toXorChars("\0211\031BJ39V\010\015"));
		titleLine1 = xorDecode(toXorChars("\032\0375c"));
		titleLine2 = xorDecode(toXorChars("\022\010=t"));
		backCommand = xorDecode(toXorChars("\037?\033M"));
	}

	/**
	 * An input of exactly one character has that character XORed with 0x23 before the keyed pass.
	 * Longer inputs are returned unchanged.
	 */
	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x23;
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with the key char at index i modulo the key length, so the sixth
	 * char reuses the first key char. The array passed in is modified as well as returned.
	 */
	private static String xorDecode(char[] chars) {
		String key = "]^x&#";
		int l = chars.length;
		for (int i = 0; i < l; i++) {
			chars[i] ^= key.charAt(i % key.length());
		}
		return new String(chars);
	}

	/**
	 * Every field is cleared first, so no flag from the previous screen survives. The arguments
	 * are applied after that: showTitle cancels lifeLost, and nextLevel also turns on the loading
	 * view.
	 */
	public void reset(boolean lifeLost, boolean showTitle, boolean nextLevel) {
		try {

			resumed = false;
			stopped = false;
			loading = false;
			showingTitle = false;
			paused = false;
			tickDelay = 100;
			canvasDirty = false;
			progress = 0;
			animating = false;
			frameCounter = -1;
			showingHelp = false;
			lastKey = -1;

			resumed = nextLevel;
			stopped = lifeLost;
			showingTitle = showTitle;
			if (showingTitle) {
				stopped = false;
			}

			if (resumed) {
				loading = true;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * A stopped menu returns at once and leaves the canvas as it is. Otherwise the last step
	 * forces a synchronous paint, so the list is visible before the method returns.
	 */
	void showMenu() {
		if (stopped) {
			return;
		}
		if (showingTitle) {
			GameMidlet.showMessage(startItem);
			GameMidlet.instance.canvas.setSelected(0);
		} else if (!stopped) {
			// The best level is read from storage only while it is still 0, and it is then raised
			// to at least 1.
			if (GameMidlet.bestLevel == 0) {
				GameMidlet.bestLevel = GameMidlet.loadInt(levelStoreKey);
			}

			// This is a first-run check against a stored flag. After a first run the flag is saved
			// as 1, so later menus keep the previous selectedIndex.
			boolean cumulative = GameMidlet.loadInt(helpItem) < 1;
			if (GameMidlet.bestLevel < 1) {
				GameMidlet.bestLevel = 1;
			}

			// Levels are listed from the highest down. With bestLevel 3 the order is level 3, 2,
			// 1, then exit, then help.
			int index = GameMidlet.bestLevel;
			while (index > 0) {
				GameMidlet.showMessage(levelPrefix + index);
				index--;
			}

			GameMidlet.showMessage(exitItem);
			GameMidlet.showMessage(helpItem);
			if (cumulative) {
				// On a first run the last row, help, is selected. With one level that row is index
				// 2.
				selectedIndex = GameMidlet.instance.canvas.messages.size() - 1;
			}

			GameMidlet.instance.canvas.setSelected(selectedIndex);
			if (cumulative) {
				GameMidlet.saveInt(helpItem, 1);
			}
		}

		GameMidlet.instance.canvas.setMenuMode(true);
		GameMidlet.instance.canvas.repaint();
		GameMidlet.instance.canvas.serviceRepaints();
	}

	/**
	 * The menu is built here only when ticks is -1. The title screen starts no update thread.
	 */
	public void show() {
		if (ticks == -1) {
			showMenu();
		}
		if (showingTitle) return;

		worker = null;
		System.gc();

		worker = new UpdateLoop(this);
		worker.start();

		if (!stopped) {
			animating = true;
		}
	}

	/**
	 * When canvasDirty is set, the app exits instead of repainting. A title screen is repainted
	 * but never opens the game.
	 */
	void finish() {
		keyBuffer = null;
		GameMidlet.instance.canvas.setMenuMode(false);
		progress = 0;

		if (canvasDirty) {
			GameMidlet.exitApp();
		} else {
			GameMidlet.instance.canvas.repaint();
			if (!showingTitle) {
				GameMidlet.instance.openGame();
			}
		}
	}

	/**
	 * Strings that match no item are ignored. The level test uses startsWith because the level
	 * number is appended to levelPrefix.
	 */
	public void chooseItem(String message) {
		if (message.equals(startItem)) {
			showingTitle = false;
			loading = false;
			GameMidlet.instance.endLevel(false, false);
		} else if (message.equals(exitItem)) {
			GameMidlet.exitApp();
		} else if (message.startsWith(levelPrefix)) {
			// The chosen row is kept so that the next showMenu highlights it again.
			selectedIndex = GameMidlet.instance.canvas.selected;
			String suffix = message.substring(levelPrefix.length());
			try {
				// A suffix that fails to parse leaves currentLevel unchanged, but loading still
				// starts.
				GameMidlet.currentLevel = Integer.valueOf(suffix);
			} catch (Exception ex) {
			}
			loading = true;
		} else if (message.equals(helpItem)) {
			GameMidlet.instance.canvas.setMenuMode(true);
			showingHelp = true;
			GameMidlet.instance.canvas.repaint();
		}
	}

	public void handleKeyRelease(int keyCode) {
	}

	/**
	 * Repainting synchronously lets each step show while the caller is still busy.
	 */
	public void setProgress(int value) {
		progress = value;
		GameMidlet.instance.canvas.repaint();
		GameMidlet.instance.canvas.serviceRepaints();
	}

	/**
	 * The flag is inverted against its name: true fills black and false fills white. The clip is
	 * also reset to the whole canvas, which undoes any earlier clip.
	 */
	void fillBackground(Graphics g, boolean light) {
		int width = GameMidlet.instance.canvas.getWidth();
		int height = GameMidlet.instance.canvas.getHeight();
		g.setClip(0, 0, width, height);
		if (light) {
			g.setColor(0, 0, 0);
		} else {
			g.setColor(255, 255, 255);
		}
		g.fillRect(0, 0, width, height);
	}

	/**
	 * Views are chosen in this order: help, splash, the key-sequence screen, title, loading,
	 * paused (which draws nothing), then the image view.
	 */
	public void render(Graphics g) {
		int width = GameMidlet.instance.canvas.getWidth();
		int height = GameMidlet.instance.canvas.getHeight();

		int itemWidth;
		String entry;

		// help screen: entries carry leading markers for line breaks and colours
		if (showingHelp) {
			fillBackground(g, false);
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(font);
			int cursorX = 1;
			// The y position starts one line above the top, so the first '#' entry lands at y=0.
			// With a 12-pixel font it goes -12, 0, 12.
			int cursorY = font.getHeight() * -1;
			for (int i = 0; i < menuItems.length; i++) {
				entry = menuItems[i];
				if (entry.startsWith("#")) {
					cursorX = 1;
					cursorY += font.getHeight();
				}
				// Up to two leading markers are removed, each setting a colour. Only the first one
				// can start a new line, because the second pass does not move the cursor. Entries
				// without '#' continue on the current line.
				if (entry.startsWith("#") || entry.startsWith("@") || entry.startsWith("%")) {
					if (entry.startsWith("#")) {
						g.setColor(49, 57, 233);
					}
					if (entry.startsWith("@")) {
						g.setColor(0, 0, 0);
					}
					if (entry.startsWith("%")) {
						g.setColor(0, 255, 0);
					}
					entry = entry.substring(1);
				}
				if (entry.startsWith("#") || entry.startsWith("@") || entry.startsWith("%")) {
					if (entry.startsWith("#")) {
						g.setColor(49, 57, 233);
					}
					if (entry.startsWith("@")) {
						g.setColor(0, 0, 0);
					}
					if (entry.startsWith("%")) {
						g.setColor(0, 255, 0);
					}
					entry = entry.substring(1);
				}
				itemWidth = font.stringWidth(entry);
				g.drawString(entry, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
				cursorX += itemWidth;
			}
			return;
		}

		// splash logo shown during the first ticks
		if (-1 < ticks && ticks < 30) {
			try {
				Image logo = Image.createImage(texts[0]);
				fillBackground(g, true);
				int imgWidth = 55;
				int imgHeight = 17;
				int left = (width - imgWidth) / 2;
				int top = (height - imgHeight) / 2;
				g.setClip(left, top, imgWidth, imgHeight);
				g.drawImage(logo, left, top - (195 - 65), Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, width, height);
				logo = null;
				System.gc();
				return;
			} catch (IOException e) {
			}
		}

		// hidden screen reached by a key sequence
		if (keyBuffer != null && keyBuffer.equals(texts[6])) {
			fillBackground(g, true);
			Font headerFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(headerFont);
			g.setColor(255, 255, 255);
			int headerX = (width - 60) / 2;
			g.drawString(texts[3], headerX, 10, Graphics.TOP | Graphics.LEFT);
			Font italicFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL);
			g.setFont(italicFont);
			g.setColor(255, 0, 0);
			int leftColumn = 0;
			int rightColumn = width - 75;
			g.drawString(texts[5], leftColumn, 25, Graphics.TOP | Graphics.LEFT);
			g.drawString(texts[2], rightColumn, 35, Graphics.TOP | Graphics.LEFT);
			Font plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(plainFont);
			g.drawString(texts[8], 18, 53, Graphics.TOP | Graphics.LEFT);
			g.drawString(texts[4], 10, 66, Graphics.TOP | Graphics.LEFT);
			g.drawString(texts[7], width - 80, 79, Graphics.TOP | Graphics.LEFT);
		} else if (showingTitle) {
			fillBackground(g, false);
			Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			g.setFont(titleFont);
			g.setColor(0, 0, 0);
			int leftX = (width - titleFont.stringWidth(titleLine1)) / 2;
			// The two title lines are centred on a 30-pixel block, 15 pixels apart. With height
			// 128 they sit at y 49 and 64.
			int topY = (height - 30) / 2;
			g.drawString(titleLine1, leftX, topY, Graphics.TOP | Graphics.LEFT);
			int drawRight = (width - titleFont.stringWidth(titleLine2)) / 2;
			topY += 15;
			g.drawString(titleLine2, drawRight, topY, Graphics.TOP | Graphics.LEFT);
		} else if (loading) {
			fillBackground(g, false);
			Font statusFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
			g.setFont(statusFont);
			g.setColor(3, 32, 135);
			g.drawString(levelPrefix + GameMidlet.currentLevel, 10, 10, Graphics.TOP | Graphics.LEFT);
			int hintY = 30;
			g.drawString(loadingText, 10, hintY, Graphics.TOP | Graphics.LEFT);
			int progressY = 50;
			// Progress 6 overpaints the bar area in white, which hides the bar. Values 0 to 5 draw
			// two 2-pixel rows of (width-20)/5 pixels per step. With width 128, step 3 gives
			// 21*3=63 pixels.
			if (progress == 6) {
				g.setColor(255, 255, 255);
				g.fillRect(10, progressY, width, 6);
			} else {
				g.setColor(3, 32, 135);
				g.fillRect(10, progressY, (width - 20) / 5 * progress, 2);
				g.fillRect(10, progressY + 2, (width - 20) / 5 * progress, 2);
			}

		} else if (paused) {
			return;
		} else {
			int offsetY = 0;
			int clipHeight = 65;
			// offsetY is set only when the image is loaded here with gameCompleted set. It then
			// selects the image band 65 pixels lower.
			if (Tiles.sheetC == null) {
				try {
					Tiles.sheetC = Image.createImage(texts[0]);
					if (GameMidlet.gameCompleted) {
						offsetY = 65;
						clipHeight = 65;
					}
				} catch (IOException e) {
					Tiles.sheetC = null;
				}
			}
			if (Tiles.sheetC != null) {
				if (GameMidlet.gameCompleted) {
					fillBackground(g, true);
				} else {
					g.setClip(0, 0, width, height);
					g.setColor(3, 32, 135);
					g.fillRect(0, 0, width, height);
				}
				int left = (width - Tiles.sheetC.getWidth()) / 2;
				int top = (height - clipHeight) / 2;
				g.setClip(left, top, Tiles.sheetC.getWidth(), clipHeight);
				g.drawImage(Tiles.sheetC, left, top - offsetY, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, width, height);
				// The image is released after every draw, so each repaint loads it again.
				Tiles.sheetC = null;
				System.gc();
			} else {
				g.drawString(texts[1], 10, 10, Graphics.TOP | Graphics.LEFT);
			}
			frameCounter = 0;
		}
	}

	public void handleKeyPress(int keyCode) {
		// While help is shown, any key closes it and is consumed, so it does not also reach the
		// key-sequence buffer.
		if (showingHelp) {
			showingHelp = false;
			GameMidlet.instance.canvas.skipPaint = false;
			GameMidlet.instance.canvas.repaint();
			GameMidlet.instance.canvas.serviceRepaints();
			return;
		}
		if (keyCode == '1' || keyCode == '2' || keyCode == '3' || keyCode == '*') {
			if (keyBuffer == null) {
				keyBuffer = new String("" + keyCode);
			} else {
				keyBuffer += "" + keyCode;
			}
			GameMidlet.instance.canvas.repaint();
		} else if (keyBuffer != null) {
			keyBuffer = null;
			GameMidlet.instance.canvas.repaint();
		}
	}
}
