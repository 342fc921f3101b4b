/**
 * The tile, flag and mode constants shared by Tiles, the level data and the creatures.
 */
public interface TileTypes {
    //four directions
    public static byte dirUp = 0;
    public static byte dirDown = 1;
    public static byte dirLeft = 2;
    public static byte dirRight = 3;
    //tile flags
    public static byte flagA = 1;
    public static byte flagB = 2;
    public static byte flagC = 4;
    public static byte flagD = 8;
    public static byte flagE = 1;
    public static byte flagF = 2;
    public static byte flagG = 4;
    public static byte flagH = (byte)16;
    public static byte flagI = (byte)32;
    //core tile definitions
    public static byte tileBlock = (byte)1;
    public static byte tileCrate = (byte)2;
    public static byte tileBomb = (byte)3;
    public static byte tileGround = (byte)4;
    public static byte tileGem = (byte)5;
    public static byte tileKey = (byte)6;
    public static byte tileBox = (byte)7;
    public static byte tileSpike = (byte)8;
    public static byte tileFuel = (byte)9;
    public static byte tileIdol = (byte)10;
    public static byte tileShot = (byte)11;
    public static byte tileDoor = (byte)12;
    public static byte tileAmmo = (byte)13;
    public static byte tileTarget = (byte)14;
    public static byte tileSwitch = (byte)15;
    //core tile limit. tiles beyond this limit are looked up by range.
    public static byte tileLimit = (byte)16;
    //range tile limits.
    public static byte rangeLow = (byte)32;
    public static byte rangeHigh = (byte)(64);
    //special tile values above the range limit
    public static byte tileSpecialA = (byte)(rangeHigh+flagI+1);
    public static byte tileSpecialB = (byte)(rangeHigh+flagI+5);
    public static byte tileRareA = (byte)126;
    public static byte tilePlayer = (byte)127;
    //tile modes
    public static byte modeA = (byte)1;
    public static byte modeB = (byte)2;
    public static byte modeC = (byte)4;
    public static byte modeD = (byte)8;
}
