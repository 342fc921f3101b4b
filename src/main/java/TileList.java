import java.util.Vector;

/**
 * Untyped Vector whose accessors cast elements to the requested type; a mismatched cast throws
 * ClassCastException.
 */
public class TileList extends Vector {

	public TileList() {
	}

	public Tile getTile(int index) {
		return (Tile) elementAt(index);
	}

	public Piece getCell(int index) {
		return (Piece) elementAt(index);
	}

	public ItemGroup getNode(int index) {
		return (ItemGroup) elementAt(index);
	}

	/**
	 * Returns the first group with that kind, or null if none.
	 */
	public ItemGroup findByKey(byte kind) {
		for (int i = 0; i < size(); i++) {
			if (getNode(i).kind == kind) {
				return getNode(i);
			}
		}

		return null;
	}
}
