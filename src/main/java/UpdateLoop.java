/**
 * Until loading starts, advances a menu countdown every tickDelay, repainting at tick 30 and
 * showing the menu at 45, and ends animation once the frame counter passes 3; then calls finish.
 */
class UpdateLoop extends Thread {

	private final MenuScreen game;

	UpdateLoop(MenuScreen game) {
		this.game = game;
	}

	public void run() {
		setPriority(NORM_PRIORITY);
		while (!game.loading) {
			if (game.ticks > -1) {
				game.ticks++;
				if (game.ticks == 30) {
					GameMidlet.instance.canvas.repaint();
				}
				if (game.ticks == 45) {
					// Setting -1 stops the countdown until something resets it.
					game.ticks = -1;
					game.showMenu();
				}
			}

			if (game.frameCounter > -1) {
				game.frameCounter++;
			}
			if (game.animating && game.frameCounter > 3) {
				game.animating = false;
				game.frameCounter = -1;
			}

			try {
				sleep(game.tickDelay);
			} catch (Exception e) {
			}
		}
		game.finish();
	}
}
