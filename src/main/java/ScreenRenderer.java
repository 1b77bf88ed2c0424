import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenRenderer {
    static int menuIndex = 0;
    static int selectedIndex = 0;
    static int selectedHelpIndex = 0;
    static int menuOffset = 0;
    static int listOffset = 0;
    static int helpOffset = 0;
    public static Vector textLines = null;
    public static int focusIndex = -1;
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
    static byte[] keyBytes5;
    static byte[] manifestPath;
    static byte[] keyBytes11;
    static byte[] keyBytes12;
    static byte[] keyBytes13;
    static {
        keyBytes5 = new byte[]{'M', 'I', 'D', 'l', 'e', 't', '-', 'H', 'e', 'a', 'p', '-', 'S', 'i', 'z', 'e'};
        manifestPath = new byte[]{'/', 'M', 'E', 'T', 'A', '-', 'I', 'N', 'F', '/', 'M', 'A', 'N', 'I', 'F', 'E', 'S', 'T', '.', 'M', 'F'};
        keyBytes11 = new byte[]{'f', 'i', 'l', 'e', ':', '/', '/'};
        keyBytes12 = new byte[]{'h', 't', 't', 'p', ':', '/', '/'};
        keyBytes13 = new byte[]{'h', 't', 't', 'p', 's', ':', '/', '/'};
    }
    static long expiryValue = -57685L;
    public static final String[] keyNames = {new String(keyBytes1), new String(keyBytes4), new String(keyBytes8), new String(keyBytes9)};
    static int[] offsets = {randomValue() >> 1, randomValue() >> 1, randomValue() >> 1, randomValue() >> 1};
    public static String vendorName;
    public static String versionName;
    public static String sizeText;
    public static String urlText;
    public static boolean flagActive = false;

    public static void paint(Graphics g) {
        if (g == null) {
            return;
        }
        if (Game.wrongOrientation && Game.getGameState() > 4) {
            if (Game.splashImage == null) {
                try {
                    Game.splashImage = Image.createImage("/noflip.png");
                    Thread.sleep(50L);
                } catch (Throwable t) {
                }
            }
            int w = ((Displayable)MainApp.mainScreen).getWidth();
            int h = ((Displayable)MainApp.mainScreen).getHeight();
            g.setClip(0, 0, w, h);
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            try {
                g.drawImage(Game.splashImage, w >> 1, h >> 1, 3);
            } catch (Throwable t) {
            }
            return;
        }
        Game.menuOptionCount++;

        switch (Game.getGameState()) {
            case 3:
            case 4:
            case 5:
                {
                    Graphics g2 = g;
                    if (Game.logoCounter == 19) {
                        g2.setColor(16777215);
                        g2.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                        g2.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                        break;
                    }
                    int w = ((Displayable)MainApp.mainScreen).getWidth();
                    int h = ((Displayable)MainApp.mainScreen).getHeight();
                    switch (Game.getGameState()) {
                        case 3:
                            Graphics gx = g2;
                            gx.setColor(AppProperties.getIntProperty("ProvColor", 16777215));
                            gx.setClip(0, 0, w, h);
                            gx.fillRect(0, 0, w, h);
                            gx.drawImage(Game.logoImage, w - Game.logoImage.getWidth() >> 1, h - Game.logoImage.getHeight() >> 1, 0);
                            break;
                        case 4:
                            Graphics g3 = g2;
                            g3.drawImage(Game.introImage, 0, 0, 0);
                            if (Game.wrongOrientation && Game.logoHorImage != null) {
                                g3.drawImage(Game.logoHorImage, w - Game.logoHorImage.getWidth() >> 1, h - Game.logoHorImage.getHeight() >> 1, 0);
                            } else {
                                g3.drawImage(Game.logoImage, w - Game.logoImage.getWidth() >> 1, h - Game.logoImage.getHeight() >> 1, 0);
                            }
                            break;
                        case 5:
                            Graphics g4 = g2;
                            g4.drawImage(Game.introImage, 0, 0, 0);
                            g4.drawImage(Game.menuTitleImage, MainCanvas.screenWidth - Game.menuTitleImage.getWidth() >> 1, MainCanvas.screenHeight - Game.menuTitleImage.getHeight() >> 1, 0);
                            break;
                    }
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
                    Graphics g8 = g;
                    drawBackground(g);
                    drawDialogButtons(g8, Game.labels[8], Game.labels[7]);
                    drawCommands(g8, 2);
                    int y = Game.option4Y;
                    for (int i = 0; i < Game.helpVisibleCount; i++) {
                        String s = AppProperties.getProperty("help" + (helpOffset + i + 1));
                        Game.textFont.drawString(g8, s, Game.leftArtWidth + (Game.boardAreaWidth - Game.textFont.getStringWidth(s) >> 1), y + 1, 20);
                        if (helpOffset + i == selectedHelpIndex) {
                            int x1 = Game.leftArtWidth + (Game.boardAreaWidth - Game.textFont.getStringWidth(s) >> 1) - 5;
                            int y1 = y;
                            g8.setClip(x1, y1, 7, 7);
                            g8.drawImage(Game.arrowImage, x1, y1, 0);
                            y1 = y + (Game.textLineHeight + 2) - 7;
                            g8.setClip(x1, y1, 7, 7);
                            g8.drawImage(Game.arrowImage, x1, y1 - 8, 0);
                            int x2 = MainCanvas.screenWidth - x1 - 8;
                            y1 = y;
                            g8.setClip(x2, y1, 7, 7);
                            g8.drawImage(Game.arrowImage, x2 - 8, y1, 0);
                            y1 = y + (Game.textLineHeight + 2) - 7;
                            g8.setClip(x2, y1, 7, 7);
                            g8.drawImage(Game.arrowImage, x2 - 8, y1 - 8, 0);
                            g8.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                            g8.setColor(16271392);
                            g8.drawLine(x1, y + 7, x1, y + (Game.textLineHeight + 2) - 7);
                            g8.drawLine(x2 + 6, y + 7, x2 + 6, y + (Game.textLineHeight + 2) - 7);
                            g8.drawLine(x1 + 6, y, x2, y);
                            g8.drawLine(x1 + 6, y + Game.textLineHeight + 1, x2, y + Game.textLineHeight + 1);
                        }
                        y += Game.textLineHeight + 3;
                    }
                    drawSprites(g8);
                    break;
                }
            case 9:
                {
                    Graphics g9 = g;
                    if (Game.repaintNeeded) {
                        drawBackground(g9);
                        String left = Game.labels[10];
                        String right = Game.labels[7];
                        if (expiryValue > 0L) {
                            if (flagActive) left = Game.labels[12];
                            else left = null;
                            right = Game.labels[9];
                        } else {
                            if (AppProperties.getProperty("WJ").equals("1") && Game.soundEnabled) {
                                left = Game.labels[11];
                            }
                        }
                        drawDialogButtons(g9, left, right);
                        Game.textFont.drawList(infoLines, Game.textAreaHeight, g9);
                        Game.repaintNeeded = false;
                    }
                    drawCommands(g9, 2);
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
                    Graphics g10 = g;
                    if (Game.boardRedrawNeeded) {
                        Graphics og = Game.offscreenImage.getGraphics();
                        drawBackgroundImage(og);
                        drawHud(og);
                        drawTiles(og);
                        Game.boardRedrawNeeded = false;
                    }
                    Graphics target = g10;
                    if (Game.offscreenImage != null) {
                        target.drawImage(Game.offscreenImage, 0, 0, 0);
                    }
                    drawSprites(target);
                    drawGrid(target);
                    if (!Game.bombActive) {
                        drawBonuses(target);
                    }
                    Graphics g11 = target;
                    if (Game.cursorMode == 0) {
                        int cx = Game.boardOriginX + Game.cursorColumn * Game.cellWidth + Game.cellWidth / 2;
                        int cy = Game.boardOriginY + Game.cursorRow * Game.cellHeight + Game.cellHeight / 2;
                        g11.setClip(cx, cy, Game.cursorImage.getWidth(), Game.cursorImage.getHeight());
                        g11.drawImage(Game.cursorImage, cx, cy, 0);
                    } else if (Game.cursorMode == 1) {
                        Graphics gb = g11;
                        int x = Game.boardOriginX + Game.cursorColumn * Game.cellWidth + Game.cellWidth / 2 - 9;
                        int y = Game.boardOriginY + Game.cursorRow * Game.cellHeight + Game.cellHeight / 2 - 66;
                        gb.setClip(x, y, Game.broomImage.getWidth(), Game.broomImage.getHeight());
                        gb.drawImage(Game.broomImage, x, y, 0);
                    }
                    drawMarkers(target);
                    drawTimer(target);
                    break;
                }
            case 13:
                Graphics g12 = g;
                InfoScreen.paint(g);
                break;
            case 15:
                drawFrame(g);
                break;
            case 16:
                {
                    Graphics g13 = g;
                    if (Game.repaintNeeded) {
                        drawBackground(g13);
                        drawDialogButtons(g13, Game.labels[10], Game.labels[7]);
                        Game.textFont.drawList(textLines, Game.textAreaHeight, g13);
                        Game.repaintNeeded = false;
                    }
                    drawCommands(g13, 2);
                    break;
                }
            default:
                break;
        }
    }

    private static void drawBackground(Graphics g) {
        g.drawImage(Game.menuBack1Image, 0, 0, 0);
        g.drawImage(Game.menuTitleImage, Game.leftArtWidth + (Game.boardAreaWidth - Game.menuTitleImage.getWidth() >> 1), Game.topArtHeight - Game.menuTitleImage.getHeight(), 0);
        g.drawImage(Game.menuBack3Image, 0, MainCanvas.screenHeight - Game.menuBack3Image.getHeight(), 0);
        g.drawImage(Game.menuBack2LeftImage, 0, Game.menuBack1Image.getHeight(), 0);
        g.drawImage(Game.menuBack2RightImage, MainCanvas.screenWidth - Game.menuBack2RightImage.getWidth(), Game.menuBack1Image.getHeight(), 0);
        g.setColor(16514300);
        g.fillRect(Game.leftArtWidth, Game.topArtHeight, Game.boardAreaWidth, Game.boardAreaHeight);
    }

    private static int drawCommands(Graphics g, int flag) {
        MainCanvas.clearCache(2);
        MainCanvas.clearCache(3);
        if (Game.canScrollUp) {
            Game.arrowSprite.sequenceIndex = Game.blinkLeft ? 1 : 0;
            Game.arrowSprite.paint(g, Game.menuX, Game.menuTopY);
        }
        if (Game.canScrollDown) {
            Game.arrowSprite.sequenceIndex = Game.downPressed ? 3 : 2;
            Game.arrowSprite.paint(g, Game.menuX, Game.menuBottomY);
        }
        return 2;
    }

    private static void drawListScreen(Graphics g) {
        drawBackground(g);
        drawDialogButtons(g, Game.labels[1], Game.labels[7]);
        drawCommands(g, 2);
        int y = Game.option3Y;
        for (int i = 0; i < Game.optionVisibleCount; i++) {
            String s = Game.optionStrings[listOffset + i];
            switch (listOffset + i) {
                case 0:
                    if ((Game.featureFlags & 1) == 1) {
                        s += " (" + Game.onText + ")";
                    } else {
                        s += " (" + Game.offText + ")";
                    }
                    break;
                case 1:
                    if ((Game.featureFlags & 2) == 2) {
                        s += " (" + Game.onText + ")";
                    } else {
                        s += " (" + Game.offText + ")";
                    }
                    break;
                case 2:
                    if ((Game.featureFlags & 4) == 4) {
                        s += " (" + Game.onText + ")";
                    } else {
                        s += " (" + Game.offText + ")";
                    }
                    break;
                case 3:
                    if ((Game.featureFlags & 8) == 8) {
                        s += " (" + Game.onText + ")";
                    } else {
                        s += " (" + Game.offText + ")";
                    }
                    break;
                case 4:
                    if (Config.soundOn) {
                        s += " (" + Game.onText + ")";
                    } else {
                        s += " (" + Game.offText + ")";
                    }
                    break;
            }
            Game.textFont.drawString(g, s, Game.leftArtWidth + (Game.boardAreaWidth - Game.textFont.getStringWidth(s) >> 1), y + 1, 20);
            if (listOffset + i == selectedIndex) {
                int x1 = Game.leftArtWidth + (Game.boardAreaWidth - Game.textFont.getStringWidth(s) >> 1) - 5;
                int y1 = y;
                g.setClip(x1, y1, 7, 7);
                g.drawImage(Game.arrowImage, x1, y1, 0);
                y1 = y + (Game.textLineHeight + 2) - 7;
                g.setClip(x1, y1, 7, 7);
                g.drawImage(Game.arrowImage, x1, y1 - 8, 0);
                int x2 = MainCanvas.screenWidth - x1 - 8;
                y1 = y;
                g.setClip(x2, y1, 7, 7);
                g.drawImage(Game.arrowImage, x2 - 8, y1, 0);
                y1 = y + (Game.textLineHeight + 2) - 7;
                g.setClip(x2, y1, 7, 7);
                g.drawImage(Game.arrowImage, x2 - 8, y1 - 8, 0);
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                g.setColor(16271392);
                g.drawLine(x1, y + 7, x1, y + (Game.textLineHeight + 2) - 7);
                g.drawLine(x2 + 6, y + 7, x2 + 6, y + (Game.textLineHeight + 2) - 7);
                g.drawLine(x1 + 6, y, x2, y);
                g.drawLine(x1 + 6, y + Game.textLineHeight + 1, x2, y + Game.textLineHeight + 1);
            }
            y += Game.textLineHeight + 3;
        }
        drawSprites(g);
    }

    private static void drawScores(Graphics g) {
        if (Game.repaintNeeded) {
            drawBackground(g);
            if (AppProperties.getPropertyOrDefault("SCORES_GET", "").length() > 0) {
                drawDialogButtons(g, Game.labels[2], Game.labels[7]);
            } else {
                drawDialogButtons(g, null, Game.labels[7]);
            }
            int idx = Game.scrollPos;
            int i = 0;
            while (i < Game.maxVisibleRows && idx < 10) {
                int y = i * (Game.textLineHeight + 2);
                Game.textFont.drawString(g, Scores.scoreNames[idx], Game.leftArtWidth + 4, Game.listTop + y, 20);
                int rows = 1;
                if (Game.textFont.getStringWidth(Scores.scoreNames[idx]) + Game.textFont.getStringWidth("" + Scores.scoreValues[idx]) > Game.boardAreaWidth - 10) {
                    i++;
                    if (i < Game.maxVisibleRows) {
                        rows++;
                        y += Game.textLineHeight + 2;
                    } else {
                        rows = 0;
                    }
                }
                if (rows != 0) {
                    Game.textFont.drawString(g, "" + Scores.scoreValues[idx], Game.leftArtWidth + Game.boardAreaWidth - 3, Game.listTop + y, 24);
                }
                if (Game.highlightIndex == idx) {
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    g.setColor(16205600);
                    if (rows == 2) {
                        g.drawLine(Game.leftArtWidth + 2, Game.listTop + y + 1 - (Game.textLineHeight + 2), Game.leftArtWidth + 2, Game.listTop + y + Game.textLineHeight);
                        g.drawLine(Game.leftArtWidth + Game.boardAreaWidth - 1, Game.listTop + y + 1 - (Game.textLineHeight + 2), Game.leftArtWidth + Game.boardAreaWidth - 1, Game.listTop + y + Game.textLineHeight);
                    } else {
                        g.drawLine(Game.leftArtWidth + 2, Game.listTop + y + 1, Game.leftArtWidth + 2, Game.listTop + y + Game.textLineHeight);
                        g.drawLine(Game.leftArtWidth + Game.boardAreaWidth - 1, Game.listTop + y + 1, Game.leftArtWidth + Game.boardAreaWidth - 1, Game.listTop + y + Game.textLineHeight);
                    }
                    if (rows == 2) {
                        g.drawLine(Game.leftArtWidth + 4, Game.listTop + y - 1 - (Game.textLineHeight + 2), Game.leftArtWidth + Game.boardAreaWidth - 3, Game.listTop + y - 1 - (Game.textLineHeight + 2));
                    } else {
                        g.drawLine(Game.leftArtWidth + 4, Game.listTop + y - 1, Game.leftArtWidth + Game.boardAreaWidth - 3, Game.listTop + y - 1);
                    }
                    if (rows != 0) {
                        g.drawLine(Game.leftArtWidth + 4, Game.listTop + y + Game.textLineHeight + 2, Game.leftArtWidth + Game.boardAreaWidth - 3, Game.listTop + y + Game.textLineHeight + 2);
                    }
                }
                i++;
                idx++;
            }
            Game.repaintNeeded = false;
        }
        drawCommands(g, 2);
    }

    private static void drawMenu(Graphics g) {
        drawBackground(g);
        drawDialogButtons(g, Game.labels[8], Game.labels[9]);
        drawCommands(g, 2);
        int y = Game.altActions ? Game.option1Y : Game.option2Y;
        int count = Game.altActions ? Game.option1Rows : Game.option2Rows;
        for (int i = 0; i < count; i++) {
            String s = AppProperties.getProperty("menu" + (GameMenu.actions[menuOffset + i] + 1));
            Game.textFont.drawString(g, s, Game.leftArtWidth + (Game.boardAreaWidth - Game.textFont.getStringWidth(s) >> 1), y + 1, 20);
            if (menuOffset + i == menuIndex) {
                int x1 = Game.leftArtWidth + (Game.boardAreaWidth - Game.textFont.getStringWidth(s) >> 1) - 5;
                int y1 = y;
                g.setClip(x1, y1, 7, 7);
                g.drawImage(Game.arrowImage, x1, y1, 0);
                y1 = y + (Game.textLineHeight + 2) - 7;
                g.setClip(x1, y1, 7, 7);
                g.drawImage(Game.arrowImage, x1, y1 - 8, 0);
                int x2 = MainCanvas.screenWidth - x1 - 8;
                y1 = y;
                g.setClip(x2, y1, 7, 7);
                g.drawImage(Game.arrowImage, x2 - 8, y1, 0);
                y1 = y + (Game.textLineHeight + 2) - 7;
                g.setClip(x2, y1, 7, 7);
                g.drawImage(Game.arrowImage, x2 - 8, y1 - 8, 0);
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                g.setColor(16271392);
                g.drawLine(x1, y + 7, x1, y + (Game.textLineHeight + 2) - 7);
                g.drawLine(x2 + 6, y + 7, x2 + 6, y + (Game.textLineHeight + 2) - 7);
                g.drawLine(x1 + 6, y, x2, y);
                g.drawLine(x1 + 6, y + Game.textLineHeight + 1, x2, y + Game.textLineHeight + 1);
            }
            y += Game.textLineHeight + 3;
        }
        drawSprites(g);
    }

    private static void drawBoard(Graphics g) {
        drawBackgroundImage(g);
        drawHud(g);
        drawTimer(g);
        for (int col = 0; col < 11; col++) {
            for (int row = 0; row < 13; row++) {
                switch (Game.randomVariant) {
                    case 0:
                        if (col <= -row + Game.emptyCounter) {
                            drawCell(g, col, row);
                        }
                        break;
                    case 1:
                        if (col <= row + Game.emptyCounter - (Game.endLimit >> 1) - Game.levelIndex) {
                            drawCell(g, col, row);
                        }
                        break;
                    case 2:
                        if (col >= -row + Game.endLimit - Game.emptyCounter + Game.levelIndex) {
                            drawCell(g, col, row);
                        }
                        break;
                    case 3:
                        if (col >= row + Game.endLimit - Game.emptyCounter - (Game.endLimit >> 1)) {
                            drawCell(g, col, row);
                        }
                        break;
                }
            }
        }
    }

    private static void drawCell(Graphics g, int col, int row) {
        if (col > 10 || row > 12) {
            return;
        }
        int f0 = Game.boardCells[col][row];
        if ((f0 & 0x40000) == 262144 || (f0 & 0x200000) == 2097152) {
            g.setClip(Game.boardOriginX + row * Game.cellWidth, Game.boardOriginY + col * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
            g.drawImage(Game.elementsImage, Game.boardOriginX + row * Game.cellWidth - 2 * (Game.cellWidth + 1), Game.boardOriginY + col * Game.cellHeight, 0);
        }
        if ((f0 & 0x80000) == 524288 || (f0 & 0x400000) == 4194304) {
            g.setClip(Game.boardOriginX + row * Game.cellWidth, Game.boardOriginY + col * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
            g.drawImage(Game.elementsImage, Game.boardOriginX + row * Game.cellWidth - 3 * (Game.cellWidth + 1), Game.boardOriginY + col * Game.cellHeight, 0);
        }
        if ((f0 & 0x10000) == 65536) {
            g.setClip(Game.boardOriginX + row * Game.cellWidth, Game.boardOriginY + col * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
            g.drawImage(Game.elementsImage, Game.boardOriginX + row * Game.cellWidth - (Game.cellWidth + 1), Game.boardOriginY + col * Game.cellHeight, 0);
        }
    }

    private static void drawFrame(Graphics g) {
        Graphics g2 = g;
        switch (Game.endReason) {
            case 7:
                g2.drawImage(Game.introImage, 0, 0, 0);
                break;
        }
        if (Game.messagePending) {
            Game.messagePending = false;
            switch (Game.endReason) {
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
                    Graphics g3 = g2;
                    InfoScreen.paint(g);
                    break;
            }
        }

        { int x1 = MessageBox.listX - 8;
          int x2 = MessageBox.listX + MessageBox.listWidth - 6;
          int y1 = MessageBox.listY - Game.barCapImage.getHeight();
          int y2 = MessageBox.listY + MessageBox.listHeight;
          int ox = x1 + (Game.barCapImage.getWidth() >> 1);
          g.setClip(ox, y1, x2 - (Game.barCapImage.getWidth() >> 1), 4);
          g.setColor(16771034);
          g.drawLine(ox, y1, x2, y1);
          g.setColor(15777211);
          g.drawLine(ox, y1 + 1, x2, y1 + 1);
          g.setColor(10252658);
          g.drawLine(ox, y1 + 2, x2, y1 + 2);
          g.setColor(12281192);
          g.drawLine(ox, y1 + 3, x2, y1 + 3);
          g.setClip(ox, y2, x2 - (Game.barCapImage.getWidth() >> 1), 4);
          g.setColor(16771034);
          g.drawLine(ox, y2, x2, y2);
          g.setColor(15777211);
          g.drawLine(ox, y2 + 1, x2, y2 + 1);
          g.setColor(10252658);
          g.drawLine(ox, y2 + 2, x2, y2 + 2);
          g.setColor(12281192);
          g.drawLine(ox, y2 + 3, x2, y2 + 3);
          g.setClip(MessageBox.listX, MessageBox.listY, MessageBox.listWidth, MessageBox.listHeight);
          g.setColor(16777215);
          g.fillRect(MessageBox.listX, MessageBox.listY, MessageBox.listWidth, MessageBox.listHeight);
          g.setColor(14933967);
          g.drawLine(MessageBox.listX, MessageBox.listY, MessageBox.listX, MessageBox.listY + MessageBox.listHeight);
          g.setColor(16249828);
          g.drawLine(MessageBox.listX + 1, MessageBox.listY, MessageBox.listX + 1, MessageBox.listY + MessageBox.listHeight);
          g.setColor(16249828);
          g.drawLine(MessageBox.listX + MessageBox.listWidth - 2, MessageBox.listY, MessageBox.listX + MessageBox.listWidth - 2, MessageBox.listY + MessageBox.listHeight);
          g.setColor(14933967);
          g.drawLine(MessageBox.listX + MessageBox.listWidth - 2 + 1, MessageBox.listY, MessageBox.listX + MessageBox.listWidth - 2 + 1, MessageBox.listY + MessageBox.listHeight);
          g.setClip(x1, y1, Game.barCapImage.getWidth() >> 1, Game.barCapImage.getHeight());
          g.drawImage(Game.barCapImage, x1, y1, 0);
          g.setClip(x1, y2, Game.barCapImage.getWidth() / 2, Game.barCapImage.getHeight());
          g.drawImage(Game.barCapImage, x1, y2, 0);
          g.setClip(x2, y1, Game.barCapImage.getWidth() / 2, Game.barCapImage.getHeight());
          g.drawImage(Game.barCapImage, x2 - Game.barCapImage.getWidth() / 2, y1, 0);
          g.setClip(x2, y2, Game.barCapImage.getWidth() / 2, Game.barCapImage.getHeight());
          g.drawImage(Game.barCapImage, x2 - Game.barCapImage.getWidth() / 2, y2, 0); }

        switch (Game.endReason) {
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
                Graphics g4 = g;
                MainCanvas.clearCache(-1);
                int lines = MessageBox.scrollOffset;
                int y = MessageBox.itemsTop;
                while (lines < MessageBox.scrollOffset + MessageBox.visibleCount) {
                    String line = (String)Game.messageLines.elementAt(lines);
                    int imgIdx = line.indexOf("+p1+");
                    if (imgIdx != -1) {
                        switch (Game.levelNumber) {
                            case 1:
                                int ox = MainCanvas.screenWidth - Bonuses.imageX2.getWidth() >> 1;
                                g4.setClip(ox, y, Bonuses.imageX2.getWidth(), Bonuses.imageX2.getHeight());
                                g4.drawImage(Bonuses.imageX2, ox, y, 0);
                                break;
                            case 2:
                                ox = MainCanvas.screenWidth - Bonuses.imageX3.getWidth() >> 1;
                                g4.setClip(ox, y, Bonuses.imageX3.getWidth(), Bonuses.imageX3.getHeight());
                                g4.drawImage(Bonuses.imageX3, ox, y, 0);
                                break;
                            case 3:
                                ox = MainCanvas.screenWidth - Bonuses.imageMulticolor.getWidth() >> 1;
                                g4.setClip(ox, y, Bonuses.imageMulticolor.getWidth(), Bonuses.imageMulticolor.getHeight());
                                g4.drawImage(Bonuses.imageMulticolor, ox, y, 0);
                                break;
                            case 5:
                                Game.pairSprite.sequenceIndex = 0;
                                Game.pairSprite.frameIndex = 3;
                                ox = MainCanvas.screenWidth - Game.pairSprite.cellWidth >> 1;
                                Game.pairSprite.paint(g4, ox, y);
                                break;
                            case 8:
                                ox = MainCanvas.screenWidth - Game.cellWidth >> 1;
                                g4.setClip(ox, y, Game.cellWidth, Game.cellHeight);
                                g4.drawImage(Bonuses.imageBomb, ox, y, 0);
                                break;
                            case 12:
                                ox = MainCanvas.screenWidth - Game.cellWidth >> 1;
                                g4.setClip(ox, y, Game.cellWidth, Game.cellHeight);
                                g4.drawImage(Bonuses.imageQuake, ox, y, 0);
                                break;
                            case 14:
                                ox = MainCanvas.screenWidth - Game.cellWidth >> 1;
                                g4.setClip(ox, y, Game.cellWidth + 3, Game.cellHeight + 3);
                                g4.drawImage(Bonuses.imageTimeMove, ox, y, 0);
                                break;
                        }
                        y += Game.textLineHeight + 1;
                        lines++;
                    } else {
                        int halfIdx = line.indexOf("+p2+");
                        if (halfIdx != -1) {
                            switch (Game.levelNumber) {
                                case 5:
                                    Game.zmSprite.sequenceIndex = 0;
                                    Game.zmSprite.frameIndex = 4;
                                    int ox = MainCanvas.screenWidth - Game.zmSprite.cellWidth >> 1;
                                    Game.zmSprite.paint(g4, ox, y);
                                    break;
                                case 9:
                                    Game.zmSprite.sequenceIndex = 1;
                                    Game.zmSprite.frameIndex = 4;
                                    ox = MainCanvas.screenWidth - Game.zmSprite.cellWidth >> 1;
                                    Game.zmSprite.paint(g4, ox, y);
                                    break;
                                case 17:
                                    Game.sixSprite.sequenceIndex = 0;
                                    Game.sixSprite.frameIndex = 3;
                                    ox = MainCanvas.screenWidth - Game.sixSprite.cellWidth >> 1;
                                    Game.sixSprite.paint(g4, ox, y);
                                    break;
                            }
                            y += Game.textLineHeight + 1;
                            lines++;
                        } else {
                            Game.textFont.drawString(g4, line, MainCanvas.screenWidth >> 1, y, 17);
                        }
                    }
                    lines++;
                    y += Game.textLineHeight + 1;
                }
                if (MessageBox.scrolling) {
                    if (MessageBox.scrollOffset != 0) {
                        Game.arrowSprite.sequenceIndex = Game.blinkLeft ? 1 : 0;
                        Game.arrowSprite.paint(g4, Game.menuX, MessageBox.itemsTop - Game.arrowSprite.cellHeight);
                    }
                    if (MessageBox.scrollOffset + MessageBox.visibleCount < MessageBox.itemCount) {
                        Game.arrowSprite.sequenceIndex = Game.downPressed ? 3 : 2;
                        Game.arrowSprite.paint(g4, Game.menuX, MessageBox.listY + MessageBox.listHeight - Game.arrowSprite.cellHeight);
                    }
                }
                drawDialogButtons(g4, AppProperties.getProperty("block14"), AppProperties.getProperty("block1"));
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

    private static void drawTextLines(Graphics g) {
        int y = MessageBox.itemsTop;
        for (int i = 0; i < Game.messageLines.size(); i++) {
            Game.textFont.drawString(g, (String)Game.messageLines.elementAt(i), MainCanvas.screenWidth >> 1, y, 17);
            y += Game.textLineHeight + 1;
        }
    }

    // On the board, draws the sprite when it touches a blocked cell and then
    // restores the free cells it covers from the offscreen board image.
    private static void drawCellHighlight(Graphics g, int x, int y, AnimatedSprite ghost) {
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
        if (Game.getGameState() == 12) {
            int col = (x - Game.boardOriginX) / Game.cellWidth;
            int row = (y - Game.boardOriginY) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                h1 = true;
                ax1 = Game.boardOriginX + col * Game.cellWidth;
                ay1 = Game.boardOriginY + row * Game.cellHeight;
            }
            col = (x - Game.boardOriginX + ghost.cellWidth) / Game.cellWidth;
            row = (y - Game.boardOriginY) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                h2 = true;
                if (ax1 != col || ay1 != row) {
                    ax2 = Game.boardOriginX + col * Game.cellWidth;
                    ay2 = Game.boardOriginY + row * Game.cellHeight;
                }
            }
            col = (x - Game.boardOriginX + ghost.cellWidth) / Game.cellWidth;
            row = (y - Game.boardOriginY + ghost.cellHeight) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                h3 = true;
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row)) {
                    ax3 = Game.boardOriginX + col * Game.cellWidth;
                    ay3 = Game.boardOriginY + row * Game.cellHeight;
                }
            }
            col = (x - Game.boardOriginX) / Game.cellWidth;
            row = (y - Game.boardOriginY + ghost.cellHeight) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                h4 = true;
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row) && (ax3 != col || ay3 != row)) {
                    ax4 = Game.boardOriginX + col * Game.cellWidth;
                    ay4 = Game.boardOriginY + row * Game.cellHeight;
                }
            }
            col = (x - Game.boardOriginX + ghost.cellWidth / 2) / Game.cellWidth;
            row = (y - Game.boardOriginY) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row) && (ax3 != col || ay3 != row) && (ax4 != col || ay4 != row)) {
                    ax5 = Game.boardOriginX + col * Game.cellWidth;
                    ay5 = Game.boardOriginY + row * Game.cellHeight;
                }
            }
            col = (x - Game.boardOriginX + ghost.cellWidth / 2) / Game.cellWidth;
            row = (y - Game.boardOriginY + ghost.cellHeight) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row) && (ax3 != col || ay3 != row) && (ax4 != col || ay4 != row) && (ax5 != col || ay5 != row)) {
                    ax6 = Game.boardOriginX + col * Game.cellWidth;
                    ay6 = Game.boardOriginY + row * Game.cellHeight;
                }
            }
            if (!h1 || !h2 || !h3 || !h4) {
                ghost.paint(g, x, y);
                if (ax1 != 0 || ay1 != 0) {
                    g.setClip(ax1, ay1, Game.cellWidth, Game.cellHeight);
                    g.drawImage(Game.offscreenImage, 0, 0, 0);
                }
                if (ax2 != 0 || ay2 != 0) {
                    g.setClip(ax2, ay2, Game.cellWidth, Game.cellHeight);
                    g.drawImage(Game.offscreenImage, 0, 0, 0);
                }
                if (ax3 != 0 || ay3 != 0) {
                    g.setClip(ax3, ay3, Game.cellWidth, Game.cellHeight);
                    g.drawImage(Game.offscreenImage, 0, 0, 0);
                }
                if (ax4 != 0 || ay4 != 0) {
                    g.setClip(ax4, ay4, Game.cellWidth, Game.cellHeight);
                    g.drawImage(Game.offscreenImage, 0, 0, 0);
                }
                if (ax5 != 0 || ay5 != 0) {
                    g.setClip(ax5, ay5, Game.cellWidth, Game.cellHeight);
                    g.drawImage(Game.offscreenImage, 0, 0, 0);
                }
                if (ax6 != 0 || ay6 != 0) {
                    g.setClip(ax6, ay6, Game.cellWidth, Game.cellHeight);
                    g.drawImage(Game.offscreenImage, 0, 0, 0);
                }
            }
            return;
        }
        ghost.paint(g, x, y);
    }

    private static void drawSprites(Graphics g) {
        if ((Game.featureFlags & 1) == 1) {
            if (Game.spawnMode == 65536) {
                for (int col = 0; col < 8; col++) {
                    Game.spriteSpring.sequenceIndex = 0;
                    Game.spriteSpring.frameIndex = Game.spriteData[col][4];
                    if (Game.spriteData[col][0] >= -Game.spriteSpring.cellWidth && Game.spriteData[col][0] <= MainCanvas.screenWidth + Game.spriteSpring.cellWidth && Game.spriteData[col][1] >= -Game.spriteSpring.cellHeight && Game.spriteData[col][1] <= MainCanvas.screenHeight + Game.spriteSpring.cellHeight) {
                        drawCellHighlight(g, Game.spriteData[col][0], Game.spriteData[col][1], Game.spriteSpring);
                    }
                }
            } else if (Game.spawnMode == 131072) {
                for (int col = 0; col < 3; col++) {
                    if (Game.spriteData[col][5] == 0) {
                        Game.spriteSummer1.sequenceIndex = 1;
                        Game.spriteSummer1.frameIndex = Game.spriteData[col][4];
                        if (Game.spriteData[col][0] >= -Game.spriteSummer1.cellWidth && Game.spriteData[col][0] <= MainCanvas.screenWidth + Game.spriteSummer1.cellWidth && Game.spriteData[col][1] >= -Game.spriteSummer1.cellHeight && Game.spriteData[col][1] <= MainCanvas.screenHeight + Game.spriteSummer1.cellHeight) {
                            drawCellHighlight(g, Game.spriteData[col][0], Game.spriteData[col][1], Game.spriteSummer1);
                        }
                    } else if (Game.spriteData[col][5] == 1) {
                        Game.spriteSummer2.sequenceIndex = 2;
                        Game.spriteSummer2.frameIndex = Game.spriteData[col][4];
                        if (Game.spriteData[col][0] >= -Game.spriteSummer2.cellWidth && Game.spriteData[col][0] <= MainCanvas.screenWidth + Game.spriteSummer2.cellWidth && Game.spriteData[col][1] >= -Game.spriteSummer2.cellHeight && Game.spriteData[col][1] <= MainCanvas.screenHeight + Game.spriteSummer2.cellHeight) {
                            drawCellHighlight(g, Game.spriteData[col][0], Game.spriteData[col][1], Game.spriteSummer2);
                        }
                    }
                }
            } else if (Game.spawnMode == 262144) {
                for (int col = 0; col < 10; col++) {
                    if (Game.spriteData[col][5] == 0) {
                        Game.spriteAutumn1.sequenceIndex = 3;
                        Game.spriteAutumn1.frameIndex = Game.spriteData[col][4];
                        if (Game.spriteData[col][0] >= -Game.spriteAutumn1.cellWidth && Game.spriteData[col][0] <= MainCanvas.screenWidth + Game.spriteAutumn1.cellWidth && Game.spriteData[col][1] >= -Game.spriteAutumn1.cellHeight && Game.spriteData[col][1] <= MainCanvas.screenHeight + Game.spriteAutumn1.cellHeight) {
                            drawCellHighlight(g, Game.spriteData[col][0], Game.spriteData[col][1], Game.spriteAutumn1);
                        }
                    } else if (Game.spriteData[col][5] == 1) {
                        Game.spriteAutumn2.sequenceIndex = 4;
                        Game.spriteAutumn2.frameIndex = Game.spriteData[col][4];
                        if (Game.spriteData[col][0] >= -Game.spriteAutumn2.cellWidth && Game.spriteData[col][0] <= MainCanvas.screenWidth + Game.spriteAutumn2.cellWidth && Game.spriteData[col][1] >= -Game.spriteAutumn2.cellHeight && Game.spriteData[col][1] <= MainCanvas.screenHeight + Game.spriteAutumn2.cellHeight) {
                            drawCellHighlight(g, Game.spriteData[col][0], Game.spriteData[col][1], Game.spriteAutumn2);
                        }
                    } else {
                        Game.spriteAutumn3.sequenceIndex = 5;
                        Game.spriteAutumn3.frameIndex = Game.spriteData[col][4];
                        if (Game.spriteData[col][0] >= -Game.spriteAutumn3.cellWidth && Game.spriteData[col][0] <= MainCanvas.screenWidth + Game.spriteAutumn3.cellWidth && Game.spriteData[col][1] >= -Game.spriteAutumn3.cellHeight && Game.spriteData[col][1] <= MainCanvas.screenHeight + Game.spriteAutumn3.cellHeight) {
                            drawCellHighlight(g, Game.spriteData[col][0], Game.spriteData[col][1], Game.spriteAutumn3);
                        }
                    }
                }
            } else if (Game.spawnMode == 524288) {
                for (int col = 0; col < 20; col++) {
                    Game.spriteWinter.sequenceIndex = 6;
                    Game.spriteWinter.frameIndex = Game.spriteData[col][4];
                    if (Game.spriteData[col][0] >= -Game.spriteWinter.cellWidth && Game.spriteData[col][0] <= MainCanvas.screenWidth + Game.spriteWinter.cellWidth && Game.spriteData[col][1] >= -Game.spriteWinter.cellHeight && Game.spriteData[col][1] <= MainCanvas.screenHeight + Game.spriteWinter.cellHeight) {
                        drawCellHighlight(g, Game.spriteData[col][0], Game.spriteData[col][1], Game.spriteWinter);
                    }
                }
            }
        }
    }

    private static void drawBackgroundImage(Graphics g) {
        if (Game.backImage != null) {
            g.drawImage(Game.backImage, 0, 0, 0);
        }
    }

    private static void drawTiles(Graphics g) {
        for (int row = 11; --row >= 0;) {
            for (int col = 13; --col >= 0;) {
                if ((Game.boardCells[row][col] & 0x40000) == 262144 || (Game.boardCells[row][col] & 0x200000) == 2097152) {
                    g.setClip(Game.boardOriginX + col * Game.cellWidth, Game.boardOriginY + row * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                    g.drawImage(Game.elementsImage, Game.boardOriginX + col * Game.cellWidth - 2 * (Game.cellWidth + 1), Game.boardOriginY + row * Game.cellHeight, 0);
                }
                if ((Game.boardCells[row][col] & 0x80000) == 524288 || (Game.boardCells[row][col] & 0x400000) == 4194304) {
                    g.setClip(Game.boardOriginX + col * Game.cellWidth, Game.boardOriginY + row * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                    g.drawImage(Game.elementsImage, Game.boardOriginX + col * Game.cellWidth - 3 * (Game.cellWidth + 1), Game.boardOriginY + row * Game.cellHeight, 0);
                }
                if ((Game.boardCells[row][col] & 0x10000) == 65536) {
                    g.setClip(Game.boardOriginX + col * Game.cellWidth, Game.boardOriginY + row * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                    g.drawImage(Game.elementsImage, Game.boardOriginX + col * Game.cellWidth - (Game.cellWidth + 1), Game.boardOriginY + row * Game.cellHeight, 0);
                }
            }
        }
        if (Game.flagsDirty) {
            Game.flagsDirty = false;
        }
    }

    private static void drawGrid(Graphics g) {
        for (int row = 11; --row >= 0;) {
            for (int col = 13; --col >= 0;) {
                if (Game.isSelecting && row == Game.swapFromRow && col == Game.swapFromColumn) {
                    Graphics g1 = g;
                    g.setClip(Game.boardOriginX + Game.swapFromColumn * Game.cellWidth, Game.boardOriginY + Game.swapFromRow * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                    g1.drawImage(Game.elementsImage, Game.boardOriginX + Game.swapFromColumn * Game.cellWidth - 0 * (Game.cellWidth + 1), Game.boardOriginY + Game.swapFromRow * Game.cellHeight, 0);
                }
                int f0 = Game.boardFlags[row][col];
                int f1 = Game.boardCells[row][col];
                if (Game.boardChanged && !Game.bombActive) {
                    if ((f0 & 0x10000) == 65536) {
                        if (Game.clearSprite.frameIndex <= 1 || (f1 & 0x200000) == 2097152) {
                            drawTile(g, row, col, f1, f0);
                        }
                        Game.clearSprite.paint(g, Game.boardOriginX + col * Game.cellWidth, Game.boardOriginY + row * Game.cellHeight);
                    } else {
                        drawTile(g, row, col, f1, f0);
                    }
                } else {
                    drawTile(g, row, col, f1, f0);
                }

                if ((Game.featureFlags & 2) == 2 && !Game.boardChanged && !Game.moveAvailable) {
                    if ((f0 & 0x20000) == 131072) {
                        Game.dotSprite.sequenceIndex = 0;
                        Game.dotSprite.frameIndex = f0 & 65535;
                        int px = Game.boardOriginX + col * Game.cellWidth;
                        if ((f0 & 0x40000) == 262144) {
                            px++;
                        } else if ((f0 & 0x80000) == 524288) {
                            px += (Game.cellWidth - Game.dotSprite.cellWidth) / 2;
                        } else {
                            px += Game.cellWidth - Game.dotSprite.cellWidth - 1;
                        }
                        int py = Game.boardOriginY + row * Game.cellHeight;
                        if ((f0 & 0x200000) == 2097152) {
                            py++;
                        } else if ((f0 & 0x400000) == 4194304) {
                            py += (Game.cellHeight - Game.dotSprite.cellHeight) / 2;
                        } else {
                            py += Game.cellHeight - Game.dotSprite.cellHeight - 1;
                        }
                        Game.dotSprite.paint(g, px, py);
                    }
                }
            }
        }
        if (Game.flagsDirty) {
            Game.flagsDirty = false;
        }
    }

    private static void drawTile(Graphics g, int row, int col, int flags1, int flags2) {
        int idx = 0;
        if ((flags1 & 1) == 1) {
            idx = 6;
        } else if ((flags1 & 2) == 2) {
            idx = 7;
        } else if ((flags1 & 4) == 4) {
            idx = 8;
        } else if ((flags1 & 8) == 8) {
            idx = 9;
        } else if ((flags1 & 16) == 16) {
            idx = 10;
        } else if ((flags1 & 32) == 32) {
            idx = 11;
        } else if ((flags1 & 64) == 64) {
            idx = 12;
        } else if ((flags1 & 128) == 128) {
            idx = 13;
        } else if ((flags1 & 256) == 256) {
            idx = 14;
        } else if ((flags1 & 512) == 512) {
            idx = 15;
        } else if ((flags1 & 1024) == 1024) {
            idx = 16;
        }

        if ((flags1 & 134217728) == 134217728) {
            int c1 = col;
            int r1 = row;
            Graphics g2 = g;
            Game.pairSprite.sequenceIndex = 0;
            Game.pairSprite.paint(g2, Game.boardOriginX + c1 * Game.cellWidth - 2, Game.boardOriginY + r1 * Game.cellHeight - 1);
        }

        if (idx != 0 && (flags1 & 33554432) == 0 && (flags1 & 16777216) == 0) {
            if (Game.swapFromRow == row && Game.swapFromColumn == col) {
                g.setClip(Game.boardOriginX + col * Game.cellWidth + Game.swapFromDx, Game.boardOriginY + row * Game.cellHeight + Game.swapFromDy, Game.cellWidth + 1, Game.cellHeight + 1);
                g.drawImage(Game.elementsImage, Game.boardOriginX + col * Game.cellWidth - idx * (Game.cellWidth + 1) + Game.swapFromDx, Game.boardOriginY + row * Game.cellHeight + Game.swapFromDy, 0);
            } else if (Game.swapToRow == row && Game.swapToColumn == col) {
                g.setClip(Game.boardOriginX + col * Game.cellWidth + Game.swapToDx, Game.boardOriginY + row * Game.cellHeight + Game.swapToDy, Game.cellWidth + 1, Game.cellHeight + 1);
                g.drawImage(Game.elementsImage, Game.boardOriginX + col * Game.cellWidth - idx * (Game.cellWidth + 1) + Game.swapToDx, Game.boardOriginY + row * Game.cellHeight + Game.swapToDy, 0);
            } else {
                int ox = 0;
                int oy = 0;
                if (Game.bombActive && (flags2 & 503316480) != 0) {
                    if ((flags2 & 100663296) == 100663296) {
                        ox = 0;
                    } else if ((flags2 & 33554432) == 33554432) {
                        ox = -1;
                    } else if ((flags2 & 67108864) == 67108864) {
                        ox = 1;
                    }
                    if ((flags2 & 402653184) == 402653184) {
                        oy = 0;
                    } else if ((flags2 & 134217728) == 134217728) {
                        oy = -1;
                    } else if ((flags2 & 268435456) == 268435456) {
                        oy = 1;
                    }
                    g.setClip(Game.boardOriginX + col * Game.cellWidth + ox, Game.boardOriginY + row * Game.cellHeight + oy, Game.cellWidth + 1, Game.cellHeight + 1);
                    g.drawImage(Game.elementsImage, Game.boardOriginX + col * Game.cellWidth - idx * (Game.cellWidth + 1) + ox, Game.boardOriginY + row * Game.cellHeight + oy, 0);
                }
                g.setClip(Game.boardOriginX + col * Game.cellWidth + ox, Game.boardOriginY + row * Game.cellHeight + oy, Game.cellWidth + 1, Game.cellHeight + 1);
                g.drawImage(Game.elementsImage, Game.boardOriginX + col * Game.cellWidth - idx * (Game.cellWidth + 1) + ox, Game.boardOriginY + row * Game.cellHeight + oy, 0);
            }
        }

        if ((flags1 & 536870912) == 536870912) {
            int c0 = col;
            int r0 = row;
            Graphics g3 = g;
            g.drawImage(Bonuses.imageX2, Game.boardOriginX + c0 * Game.cellWidth, Game.boardOriginY + r0 * Game.cellHeight, 0);
        }
        if ((flags1 & 0x40000000) == 0x40000000) {
            int c0 = col;
            int r0 = row;
            Graphics g3 = g;
            g.drawImage(Bonuses.imageX3, Game.boardOriginX + c0 * Game.cellWidth, Game.boardOriginY + r0 * Game.cellHeight, 0);
        }
        if ((flags1 & 33554432) == 33554432) {
            int c0 = col;
            int r0 = row;
            Graphics g3 = g;
            g.setClip(Game.boardOriginX + c0 * Game.cellWidth, Game.boardOriginY + r0 * Game.cellHeight, Bonuses.imageMulticolor.getWidth(), Bonuses.imageMulticolor.getHeight());
            g3.drawImage(Bonuses.imageMulticolor, Game.boardOriginX + c0 * Game.cellWidth, Game.boardOriginY + r0 * Game.cellHeight, 0);
        }
        if ((flags1 & 16777216) == 16777216) {
            Bonuses.drawBomb(g, row, col);
        }
        if ((flags1 & 67108864) == 67108864) {
            int ox = 0;
            int oy = 0;
            if (Game.bombActive && (flags2 & 503316480) != 0) {
                if ((flags2 & 100663296) == 100663296) {
                    ox = 0;
                } else if ((flags2 & 33554432) == 33554432) {
                    ox = -1;
                } else if ((flags2 & 67108864) == 67108864) {
                    ox = 1;
                }
                if ((flags2 & 402653184) == 402653184) {
                    oy = 0;
                } else if ((flags2 & 134217728) == 134217728) {
                    oy = -1;
                } else if ((flags2 & 268435456) == 268435456) {
                    oy = 1;
                }
            }
            Bonuses.drawBombOffset(g, row, col, ox, oy);
        }
        if ((flags1 & 268435456) == 268435456) {
            Game.timeSprite.paint(g, Game.boardOriginX + col * Game.cellWidth, Game.boardOriginY + row * Game.cellHeight);
        }
        if ((flags1 & 2097152) == 2097152 && Game.sparkData != null) {
            int count = Game.sparkData.length / 4;
            for (int i = 0; i < count; i++) {
                int base = i << 2;
                if (Game.sparkData[base + 1] == col && Game.sparkData[base + 2] == row) {
                    Game.zmSprite.sequenceIndex = 0;
                    Game.zmSprite.frameIndex = Game.sparkData[base + 3];
                    Game.zmSprite.paint(g, Game.boardOriginX + col * Game.cellWidth, Game.boardOriginY + row * Game.cellHeight);
                    break;
                }
            }
        }
        if ((flags1 & 4194304) == 4194304 && Game.sparkData != null) {
            int count = Game.sparkData.length / 4;
            for (int i = 0; i < count; i++) {
                int base = i << 2;
                if (Game.sparkData[base + 1] == col && Game.sparkData[base + 2] == row) {
                    Game.zmSprite.sequenceIndex = 1;
                    Game.zmSprite.frameIndex = Game.sparkData[base + 3];
                    Game.zmSprite.paint(g, Game.boardOriginX + col * Game.cellWidth, Game.boardOriginY + row * Game.cellHeight);
                    break;
                }
            }
        }
        if ((flags1 & 8388608) == 8388608) {
            if (Game.bonusMode) {
                Game.sixSprite.paint(g, Game.boardOriginX + col * Game.cellWidth, Game.boardOriginY + row * Game.cellHeight);
            } else {
                g.setClip(Game.boardOriginX + col * Game.cellWidth, Game.boardOriginY + row * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                g.drawImage(Game.elementsImage, Game.boardOriginX + col * Game.cellWidth - 2 * (Game.cellWidth + 1), Game.boardOriginY + row * Game.cellHeight, 0);
                if (idx != 0) {
                    g.setClip(Game.boardOriginX + col * Game.cellWidth, Game.boardOriginY + row * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                    g.drawImage(Game.elementsImage, Game.boardOriginX + col * Game.cellWidth - idx * (Game.cellWidth + 1), Game.boardOriginY + row * Game.cellHeight, 0);
                }
            }
        }
    }

    private static void drawBonuses(Graphics g) {
        if ((Game.featureFlags & 8) == 8 && Game.popupData != null) {
            int count = Game.popupData.length / 5;
            for (int i = 0; i < count; i++) {
                int base = i * 5;
                Game.scoreFont.drawString(g, "+" + Game.popupData[base + 4], Game.popupData[base] + (Math.abs(Game.popupData[base + 2]) - 1), Game.popupData[base + 1], 20);
            }
        }
    }

    private static void drawMarkers(Graphics g) {
        if ((Game.featureFlags & 4) == 4 && Game.particles != null) {
            int count = Game.particles.length / 4;
            for (int i = 0; i < count; i++) {
                int base = i << 2;
                if (Game.particles[base] == 1) {
                    Game.digitSprite.sequenceIndex = 0;
                    Game.digitSprite.frameIndex = Game.particles[base + 3];
                    Game.digitSprite.paint(g, Game.particles[base + 1], Game.particles[base + 2]);
                }
                if (Game.particles[base] == 0) {
                    Game.altDigitSprite.sequenceIndex = 0;
                    Game.altDigitSprite.frameIndex = Game.particles[base + 3];
                    Game.altDigitSprite.paint(g, Game.particles[base + 1], Game.particles[base + 2]);
                }
            }
        }
    }

    private static void drawTimer(Graphics g) {
        int min = Game.timeLeft / 60;
        int sec = Game.timeLeft - min * 60;
        String txt = min < 10 ? ("0" + min + ":") : (min + ":");
        txt += (sec < 10) ? ("0" + sec) : ("" + sec);
        Game.scoreFont.drawString(g, txt, MainCanvas.screenWidth >> 1, (Game.hudImage.getHeight() >> 1) + 1 + HudOffsets.slotD, 3);
    }

    private static void drawHud(Graphics g) {
        g.drawImage(Game.hudImage, 1 + HudOffsets.slotC, 1 + HudOffsets.slotD, 0);
        g.drawImage(Game.hudImage, MainCanvas.screenWidth - Game.hudImage.getWidth() - 1 - HudOffsets.slotC, 1 + HudOffsets.slotD, 0);
        g.drawImage(Game.hudImageBottom, 1 + HudOffsets.slotE, MainCanvas.screenHeight - Game.hudImageBottom.getHeight() - 1 + HudOffsets.slotF, 0);
        g.drawImage(Game.hudImageBottom, MainCanvas.screenWidth - Game.hudImageBottom.getWidth() - 1 - HudOffsets.slotE, MainCanvas.screenHeight - Game.hudImageBottom.getHeight() - 1 + HudOffsets.slotF, 0);
        int ty = (Game.hudImage.getHeight() >> 1) + 1 + HudOffsets.slotD;
        int sx = (Game.hudImage.getWidth() >> 1) + 1 + HudOffsets.slotC;
        Game.textFont.drawString(g, Game.labels[3] + ": " + Game.levelNumber, sx + 1, ty, 3);
        Game.textFont.drawString(g, "" + Game.totalScore, MainCanvas.screenWidth - sx, ty, 3);
        sx = (Game.hudImageBottom.getWidth() >> 1) + 1 + HudOffsets.slotE;
        ty = MainCanvas.screenHeight - (Game.hudImageBottom.getHeight() >> 1) - 2 + HudOffsets.slotF;
        Game.textFont.drawString(g, Game.labels[0], MainCanvas.screenWidth - sx, ty, 3);
        Game.textFont.drawString(g, Game.moveBonus < 10 ? (Game.labels[4] + ": 0" + Game.moveBonus) : (Game.labels[4] + ": " + Game.moveBonus), sx, ty, 3);
    }

    public static void drawDialogButtons(Graphics g, String l, String r) {
        int h = Game.hudImage.getHeight();
        int w = Game.hudImage.getWidth();
        int ty = MainCanvas.screenHeight - (h >> 1) - 2 + HudOffsets.slotB;
        int sx = (w >> 1) + 1 + HudOffsets.slotA;
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        if (l != null) {
            g.drawImage(Game.hudImage, 1 + HudOffsets.slotA, MainCanvas.screenHeight - h - 1 + HudOffsets.slotB, 0);
            Game.textFont.drawString(g, l, sx, ty, 3);
        }
        if (r != null) {
            g.drawImage(Game.hudImage, MainCanvas.screenWidth - w - 1 - HudOffsets.slotA, MainCanvas.screenHeight - h - 1 + HudOffsets.slotB, 0);
            Game.textFont.drawString(g, r, MainCanvas.screenWidth - sx, ty, 3);
        }
    }

    static int randomValue() {
        Random rand = new Random();
        return Math.abs(rand.nextInt() % 473 + 4209);
    }
}
