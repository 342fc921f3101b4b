/**
 * One cell-sized game object on a LevelMap grid: it keeps its column and row, writes its type code
 * into level.tiles as it moves, and picks its behaviour from ranges of that code. update runs once
 * per step: animated doors re-enqueue, watcher types between tileLimit and rangeLow act through
 * hasPendingTrigger, the two creature ranges go to a CreatureWalker or a CreatureController, and
 * key pieces try to step in pendingDir, setting off boxes or removing what blocks them.
 * activateNeighbors clears a 3x3 area and chains through boxes, and the frame pickers choose a
 * sprite by type, direction and animation counter.
 */
public class Piece {
    LevelMap level;
    /**
     * Coordinates are kept as bytes through the setCol and setRow casts, so only values up to 127
     * are represented.
     */
    byte col = 0;
    byte row = 0;
    /**
     * -1 means no known previous cell; clearPrevious resets to -1 when the old cell now holds
     * another type.
     */
    byte prevCol = -1;
    byte prevRow = -1;

    byte linkRow = -1;
    byte nextCol = -1;
    byte nextRow = -1;
    /**
     * Direction of the last successful tryMove, -1 after a failed one; update reuses it, so a
     * moving piece keeps its way.
     */
    byte pendingDir = -1;
    /**
     * For the two special tile ranges, the offset from the range start (0 to dirRight) that was
     * folded into a shared type.
     */
    byte frameOffset = -1;

    byte state = 0;
    byte linkCol;
    byte lastHeading = -1;
    byte type = 0;
    /**
     * When not -1, pickFrame always returns frames[frameOverride]; blocks, crates and bombs get
     * the game's styleIndex.
     */
    int frameOverride = -1;

    Sprite[] frames = null;
    int frame = 0;
    byte cacheDir = -1;

    CreatureWalker walker = null;
    CreatureController stepper = null;

    byte groupId = -1;

    boolean flag = false;
    boolean canMove = false;
    boolean animated = false;
    /**
     * When true, moveTo erases the piece's old cell after writing the new one.
     */
    boolean autoClear = true;
    boolean waiting = false;
    boolean triggered = false;
    boolean background;
    boolean wall;
    boolean hazard;
    boolean pushable;
    boolean dead = false;

    public Piece(LevelMap level, byte p) {
        this.level = level;

        // Two ranges of raw codes each map onto one type, with the offset kept; e.g. p =
        // tileSpecialA + 2 gives frameOffset 2 and type rangeHigh+flagG+flagE.
        if (Tiles.tileSpecialA <= p && p <= Tiles.tileSpecialA + Tiles.dirRight) {
            frameOffset = (byte) (p - Tiles.tileSpecialA);
            p = (byte) (Tiles.rangeHigh + Tiles.flagG + Tiles.flagE);
        } else if (Tiles.tileSpecialB <= p && p <= Tiles.tileSpecialB + Tiles.dirRight) {
            frameOffset = (byte) (p - Tiles.tileSpecialB);
            p = (byte) (Tiles.rangeHigh + Tiles.flagG + Tiles.flagF);
        }
        type = p;

        // Looked up after the remapping, so the frames follow the final type.
        frames = Tiles.getTiles(type);

        // Bounds are exclusive: a walker only strictly between rangeLow and rangeHigh, a
        // controller only strictly between rangeHigh and tilePlayer, neither otherwise.
        if (Tiles.rangeLow < type && type < Tiles.rangeHigh) {
            walker = new CreatureWalker(this);
        } else if (Tiles.rangeHigh < type && type < Tiles.tilePlayer) {
            stepper = new CreatureController(this);
        }

        if (type == Tiles.tileBlock || type == Tiles.tileCrate || type == Tiles.tileBomb) {
            // Needs GameMidlet.instance.game to exist when such a piece is built.
            frameOverride = GameMidlet.instance.game.styleIndex;
        }
    }

    public Piece(LevelMap level, int col, int row, byte p, boolean background, boolean wall,
            boolean hazard, boolean pushable) {
        this(level, p);

        // Placement only sets fields; nothing is written into level.tiles here.
        setCol(col);
        setRow(row);

        this.background = background;
        this.wall = wall;
        this.hazard = hazard;
        this.pushable = pushable;
    }

    public void setState(byte s) {
        state = s;
        // State 1 switches on the walker for walker-range types.
        if (Tiles.rangeLow < type && type < Tiles.rangeHigh && walker != null && state == 1)
            walker.active = true;
    }

    void setCol(int c) {
        col = (byte) c;
    }

    void setRow(int r) {
        row = (byte) r;
    }

    public static byte directionOf(byte tile) {
        // Flag bits are tested in the order B, A, C, and a tile with none of them counts as right;
        // e.g. flagB with flagC gives dirDown.
        if ((tile & Tiles.flagB) > 0)
            return Tiles.dirDown;
        if ((tile & Tiles.flagA) > 0)
            return Tiles.dirUp;
        if ((tile & Tiles.flagC) > 0)
            return Tiles.dirLeft;
        return Tiles.dirRight;
    }

    public boolean isAt(int c, int r) {
        return col == (byte) c && row == (byte) r;
    }

    public boolean inBounds(int c, int r) {
        if (c < 0 || c >= level.width || r < 0 || r >= level.height)
            return false;
        return true;
    }

    /**
     * type is written into the new cell before clearPrevious runs, because clearPrevious compares
     * the old cell with type.
     */
    public boolean moveTo(int c, int r) {
        if (!inBounds(c, r))
            return false;

        prevCol = col;
        prevRow = row;
        col = (byte) c;
        row = (byte) r;
        level.tiles[col][row] = type;

        if (autoClear)
            clearPrevious();

        return true;
    }

    void clearPrevious() {
        // The old cell is erased only if it still holds this type; otherwise something else is
        // there and the previous position is forgotten.
        if (level.tiles[prevCol][prevRow] == type)
            level.tiles[prevCol][prevRow] = 0;
        else {
            prevCol = -1;
            prevRow = -1;
        }
    }

    /**
     * canMove tells whether the target lies inside the map even when the move fails, and nextCol
     * and nextRow keep the target for update; forcePlacement lets the piece overwrite an occupied
     * cell.
     */
    public boolean tryMove(byte dir, boolean forcePlacement) {
        pendingDir = -1;
        canMove = false;
        if (dir == -1)
            return false;

        int c = stepCol(dir, col);
        nextCol = (byte) c;
        int r = stepRow(dir, row);
        nextRow = (byte) r;

        if (!inBounds(c, r))
            return false;
        canMove = true;

        if (!forcePlacement && level.tiles[c][r] != 0)
            return false;
        if (!moveTo(c, r))
            return false;

        pendingDir = dir;
        return true;
    }

    /**
     * For a normal target, returns the direction from this piece toward (c, r); e.g. col 5 and c 3
     * give dc 2, so dirLeft. The pair (-1000, -1000) instead gives the heading of the last move,
     * from prev to current, or -1 when no previous cell is known.
     */
    byte dirTo(int c, int r) {
        int dc = col - c;
        int dr = row - r;

        if (c == -1000 && r == -1000) {
            if (prevCol == -1 && prevRow == -1)
                return -1;
            dc = prevCol - col;
            dr = prevRow - row;
        }

        return dirFromDelta(dc, dr);
    }

    static byte dirFromDelta(int dc, int dr) {
        // Diagonal or zero offsets give -1; only straight lines yield a direction.
        if (dc != 0 && dr != 0)
            return -1;
        if (dc > 0)
            return Tiles.dirLeft;
        if (dc < 0)
            return Tiles.dirRight;
        if (dr > 0)
            return Tiles.dirUp;
        if (dr < 0)
            return Tiles.dirDown;
        return -1;
    }

    /**
     * Results may lie off the map; callers check inBounds.
     */
    static int stepCol(int dir, int col) {
        if (dir == Tiles.dirLeft)
            return col - 1;
        if (dir == Tiles.dirRight)
            return col + 1;
        return col;
    }

    static int stepRow(int dir, int row) {
        if (dir == Tiles.dirDown)
            return row + 1;
        if (dir == Tiles.dirUp)
            return row - 1;
        return row;
    }

    public boolean update() {
        // Animated doors only requeue themselves each step.
        if (type == Tiles.tileDoor && animated) {
            level.enqueueTile(this);
            return true;
        }
        // Watcher types act here only once triggered, and hasPendingTrigger then removes them.
        if (Tiles.tileLimit < type && type < Tiles.rangeLow && triggered) {
            hasPendingTrigger();
            return true;
        }
        if (Tiles.rangeLow < type && type < Tiles.rangeHigh) {
            // A triggered creature is removed from the level, its cell is queued in the sequencer,
            // and false is returned.
            if (triggered) {
                level.removeObjectAt(type, level.pushableTiles, GameMidlet.instance.game.incoming,
                        null, col, row, false, true);
                level.sequencer.queueMove(col, row);
                return false;
            }
            return walker.walk();
        } else if (Tiles.rangeHigh < type && type < Tiles.tilePlayer) {
            if (triggered) {
                level.removeObjectAt(type, level.pushableTiles, GameMidlet.instance.game.incoming,
                        null, col, row, false, true);
                level.sequencer.queueMove(col, row);
                return false;
            }
            return stepper.update();
        }

        // Only tileKey pieces go on past this point.
        if (Tiles.tileKey != type)
            return false;

        // Retries the last direction; with pendingDir -1 it fails at once.
        boolean result = tryMove(pendingDir, false);

        if (!result) {
            pendingDir = -1;
            // A blocked key is no longer kept among the pushable tiles.
            int t = level.pushableTiles.indexOf(this);
            if (t != -1)
                level.pushableTiles.removeElementAt(t);

            // canMove being true means the blocked target was inside the map, so nextCol and
            // nextRow can index level.tiles.
            if (canMove && nextCol != -1 && nextRow != -1) {
                byte tn = level.tiles[nextCol][nextRow];

                // Running into a box sets it off against its neighbours.
                if (tn == Tiles.tileBox) {
                    level.tileAt(nextCol, nextRow).activateNeighbors();
                } else if (Tiles.tileLimit < tn && tn < Tiles.tilePlayer) {
                    // A watcher is marked dead and dropped from its group; a creature is removed
                    // with any exception ignored.
                    if (Tiles.tileLimit < tn && tn < Tiles.rangeLow) {
                        Piece tmp = level.tileAt(nextCol, nextRow);
                        if (tmp != null)
                            tmp.dead = true;
                        level.removeObjectAt(tn, null, GameMidlet.instance.game.incoming,
                                level.backgroundTiles, nextCol, nextRow, false, true);
                        ItemGroup list = tmp == null ? null : level.tileGroups.findByKey(tmp.groupId);
                        if (list != null) {
                            list.items.removeElement(tmp);
                        }
                    } else {
                        try {
                            level.removeObjectAt(tn, level.pushableTiles,
                                    GameMidlet.instance.game.incoming, null, nextCol, nextRow,
                                    false, true);
                        } catch (Exception ex) {
                        }
                    }
                    level.sequencer.queueMove(nextCol, nextRow);
                }
            }

        } else {
            // After a successful step the piece is enqueued to go on next step.
            level.enqueueTile(this);

        }

        return false;
    }

    /**
     * Returns true when the player is in line of sight; if already triggered, it instead removes
     * itself, queues its cell and returns false.
     */
    public boolean hasPendingTrigger() {
        if (triggered) {
            dead = true;
            level.removeObjectAt(type, level.pushableTiles, GameMidlet.instance.game.incoming,
                    level.backgroundTiles, col, row, false, true);
            ItemGroup list = level.tileGroups.findByKey(groupId);
            if (list != null)
                list.items.removeElement(this);
            level.sequencer.queueMove(col, row);
            return false;
        }
        // Dead watchers never trigger, and neither does anything while the player is invincible.
        if (dead || level.player.invincible)
            return false;

        int m = -1;
        // flagD or flagB scan toward higher indexes (right or down); the other facings scan toward
        // lower ones.
        if ((type & Tiles.flagD) > 0 || (type & Tiles.flagB) > 0)
            m = 1;

        // scan along the facing line until the first non-empty tile
        if ((type & Tiles.flagC) > 0 || (type & Tiles.flagD) > 0) {
            int c = col;
            // Stops at the map edge, and any other non-empty tile blocks the view; e.g. a
            // right-facing watcher at column 2 with column 3 empty and the player at 4 returns
            // true.
            while (c + m >= 0 && c + m < level.width) {
                c += m;
                if (level.tiles[c][row] != 0) {
                    if (level.tiles[c][row] == Tiles.tilePlayer)
                        return true;
                    break;
                }
            }
        }
        if ((type & Tiles.flagB) > 0 || (type & Tiles.flagA) > 0) {
            int r = row;
            while (r + m >= 0 && r + m < level.height) {
                r += m;
                if (level.tiles[col][r] != 0) {
                    if (level.tiles[col][r] == Tiles.tilePlayer)
                        return true;
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Clears its own cell and then visits each in-bounds cell of the 3x3 block: blocks, ground and
     * cells with no Piece stay, the player dies, watchers are removed with their group, and the
     * rest is cleared, boxes among them collected. Each cell that does not stay, the centre
     * included, is queued in the sequencer.
     */
    public void activateNeighbors() {
        Piece tmpTile = null;
        TileList list = null;
        int minCol = col;
        int minRow = row;

        level.clearTileAt(type, col, row);

        for (int c = -1; c < 2; c++)
            for (int r = -1; r < 2; r++) {
                int tc = minCol + c;
                int tr = minRow + r;
                if (inBounds(tc, tr)) {
                    boolean move = true;
                    if ((col != tc || row != tr) && level.tiles[tc][tr] != 0) {
                        tmpTile = level.tileAt(tc, tr);
                        if (tmpTile == null
                                || (tmpTile.type == Tiles.tileBlock || tmpTile.type == Tiles.tileGround)) {
                            move = false;

                        } else {
                            if (tmpTile.type == Tiles.tilePlayer) {
                                level.handleDeath();
                            }
                            if (Tiles.tileLimit < tmpTile.type && tmpTile.type < Tiles.rangeLow) {
                                Piece tmp = level.tileAt(tc, tr);
                                if (tmp != null)
                                    tmp.dead = true;
                                level.removeObjectAt(tmpTile.type, null,
                                        GameMidlet.instance.game.incoming, level.backgroundTiles,
                                        tc, tr, false, true);
                                ItemGroup list2 = level.tileGroups.findByKey(tmpTile.groupId);
                                if (list2 != null && tmp != null)
                                    list2.items.removeElement(tmp);
                            } else {
                                level.clearTileAt(tmpTile.type, tc, tr);
                                if (tmpTile.type == Tiles.tileBox) {
                                    if (list == null)
                                        list = new TileList();
                                    list.addElement(tmpTile);
                                }
                            }
                        }
                    }

                    if (move)
                        level.sequencer.queueMove(tc, tr);
                }
            }

        // Collected boxes go off only after this pass, so the chain spreads one box at a time.
        for (int i2 = 0; list != null && i2 < list.size(); i2++)
            list.getCell(i2).activateNeighbors();
    }

    Sprite frameFor(int dir) {
        return pickFrame(dir, -1);
    }

    Sprite pickFrame(int dir, int heading) {
        // frameOverride takes precedence over every other rule.
        if (frameOverride != -1)
            return frames[frameOverride];
        int s;

        if (heading == -1)
            heading = pendingDir;
        if (type == Tiles.tileDoor) {
            // Doors toggle between frames 0 and 1, only on calls with dir 0 while animated.
            if (dir == 0 && animated) {
                if (frame == 0)
                    frame = 1;
                else
                    frame = 0;
            }
            return frames[frame];
        }
        if (type == Tiles.tileRareA) {
            // With a heading, this type shows frames[heading + 2].
            if (stepper.heading != -1)
                return frames[stepper.heading + 2];
        }
        if (type == Tiles.tileSpike || type == Tiles.tileRareA) {
            // The counter moves only on the last step: spikes cycle 0, 1, 2 and tileRareA cycles
            // 0, 1.
            if (TileMapView.isLastStep(dir)) {
                frame = frame + 1;
                if (frame == 3 || (type == Tiles.tileRareA && frame == 2))
                    frame = 0;
                return frames[frame];
            }

            return frames[frame];
        }
        // Watchers alternate two frames per facing, A at 0-1, B at 2-3, C at 4-5 and D at 6-7,
        // advancing on every call.
        if (Tiles.tileLimit < type && type < Tiles.rangeLow) {
            frame = frame + 1;
            if (frame > 1)
                frame = 0;

            if ((type & Tiles.flagA) > 0)
                return frames[0 + frame];
            if ((type & Tiles.flagB) > 0)
                return frames[2 + frame];
            if ((type & Tiles.flagC) > 0)
                return frames[4 + frame];
            if ((type & Tiles.flagD) > 0)
                return frames[6 + frame];
        }
        // Shots with a heading use three frames per heading: dir 0 to 2 picks frames[dir +
        // heading*3] and larger dir the middle one; e.g. heading 2 and dir 1 give frames[7].
        if (type == Tiles.tileShot && this.frames.length > 1 && dir > -1 && dir < this.frames.length) {
            if (heading != -1) {
                s = heading;
                if (dir < 3)
                    return frames[dir + s * 3];
                return frames[1 + s * 3];
            }
            return frames[dir];
        }
        if (this.frames.length > 1 && dir > -1 && dir < this.frames.length) {
            // These types use two frames per heading; e.g. heading 1 and dir 0 give frames[2], and
            // dir 2 or more gives frames[1 + heading*2].
            if (heading != -1 && (type == Tiles.tileShot
                    || (type == (Tiles.rangeHigh + Tiles.flagI))
                    || (Tiles.rangeHigh + Tiles.flagG < type && type < Tiles.rangeHigh
                            + Tiles.flagI))) {
                s = heading;
                if (dir < 2)
                    return frames[dir + s * 2];
                return frames[1 + s * 2];
            }
            return frames[dir];
        }
        // Single-frame sprites or a dir outside the array fall back to frames[0].
        return frames[0];
    }

    Sprite pickFrameAlt(int dir, int heading) {
        if (type == Tiles.tileSpike) {
            // The spike index is clamped to the last frame.
            return frames[Math.min(heading + 3, frames.length - 1)];
        }
        if (Tiles.rangeLow < type && type < Tiles.rangeHigh) {
            frame = frame + 1;
            if (frame > 1)
                frame = 0;

            if ((type & Tiles.flagA) > 0)
                return frames[0 + frame];
            if ((type & Tiles.flagB) > 0)
                return frames[2 + frame];
            if ((type & Tiles.flagC) > 0)
                return frames[4 + frame];
            if ((type & Tiles.flagD) > 0)
                return frames[6 + frame];
        }

        // With neither dir nor heading, a moving piece shows the frame indexed by its pendingDir.
        if (dir == -1 && heading == -1 && pendingDir != -1) {
            return frames[pendingDir];
        }
        return frames[0];
    }

}
