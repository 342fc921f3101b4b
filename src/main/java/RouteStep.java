/**
 * Holds one queued move: source and target tiles, direction, progress flags, count and owning
 * walker.
 */
class RouteStep {
	Tile from = new Tile(-1, -1);
	Tile to = new Tile(-1, -1);
	byte dir = -1;
	boolean finished = false;
	boolean expired = false;
	boolean started = false;
	boolean flagG = false;
	int count = -1;

	CreatureWalker owner = null;
	RouteStep(ActionQueue owner){
	}
	
}
