/*
 * A full-screen canvas that hosts one Screen at a time and forwards paint and key events to it. It
 * also runs a simple menu: the active screen adds message strings, and in menu mode the up and
 * down keys cycle a selected index while the select or soft keys pass the chosen string to the
 * screen's chooseItem. The selected message is drawn as a bar along the bottom edge, over the
 * screen's own rendering.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SelectionCanvas extends FullCanvas {

    Screen screen = null;

    /**
     * Emptied by each setScreen before the new screen's show runs, so show is where a screen lists
     * its entries.
     */
    Vector messages = new Vector();
    int selected = -1;

    boolean menuMode = false;
    /**
     * Set when the selection moves, so the next paint redraws only the bar and not the screen.
     */
    boolean skipPaint = false;

    public void addMessage(String item) {
        this.messages.addElement(item);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        messages.removeAllElements();
        // show runs after the list is cleared, so entries it adds survive.
        screen.show();
    }

    public void setSelected(int i) {
        selected = i;
    }

    public void setMenuMode(boolean v) {
        menuMode = v;
    }

    protected void paint(Graphics g) {
        if (screen != null && !skipPaint)
            screen.render(g);
        skipPaint = false;
        // A selection outside the list draws no bar.
        if (menuMode && messages != null && selected > -1 && selected < messages.size())
            drawMessage(g, messages.elementAt(selected).toString());
    }

    protected void keyReleased(int keyCode) {
        screen.handleKeyRelease(keyCode);
    }

    public void keyPressed(int keyCode) {
        if (menuMode) {
            // Key codes 8, -6 and -7 choose; menu mode is switched off before chooseItem, so a
            // screen that wants the menu again must call setMenuMode.
            if ((keyCode == 8 || keyCode == -6 || keyCode == -7) && selected > -1
                    && selected < messages.size()) {
                setMenuMode(false);
                String item = messages.elementAt(selected).toString();
                screen.chooseItem(item);
                return;
            }
            // -1 or -4 move back and -2 or -3 forward, both wrapping; e.g. with three items,
            // stepping back from 0 gives 2.
            if (keyCode == -1 || keyCode == -4) {
                selected--;
                if (selected < 0)
                    selected = messages.size() - 1;
                skipPaint = true;
                repaint();
            } else if (keyCode == -2 || keyCode == -3) {
                selected++;
                if (selected >= messages.size())
                    selected = 0;
                skipPaint = true;
                repaint();
            }
        }
        // Other keys, and menu moves, are still forwarded to the screen; only a choice returns
        // early.
        screen.handleKeyPress(keyCode);
    }

    public void drawMessage(Graphics g, String message) {
        int w = getWidth();
        int h = getHeight();

        // The bar is a fixed 70 pixels wide and centred; the text is centred on the screen width
        // and clipped to the bar.
        int wIndent = 70;

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        int titleWidth = w - 6;
        int titleHeight = font.getHeight();
        int messageWidth = font.stringWidth(message);
        int messageHeight = titleHeight;

        int x = (w - wIndent) / 2;
        int y = h - titleHeight;

        // Corner sprites from playerTiles 15 and 14 sit at the bottom-left and bottom-right, one
        // tile in from the edges.
        Tiles.playerTiles[15].draw(g, 0, h - GameMidlet.tileHeight);
        Tiles.playerTiles[14].draw(g, w - GameMidlet.tileWidth, h - GameMidlet.tileHeight);

        g.setClip(x - 1, y - 2, titleWidth + 2, messageHeight + 4);
        g.setColor(49, 57, 233);

        g.fillRect(x, y - 1, wIndent, messageHeight + 2);
        g.setClip(x, y, wIndent, messageHeight);
        x += GameMidlet.tileWidth;
        titleWidth -= GameMidlet.tileWidth * 2;
        g.setColor(255, 255, 255);
        g.drawString(message, (w - messageWidth) / 2, y, Graphics.TOP | Graphics.LEFT);
    }
}
