/**
 * Moves a creature in random steps limited to the directions set in dirMask, queuing each step
 * through the level's sequencer. Types strictly between rangeLow and rangeHigh take their mask
 * from the type offset, and all other types use flagB alone. When active, walk either counts down
 * waitTicks while paused or steps a target cell along one heading with a growing wait count. When
 * not active, it picks one allowed direction at random and sometimes queues a move in place.
 */
public class CreatureWalker 
{
	Piece creature;
	ActionQueue level = null;
	byte dirMask = 0;
	int dirCount = 0;
	boolean active = false;
	int targetX = -1;
	int targetY = -1;
	
	public int waitTicks = 0;
	boolean paused = false;
	
	public CreatureWalker(Piece creature) {
		this.creature = creature;
		level = this.creature.level.sequencer;
		if( Tiles.rangeLow < this.creature.type && this.creature.type < Tiles.rangeHigh ){ //direction mask
			dirMask = (byte)(this.creature.type-Tiles.rangeLow);
		}
		else{
			dirMask = Tiles.flagB;
		}

		// dirCount is the number of set direction bits and divides the random roll in walk.
		if( (dirMask&Tiles.flagB) > 0 ) ++dirCount;
		if( (dirMask&Tiles.flagA) > 0 ) ++dirCount;
		if( (dirMask&Tiles.flagC) > 0 ) ++dirCount;
		if( (dirMask&Tiles.flagD) > 0 ) ++dirCount;
	}
	
	public boolean isPaused() { return paused; }
	public void setPaused(boolean paused) { this.paused = paused; }
	
	public boolean walk()
	{
		if(active){
			if( isPaused() ){
				// The pause ends when waitTicks reaches zero, and clearing the target makes the
				// next step start from the creature's cell.
				if( waitTicks == 0 ) {
					setPaused(false);
					targetX = -1;
					targetY = -1;
					return false;
				}
				--waitTicks;
				return false;
			}
			
			if( targetX == -1 && targetY == -1 && LevelMap.randomPercent() < 80  ){
				return false;
			}
				
			byte heading = Piece.directionOf(dirMask);

			if( targetX == -1 && targetY == -1) {
				targetX = creature.col;
				targetY = creature.row;
			}
			else{
				targetX = Piece.stepCol(heading, targetX); 
				targetY = Piece.stepRow(heading, targetY);
			}
			
			++waitTicks;
			moveTo(targetX, targetY, heading, waitTicks, this);
			
			return true;
		}

		// For example, two directions give a chunk of 51: a roll of 30 picks the first set bit and
		// 70 the second. Rolls equal to a boundary keep turns at 1.
		int chunk = 102/dirCount;
		int chance = LevelMap.randomPercent();
		int turns = 1;
		if( 0<chance && chance<chunk )
			turns = 1;
		else if( chunk<chance && chance<chunk*2 )
			turns=2;
		else if( chunk*2<chance && chance<chunk*3 )
			turns = 3;
		else if( chunk*3<chance && chance<chunk*4 )
			turns = 4;

		byte heading = 0;
		byte bits = dirMask;
		for( ; turns > 0; --turns ){
			if( (bits&Tiles.flagB) > 0 ) {
				heading = (byte)Tiles.dirDown;
				bits -= Tiles.flagB; //don't use again
			}
			else if( (bits&Tiles.flagA) > 0 ) {
				heading = (byte)Tiles.dirUp;
				bits -= Tiles.flagA; //don't use again
			
			}
			else if( (bits&Tiles.flagC) > 0 ) {
				heading = (byte)Tiles.dirLeft;
				bits -= Tiles.flagC; //don't use again
			
			}
			else if( (bits&Tiles.flagD) > 0 ) {
				heading = (byte)Tiles.dirRight;
				bits -= Tiles.flagD; //don't use again
			}
		}
		
		chance = LevelMap.randomPercent();
		if( chance < 20  ){
			moveTo(creature.col, creature.row, heading, -1, null);
			return true;
		}

		return false;
	}
	
	public void moveTo(int col, int row, int via, int waitCount, CreatureWalker owner){
		creature.pendingDir = (byte)via;
		creature.level.enqueueTile(creature);
		level.pushMove(col, row, via, waitCount, owner);
	}
	
	
}
