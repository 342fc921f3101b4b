/*
 * The MIDlet entry point: one SelectionCanvas switches between the menu, the pause screen and the
 * tile map game, while level progress and lives live in static fields. startApp loads images,
 * shows the canvas and goes straight into endLevel, which stops any running game and shows the
 * menu. openGame creates or reinitializes the TileMapView and starts a level, and loseLife and
 * endLevel tear it down again through stopGame. The best level reached is stored as one int per
 * record store by saveInt and read back by loadInt, which gives -1 when nothing is stored.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameMidlet extends MIDlet {
    public Player savedPlayer;
    /**
     * Set in the constructor and used by the static helpers and other classes to reach the running
     * MIDlet; exitApp clears it.
     */
    static GameMidlet instance;
    public GameScreen gameScreen = new GameScreen();
    public MenuScreen menu = new MenuScreen();
    /**
     * Null until openGame first runs; after that the same view object is reused for later levels.
     */
    public TileMapView game = null;
    public static boolean gameCompleted = false;

    public SelectionCanvas canvas = new SelectionCanvas();
    public static int tileWidth = 12;
    public static int tileHeight = 12;

    /**
     * Copied from the player's lives by stopGame and loseLife; loseLife treats -1 as no lives
     * remaining.
     */
    static int livesLeft = -1;
    static int currentLevel = 0;
    /**
     * Highest level reached; only endLevel raises it, never beyond StageData.lastLevel, and
     * stopGame persists it.
     */
    static int bestLevel = 0;

    public GameMidlet() {
        instance = this;
    }

    public void startApp() {
        Tiles.loadImages();
        savedPlayer = null;
        LevelMap.random = null;
        Display.getDisplay(this).setCurrent(canvas);
        // With next=false no level advances: vibration stops, stopGame does nothing while game is
        // null, and the menu is shown.
        endLevel(false, false);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // After this instance is null, so showMessage and any other use of instance must not run.
        instance = null;
    }

    public void stopGame(boolean saveLevel) {
        if (game != null) {
            if (saveLevel) {
                // Only when saving: keep the remaining lives and write bestLevel under
                // MenuScreen.levelStoreKey.
                livesLeft = game.player.lives;
                saveInt(MenuScreen.levelStoreKey, bestLevel);
            }
            savedPlayer = null;
            // The field still holds the disposed view, so openGame later calls initialize on it
            // instead of building a new one.
            game.dispose();
        }
    }

    public static void showMessage(String item) {
        instance.canvas.addMessage(item);
    }

    public void endLevel(boolean next, boolean skipMenu) {
        // -1 stops any running vibration, see vibrate.
        vibrate(-1);
        if (next) {
            currentLevel++;
            // Example: with lastLevel 10 and currentLevel going from 10 to 11, bestLevel stays 10
            // because 11 exceeds lastLevel.
            if (bestLevel < currentLevel && currentLevel <= StageData.lastLevel)
                bestLevel = currentLevel;
        }
        // Past the last level nothing is saved and the menu is reset as not advancing.
        if (currentLevel > StageData.lastLevel)
            next = false;
        stopGame(next);
        // Asks for a collection right after the level's objects are released.
        System.gc();
        // With skipMenu the current screen is left in place, so the caller must set one itself.
        if (skipMenu)
            return;
        menu.reset(false, false, next);
        canvas.setScreen(menu);
        canvas.repaint();
    }

    public void openGame() {
        // A freshly built view always starts with first=true; for a reused one initialize(false)
        // decides.
        boolean first = true;
        if (game == null) {
            game = new TileMapView();
        } else {
            first = game.initialize(false);
        }
        game.startLevel(first);
        canvas.setScreen(game);
    }

    public void loseLife() {
        // Decrements the player's lives in place and mirrors the result; at -1 menu.reset gets its
        // game-over argument set.
        livesLeft = --game.player.lives;
        stopGame(false);
        menu.reset(true, livesLeft == -1, false);
        menu.paused = true;
        canvas.setScreen(menu);
        canvas.repaint();
        // loading is set only when lives remain, that is when the level will be replayed.
        if (livesLeft > -1)
            menu.loading = true;
    }

    public static void saveInt(String name, int var) {
        try {
            // The whole store is deleted first so it ends up holding a single record; the failure
            // when no store exists yet is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream data_out = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(data_out);
            out.writeInt(var);
            byte[] dataToWrite = data_out.toByteArray();
            // The record is the 4-byte big-endian form written by DataOutputStream.writeInt.
            rs.addRecord(dataToWrite, 0, dataToWrite.length);
        } catch (Exception e) {
        }
        try {
            // rs is null if opening failed; the exception that follows is swallowed here.
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static int loadInt(String name) {
        // Stays -1 when the store is missing, empty or unreadable.
        int var = -1;
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            // If several records exist, each overwrites var, so the last one enumerated wins.
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                ByteArrayInputStream data_in = new ByteArrayInputStream(rs.getRecord(id));
                DataInputStream in = new DataInputStream(data_in);
                try {
                    var = in.readInt();
                    in.close();
                    data_in.close();
                } catch (EOFException ex) {
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return var;
    }

    public static void vibrate(int duration) {
        if (duration == -1) {
            DeviceControl.stopVibra();
        } else {
            // Duration is scaled by 50 ms at intensity 50, so vibrate(4) runs the motor for 200
            // ms.
            DeviceControl.startVibra(50, 50 * duration);
        }
    }

}
