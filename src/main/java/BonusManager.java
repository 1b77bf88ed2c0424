/*
 * Draws bonus icons onto board cells and keeps bonus bits up to date in the grids shared through
 * GameLoop. drawBomb and drawQuake paint the bonus background sprite at a cell. They then clip to
 * that cell and slide an icon strip sideways so that one frame shows, choosing the frame from bits
 * in GameLoop.boardCells. drawQuake also shifts the icon by a pixel offset. spreadFlags copies two
 * bits of GameLoop.boardFlags from marked cells to neighbours whose boardCells entry has none of a
 * blocking mask set. loadImages must run before either draw method, since both pass the loaded
 * images straight to drawImage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BonusManager {
    /**
     * Icon images filled by loadImages. The bomb and quake images are used as horizontal strips
     * whose frames sit cellWidth+1 pixels apart, with frame 0 at the left edge.
     */
    static Image imageX2;
    static Image imageX3;
    static Image imageMulticolor;
    static Image imageBomb;
    static Image imageQuake;
    static Image imageTimeMove;
    public static int bonusCount;
    public static boolean isActive;
    public static boolean isSpreading;
    public static boolean doubleScore;
    public static boolean tripleScore;
    
    /**
     * Paints the bomb icon for the cell at row, column, whose corner is at boardOriginX +
     * column*cellWidth, boardOriginY + row*cellHeight. The frame comes from the first test below
     * that matches, so a cell with several bits set shows only the earliest match. The Graphics
     * clip is left set to this cell, so later drawing by the caller is clipped unless it resets
     * the clip. Row and column must lie inside boardCells, or the array access throws.
     */
    public static void drawBomb(Graphics g, int row, int column) {
        // Selects index 1 on the shared background sprite before painting it 2 pixels left of and
        // 1 pixel above the cell corner; the index stays set on that shared sprite after this
        // call.
        GameLoop.bonusBackSprite.sequenceIndex = 1;
        GameLoop.bonusBackSprite.paint(g, GameLoop.boardOriginX + column * GameLoop.cellWidth - 2, GameLoop.boardOriginY + row * GameLoop.cellHeight - 1);
        // A cell with bit 8 or bit 64 takes the else branch and shows frame 0; the other frames
        // are reached only when both bits are clear, and if none of the tested bits match, only
        // the background is drawn and the clip is left unchanged.
        if ((((GameLoop.boardCells[row][column] & 8) != 8) && ((GameLoop.boardCells[row][column] & 64) != 64))) {
            if ((GameLoop.boardCells[row][column] & 32) == 32) {
                // The clip is a square of side cellWidth+1 at the cell corner, and the strip is
                // drawn k*(cellWidth+1) pixels to its left so that only frame k falls inside the
                // clip. With cellWidth 16 and bit 32, the strip starts 17 pixels left, so its
                // pixels 17 to 33 show, which is frame 1.
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageBomb,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - (GameLoop.cellWidth + 1), 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight,
                        0);
            } else if (( GameLoop.boardCells[row][column] & 1024) == 1024) {
                // Bit 1024 selects frame 2; with cellWidth 16 the strip is shifted 34 pixels left.
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageBomb,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - 2 * (GameLoop.cellWidth + 1), 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight,
                        0);
            } else if (( GameLoop.boardCells[row][column] & 4) == 4 || (GameLoop.boardCells[row][column] & 512) == 512) {
                // Bits 4 and 512 share frame 3, in the same way that 1 and 16 share frame 4, 2 and
                // 256 share frame 5, and 128 alone gives frame 6.
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageBomb,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - 3 * (GameLoop.cellWidth + 1), 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight,
                        0);
            } else if (( GameLoop.boardCells[row][column] & 1) == 1 || (GameLoop.boardCells[row][column] & 16) == 16) {
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageBomb,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - 4 * (GameLoop.cellWidth + 1), 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight,
                        0);
            } else if (( GameLoop.boardCells[row][column] & 2) == 2 || (GameLoop.boardCells[row][column] & 256) == 256) {
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageBomb,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - 5 * (GameLoop.cellWidth + 1), 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight,
                        0);
            } else if (( GameLoop.boardCells[row][column] & 128) == 128) {
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageBomb,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - 6 * (GameLoop.cellWidth + 1), 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight,
                        0);
            }
        } else {
            // Frame 0 needs no shift, so the left edge of the strip sits on the cell corner.
            g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
            g.drawImage(imageBomb,
                    GameLoop.boardOriginX + column * GameLoop.cellWidth, 
                    GameLoop.boardOriginY + row * GameLoop.cellHeight,
                    0);
        }
    }
    /**
     * Selects frames and clips exactly as drawBomb does, but with imageQuake, and offsetX and
     * offsetY move both the clip and the icon. The background sprite is painted without the
     * offsets, so only the icon moves relative to the cell. With offsetX 3, the icon and its clip
     * window both sit 3 pixels to the right, so the same frame stays visible.
     */
    public static void drawQuake(Graphics g, int row, int column, int offsetX, int offsetY) {
        GameLoop.bonusBackSprite.sequenceIndex = 1;
        GameLoop.bonusBackSprite.paint(g, GameLoop.boardOriginX + column * GameLoop.cellWidth - 2, GameLoop.boardOriginY + row * GameLoop.cellHeight - 1);
        if ((((GameLoop.boardCells[row][column] & 8) != 8) && ((GameLoop.boardCells[row][column] & 64) != 64))) {
            if ((GameLoop.boardCells[row][column] & 32) == 32) {
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth + offsetX, GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageQuake,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - (GameLoop.cellWidth + 1) + offsetX, 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY,
                        0);
            } else if (( GameLoop.boardCells[row][column] & 1024) == 1024) {
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth + offsetX, GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageQuake,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - 2 * (GameLoop.cellWidth + 1) + offsetX, 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY,
                        0);
            } else if (( GameLoop.boardCells[row][column] & 4) == 4 || (GameLoop.boardCells[row][column] & 512) == 512) {
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth + offsetX, GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageQuake,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - 3 * (GameLoop.cellWidth + 1) + offsetX, 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY,
                        0);
            } else if (( GameLoop.boardCells[row][column] & 1) == 1 || (GameLoop.boardCells[row][column] & 16) == 16) {
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth + offsetX, GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageQuake,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - 4 * (GameLoop.cellWidth + 1) + offsetX, 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY,
                        0);
            } else if (( GameLoop.boardCells[row][column] & 2) == 2 || (GameLoop.boardCells[row][column] & 256) == 256) {
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth + offsetX, GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageQuake,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - 5 * (GameLoop.cellWidth + 1) + offsetX, 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY,
                        0);
            } else if (( GameLoop.boardCells[row][column] & 128) == 128) {
                g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth + offsetX, GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
                g.drawImage(imageQuake,
                        GameLoop.boardOriginX + column * GameLoop.cellWidth - 6 * (GameLoop.cellWidth + 1) + offsetX, 
                        GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY,
                        0);
            }
        } else {
            g.setClip(GameLoop.boardOriginX + column * GameLoop.cellWidth + offsetX, GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY, GameLoop.cellWidth + 1, GameLoop.cellWidth + 1);
            g.drawImage(imageQuake,
                    GameLoop.boardOriginX + column * GameLoop.cellWidth + offsetX, 
                    GameLoop.boardOriginY + row * GameLoop.cellHeight + offsetY,
                    0);
        }
    }
    /**
     * True only when bit 33554432 is set in the cell's boardCells entry; all other bits are
     * ignored.
     */
    public static boolean isWildcard(int row, int column) {
        if ((GameLoop.boardCells[row][column] & 33554432) == 33554432) {
            return true;
        }
        return false;
    }
    // Spreads flag bits to free neighbouring cells (all eight directions)
    public static void spreadFlags() {
        // Scans rows 10 down to 0 and columns 12 down to 0, so both grids must be at least 11 rows
        // by 13 columns, and the neighbour limits column<=11 and row<=9 match those bounds. A
        // neighbour flagged above or to the left is visited later in the same call, but it spreads
        // further only if its boardCells entry also holds bit 16777216.
        for (int row = 10; row >= 0; row--) {
            for (int column = 12; column >= 0; column--) {
                // A cell is a source only when boardCells holds bit 16777216 and boardFlags holds
                // bit 65536; the first test reads boardCells, while all writes go to boardFlags.
                if (( GameLoop.boardCells[row][column] & 16777216) == 16777216 && ( GameLoop.boardFlags[row][column] & 65536) == 65536) {
                    if (column >= 1) {
                        // A neighbour is marked only when its boardCells entry shares no bit with
                        // 9568256. Marking ORs both bits into boardFlags, so other flag bits are
                        // kept and marking an already marked cell changes nothing.
                        if (( GameLoop.boardCells[row][column - 1] & 9568256) == 0) {
                            GameLoop.boardFlags[row][column - 1] = GameLoop.boardFlags[row][column - 1] | 65536;
                            GameLoop.boardFlags[row][column - 1] = GameLoop.boardFlags[row][column - 1] | 16777216;
                        }
                    }
                    if (column <= 11) {
                        if (( GameLoop.boardCells[row][column + 1] & 9568256) == 0) {
                            GameLoop.boardFlags[row][column + 1] = GameLoop.boardFlags[row][column + 1] | 65536;
                            GameLoop.boardFlags[row][column + 1] = GameLoop.boardFlags[row][column + 1] | 16777216;
                        }
                    }
                    if (row >= 1) {
                        if (( GameLoop.boardCells[row - 1][column] & 9568256) == 0) {
                            GameLoop.boardFlags[row - 1][column] = GameLoop.boardFlags[row - 1][column] | 65536;
                            GameLoop.boardFlags[row - 1][column] = GameLoop.boardFlags[row - 1][column] | 16777216;
                        }
                    }
                    if (row <= 9) {
                        if (( GameLoop.boardCells[row + 1][column] & 9568256) == 0) {
                            GameLoop.boardFlags[row + 1][column] = GameLoop.boardFlags[row + 1][column] | 65536;
                            GameLoop.boardFlags[row + 1][column] = GameLoop.boardFlags[row + 1][column] | 16777216;
                        }
                    }
                    if (column >= 1 && row >= 1) {
                        if (( GameLoop.boardCells[row - 1][column - 1] & 9568256) == 0) {
                            GameLoop.boardFlags[row - 1][column - 1] = GameLoop.boardFlags[row - 1][column - 1] | 65536;
                            GameLoop.boardFlags[row - 1][column - 1] = GameLoop.boardFlags[row - 1][column - 1] | 16777216;
                        }
                    }
                    if (column <= 11 && row >= 1) {
                        if (( GameLoop.boardCells[row - 1][column + 1] & 9568256) == 0) {
                            GameLoop.boardFlags[row - 1][column + 1] = GameLoop.boardFlags[row - 1][column + 1] | 65536;
                            GameLoop.boardFlags[row - 1][column + 1] = GameLoop.boardFlags[row - 1][column + 1] | 16777216;
                        }
                    }
                    // The two lower diagonal checks use unbraced ifs; each outer condition still
                    // governs only the inner if and its block.
                    if (column >= 1 && row <= 9)
                        if (( GameLoop.boardCells[row + 1][column - 1] & 9568256) == 0) {
                            GameLoop.boardFlags[row + 1][column - 1] = GameLoop.boardFlags[row + 1][column - 1] | 65536;
                            GameLoop.boardFlags[row + 1][column - 1] = GameLoop.boardFlags[row + 1][column - 1] | 16777216;
                        }
                    if (column <= 11 && row <= 9)
                        if (( GameLoop.boardCells[row + 1][column + 1] & 9568256) == 0) {
                            GameLoop.boardFlags[row + 1][column + 1] = GameLoop.boardFlags[row + 1][column + 1] | 65536;
                            GameLoop.boardFlags[row + 1][column + 1] = GameLoop.boardFlags[row + 1][column + 1] | 16777216;
                        }
                }
            }
        }
    }
    /**
     * Builds each resource path from the prefix, a name and the suffix, for example
     * "/bonus_bomb.png". Creation stops at the first image that fails: fields assigned before it
     * keep their new images, later fields keep what they held, and the exception does not reach
     * the caller.
     */
    public static void loadImages() {
        String FILE_PREFIX = "/bonus_";
        String FILE_POSTFIX = ".png";
        try {
            imageX2 = Image.createImage(FILE_PREFIX + "x2" + FILE_POSTFIX);
            imageX3 = Image.createImage(FILE_PREFIX + "x3" + FILE_POSTFIX);
            imageMulticolor = Image.createImage(FILE_PREFIX + "multicolor" + FILE_POSTFIX);
            imageBomb = Image.createImage(FILE_PREFIX + "bomb" + FILE_POSTFIX);
            imageQuake = Image.createImage(FILE_PREFIX + "quake" + FILE_POSTFIX);
            imageTimeMove = Image.createImage(FILE_PREFIX + "time_move" + FILE_POSTFIX);
        } catch(Exception e) {}
    }
}
