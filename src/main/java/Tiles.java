/*
 * Builds the static sprite arrays that drawing code looks up by tile code. loadImages does its
 * work only when GameMidlet.currentLevel is 0. It loads two sheet images from paths decoded when
 * the class initialises, then slices them into Sprite arrays with newTiles and fillTiles. getTiles
 * maps a tile code to one of those arrays, so it returns null for every code until loadImages has
 * built them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Tiles implements TileTypes {
    //tile sprite sets
    public static Sprite[] arrowsA = null;
    public static Sprite[] arrowsB = null;
    public static Sprite[] blockTiles = null;
    public static Sprite[] crateTiles = null;
    public static Sprite[] crateTilesAlt = null;
    public static Sprite[] spikeTiles = null;
    public static Sprite[] playerTiles = null;
    public static Sprite[] ammoTiles = null;
    public static Sprite[] fuelTiles = null;
    public static Sprite[] idolTiles = null;
    public static Sprite[] targetTiles = null;
    public static Sprite[] gemTiles = null;
    public static Sprite[] keyTiles = null;
    public static Sprite[] shotTiles = null;
    public static Sprite[] rangeTilesA = null;
    public static Sprite[] rangeTilesB = null;
    public static Sprite[] flaggedTilesA = null;
    public static Sprite[] rareTiles = null;
    public static Sprite[] flaggedTilesB = null;
    public static Sprite[] groundTiles = null;
    public static Sprite[] rangeTilesC = null;
    public static Sprite[] boxTiles = null;
    public static Sprite[] tileSet = null;
    public static Sprite[] doorTiles = null;
    public static Sprite[] extraTiles = null;
    //tile sheet images
    static Image sheetA = null;
    static Image sheetB = null;
    static Image sheetC = null;

    /**
     * Both sheet paths are held as encoded literals that toChars and then decodeString turn into
     * strings at class initialisation; index 1 becomes sheetA and index 0 becomes sheetB.
     */
    private static String[] imagePaths = {
            decodeString(toChars("#\0343cg~\011q|fk")),
            decodeString(toChars("#\0126iki\011q|fk"))};

    //create new array of tiles.
    static Sprite[] newTiles(int quantity) {
        return new Sprite[quantity];
    }
    //add the specified amount of tiles to the designated array. draw the tiles from the specified image.
    static Sprite[] fillTiles(Sprite[] tileSet, Image image, int x, int y, int quantity) {
        // start becomes the index of the first null slot, so filled slots must form an unbroken
        // prefix. For playerTiles the first call fills slots 0 to 10 and the second starts at 11.
        int start = 0;
        for(int i = 0;i<tileSet.length;i++) {
            if(tileSet[i] != null) {
                start++;
                continue;
            }
            break;
        }
        // Each sprite takes the next sheet column, x plus its offset from start, on row y.
        // quantity must fit in the null slots left, or the write runs past the array end and
        // throws.
        for(int i = start;i<start+quantity;i++) {
            tileSet[i] = new Sprite(image, x+(i-start), y);
        }
        return tileSet;
    }
    //load the images on the first attempt, then create the image sets.
    public static void loadImages() {
        // On any other level the call changes nothing, and the static arrays keep what they held.
        if(GameMidlet.currentLevel == 0) {
            try {
                // An IOException is swallowed, which leaves that sheet at its previous value, null
                // on a first load, and slicing still goes ahead.
                sheetA = Image.createImage(imagePaths[1]);
                sheetB = Image.createImage(imagePaths[0]);
            }
            catch (IOException e) {
            }
            playerTiles = newTiles(18);
            // Together with the next call this fills all 18 slots: row 0 columns 0 to 10 go into
            // slots 0 to 10, then row 1 columns 0 to 6 go into slots 11 to 17.
            playerTiles = fillTiles(playerTiles, sheetA, 0, 0,11);
            playerTiles = fillTiles(playerTiles, sheetA, 0, 1,7);
            flaggedTilesB = newTiles(8);
            // The second call continues on the next row: slots 0 to 3 come from row 1 columns 7 to
            // 10, and slots 4 to 7 come from row 2 columns 0 to 3.
            flaggedTilesB = fillTiles(flaggedTilesB, sheetA, 7, 1,4);
            flaggedTilesB = fillTiles(flaggedTilesB, sheetA, 0, 2,4);
            rangeTilesA = newTiles(8);
            rangeTilesA = fillTiles(rangeTilesA, sheetA, 4, 2,7);
            rangeTilesA = fillTiles(rangeTilesA, sheetA, 0, 3,1);
            rangeTilesB = newTiles(8);
            rangeTilesB = fillTiles(rangeTilesB, sheetA, 1, 3,8);
            gemTiles = newTiles(1);
            gemTiles = fillTiles(gemTiles, sheetA, 9, 3,1);
            keyTiles = newTiles(1);
            keyTiles = fillTiles(keyTiles, sheetA, 10, 3,1);
            rareTiles = newTiles(6);
            rareTiles = fillTiles(rareTiles, sheetA, 0, 4,6);
            rangeTilesC = newTiles(8);
            rangeTilesC = fillTiles(rangeTilesC, sheetA, 6, 4,5);
            rangeTilesC = fillTiles(rangeTilesC, sheetA, 0, 5,3);
            spikeTiles = newTiles(6);
            spikeTiles = fillTiles(spikeTiles, sheetA, 3, 5,6);
            fuelTiles = newTiles(1);
            fuelTiles = fillTiles(fuelTiles, sheetA, 9, 5,1);
            ammoTiles = newTiles(1);
            ammoTiles = fillTiles(ammoTiles, sheetA, 10, 5,1);
            flaggedTilesA = newTiles(8);
            flaggedTilesA = fillTiles(flaggedTilesA, sheetA, 0, 6,8);
            extraTiles = newTiles(1);
            extraTiles = fillTiles(extraTiles, sheetA, 8, 6, 1);
            targetTiles = newTiles(1);
            targetTiles = fillTiles(targetTiles, sheetA, 9, 6,1);
            idolTiles = newTiles(1);
            idolTiles = fillTiles(idolTiles, sheetA, 10, 6,1);
            groundTiles = newTiles(1);
            groundTiles = fillTiles(groundTiles, sheetB, 0, 0,1);
            doorTiles = newTiles(2);
            doorTiles = fillTiles(doorTiles, sheetB, 1, 0,2);
            tileSet = newTiles(3);
            tileSet = fillTiles(tileSet, sheetB, 6, 2,3);
            boxTiles = newTiles(1);
            boxTiles = fillTiles(boxTiles, sheetB, 9, 2,1);
            shotTiles = newTiles(12);
            // Slot 0 comes from row 2 column 10, and the other 11 slots come from row 3 columns 0
            // to 10.
            shotTiles = fillTiles(shotTiles, sheetB, 10, 2,1);
            shotTiles = fillTiles(shotTiles, sheetB, 0, 3,11);
            // arrowsA, arrowsB, blockTiles, crateTiles and crateTilesAlt each get five slots,
            // filled one sprite per pass, so slot k of each set comes from the k-th pass. arrowsA,
            // for example, collects sheetB cells (8,0), (2,1), (7,1), (1,2) and last (3,0).
            arrowsA = newTiles(5);
            arrowsA = fillTiles(arrowsA, sheetB, 8, 0,1);

            arrowsB = newTiles(5);
            arrowsB = fillTiles(arrowsB, sheetB, 9, 0,1);

            blockTiles = newTiles(5);
            blockTiles = fillTiles(blockTiles, sheetB, 10, 0,1);

            crateTiles = newTiles(5);
            crateTiles = fillTiles(crateTiles, sheetB, 0, 1,1);
            crateTilesAlt = newTiles(5);
            crateTilesAlt = fillTiles(crateTilesAlt, sheetB, 1, 1,1);

            arrowsA = fillTiles(arrowsA, sheetB, 2, 1,1);
            arrowsB = fillTiles(arrowsB, sheetB, 3, 1,1);
            blockTiles = fillTiles(blockTiles, sheetB, 4, 1,1);
            crateTiles = fillTiles(crateTiles, sheetB, 5, 1,1);
            crateTilesAlt = fillTiles(crateTilesAlt, sheetB, 6, 1,1);

            arrowsA = fillTiles(arrowsA, sheetB, 7, 1,1);
            arrowsB = fillTiles(arrowsB, sheetB, 8, 1,1);
            blockTiles = fillTiles(blockTiles, sheetB, 9, 1,1);
            crateTiles = fillTiles(crateTiles, sheetB, 10, 1,1);
            crateTilesAlt = fillTiles(crateTilesAlt, sheetB, 0, 2,1);

            arrowsA = fillTiles(arrowsA, sheetB, 1, 2,1);

            arrowsB = fillTiles(arrowsB, sheetB, 2, 2,1);

            blockTiles = fillTiles(blockTiles, sheetB, 3, 2,1);

            crateTiles = fillTiles(crateTiles, sheetB, 4, 2,1);

            crateTilesAlt = fillTiles(crateTilesAlt, sheetB, 5, 2,1);


            // This last pass fills slot 4 of each five-slot set from row 0, columns 3 to 7.
            arrowsA = fillTiles(arrowsA, sheetB, 3, 0,1);

            arrowsB = fillTiles(arrowsB, sheetB, 4, 0,1);

            blockTiles = fillTiles(blockTiles, sheetB, 5, 0,1);

            crateTiles = fillTiles(crateTiles, sheetB, 6, 0,1);

            crateTilesAlt = fillTiles(crateTilesAlt, sheetB, 7, 0,1);
        }
    }
    //return the tile set with the specified mode.
    public static Sprite[] getTiles(byte mode) {
        // Codes strictly between 0 and tileLimit are single tile kinds matched one by one; every
        // other code is tested against the ranges below.
        if (mode > 0 && mode < Tiles.tileLimit) {
            if (mode == tileBlock) {
                return blockTiles;
            }
            // tileCrate maps to crateTilesAlt, while tileBomb maps to crateTiles.
            if (mode == tileCrate) {
                return crateTilesAlt;
            }
            if (mode == tileBomb) {
                return crateTiles;
            }
            if (mode == tileGround) {
                return groundTiles;
            }
            if (mode == tileBox) {
                return boxTiles;
            }
            if (mode == tileSpike) {
                return spikeTiles;
            }
            if (mode == tileAmmo) {
                return ammoTiles;
            }
            if (mode == tileFuel) {
                return fuelTiles;
            }
            if (mode == tileIdol) {
                return idolTiles;
            }
            if (mode == tileTarget) {
                return targetTiles;
            }
            if (mode == tileGem) {
                return gemTiles;
            }
            if (mode == tileKey) {
                return keyTiles;
            }
            if (mode == tileDoor) {
                return doorTiles;
            }
            if (mode == tileShot) {
                return shotTiles;
            }
        } else {
            // Every range uses strict bounds, so a code equal to rangeLow or rangeHigh falls in
            // none of these three ranges.
            if (tileLimit < mode && mode < rangeLow) {
                return rangeTilesC;
            }
            if (rangeLow < mode && mode < rangeHigh) {
                return rangeTilesA;
            }
            if (rangeHigh < mode && mode < tilePlayer) {
                // tileRareA is checked before the flag bits, so it gets rareTiles whatever bits it
                // carries. When both flagH and flagI are set, flagH wins.
                if(mode == tileRareA) {
                    return rareTiles;
                }
                if ((mode & flagH) > 0) {
                    return flaggedTilesA;
                }
                if ((mode & flagI) > 0) {
                    return flaggedTilesB;
                }
                return rangeTilesB;
            }
            if (mode == tilePlayer) {
                return playerTiles;
            }
        }
        // A code that matches no case, such as one below tileLimit that is not a listed kind, gets
        // null.
        return null;
    }
    //check if the tile passed is within range
    static boolean isRangeTile(byte mode) {
        return (rangeLow < mode && mode < rangeHigh);
    }

    // convert a string to a character array, flipping the first character of very short strings
    private static char[] toChars(String str)
    {
        char[] utf16Chars = str.toCharArray();

        // Only strings shorter than two characters have their first character XORed with 0x8. Both
        // path literals are longer, so they pass through unchanged.
        if (2 > utf16Chars.length)
            utf16Chars[0] = (char)(utf16Chars[0] ^ 0x8);

        return utf16Chars;
    }

    // decode a character array with a repeating xor key into a string
    private static String decodeString(char[] utf16Chars)
    {
        // Each character is XORed with a key chosen by its index modulo 5, cycling 0xc, 0x7a,
        // 0x5f, 0xc, 0x8. Index 7, for example, gives 7 % 5 = 2 and so key 0x5f. The array is
        // changed in place before it is wrapped in a String.
        for (int i = 0, length = utf16Chars.length; length > i; ++i)
        {
            utf16Chars[i] =
                    (char)(utf16Chars[i] ^ 
                            (i % 5 == 0 ? 0xc : 
                            i % 5 == 1 ? 0x7a : 
                            i % 5 == 2 ? 0x5f : 
                            i % 5 == 3 ? 0xc : 0x8));
        }

        return new String(utf16Chars);
    }
}
