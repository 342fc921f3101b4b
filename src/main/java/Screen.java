/*
 * Callbacks a screen implements for drawing, keys, item choice and showing.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen {
	void render(Graphics g);
	void handleKeyRelease(int keyCode);
	void handleKeyPress(int keyCode);
	void chooseItem(String text);
	void show();
}
