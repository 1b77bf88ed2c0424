/*
 * Draws every screen of the game onto a MIDP Graphics, picking what to draw from
 * GameLoop.getGameState() and reading nearly all layout, image and board data from static fields
 * of GameLoop, GameScreen, GameInit, MenuLayout and BonusManager. paint is the single entry point:
 * it routes to one private drawer per screen, and those drawers share drawBackground,
 * drawScrollArrows, drawDialogButtons and drawSprites. The play screen (state 12) is layered:
 * static floor tiles go into GameLoop.offscreenImage only when GameLoop.boardRedrawNeeded is set,
 * and then pieces, cursor, effects and timer are drawn over a copy of that image every frame.
 * Several screens skip repainting unless GameLoop.repaintNeeded is set, and they clear that flag
 * themselves once they have drawn. The selection offsets in this class (menuOffset, listOffset,
 * helpOffset and their selected indices) are read here and must stay inside the arrays and
 * property keys they index.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static state and static methods, so there is a single shared set of scroll positions
 * and a single renderer for the whole application.
 */
public final class ScreenRenderer {
    /**
     * Absolute index, counted from the start of GameMenu.actions, of the highlighted menu item;
     * drawMenu highlights the row where menuOffset + i equals this value.
     */
    static int menuIndex = 0;
    /**
     * Absolute index of the highlighted row on the options screen (state 10), compared with
     * listOffset + i in drawListScreen.
     */
    static int selectedIndex = 0;
    /**
     * Absolute index of the highlighted help row in state 8, compared with helpOffset + i.
     */
    static int selectedHelpIndex = 0;
    /**
     * Index of the first visible menu row within GameMenu.actions; menuOffset + row count must not
     * run past the end of that array.
     */
    static int menuOffset = 0;
    /**
     * First visible entry of GameLoop.optionStrings on the options screen; listOffset +
     * optionVisibleCount must stay within that array.
     */
    static int listOffset = 0;
    /**
     * First visible help row; row n on screen reads the property "help" + (helpOffset + n + 1), so
     * the keys are 1-based.
     */
    static int helpOffset = 0;
    /**
     * Lines drawn by GameLoop.textFont.drawList in state 16; the Vector has to be filled before
     * that state repaints.
     */
    public static Vector textLines = null;
    public static int focusIndex = -1;
    /**
     * Lines drawn by GameLoop.textFont.drawList in the state 9 info screen.
     */
    public static Vector infoLines = null;
    // manifest attribute, system property and URL scheme names
    static byte[] keyBytes1 = {'M', 'I', 'D', 'l', 'e', 't', '-', 'V', 'e', 'n', 'd', 'o', 'r'};
    static byte[] keyBytes2 = {'M', 'i', 'c', 'r', 'o', 'E', 'd', 'i', 't', 'i', 'o', 'n', '.', 'V', 'e', 'r', 's', 'i', 'o', 'n'};
    static byte[] keyBytes3 = {'M', 'i', 'c', 'r', 'o', 'E', 'd', 'i', 't', 'i', 'o', 'n', '.', 'S', 'D', 'K'};
    static byte[] keyBytes4 = {'m', 'i', 'c', 'r', 'o', 'e', 'd', 'i', 't', 'i', 'o', 'n', '.', 'p', 'l', 'a', 't', 'f', 'o', 'r', 'm'};
    static byte[] keyBytes6 = {'M', 'I', 'D', 'l', 'e', 't', '-', 'V', 'e', 'r', 's', 'i', 'o', 'n'};
    static byte[] keyBytes7 = {'M', 'I', 'D', 'l', 'e', 't', '-', 'C', 'L', 'D', 'C'};
    static byte[] keyBytes8 = {'M', 'I', 'D', 'l', 'e', 't', '-', 'J', 'a', 'r', '-', 'S', 'i', 'z', 'e'};
    static byte[] keyBytes9 = {'M', 'I', 'D', 'l', 'e', 't', '-', 'J', 'a', 'r', '-', 'U', 'R', 'L'};
    static byte[] keyBytes10 = {'M', 'I', 'D', 'l', 'e', 't', '-', 'M', 'I', 'D', 'P'};
    /**
     * These arrays are filled in the static block below; static field initializers and static
     * blocks run in textual order, so they are ready before any later initializer runs.
     */
    static byte[] keyBytes5;
    static byte[] manifestPath;
    static byte[] keyBytes11;
    static byte[] keyBytes12;
    static byte[] keyBytes13;
    static {
        // Character literals become their ASCII byte values, so each array holds the bytes of the
        // text it spells.
        keyBytes5 = new byte[]{'M', 'I', 'D', 'l', 'e', 't', '-', 'H', 'e', 'a', 'p', '-', 'S', 'i', 'z', 'e'};
        manifestPath = new byte[]{'/', 'M', 'E', 'T', 'A', '-', 'I', 'N', 'F', '/', 'M', 'A', 'N', 'I', 'F', 'E', 'S', 'T', '.', 'M', 'F'};
        keyBytes11 = new byte[]{'f', 'i', 'l', 'e', ':', '/', '/'};
        keyBytes12 = new byte[]{'h', 't', 't', 'p', ':', '/', '/'};
        keyBytes13 = new byte[]{'h', 't', 't', 'p', 's', ':', '/', '/'};
    }
    /**
     * Only state 9 reads this field in the shown code: a value above zero switches that screen to
     * labels[12]/labels[9] soft keys. With the negative value set here, the other branch runs.
     */
    static long expiryValue = -57685L;
    /**
     * Built from the byte arrays using the platform default charset; because every byte is plain
     * ASCII, the resulting strings match the literals letter for letter.
     */
    public static final String[] keyNames = {new String(keyBytes1), new String(keyBytes4), new String(keyBytes8), new String(keyBytes9)};
    /**
     * Each element is randomValue() halved. randomValue lies in 3737..4681, so each offset lies in
     * 1868..2340, and a new set is drawn each time the class is loaded.
     */
    static int[] offsets = {randomValue() >> 1, randomValue() >> 1, randomValue() >> 1, randomValue() >> 1};
    public static String vendorName;
    public static String versionName;
    public static String sizeText;
    public static String urlText;
    public static boolean flagActive = false;

    /**
     * Entry point for one frame. It does nothing with a null Graphics, shows the no-flip image
     * when the orientation is wrong after the start-up screens, and otherwise dispatches on the
     * game state. Unknown states draw nothing.
     */
    public static void paint(Graphics g) {
        if (g == null) {
            return;
        }
        // The orientation guard only applies to states above 4. The logo and intro states 3 and 4
        // still paint normally, and state 5 falls under the guard.
        if (GameLoop.wrongOrientation && GameLoop.getGameState() > 4) {
            if (GameLoop.splashImage == null) {
                try {
                    // The image is loaded lazily on the first wrong-orientation frame. If loading
                    // fails, the exception is swallowed and splashImage stays null, so the next
                    // wrong-orientation frame tries again.
                    GameLoop.splashImage = Image.createImage("/noflip.png");
                    Thread.sleep(50L);
                } catch (Throwable t) {
                }
            }
            // The screen is cleared to black before drawing so that leftover pixels from the
            // previous screen do not show around the image.
            int w = GameMidlet.mainScreen.getWidth();
            int h = GameMidlet.mainScreen.getHeight();
            g.setClip(0, 0, w, h);
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            try {
                // Anchor 3 is HCENTER | VCENTER, so the image is centred on (w/2, h/2). A null
                // image makes drawImage throw, and the catch swallows it, which leaves only the
                // black screen.
                g.drawImage(GameLoop.splashImage, w >> 1, h >> 1, 3);
            } catch (Throwable t) {
            }
            return;
        }
        // Incremented only for frames that pass the orientation guard, so frames spent showing the
        // no-flip image are not counted.
        GameLoop.frameCount++;

        switch (GameLoop.getGameState()) {
            case 3:
            case 4:
            case 5:
                {
                    // When logoCounter reaches 19, the whole screen is filled white in place of
                    // any logo. The break leaves the switch, and nothing follows it, so the effect
                    // is the same as returning.
                    if (GameLoop.logoCounter == 19) {
                        g.setColor(16777215);
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        break;
                    }
                    // These logo screens use the real canvas size, while other branches use
                    // GameScreen.screenWidth/screenHeight.
                    int w = GameMidlet.mainScreen.getWidth();
                    int h = GameMidlet.mainScreen.getHeight();
                    switch (GameLoop.getGameState()) {
                        case 3:
                            g.setColor(AppProperties.getIntProperty("ProvColor", 16777215));
                            g.setClip(0, 0, w, h);
                            g.fillRect(0, 0, w, h);
                            // Subtraction binds tighter than >>, so w - imgW >> 1 means (w - imgW)
                            // / 2, the left edge that centres the image. For w = 240 and a
                            // 100-pixel logo this gives 70.
                            g.drawImage(GameLoop.logoImage, w - GameLoop.logoImage.getWidth() >> 1, h - GameLoop.logoImage.getHeight() >> 1, 0);
                            break;
                        case 4:
                            g.drawImage(GameLoop.introImage, 0, 0, 0);
                            // The alternate horizontal logo is used only when the orientation is
                            // wrong and that image exists; otherwise the normal logo is centred
                            // over the intro picture.
                            if (GameLoop.wrongOrientation && GameLoop.logoHorImage != null) {
                                g.drawImage(GameLoop.logoHorImage, w - GameLoop.logoHorImage.getWidth() >> 1, h - GameLoop.logoHorImage.getHeight() >> 1, 0);
                            } else {
                                g.drawImage(GameLoop.logoImage, w - GameLoop.logoImage.getWidth() >> 1, h - GameLoop.logoImage.getHeight() >> 1, 0);
                            }
                            break;
                        case 5:
                            g.drawImage(GameLoop.introImage, 0, 0, 0);
                            g.drawImage(GameLoop.menuTitleImage, GameScreen.screenWidth - GameLoop.menuTitleImage.getWidth() >> 1, GameScreen.screenHeight - GameLoop.menuTitleImage.getHeight() >> 1, 0);
                            break;
                    }
                    // The return skips the rest of paint. A state 3–5 frame therefore does nothing
                    // after drawing the logo.
                    return;
                }
            case 6:
                drawMenu(g);
                break;
            case 7:
                drawScores(g);
                break;
            case 8:
                {
                    drawBackground(g);
                    drawDialogButtons(g, GameLoop.labels[8], GameLoop.labels[7]);
                    drawScrollArrows(g, 2);
                    // Help rows start at helpY and are spaced textLineHeight + 3 apart. Each row
                    // is centred in the board area using leftArtWidth + (boardAreaWidth -
                    // textWidth) / 2.
                    int y = GameLoop.helpY;
                    for (int i = 0; i < GameLoop.helpVisibleCount; i++) {
                        String s = AppProperties.getProperty("help" + (helpOffset + i + 1));
                        GameLoop.textFont.drawString(g, s, GameLoop.leftArtWidth + (GameLoop.boardAreaWidth - GameLoop.textFont.getStringWidth(s) >> 1), y + 1, 20);
                        // The selected row gets a rounded frame: four 7×7 clip windows each show
                        // one corner of menuCircleImage, and then lines join them. Drawing the
                        // image 8 pixels up or left makes the clip reveal the image region
                        // starting at (0,8), (8,0) or (8,8), so that image holds four 7-pixel
                        // corners on an 8-pixel pitch.
                        if (helpOffset + i == selectedHelpIndex) {
                            int x1 = GameLoop.leftArtWidth + (GameLoop.boardAreaWidth - GameLoop.textFont.getStringWidth(s) >> 1) - 5;
                            int y1 = y;
                            g.setClip(x1, y1, 7, 7);
                            g.drawImage(GameLoop.menuCircleImage, x1, y1, 0);
                            y1 = y + (GameLoop.textLineHeight + 2) - 7;
                            g.setClip(x1, y1, 7, 7);
                            g.drawImage(GameLoop.menuCircleImage, x1, y1 - 8, 0);
                            // x2 is the left edge of the right-hand corners, mirrored from x1
                            // across the screen width less 8. With screenWidth 176 and x1 40, x2
                            // is 128 and the right frame line sits at x2 + 6 = 134.
                            int x2 = GameScreen.screenWidth - x1 - 8;
                            y1 = y;
                            g.setClip(x2, y1, 7, 7);
                            g.drawImage(GameLoop.menuCircleImage, x2 - 8, y1, 0);
                            y1 = y + (GameLoop.textLineHeight + 2) - 7;
                            g.setClip(x2, y1, 7, 7);
                            g.drawImage(GameLoop.menuCircleImage, x2 - 8, y1 - 8, 0);
                            // The clip is reset to the full screen before the joining lines are
                            // drawn; otherwise they would be cut to the last 7×7 corner window.
                            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                            g.setColor(16271392);
                            g.drawLine(x1, y + 7, x1, y + (GameLoop.textLineHeight + 2) - 7);
                            g.drawLine(x2 + 6, y + 7, x2 + 6, y + (GameLoop.textLineHeight + 2) - 7);
                            g.drawLine(x1 + 6, y, x2, y);
                            g.drawLine(x1 + 6, y + GameLoop.textLineHeight + 1, x2, y + GameLoop.textLineHeight + 1);
                        }
                        // The frame is textLineHeight + 2 tall, and rows advance by textLineHeight
                        // + 3, which leaves a one-pixel gap between adjacent frames.
                        y += GameLoop.textLineHeight + 3;
                    }
                    // Seasonal backdrop sprites are drawn last, over the text. They appear only
                    // when featureFlags bit 1 is set.
                    drawSprites(g);
                    break;
                }
            case 9:
                {
                    // The background, soft keys and text are redrawn only when repaintNeeded is
                    // set, and the flag is cleared afterwards. The scroll arrows below repaint on
                    // every frame so that their blink can change without a full redraw.
                    if (GameLoop.repaintNeeded) {
                        drawBackground(g);
                        String left = GameLoop.labels[10];
                        String right = GameLoop.labels[7];
                        // With expiryValue above zero, the right key shows labels[9], and the left
                        // key shows labels[12] only while flagActive is set; otherwise the left
                        // key is hidden by passing null.
                        if (expiryValue > 0L) {
                            if (flagActive) left = GameLoop.labels[12];
                            else left = null;
                            right = GameLoop.labels[9];
                        } else {
                            // Otherwise the left key switches from labels[10] to labels[11] only
                            // when the property WJ is "1" and sound is enabled.
                            if (AppProperties.getProperty("WJ").equals("1") && GameLoop.soundEnabled) {
                                left = GameLoop.labels[11];
                            }
                        }
                        drawDialogButtons(g, left, right);
                        GameLoop.textFont.drawList(infoLines, GameLoop.textAreaHeight, g);
                        GameLoop.repaintNeeded = false;
                    }
                    drawScrollArrows(g, 2);
                    break;
                }
            case 10:
                drawListScreen(g);
                break;
            case 11:
                drawBoard(g);
                break;
            case 12:
                {
                    // The offscreen image caches the static layer (background, HUD and floor
                    // tiles). It is rebuilt only when boardRedrawNeeded is set, so code that
                    // changes the floor or HUD must set that flag.
                    if (GameLoop.boardRedrawNeeded) {
                        Graphics og = GameLoop.offscreenImage.getGraphics();
                        drawBackgroundImage(og);
                        drawHud(og);
                        drawTiles(og);
                        GameLoop.boardRedrawNeeded = false;
                    }
                    if (GameLoop.offscreenImage != null) {
                        // A copy of the cached layer replaces the whole previous frame, so
                        // everything drawn after this line has to be drawn again on every frame.
                        g.drawImage(GameLoop.offscreenImage, 0, 0, 0);
                    }
                    drawSprites(g);
                    drawGrid(g);
                    // Score popups are left out while a bomb is active.
                    if (!GameLoop.bombActive) {
                        drawPopups(g);
                    }
                    // In cursor mode 0 the cursor image's top-left corner sits at the centre of
                    // the cursor cell. For example, origin (10,30), cell 20×20, column 3 and row 2
                    // give (80, 80).
                    if (GameLoop.cursorMode == 0) {
                        int cx = GameLoop.boardOriginX + GameLoop.cursorColumn * GameLoop.cellWidth + GameLoop.cellWidth / 2;
                        int cy = GameLoop.boardOriginY + GameLoop.cursorRow * GameLoop.cellHeight + GameLoop.cellHeight / 2;
                        g.setClip(cx, cy, GameLoop.cursorImage.getWidth(), GameLoop.cursorImage.getHeight());
                        g.drawImage(GameLoop.cursorImage, cx, cy, 0);
                    } else if (GameLoop.cursorMode == 1) {
                        // In cursor mode 1 the broom image is drawn at fixed offsets from the cell
                        // centre, so most of it sits above the cell. Other modes draw no cursor.
                        int x = GameLoop.boardOriginX + GameLoop.cursorColumn * GameLoop.cellWidth + GameLoop.cellWidth / 2 - 9;
                        int y = GameLoop.boardOriginY + GameLoop.cursorRow * GameLoop.cellHeight + GameLoop.cellHeight / 2 - 66;
                        g.setClip(x, y, GameLoop.broomImage.getWidth(), GameLoop.broomImage.getHeight());
                        g.drawImage(GameLoop.broomImage, x, y, 0);
                    }
                    // Effects and the timer come last, so break animations cover pieces and the
                    // timer stays readable over everything.
                    drawEffects(g);
                    drawTimer(g);
                    break;
                }
            case 13:
                HelpScreen.paint(g);
                break;
            case 15:
                drawFrame(g);
                break;
            case 16:
                {
                    if (GameLoop.repaintNeeded) {
                        drawBackground(g);
                        drawDialogButtons(g, GameLoop.labels[10], GameLoop.labels[7]);
                        GameLoop.textFont.drawList(textLines, GameLoop.textAreaHeight, g);
                        GameLoop.repaintNeeded = false;
                    }
                    drawScrollArrows(g, 2);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Draws the shared menu frame: top art, title centred in the board area and resting on
     * topArtHeight, bottom art, left and right side art below the top piece, and then a solid fill
     * over the board area where text goes.
     */
    private static void drawBackground(Graphics g) {
        g.drawImage(GameLoop.menuBack1Image, 0, 0, 0);
        g.drawImage(GameLoop.menuTitleImage, GameLoop.leftArtWidth + (GameLoop.boardAreaWidth - GameLoop.menuTitleImage.getWidth() >> 1), GameLoop.topArtHeight - GameLoop.menuTitleImage.getHeight(), 0);
        g.drawImage(GameLoop.menuBack3Image, 0, GameScreen.screenHeight - GameLoop.menuBack3Image.getHeight(), 0);
        g.drawImage(GameLoop.menuBack2LeftImage, 0, GameLoop.menuBack1Image.getHeight(), 0);
        g.drawImage(GameLoop.menuBack2RightImage, GameScreen.screenWidth - GameLoop.menuBack2RightImage.getWidth(), GameLoop.menuBack1Image.getHeight(), 0);
        g.setColor(16514300);
        g.fillRect(GameLoop.leftArtWidth, GameLoop.topArtHeight, GameLoop.boardAreaWidth, GameLoop.boardAreaHeight);
    }

    /**
     * Both arrow cache slots are cleared before any arrow is drawn. The up arrow uses sequence 0
     * or 1 and the down arrow uses 2 or 3, with the odd value picked when the matching blink flag
     * is set. An arrow is drawn only while that direction can scroll.
     */
    private static int drawScrollArrows(Graphics g, int flag) {
        GameScreen.clearCache(2);
        GameScreen.clearCache(3);
        if (GameLoop.canScrollUp) {
            GameLoop.arrowSprite.sequenceIndex = GameLoop.upArrowBlink ? 1 : 0;
            GameLoop.arrowSprite.paint(g, GameLoop.arrowX, GameLoop.topArrowY);
        }
        if (GameLoop.canScrollDown) {
            GameLoop.arrowSprite.sequenceIndex = GameLoop.downArrowBlink ? 3 : 2;
            GameLoop.arrowSprite.paint(g, GameLoop.arrowX, GameLoop.bottomArrowY);
        }
        return 2;
    }

    /**
     * Options screen: each visible option string gets an on/off suffix, is centred, and has the
     * same corner-and-line selection frame as the help and menu screens.
     */
    private static void drawListScreen(Graphics g) {
        drawBackground(g);
        drawDialogButtons(g, GameLoop.labels[1], GameLoop.labels[7]);
        drawScrollArrows(g, 2);
        int y = GameLoop.optionsY;
        for (int i = 0; i < GameLoop.optionVisibleCount; i++) {
            String s = GameLoop.optionStrings[listOffset + i];
            // Absolute indices 0–3 read featureFlags bits 1, 2, 4 and 8, which are the bits that
            // enable backdrop sprites, glints, break effects and score popups elsewhere in this
            // class. Index 4 reads Config.soundOn, and higher indices get no suffix.
            switch (listOffset + i) {
                case 0:
                    if ((GameLoop.featureFlags & 1) == 1) {
                        s += " (" + GameLoop.onText + ")";
                    } else {
                        s += " (" + GameLoop.offText + ")";
                    }
                    break;
                case 1:
                    if ((GameLoop.featureFlags & 2) == 2) {
                        s += " (" + GameLoop.onText + ")";
                    } else {
                        s += " (" + GameLoop.offText + ")";
                    }
                    break;
                case 2:
                    if ((GameLoop.featureFlags & 4) == 4) {
                        s += " (" + GameLoop.onText + ")";
                    } else {
                        s += " (" + GameLoop.offText + ")";
                    }
                    break;
                case 3:
                    if ((GameLoop.featureFlags & 8) == 8) {
                        s += " (" + GameLoop.onText + ")";
                    } else {
                        s += " (" + GameLoop.offText + ")";
                    }
                    break;
                case 4:
                    if (Config.soundOn) {
                        s += " (" + GameLoop.onText + ")";
                    } else {
                        s += " (" + GameLoop.offText + ")";
                    }
                    break;
            }
            GameLoop.textFont.drawString(g, s, GameLoop.leftArtWidth + (GameLoop.boardAreaWidth - GameLoop.textFont.getStringWidth(s) >> 1), y + 1, 20);
            if (listOffset + i == selectedIndex) {
                int x1 = GameLoop.leftArtWidth + (GameLoop.boardAreaWidth - GameLoop.textFont.getStringWidth(s) >> 1) - 5;
                int y1 = y;
                g.setClip(x1, y1, 7, 7);
                g.drawImage(GameLoop.menuCircleImage, x1, y1, 0);
                y1 = y + (GameLoop.textLineHeight + 2) - 7;
                g.setClip(x1, y1, 7, 7);
                g.drawImage(GameLoop.menuCircleImage, x1, y1 - 8, 0);
                int x2 = GameScreen.screenWidth - x1 - 8;
                y1 = y;
                g.setClip(x2, y1, 7, 7);
                g.drawImage(GameLoop.menuCircleImage, x2 - 8, y1, 0);
                y1 = y + (GameLoop.textLineHeight + 2) - 7;
                g.setClip(x2, y1, 7, 7);
                g.drawImage(GameLoop.menuCircleImage, x2 - 8, y1 - 8, 0);
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                g.setColor(16271392);
                g.drawLine(x1, y + 7, x1, y + (GameLoop.textLineHeight + 2) - 7);
                g.drawLine(x2 + 6, y + 7, x2 + 6, y + (GameLoop.textLineHeight + 2) - 7);
                g.drawLine(x1 + 6, y, x2, y);
                g.drawLine(x1 + 6, y + GameLoop.textLineHeight + 1, x2, y + GameLoop.textLineHeight + 1);
            }
            y += GameLoop.textLineHeight + 3;
        }
        drawSprites(g);
    }

    /**
     * High-score table: it draws up to ten entries from Scores starting at scrollPos, and only
     * when repaintNeeded is set. The soft-key arrows are drawn every frame.
     */
    private static void drawScores(Graphics g) {
        if (GameLoop.repaintNeeded) {
            drawBackground(g);
            // The left soft key appears only when the SCORES_GET property is non-empty; the empty
            // default makes it hidden otherwise.
            if (AppProperties.getPropertyOrDefault("SCORES_GET", "").length() > 0) {
                drawDialogButtons(g, GameLoop.labels[2], GameLoop.labels[7]);
            } else {
                drawDialogButtons(g, null, GameLoop.labels[7]);
            }
            int idx = GameLoop.scrollPos;
            int i = 0;
            // i counts screen rows, not entries. An entry whose name and value do not fit on one
            // line uses two rows, so fewer than maxVisibleRows entries can appear on screen.
            while (i < GameLoop.maxVisibleRows && idx < 10) {
                int y = i * (GameLoop.textLineHeight + 2);
                GameLoop.textFont.drawString(g, Scores.scoreNames[idx], GameLoop.leftArtWidth + 4, GameLoop.listTop + y, 20);
                int rows = 1;
                // Wrapping happens when the name width plus the value width exceeds boardAreaWidth
                // - 10. The value then moves to the next row. If that row is off the bottom (for
                // example, maxVisibleRows 5 with the entry on row 4), rows becomes 0 and the value
                // is not drawn.
                if (GameLoop.textFont.getStringWidth(Scores.scoreNames[idx]) + GameLoop.textFont.getStringWidth("" + Scores.scoreValues[idx]) > GameLoop.boardAreaWidth - 10) {
                    i++;
                    if (i < GameLoop.maxVisibleRows) {
                        rows++;
                        y += GameLoop.textLineHeight + 2;
                    } else {
                        rows = 0;
                    }
                }
                if (rows != 0) {
                    GameLoop.textFont.drawString(g, "" + Scores.scoreValues[idx], GameLoop.leftArtWidth + GameLoop.boardAreaWidth - 3, GameLoop.listTop + y, 24);
                }
                // The highlight is a bracket: vertical lines on both sides, a line above, and a
                // line below. For a wrapped entry the sides and top line start one row higher,
                // because y already points at the value row. The bottom line is skipped when the
                // value was cut off.
                if (GameLoop.highlightIndex == idx) {
                    g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    g.setColor(16205600);
                    if (rows == 2) {
                        g.drawLine(GameLoop.leftArtWidth + 2, GameLoop.listTop + y + 1 - (GameLoop.textLineHeight + 2), GameLoop.leftArtWidth + 2, GameLoop.listTop + y + GameLoop.textLineHeight);
                        g.drawLine(GameLoop.leftArtWidth + GameLoop.boardAreaWidth - 1, GameLoop.listTop + y + 1 - (GameLoop.textLineHeight + 2), GameLoop.leftArtWidth + GameLoop.boardAreaWidth - 1, GameLoop.listTop + y + GameLoop.textLineHeight);
                    } else {
                        g.drawLine(GameLoop.leftArtWidth + 2, GameLoop.listTop + y + 1, GameLoop.leftArtWidth + 2, GameLoop.listTop + y + GameLoop.textLineHeight);
                        g.drawLine(GameLoop.leftArtWidth + GameLoop.boardAreaWidth - 1, GameLoop.listTop + y + 1, GameLoop.leftArtWidth + GameLoop.boardAreaWidth - 1, GameLoop.listTop + y + GameLoop.textLineHeight);
                    }
                    if (rows == 2) {
                        g.drawLine(GameLoop.leftArtWidth + 4, GameLoop.listTop + y - 1 - (GameLoop.textLineHeight + 2), GameLoop.leftArtWidth + GameLoop.boardAreaWidth - 3, GameLoop.listTop + y - 1 - (GameLoop.textLineHeight + 2));
                    } else {
                        g.drawLine(GameLoop.leftArtWidth + 4, GameLoop.listTop + y - 1, GameLoop.leftArtWidth + GameLoop.boardAreaWidth - 3, GameLoop.listTop + y - 1);
                    }
                    if (rows != 0) {
                        g.drawLine(GameLoop.leftArtWidth + 4, GameLoop.listTop + y + GameLoop.textLineHeight + 2, GameLoop.leftArtWidth + GameLoop.boardAreaWidth - 3, GameLoop.listTop + y + GameLoop.textLineHeight + 2);
                    }
                }
                i++;
                idx++;
            }
            // Clearing the flag here means the table is not redrawn until another part of the
            // program asks for a repaint, for example after scrolling.
            GameLoop.repaintNeeded = false;
        }
        drawScrollArrows(g, 2);
    }

    /**
     * Main menu: the labels come from properties, chosen through GameMenu.actions, with the shared
     * frame drawn around the highlighted item.
     */
    private static void drawMenu(Graphics g) {
        drawBackground(g);
        drawDialogButtons(g, GameLoop.labels[8], GameLoop.labels[9]);
        drawScrollArrows(g, 2);
        // altActions selects a second layout with a different start row and row count, so both the
        // y position and the number of rows change together.
        int y = GameLoop.altActions ? GameLoop.altMenuY : GameLoop.menuY;
        int count = GameLoop.altActions ? GameLoop.altMenuRows : GameLoop.menuRows;
        for (int i = 0; i < count; i++) {
            // Each action code is stored 0-based, and the property keys are 1-based, so action 0
            // reads "menu1".
            String s = AppProperties.getProperty("menu" + (GameMenu.actions[menuOffset + i] + 1));
            GameLoop.textFont.drawString(g, s, GameLoop.leftArtWidth + (GameLoop.boardAreaWidth - GameLoop.textFont.getStringWidth(s) >> 1), y + 1, 20);
            if (menuOffset + i == menuIndex) {
                int x1 = GameLoop.leftArtWidth + (GameLoop.boardAreaWidth - GameLoop.textFont.getStringWidth(s) >> 1) - 5;
                int y1 = y;
                g.setClip(x1, y1, 7, 7);
                g.drawImage(GameLoop.menuCircleImage, x1, y1, 0);
                y1 = y + (GameLoop.textLineHeight + 2) - 7;
                g.setClip(x1, y1, 7, 7);
                g.drawImage(GameLoop.menuCircleImage, x1, y1 - 8, 0);
                int x2 = GameScreen.screenWidth - x1 - 8;
                y1 = y;
                g.setClip(x2, y1, 7, 7);
                g.drawImage(GameLoop.menuCircleImage, x2 - 8, y1, 0);
                y1 = y + (GameLoop.textLineHeight + 2) - 7;
                g.setClip(x2, y1, 7, 7);
                g.drawImage(GameLoop.menuCircleImage, x2 - 8, y1 - 8, 0);
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                g.setColor(16271392);
                g.drawLine(x1, y + 7, x1, y + (GameLoop.textLineHeight + 2) - 7);
                g.drawLine(x2 + 6, y + 7, x2 + 6, y + (GameLoop.textLineHeight + 2) - 7);
                g.drawLine(x1 + 6, y, x2, y);
                g.drawLine(x1 + 6, y + GameLoop.textLineHeight + 1, x2, y + GameLoop.textLineHeight + 1);
            }
            y += GameLoop.textLineHeight + 3;
        }
        drawSprites(g);
    }

    /**
     * Board-reveal animation: it draws the background, HUD and timer, and then only the cells that
     * the current revealStep has uncovered, so the floor appears as a diagonal wipe across the
     * 11×13 grid.
     */
    private static void drawBoard(Graphics g) {
        drawBackgroundImage(g);
        drawHud(g);
        drawTimer(g);
        for (int row = 0; row < 11; row++) {
            for (int col = 0; col < 13; col++) {
                // Each pattern is a diagonal threshold. Pattern 0 shows cells with row + col <=
                // revealStep; with step 3, row 0 shows cols 0–3 and row 3 shows only col 0.
                // Patterns 1 and 3 use row - col, so the edge runs the other way. Patterns 2 and 3
                // grow from revealEnd downwards. leftEmptyColumns shifts patterns 1 and 2
                // sideways. Any other pattern draws no cells.
                switch (GameLoop.revealPattern) {
                    case 0:
                        if (row <= -col + GameLoop.revealStep) {
                            drawCell(g, row, col);
                        }
                        break;
                    case 1:
                        if (row <= col + GameLoop.revealStep - (GameLoop.revealEnd >> 1) - GameLoop.leftEmptyColumns) {
                            drawCell(g, row, col);
                        }
                        break;
                    case 2:
                        if (row >= -col + GameLoop.revealEnd - GameLoop.revealStep + GameLoop.leftEmptyColumns) {
                            drawCell(g, row, col);
                        }
                        break;
                    case 3:
                        if (row >= col + GameLoop.revealEnd - GameLoop.revealStep - (GameLoop.revealEnd >> 1)) {
                            drawCell(g, row, col);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Draws only the floor layers of one cell. Rows above 10 or columns above 12 are ignored, but
     * negative indices are not checked.
     */
    private static void drawCell(Graphics g, int row, int col) {
        if (row > 10 || col > 12) {
            return;
        }
        int cell = GameLoop.boardCells[row][col];
        // elementsImage is a strip of frames on a cellWidth + 1 pitch. Drawing it shifted left by
        // k*(cellWidth + 1) inside a one-cell clip shows frame k; with cellWidth 20, frame 2 is
        // shifted 42 pixels. Bits 0x40000 or 0x200000 select frame 2.
        if ((cell & 0x40000) == 262144 || (cell & 0x200000) == 2097152) {
            g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
            g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - 2 * (GameLoop.cellWidth + 1), GameLoop.boardOriginY + row * GameLoop.cellHeight, 0);
        }
        // Bits 0x80000 or 0x400000 select frame 3. It is drawn after frame 2, so it covers frame 2
        // when both are set.
        if ((cell & 0x80000) == 524288 || (cell & 0x400000) == 4194304) {
            g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
            g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - 3 * (GameLoop.cellWidth + 1), GameLoop.boardOriginY + row * GameLoop.cellHeight, 0);
        }
        // Bit 0x10000 selects frame 1 and is drawn last of the three.
        if ((cell & 0x10000) == 65536) {
            g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
            g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - (GameLoop.cellWidth + 1), GameLoop.boardOriginY + row * GameLoop.cellHeight, 0);
        }
    }

    /**
     * Popup screen: it optionally redraws the screen underneath once, then draws a bordered white
     * box from MenuLayout, and then fills it according to GameLoop.endReason.
     */
    private static void drawFrame(Graphics g) {
        // For reason 7 the intro picture is drawn on every frame behind the box.
        switch (GameLoop.endReason) {
            case 7:
                g.drawImage(GameLoop.introImage, 0, 0, 0);
                break;
        }
        // The underlying screen is repainted only once per request, because the flag is cleared
        // first. Reasons not listed leave whatever was already on screen.
        if (GameLoop.pendingRedraw) {
            GameLoop.pendingRedraw = false;
            switch (GameLoop.endReason) {
                case 1:
                case 8:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18:
                case 19:
                    drawMenu(g);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    drawBoard(g);
                    break;
                case 6:
                case 9:
                case 10:
                case 11:
                case 12:
                case 17:
                    HelpScreen.paint(g);
                    break;
            }
        }

        { int x1 = MenuLayout.listX - 8;
          // x1 and x2 are the left edges of the left and right corner pieces. They lie 8 pixels
          // left of the box and 6 pixels in from its right edge, and the corners rise above the
          // box by the full image height.
          int x2 = MenuLayout.listX + MenuLayout.listWidth - 6;
          int y1 = MenuLayout.listY - GameLoop.popupCornersImage.getHeight();
          int y2 = MenuLayout.listY + MenuLayout.listHeight;
          int ox = x1 + (GameLoop.popupCornersImage.getWidth() >> 1);
          // Each border band is four lines in four shades, drawn between the corners. The clip
          // keeps the band four pixels tall and starting past the left corner.
          g.setClip(ox, y1, x2 - (GameLoop.popupCornersImage.getWidth() >> 1), 4);
          g.setColor(16771034);
          g.drawLine(ox, y1, x2, y1);
          g.setColor(15777211);
          g.drawLine(ox, y1 + 1, x2, y1 + 1);
          g.setColor(10252658);
          g.drawLine(ox, y1 + 2, x2, y1 + 2);
          g.setColor(12281192);
          g.drawLine(ox, y1 + 3, x2, y1 + 3);
          g.setClip(ox, y2, x2 - (GameLoop.popupCornersImage.getWidth() >> 1), 4);
          g.setColor(16771034);
          g.drawLine(ox, y2, x2, y2);
          g.setColor(15777211);
          g.drawLine(ox, y2 + 1, x2, y2 + 1);
          g.setColor(10252658);
          g.drawLine(ox, y2 + 2, x2, y2 + 2);
          g.setColor(12281192);
          g.drawLine(ox, y2 + 3, x2, y2 + 3);
          // The box interior is filled white and edged on each side with two vertical lines, the
          // darker shade outermost.
          g.setClip(MenuLayout.listX, MenuLayout.listY, MenuLayout.listWidth, MenuLayout.listHeight);
          g.setColor(16777215);
          g.fillRect(MenuLayout.listX, MenuLayout.listY, MenuLayout.listWidth, MenuLayout.listHeight);
          g.setColor(14933967);
          g.drawLine(MenuLayout.listX, MenuLayout.listY, MenuLayout.listX, MenuLayout.listY + MenuLayout.listHeight);
          g.setColor(16249828);
          g.drawLine(MenuLayout.listX + 1, MenuLayout.listY, MenuLayout.listX + 1, MenuLayout.listY + MenuLayout.listHeight);
          g.setColor(16249828);
          g.drawLine(MenuLayout.listX + MenuLayout.listWidth - 2, MenuLayout.listY, MenuLayout.listX + MenuLayout.listWidth - 2, MenuLayout.listY + MenuLayout.listHeight);
          g.setColor(14933967);
          g.drawLine(MenuLayout.listX + MenuLayout.listWidth - 2 + 1, MenuLayout.listY, MenuLayout.listX + MenuLayout.listWidth - 2 + 1, MenuLayout.listY + MenuLayout.listHeight);
          // Each corner is drawn through a half-width clip. Both left corners show the left half
          // of popupCornersImage. The right corners draw the image half its width further left,
          // which puts its right half into the clip.
          g.setClip(x1, y1, GameLoop.popupCornersImage.getWidth() >> 1, GameLoop.popupCornersImage.getHeight());
          g.drawImage(GameLoop.popupCornersImage, x1, y1, 0);
          g.setClip(x1, y2, GameLoop.popupCornersImage.getWidth() / 2, GameLoop.popupCornersImage.getHeight());
          g.drawImage(GameLoop.popupCornersImage, x1, y2, 0);
          g.setClip(x2, y1, GameLoop.popupCornersImage.getWidth() / 2, GameLoop.popupCornersImage.getHeight());
          g.drawImage(GameLoop.popupCornersImage, x2 - GameLoop.popupCornersImage.getWidth() / 2, y1, 0);
          g.setClip(x2, y2, GameLoop.popupCornersImage.getWidth() / 2, GameLoop.popupCornersImage.getHeight());
          g.drawImage(GameLoop.popupCornersImage, x2 - GameLoop.popupCornersImage.getWidth() / 2, y2, 0); }

        // Reasons in the first group show text plus str_sub_3/str_sub_4 soft keys, reason 2 shows
        // an illustrated scrolling page, the third group shows text only, and any other reason
        // leaves the box empty.
        switch (GameLoop.endReason) {
            case 1:
            case 7:
            case 8:
            case 9:
            case 13:
            case 16:
            case 17:
                drawTextLines(g);
                drawDialogButtons(g, AppProperties.getProperty("str_sub_3"), AppProperties.getProperty("str_sub_4"));
                break;
            case 2:
                // Reason 2 draws only the lines from scrollOffset to scrollOffset + visibleCount,
                // starting at itemsTop, and clears every GameScreen cache slot first by passing
                // -1.
                GameScreen.clearCache(-1);
                int lines = MenuLayout.scrollOffset;
                int y = MenuLayout.itemsTop;
                while (lines < MenuLayout.scrollOffset + MenuLayout.visibleCount) {
                    String line = (String)GameLoop.messageLines.elementAt(lines);
                    // A line containing "+p1+" or "+p2+" is replaced by a centred picture chosen
                    // by levelNumber instead of being drawn as text. Levels with no matching case
                    // leave a blank gap.
                    int imgIdx = line.indexOf("+p1+");
                    if (imgIdx != -1) {
                        switch (GameLoop.levelNumber) {
                            case 1:
                                int ox = GameScreen.screenWidth - BonusManager.imageX2.getWidth() >> 1;
                                g.setClip(ox, y, BonusManager.imageX2.getWidth(), BonusManager.imageX2.getHeight());
                                g.drawImage(BonusManager.imageX2, ox, y, 0);
                                break;
                            case 2:
                                ox = GameScreen.screenWidth - BonusManager.imageX3.getWidth() >> 1;
                                g.setClip(ox, y, BonusManager.imageX3.getWidth(), BonusManager.imageX3.getHeight());
                                g.drawImage(BonusManager.imageX3, ox, y, 0);
                                break;
                            case 3:
                                ox = GameScreen.screenWidth - BonusManager.imageMulticolor.getWidth() >> 1;
                                g.setClip(ox, y, BonusManager.imageMulticolor.getWidth(), BonusManager.imageMulticolor.getHeight());
                                g.drawImage(BonusManager.imageMulticolor, ox, y, 0);
                                break;
                            case 5:
                                GameLoop.bonusBackSprite.sequenceIndex = 0;
                                GameLoop.bonusBackSprite.frameIndex = 3;
                                ox = GameScreen.screenWidth - GameLoop.bonusBackSprite.cellWidth >> 1;
                                GameLoop.bonusBackSprite.paint(g, ox, y);
                                break;
                            case 8:
                                ox = GameScreen.screenWidth - GameLoop.cellWidth >> 1;
                                g.setClip(ox, y, GameLoop.cellWidth, GameLoop.cellHeight);
                                g.drawImage(BonusManager.imageBomb, ox, y, 0);
                                break;
                            case 12:
                                ox = GameScreen.screenWidth - GameLoop.cellWidth >> 1;
                                g.setClip(ox, y, GameLoop.cellWidth, GameLoop.cellHeight);
                                g.drawImage(BonusManager.imageQuake, ox, y, 0);
                                break;
                            case 14:
                                ox = GameScreen.screenWidth - GameLoop.cellWidth >> 1;
                                g.setClip(ox, y, GameLoop.cellWidth + 3, GameLoop.cellHeight + 3);
                                g.drawImage(BonusManager.imageTimeMove, ox, y, 0);
                                break;
                        }
                        // Picture lines advance y and the index here and then again at the bottom
                        // of the loop. Each picture therefore takes two text rows and skips the
                        // next stored line: a marker at index 4 moves the loop to index 6.
                        y += GameLoop.textLineHeight + 1;
                        lines++;
                    } else {
                        int halfIdx = line.indexOf("+p2+");
                        if (halfIdx != -1) {
                            switch (GameLoop.levelNumber) {
                                case 5:
                                    GameLoop.lockSprite.sequenceIndex = 0;
                                    GameLoop.lockSprite.frameIndex = 4;
                                    int ox = GameScreen.screenWidth - GameLoop.lockSprite.cellWidth >> 1;
                                    GameLoop.lockSprite.paint(g, ox, y);
                                    break;
                                case 9:
                                    GameLoop.lockSprite.sequenceIndex = 1;
                                    GameLoop.lockSprite.frameIndex = 4;
                                    ox = GameScreen.screenWidth - GameLoop.lockSprite.cellWidth >> 1;
                                    GameLoop.lockSprite.paint(g, ox, y);
                                    break;
                                case 17:
                                    GameLoop.stoneSprite.sequenceIndex = 0;
                                    GameLoop.stoneSprite.frameIndex = 3;
                                    ox = GameScreen.screenWidth - GameLoop.stoneSprite.cellWidth >> 1;
                                    GameLoop.stoneSprite.paint(g, ox, y);
                                    break;
                            }
                            y += GameLoop.textLineHeight + 1;
                            lines++;
                        } else {
                            // Plain text is drawn with anchor 17 (TOP | HCENTER), so each line is
                            // centred horizontally on the screen.
                            GameLoop.textFont.drawString(g, line, GameScreen.screenWidth >> 1, y, 17);
                        }
                    }
                    lines++;
                    y += GameLoop.textLineHeight + 1;
                }
                // Scroll arrows appear only while MenuLayout.scrolling is set: up when the view is
                // not at the top, and down when lines remain below the last visible one.
                if (MenuLayout.scrolling) {
                    if (MenuLayout.scrollOffset != 0) {
                        GameLoop.arrowSprite.sequenceIndex = GameLoop.upArrowBlink ? 1 : 0;
                        GameLoop.arrowSprite.paint(g, GameLoop.arrowX, MenuLayout.itemsTop - GameLoop.arrowSprite.cellHeight);
                    }
                    if (MenuLayout.scrollOffset + MenuLayout.visibleCount < MenuLayout.itemCount) {
                        GameLoop.arrowSprite.sequenceIndex = GameLoop.downArrowBlink ? 3 : 2;
                        GameLoop.arrowSprite.paint(g, GameLoop.arrowX, MenuLayout.listY + MenuLayout.listHeight - GameLoop.arrowSprite.cellHeight);
                    }
                }
                drawDialogButtons(g, AppProperties.getProperty("block14"), AppProperties.getProperty("block1"));
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 18:
            case 19:
                drawTextLines(g);
                break;
        }
    }

    /**
     * Draws every line of GameLoop.messageLines centred, from itemsTop down, with a step of
     * textLineHeight + 1. There is no scrolling or clipping to the box height here.
     */
    private static void drawTextLines(Graphics g) {
        int y = MenuLayout.itemsTop;
        for (int i = 0; i < GameLoop.messageLines.size(); i++) {
            GameLoop.textFont.drawString(g, (String)GameLoop.messageLines.elementAt(i), GameScreen.screenWidth >> 1, y, 17);
            y += GameLoop.textLineHeight + 1;
        }
    }

    // On the board, draws the sprite when it touches a blocked cell and then
    // restores the free cells it covers from the offscreen board image.
    private static void drawBackdropSprite(Graphics g, int x, int y, AnimatedSprite sprite) {
        // The a/h slots hold up to six sample points taken from the sprite's bounding box: four
        // corners, then top-middle and bottom-middle. For each point that lands on a cell where
        // neither bit 0x100000 nor 0x20000 is set, the pixel origin of that cell is recorded.
        int ax1 = 0;
        int ay1 = 0;
        boolean h1 = false;
        int ax2 = 0;
        int ay2 = 0;
        boolean h2 = false;
        int ax3 = 0;
        int ay3 = 0;
        boolean h3 = false;
        int ax4 = 0;
        int ay4 = 0;
        boolean h4 = false;
        int ax5 = 0;
        int ay5 = 0;
        int ax6 = 0;
        int ay6 = 0;
        // Only the play screen (state 12) has board cells to restore. In every other state the
        // sprite is painted directly at the end of the method.
        if (GameLoop.getGameState() == 12) {
            // Java integer division truncates toward zero, so a point up to one cell left of or
            // above the board origin still maps to column or row 0.
            int col = (x - GameLoop.boardOriginX) / GameLoop.cellWidth;
            int row = (y - GameLoop.boardOriginY) / GameLoop.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (GameLoop.boardCells[row][col] & 1179648) == 0) {
                h1 = true;
                ax1 = GameLoop.boardOriginX + col * GameLoop.cellWidth;
                ay1 = GameLoop.boardOriginY + row * GameLoop.cellHeight;
            }
            col = (x - GameLoop.boardOriginX + sprite.cellWidth) / GameLoop.cellWidth;
            row = (y - GameLoop.boardOriginY) / GameLoop.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (GameLoop.boardCells[row][col] & 1179648) == 0) {
                h2 = true;
                if (ax1 != col || ay1 != row) {
                    ax2 = GameLoop.boardOriginX + col * GameLoop.cellWidth;
                    ay2 = GameLoop.boardOriginY + row * GameLoop.cellHeight;
                }
            }
            col = (x - GameLoop.boardOriginX + sprite.cellWidth) / GameLoop.cellWidth;
            row = (y - GameLoop.boardOriginY + sprite.cellHeight) / GameLoop.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (GameLoop.boardCells[row][col] & 1179648) == 0) {
                h3 = true;
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row)) {
                    ax3 = GameLoop.boardOriginX + col * GameLoop.cellWidth;
                    ay3 = GameLoop.boardOriginY + row * GameLoop.cellHeight;
                }
            }
            col = (x - GameLoop.boardOriginX) / GameLoop.cellWidth;
            row = (y - GameLoop.boardOriginY + sprite.cellHeight) / GameLoop.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (GameLoop.boardCells[row][col] & 1179648) == 0) {
                h4 = true;
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row) && (ax3 != col || ay3 != row)) {
                    ax4 = GameLoop.boardOriginX + col * GameLoop.cellWidth;
                    ay4 = GameLoop.boardOriginY + row * GameLoop.cellHeight;
                }
            }
            // The middle samples catch a free cell that lies between the corner cells when the
            // sprite is wider or taller than one cell. They do not affect whether the sprite is
            // drawn.
            col = (x - GameLoop.boardOriginX + sprite.cellWidth / 2) / GameLoop.cellWidth;
            row = (y - GameLoop.boardOriginY) / GameLoop.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (GameLoop.boardCells[row][col] & 1179648) == 0) {
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row) && (ax3 != col || ay3 != row) && (ax4 != col || ay4 != row)) {
                    ax5 = GameLoop.boardOriginX + col * GameLoop.cellWidth;
                    ay5 = GameLoop.boardOriginY + row * GameLoop.cellHeight;
                }
            }
            col = (x - GameLoop.boardOriginX + sprite.cellWidth / 2) / GameLoop.cellWidth;
            row = (y - GameLoop.boardOriginY + sprite.cellHeight) / GameLoop.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (GameLoop.boardCells[row][col] & 1179648) == 0) {
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row) && (ax3 != col || ay3 != row) && (ax4 != col || ay4 != row) && (ax5 != col || ay5 != row)) {
                    ax6 = GameLoop.boardOriginX + col * GameLoop.cellWidth;
                    ay6 = GameLoop.boardOriginY + row * GameLoop.cellHeight;
                }
            }
            // If all four corner samples hit such cells, the sprite is not drawn at all. Otherwise
            // it is painted, and each recorded cell is then repainted from the offscreen board
            // image, which puts the board back over the sprite there.
            if (!h1 || !h2 || !h3 || !h4) {
                sprite.paint(g, x, y);
                // A cell origin of (0,0) is used as the marker for "not recorded", so only slots
                // that were set are restored.
                if (ax1 != 0 || ay1 != 0) {
                    g.setClip(ax1, ay1, GameLoop.cellWidth, GameLoop.cellHeight);
                    g.drawImage(GameLoop.offscreenImage, 0, 0, 0);
                }
                if (ax2 != 0 || ay2 != 0) {
                    g.setClip(ax2, ay2, GameLoop.cellWidth, GameLoop.cellHeight);
                    g.drawImage(GameLoop.offscreenImage, 0, 0, 0);
                }
                if (ax3 != 0 || ay3 != 0) {
                    g.setClip(ax3, ay3, GameLoop.cellWidth, GameLoop.cellHeight);
                    g.drawImage(GameLoop.offscreenImage, 0, 0, 0);
                }
                if (ax4 != 0 || ay4 != 0) {
                    g.setClip(ax4, ay4, GameLoop.cellWidth, GameLoop.cellHeight);
                    g.drawImage(GameLoop.offscreenImage, 0, 0, 0);
                }
                if (ax5 != 0 || ay5 != 0) {
                    g.setClip(ax5, ay5, GameLoop.cellWidth, GameLoop.cellHeight);
                    g.drawImage(GameLoop.offscreenImage, 0, 0, 0);
                }
                if (ax6 != 0 || ay6 != 0) {
                    g.setClip(ax6, ay6, GameLoop.cellWidth, GameLoop.cellHeight);
                    g.drawImage(GameLoop.offscreenImage, 0, 0, 0);
                }
            }
            return;
        }
        sprite.paint(g, x, y);
    }

    /**
     * Seasonal backdrop sprites are drawn only when featureFlags bit 1 is set. spawnMode picks the
     * set: 8 spring, 3 summer, 10 autumn or 20 winter entries of GameLoop.spriteData, each row
     * holding x, y, frame index in [4] and variant in [5].
     */
    private static void drawSprites(Graphics g) {
        if ((GameLoop.featureFlags & 1) == 1) {
            if (GameLoop.spawnMode == 65536) {
                for (int i = 0; i < 8; i++) {
                    GameLoop.spriteSpring.sequenceIndex = 0;
                    GameLoop.spriteSpring.frameIndex = GameLoop.spriteData[i][4];
                    // A sprite is drawn only while its position is no more than one sprite cell
                    // outside the screen on any side, so sprites entering or leaving are still
                    // shown.
                    if (GameLoop.spriteData[i][0] >= -GameLoop.spriteSpring.cellWidth && GameLoop.spriteData[i][0] <= GameScreen.screenWidth + GameLoop.spriteSpring.cellWidth && GameLoop.spriteData[i][1] >= -GameLoop.spriteSpring.cellHeight && GameLoop.spriteData[i][1] <= GameScreen.screenHeight + GameLoop.spriteSpring.cellHeight) {
                        drawBackdropSprite(g, GameLoop.spriteData[i][0], GameLoop.spriteData[i][1], GameLoop.spriteSpring);
                    }
                }
            } else if (GameLoop.spawnMode == 131072) {
                for (int i = 0; i < 3; i++) {
                    // For summer, variant 0 uses spriteSummer1 and variant 1 uses spriteSummer2.
                    // Any other variant is not drawn.
                    if (GameLoop.spriteData[i][5] == 0) {
                        GameLoop.spriteSummer1.sequenceIndex = 1;
                        GameLoop.spriteSummer1.frameIndex = GameLoop.spriteData[i][4];
                        if (GameLoop.spriteData[i][0] >= -GameLoop.spriteSummer1.cellWidth && GameLoop.spriteData[i][0] <= GameScreen.screenWidth + GameLoop.spriteSummer1.cellWidth && GameLoop.spriteData[i][1] >= -GameLoop.spriteSummer1.cellHeight && GameLoop.spriteData[i][1] <= GameScreen.screenHeight + GameLoop.spriteSummer1.cellHeight) {
                            drawBackdropSprite(g, GameLoop.spriteData[i][0], GameLoop.spriteData[i][1], GameLoop.spriteSummer1);
                        }
                    } else if (GameLoop.spriteData[i][5] == 1) {
                        GameLoop.spriteSummer2.sequenceIndex = 2;
                        GameLoop.spriteSummer2.frameIndex = GameLoop.spriteData[i][4];
                        if (GameLoop.spriteData[i][0] >= -GameLoop.spriteSummer2.cellWidth && GameLoop.spriteData[i][0] <= GameScreen.screenWidth + GameLoop.spriteSummer2.cellWidth && GameLoop.spriteData[i][1] >= -GameLoop.spriteSummer2.cellHeight && GameLoop.spriteData[i][1] <= GameScreen.screenHeight + GameLoop.spriteSummer2.cellHeight) {
                            drawBackdropSprite(g, GameLoop.spriteData[i][0], GameLoop.spriteData[i][1], GameLoop.spriteSummer2);
                        }
                    }
                }
            } else if (GameLoop.spawnMode == 262144) {
                for (int i = 0; i < 10; i++) {
                    // For autumn, variants 0 and 1 have their own sprites, and every other variant
                    // value falls through to spriteAutumn3.
                    if (GameLoop.spriteData[i][5] == 0) {
                        GameLoop.spriteAutumn1.sequenceIndex = 3;
                        GameLoop.spriteAutumn1.frameIndex = GameLoop.spriteData[i][4];
                        if (GameLoop.spriteData[i][0] >= -GameLoop.spriteAutumn1.cellWidth && GameLoop.spriteData[i][0] <= GameScreen.screenWidth + GameLoop.spriteAutumn1.cellWidth && GameLoop.spriteData[i][1] >= -GameLoop.spriteAutumn1.cellHeight && GameLoop.spriteData[i][1] <= GameScreen.screenHeight + GameLoop.spriteAutumn1.cellHeight) {
                            drawBackdropSprite(g, GameLoop.spriteData[i][0], GameLoop.spriteData[i][1], GameLoop.spriteAutumn1);
                        }
                    } else if (GameLoop.spriteData[i][5] == 1) {
                        GameLoop.spriteAutumn2.sequenceIndex = 4;
                        GameLoop.spriteAutumn2.frameIndex = GameLoop.spriteData[i][4];
                        if (GameLoop.spriteData[i][0] >= -GameLoop.spriteAutumn2.cellWidth && GameLoop.spriteData[i][0] <= GameScreen.screenWidth + GameLoop.spriteAutumn2.cellWidth && GameLoop.spriteData[i][1] >= -GameLoop.spriteAutumn2.cellHeight && GameLoop.spriteData[i][1] <= GameScreen.screenHeight + GameLoop.spriteAutumn2.cellHeight) {
                            drawBackdropSprite(g, GameLoop.spriteData[i][0], GameLoop.spriteData[i][1], GameLoop.spriteAutumn2);
                        }
                    } else {
                        GameLoop.spriteAutumn3.sequenceIndex = 5;
                        GameLoop.spriteAutumn3.frameIndex = GameLoop.spriteData[i][4];
                        if (GameLoop.spriteData[i][0] >= -GameLoop.spriteAutumn3.cellWidth && GameLoop.spriteData[i][0] <= GameScreen.screenWidth + GameLoop.spriteAutumn3.cellWidth && GameLoop.spriteData[i][1] >= -GameLoop.spriteAutumn3.cellHeight && GameLoop.spriteData[i][1] <= GameScreen.screenHeight + GameLoop.spriteAutumn3.cellHeight) {
                            drawBackdropSprite(g, GameLoop.spriteData[i][0], GameLoop.spriteData[i][1], GameLoop.spriteAutumn3);
                        }
                    }
                }
            } else if (GameLoop.spawnMode == 524288) {
                for (int i = 0; i < 20; i++) {
                    // Each sprite object is reused for every entry: its sequence and frame are set
                    // just before each draw, so the value left afterwards belongs to the last
                    // entry drawn.
                    GameLoop.spriteWinter.sequenceIndex = 6;
                    GameLoop.spriteWinter.frameIndex = GameLoop.spriteData[i][4];
                    if (GameLoop.spriteData[i][0] >= -GameLoop.spriteWinter.cellWidth && GameLoop.spriteData[i][0] <= GameScreen.screenWidth + GameLoop.spriteWinter.cellWidth && GameLoop.spriteData[i][1] >= -GameLoop.spriteWinter.cellHeight && GameLoop.spriteData[i][1] <= GameScreen.screenHeight + GameLoop.spriteWinter.cellHeight) {
                        drawBackdropSprite(g, GameLoop.spriteData[i][0], GameLoop.spriteData[i][1], GameLoop.spriteWinter);
                    }
                }
            }
        }
    }

    /**
     * A null backImage leaves whatever was already in the target, which in state 12 is the
     * previous content of the offscreen image.
     */
    private static void drawBackgroundImage(Graphics g) {
        if (GameLoop.backImage != null) {
            g.drawImage(GameLoop.backImage, 0, 0, 0);
        }
    }

    /**
     * Fills the offscreen cache with floor frames 1–3 for every cell, in the same layer order as
     * drawCell. Pieces are not drawn here, so the cache holds only what stays put between frames.
     */
    private static void drawTiles(Graphics g) {
        for (int row = 11; --row >= 0;) {
            for (int col = 13; --col >= 0;) {
                if ((GameLoop.boardCells[row][col] & 0x40000) == 262144 || (GameLoop.boardCells[row][col] & 0x200000) == 2097152) {
                    g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
                    g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - 2 * (GameLoop.cellWidth + 1), GameLoop.boardOriginY + row * GameLoop.cellHeight, 0);
                }
                if ((GameLoop.boardCells[row][col] & 0x80000) == 524288 || (GameLoop.boardCells[row][col] & 0x400000) == 4194304) {
                    g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
                    g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - 3 * (GameLoop.cellWidth + 1), GameLoop.boardOriginY + row * GameLoop.cellHeight, 0);
                }
                if ((GameLoop.boardCells[row][col] & 0x10000) == 65536) {
                    g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
                    g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - (GameLoop.cellWidth + 1), GameLoop.boardOriginY + row * GameLoop.cellHeight, 0);
                }
            }
        }
        // The only effect on the shown code is clearing flagsDirty once the floor has been drawn.
        if (GameLoop.flagsDirty) {
            GameLoop.flagsDirty = false;
        }
    }

    /**
     * Per-frame board pass over all 11×13 cells, drawing the selection marker, each cell's piece
     * and overlays through drawTile, the clearing animation and glints, all on top of the cached
     * floor.
     */
    private static void drawGrid(Graphics g) {
        for (int row = 11; --row >= 0;) {
            for (int col = 13; --col >= 0;) {
                // While a piece is selected, elementsImage frame 0 is drawn under its cell before
                // the piece itself, so the marker sits behind it.
                if (GameLoop.isSelecting && row == GameLoop.swapFromRow && col == GameLoop.swapFromColumn) {
                    g.setClip(GameLoop.boardOriginX + GameLoop.swapFromColumn * GameLoop.cellWidth, GameLoop.boardOriginY + GameLoop.swapFromRow * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
                    g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + GameLoop.swapFromColumn * GameLoop.cellWidth - 0 * (GameLoop.cellWidth + 1), GameLoop.boardOriginY + GameLoop.swapFromRow * GameLoop.cellHeight, 0);
                }
                int flags = GameLoop.boardFlags[row][col];
                int cell = GameLoop.boardCells[row][col];
                // While the board is changing and no bomb is active, cells marked 0x10000 in
                // boardFlags play clearSprite. Their piece is drawn only during the first two
                // clear frames (frame index 0 or 1), or when the cell has bit 0x200000, and the
                // sprite is drawn over it.
                if (GameLoop.boardChanged && !GameLoop.bombActive) {
                    if ((flags & 0x10000) == 65536) {
                        if (GameLoop.clearSprite.frameIndex <= 1 || (cell & 0x200000) == 2097152) {
                            drawTile(g, row, col, cell, flags);
                        }
                        GameLoop.clearSprite.paint(g, GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight);
                    } else {
                        drawTile(g, row, col, cell, flags);
                    }
                } else {
                    drawTile(g, row, col, cell, flags);
                }

                // Glints appear only when featureFlags bit 2 is set and the board is still, with
                // nothing changing or falling. The low 16 bits of the cell flags give the glint
                // frame.
                if ((GameLoop.featureFlags & 2) == 2 && !GameLoop.boardChanged && !GameLoop.falling) {
                    if ((flags & 0x20000) == 131072) {
                        GameLoop.glintSprite.sequenceIndex = 0;
                        GameLoop.glintSprite.frameIndex = flags & 65535;
                        int px = GameLoop.boardOriginX + col * GameLoop.cellWidth;
                        // Bits 0x40000 and 0x80000 place the glint left or centred, otherwise it
                        // goes right. Bits 0x200000 and 0x400000 place it top or middle, otherwise
                        // bottom. With a 20-pixel cell and an 8-pixel glint, centred adds 6 and
                        // right adds 11.
                        if ((flags & 0x40000) == 262144) {
                            px++;
                        } else if ((flags & 0x80000) == 524288) {
                            px += (GameLoop.cellWidth - GameLoop.glintSprite.cellWidth) / 2;
                        } else {
                            px += GameLoop.cellWidth - GameLoop.glintSprite.cellWidth - 1;
                        }
                        int py = GameLoop.boardOriginY + row * GameLoop.cellHeight;
                        if ((flags & 0x200000) == 2097152) {
                            py++;
                        } else if ((flags & 0x400000) == 4194304) {
                            py += (GameLoop.cellHeight - GameLoop.glintSprite.cellHeight) / 2;
                        } else {
                            py += GameLoop.cellHeight - GameLoop.glintSprite.cellHeight - 1;
                        }
                        GameLoop.glintSprite.paint(g, px, py);
                    }
                }
            }
        }
        if (GameLoop.flagsDirty) {
            GameLoop.flagsDirty = false;
        }
    }

    /**
     * Draws one cell's piece and overlays. The piece frame comes from the lowest piece bit, and
     * bonus markers, bombs, locks and stones are layered on top in a fixed order.
     */
    private static void drawTile(Graphics g, int row, int col, int cell, int flags) {
        // Piece bits 1, 2, 4 … 1024 map to frames 6–16 in elementsImage, and the lowest set bit
        // wins: a cell with bits 4 and 16 uses frame 8. idx 0 means no piece.
        int idx = 0;
        if ((cell & 1) == 1) {
            idx = 6;
        } else if ((cell & 2) == 2) {
            idx = 7;
        } else if ((cell & 4) == 4) {
            idx = 8;
        } else if ((cell & 8) == 8) {
            idx = 9;
        } else if ((cell & 16) == 16) {
            idx = 10;
        } else if ((cell & 32) == 32) {
            idx = 11;
        } else if ((cell & 64) == 64) {
            idx = 12;
        } else if ((cell & 128) == 128) {
            idx = 13;
        } else if ((cell & 256) == 256) {
            idx = 14;
        } else if ((cell & 512) == 512) {
            idx = 15;
        } else if ((cell & 1024) == 1024) {
            idx = 16;
        }

        // Bit 0x8000000 draws the bonus backing first, two pixels left and one pixel up from the
        // cell, so it sits behind the piece.
        if ((cell & 134217728) == 134217728) {
            GameLoop.bonusBackSprite.sequenceIndex = 0;
            GameLoop.bonusBackSprite.paint(g, GameLoop.boardOriginX + col * GameLoop.cellWidth - 2, GameLoop.boardOriginY + row * GameLoop.cellHeight - 1);
        }

        // The plain piece is not drawn for multicolor (0x2000000) or bomb (0x1000000) cells,
        // because those cells are drawn by BonusManager further down.
        if (idx != 0 && (cell & 33554432) == 0 && (cell & 16777216) == 0) {
            // The two cells being swapped are drawn moved by their own dx/dy offsets, and the clip
            // moves with them so the piece is not cut off at the cell edge.
            if (GameLoop.swapFromRow == row && GameLoop.swapFromColumn == col) {
                g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth + GameLoop.swapFromDx, GameLoop.boardOriginY + row * GameLoop.cellHeight + GameLoop.swapFromDy, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
                g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - idx * (GameLoop.cellWidth + 1) + GameLoop.swapFromDx, GameLoop.boardOriginY + row * GameLoop.cellHeight + GameLoop.swapFromDy, 0);
            } else if (GameLoop.swapToRow == row && GameLoop.swapToColumn == col) {
                g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth + GameLoop.swapToDx, GameLoop.boardOriginY + row * GameLoop.cellHeight + GameLoop.swapToDy, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
                g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - idx * (GameLoop.cellWidth + 1) + GameLoop.swapToDx, GameLoop.boardOriginY + row * GameLoop.cellHeight + GameLoop.swapToDy, 0);
            } else {
                int ox = 0;
                int oy = 0;
                // While a bomb is active, the flag bits in 0x1E000000 shake the piece by one
                // pixel. Bit 0x2000000 gives -1 on x, bit 0x4000000 gives +1, and both together
                // cancel to 0. Bits 0x8000000 and 0x10000000 do the same on y.
                if (GameLoop.bombActive && (flags & 503316480) != 0) {
                    if ((flags & 100663296) == 100663296) {
                        ox = 0;
                    } else if ((flags & 33554432) == 33554432) {
                        ox = -1;
                    } else if ((flags & 67108864) == 67108864) {
                        ox = 1;
                    }
                    if ((flags & 402653184) == 402653184) {
                        oy = 0;
                    } else if ((flags & 134217728) == 134217728) {
                        oy = -1;
                    } else if ((flags & 268435456) == 268435456) {
                        oy = 1;
                    }
                    g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth + ox, GameLoop.boardOriginY + row * GameLoop.cellHeight + oy, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
                    g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - idx * (GameLoop.cellWidth + 1) + ox, GameLoop.boardOriginY + row * GameLoop.cellHeight + oy, 0);
                }
                g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth + ox, GameLoop.boardOriginY + row * GameLoop.cellHeight + oy, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
                g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - idx * (GameLoop.cellWidth + 1) + ox, GameLoop.boardOriginY + row * GameLoop.cellHeight + oy, 0);
            }
        }

        // Multiplier overlays for bits 0x20000000 and 0x40000000 are drawn at the cell's top-left
        // corner under whatever clip the previous draw left in place.
        if ((cell & 536870912) == 536870912) {
            g.drawImage(BonusManager.imageX2, GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, 0);
        }
        if ((cell & 0x40000000) == 0x40000000) {
            g.drawImage(BonusManager.imageX3, GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, 0);
        }
        if ((cell & 33554432) == 33554432) {
            g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, BonusManager.imageMulticolor.getWidth(), BonusManager.imageMulticolor.getHeight());
            g.drawImage(BonusManager.imageMulticolor, GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, 0);
        }
        // BonusManager draws bomb and quake cells itself. The quake receives the same shake
        // offsets the piece would use, so it moves along with the surrounding pieces.
        if ((cell & 16777216) == 16777216) {
            BonusManager.drawBomb(g, row, col);
        }
        if ((cell & 67108864) == 67108864) {
            int ox = 0;
            int oy = 0;
            if (GameLoop.bombActive && (flags & 503316480) != 0) {
                if ((flags & 100663296) == 100663296) {
                    ox = 0;
                } else if ((flags & 33554432) == 33554432) {
                    ox = -1;
                } else if ((flags & 67108864) == 67108864) {
                    ox = 1;
                }
                if ((flags & 402653184) == 402653184) {
                    oy = 0;
                } else if ((flags & 134217728) == 134217728) {
                    oy = -1;
                } else if ((flags & 268435456) == 268435456) {
                    oy = 1;
                }
            }
            BonusManager.drawQuake(g, row, col, ox, oy);
        }
        if ((cell & 268435456) == 268435456) {
            GameLoop.timeSprite.paint(g, GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight);
        }
        // GameLoop.sparkData holds 4-int records with the column in [1], the row in [2] and the
        // frame in [3]. The first record matching this cell sets the lock frame. Sequence 0 serves
        // bit 0x200000 and sequence 1 serves bit 0x400000, and no match draws no lock.
        if ((cell & 2097152) == 2097152 && GameLoop.sparkData != null) {
            int count = GameLoop.sparkData.length / 4;
            for (int i = 0; i < count; i++) {
                int base = i << 2;
                if (GameLoop.sparkData[base + 1] == col && GameLoop.sparkData[base + 2] == row) {
                    GameLoop.lockSprite.sequenceIndex = 0;
                    GameLoop.lockSprite.frameIndex = GameLoop.sparkData[base + 3];
                    GameLoop.lockSprite.paint(g, GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight);
                    break;
                }
            }
        }
        if ((cell & 4194304) == 4194304 && GameLoop.sparkData != null) {
            int count = GameLoop.sparkData.length / 4;
            for (int i = 0; i < count; i++) {
                int base = i << 2;
                if (GameLoop.sparkData[base + 1] == col && GameLoop.sparkData[base + 2] == row) {
                    GameLoop.lockSprite.sequenceIndex = 1;
                    GameLoop.lockSprite.frameIndex = GameLoop.sparkData[base + 3];
                    GameLoop.lockSprite.paint(g, GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight);
                    break;
                }
            }
        }
        // Stone cells (bit 0x800000) use the animated stone sprite in bonus mode. Otherwise they
        // use floor frame 2 and then redraw the piece frame over it, so the piece stays visible.
        if ((cell & 8388608) == 8388608) {
            if (GameLoop.bonusMode) {
                GameLoop.stoneSprite.paint(g, GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight);
            } else {
                g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
                g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - 2 * (GameLoop.cellWidth + 1), GameLoop.boardOriginY + row * GameLoop.cellHeight, 0);
                if (idx != 0) {
                    g.setClip(GameLoop.boardOriginX + col * GameLoop.cellWidth, GameLoop.boardOriginY + row * GameLoop.cellHeight, GameLoop.cellWidth + 1, GameLoop.cellHeight + 1);
                    g.drawImage(GameLoop.elementsImage, GameLoop.boardOriginX + col * GameLoop.cellWidth - idx * (GameLoop.cellWidth + 1), GameLoop.boardOriginY + row * GameLoop.cellHeight, 0);
                }
            }
        }
    }

    /**
     * Score popups are drawn only when featureFlags bit 8 is set. popupData holds 5-int records: x
     * in [0], y in [1], a horizontal shift of |[2]| - 1 in [2], and the value in [4]. The record
     * {50, 80, -3, _, 40} draws "+40" at (52, 80).
     */
    private static void drawPopups(Graphics g) {
        if ((GameLoop.featureFlags & 8) == 8 && GameLoop.popupData != null) {
            int count = GameLoop.popupData.length / 5;
            for (int i = 0; i < count; i++) {
                int base = i * 5;
                GameLoop.scoreFont.drawString(g, "+" + GameLoop.popupData[base + 4], GameLoop.popupData[base] + (Math.abs(GameLoop.popupData[base + 2]) - 1), GameLoop.popupData[base + 1], 20);
            }
        }
    }

    /**
     * Break effects are drawn only when featureFlags bit 4 is set. effectData holds 4-int records
     * of type, x, y and frame. Type 1 uses the silver sprite, type 0 the gold sprite, and other
     * types are skipped.
     */
    private static void drawEffects(Graphics g) {
        if ((GameLoop.featureFlags & 4) == 4 && GameLoop.effectData != null) {
            int count = GameLoop.effectData.length / 4;
            for (int i = 0; i < count; i++) {
                int base = i << 2;
                if (GameLoop.effectData[base] == 1) {
                    GameLoop.silverBreakSprite.sequenceIndex = 0;
                    GameLoop.silverBreakSprite.frameIndex = GameLoop.effectData[base + 3];
                    GameLoop.silverBreakSprite.paint(g, GameLoop.effectData[base + 1], GameLoop.effectData[base + 2]);
                }
                if (GameLoop.effectData[base] == 0) {
                    GameLoop.goldBreakSprite.sequenceIndex = 0;
                    GameLoop.goldBreakSprite.frameIndex = GameLoop.effectData[base + 3];
                    GameLoop.goldBreakSprite.paint(g, GameLoop.effectData[base + 1], GameLoop.effectData[base + 2]);
                }
            }
        }
    }

    /**
     * Formats timeLeft seconds as a two-digit mm:ss string: 125 gives "02:05". Minutes past 99
     * simply print more digits (6000 gives "100:00"). The text is centred in the top bar by anchor
     * 3.
     */
    private static void drawTimer(Graphics g) {
        int min = GameLoop.timeLeft / 60;
        int sec = GameLoop.timeLeft - min * 60;
        String txt = min < 10 ? ("0" + min + ":") : (min + ":");
        txt += (sec < 10) ? ("0" + sec) : ("" + sec);
        GameLoop.scoreFont.drawString(g, txt, GameScreen.screenWidth >> 1, (GameLoop.hudImage.getHeight() >> 1) + 1 + GameInit.topBarDy, 3);
    }

    /**
     * The HUD is two copies of the top and bottom panel images, mirrored left and right and moved
     * by the GameInit bar offsets. The level goes on the top-left panel and the score on the
     * top-right. labels[0] goes bottom right and the move bonus bottom left.
     */
    private static void drawHud(Graphics g) {
        g.drawImage(GameLoop.hudImage, 1 + GameInit.topBarDx, 1 + GameInit.topBarDy, 0);
        g.drawImage(GameLoop.hudImage, GameScreen.screenWidth - GameLoop.hudImage.getWidth() - 1 - GameInit.topBarDx, 1 + GameInit.topBarDy, 0);
        g.drawImage(GameLoop.hudImageBottom, 1 + GameInit.bottomBarDx, GameScreen.screenHeight - GameLoop.hudImageBottom.getHeight() - 1 + GameInit.bottomBarDy, 0);
        g.drawImage(GameLoop.hudImageBottom, GameScreen.screenWidth - GameLoop.hudImageBottom.getWidth() - 1 - GameInit.bottomBarDx, GameScreen.screenHeight - GameLoop.hudImageBottom.getHeight() - 1 + GameInit.bottomBarDy, 0);
        int ty = (GameLoop.hudImage.getHeight() >> 1) + 1 + GameInit.topBarDy;
        int sx = (GameLoop.hudImage.getWidth() >> 1) + 1 + GameInit.topBarDx;
        GameLoop.textFont.drawString(g, GameLoop.labels[3] + ": " + GameLoop.levelNumber, sx + 1, ty, 3);
        GameLoop.textFont.drawString(g, "" + GameLoop.totalScore, GameScreen.screenWidth - sx, ty, 3);
        sx = (GameLoop.hudImageBottom.getWidth() >> 1) + 1 + GameInit.bottomBarDx;
        ty = GameScreen.screenHeight - (GameLoop.hudImageBottom.getHeight() >> 1) - 2 + GameInit.bottomBarDy;
        GameLoop.textFont.drawString(g, GameLoop.labels[0], GameScreen.screenWidth - sx, ty, 3);
        // The move bonus is padded to two digits, so 7 shows as ": 07". Values of 100 or more
        // print in full.
        GameLoop.textFont.drawString(g, GameLoop.moveBonus < 10 ? (GameLoop.labels[4] + ": 0" + GameLoop.moveBonus) : (GameLoop.labels[4] + ": " + GameLoop.moveBonus), sx, ty, 3);
    }

    /**
     * Soft-key labels sit on copies of hudImage in the bottom corners, text centred with anchor 3.
     * A null label hides that key and its panel. The clip is reset to the full screen first
     * because callers may leave a small clip set.
     */
    public static void drawDialogButtons(Graphics g, String l, String r) {
        int h = GameLoop.hudImage.getHeight();
        int w = GameLoop.hudImage.getWidth();
        int ty = GameScreen.screenHeight - (h >> 1) - 2 + GameInit.softKeyBarDy;
        int sx = (w >> 1) + 1 + GameInit.softKeyBarDx;
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (l != null) {
            g.drawImage(GameLoop.hudImage, 1 + GameInit.softKeyBarDx, GameScreen.screenHeight - h - 1 + GameInit.softKeyBarDy, 0);
            GameLoop.textFont.drawString(g, l, sx, ty, 3);
        }
        if (r != null) {
            g.drawImage(GameLoop.hudImage, GameScreen.screenWidth - w - 1 - GameInit.softKeyBarDx, GameScreen.screenHeight - h - 1 + GameInit.softKeyBarDy, 0);
            GameLoop.textFont.drawString(g, r, GameScreen.screenWidth - sx, ty, 3);
        }
    }

    /**
     * A new Random is created on each call. nextInt() % 473 lies in -472..472, so the result lies
     * in 3737..4681, which is always positive, and Math.abs leaves it unchanged.
     */
    static int randomValue() {
        Random rand = new Random();
        return Math.abs(rand.nextInt() % 473 + 4209);
    }
}
