import javax.microedition.lcdui.Graphics;

public interface Screen {
	void render(Graphics g);
	void handleKey(int pt);
	void handleKeyRelease(int pt);
	void showText(String text);
	void tick();
}
