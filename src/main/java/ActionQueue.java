/**
 * Advances queued moves one cell per processQueue call by using the queue itself as a movable
 * Piece. For each entry it copies the entry's cell into its own col and row, calls tryMove, then
 * writes the reached cell back into the entry. Entries are RouteStep objects taken from a pool
 * that is refilled in batches. col, row, prevCol and prevRow are shared by all entries, so each
 * pass sets them from the entry before moving.
 */
public class ActionQueue extends Piece {
	TileList freePool = null;
	public TileList pending = null;
	int poolSize = 80;
	int minPool = 10;

	public ActionQueue(LevelMap holder, byte mode) {
		super(holder, mode);
		this.freePool = new TileList();
		fillPool();
		pending = new TileList();
	}

	void dispose() {
		freePool.removeAllElements();
		freePool = null;
		pending.removeAllElements();
		pending = null;
	}

	void fillPool() {
		for (int i=0;i<poolSize;i++) {
			freePool.addElement(new RouteStep(this));
		}
	}

	public boolean hasPending() {
		return pending.size() != 0;
	}

	public void pushMove(int col, int row, int dir, int max, CreatureWalker owner) {
		RouteStep e = takeFromPool();
		e.from.setPosition(col,row);
		e.dir = (byte)dir;
		e.count = max;
		e.owner = owner;
		this.pending.insertElementAt(e, 0);
	}

	public void queueMove(int col, int row) {
		RouteStep e = takeFromPool();
		e.from.setPosition(col,row);
		e.started = true;
		e.finished = true;
		this.pending.addElement(e);
	}

	/**
	 * Takes the last element, so removal shifts nothing, and size is both its index and the count
	 * left afterwards. With poolSize 80 and minPool 10, the refill fires once 9 remain, which
	 * raises the pool to 89.
	 */
	RouteStep takeFromPool() {
		int size = this.freePool.size() - 1;
		RouteStep e = (RouteStep)this.freePool.elementAt(size);
		this.freePool.removeElementAt(size);
		// refill the pool when it runs low
		if (minPool > size)
			fillPool();
		return e;
	}

	public void processQueue() {
		if (this.pending.size() > 0) {
			RouteStep e = null;
			RouteStep last = null;
			Piece box = null;
			// Walks from the back, so entries that pushMove inserted at index 0 are visited last.
			for (int i=this.pending.size()-1;i>-1;i--) {
				e = (RouteStep)this.pending.elementAt(i);
				if (!e.finished) {
					boolean blocked = false;
					// A count of -1 moves on every call with autoClear on. Other entries move only
					// on their first pass. After that they wait until their owner is paused with
					// waitTicks equal to count, and then they end as expired.
					if (e.count != -1) {
						this.autoClear = false;
						if (e.started) {
							if (e.owner.isPaused() && e.count == e.owner.waitTicks) {
								e.finished = true;
								e.expired = true;
							}
							continue;
						}
					} else {
						this.autoClear = true;
					}

					e.started = true;
					this.col = e.from.col;
					this.row = e.from.row;

					// A false tryMove ends the entry unless the shot case sets blocked. Bombs and
					// the player are stepped onto anyway, but the entry still ends.
					if (tryMove(e.dir, false) == false) {
						if (canMove) {
							byte ti = this.level.tiles[nextCol][nextRow];
							if (ti == Tiles.tileBomb || ti == Tiles.tilePlayer) {
								if (ti != Tiles.tilePlayer) level.removeObjectAt(ti, level.hazardTiles, null, null, nextCol, nextRow, false, false);
								moveTo(nextCol, nextRow);
								GameMidlet.instance.game.finished.addElement(new Tile(e.from.col, e.from.row));
								e.from.setPosition(this.col, this.row);
								if (ti == Tiles.tilePlayer) level.handleDeath();
							} else if (Tiles.rangeLow < ti && ti < Tiles.tilePlayer) {
								level.removeObjectAt(ti, level.pushableTiles, GameMidlet.instance.game.incoming, null, nextCol, nextRow, false, true);
								moveTo(nextCol, nextRow);
								GameMidlet.instance.game.finished.addElement(new Tile(e.from.col, e.from.row));
								e.from.setPosition(this.col, this.row);
							} else if (Tiles.tileBox == ti) {
								box = level.tileAt(nextCol, nextRow);
								box.activateNeighbors();
							} else if (Tiles.tileShot == ti) {
								for (int p=this.pending.size()-1;p>-1;p--) {
									last = (RouteStep)this.pending.elementAt(p);
									// A finished entry already on the shot's cell lets the step go
									// through with tryMove's second argument true, and the entry
									// stays live.
									if (last.from.matches(nextCol,nextRow) && last.finished) {
										tryMove(e.dir, true);
										blocked = true;
										break;
									}
								}
							}
						}
						if (!blocked) {
							e.to.setPosition(-1,-1);
							e.finished = true;
							if (e.owner != null) e.owner.setPaused(true);
						}
					} else {
						blocked = true;
					}

					// Saves the new cell and the cell just left, so the next call resumes from
					// here.
					if (blocked) {
						e.from.setPosition(this.col, this.row);
						e.to.setPosition(this.prevCol, this.prevRow);
					}
				}
			}
		}
	}

	public RouteStep getPending(int i) {
		return (RouteStep)this.pending.elementAt(i);
	}

	public void removeEntry(RouteStep entry, int i) {
		prevCol = entry.from.col;
		prevRow = entry.from.row;
		if (inBounds(prevCol,prevRow)) clearPrevious();
		// Removal errors such as a stale index are swallowed, so the old cell is cleared even when
		// nothing is removed.
		try {
			this.pending.removeElementAt(i);
		}catch (Exception e) {
		}
	}

	Sprite pickFrameAlt(int count, int animState) {
		Sprite frame = null;
		if (count == 5)
			frame = Tiles.tileSet[animState];
		return frame;
	}
}
