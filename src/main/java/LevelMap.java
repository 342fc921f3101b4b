/*
 * Builds one level's byte grid and piece lists, then runs the level's game tick and the player's
 * moves over them. loadLevel reads the stage's 5-byte records (column, row, width, height, type)
 * into Pieces, a solid border, per-row and per-column group keys, and mode values from the header.
 * Each update moves pushable pieces, drains the ActionQueue, fires group triggers along the
 * player's row or column, queues random pieces onto the game's incoming list, and then renders
 * stepCount phases in runLoop. updatePlayer takes at most one player step each time the game's
 * drawCount reaches stepCount. The constructor must run first, then start, and dispose ends the
 * level; most other state is shared through GameMidlet.instance.game.
 */
import java.util.Random;

public class LevelMap {

   
    
    /**
     * Linked both ways: the constructor sets host.state to this, and dispose clears it.
     */
    StageData host;
    /**
     * Static, so it is shared by every LevelMap; loadLevel uses vertical layout only when it is 4.
     */
    static int levelIndex = 0;
    /**
     * Null until start seeds it, so randomPercent fails with a NullPointerException if called
     * earlier.
     */
    static Random random = null;
    /**
     * Static request flag; update consumes it once and turns it into a full redraw of the game
     * view.
     */
    static boolean redrawPending = false;
    /**
     * loadLevel adds 2 to each for a one-cell border on every side, and stage coordinates are
     * shifted by 1 into that frame.
     */
    int width = 0;
    int height = 0;
    /**
     * Indexed [column][row], sized width+3 by height+3: index width holds group keys per row and
     * index height per column, and width+1 and height+1 hold the header's mode values.
     */
    byte[][] tiles;


    /**
     * loadLevel puts each piece into objects and into at most one of the background, wall, hazard
     * or pushable lists, chosen by its type.
     */
    TileList backgroundTiles = new TileList();
    TileList wallTiles = new TileList();
    TileList hazardTiles = new TileList();
    TileList pushableTiles = new TileList();
    /**
     * Holds ItemGroups, not pieces; their keys run 1, 2, 3 in creation order.
     */
    TileList tileGroups = new TileList();
    TileList objects = new TileList();
    
    boolean loaded = false;
    Player player = null;
    ActionQueue sequencer = null;
    TickLoop scheduler = null;
    RepaintLoop ticker = null;
    /**
     * Checked by update, updatePlayer and runLoop between steps; dispose clears it first so all of
     * them stop.
     */
    boolean running = false;
    boolean initialized = false;
    boolean horizontalLayout = true;   
    int frameCount = 0;
    /**
     * The first group trigger clears it, and no later trigger fires from update while it stays
     * false.
     */
    boolean allowTrigger = true;
    
    
    /**
     * Target length in milliseconds of one render phase in runLoop.
     */
    long frameInterval = 175L;
    long baseDelay = 0x4b;
    /**
     * Restored to baseDelay when the player's power runs out.
     */
    long currentDelay = 0x4b;
    /**
     * Last action taken from the game; 0 means nothing is waiting.
     */
    int pendingTarget = 0;
    int blockedRetries = 0;
    /**
     * Set when updatePlayer acts, so the end of updatePlayer can restart the drawCount gate.
     */
    boolean actionDone = false;
    boolean resetRequested = false;
    
    
    byte[] levelData = null;
    /**
     * When false, runLoop skips one sleep and sets it back to true.
     */
    public boolean sleepEnabled = true;
    
    
    
    /**
     * Registers this map as the stage's current state; nothing is loaded until start.
     */
    public LevelMap(StageData stage) {
        host = stage;
        host.state = this;
    }

    
    
    /**
     * Creates the TickLoop and RepaintLoop only when loadLevel succeeds, so a stage without tiles
     * leaves loaded false and no loops.
     */
    public void start(int index) {
        random = new Random(System.currentTimeMillis());
        levelIndex = index;
        if (loaded = loadLevel()) {
            scheduler = new TickLoop(this);
            ticker = new RepaintLoop(this);
        } 
    }
    
    

    /**
     * nextInt() >>> 22 gives 0 to 1023, and dividing by 10 gives 0 to 102, so the top is clamped:
     * 1023 gives 102, returned as 99.
     */
    public static int randomPercent() {
        int value = ((random.nextInt() >>> 22) / 10);
        if (value > 99) {
            value = 99;
        }
        return value;
    }
    

    /**
     * Performs at most one player action per call: a forced or random step, or else a pending
     * action handed to game.tryMove, or else going idle.
     */
    private void updatePlayer() {
        // The player may act only after the game has drawn at least stepCount frames since the
        // last action.
        int playerReady = running && GameMidlet.instance.game.drawCount >= TileMapView.stepCount
                ? 1
                : 0;
        // Only the first action is kept while one is already pending.
        if (playerReady != 0 && pendingTarget == 0 && GameMidlet.instance.game.lastAction != 0) {
            pendingTarget = GameMidlet.instance.game.lastAction;
        }
        if (playerReady != 0 && player.powerStartTime != -1) {
            // Power lasts 7000 ms from powerStartTime; when it ends, input returns, the forced
            // direction stops and the normal delay is restored.
            if (System.currentTimeMillis() - player.powerStartTime > 7000) {
                GameMidlet.vibrate(-1);
                GameMidlet.instance.game.inputEnabled = true;
                player.requestedDir = -1;
                player.powerStartTime = -1L;
                player.invincible = false;
                currentDelay = baseDelay;
            } else {
                // Picks a random direction 0 to 3 each ready call while powered, for example a
                // percent of 74 gives 74/25 = 2.
                player.requestedDir = (byte) (randomPercent() / 25);
            }
        }
        if (playerReady != 0 && player.requestedDir != -1) {
            // enterCell returns false when the player cannot enter the neighbouring cell in
            // requestedDir.
            if (!player.enterCell(
                    Piece.stepCol(player.requestedDir, player.col),
                    Piece.stepRow(player.requestedDir, player.row),
                    false)) {
                // An invincible player that is blocked retries at once with a fresh random
                // direction, up to 16 times in a row; the inner call does the scrolling and
                // bookkeeping, so this one returns.
                if (player.invincible && blockedRetries++ < 16) {
                    updatePlayer();
                    blockedRetries = 0;
                    return;
                }
                // handleDeath returns at once for an invincible or already dead player, but idle
                // is set and pendingDir cleared in both cases.
                handleDeath();
                player.setIdle(true);
                player.pendingDir = -1;
            } else {
                player.setIdle(false);
                player.pendingDir = player.requestedDir;
            }
            // The view scrolls in requestedDir whether the step succeeded or not.
            GameMidlet.instance.game.scrollView(-1, player.requestedDir);
            actionDone = true;
        } else if (playerReady != 0 && pendingTarget != 0) {
            GameMidlet.instance.game.tryMove(pendingTarget);
            pendingTarget = 0;
            actionDone = true;
            // A reset request is served only after a pending action has been applied, by forcing a
            // first draw and a full scroll.
            if (resetRequested) {
                resetRequested = false;
                GameMidlet.instance.game.firstDraw = true;
                GameMidlet.instance.game.scrolled = true;
                GameMidlet.instance.game.scrollView(-1, -1);
            }
        } else if (playerReady != 0 && !player.getIdle()) {
            player.setIdle(true);
        }
        // Zeroing drawCount closes the gate, so the next action waits until drawCount reaches
        // stepCount again.
        if (actionDone && running) {
            actionDone = false;
            GameMidlet.instance.game.drawCount = 0;
        }
    }

    /**
     * Runs one game tick; each block checks running so dispose can stop it midway.
     */
    private void update(Thread thread) {
        Piece piece = null;
        frameCount++;
        // Walks backwards so pieces removed during update do not shift unvisited ones, and a
        // failed getCell only skips that index.
        for (int i = pushableTiles.size() - 1; running && i > -1; i--) {
            try {
                piece = pushableTiles.getCell(i);
            } catch (Exception e1) {
            }
            if (piece != null) {
                piece.update();
            }
            piece = null;
        }
        if (running && sequencer.hasPending()) {
            sequencer.processQueue();
        }
        // These read the group key stored in loadLevel for the player's row (column width) and the
        // player's column (row height); 0 means no group.
        byte leftCell = tiles[width][player.row];
        byte upCell = tiles[player.col][height];
        // A ready piece in the row's group turns the player left or right toward it and takes
        // input away.
        if (running && leftCell != 0 && allowTrigger) {
            ItemGroup group = tileGroups.findByKey(leftCell);
            Piece target = null;
            if (group != null) {
                target = group.findFirstReady();
            }
            if (target != null) {
                allowTrigger = false;
                GameMidlet.instance.game.inputEnabled = false;
                if (target.col > player.col) {
                    player.requestedDir = Tiles.dirRight;
                } else {
                    player.requestedDir = Tiles.dirLeft;
                }
                player.mirrored = true;
            }
        }
        // Because the row check clears allowTrigger, this column check can fire only when the row
        // check did not.
        if (running && upCell != 0 && allowTrigger) {
            ItemGroup group = tileGroups.findByKey(upCell);
            Piece target = null;
            if (group != null) {
                target = group.findFirstReady();
            }
            if (target != null) {
                allowTrigger = false;
                GameMidlet.instance.game.inputEnabled = false;
                if (target.row < player.row) {
                    player.requestedDir = Tiles.dirUp;
                } else {
                    player.requestedDir = Tiles.dirDown;
                }
                player.mirrored = true;
            }
        }
        if (!running) {
            return;
        }
        // Removal is tested before deathSeen is set, so a dead player leaves the incoming list on
        // the tick after the one that first sees the death.
        if (player.dead && player.deathSeen) {
            GameMidlet.instance.game.incoming.removeElement(player);
        }
        if (player.dead && !player.deathSeen) {
            player.deathSeen = true;
        }
        // Each tick queues one random piece from each of the background, hazard and pushable
        // lists, unless it is the player or already queued.
        for (int i = 0; i < 3; i++) {
            TileList list = this.backgroundTiles;
            if (i == 1) {
                list = hazardTiles;
            }
            if (i == 2) {
                list = pushableTiles;
            }
            for (int j = 0; j < 1; j++) {
                // size * percent / 100 stays below size, for example size 7 with percent 99 gives
                // 693/100 = 6; an empty list gives 0 and whatever fails there is caught.
                int index = list.size() * randomPercent() / 100;
                try {
                    Piece candidate = list.getCell(index);
                    if (candidate.type != Tiles.tilePlayer
                            && !GameMidlet.instance.game.incoming.contains(candidate)) {
                        enqueueTile(candidate);
                    }
                } catch (Exception e1) {
                }
            }
        }
        // The offset is taken from the view position before the render phases start.
        GameMidlet.instance.game.offsetX = GameMidlet.instance.game.viewX;
        GameMidlet.instance.game.offsetY = GameMidlet.instance.game.viewY;
        if (running && redrawPending) {
            redrawPending = false;
            GameMidlet.instance.game.fullRedraw = true;
        }
        if (running) {
            runLoop();
        }
    }

    /**
     * Renders stepCount phases of one tick, sleeping so each phase takes about frameInterval.
     */
    void runLoop() {
        GameMidlet.instance.game.phase = 0;
        GameMidlet.instance.game.currentPhase++;
        // Nothing in this loop body changes phase or running, so the loop ends only when
        // renderFrame or another thread changes them.
        while (running && GameMidlet.instance.game.phase < TileMapView.stepCount) {
            long currentTimeMillis = System.currentTimeMillis();
            if (running && GameMidlet.instance.game.renderFrame()) {
                if (GameMidlet.instance.game.paused) {
                    GameMidlet.instance.canvas.repaint();
                    GameMidlet.instance.canvas.serviceRepaints();
                }
                // Time left in this phase, for example 175 - 40 ms of rendering leaves a 135 ms
                // sleep.
                long remaining = this.frameInterval
                        - (System.currentTimeMillis() - currentTimeMillis);
                if (this.sleepEnabled) {
                    if (running && remaining > 0
                            && GameMidlet.instance.game.phase < TileMapView.stepCount) {
                        try {
                            Thread.sleep(remaining);
                        } catch (Exception e1) {
                        }
                    }
                } else {
                    this.sleepEnabled = true;
                }
            }
        }
    }

    /**
     * Kills the player once; invincibility or a previous death makes the call do nothing.
     */
    public void handleDeath() {    
        if(player.invincible || player.dead) {
            return;
        }
        player.dead = true;
        GameMidlet.instance.game.inputEnabled = false;    
        // Removes whatever sits on the player's cell, the player itself included, and clears the
        // grid cell only if it still holds tilePlayer.
        clearTileAt(Tiles.tilePlayer, player.col, player.row);
        GameMidlet.instance.game.exitCounter = 0;
    
    }    
   

    /**
     * Returns false, with nothing built, when the stage has no tile data; otherwise builds the
     * grid and lists and returns true.
     */
    public boolean loadLevel() {
        
        byte[] stageTiles = host.getTiles();
        if (stageTiles == null) {
            return false;
        }
        width += 2;
        height += 2;
        // Three spare columns and rows beyond the border hold the group keys and mode values.
        tiles = new byte[width + 3][height + 3];
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                tiles[i][j] = 0;
            }
        }
        // Must exist before any piece is made, since each Piece receives this map.
        sequencer = new ActionQueue(this, Tiles.tileShot);
        Piece piece = null;
        int total = 0;
        byte pairRow2 = -1;
        byte pairCol2 = -1;
        byte pairRow1 = -1;
        byte pairCol1 = -1;
        // Each record is 5 bytes: column, row, width, height, type; column and row get +1 for the
        // border.
        for (int idx = 0; idx < stageTiles.length; idx += 5) {
            byte startX = (byte) (stageTiles[idx] + 1);
            byte startY = (byte) (stageTiles[idx + 1] + 1);
            byte w = stageTiles[idx + 2];
            byte h = stageTiles[idx + 3];
            byte type = stageTiles[idx + 4];
            boolean grouped = false;
            boolean pushable = false;
            boolean hazard = false;
            boolean wall = false;
            boolean background = false;
            // Ground and types strictly between tileLimit and rangeLow become background, the
            // latter also grouped; the six listed types are hazards; the five named next are
            // walls; types strictly between rangeLow and tilePlayer are pushable; any other type
            // gets no category list.
            if (type != Tiles.tileGround
                    && (Tiles.tileLimit >= type || type >= Tiles.rangeLow)) {
                if (type != Tiles.tileSpike
                        && type != Tiles.tileTarget
                        && type != Tiles.tileAmmo
                        && type != Tiles.tileFuel
                        && type != Tiles.tileIdol
                        && type != Tiles.tileBomb) {
                    if (type == Tiles.tileGem
                            || type == Tiles.tileKey
                            || type == Tiles.tileCrate
                            || type == Tiles.tileBox
                            || type == Tiles.tileDoor) {
                        wall = true;
                    } else if (Tiles.rangeLow < type && type < Tiles.tilePlayer) {
                        pushable = true;
                    }
                } else {
                    hazard = true;
                    if (type == Tiles.tileSpike) {
                        // Spike cells are counted, and the total becomes the player's spikesLeft.
                        total += w * h;
                    }
                }
            } else {
                if (Tiles.tileLimit < type && type < Tiles.rangeLow) {
                    grouped = true;
                }
                background = true;
            }
            // Every cell of the w by h rectangle becomes its own piece.
            for (int dx = 0; dx < w; dx++) {
                for (int dy = 0; dy < h; dy++) {
                    byte cx = (byte) (dx + startX);
                    byte cy = (byte) (dy + startY);
                    // This break leaves only the inner row loop, so later columns of the rectangle
                    // are still tried.
                    if (cx >= width || cy >= height) {
                        break;
                    }
                    // Ground cells remember the first cell seen as pair 1 and the latest as pair
                    // 2.
                    if (type != Tiles.tilePlayer) {
                        objects.addElement(piece = new Piece(this, cx, cy, type,
                                background, wall, hazard, pushable));
                        if (type == Tiles.tileGround) {
                            if (pairCol1 == -1) {
                                pairCol1 = cx;
                                pairRow1 = cy;
                            } else {
                                pairCol2 = cx;
                                pairRow2 = cy;
                            }
                        }
                    } else if (type == Tiles.tilePlayer) {
                        // An existing saved player is reused and moved instead of building a new
                        // one.
                        if (GameMidlet.instance.savedPlayer == null) {
                            piece = new Player(this, cx, cy, type, false, false, false, false);
                        } else {
                            piece = GameMidlet.instance.savedPlayer;
                            GameMidlet.instance.savedPlayer.setPosition(cx, cy);
                        }
                        objects.addElement(piece);
                        this.player = (Player) piece;
                    }
                    // The grid holds each cell's type for quick lookups.
                    tiles[cx][cy] = piece.type;
                    if (background) {
                        backgroundTiles.addElement(piece);
                    }
                    if (wall) {
                        this.wallTiles.addElement(piece);
                    }
                    if (hazard) {
                        hazardTiles.addElement(piece);
                    }
                    if (pushable) {
                        pushableTiles.addElement(piece);
                    }
                    if (grouped) {
                        byte groupKey;
                        // Types without flagC or flagD share a key per column, stored in row
                        // height; the others share a key per row, stored in column width.
                        if ((type & Tiles.flagC) <= 0 && (type & Tiles.flagD) <= 0) {
                            groupKey = tiles[cx][height];
                            if (groupKey == 0) {
                                groupKey = tiles[cx][height] = (byte) (tileGroups.size() + 1);
                            }
                        } else {
                            groupKey = tiles[width][cy];
                            if (groupKey == 0) {
                                groupKey = tiles[width][cy] = (byte) (tileGroups.size() + 1);
                            }
                        }
                        ItemGroup group;
                        // A key larger than the group count is new, for example the third key made
                        // is 3 while two groups exist, so a group is created for it.
                        if (groupKey > (byte) tileGroups.size()) {
                            tileGroups.addElement(group = new ItemGroup(groupKey));
                        } else {
                            group = tileGroups.findByKey(groupKey);
                        }
                        piece.groupId = groupKey;
                        group.items.addElement(piece);
                    }
                    // This reaches this.player, so the player record must come before any door
                    // record.
                    if (piece.type == Tiles.tileDoor) {
                        this.player.pendingCell = piece;
                    }
                }
            }
            // Ground cells are linked in pairs: each piece gets the other's column in linkCol and
            // its row in linkRow. A ground record with only one cell waits for the next ground
            // record to supply its partner.
            if (type == Tiles.tileGround && pairCol2 != -1) {
                piece.linkCol = pairCol1;
                piece.linkRow = pairRow1;
                piece = tileAt(pairCol1, pairRow1);
                piece.linkCol = pairCol2;
                piece.linkRow = pairRow2;
                pairRow2 = -1;
                pairCol2 = -1;
                pairRow1 = -1;
                pairCol1 = -1;
            }
        }
        // The border is written after the pieces, so it overwrites grid values on the outer cells
        // but leaves their pieces in the lists.
        for (int idx = 0; idx < width; idx++) {
            tiles[idx][0] = Tiles.tileBlock;
            tiles[idx][height - 1] = Tiles.tileBlock;
        }
        for (int idx = 0; idx < height; idx++) {
            tiles[0][idx] = Tiles.tileBlock;
            tiles[width - 1][idx] = Tiles.tileBlock;
        }
        // Also needs a player record in the stage, or this fails on a null player.
        this.player.spikesLeft = total;
        // -1 means no carried-over lives; the value is used once and then reset.
        if (GameMidlet.livesLeft != -1) {
            this.player.lives = GameMidlet.livesLeft;
        }
        GameMidlet.livesLeft = -1;
        levelData = host.getHeader();
        horizontalLayout = levelIndex != 4;
        if (levelData != null) {
            for (int idx = 0; idx < levelData.length; idx += 5) {
                byte startX = (byte) (levelData[idx] + 1);
                byte startY = (byte) (levelData[idx + 1] + 1);
                byte w = levelData[idx + 2];
                byte h = levelData[idx + 3];
                byte type = levelData[idx + 4];
                for (int dx = 0; dx < w; dx++) {
                    for (int dy = 0; dy < h; dy++) {
                        byte cx = (byte) (dx + startX);
                        byte cy = (byte) (dy + startY);
                        // For mode types one axis stores the type outright and the other adds it
                        // unless it already equals it; for example a column holding modeB that
                        // gets modeC holds modeB + modeC.
                        if (type == Tiles.modeB
                                || type == Tiles.modeC
                                || type == Tiles.modeD) {
                            if (horizontalLayout) {
                                tiles[width + 1][cy] = type;
                                if (tiles[cx][height + 1] != type) {
                                    tiles[cx][height + 1] += type;
                                }
                            } else {
                                if (tiles[width + 1][cy] != type) {
                                    tiles[width + 1][cy] += type;
                                }
                                tiles[cx][height + 1] = type;
                            }
                        } else {
                            // Other header types set the state of the piece at that cell, if any.
                            Piece tile = tileAt(cx, cy);
                            if (tile != null) {
                                tile.setState(type);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /*
     * remove an object from level data
     */
    boolean removeObjectAt(
            byte value,
            TileList list1,
            TileList list2,
            TileList list3,
            int x,
            int y,
            boolean markFinished,
            boolean markPrevious) {
        // Removes every piece at (x, y) from the given lists, each of which may be null, then the
        // last such piece in objects, whose previous position is kept for markPrevious.
        byte prevCol = -1;
        byte prevRow = -1;
        if (list1 != null) {
            /*
             * remove object from list one
             */
            for (int i = list1.size() - 1; i > -1 && i < list1.size(); i--) {
                if (list1.getCell(i).isAt(x, y)) {
                    list1.removeElementAt(i);
                }
            }
        }

        if (list2 != null) {
            /*
             * remove object from list two
             */
            for (int i = list2.size() - 1; i > -1 && i < list2.size(); i--) {
                if (list2.getCell(i).isAt(x, y)) {
                    list2.removeElementAt(i);
                }
            }
        }

        if (list3 != null) {
            /*
             * remove object from list three
             */
            for (int i = list3.size() - 1; i > -1 && i < list3.size(); i--) {
                if (list3.getCell(i).isAt(x, y)) {
                    list3.removeElementAt(i);
                }
            }
        }

        // Only one piece is taken out of objects; prevCol and prevRow stay -1 when none matches.
        for (int i = objects.size() - 1; i > -1; i--) {
            Piece piece = objects.getCell(i);
            /*
             * compare x & y values
             */
            if (piece.isAt(x, y)) {
                prevCol = piece.prevCol;
                prevRow = piece.prevRow;
                objects.removeElementAt(i);
                break;
            }
        }

        /*
         * clear grid
         */
        clearGridValue(x, y, value);
        // Queued cells go to the game's finished list; the previous cell is added only if a piece
        // was found.
        if (markFinished) {
            GameMidlet.instance.game.finished.addElement(new Tile(x, y));
        }
        if (markPrevious && prevCol != -1 && prevRow != -1) {
            GameMidlet.instance.game.finished.addElement(
                    new Tile(prevCol, prevRow));
        }
        // The result is true in every case.
        return true;
    }

    /**
     * Removes every piece at (x, y) from the wall, hazard and pushable lists and objects, but not
     * from backgroundTiles.
     */
    void clearTileAt(byte value, int x, int y) {
        TileList list = this.wallTiles;
        for (int i = 0; i < 4; i++) {
            if (i == 1) {
                list = hazardTiles;
            }
            if (i == 2) {
                list = pushableTiles;
            }
            if (i == 3) {
                list = objects;
            }
            // Stepping j back after a removal rechecks the element that slid into index j.
            for (int j = 0; j < list.size(); j++) {
                if (list.getCell(j).isAt(x, y)) {
                    list.removeElementAt(j--);
                }
            }
        }
        clearGridValue(x, y, value);
    }

    /**
     * Clears the cell only if it still holds value, and a value of 0 or below never clears
     * anything.
     */
    void clearGridValue(int x, int y, byte value) {
        if (value > 0 && tiles[x][y] == value) {
            tiles[x][y] = 0;
        }
    }

    /*
     * collect tiles near a given x, y square
     */
    TileList collectTilesNear(int x, int y, int right, int down, TileList result) {
        // Matches pieces whose column lies in x-1 to x+right and row in y-1 to y+down, inclusive;
        // with x 5 and right 2 that is columns 4 to 7, excluding the player and pieces already in
        // result.
        for (int i = 0; i < objects.size(); i++) {
            Piece piece = objects.getCell(i);
            if (piece.type != Tiles.tilePlayer) {
                byte pieceCol = piece.col;
                byte pieceRow = piece.row;
                if (x - 1 <= pieceCol && pieceCol <= x + right &&
                        y - 1 <= pieceRow && pieceRow <= y + down) {
                    if (!result.contains(piece)) {
                        result.addElement(piece);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first piece in objects at (x, y), or null.
     */
    Piece tileAt(int x, int y) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.getCell(i).isAt(x, y)) {
                return objects.getCell(i);
            }
        }
        return null;
    }

    public void enqueueTile(Piece piece) {
        // Additions are synchronized on the incoming list itself.
        synchronized (GameMidlet.instance.game.incoming) {
            GameMidlet.instance.game.incoming.addElement(
                    piece);
        }
    }
    
    /**
     * Must run once only, since a second call reaches the already null sequencer.
     */
    public void dispose () {
        // Cleared first so update, updatePlayer and runLoop stop at their next check.
        running = false;
      
        scheduler = null;
        ticker = null;
    
        tiles = null;

        sequencer.dispose();
        sequencer = null;
        levelData = null;  
        backgroundTiles.removeAllElements();
        backgroundTiles = null;  
            
        wallTiles.removeAllElements();
        wallTiles = null;  
            
        hazardTiles.removeAllElements();
        hazardTiles = null;
            
        pushableTiles.removeAllElements();
        pushableTiles = null; 
        
        tileGroups.removeAllElements();
        tileGroups = null;     
       
        objects.removeAllElements();
        objects = null;
        
        // Undoes the link made by the constructor.
        host.state = null;
        host = null;
    }
    
     /**
      * Static entry point to the private update; the thread argument is passed on as given.
      */
     static void updateLevel(LevelMap level, Thread thread) {
        level.update(thread);
    }

    /**
     * Static entry point to the private updatePlayer.
     */
    static void runPlayerUpdate(LevelMap level) {
        level.updatePlayer();
    }
    
}
