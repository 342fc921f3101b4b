/**
 * Supplies the layout of each numbered stage as flat byte arrays, chosen by the static
 * LevelMap.levelIndex. getHeader returns a short list of five-byte records, each ending in a
 * TileTypes mode constant. getTiles returns the stage's tile records and writes the matching width
 * and height into the shared state map. Both methods build a new array on every call, so a caller
 * can change the result without affecting later calls. state must be assigned before getTiles
 * runs, since each branch writes to it after building its array; getHeader never touches it, and
 * an index outside 1 to 7 makes both methods return null.
 */
public class StageData {

	
	/**
	 * Map that receives width and height from getTiles; nothing in this class assigns it, so the
	 * owner must set it before calling getTiles, or the width assignment throws
	 * NullPointerException once the array is built.
	 */
	LevelMap state;

	/**
	 * Highest stage number with data here; getHeader and getTiles have branches for 1 through 7
	 * only, so raising this without adding branches makes both return null for the new index. It
	 * is public, static and not final, so any code can change it.
	 */
	public static int lastLevel = 7;
	
	
	/**
	 * Records are five bytes long, and a stage may have several: stage 1 has one, stages 2 and 3
	 * two, stage 4 three (ending in modeA, modeB and modeC). The TileTypes values can sit in a
	 * byte[] initializer only as compile-time constants within byte range, which Java checks when
	 * compiling.
	 */
	public byte[] getHeader() {
		// The chain tests the static levelIndex, not a field of this object, so one instance
		// answers for whichever stage is current.
		if(LevelMap.levelIndex==1)
			return new byte[] {0,14, 1,4,TileTypes.modeB};
		else if(LevelMap.levelIndex==2)
			return new byte[] {10,0, 3,2,TileTypes.modeC, 6,9, 2,2,TileTypes.modeB};
		else if(LevelMap.levelIndex==3)
			return new byte[] {6,0, 6,3,TileTypes.modeB, 9,8, 3,3,TileTypes.modeC};
		else if(LevelMap.levelIndex==4)
			return new byte[] {8,7, 1,1,TileTypes.modeA, 0,3, 5,6,TileTypes.modeB, 5,5, 3,4,TileTypes.modeC};
		else if(LevelMap.levelIndex==5)
			return new byte[] {0, 0, 10,2, TileTypes.modeB};
		else if(LevelMap.levelIndex==6)
			return new byte[] {0, 14, 7,4, TileTypes.modeB};
		else if(LevelMap.levelIndex==7)
			return new byte[] {7, 8, 6,12, TileTypes.modeB};
		// Reached for levelIndex zero, negative or above 7; callers must handle null.
		return null;
	}	
	
	
	// Entries are x, y, width, height, type; also sets the map size.
	public byte[] getTiles() {
		
		// Type bytes such as rangeHigh+flagG+flagF are sums of a base constant and flag constants,
		// folded at compile time into one byte, so each record stays exactly five bytes long.
		if(LevelMap.levelIndex==1) {
			// Extents fit the 12 by 18 size set below: 2,3 with width 10 reaches column 2+10-1 =
			// 11, and the records at row 17 sit on the last row, since 17+1 = 18.
			byte[] data = new byte[] { 
				0,0, 1,1, TileTypes.tilePlayer,		3,0, 1,1, TileTypes.tileAmmo,			6,0, 1,1, TileTypes.tileTarget,			8,0, 1,1, TileTypes.tileFuel,			// top
				0,1, 10,1, TileTypes.tileBlock,		2,2, 1,1, TileTypes.tileBomb,			3,2, 1,1, TileTypes.tileGem,			6,2, 1,1, TileTypes.tileBox,
				2,3, 10,1, TileTypes.tileBlock,		0,4, 1,1, TileTypes.tileIdol,			6,4, 1,1, TileTypes.rangeHigh+TileTypes.flagG+TileTypes.flagF,		9,4, 1,1, TileTypes.tileKey,
				0,5, 10,1, TileTypes.tileBlock,		8,6, 1,1, TileTypes.tileBomb,
				1,7, 1,1, TileTypes.tileKey,		2,7, 10,1, TileTypes.tileBlock,
				10,8, 1,1, TileTypes.tileBlock,		11,8, 1,1, TileTypes.tileGround,
				0,17, 1,1, TileTypes.tileGround,	6,9, 1,1, TileTypes.tileLimit+TileTypes.flagC,
				0,10, 10,1, TileTypes.tileBlock,
				8,11, 1,1, TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagD+TileTypes.flagB,
				8,12, 1,1, TileTypes.tileBlock,
				0,13, 2,1, TileTypes.tileBlock,		4,13, 1,1, TileTypes.tileRareA,
				0,14, 1,1, TileTypes.tileSpike,		1,14, 1,4, TileTypes.tileBlock,		4,14, 8,1, TileTypes.tileBlock,
				4,15, 4,1, TileTypes.tileIdol,
				8,17, 1,1, TileTypes.rangeLow+TileTypes.flagC,			// bottom
				11,17, 1,1, TileTypes.tileDoor,	
			};
			// Width is one past the largest column used: 4,14 with width 8 gives 4+8 = 12.
			state.width = 12;
			// Height 18 matches the 1,14 block of height 4, which ends at 14+4 = 18, and the door
			// at row 17.
			state.height = 18;
			// The size is written before returning, so the caller can read state.width and
			// state.height right after this call.
			return data;
		}
		
		else if(LevelMap.levelIndex==2) {
			// Stage 2 is 13 columns wide: the block row 0,5 with width 13 spans columns 0 through
			// 12. The Central Block and Crate Blocks comments only label groups of records; the
			// five-byte framing runs on through them.
			byte[] data = new byte[]{
				1,2, 1,1, TileTypes.tilePlayer,			0,0, 1,1, TileTypes.tileFuel,			5,1, 1,3, TileTypes.tileBlock,
				6,2, 1,1, TileTypes.rangeHigh+TileTypes.flagI,		6,3, 1,1, TileTypes.rangeHigh+TileTypes.flagI,			0,4, 1,1, TileTypes.tileAmmo,
				9,0, 1,3, TileTypes.tileBlock,		10,2, 1,1,TileTypes.tileTarget,			11,2, 2,1, TileTypes.tileBlock,
				0,5, 13,1, TileTypes.tileBlock,		12,0, 1,1, TileTypes.tileGround,
				0,19, 1,1, TileTypes.tileGround,
				1, 6, 1,6, TileTypes.tileBlock,		3, 6, 1,6, TileTypes.tileBlock,			4, 6, 1,1, TileTypes.rangeHigh+TileTypes.flagI,
				1,13, 1,1, TileTypes.tileBlock,		3,13, 1,1, TileTypes.tileBlock,
				0,6, 1,1, TileTypes.rangeHigh+TileTypes.flagG+TileTypes.flagE,		2,6, 1,1, TileTypes.rangeHigh+TileTypes.flagG+TileTypes.flagE,
				0,13, 1,1, TileTypes.tileSpike,		2,13, 1,1, TileTypes.tileSpike,
				
				// Central Block
				5,8, 4,1, TileTypes.tileBlock,		5,9, 1,2, TileTypes.tileBlock,		8,9, 1,2, TileTypes.tileBlock,		5,11, 4,1, TileTypes.tileBlock,		6,9, 1,1, TileTypes.tileGround,
				
				12,19, 1,1, TileTypes.tileGround,	7,10, 1,1, TileTypes.tileSpike,
				9,8, 4,2, TileTypes.tileGem,
				9,10, 1,1,TileTypes.tileGem,	 10,11, 2,1,TileTypes.tileGem,	 11,12, 2,1,TileTypes.tileGem,	 10,10, 2,1,TileTypes.tileSpike,		
				
				// Crate Blocks
				0,14, 6,1, TileTypes.tileBlock,		6,14, 1,1, TileTypes.tileCrate,			7,14, 6,1, TileTypes.tileBlock,
				1,16, 5,1, TileTypes.tileBlock,		6,16, 1,1, TileTypes.tileCrate,			7,16, 6,1, TileTypes.tileBlock,
				1,15, 1,1, TileTypes.tileBox,
				5,18, 1,1, TileTypes.tileRareA,		9,18, 1,1, TileTypes.tileBox,
				12,15, 1,1, TileTypes.tileDoor,
			};
			// 13 = 0+13 from the 0,5,13,1 block row.
			state.width = 13;
			// 20 rows because the ground records at 0,19 and 12,19 occupy row 19, the last index.
			state.height = 20;
			return data;
		}
		
		else if(LevelMap.levelIndex==3) {
			// Stage 3 starts the player at 2,5; the RoundA, RoundB and RoundC comments split the
			// records into bands of rows, about 0 to 5, 5 to 9 and 10 to 18.
			byte[] data = new byte[]{
				2,5, 1,1, TileTypes.tilePlayer,
				// RoundA
					2,1, 1,2, TileTypes.tileBlock,		5,0, 1,1, TileTypes.tileBlock,			4,1, 1,1, TileTypes.tileRareA,
					5,1, 1,1, TileTypes.tileTarget,		5,2, 1,1, TileTypes.tileBlock,			5,3, 7,1, TileTypes.tileBlock,
					7,1, 3,1, TileTypes.tileIdol,
					10,1, 1,1, TileTypes.tileSpike,
					6,4,1,1, TileTypes.tileBomb,		8,5,1,1, TileTypes.tileAmmo,
					10,5,1,1,TileTypes.tileFuel,		0,5,2,1, TileTypes.tileBlock,
				// RoundB
					3,5, 4,1, TileTypes.tileBlock,		6,6, 1,2, TileTypes.tileBlock,
					1,7, 3,1, TileTypes.tileBlock,		7,7, 2,1, TileTypes.tileBlock,		8,8,1,1, TileTypes.tileBlock,
					4,7, 1,1, TileTypes.tileGem,		9,7,3,1, TileTypes.tileGem,
					0,9, 1,1, TileTypes.tileBlock,		4,9, 1,1, TileTypes.tileGem,		5,9,1,1,TileTypes.tileBlock,
					6,9, 1,1, TileTypes.tileGem,		8,9, 1,1, TileTypes.tileTarget,		10,9,1,1,TileTypes.tileKey,
					2,8, 1,1, TileTypes.rangeHigh+TileTypes.flagI,		9,8, 1,1, TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagC+TileTypes.flagB,	
				// RoundC
					8,10, 1,6, TileTypes.tileBlock,		5,11, 7,1, TileTypes.tileBlock,
					2,12, 1,1, TileTypes.tileAmmo,		1,11, 3,1, TileTypes.tileBlock,	
					5,12, 1,2, TileTypes.tileBlock,		1,13, 5,1, TileTypes.tileBlock,		0,13, 1,1, TileTypes.tileBomb,
					1,14, 1,1, TileTypes.tileGem,
					
					3,15, 1,2, TileTypes.tileBlock,		
					2,16, 1,1, TileTypes.tileBox,
					8,16, 2,1, TileTypes.tileBlock,
					10,16, 1,1, TileTypes.tileGem,
					6,12, 1,1,TileTypes.rangeHigh+TileTypes.flagG+TileTypes.flagE,	 7,12,1,1,TileTypes.rangeHigh+TileTypes.flagG+TileTypes.flagE,
					8,17, 1,1,TileTypes.tileLimit+TileTypes.flagC,		9,12,1,1,TileTypes.tileIdol,
					11,12,1,1,TileTypes.tileIdol,		9,14,1,1,TileTypes.tileSpike,
					11,14,1,1,TileTypes.tileSpike,		10,13,1,1, TileTypes.tileDoor,
					8,18, 1,1, TileTypes.tileBlock,		11,16, 1,1, TileTypes.tileBlock,
	
			};
			// 12 columns: 5,3 with width 7 and 9,7 with width 3 both end at column 11.
			state.width = 12;
			// 19 rows, one more than the block at 8,18; this is the only stage here with an odd
			// height.
			state.height = 19;
			return data;
		}
		
		else if(LevelMap.levelIndex==4) {
			// Stage 4 places the player at column 12, the right edge of a width-13 map. Its
			// Diagonals group alternates single blocks and rangeHigh cells over rows 13 to 15, for
			// example rangeHigh at 6,13, 8,13 and 10,13 above blocks at 7,14, 9,14 and 11,14.
			byte[] data = new byte[]{
				12,4, 1,1, TileTypes.tilePlayer,		0,2, 5,1, TileTypes.tileBlock,		8,2, 5,1, TileTypes.tileBlock,
				5,1, 3,1, TileTypes.tileBlock,		6,0, 1,1, TileTypes.tileBlock,		0,0, 1,1, TileTypes.tileGround,
				3,17, 1,1, TileTypes.tileGround,	2,0, 1,1, TileTypes.tileSpike,		4,0,1,1, TileTypes.tileAmmo,
				7,0, 1,1, TileTypes.tileGround,		12,19, 1,1, TileTypes.tileGround,	9,1, 1,1, TileTypes.tileSpike,
				11,0, 1,1, TileTypes.tileFuel,
				// Left
				4,3,1,3, TileTypes.tileBlock,
				// Right
				5,4,4,1, TileTypes.tileBlock,		8,5,1,2, TileTypes.tileBlock,		8,7,1,1, TileTypes.rangeLow+TileTypes.flagC,
				8,8,1,1, TileTypes.tileBlock,
				// Left/Right
				7,9,2,1, TileTypes.tileBlock,		6,9,1,1, TileTypes.tileLimit+TileTypes.flagA,
				3,9,3,1, TileTypes.tileBlock,		2,9,1,1, TileTypes.rangeLow+TileTypes.flagA,
				0,9,2,1, TileTypes.tileBlock,		1,6,1,1, TileTypes.tileSpike,
				2,4,1,1, TileTypes.tileDoor,		
				4,6,1,1, TileTypes.tileLimit+TileTypes.flagC,
				5,6,1,1, TileTypes.tileSpike,		7,5,1,1, TileTypes.tileSpike,
				// Diagonals
				2,15, 1,3, TileTypes.tileBlock,
				2,18, 2,1, TileTypes.tileBlock,
				5,14, 1,1, TileTypes.tileTarget,		1,16, 1,1, TileTypes.tileBox,
				4,18, 1,1, TileTypes.tileGem,		5,12, 1,2, TileTypes.tileBlock,
				6,12, 7,1, TileTypes.tileBlock,		5,15, 1,2, TileTypes.tileBlock,
				6,16, 1,2, TileTypes.tileBlock,		7,17, 4,1, TileTypes.tileBlock,
				10,18, 1,2, TileTypes.tileBlock,
				6,13, 1,1,TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagD+TileTypes.flagB,		8,13,1,1,TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagD+TileTypes.flagB,
				10,13,1,1, TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagD+TileTypes.flagB,
				7,14, 1,1, TileTypes.tileBlock,		9,14, 1,1, TileTypes.tileBlock,	
				11,14, 1,1, TileTypes.tileBlock,	8,15,	1,1, TileTypes.tileBlock,
				10,15, 1,1, TileTypes.tileBlock,	9,9,	1,1, TileTypes.rangeHigh+TileTypes.flagG+TileTypes.flagF,
				2,10,	1,1, TileTypes.rangeHigh+TileTypes.flagG+TileTypes.flagE,
			};
			// 13 columns, from 8,2 with width 5 and 6,12 with width 7, both ending at column 12.
			state.width = 13;
			// 20 rows, from the ground at 12,19 and the 10,18 block of height 2, which ends at
			// 18+2 = 20.
			state.height = 20;
			return data;
		}

		else if(LevelMap.levelIndex==5) {
			// Stage 5 uses many single-cell keys, gems and crates; the rangeHigh cells at 3,2, 5,3
			// and 7,2 all carry the same flagH, flagC and flagB sum.
			byte[] data = new byte[]{
				5,6,1,1,TileTypes.tilePlayer,
				// TOP
				0,0,1,1, TileTypes.tileFuel,		1,0,1,1, TileTypes.tileAmmo,
				2,0,1,1, TileTypes.tileBlock,
				8,0,1,1, TileTypes.tileIdol,		9,0,1,1, TileTypes.tileSpike,
				10,0,1,4, TileTypes.tileBlock,		11,0,1,1, TileTypes.tileGround,		3,17,1,1, TileTypes.tileGround,
				2,1,1,1, TileTypes.tileGem,			5,1,1,1,TileTypes.rangeHigh+TileTypes.flagI,
				0,2,3,1, TileTypes.tileBlock,		3,2,1,1, TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagC+TileTypes.flagB,
				4,2,3,1, TileTypes.tileBlock,		0,2,3,1, TileTypes.tileBlock,
				7,2,1,1, TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagC+TileTypes.flagB,
				9,2,1,1, TileTypes.tileGem,			
				2,3,1,1, TileTypes.tileGem,			5,3,1,1, TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagC+TileTypes.flagB,
				8,3,1,1, TileTypes.tileGem,			11,3,1,1, TileTypes.tileBomb,
				3,4,1,1, TileTypes.tileBlock,		7,4,1,1, TileTypes.tileBlock,	1,5,1,3, TileTypes.tileBlock,
				4,5,1,1, TileTypes.tileCrate,		5,5,1,1, TileTypes.tileGem,		6,5,1,1, TileTypes.tileCrate,
				9,5,1,2, TileTypes.tileBlock,
				0,6,1,1, TileTypes.rangeHigh+TileTypes.flagI,		4,6,1,1, TileTypes.tileGem,
				6,6,1,1, TileTypes.tileKey,					10,6,1,1,TileTypes.rangeHigh+TileTypes.flagI,
	
				4,7,1,1, TileTypes.tileBlock,		6,7,1,1, TileTypes.tileBlock,
				3,8,1,1, TileTypes.tileBlock,		4,8,1,1, TileTypes.tileLimit+TileTypes.flagD,		
				6,8,1,1, TileTypes.tileLimit+TileTypes.flagC,			7,8,1,1, TileTypes.tileBlock,
				10,8,1,1, TileTypes.tileBox,
				
				1,9,1,1, TileTypes.tileKey,
				7,9,1,1, TileTypes.tileKey,
				10,9,2,1, TileTypes.tileGem,

				4,10,1,1, TileTypes.tileKey,
				6,10,1,1, TileTypes.tileKey,
				10,10,1,2, TileTypes.tileGem,
				11,10,1,1, TileTypes.tileFuel,
				
				1,11,1,1, TileTypes.tileGem,
				5,11,1,1, TileTypes.tileBlock,
				11,11,1,1, TileTypes.tileSpike,
				
				10,12,1,1, TileTypes.tileBlock,
				11,12,1,1, TileTypes.tileBomb,
				
				0,13,1,1, TileTypes.tileTarget,		1,13,7,1, TileTypes.tileBlock,		9,13,1,1, TileTypes.tileRareA,
				10,13,1,1, TileTypes.tileIdol,	
				
				7,14,1,1, TileTypes.tileBlock,		10,14,1,1, TileTypes.tileBlock,
				2,15,2,1, TileTypes.tileBlock,		5,15,1,1, TileTypes.tileKey,		8,15,1,1, TileTypes.tileBlock,
				7,15,1,1, TileTypes.tileCrate,
				
				0,16,2,1, TileTypes.tileBlock,		4,16,2,1, TileTypes.tileBlock,		
				6,16,1,1, TileTypes.tileSpike,		9,16,3,1, TileTypes.tileBlock,

				0,17,3,1, TileTypes.tileIdol,		5,17,1,1, TileTypes.tileBlock,
				6,17,2,1, TileTypes.tileSpike,
				
				
				11,17,1,1,TileTypes.tileDoor,
			};
			// 12 columns, from 9,16 with width 3 (9+3 = 12) and the door at column 11.
			state.width = 12;
			// 18 rows; the row-17 records, including 0,17 with width 3, occupy the last row.
			state.height = 18;
			return data;
		}		

		else if(LevelMap.levelIndex==6) {
			// Stage 6 starts the player on the left edge at 0,6 and mixes rangeHigh, rangeLow and
			// tileLimit cells, each a base constant plus flags packed into one type byte.
			byte[] data = new byte[]{
				0,6,1,1, TileTypes.tilePlayer,
				4,1,1,1, TileTypes.tileBox,
				7,1,4,1, TileTypes.tileBlock,
				
				0,2,1,1, TileTypes.rangeHigh+TileTypes.flagI,		1,2,1,3, TileTypes.tileBlock,
				4,2,1,1, TileTypes.tileKey,		7,2,1,1, TileTypes.tileGem,		8,2,1,1, TileTypes.tileIdol,
				9,2,1,1, TileTypes.tileSpike,	10,2,1,1, TileTypes.tileBlock,	
				7,3,4,1, TileTypes.tileBlock,
				
				0,4,1,1, TileTypes.tileBlock,	2,4,1,1, TileTypes.tileGem,		3,4,4,1, TileTypes.tileBlock,
				4,5,1,1, TileTypes.tileBlock,	6,5,1,1, TileTypes.rangeHigh+TileTypes.flagG+TileTypes.flagF,	8,5,1,1, TileTypes.tileBlock,
				10,5,1,1, TileTypes.tileBlock,	11,5,1,1, TileTypes.tileKey,	3,6,1,3, TileTypes.tileBlock,
				5,6,1,1, TileTypes.tileGem,
				6, 6, 1,2, TileTypes.tileBlock,		8,6,1,1, TileTypes.tileBox,		10,6,1,1, TileTypes.tileKey,
				0,7,2,1, TileTypes.tileBlock,	2,7,1,1, TileTypes.tileBomb,
				0,8,1,1, TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagC+TileTypes.flagB,
				4,8,1,1, TileTypes.tileAmmo,	7,8,4,1, TileTypes.tileBlock,	11,8,1,1, TileTypes.tileTarget,
				0,9,1,1, TileTypes.tileBomb,	4,9,1,5, TileTypes.tileBlock,	5,9,1,1, TileTypes.tileGem,

				6,9,1,1, TileTypes.tileBlock,	7,9,1,1, TileTypes.rangeLow+TileTypes.flagD,	1,10,1,1, TileTypes.tileBlock,
				8, 10,1,1, TileTypes.tileLimit+TileTypes.flagC,		11, 10,1,1, TileTypes.tileBox,
				2,10,1,1, TileTypes.tileBomb,	3,11,1,1, TileTypes.tileGem,	6,11,2,1, TileTypes.tileIdol,

				10, 11,1,1, TileTypes.tileFuel,	1, 12,1,1, TileTypes.tileBlock,
				8,12,2,1, TileTypes.tileSpike,	

				0,13,1,1,TileTypes.rangeHigh+TileTypes.flagI,	5,13,7,1,TileTypes.tileBlock,
				2,14,1,2, TileTypes.tileBlock,	6,14,1,1, TileTypes.tileSpike,		7,14,1,3,TileTypes.tileBlock,
				10,14,1,1, TileTypes.tileRareA,		11,14,1,1,TileTypes.tileDoor,
				5,15,1,1, TileTypes.tileCrate,		9,15,1,1,TileTypes.tileIdol,
				11,15,1,1,TileTypes.tileRareA,
				
				0,17,1,1, TileTypes.tileIdol,		2,17,1,1, TileTypes.tileBlock,
				3,17,1,1, TileTypes.rangeHigh+TileTypes.flagG+TileTypes.flagF,		7,17, 1,1,TileTypes.tileGem,				
			};
			// 12 columns, as 5,13 with width 7 ends at column 11.
			state.width = 12;
			// 18 rows, as the idol, block, rangeHigh and gem records at row 17 reach the last
			// index.
			state.height = 18;
			return data;
		}
		
		

		else if(LevelMap.levelIndex==7) {
			// Stage 7 starts the player at 12,10, the rightmost column. Its Pack group uses one 3
			// by 3 record at 10,2 to cover nine bomb cells, where nine single records would be
			// needed otherwise.
			byte[] data = new byte[]{
				12,10,1,1, TileTypes.tilePlayer,
				
				1,1,3,1, TileTypes.tileBlock,
				1,2,1,1, TileTypes.tileBlock,
				1,3,3,1, TileTypes.tileBlock,
				2,2,1,1, TileTypes.tileSpike,					3,2,1,1, TileTypes.tileTarget,
				0,0,1,1, TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagD+TileTypes.flagB,	
				
				6,1,3,1, TileTypes.tileBlock,
				6,2,1,1, TileTypes.tileBlock,
				6,3,3,1, TileTypes.tileBlock,
				7,2,1,1, TileTypes.tileSpike,	8,2,1,1, TileTypes.tileTarget,
				5,0,1,1, TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagD+TileTypes.flagB,

				12,0,1,1, TileTypes.tileAmmo,

				// Pack
				10,2,3,3, TileTypes.tileBomb,		
				10,5,1,1, TileTypes.tileBomb,		10,6,3,1, TileTypes.tileBomb,		11,5,1,1, TileTypes.tileBox,
				12,5,1,1, TileTypes.tileAmmo,		

				// Pock
				0,5,7,1, TileTypes.tileBomb,
				6,7,7,1, TileTypes.tileBlock,		6,8,1,4, TileTypes.tileBlock,		
				0,10,5,1, TileTypes.tileBlock,		4,7,1,7,TileTypes.tileBlock,

				// RorX
				5,13,2,1, TileTypes.tileBlock,
				5,15,2,1, TileTypes.tileBlock,		4,15,1,2, TileTypes.tileBlock,
				0,17,4,1, TileTypes.tileBlock,
				6,17,1,3, TileTypes.tileBlock,
				
				0,7,1,1, TileTypes.tileGem,
				1,8,1,1, TileTypes.tileKey,	
				2,9,1,1, TileTypes.tileGem,
				3,8,1,1, TileTypes.tileGem,
				
				0,9,1,1, TileTypes.tileSpike,		1,9,1,1, TileTypes.tileFuel,	
				3,9,1,1, TileTypes.tileSpike,
				1,15,1,1, TileTypes.tileBox,
				
				1,12,1,1, TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagC+TileTypes.flagA,
				
				1,16,1,1, TileTypes.rangeHigh+TileTypes.flagH+TileTypes.flagD+TileTypes.flagB,
												1,18,1,1, TileTypes.tileSpike,

				6,12,1,1, TileTypes.tileTarget,
				6,16,1,1, TileTypes.tileTarget,
				11,17,1,1,TileTypes.tileBox,
				10,8,1,1,TileTypes.tileDoor,

				5,14,1,1, TileTypes.tileGem,	7,12,1,1, TileTypes.tileGem,	7,14,1,1, TileTypes.tileGem,
				7,16,1,1, TileTypes.tileGem,	8,13,1,1, TileTypes.tileGem,	8,15,1,1, TileTypes.tileKey,
				9,14,1,1, TileTypes.tileGem,
						
			};
			// 13 columns, from the player and ammo records at column 12.
			state.width = 13;
			// 20 rows, from the 6,17 block of height 3, which ends at 17+3 = 20.
			state.height = 20;
			return data;
		}

		// Any other index leaves state untouched and returns null.
		return null;
	}
}
