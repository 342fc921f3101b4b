import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless runner and plays it as a user does:
 * device key codes delivered to the canvas, results read from the game's own state.
 */
abstract class GameTestBase {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void startPhone() {
        if (GameMidlet.instance == null) {
            Headless.main(new String[] {"--resizableDevice", "128", "128", "--rms", "memory",
                    "--appclassloader", "system", "GameMidlet"});
        }
    }

    static void waitForMenu() {
        waitFor("the main menu", 15000, () -> canvas().screen == midlet().menu
                && canvas().menuMode && canvas().messages.size() > 0);
    }

    static GameMidlet midlet() {
        return GameMidlet.instance;
    }

    static SelectionCanvas canvas() {
        return GameMidlet.instance.canvas;
    }

    static TileMapView game() {
        return GameMidlet.instance.game;
    }

    /** Presses and releases a key as the host does: on its event thread, after what is queued there. */
    static void key(int code) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(handled::countDown);
        waitFor("the key to be handled", 5000, () -> handled.getCount() == 0);
    }

    /** Leaves the level through the pause screen's quit item, then starts level n from the menu. */
    static void playLevel(final int n) {
        if (canvas().screen == game() && game().engine != null) {
            key(RIGHT_SOFT);
            key(UP);
            key(LEFT_SOFT);
        }
        waitForMenu();
        int index = canvas().messages.indexOf(MenuScreen.levelPrefix + n);
        assertTrue("level " + n + " is listed", index != -1);
        while (canvas().selected != index) {
            key(DOWN);
        }
        key(LEFT_SOFT);
        waitForLevel(n);
    }

    static void waitForLevel(final int n) {
        waitFor("level " + n, 5000, () -> canvas().screen == game() && game().engine != null
                && game().engine.running && LevelMap.levelIndex == n);
    }

    static Player player() {
        return game().engine.player;
    }

    /** Puts the player on a cell, as walking there would. */
    static void place(int col, int row) {
        LevelMap map = game().engine;
        Player player = map.player;
        map.tiles[player.col][player.row] = 0;
        player.prevCol = -1;
        player.prevRow = -1;
        player.col = (byte) col;
        player.row = (byte) row;
        map.tiles[col][row] = Tiles.tilePlayer;
    }

    /** Presses a key in play and waits until the player has acted on it. */
    static void act(int code) {
        key(code);
        waitFor("the player to act", 5000, () -> game().engine.pendingTarget == 0);
    }

    static void walk(int code, final int col, final int row) {
        act(code);
        waitFor("the player at " + col + "," + row, 3000, () -> player().col == col && player().row == row);
    }

    static int[] render(Screen screen) {
        Image image = Image.createImage(128, 128);
        screen.render(image.getGraphics());
        int[] pixels = new int[128 * 128];
        image.getRGB(pixels, 0, 128, 0, 0, 128, 128);
        return pixels;
    }

    static boolean shows(int[] pixels, int rgb) {
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == rgb) {
                return true;
            }
        }
        return false;
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }
}
