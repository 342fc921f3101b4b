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
    public static byte flagH = 16;
    public static byte flagI = 32;
    //core tile definitions
    public static byte tileBlock = 1;
    public static byte tileCrate = 2;
    public static byte tileBomb = 3;
    public static byte tileGround = 4;
    public static byte tileGem = 5;
    public static byte tileKey = 6;
    public static byte tileBox = 7;
    public static byte tileSpike = 8;
    public static byte tileFuel = 9;
    public static byte tileIdol = 10;
    public static byte tileShot = 11;
    public static byte tileDoor = 12;
    public static byte tileAmmo = 13;
    public static byte tileTarget = 14;
    public static byte tileSwitch = 15;
    //core tile limit. tiles beyond this limit are looked up by range.
    public static byte tileLimit = 16;
    //range tile limits.
    public static byte rangeLow = 32;
    public static byte rangeHigh = 64;
    //special tile values above the range limit
    public static byte tileSpecialA = rangeHigh+flagI+1;
    public static byte tileSpecialB = rangeHigh+flagI+5;
    public static byte tileRareA = 126;
    public static byte tilePlayer = 127;
    //tile modes
    public static byte modeA = 1;
    public static byte modeB = 2;
    public static byte modeC = 4;
    public static byte modeD = 8;
}
