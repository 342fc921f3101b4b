import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title screen, in the order a first run meets it; the exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameTestBase {

    static final int TITLE = 0x2050a0, BLUE = 0x3139e9, GREEN = 0x00ff00, RED = 0xff0000;

    @Test
    public void a_startShowsTheSplashThenTheMenuWithHelpSelected() {
        assertTrue(midlet().menu.ticks < 30);
        int[] splash = render(midlet().menu);
        // On the splash, fillBackground(true) paints the corner black. The centre pixel (64,64)
        // lies inside the 55x17 image window.
        assertEquals(0, splash[0] & 0xffffff);
        assertEquals(TITLE, splash[64 * 128 + 64] & 0xffffff);
        waitForMenu();
        // A first run with best level 1 lists level 1, exit and help, and the help row, index 2,
        // is selected.
        assertEquals(Arrays.asList(new String[] {MenuScreen.levelPrefix + 1, MenuScreen.exitItem,
                MenuScreen.helpItem}), canvas().messages);
        assertEquals(2, canvas().selected);
        assertTrue(shows(render(midlet().menu), TITLE));
    }

    @Test
    public void b_arrowsWalkTheMenuAndWrap() {
        // Moving past either end wraps around. LEFT moves down the list like DOWN, and RIGHT moves
        // up like UP.
        key(DOWN);
        assertEquals(0, canvas().selected);
        key(LEFT);
        assertEquals(1, canvas().selected);
        key(UP);
        assertEquals(0, canvas().selected);
        key(RIGHT);
        assertEquals(2, canvas().selected);
    }

    @Test
    public void c_helpShowsColouredTextUntilAKey() {
        // The previous test left the help row selected, so this soft key opens help.
        key(LEFT_SOFT);
        assertTrue(midlet().menu.showingHelp);
        int[] help = render(midlet().menu);
        assertTrue(shows(help, BLUE) && shows(help, 0) && shows(help, GREEN));
        key('5');
        assertFalse(midlet().menu.showingHelp);
        assertTrue(canvas().menuMode);
    }

    @Test
    public void d_theKeySequenceShowsTheCreditsAndAnotherKeyHidesThem() {
        key('1');
        key('2');
        key('3');
        key('*');
        int[] credits = render(midlet().menu);
        assertEquals(0, credits[0] & 0xffffff);
        assertTrue(shows(credits, RED));
        key('5');
        assertNull(midlet().menu.keyBuffer);
        assertFalse(shows(render(midlet().menu), RED));
    }

    @Test
    public void e_exitEndsTheMidlet() {
        SelectionCanvas canvas = canvas();
        while (canvas.selected != canvas.messages.indexOf(MenuScreen.exitItem)) {
            key(DOWN);
        }
        // This calls the canvas directly instead of key(), which would go on to look up the
        // display of the MIDlet that this exit ends.
        canvas.keyPressed(LEFT_SOFT);
        assertNull(GameMidlet.instance);
    }
}
