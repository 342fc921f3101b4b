/**
 * Runs one creature each update, choosing behaviour from mode, which is copied from the creature
 * type in init. The behaviours are a rare type that steps away from a player beside it, a chaser,
 * a wall follower and a walker that bounces along one axis. chooseDirection is shared by all of
 * them. It scans the 3x3 block around the creature for the player tile and, when asked, calls
 * world.handleDeath. update returns true when the creature was enqueued for drawing or movement.
 * Fields such as heading, moveX, lastTile, history, tick and turnFlag carry state from one update
 * to the next.
 */
public class CreatureController {

	Piece creature;
	ActionQueue level = null;
	LevelMap world;
	byte mode = 0;
	
	byte heading = -1;
	byte moveX = 0;
	byte moveY = -1;
	byte lastTile = -1;
	boolean blocked = false;
	/**
	 * Counts down on each update in which the rare type finds the player beside it, and the
	 * creature acts only once it reaches zero. With 3 it moves on the third such update, and on
	 * every later one, because the count is never reset.
	 */
	int stepsLeft = 3;

	TileList history = null;

	int modeTwo = 1;
	int modeOne = 2;
	
	/**
	 * Four flag pairs that the wall follower stores in moveX. Indices 0 to 3 are rotated forward
	 * with (i+1)%4 and backward with i-1 (wrapping from 0) or (i+3)%4.
	 */
	byte[] turnSteps = {
		(byte)(Tiles.flagB+Tiles.flagD),
		(byte)(Tiles.flagB+Tiles.flagC),
		(byte)(Tiles.flagA+Tiles.flagC),
		(byte)(Tiles.flagA+Tiles.flagD)};
	
	/**
	 * Eight offset pairs, read two at a time from an even start offset and wrapping modulo 16, so
	 * any start still visits all eight.
	 */
	byte[] deltas =	 { 1, 1, 
						1, 0,
						1,-1,
						0,-1,
						-1,-1,
						-1,0,
						-1,1,
						0,1};
	
	public CreatureController(Piece creature) {
		init(creature);
	}

	void init(Piece creature){
		this.creature = creature;
		world = this.creature.level;
		level = this.creature.level.sequencer;
		mode = this.creature.type;
		
		// A single roll picks the starting heading: below 51 gives left or up, otherwise right or
		// down.
		int roll = LevelMap.randomPercent();
		
		if( mode < Tiles.rangeHigh+Tiles.flagI ){ 	
			if( mode >= Tiles.rangeHigh+Tiles.flagH ){ //follows walls
				moveX = (byte)(mode-(Tiles.flagH+Tiles.rangeHigh));
				history = new TileList();
			}
			else if( mode >= Tiles.rangeHigh+Tiles.flagG ){ 	//left+right or up+down
				if( hasFlag(Tiles.flagF) ){ 
					if( roll < 51 ) 
						heading = Tiles.dirLeft;
					else
						heading = Tiles.dirRight;
				}
				else if( roll < 51 ) 
						heading = Tiles.dirUp;
				else
						heading = Tiles.dirDown;
			}
		}
		
		if(this.creature.type == Tiles.tileRareA){
			heading = -1;
		}
	}

	//looks for an adjacent player tile and returns the direction away from it, or -1
	byte chooseDirection(boolean probe, int searchMode, boolean checkDeath){
		byte col = creature.col;
		byte row = creature.row;
		// The strict bounds on both sides mean the player must be at most one column and one row
		// away.
		if( col-2 < world.player.col && world.player.col < col+2
			&& row-2 < world.player.row && world.player.row < row+2 ) //only check nearby
		{
			if( probe ) {
				byte cell = world.tiles[col][row];
			}

			int hits = 0;
			for( int x=-1; x<2; ++x ){
				int yStart = -1;
				int yLimit = 2;
				int testX = col+x;
				// In modeTwo only the middle column scans all three rows; the side columns test
				// just the creature's row, so diagonal cells are skipped.
				if( searchMode == modeTwo && x != 0 ) {
					yStart = 0;
					yLimit = 1;
				}
				for( int y=yStart; y<yLimit; ++y ){
					int testY = row+y;
					if( creature.inBounds(testX, testY) && world.tiles[testX][testY] == Tiles.tilePlayer ){
						byte result = -1;						
						if( searchMode == modeOne
							&& ((x==-1 || x==1) && (y==-1 || y==1) ) ){
							// A diagonal player tile with both corner cells filled gives no escape
							// direction.
							if( world.tiles[x+col][row] != 0
								&& world.tiles[col][y+row] != 0 )
								{
									return -1;
								}
							// For example, with the player at x=1, y=-1, the cell at x=1 empty and
							// the cell at y=-1 filled, the result is dirFromDelta(-1,0). If both
							// are empty, the later vertical test overwrites it.
							if( world.tiles[x+col][row] == 0 )	
								result = Piece.dirFromDelta(x*-1, 0);
							if( world.tiles[col][y+row] == 0 )
								result = Piece.dirFromDelta(0, y*-1);
						}

						if( result == -1 )
							result = Piece.dirFromDelta(x*-1, y*-1);
							

						if( checkDeath )
							world.handleDeath();
						return result;
					}
				}
			}
		}

		return -1;
	}

	boolean turnFlag = true;
	
	public boolean update(){
		creature.nextCol = -1;
		creature.nextRow = -1;
		if( mode == Tiles.tileRareA ){
			if( world.player.invincible )
				return false;
			if( blocked ){
				world.handleDeath();
				return false;
			}

			byte result = chooseDirection(creature.canMove, modeOne, false);
			if( result != -1 ){
				GameMidlet.instance.game.inputEnabled = false;
				world.player.reservedP = true;
				stepsLeft--;
				if( stepsLeft > 0 ) //slow it down
						return false;
				heading = result;
				// A failed step sets blocked and forces the move with true. The next update then
				// calls handleDeath instead of searching.
				if( !creature.tryMove(result, false) ) {
					blocked = true;
					creature.tryMove(result, true);
				}
			}
			// When no player tile was found, some ticks return true without being enqueued.
			if( LevelMap.randomPercent() <= 40 && result == -1)
				return true;
			world.enqueueTile(creature);
		    return true;
		}
		else if( mode >= Tiles.rangeHigh+Tiles.flagI ){ //chases the player
			if( world.player.reservedO )
				return false;

			int dCol = 	creature.col - world.player.col; 
			int dRow = 	creature.row - world.player.row;
			int swapDCol = -1;
			int swapDRow = -1;
			if( dCol < 0 ) 
				swapDCol = 1;
			if( dRow < 0 ) 
				swapDRow = 1;
			

			// Both sides reduce to absolute distances. For example, dCol=-3 and dRow=2 give 3 > 2,
			// so the column step is tried first, by +1 since swapDCol is 1.
			if( (dCol*swapDCol*-1) > (dRow*swapDRow*-1) ) 
				turnFlag = true;
			else
				turnFlag = false;
			
			//go in steps
			++tick;
			// Even ticks only mark the creature as waiting, so it moves at most every other
			// update.
			if( tick%2==0 )
				creature.waiting = true;
			else
			{
				creature.waiting = false;

				// The two attempts alternate axes through turnFlag, and the first move that
				// succeeds is enqueued and ends the loop.
				for( int i=0; i<2; ++i )
				{
					if( turnFlag ) {
						turnFlag = false;
						byte direction = creature.dirTo(creature.col+(1*swapDCol), creature.row);
						if( creature.tryMove(direction, false) ) {
								world.enqueueTile(creature);
								break;
						}
					}
					else{
						turnFlag = true;
						byte direction = creature.dirTo(creature.col, creature.row+(1*swapDRow));
						if( creature.tryMove(direction, false) ){
								world.enqueueTile(creature);
								break;
						}
					}
				}
			}
			// The adjacency check and the possible death run on every chaser update, whether or
			// not it moved.
			chooseDirection(creature.canMove, modeTwo, true);
		}
		else if( mode >= Tiles.rangeHigh+Tiles.flagH ){ //follows walls
			creature.waiting = true;
			byte col = creature.col;
			byte row = creature.row;

			byte chkTile = 0;
			byte tryTile = 0;
			int checks = 0;
			// While both orthogonal cells on the current diagonal are solid and not a shot, rotate
			// to the previous diagonal; give up after 11 rotations.
			while( (chkTile=world.tiles[shiftX(col, moveX)][row]) != 0
					&& chkTile != Tiles.tileShot 
					&&(tryTile=world.tiles[col][shiftY(row, moveX)]) != 0 
					&& tryTile != Tiles.tileShot )
			{
				++checks;
				for( int i=0; i<turnSteps.length; ++i ) {
					if( turnSteps[i] != moveX ) continue;
					if( i == 0 ) i = 4;
					moveX = turnSteps[i-1];
					break;
				}
				// Gives up for this update once eleven rotations have found no opening.
				if( checks > 10 ) return false;
			}
			for( int i=0; i<turnSteps.length; ++i ){
				if( turnSteps[i] != moveX ) continue;

				int start = 0;
				// Aligns the eight-cell scan with the current turnSteps index: offsets 0, 12, 8
				// and 4 for indices 0 to 3.
				if( i==1 ) start = 12;
				if( i==2 ) start = 8;
				else if(i==3) start = 4;

				int checkOffset = start;
				for( int j=0; j<deltas.length; j+=2,checkOffset+=2 ){
					int dx = col+deltas[checkOffset%16];
					int dy = row+deltas[(checkOffset+1)%16];
					// On the second cell of a scan after moveX changed, an occupied cell undoes
					// the change and skips the update. Otherwise lastTile records the new value.
					if( moveX != lastTile && j==2 )
					{
						if( world.tiles[dx][dy] != 0 ) //one ahead
						{
							moveX = lastTile;
							return false;
						}
						lastTile = moveX;
					}

					if( world.tiles[dx][dy] == 0
						|| world.tiles[dx][dy] == Tiles.tileShot
						|| world.tiles[dx][dy] == Tiles.tilePlayer )
					{
						if( world.tiles[dx][dy] == Tiles.tileShot )
							return false;

						if( j == 0 ) //reached the 1st
						{
							// One coordinate is reset to the creature's own cell, and moveX
							// advances to the next turnSteps entry.
							if( moveX == turnSteps[0]
								|| moveX == turnSteps[2] )
									dy = row;
							if( moveX == turnSteps[1]
								|| moveX == turnSteps[3] )
									dx = col;
							lastTile = moveX;
							moveX = turnSteps[(i+1)%4];
						}
						
						byte direction = creature.dirTo(dx, dy);
						// A player cell passes the earlier test but fails here, so the scan goes
						// on to the next neighbour.
						if( direction != -1 && world.tiles[dx][dy] == 0 ){
							creature.waiting = false;
							creature.moveTo(dx, dy);
							creature.pendingDir = (byte)direction;

							chooseDirection(creature.canMove, modeTwo, true);
							world.enqueueTile(creature);
							Tile loc = new Tile(dx, dy);
							loc.flags = direction; //last direction
							history.addElement(loc);
							// Once five moves are stored, an oldest entry matching the new cell
							// and direction means the path repeats. In that case moveX steps back
							// one entry and history is cleared; otherwise the oldest entry is
							// dropped.
							if( history.size() > 4 ){
								if( history.getTile(0).matches(loc.col, loc.row)
									&& history.getTile(0).flags == loc.flags ) //same loc & dir
								{
									moveX = turnSteps[(i+3)%4];
									history.removeAllElements();
								}
								else
									history.removeElementAt(0);
							}
							return true;
						}
					}
				}
			}
		}
		else if( mode >= Tiles.rangeHigh+Tiles.flagG ){ 	//left+right or up+down
			// On a blocked move, heading is reversed on the axis that flagF selects, and the new
			// heading is tried on the next update.
			if( !creature.tryMove(heading, false) ){ //pick new direction
				if( hasFlag(Tiles.flagF) ){ 
					if( heading == Tiles.dirLeft ) 
						heading = Tiles.dirRight;
					else
						heading = Tiles.dirLeft;
				}
				else if( heading == Tiles.dirUp ) 
						heading = Tiles.dirDown;
				else
						heading = Tiles.dirUp;
			}
			// When the creature has a frame offset, a roll above 84 (about 15 percent of updates)
			// pushes an extra move at its own cell.
			if( creature.frameOffset != -1
				&& LevelMap.randomPercent() > 84 )
				world.sequencer.pushMove(creature.col, creature.row, creature.frameOffset, -1, null);
			chooseDirection(creature.canMove, modeTwo, true);

			world.enqueueTile(creature);
			return true;
		}
		return false;
	}

	/**
	 * flagC is tested before flagD, so if both were set the result would be x-1.
	 */
	int shiftX(int x, byte via ){
		if( (via&Tiles.flagC) > 0 ) return x-1;
		if( (via&Tiles.flagD) > 0 ) return x+1;
		return x;
	}

	int shiftY(int y, byte via ){
		if( (via&Tiles.flagA) > 0 ) return y-1;
		if( (via&Tiles.flagB) > 0 ) return y+1;
		return y;
	}
	
	/**
	 * Tests bits of mode, which init copied from the creature type.
	 */
	boolean hasFlag(byte flag){ return (mode&flag) > 0; }
	
	/**
	 * Used only by the chaser, to alternate waiting and moving updates.
	 */
	int tick = 0;
	
	
}
