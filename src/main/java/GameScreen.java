/*
 * The in-game pause menu: show lists three commands (back, restart, quit) in the canvas's message
 * list and turns menu mode on, and chooseItem maps the chosen text back to a MIDlet action. render
 * draws the player's lives, spikes, shots, idols and fuel as icon and number pairs centred on a
 * white background. The restart and quit labels are built from encoded literals once, in static
 * initializers, by the two helpers.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen implements Screen {
    // XOR-decodes an encoded string literal in two steps
    private static char [] toXorChars(String s)
	{
		// The array is returned unchanged unless the string has exactly one char, which is then
		// XORed with 27 before the main pass.
		final char [] cs = s.toCharArray();
		if (cs.length < 2)
			cs[0] ^= 27;
		return cs;
	}

	private static String xorToString(char[] cs)
	{
		// Each char is XORed with a key picked by its index mod 5, cycling 45, 24, 99, 10, 27; the
		// array is changed in place.
		for (int i=0,l=cs.length;i<l;i++)
			cs[i] = (char)(cs[i] ^ (i%5 == 0 ? 45 : i%5 == 1 ? 24 : i%5 == 2 ? 99 : i%5 == 3 ? 10 : 27));
		return new String(cs);
	}    
	static String cmdRestart = xorToString(toXorChars("\177}\020~z_l"));
	static String cmdQuit = xorToString(toXorChars("|m\012~"));
	
	public void chooseItem(String message) {
		// Compared with the same decoded strings that show passes to showMessage, so the labels
		// match exactly.
		if (message.equals(cmdRestart)) {
			// Restart goes through loseLife, so it costs a life.
			GameMidlet.instance.loseLife();
			return;
		}
		if (message.equals(cmdQuit)) {
			GameMidlet.instance.endLevel(false, false);
			return;
		}
		if (message.equals(MenuScreen.backCommand)) {
			// Back returns to the existing game view and marks it paused.
			GameMidlet.instance.canvas.setScreen(GameMidlet.instance.game);
			GameMidlet.instance.game.paused = true;
			return;
		}
	}
	
	public void handleKeyRelease(int keyCode) {
	}
	
	public void handleKeyPress(int keyCode) {
	}

	public void show() {
		GameMidlet.showMessage(MenuScreen.backCommand);
		GameMidlet.showMessage(cmdRestart);
		GameMidlet.showMessage(cmdQuit);
		// The order of the showMessage calls fixes the indexes, so index 0, the back command, is
		// preselected.
		GameMidlet.instance.canvas.setSelected(0);
		GameMidlet.instance.canvas.setMenuMode(true);
	}

	public void render(Graphics g) {	
		int w = GameMidlet.instance.canvas.getWidth();
		int h = GameMidlet.instance.canvas.getHeight();
		
        int xSize = w / GameMidlet.tileWidth + 1;
        int ySize = h / GameMidlet.tileHeight + 1;

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, w, h);
		
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
        g.setColor(49, 57, 233);
		
		// With no game only the blank white screen is drawn.
		if (GameMidlet.instance.game == null) {
			return;
		}
		
		Player player = GameMidlet.instance.game.player;
	       	
		if (player != null) {
			int h2 = 13;
	    	int x = (w-50)/2;
	    	// Vertical centring assumes five rows of 13 pixels; on a shorter screen y is clamped
	    	// to 2.
	    	int y = (h-h2*5)/2;
	    	if (y < 0) y = 2;
	    	if (x < 0) x = 0;
	    	// Width of the lives row, a 15-pixel icon plus the digits, used to centre it; e.g. 3
	    	// lives with a 6-pixel digit gives 21, drawn from (w-21)/2.
	    	int wa = 15 + font.stringWidth(player.lives+"");
	    	Tiles.playerTiles[0].draw(g, (w-wa)/2, y + 0);
	  		// Clip reset to the whole screen before each drawString, so text is never cut by a
	  		// clip the sprite draw may have set.
	  		g.setClip(0, 0, w, h);
		    g.drawString(player.lives+"", (w-wa)/2+15, y + 2, Graphics.TOP | Graphics.LEFT);
		  
		    // Leaves one empty 13-pixel row below the lives line.
		    y += h2 + h2;
		    // Two columns in a 60-pixel block: icon at x and count at x+15, then icon at x+33 and
		    // count at x+48.
		    x = (w-60)/2;
		    
		  	Tiles.spikeTiles[0].draw(g, x + 0, y);
		  	g.setClip(0, 0, w, h);
		    g.drawString(player.spikesLeft+"", x + 15, y + 1, Graphics.TOP | Graphics.LEFT);
	
		  	Tiles.ammoTiles[0].draw(g, x + 33, y);
		  	g.setClip(0, 0, w, h);
		    g.drawString(player.shots+"", x + 48, y + 1, Graphics.TOP | Graphics.LEFT);
	
		    y += h2;

		  	Tiles.idolTiles[0].draw(g, x + 0, y);
		  	g.setClip(0, 0, w, h);
		    g.drawString(player.idols+"", x + 15, y + 1, Graphics.TOP | Graphics.LEFT);
	
		  	Tiles.fuelTiles[0].draw(g, x + 33, y);
		  	g.setClip(0, 0, w, h);
		    g.drawString(player.fuel+"", x + 48, y + 1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
