/*
 * Checks level loading and the move, shot, blast, creature and scrolling rules, using levels that
 * are loaded into a new TileMapView and then stopped. With the engine's running flag off, the
 * tests call enterCell, update and processQueue directly, so each result follows from the calls
 * made and not from thread timing. Each test loads the levels it needs again, because the rules
 * change the shared map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that play rests on, on levels loaded as the game loads them but driven by hand. */
public class RulesTest extends GameTestBase {

    /**
     * Waiting for the menu lets the MIDlet finish starting up before levels are loaded by hand.
     */
    @BeforeClass
    public static void atTheMenu() {
        waitForMenu();
    }

    /** Starts a level as GameMidlet.openGame does, then stops its threads. */
    static LevelMap load(int level) {
        GameMidlet.currentLevel = level;
        GameMidlet.instance.game = new TileMapView();
        game().startLevel(true);
        // Clearing running stops the engine from acting by itself, so tests move it one call at a
        // time.
        game().engine.running = false;
        return game().engine;
    }

    /**
     * Each processQueue call advances the queued moves one step, so a count sets how far a shot
     * travels.
     */
    static void process(ActionQueue queue, int times) {
        for (int i = 0; i < times; i++) {
            queue.processQueue();
        }
    }

    @Test
    public void everyLevelLoadsWithItsBorderPlayerAndSpikeCount() {
        // Each row is width, height, player col, player row, spikes for levels 1 to 7. Level 2,
        // for example, is 15x22 with the player at 2,3 and five spikes.
        int[][] levels = {{14, 20, 1, 1, 1}, {15, 22, 2, 3, 5}, {14, 21, 3, 6, 3}, {15, 22, 13, 5, 5},
                {14, 20, 6, 7, 5}, {14, 20, 1, 7, 4}, {15, 22, 13, 11, 5}};
        for (int level = 1; level <= 7; level++) {
            int[] expected = levels[level - 1];
            LevelMap map = load(level);
            assertEquals(expected[0], map.width);
            assertEquals(expected[1], map.height);
            // The bottom-left and top-right corners are always blocks, which confirms that a
            // border surrounds the map.
            assertEquals(Tiles.tileBlock, map.tiles[0][map.height - 1]);
            assertEquals(Tiles.tileBlock, map.tiles[map.width - 1][0]);
            assertSame(map.player, map.tileAt(expected[2], expected[3]));
            assertEquals(Tiles.tilePlayer, map.tiles[expected[2]][expected[3]]);
            assertEquals(expected[4], map.player.spikesLeft);
        }
    }

    @Test
    public void groundCellsAreLinkedInPairsInRecordOrder() {
        LevelMap map = load(2);
        // Ground records are linked in pairs in the order they are read. In level 2, 13,1 and 1,20
        // point at each other, as do 7,10 and 13,20.
        int[][] pairs = {{13, 1, 1, 20}, {7, 10, 13, 20}};
        for (int i = 0; i < pairs.length; i++) {
            int[] pair = pairs[i];
            Piece first = map.tileAt(pair[0], pair[1]);
            Piece second = map.tileAt(pair[2], pair[3]);
            assertEquals(pair[2], first.linkCol);
            assertEquals(pair[3], first.linkRow);
            assertEquals(pair[0], second.linkCol);
            assertEquals(pair[1], second.linkRow);
        }
    }

    @Test
    public void turretsAreGroupedByTheLineTheyWatch() {
        LevelMap map = load(4);
        // The cells just past the map hold group keys. tiles[7][height] marks column 7 for group
        // 1, and tiles[width][7] marks row 7 for group 2. Each group holds the turrets in that
        // line, such as 7,10 and 5,7.
        assertEquals(1, map.tiles[7][map.height]);
        assertEquals(2, map.tiles[map.width][7]);
        assertSame(map.tileAt(7, 10), map.tileGroups.findByKey((byte) 1).items.getCell(0));
        assertSame(map.tileAt(5, 7), map.tileGroups.findByKey((byte) 2).items.getCell(0));
        map = load(5);
        assertEquals(1, map.tiles[map.width][9]);
        // In level 5, row 9 is watched by two turrets in one group.
        assertEquals(2, map.tileGroups.findByKey((byte) 1).items.size());
    }

    @Test
    public void theHeaderMarksFloorVariantsAndWakesWalkers() {
        LevelMap map = load(1);
        for (int row = 15; row <= 18; row++) {
            // Column width+1 and row height+1 hold modeB marks from the level header. In level 1
            // these are rows 15 to 18 and column 1.
            assertEquals(Tiles.modeB, map.tiles[map.width + 1][row]);
        }
        assertEquals(Tiles.modeB, map.tiles[1][map.height + 1]);
        // Cells 1,16 and 3,16 share a marked row but are drawn from different arrow sets.
        assertSame(Tiles.arrowsB[game().styleIndex], game().tileFor(1, 16));
        assertSame(Tiles.arrowsA[game().styleIndex], game().tileFor(3, 16));
        // The header decides whether a walker starts awake: the one in level 1 does not and the
        // one in level 4 does.
        assertFalse(map.tileAt(9, 18).walker.active);
        map = load(4);
        assertEquals(Tiles.modeB, map.tiles[map.width + 1][4]);
        assertEquals(Tiles.modeB, map.tiles[3][map.height + 1]);
        assertTrue(map.tileAt(9, 8).walker.active);
    }

    @Test
    public void enterCellStopsAtWallsTargetsWithoutAShotPushesIntoFullCellsAndTheDoor() {
        LevelMap map = load(1);
        Player player = map.player;
        // Row 0 is border. The target at 7,1 refuses entry without a shot and takes one shot to
        // enter.
        assertFalse(player.enterCell(1, 0, false));
        assertFalse(player.enterCell(7, 1, false));
        player.shots = 1;
        assertTrue(player.enterCell(7, 1, false));
        assertEquals(0, player.shots);
        assertTrue(player.isAt(7, 1));
        place(5, 3);
        // A push fails when the cell behind is full. The gem at 4,3 and the bomb at 3,3 block each
        // other, and neither moves.
        assertFalse(player.enterCell(4, 3, false));
        assertEquals(Tiles.tileGem, map.tiles[4][3]);
        place(2, 3);
        assertFalse(player.enterCell(3, 3, false));
        assertEquals(Tiles.tileBomb, map.tiles[3][3]);
        place(11, 18);
        // While spikes are left, the door refuses entry and the level stays 1.
        assertFalse(player.enterCell(12, 18, false));
        assertEquals(1, LevelMap.levelIndex);
        assertFalse(player.dead);
        map = load(2);
        place(7, 16);
        // In level 2, moving onto 7,15 kills the player, although enterCell returns false.
        assertFalse(map.player.enterCell(7, 15, false));
        assertTrue(map.player.dead);
    }

    @Test
    public void aPoweredPlayerSmashesTargetsBombsAndTriggersCreatures() {
        LevelMap map = load(1);
        Player player = map.player;
        // An invincible player enters target, bomb and creature cells. The bomb's piece is
        // removed, and a turret he touches is triggered and becomes pushable.
        player.invincible = true;
        assertTrue(player.enterCell(7, 1, false));
        assertEquals(0, map.tiles[7][1]);
        assertTrue(player.enterCell(3, 3, false));
        assertNull(map.tileAt(3, 3));
        assertTrue(player.enterCell(7, 5, false));
        assertTrue(map.tileAt(7, 5).triggered);
        Piece turret = map.tileAt(7, 10);
        assertTrue(player.enterCell(7, 10, false));
        assertTrue(turret.triggered);
        assertTrue(map.pushableTiles.contains(turret));
    }

    @Test
    public void theTypeChoosesTheCreatureClass() {
        LevelMap map = load(1);
        CreatureWalker walker = map.tileAt(9, 18).walker;
        assertNotNull(walker);
        assertNull(map.tileAt(9, 18).stepper);
        // The walker at 9,18 has one direction in its mask, flagC, and no stepper.
        assertEquals(Tiles.flagC, walker.dirMask);
        assertEquals(1, walker.dirCount);
        CreatureController follower = map.tileAt(9, 12).stepper;
        assertEquals(follower.turnSteps[0], follower.moveX);
        assertNotNull(follower.history);
        byte horizontal = map.tileAt(7, 5).stepper.heading;
        assertTrue(horizontal == Tiles.dirLeft || horizontal == Tiles.dirRight);
        // A heading of -1 marks a stepper that has no fixed axis.
        assertEquals(-1, map.tileAt(5, 14).stepper.heading);
        map = load(2);
        byte vertical = map.tileAt(1, 7).stepper.heading;
        assertTrue(vertical == Tiles.dirUp || vertical == Tiles.dirDown);
        assertNull(map.tileAt(7, 3).stepper.history);
        // tileSpecialB + dirLeft is 101+2=103. The Piece stores type 70, which is
        // rangeHigh+flagG+flagF, and keeps the direction 2 as frameOffset.
        Piece shooter = new Piece(map, (byte) (Tiles.tileSpecialB + Tiles.dirLeft));
        assertEquals(Tiles.rangeHigh + Tiles.flagG + Tiles.flagF, shooter.type);
        assertEquals(Tiles.dirLeft, shooter.frameOffset);
    }

    @Test
    public void aShotDestroysCreaturesStopsWhenBlockedAndKillsThePlayer() {
        LevelMap map = load(1);
        Piece mover = map.tileAt(7, 5);
        // A shot from 2,5 heading right destroys the mover at 7,5 within 8 steps and finishes at
        // that cell.
        map.sequencer.pushMove(2, 5, Tiles.dirRight, -1, null);
        process(map.sequencer, 8);
        assertFalse(map.objects.contains(mover));
        assertFalse(map.pushableTiles.contains(mover));
        RouteStep shot = map.sequencer.getPending(0);
        assertTrue(shot.finished);
        assertTrue(shot.from.matches(7, 5));
        // A shot from 8,5 stops at 9,5, in front of the key at 10,5, and leaves the key in place.
        map.sequencer.pushMove(8, 5, Tiles.dirRight, -1, null);
        process(map.sequencer, 3);
        shot = map.sequencer.getPending(0);
        assertTrue(shot.finished);
        assertTrue(shot.from.matches(9, 5));
        assertEquals(Tiles.tileKey, map.tiles[10][5]);
        map = load(1);
        // A shot from 3,1 heading left reaches the player at his start cell and kills him.
        map.sequencer.pushMove(3, 1, Tiles.dirLeft, -1, null);
        process(map.sequencer, 2);
        assertTrue(map.player.dead);
    }

    @Test
    public void aBoxBlastClearsItsNeighboursSetsOffTheNextBoxAndKillsThePlayer() {
        LevelMap map = load(1);
        // A second box is added at 8,3, next to the first at 7,3, with the player beside it at
        // 9,3. The blast clears both cells and kills the player but leaves the block at 8,2.
        Piece second = new Piece(map, 8, 3, Tiles.tileBox, false, true, false, false);
        map.objects.addElement(second);
        map.wallTiles.addElement(second);
        map.tiles[8][3] = Tiles.tileBox;
        place(9, 3);
        map.sequencer.pushMove(5, 3, Tiles.dirRight, -1, null);
        process(map.sequencer, 2);
        assertEquals(0, map.tiles[7][3]);
        assertEquals(0, map.tiles[8][3]);
        assertFalse(map.objects.contains(second));
        assertTrue(map.player.dead);
        assertEquals(Tiles.tileBlock, map.tiles[8][2]);
    }

    @Test
    public void aTurretDestroyedByAKickedKeyOrABoxBlastLeavesItsGroup() {
        LevelMap map = load(1);
        Piece turret = map.tileAt(7, 10);
        Piece key = new Piece(map, 6, 10, Tiles.tileKey, false, false, false, false);
        map.tiles[6][10] = Tiles.tileKey;
        // A key kicked right from 6,10 with update destroys the turret at 7,10, and the turret
        // leaves its group.
        key.pendingDir = Tiles.dirRight;
        key.update();
        assertTrue(turret.dead);
        assertFalse(map.tileGroups.findByKey(turret.groupId).items.contains(turret));
        map = load(1);
        turret = map.tileAt(7, 10);
        // A blast from a box at 6,10 has the same effect on the turret.
        new Piece(map, 6, 10, Tiles.tileBox, false, false, false, false).activateNeighbors();
        assertTrue(turret.dead);
        assertFalse(map.tileGroups.findByKey(turret.groupId).items.contains(turret));
    }

    @Test
    public void everyStyleOfTheBlockAndCrateSetsComesFromTheSecondSheet() {
        Sprite[][] sets = {Tiles.arrowsA, Tiles.arrowsB, Tiles.blockTiles, Tiles.crateTiles,
                Tiles.crateTilesAlt};
        for (int i = 0; i < sets.length; i++) {
            for (int style = 0; style < sets[i].length; style++) {
                assertSame(Tiles.sheetB, sets[i][style].image);
            }
        }
    }

    @Test
    public void theViewKeepsThePlayerInsideItsMarginsAndTheMap() {
        load(2);
        // Each row is player col, player row, expected viewX, expected viewY for
        // scrollView(-1,-1). The view follows the player and is clamped at the map edge. For
        // example, 13,20 gives 5,12.
        int[][] views = {{2, 3, 0, 0}, {8, 12, 3, 7}, {13, 20, 5, 12}};
        for (int i = 0; i < views.length; i++) {
            int[] view = views[i];
            game().player.col = (byte) view[0];
            game().player.row = (byte) view[1];
            game().scrollView(-1, -1);
            assertEquals(view[2], game().viewX);
            assertEquals(view[3], game().viewY);
        }
        game().viewX = 0;
        game().player.col = 9;
        // With a first argument other than -1, the result also depends on it. 5 with col 9 gives
        // viewX 2, and 2 with col 3 gives 0.
        game().scrollView(5, -1);
        assertEquals(2, game().viewX);
        game().player.col = 3;
        game().scrollView(2, -1);
        assertEquals(0, game().viewX);
    }
}
