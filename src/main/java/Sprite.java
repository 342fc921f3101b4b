import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    Image image = null;
		int offsetX;
		int offsetY;
		int clipWidth = 0;
		int clipHeight = 0;
		boolean flipped = false;

		public Sprite(Image source, int col, int row) {
			image = source;
			offsetX = (col*(GameMidlet.tileWidth))*-1;
			offsetY = (row*(GameMidlet.tileHeight))*-1;
		}
    //draw the tile at the specified spot.
    public void draw(Graphics g, int x, int y) {
			drawClipped(g, x, y, GameMidlet.tileWidth, GameMidlet.tileHeight);
		}
    //draw a clipped version of the tile at the specified spot.
    public void drawClipped(Graphics g, int x, int y, int w, int h) {
			clipWidth = w;
			clipHeight = h;
			g.setClip(x,y,clipWidth,clipHeight);
			g.clipRect(x,y,clipWidth,clipHeight);
			g.drawImage(image, x+offsetX, y+offsetY,Graphics.TOP | Graphics.LEFT);
		}
	}
