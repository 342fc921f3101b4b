/**
 * Grid position kept as signed bytes, plus flags and an optional owning piece.
 */
public class Tile {

	byte col;
	byte row;
	byte flags;

	Piece owner;

	public Tile() {
		this(0, 0);
	}

	public Tile(int col, int row) {
		this(col, row, null);
	}

	public Tile(int col, int row, Piece owner) {
		this.col = (byte) col;
		this.row = (byte) row;
		this.owner = owner;
	}

	boolean matches(int col, int row) {
		// Arguments are narrowed to bytes like the stored fields, so column 300 matches a stored
		// 44.
		return this.col == (byte) col && (byte) row == this.row;
	}

	void setPosition(int col, int row) {
		this.col = (byte) col;
		this.row = (byte) row;
	}


}
