/**
 * After a 200 ms pause, calls the level update repeatedly while the map runs, with no sleep of its
 * own between calls.
 */
class TickLoop extends Thread {

	private final LevelMap map;

	TickLoop(LevelMap map) {
		this.map = map;
	}

	public void run() {
		setPriority(NORM_PRIORITY);
		try {
			sleep(200L);
		} catch (Exception e) {
		}

		while (map.running) {
			LevelMap.updateLevel(map, this);
		}

		if (map.scheduler == null) {
			return;
		}
	}
}
