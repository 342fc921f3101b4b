/*
 * Plays levels through real key presses on the shared headless MIDlet. Each test first reaches its
 * level from the menu with playLevel, which leaves any level already running through the pause
 * screen. Helpers such as place then move the player straight onto the cells under test. Results
 * are read from the engine's own fields, with waits, because moves and creatures run on game
 * threads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

/** Play in a level: cells are the map's, the border included. */
public class PlayTest extends GameTestBase {

    @BeforeClass
    public static void everyLevelReached() {
        // This lists every level in the menu, which playLevel needs in order to select any of
        // them.
        GameMidlet.bestLevel = StageData.lastLevel;
    }

    static Piece pieceAt(int col, int row) {
        return game().engine.tileAt(col, row);
    }

    /**
     * A restart counts only once the new map is running with a living player who has the expected
     * number of lives.
     */
    static void waitForRestart(final int lives) {
        waitFor("the level to restart", 15000, () -> canvas().screen == game()
                && game().engine != null && game().engine.running && !player().dead
                && player().lives == lives);
    }

    @Test
    public void aLevelStartsAtThePlayersCellWithTheViewAroundHim() {
        playLevel(5);
        // After the level has loaded, the loading bar is left at the value 6 that hides it.
        assertEquals(6, midlet().menu.progress);
        assertEquals(6, player().col);
        assertEquals(7, player().row);
        waitFor("the view to follow the player", 3000, () -> game().offsetX == 1 && game().offsetY == 2);
    }

    @Test
    public void arrowsMoveHimPushBoxesKickKeysAndGroundCarriesHim() {
        playLevel(1);
        walk(RIGHT, 2, 1);
        // Row 0 is the border, so moving up from row 1 fails.
        act(UP);
        assertEquals(1, player().row);
        place(6, 3);
        walk(RIGHT, 7, 3);
        // Walking into the box at 7,3 pushes it one cell, to 8,3.
        assertEquals(Tiles.tileBox, game().engine.tiles[8][3]);
        place(2, 7);
        act(DOWN);
        // A kicked key slides down to row 10 while the player stays at row 7.
        waitFor("the key to slide to the wall", 3000, () -> game().engine.tiles[2][10] == Tiles.tileKey);
        assertEquals(7, player().row);
        place(12, 10);
        // Stepping up from 12,10 carries the player onward to 1,17.
        walk(UP, 1, 17);
    }

    @Test
    public void pickUpsGiveShotsFuelAndIdolPower() {
        playLevel(1);
        for (int col = 2; col <= 4; col++) {
            walk(RIGHT, col, 1);
        }
        assertEquals(1, player().shots);
        for (int col = 5; col <= 9; col++) {
            walk(RIGHT, col, 1);
        }
        // One shot is picked up and then spent by col 9, and fuel reaches 8 on the way.
        assertEquals(0, player().shots);
        assertEquals(8, player().fuel);
        // Four idols make the next pick-up grant invincibility. During that time input is off
        // while the player moves at random.
        player().idols = 4;
        place(4, 16);
        walk(RIGHT, 5, 16);
        assertTrue(player().invincible);
        assertFalse(game().inputEnabled);
        waitFor("the power's random walk", 5000,
                () -> player().powerStartTime != -1 && !player().isAt(5, 16));
        long start = player().powerStartTime;
        waitFor("the power to run out", 12000,
                () -> !player().invincible && game().inputEnabled);
        // The power lasts at least 7000 ms from powerStartTime.
        assertTrue(System.currentTimeMillis() - start >= 7000);
        place(2, 1);
        for (int dir = 0; dir < 4; dir++) {
            game().engine.tiles[Piece.stepCol(dir, 2)][Piece.stepRow(dir, 1)] = Tiles.tileBlock;
        }
        player().invincible = true;
        // This starts the timer 6000 ms in the past, with blocks on all four sides, so the power
        // has to end even though the random walk cannot move.
        player().powerStartTime = System.currentTimeMillis() - 6000;
        waitFor("the power to run out on a player blocked all round", 5000, () -> !player().invincible);
    }

    @Test
    public void aShotCostsFuelAndDestroysTheBombInItsLine() {
        playLevel(1);
        player().fuel = 1;
        place(1, 3);
        // LEFT_SOFT followed by a direction fires a shot, which uses the one unit of fuel.
        act(LEFT_SOFT);
        act(RIGHT);
        assertEquals(0, player().fuel);
        waitFor("the shot to blow the bomb and stop at the gem", 5000,
                () -> game().engine.tiles[2][3] == 0 && game().engine.tiles[3][3] == 0);
        assertEquals(Tiles.tileGem, game().engine.tiles[4][3]);
        assertTrue(player().isAt(1, 3));
    }

    @Test
    public void creaturesMoveAndATurretPullsThePlayerIn() {
        playLevel(4);
        final CreatureWalker walker = pieceAt(9, 8).walker;
        // This waits up to 30 s for the active walker at 9,8 to queue a step that it owns.
        waitFor("the woken walker's beam", 30000, () -> {
            for (int i = 0; i < game().engine.sequencer.pending.size(); i++) {
                if (game().engine.sequencer.getPending(i).owner == walker) {
                    return true;
                }
            }
            return false;
        });
        playLevel(2);
        final Piece chaser = pieceAt(7, 3);
        waitFor("a chaser to move", 5000, () -> !chaser.isAt(7, 3));
        playLevel(1);
        final Piece mover = pieceAt(7, 5);
        final Piece follower = pieceAt(9, 12);
        waitFor("the mover and the wall follower to move", 15000,
                () -> !mover.isAt(7, 5) && !follower.isAt(9, 12));
        int lives = player().lives;
        // Cell 3,10 is in the row of the turret at 7,10. The player is pulled towards it, killed,
        // and left mirrored, and the level restarts with one life fewer.
        place(3, 10);
        waitFor("the turret to pull him in", 5000, () -> player().col > 3);
        waitFor("the turret to kill him", 5000, () -> player().dead);
        assertTrue(player().mirrored);
        waitForRestart(lives - 1);
    }

    @Test
    public void deathCostsALifeAndTheLastOneEndsTheGame() {
        playLevel(2);
        player().lives = 1;
        place(7, 16);
        // The cell above 7,16 kills the player, and a restart is still possible with 0 lives.
        act(UP);
        assertTrue(player().dead);
        waitForRestart(0);
        assertTrue(player().isAt(2, 3));
        place(7, 16);
        act(UP);
        // A death with 0 lives ends the game on the title screen, which lists only the start item.
        waitFor("the game over title", 15000,
                () -> midlet().menu.showingTitle && canvas().messages.size() == 1);
        assertEquals(MenuScreen.startItem, canvas().messages.elementAt(0));
        key(LEFT_SOFT);
        waitForMenu();
        assertTrue(canvas().messages.contains(MenuScreen.exitItem));
    }

    @Test
    public void theDoorAfterEverySpikeStartsTheNextLevelAndSavesIt() {
        playLevel(1);
        int lives = player().lives;
        GameMidlet.bestLevel = 1;
        player().spikesLeft = 0;
        // With no spikes left, the door at 12,18 leads to level 2 with the same lives, and the
        // store takes the new level 2.
        place(11, 18);
        key(RIGHT);
        waitForLevel(2);
        assertEquals(lives, player().lives);
        assertEquals(2, GameMidlet.loadInt(MenuScreen.levelStoreKey));
        GameMidlet.bestLevel = StageData.lastLevel;
        player().spikesLeft = 0;
        place(12, 16);
        key(RIGHT);
        waitForLevel(3);
        // When best is already the last level, the store keeps that value instead of the level
        // just reached.
        assertEquals(StageData.lastLevel, GameMidlet.loadInt(MenuScreen.levelStoreKey));
        playLevel(7);
        player().spikesLeft = 0;
        place(12, 9);
        key(LEFT);
        waitForMenu();
        // The door of the last level returns to the menu with gameCompleted set, and lists no
        // level after the last one.
        assertTrue(GameMidlet.gameCompleted);
        assertFalse(canvas().messages.contains(MenuScreen.levelPrefix + (StageData.lastLevel + 1)));
    }

    @Test
    public void pauseShowsTheStatsWithBackRestartAndQuit() {
        playLevel(1);
        key(RIGHT_SOFT);
        assertSame(midlet().gameScreen, canvas().screen);
        // The pause list is back, restart, quit. Restart, chosen with DOWN, costs a life. Quit,
        // reached with UP by wrapping, returns to the menu.
        assertEquals(Arrays.asList(new String[] {MenuScreen.backCommand, GameScreen.cmdRestart,
                GameScreen.cmdQuit}), canvas().messages);
        assertTrue(shows(render(midlet().gameScreen), 0xc03020));
        key(LEFT_SOFT);
        assertSame(game(), canvas().screen);
        int lives = player().lives;
        key(RIGHT_SOFT);
        key(DOWN);
        key(LEFT_SOFT);
        waitForRestart(lives - 1);
        key(RIGHT_SOFT);
        key(UP);
        key(LEFT_SOFT);
        waitForMenu();
    }

    @Test
    public void theLastSpikeVibratesAndSetsTheDoorBlinking() {
        playLevel(1);
        place(1, 16);
        act(UP);
        // Level 1 has one spike. Taking it sets the door at 12,18 animating and vibrates the
        // device for 300.
        assertEquals(0, player().spikesLeft);
        assertTrue(pieceAt(12, 18).animated);
        assertTrue(DeviceControl.vibrating);
        assertEquals(300, DeviceControl.duration);
    }
}
