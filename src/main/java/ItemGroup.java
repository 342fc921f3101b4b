public class ItemGroup {
	
	/**
	 * The only constructor overwrites this, so -1 never survives construction.
	 */
	byte kind = -1;		
	
	TileList items = null;
	
	public ItemGroup( byte kind ) {
		
		this.kind = kind;
		
		items = new TileList();
		
	}


	// Returns the first item with a pending trigger, or null if none has one.
	public Piece findFirstReady() {
		for(int i=0;i<items.size();i++) {
			if(items.getCell(i).hasPendingTrigger()) 
				return items.getCell(i); 
		}
		return null;
	}
}
