class TickLoop extends Thread {

	private final LevelMap map;

	TickLoop(LevelMap map) {
		this.map = map;
	}

	public void run() {
		setPriority(5);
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
