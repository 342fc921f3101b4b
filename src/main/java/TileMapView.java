/*
 * Draws a scrolling tile map into an off-screen image and copies that image to the canvas each
 * frame, animating moving pieces over stepCount sub-steps. startLevel builds the LevelMap, works
 * out how many tiles fit on screen, places the view around the player and starts the map's two
 * background workers. Key presses either set the engine's pending direction or flip a toggle.
 * tryMove moves the player and scrollView shifts viewX/viewY. renderFrame repaints the buffer,
 * either fully or by shifting pixels already drawn and filling only the uncovered strip, and at
 * phase 0 hands the tile lists on. It then either advances phase or calls paintScreen to draw
 * pieces, and render blits the buffer and overlays the player.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapView implements Screen {

	LevelMap engine;
	StageData stage;
	Player player = null;

	/**
	 * Five lists pass pieces and tiles between frames. At phase 0, incoming (filled by
	 * engine.collectTilesNear) is copied into current and pending is copied into previous. Tiles
	 * from previous move into finished on the last step, and finished is repainted and emptied on
	 * step 0.
	 */
	TileList pending = null;
	TileList previous = null;
	TileList finished = null;
	TileList incoming = null;
	TileList current = null;

	boolean ready = false;
	int marginLeft = 5;
	int marginTop = 4;

	boolean inputEnabled = true;
	boolean disposed = false;
	/**
	 * Animation sub-step counter: -1 before a level starts, and 0 to stepCount-1 select the frame
	 * paintScreen draws. renderFrame or paintScreen increments it once per call that gets past the
	 * loading check.
	 */
	int phase = -1;

	/**
	 * Sub-steps per one-cell move; with tileWidth 16, computeOffset slides a piece 5, 10 and 15
	 * pixels at steps 0, 1 and 2.
	 */
	static int stepCount = 3;
	/**
	 * Running step counter render passes to drawEntity for the player; starting at stepCount means
	 * drawEntity clamps it to the last step and drops the direction.
	 */
	int drawCount = this.stepCount;

	/**
	 * Tile column and row at the buffer's top-left; screenX/screenY subtract them, in pixels, to
	 * turn map coordinates into buffer coordinates.
	 */
	public int offsetX;
	public int offsetY;
	public int lastOffsetX;
	public int lastOffsetY;
	/**
	 * Set in initialize from the canvas; the height is one pixel taller than the canvas.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	Image buffer = null;
	Image snapshot = null;
	Graphics bufferGraphics = null;
	Graphics drawGraphics = null;

	/**
	 * Visible window in map pixels, recomputed by renderFrame and tested by isVisible, so drawItem
	 * skips anything outside it.
	 */
	int minX = 0;
	int maxX = 0;
	int minY = 0;
	int maxY = 0;
	/**
	 * scrollView scrolls forward once the player is within edgeMargin cells of the far edge, and
	 * back once within edgeThreshold cells of the near edge.
	 */
	static int edgeMargin = 2;
	static int edgeThreshold = 1;

	boolean drawing = false;
	/**
	 * Pixels left over when the screen size is not a whole number of tiles, e.g. width 180 with
	 * 16-pixel tiles leaves 4. At the right or bottom edge drawing is pushed by this amount so the
	 * map's last tile meets the screen edge.
	 */
	int remainderX = 0;
	int remainderY = 0;
	/**
	 * While shifting is set, screenX (horizontal) or screenY (otherwise) slides everything by the
	 * sub-steps still to go, and reverse picks the slide direction.
	 */
	boolean shifting = false;
	boolean horizontal = false;
	int viewX = 0;
	int viewY = 0;
	int tilesWide = 0;
	int tilesHigh = 0;
	/**
	 * cellsAcross/cellsDown round the screen up to whole tiles, while tilesWide/tilesHigh (set in
	 * startLevel) round down; cellSpanX/cellSpanY are the rounded-up size in pixels.
	 */
	int cellsAcross = 0;
	int cellsDown = 0;
	int cellSpanX = 0;
	int cellSpanY = 0;
	boolean fullRedraw = true;
	boolean scrolled = false;
	boolean reverse = false;
	boolean toggled = false;
	int lastAction = 0;

	/**
	 * renderFrame copies currentPhase here after a full redraw; when the two match, that call
	 * advances phase without painting pieces and resets this to -1.
	 */
	int savedPhase = -1;
	int currentPhase = 0;
	/**
	 * When set, drawCell and drawEntity paint the background tile under a piece before the piece
	 * itself.
	 */
	boolean showBase = true;
	int drawIndex = 0;
	boolean paused = true;
	/**
	 * -1 disables the countdown; otherwise render counts calls and, on the call where the value is
	 * 30, calls loseLife instead of drawing, e.g. 31 calls after it is set to 0.
	 */
	int exitCounter = -1;

	SelectionCanvas canvas = null;

	boolean atRightEdge = false;
	boolean atBottomEdge = false;
	boolean firstDraw = true;
	/**
	 * Offset and edge padding at the last full redraw; renderFrame compares against them to know
	 * how many tiles of the buffer can be shifted instead of redrawn.
	 */
	int prevOffsetX = 0;
	int prevStripX = 0;
	int prevOffsetY = 0;
	int prevStripY = 0;
	boolean finishing = false;
	/**
	 * Index into the Tiles sprite arrays, chosen per level in startLevel.
	 */
	int styleIndex = 0;

	public TileMapView() {
		this.initialize(true);
	}

	/**
	 * Resets all view state, allocates fresh lists and a stage, and creates a black buffer sized
	 * to the canvas. GameMidlet.instance.canvas must already exist. The argument is returned
	 * unchanged.
	 */
	public boolean initialize(boolean result) {
		this.disposed = false;
		this.inputEnabled = true;
		this.fullRedraw = true;
		this.exitCounter = -1;
		this.phase = -1;
		this.paused = true;
		this.drawIndex = 0;
		this.offsetY = 0;
		this.offsetX = 0;
		this.lastOffsetY = -1;
		this.lastOffsetX = -1;
		this.incoming = new TileList();
		this.current = new TileList();
		this.finished = new TileList();
		this.pending = new TileList();
		this.previous = new TileList();
		this.stage = new StageData();
		canvas = (GameMidlet.instance.canvas);
		this.screenWidth = this.canvas.getWidth();
		this.screenHeight = this.canvas.getHeight() + 1;
		this.buffer = Image.createImage(this.screenWidth, this.screenHeight);
		this.bufferGraphics = this.buffer.getGraphics();
		// setClipRect makes sure the black fill covers the whole new buffer.
		this.setClipRect(this.bufferGraphics, 0, 0, this.screenWidth, this.screenHeight);
		this.bufferGraphics.setColor(0, 0, 0);
		this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		return result;
	}

	/**
	 * Unpauses and switches the shared canvas to the game screen, then asks for a repaint.
	 */
	public void start() {
		this.paused = false;
		GameMidlet.instance.canvas.setScreen(GameMidlet.instance.gameScreen);
		GameMidlet.instance.canvas.repaint();
	}

	public void chooseItem(String text) {
	}

	public void show() {
	}

	public void startLevel(boolean restart) {
		int columnBlocks = 0;
		int rowBlocks = 0;
		int cursor = 0;
		// The six setProgress calls report loading stages to the menu in order.
		GameMidlet.instance.menu.setProgress(1);
		this.engine = new LevelMap(this.stage);
		LevelMap.redrawPending = true;
		// Levels 3 and 6 share style 2, and any level not listed, including 1, uses style 1.
		switch(GameMidlet.currentLevel) {
		case 2:
			this.styleIndex = 0;
			break;
		case 3:
		case 6:
			this.styleIndex = 2;
			break;
		case 4:
			this.styleIndex = 4;
			break;
		case 5:
			this.styleIndex = 3;
			break;
		default:
			this.styleIndex = 1;
		}

		this.engine.start(GameMidlet.currentLevel);
		GameMidlet.instance.menu.setProgress(2);
		// Rounded up so a partial tile is still covered: width 176 with 24-pixel tiles gives 7
		// remainder 8, so 8 cells and cellSpanX 192.
		this.cellsAcross = screenWidth / GameMidlet.tileWidth;
		this.cellsDown = screenHeight / GameMidlet.tileHeight;
		if(screenWidth % GameMidlet.tileWidth != 0) {
			++this.cellsAcross;
		}

		if(screenHeight % GameMidlet.tileHeight != 0) {
			++this.cellsDown;
		}

		this.cellSpanX = this.cellsAcross * GameMidlet.tileWidth;
		this.cellSpanY = this.cellsDown * GameMidlet.tileHeight;
		GameMidlet.instance.menu.setProgress(3);
		columnBlocks = this.engine.width / this.cellsAcross;
		if(this.engine.width % this.cellsAcross != 0) {
			++columnBlocks;
		}

		rowBlocks = this.engine.height / this.cellsDown;
		if(this.engine.height % this.cellsDown != 0) {
			++rowBlocks;
		}

		cursor = 0;
		this.remainderX = screenWidth % GameMidlet.tileWidth;
		this.remainderY = screenHeight % GameMidlet.tileHeight;
		GameMidlet.instance.menu.setProgress(4);
		this.phase = 0;
		this.player = this.engine.player;
		// Rounded down, the same 176/24 example gives 7 fully visible tiles; scrollView uses these
		// for margins and clamping.
		this.tilesWide = screenWidth / GameMidlet.tileWidth;
		this.tilesHigh = screenHeight / GameMidlet.tileHeight;
		this.firstDraw = true;
		// With a loaded map, the view is first placed around the player. Each background worker is
		// then started only when not already alive, so starting the level again does not start it
		// twice.
		if(this.engine.loaded) {
			this.scrollView(-1, -1);
			this.engine.running = true;
			if(!this.engine.scheduler.isAlive()) {
				this.engine.scheduler.start();
			}

			if(!this.engine.ticker.isAlive()) {
				this.engine.ticker.start();
			}
		} else {
			// Without a loaded map, the repaint lets renderFrame show the loading text.
			this.canvas.repaint();
		}

		GameMidlet.instance.menu.setProgress(5);
		GameMidlet.instance.menu.setProgress(6);
	}

	public void handleKeyRelease(int code) {
		this.lastAction = 0;
	}

	/**
	 * Three specific key codes resume play through start even when input is disabled. Otherwise,
	 * with input enabled, a directional game action is stored in lastAction and
	 * engine.pendingTarget. Key -6 or FIRE flips toggled, which the next tryMove passes to moveTo.
	 */
	public void handleKeyPress(int keyCode) {
		if(keyCode == -7 || keyCode == 9 || keyCode == 10) {
			this.start();
		} else {
			if(!this.inputEnabled) {
				this.lastAction = 0;
				return;
			}

			int selected = 0;
			int gameAction = this.canvas.getGameAction(keyCode);
			if(keyCode != -6 && gameAction != Canvas.FIRE) {
				if(gameAction == Canvas.UP || gameAction == Canvas.DOWN || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
					selected = gameAction;
					this.lastAction = selected;
					this.engine.pendingTarget = selected;
				}
				return;
			}

			this.toggled = !this.toggled;
		}

	}

	/**
	 * Accepts either Canvas game-action constants or the codes -1 to -4. It returns true only when
	 * player.moveTo reports success, and in that case it also scrolls and marks the player as not
	 * idle.
	 */
	boolean tryMove(int direction) {
		if(!this.inputEnabled) {
			this.lastAction = 0;
			return false;
		} else {
			if(direction != 0) {
				boolean moved = false;
				if(direction == Canvas.UP || direction == -1) {
					moved = this.player.moveTo(this.player.col, this.player.row - 1, this.toggled);
				}

				if(direction == Canvas.DOWN || direction == -2) {
					moved = this.player.moveTo(this.player.col, this.player.row + 1, this.toggled);
				}

				if(direction == Canvas.LEFT || direction == -3) {
					moved = this.player.moveTo(this.player.col - 1, this.player.row, this.toggled);
				}

				if(direction == Canvas.RIGHT || direction == -4) {
					moved = this.player.moveTo(this.player.col + 1, this.player.row, this.toggled);
				}

				// Cleared whether or not the move worked, so one toggle applies to a single
				// attempt.
				this.toggled = false;
				if(moved) {
					this.scrollView(direction, -1);
					this.player.setIdle(false);
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * With (-1, -1) it recenters, walking viewX/viewY one cell at a time until the player sits
	 * inside the margins. Example: tilesWide 15, marginLeft 5, player column 30 and viewX 0 give
	 * viewX 21, leaving the player 9 columns in. Otherwise it jumps a quarter screen when the
	 * player nears an edge in the given direction: with cellsAcross 8, a player 6 or more columns
	 * in moves viewX on by 2.
	 */
	boolean scrollView(int action, int dir) {
		if(action == -1 && dir == -1) {
			this.viewX = this.offsetX;
			this.viewY = this.offsetY;

			while(this.player.col - this.viewX > this.tilesWide - this.marginLeft - 1) {
				++this.viewX;
			}

			while(this.player.col - this.viewX < this.marginLeft) {
				--this.viewX;
			}

			while(this.player.row - this.viewY > this.tilesHigh - this.marginTop - 1) {
				++this.viewY;
			}

			while(this.player.row - this.viewY < this.marginTop) {
				--this.viewY;
			}
		} else {
			if((action == Canvas.RIGHT || dir == Tiles.dirRight) && this.viewX != this.engine.width - this.tilesWide) {
				if(this.player.col - this.viewX >= this.cellsAcross - edgeMargin) {
					this.viewX += this.cellsAcross / 4;
					this.scrolled = true;
				}
			} else if((action == Canvas.LEFT || dir == Tiles.dirLeft) && this.viewX != 0 && this.player.col - this.viewX <= edgeThreshold) {
				this.viewX -= this.cellsAcross / 4;
				this.scrolled = true;
			}

			if((action == Canvas.DOWN || dir == Tiles.dirDown) && this.viewY != this.engine.height - this.tilesHigh) {
				if(this.player.row - this.viewY >= this.cellsDown - edgeMargin) {
					this.viewY += this.cellsDown / 4;
					this.scrolled = true;
				}
			} else if((action == Canvas.UP || dir == Tiles.dirUp) && this.viewY != 0 && this.player.row - this.viewY <= edgeThreshold) {
				this.viewY -= this.cellsDown / 4;
				this.scrolled = true;
			}
		}

		// Clamp so the view does not start before row/column 0 or run past the map's far edge.
		if(this.viewY < 0) {
			this.viewY = 0;
		}

		if(this.viewY + this.tilesHigh >= this.engine.height) {
			this.viewY = this.engine.height - this.tilesHigh;
		}

		if(this.viewX < 0) {
			this.viewX = 0;
		}

		if(this.viewX + this.tilesWide >= this.engine.width) {
			this.viewX = this.engine.width - this.tilesWide;
		}

		// Only the quarter-screen jumps set scrolled, so recentering alone does not flag
		// LevelMap.redrawPending.
		if(this.scrolled) {
			this.scrolled = false;
			LevelMap.redrawPending = true;
		}

		return true;
	}

	/**
	 * setClip replaces the clip and clipRect then intersects it with the same rectangle, so the
	 * clip ends as that rectangle.
	 */
	static void setClipRect(Graphics graphics, int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
		graphics.clipRect(x, y, width, height);
	}

	public boolean renderFrame() {
		int dx = 0;
		int dy = 0;
		int evenCols = 0;
		int evenRows = 0;
		int startRow = 0;
		int spanCols = 0;
		int spanRows = 0;
		int shift = 0;
		int padX = 0;
		int padY = 0;
		int startCol = 0;
		// The drawing context on the buffer is created on first use and then kept.
		if(this.drawGraphics == null) {
			this.drawGraphics = this.buffer.getGraphics();
		}

		this.drawing = true;
		// After dispose nothing is drawn. Until the map loads, loadingText is written at (10, 10).
		if(this.disposed) {
			return true;
		} else if(!this.engine.loaded) {
			this.drawGraphics.drawString(this.loadingText, 10, 10, Graphics.TOP | Graphics.LEFT);
			return true;
		} else {
			// && binds tighter than ||, so an offset change only triggers this block at phase 0,
			// while fullRedraw or shifting trigger it at any phase.
			if(this.fullRedraw || this.shifting || (this.offsetX != this.lastOffsetX || this.offsetY != this.lastOffsetY) && this.phase == 0) {
				// dx/dy are in tiles, measured against the offset at the previous full redraw.
				dx = this.offsetX - this.prevOffsetX;
				dy = this.offsetY - this.prevOffsetY;
				// Rounded down to an even count, e.g. 7 becomes 6 and 8 stays 8.
				evenCols = this.cellsAcross / 2 * 2;
				evenRows = this.cellsDown / 2 * 2;
				if(isLastStep(this.phase) && this.shifting || this.fullRedraw) {
					if(this.fullRedraw) {
						startCol = this.offsetX;
						startRow = this.offsetY;
						spanCols = screenWidth / GameMidlet.tileWidth + 1;
						spanRows = screenHeight / GameMidlet.tileHeight + 1;
						// After the first draw only the newly exposed strip is collected. For
						// example, evenCols 8 and dx 2 start 6 columns right of offsetX and trim
						// the span by 6.
						if(!this.firstDraw) {
							if(dx > 0) {
								startCol += evenCols - dx;
								spanCols -= evenCols - dx;
							} else if(dx < 0) {
								spanCols -= evenCols + dx + 1;
							} else if(dy > 0) {
								startRow += evenRows - dy;
								spanRows -= evenRows - dy;
							} else if(dy < 0) {
								spanRows -= evenRows + dy + 1;
							}
						}

						// The map's outer border is never collected: a start at 0 moves to 1, and
						// a span ending exactly on width or height loses one cell.
						if(startCol == 0) {
							startCol = 1;
						}

						if(startRow == 0) {
							startRow = 1;
						}

						if(startCol + spanCols == this.engine.width) {
							--spanCols;
						}

						if(startRow + spanRows == this.engine.height) {
							--spanRows;
						}

						this.incoming = this.engine.collectTilesNear(startCol, startRow, spanCols, spanRows, this.incoming);
					}

					this.shifting = false;
					this.lastOffsetX = this.offsetX;
					this.lastOffsetY = this.offsetY;
				}

				// Window in map pixels, from one tile left of the view to one tile past cellSpanX.
				// Example: offsetX 10, 16-pixel tiles, no slide or edge: screenX(0) is -160, so
				// minX is 160 + 0 - 16 = 144.
				int baseX = this.screenX(0);
				int baseY = this.screenY(0);
				this.minX = this.screenX(0) * -1 + baseX % GameMidlet.tileWidth - GameMidlet.tileWidth;
				this.maxX = this.minX + this.cellSpanX + GameMidlet.tileWidth;
				this.minY = this.screenY(0) * -1 + baseY % GameMidlet.tileHeight;
				this.maxY = this.minY + this.cellSpanY;
				if(this.fullRedraw) {
					this.fullRedraw = false;
					// Makes the check at the end of this method skip paintScreen for this call.
					this.savedPhase = this.currentPhase;
					setClipRect(this.drawGraphics, 0, 0, screenWidth, screenHeight);
					int fromCol = this.offsetX;
					int toCol = this.cellsAcross + this.offsetX;
					// At the right edge one extra column to the left is drawn and everything moves
					// right by remainderX, so the last map column lines up with the screen edge.
					if(this.offsetX == this.engine.width - this.tilesWide) {
						this.atRightEdge = true;
					} else {
						this.atRightEdge = false;
					}

					padX = 0;
					if(this.atRightEdge) {
						padX = this.remainderX;
						--fromCol;
						toCol = this.engine.width;
					}

					padY = 0;
					int fromRow = this.offsetY;
					int toRow = this.cellsDown + this.offsetY;
					if(this.offsetY == this.engine.height - this.tilesHigh) {
						this.atBottomEdge = true;
					} else {
						this.atBottomEdge = false;
					}

					if(this.atBottomEdge) {
						padY = this.remainderY;
						--fromRow;
						toRow = this.engine.height;
					}

					boolean drawTiles = true;
					// Reuse the already drawn part of the buffer by shifting it, then redraw only the uncovered strip
					if(!this.firstDraw) {
						// The view moved right: the still-valid columns are copied left by dx
						// tiles (less the edge padding), and only columns from fromCol on are
						// redrawn. With 16-pixel tiles, dx 1 and padX 4, the source starts at 16 -
						// 4 = 12.
						if(dx > 0) {
							if(padX != 0) {
								shift = GameMidlet.tileWidth * (dx - 1) + GameMidlet.tileWidth - padX;
								this.drawStrip(shift, 0, GameMidlet.tileWidth * (evenCols - dx), screenHeight, 0, 0, shift);
							} else {
								this.drawStrip(GameMidlet.tileWidth * dx, 0, GameMidlet.tileWidth * (evenCols - dx), screenHeight, 0, 0, GameMidlet.tileWidth * (evenCols - dx));
							}

							fromCol += evenCols - dx;
						} else if(dx < 0) {
							if(this.prevStripX != 0) {
								this.drawStrip(0, 0, GameMidlet.tileWidth * (evenCols + dx + 1) + this.prevStripX, screenHeight, GameMidlet.tileWidth * dx * -1 - this.prevStripX, 0, GameMidlet.tileWidth);
							} else {
								this.drawStrip(0, 0, GameMidlet.tileWidth * (evenCols + dx + 1), screenHeight, GameMidlet.tileWidth * (-1 * dx), 0, GameMidlet.tileWidth);
							}

							toCol -= evenCols + dx;
						} else if(dy > 0) {
							if(padY != 0) {
								shift = GameMidlet.tileHeight * (dy - 1) + GameMidlet.tileHeight - padY;
								this.drawStrip(0, shift, screenWidth, GameMidlet.tileHeight * (evenRows - dy), 0, 0, shift);
							} else {
								this.drawStrip(0, GameMidlet.tileHeight * dy, screenWidth, GameMidlet.tileHeight * (evenRows - dy), 0, 0, GameMidlet.tileHeight * (evenRows - dy));
							}

							// Vertical moves redraw one extra row above the exposed strip.
							fromRow += evenRows - dy;
							--fromRow;
						} else if(dy < 0) {
							if(this.prevStripY != 0) {
								this.drawStrip(0, this.prevStripY, screenWidth, GameMidlet.tileHeight * (evenRows + dy + 1), 0, GameMidlet.tileHeight * dy * -1, GameMidlet.tileHeight);
							} else {
								this.drawStrip(0, 0, screenWidth, GameMidlet.tileHeight * (evenRows + dy + 1), 0, GameMidlet.tileHeight * (-1 * dy), GameMidlet.tileHeight);
							}

							toRow -= evenRows + dy;
						}
					}

					// Remembered so the next redraw knows how far the buffer has to shift.
					this.prevOffsetX = this.offsetX;
					this.prevStripX = padX;
					this.prevOffsetY = this.offsetY;
					this.prevStripY = padY;
					int relCol = 0;
					int lastRow = this.engine.height - 1;
					int lastCol = this.engine.width - 1;

					// Within the range, all cells are drawn on the first draw. Later, only cells
					// that are empty, box, shot, key or gem, or on the map border, are repainted;
					// other cells keep the shifted pixels.
					for(int col = fromCol; drawTiles && col < toCol; ++col) {
						relCol = col - this.offsetX;

						for(int row = fromRow; row < toRow; ++row) {
							byte tile = this.engine.tiles[col][row];
							if(this.firstDraw || tile == 0 || tile == Tiles.tileBox || tile == Tiles.tileShot || tile == Tiles.tileKey || tile == Tiles.tileGem || col == 0 || row == 0 || row == lastRow || col == lastCol) {
								this.tileFor(col, row).draw(this.drawGraphics, padX + relCol * GameMidlet.tileWidth, padY + (row - this.offsetY) * GameMidlet.tileHeight);
							}
						}
					}

					this.firstDraw = false;
				}
			}

			// At phase 0 the newly collected pieces become current under a lock on incoming, and
			// last cycle's pending tiles become previous.
			if(this.phase == 0) {
				this.current.removeAllElements();
				synchronized(this.incoming) {
					for(int index = 0; index < this.incoming.size(); ++index) {
						this.current.addElement(this.incoming.elementAt(index));
					}

					this.incoming.removeAllElements();
				}

				this.previous.removeAllElements();

				for(int index = 0; index < this.pending.size(); ++index) {
					this.previous.addElement(this.pending.elementAt(index));
				}

				this.pending.removeAllElements();
			}

			// Right after a full redraw, the engine's sleepEnabled is turned off and the frame
			// only advances phase.
			if(this.savedPhase == this.currentPhase) {
				this.savedPhase = -1;
				this.engine.sleepEnabled = false;
				++this.phase;
				return true;
			} else {
				this.paintScreen(this.drawGraphics);
				return true;
			}
		}
	}

	// Moves a region of the buffer onto itself in chunks, walking away from the overlap so source pixels are copied before being overwritten
	public void drawStrip(int srcX, int srcY, int width, int height, int dstX, int dstY, int step) {
		// dx/dy is the shift from source to destination, which drawClipped uses as the image
		// position.
		int dx = 0;
		int dy = 0;
		dx = dstX - srcX;
		dy = dstY - srcY;
		int chunk = step;
		// A leftward move copies chunks from the left end forward and shrinks the final chunk,
		// e.g. dstX 0, width 40, step 16 copies [0,16), [16,32), [32,40).
		if(srcX != dstX && dx < 0) {
			for(int pos = dstX; dstX + width > pos; pos += chunk) {
				if(dstX + width < pos + chunk) {
					chunk = dstX + width - pos;
				}

				this.drawClipped(pos, dstY, chunk, height, dx, dy);
			}
		} else if(srcX != dstX && dx > 0) {
			// A rightward move walks back from the right end, e.g. dstX 48, width 40, step 16
			// copies [72,88), [56,72), then an 8-pixel chunk [48,56).
			for(int pos = dstX + width; pos > dstX; ) {
				pos -= chunk;
				this.drawClipped(pos, dstY, chunk, height, dx, dy);
				if(pos - chunk < dstX) {
					chunk = pos - dstX;
				}
			}
		} else if(srcY != dstY && dy < 0) {
			for(int pos = dstY; dstY + height > pos; pos += chunk) {
				if(dstY + height < pos + chunk) {
					chunk = dstY + height - pos;
				}

				this.drawClipped(dstX, pos, width, chunk, dx, dy);
			}
		} else if(srcY != dstY && dy > 0) {
			for(int pos = dstY + height; pos > dstY; ) {
				pos -= chunk;
				this.drawClipped(dstX, pos, width, chunk, dx, dy);
				if(pos - chunk < dstY) {
					chunk = pos - dstY;
				}
			}
		}

	}

	/**
	 * The clip is narrowed to one chunk and the whole buffer is drawn onto itself at (imageX,
	 * imageY), so only that chunk changes. The clip is then reset to the full screen.
	 */
	void drawClipped(int x, int y, int width, int height, int imageX, int imageY) {
		this.drawGraphics.clipRect(x, y, width, height);
		this.drawGraphics.drawImage(this.buffer, imageX, imageY, Graphics.TOP | Graphics.LEFT);
		this.drawGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	}

	public void paintScreen(Graphics gfx) {
		TileList list = null;
		// step follows phase while it is in range; otherwise pieces are drawn at their last step
		// and list stays null.
		int step = stepCount - 1;
		if(-1 < this.phase && this.phase < stepCount) {
			step = this.phase;
			list = this.current;
		}

		// On step 0 the background of each finished tile is repainted and the tile dropped,
		// erasing pieces that left on the previous cycle.
		if(step == 0) {
			for(int index = this.finished.size() - 1; index > -1; --index) {
				Tile tile = this.finished.getTile(index);
				this.drawItem(gfx, this.tileFor(tile.col, tile.row), tile.col * GameMidlet.tileWidth, tile.row * GameMidlet.tileHeight);
				this.finished.removeElementAt(index);
			}
		}

		ActionQueue sequencer = this.engine.sequencer;
		if(sequencer.hasPending()) {

			// Walks backwards so removeEntry at index leaves lower indices valid. On the last step
			// a finished route step is removed, and its start cell joins finished unless that
			// cell's tile lies strictly between rangeLow and rangeHigh.
			for(int index = this.engine.sequencer.pending.size() - 1; index > -1; --index) {
				RouteStep routeStep = this.engine.sequencer.getPending(index);
				if(routeStep.started) {
					if(routeStep.finished && isLastStep(step)) {
						this.engine.sequencer.removeEntry(routeStep, index);
						if(Tiles.rangeLow >= this.engine.tiles[routeStep.from.col][routeStep.from.row] || this.engine.tiles[routeStep.from.col][routeStep.from.row] >= Tiles.rangeHigh) {
							this.finished.addElement(routeStep.from);
						}
					}

					if(!routeStep.expired) {
						// Mirrors the neighbour in routeStep.dir through the start cell to get the
						// cell behind it, e.g. column 5 stepping to 6 gives 5 - 6 + 5 = 4. The
						// step is drawn if either cell is visible.
						int backCol = Piece.stepCol(routeStep.dir, routeStep.from.col);
						int backRow = Piece.stepRow(routeStep.dir, routeStep.from.row);
						if(backCol != routeStep.from.col) {
							backCol = routeStep.from.col - backCol + routeStep.from.col;
						}

						if(backRow != routeStep.from.row) {
							backRow = routeStep.from.row - backRow + routeStep.from.row;
						}

						if(this.isVisible(routeStep.from.col, routeStep.from.row, false) || this.isVisible(backCol, backRow, false)) {
							this.drawCell(gfx, sequencer, routeStep, null, step);
						}
					}
				}
			}
		}

		// Pieces are drawn from the end so the removals on the final phase do not shift unvisited
		// indices.
		synchronized(list) {
			for(int index = list.size() - 1; index > -1; --index) {
				Piece piece = list.getCell(index);
				piece.prevRow = -1;
				piece.prevCol = -1;
				this.drawCell(gfx, piece, null, null, step);
				if(list == this.current && this.phase == stepCount - 1) {
					list.removeElementAt(index);
				}
			}
		}

		// Tiles from previous are drawn every step and moved to finished on the last one, so step
		// 0 of the next cycle restores their background.
		for(int index = this.previous.size() - 1; index > -1; --index) {
			Tile tile = this.previous.getTile(index);
			this.drawCell(gfx, null, null, tile, step);
			if(isLastStep(step)) {
				this.previous.removeElementAt(index);
				this.finished.addElement(tile);
			}
		}

		if(!this.showBase) {
			this.showBase = true;
		}

		++this.phase;
		this.drawing = false;
	}

	public void render(Graphics gfx) {
		// The counter is compared before it is incremented, so the frame where it equals 30 ends
		// the life instead of drawing.
		if(this.exitCounter != -1 && this.exitCounter++ == 30) {
			GameMidlet.instance.loseLife();
		} else {
			if(this.disposed) {
				return;
			}

			if(buffer == null) {
				this.renderFrame();
			}

			// Everything that follows is drawn over the copied buffer, so it lasts only for this
			// frame unless it is also drawn into drawGraphics.
			setClipRect(gfx, 0, 0, screenWidth, screenHeight);
			gfx.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			// When reservedO and reservedQ are both set, the player cell shows a finished route
			// step for drawIndex 0 to stepCount-1. At drawIndex equal to stepCount, the background
			// tile is drawn on screen and in the buffer, and after that this branch stops.
			if(this.engine.player.reservedO && this.engine.player.reservedQ && this.drawIndex < stepCount + 1) {
				if(this.drawIndex < stepCount) {
					RouteStep step = this.engine.sequencer.takeFromPool();
					step.from.setPosition(this.engine.player.col, this.engine.player.row);
					step.started = true;
					step.finished = true;
					this.drawCell(gfx, this.engine.sequencer, step, null, this.drawIndex);
				} else {
					this.drawItem(gfx, this.tileFor(this.engine.player.col, this.engine.player.row), this.engine.player.col * GameMidlet.tileWidth, this.engine.player.row * GameMidlet.tileHeight);
					this.drawItem(this.drawGraphics, this.tileFor(this.engine.player.col, this.engine.player.row), this.engine.player.col * GameMidlet.tileWidth, this.engine.player.row * GameMidlet.tileHeight);
				}

				++this.drawIndex;
			} else if(!this.engine.player.reservedO && !this.engine.player.reservedP) {
				boolean drawFinal = true;
				if(this.drawCount == 0) {
					this.drawItem(this.drawGraphics, this.tileFor(this.player.prevCol, this.player.prevRow), this.player.prevCol * GameMidlet.tileWidth, this.player.prevRow * GameMidlet.tileHeight);
				}

				if(this.player.pendingDir != -1) {
					drawFinal = false;
					if(this.drawCount > 0) {
						this.drawItem(this.drawGraphics, this.tileFor(this.player.col, this.player.row), this.player.col * GameMidlet.tileWidth, this.player.row * GameMidlet.tileHeight);
					}
				}

				this.drawEntity(gfx, this.player, this.player.col, this.player.row, this.player.prevCol, this.player.prevRow, this.player.pendingDir, this.drawCount++, drawFinal);
			} else if(!this.engine.player.reservedO && this.engine.player.reservedP) {
				if(!this.finishing) {
					this.finishing = true;
					this.drawEntity(gfx, this.player, this.player.col, this.player.row, this.player.prevCol, this.player.prevRow, this.player.pendingDir, this.drawCount++, true);
				}

				this.drawEntity(this.drawGraphics, this.player, this.player.col, this.player.row, this.player.prevCol, this.player.prevRow, this.player.pendingDir, this.drawCount++, true);
			}

			// A marker is drawn half a tile in from the top-left while the toggle is on and the
			// player has fuel.
			if(this.toggled && this.player.fuel > 0) {
				Tiles.extraTiles[0].draw(gfx, GameMidlet.tileWidth / 2, GameMidlet.tileHeight / 2);
			}

		}
	}

	static boolean isLastStep(int i) {
		return i == stepCount - 1;
	}

	/**
	 * Map pixels to buffer pixels. Example: offsetX 10, 16-pixel tiles, x 176 gives 16. While
	 * shifting at phase 0 with stepCount 3, it also moves by (3-0-1)*(16/3) = 10 pixels, falling
	 * to 0 by phase 2.
	 */
	int screenX(int x) {
		if(this.offsetX != 0) {
			x -= this.offsetX * GameMidlet.tileWidth;
		}

		if(this.shifting && this.horizontal) {
			if(reverse) {
				x += (stepCount - this.phase - 1) * (GameMidlet.tileWidth / stepCount);
			} else {
				x -= (stepCount - this.phase - 1) * (GameMidlet.tileWidth / stepCount);
			}
		}

		if(this.atRightEdge) {
			x += this.remainderX;
		}

		return x;
	}

	/**
	 * Same conversion for rows, using offsetY, tileHeight, remainderY, and sliding only while
	 * shifting is set and horizontal is not.
	 */
	int screenY(int y) {
		if(this.offsetY != 0) {
			y -= this.offsetY * GameMidlet.tileHeight;
		}

		if(this.shifting && !this.horizontal) {
			if(reverse) {
				y += (stepCount - this.phase - 1) * (GameMidlet.tileHeight / stepCount);
			} else {
				y -= (stepCount - this.phase - 1) * (GameMidlet.tileHeight / stepCount);
			}
		}

		if(this.atBottomEdge) {
			y += this.remainderY;
		}

		return y;
	}

	/**
	 * Bounds are inclusive; cell coordinates are scaled to pixels unless inPixels is set.
	 */
	boolean isVisible(int x, int y, boolean inPixels) {
		if(!inPixels) {
			x *= GameMidlet.tileWidth;
			y *= GameMidlet.tileHeight;
		}

		return this.minX <= x && x <= this.maxX && this.minY <= y && y <= this.maxY;
	}

	/**
	 * Takes map pixel coordinates and draws nothing outside the window from renderFrame.
	 */
	void drawItem(Graphics gfx, Sprite sprite, int x, int y) {
		if(this.isVisible(x, y, true)) {
			sprite.draw(gfx, this.screenX(x), this.screenY(y));
		}
	}

	/**
	 * Draws one of three things: a tile with an owner, a static or moving piece, or a route step
	 * (whose from/to/dir and flags replace the piece's own). Each piece branch that draws a static
	 * frame returns early.
	 */
	void drawCell(Graphics gfx, Piece piece, RouteStep routeStep, Tile tile, int step) {
		int baseCol = 0;
		int backCol = 0;
		int backRow = 0;
		int moveCol = 0;
		int moveRow = 0;
		boolean vanishing = false;
		boolean drawBase = true;
		if(tile != null && tile.owner != null) {
			if(this.showBase) {
				this.drawItem(gfx, this.tileFor(tile.col, tile.row), tile.col * GameMidlet.tileWidth, tile.row * GameMidlet.tileHeight);
			}

			this.drawItem(gfx, tile.owner.pickFrameAlt(-1, step), tile.col * GameMidlet.tileWidth, tile.row * GameMidlet.tileHeight);
		} else {
			// Box, gem and door pieces do not slide: only the cell they came from gets its
			// background back before the frame is drawn in place.
			if(piece != null && (piece.type == Tiles.tileBox || piece.type == Tiles.tileGem || piece.type == Tiles.tileDoor)) {
				if(this.showBase && piece.pendingDir != -1) {
					backCol = piece.col - (Piece.stepCol(piece.pendingDir, piece.col) - piece.col);
					backRow = piece.row - (Piece.stepRow(piece.pendingDir, piece.row) - piece.row);
					this.drawItem(gfx, this.tileFor(backCol, backRow), backCol * GameMidlet.tileWidth, backRow * GameMidlet.tileHeight);
				}

				this.drawItem(gfx, piece.frameFor(step), piece.col * GameMidlet.tileWidth, piece.row * GameMidlet.tileHeight);
				return;
			}

			byte fromCol;
			byte fromRow;
			byte toCol;
			byte toRow;
			byte dir;
			if(routeStep != null) {
				fromCol = routeStep.from.col;
				fromRow = routeStep.from.row;
				toCol = routeStep.to.col;
				toRow = routeStep.to.row;
				dir = routeStep.dir;
				// A finished route step is drawn vanishing at its start cell, and its background
				// is drawn only while count is negative.
				vanishing = routeStep.finished;
				drawBase = routeStep.count < 0;
			} else {
				if(Tiles.isRangeTile(piece.type)) {
					if(this.showBase) {
						this.drawItem(gfx, this.tileFor(piece.col, piece.row), piece.col * GameMidlet.tileWidth, piece.row * GameMidlet.tileHeight);
					}

					this.drawItem(gfx, piece.pickFrameAlt(-1, -1), piece.col * GameMidlet.tileWidth, piece.row * GameMidlet.tileHeight);
					return;
				}

				if(piece.type == Tiles.tileSpike) {
					if(this.showBase) {
						this.drawItem(gfx, this.tileFor(piece.col, piece.row), piece.col * GameMidlet.tileWidth, piece.row * GameMidlet.tileHeight);
					}

					this.drawItem(gfx, piece.frameFor(step), piece.col * GameMidlet.tileWidth, piece.row * GameMidlet.tileHeight);
					return;
				}

				// A piece not moving, called with step -1, or an idle player is drawn at its final
				// frame.
				if(piece.pendingDir == -1 || step == -1 || piece.type == Tiles.tilePlayer && ((Player)piece).getIdle()) {
					if(this.showBase) {
						this.drawItem(gfx, this.tileFor(piece.col, piece.row), piece.col * GameMidlet.tileWidth, piece.row * GameMidlet.tileHeight);
					}

					this.drawItem(gfx, piece.frameFor(stepCount - 1), piece.col * GameMidlet.tileWidth, piece.row * GameMidlet.tileHeight);
					return;
				}

				// A moving piece animates from its current cell, with its previous cell passed as
				// the target.
				fromCol = piece.col;
				fromRow = piece.row;
				toCol = piece.prevCol;
				toRow = piece.prevRow;
				dir = piece.pendingDir;
			}

			// The background is skipped for tiles strictly between rangeLow and rangeHigh, and the
			// vanishing frame comes from pickFrameAlt(5, step).
			if(vanishing) {
				if(this.showBase) {
					byte under = this.engine.tiles[fromCol][fromRow];
					if(Tiles.rangeLow >= under || under >= Tiles.rangeHigh) {
						this.drawItem(gfx, this.tileFor(fromCol, fromRow), fromCol * GameMidlet.tileWidth, fromRow * GameMidlet.tileHeight);
					}
				}

				this.drawItem(gfx, piece.pickFrameAlt(5, step), fromCol * GameMidlet.tileWidth, fromRow * GameMidlet.tileHeight);
			} else {
				this.drawEntity(gfx, piece, fromCol, fromRow, toCol, toRow, dir, step, drawBase);
			}

		}
	}

	private void drawEntity(Graphics gfx, Piece piece, int x, int y, int prevX, int prevY, int dir, int step, boolean draw) {
		// The player's previous cell is cleared, and a step past the last is clamped with the
		// direction dropped, which is how render's growing drawCount ends in a still frame.
		if(piece.type == Tiles.tilePlayer) {
			piece.prevRow = -1;
			piece.prevCol = -1;
			if(step >= stepCount) {
				step = stepCount - 1;
				dir = -1;
			}
		}

		// A shot restores its previous cell on step 0 and repaints its own cell when any neighbour
		// holds a tile above rangeHigh. Its frame appears only from step 1.
		if(piece.type == Tiles.tileShot) {
			if(step == 0 && draw) {
				drawItem(gfx, this.tileFor(prevX, prevY), prevX * GameMidlet.tileWidth, prevY * GameMidlet.tileHeight);
			}

			boolean blocked = engine.tiles[x - 1][y] > Tiles.rangeHigh || engine.tiles[x + 1][y] > Tiles.rangeHigh || engine.tiles[x][y - 1] > Tiles.rangeHigh || engine.tiles[x][y - 1] > Tiles.rangeHigh || engine.tiles[x][y + 1] > Tiles.rangeHigh;
			if(blocked) {
				this.drawItem(gfx, this.tileFor(x, y), x * GameMidlet.tileWidth, y * GameMidlet.tileHeight);
			}

			if(step != 0) {
				this.drawItem(gfx, piece.pickFrame(step, dir), x * GameMidlet.tileWidth, y * GameMidlet.tileHeight);
			}

		} else {
			// Origin cell, one step against dir; its background is restored only when empty, a
			// spike, or the player under a key.
			int fromX = x - (Piece.stepCol(dir, x) - x);
			int fromY = y - (Piece.stepRow(dir, y) - y);
			if(piece.type < Tiles.tilePlayer && this.showBase || piece.type == Tiles.tilePlayer && draw) {
				if(engine.tiles[fromX][fromY] == 0 || engine.tiles[fromX][fromY] == Tiles.tileSpike || engine.tiles[fromX][fromY] == Tiles.tilePlayer && piece.type == Tiles.tileKey) {
					this.drawItem(gfx, this.tileFor(fromX, fromY), fromX * GameMidlet.tileWidth, fromY * GameMidlet.tileHeight);
				}

				this.drawItem(gfx, this.tileFor(x, y), x * GameMidlet.tileWidth, y * GameMidlet.tileHeight);
			}

			// On the last step the direction is dropped before the origin is recomputed, and a
			// waiting piece keeps its own cell so computeOffset returns 0.
			if(isLastStep(step)) {
				dir = -1;
			}

			fromX = x - (Piece.stepCol(dir, x) - x);
			fromY = y - (Piece.stepRow(dir, y) - y);
			if(piece != null && piece.waiting) {
				fromX = x;
				fromY = y;
			}

			// Drawn at the origin cell plus the sub-step slide toward (x, y).
			this.drawItem(gfx, piece.frameFor(step), fromX * GameMidlet.tileWidth + this.computeOffset(GameMidlet.tileWidth, fromX, x, step), fromY * GameMidlet.tileHeight + this.computeOffset(GameMidlet.tileHeight, fromY, y, step));
		}
	}

	// Pixel offset of a piece moving one cell from one position to the next during an animation step
	byte computeOffset(int size, int from, int to, int step) {
		// Only one-cell moves slide. Example: size 16, stepCount 3, from 4 to 5, step 1 gives 16/3
		// * 2 * 1 = 10. Larger jumps, no move, negative coordinates or a step outside 0 to
		// stepCount-1 give 0.
		if(from > -1 && to > -1 && -1 < step && step < stepCount && from != to) {
			int delta = to - from;
			return delta != -1 && delta != 1?0:(byte)(size / stepCount * (step + 1) * delta);
		} else {
			return 0;
		}
	}

	public void dispose() {
		// Set first so render and renderFrame stop drawing. The player's tile is then removed from
		// the map before the engine is disposed, and every list is emptied and released.
		this.disposed = true;
		if(this.engine != null) {
			this.engine.clearTileAt(Tiles.tilePlayer, this.engine.player.col, this.engine.player.row);
			this.engine.dispose();
		}

		this.lastAction = 0;
		this.engine = null;
		this.stage = null;
		if(this.pending != null) {
			this.pending.removeAllElements();
		}

		this.pending = null;
		if(this.previous != null) {
			this.previous.removeAllElements();
		}

		this.previous = null;
		if(this.finished != null) {
			this.finished.removeAllElements();
		}

		this.finished = null;
		if(this.incoming != null) {
			this.incoming.removeAllElements();
		}

		this.incoming = null;
		if(this.current != null) {
			this.current.removeAllElements();
		}

		this.current = null;
		this.buffer = null;
		this.bufferGraphics = null;
		this.drawGraphics = null;
	}

	// Border cells use the block set; inner cells pick a variant from the row and column masks stored past the map edge
	public Sprite tileFor(int x, int y) {
		// Rows and columns at width+1 and height+1 hold the masks. A non-zero AND of a cell's
		// column and row masks picks arrowsB; otherwise arrowsA is used.
		if(x != 0 && y != 0 && y != engine.height - 1 && x != engine.width - 1) {
			if(x > -1 && y > -1 && engine.tiles[engine.width + 1][y] != 0) {
				if(engine.horizontalLayout) {
					if((engine.tiles[x][engine.height + 1] & engine.tiles[engine.width + 1][y]) > 0) {
						return Tiles.arrowsB[this.styleIndex];
					}
				} else if((engine.tiles[engine.width + 1][y] & engine.tiles[x][engine.height + 1]) > 0) {
					return Tiles.arrowsB[this.styleIndex];
				}
			}

			return Tiles.arrowsA[this.styleIndex];
		} else {
			return Tiles.blockTiles[this.styleIndex];
		}
	}

	private static char[] xorChars(String str) {
		// Only a string shorter than two characters gets its first character changed here; longer
		// strings pass through.
		char[] chars = str.toCharArray();
		if(chars.length < 2) {
			chars[0] ^= 108;
		}

		return chars;
	}

	// Decodes a string stored with a repeating five-value XOR mask
	private static String xorString(char[] chars) {
		// Changes the given array in place and builds the result from it.
		int length = chars.length;
		char[] xored = chars;
		for(int count = 0; length > count; ++count) {
			int index = count;
			char c = xored[index];
			int mask = 0;
			switch(count % 5) {
			case 0:
				mask = 106;
				break;
			case 1:
				mask = 19;
				break;
			case 2:
				mask = 74;
				break;
			case 3:
				mask = 82;
				break;
			case 4:
				mask = 108;
			}

			xored[index] = (char)(c ^ mask);
		}

		return new String(xored);
	}

	/**
	 * Built once when the class loads; renderFrame shows it while the map is not loaded.
	 */
	private static String loadingText = xorString(xorChars("&|+6\005\004td|B"));

}
