/**
 * After a 400 ms startup pause, repeatedly waits the map's current delay and then runs the player
 * update while the map keeps running.
 */
class RepaintLoop extends Thread {

	private final LevelMap map;

	RepaintLoop(LevelMap map) {
		this.map = map;
	}

	public void run() {
		try {
			sleep(400L);
		} catch (Exception e) {
		}
		setPriority(NORM_PRIORITY);
		while (map.running) {
			try {
				sleep(map.currentDelay);
			} catch (Exception e) {
			}
			LevelMap.runPlayerUpdate(map);
		}

		if (map.ticker == null) {
			return;
		}
	}
}
