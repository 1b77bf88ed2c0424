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
    static byte[] manifestPath;
    static byte[] keyBytes11;
    static byte[] keyBytes12;
    static byte[] keyBytes13;
    static {
        byte[] heapSizeKey = {'M', 'I', 'D', 'l', 'e', 't', '-', 'H', 'e', 'a', 'p', '-', 'S', 'i', 'z', 'e'};
        manifestPath = new byte[]{'/', 'M', 'E', 'T', 'A', '-', 'I', 'N', 'F', '/', 'M', 'A', 'N', 'I', 'F', 'E', 'S', 'T', '.', 'M', 'F'};
        keyBytes11 = new byte[]{'f', 'i', 'l', 'e', ':', '/', '/'};
        keyBytes12 = new byte[]{'h', 't', 't', 'p', ':', '/', '/'};
        keyBytes13 = new byte[]{'h', 't', 't', 'p', 's', ':', '/', '/'};
    }
    static long statusTime = -57685L;
    public static final String[] propertyKeys = {new String(keyBytes1), new String(keyBytes4), new String(keyBytes8), new String(keyBytes9)};
    static int[] randomValues = {randomValue() >> 1, randomValue() >> 1, randomValue() >> 1, randomValue() >> 1};
    public static String vendorName;
    public static String versionName;
    public static String sizeText;
    public static String urlText;
    public static boolean extraLabelEnabled = false;

    public static void paint(Graphics g) {
        if (g == null) {
            return;
        }
        if (Game.landscapeMode && Game.getGameState() > 4) {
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
                    if (Game.flashState == 19) {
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
                            gx.setColor(Config.getIntProperty("ProvColor", 16777215));
                            gx.setClip(0, 0, w, h);
                            gx.fillRect(0, 0, w, h);
                            gx.drawImage(Game.logoImage, w - Game.logoImage.getWidth() >> 1, h - Game.logoImage.getHeight() >> 1, 0);
                            break;
                        case 4:
                            Graphics g3 = g2;
                            g3.drawImage(Game.backdropImage, 0, 0, 0);
                            if (Game.landscapeMode && Game.altBackdropImage != null) {
                                g3.drawImage(Game.altBackdropImage, w - Game.altBackdropImage.getWidth() >> 1, h - Game.altBackdropImage.getHeight() >> 1, 0);
                            } else {
                                g3.drawImage(Game.logoImage, w - Game.logoImage.getWidth() >> 1, h - Game.logoImage.getHeight() >> 1, 0);
                            }
                            break;
                        case 5:
                            Graphics g4 = g2;
                            g4.drawImage(Game.backdropImage, 0, 0, 0);
                            g4.drawImage(Game.headerImage, MainCanvas.screenWidth - Game.headerImage.getWidth() >> 1, MainCanvas.screenHeight - Game.headerImage.getHeight() >> 1, 0);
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
                    int y = Game.helpTop;
                    for (int i = 0; i < Game.helpCount; i++) {
                        String s = Config.getProperty("help" + (helpOffset + i + 1));
                        Game.textFont.drawString(g8, s, Game.boxX + (Game.boxWidth - Game.textFont.getStringWidth(s) >> 1), y + 1, 20);
                        if (helpOffset + i == selectedHelpIndex) {
                            int x1 = Game.boxX + (Game.boxWidth - Game.textFont.getStringWidth(s) >> 1) - 5;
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
                    if (Game.redrawPending) {
                        drawBackground(g9);
                        String left = Game.labels[10];
                        String right = Game.labels[7];
                        if (statusTime > 0L) {
                            if (extraLabelEnabled) left = Game.labels[12];
                            else left = null;
                            right = Game.labels[9];
                        } else {
                            if (Config.getProperty("WJ").equals("1") && Game.soundEnabled) {
                                left = Game.labels[11];
                            }
                        }
                        drawDialogButtons(g9, left, right);
                        Game.textFont.drawList(infoLines, Game.infoY, g9);
                        Game.redrawPending = false;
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
                    if (Game.offscreenDirty) {
                        Graphics og = Game.offscreenImage.getGraphics();
                        drawBackgroundImage(og);
                        drawHud(og);
                        drawTiles(og);
                        Game.offscreenDirty = false;
                    }
                    Graphics target = g10;
                    if (Game.offscreenImage != null) {
                        target.drawImage(Game.offscreenImage, 0, 0, 0);
                    }
                    drawSprites(target);
                    drawGrid(target);
                    if (!Game.specialMode) {
                        drawBonuses(target);
                    }
                    Graphics g11 = target;
                    if (Game.cursorMode == 0) {
                        int cx = Game.boardX + Game.cursorColumn * Game.cellWidth + Game.cellWidth / 2;
                        int cy = Game.boardY + Game.cursorRow * Game.cellHeight + Game.cellHeight / 2;
                        g11.setClip(cx, cy, Game.selectImage.getWidth(), Game.selectImage.getHeight());
                        g11.drawImage(Game.selectImage, cx, cy, 0);
                    } else if (Game.cursorMode == 1) {
                        Graphics gb = g11;
                        int x = Game.boardX + Game.cursorColumn * Game.cellWidth + Game.cellWidth / 2 - 9;
                        int y = Game.boardY + Game.cursorRow * Game.cellHeight + Game.cellHeight / 2 - 66;
                        gb.setClip(x, y, Game.selectImageLarge.getWidth(), Game.selectImageLarge.getHeight());
                        gb.drawImage(Game.selectImageLarge, x, y, 0);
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
                    if (Game.redrawPending) {
                        drawBackground(g13);
                        drawDialogButtons(g13, Game.labels[10], Game.labels[7]);
                        Game.textFont.drawList(textLines, Game.infoY, g13);
                        Game.redrawPending = false;
                    }
                    drawCommands(g13, 2);
                    break;
                }
            default:
                break;
        }
    }

    private static void drawBackground(Graphics g) {
        g.drawImage(Game.topBorderImage, 0, 0, 0);
        g.drawImage(Game.headerImage, Game.boxX + (Game.boxWidth - Game.headerImage.getWidth() >> 1), Game.boxY - Game.headerImage.getHeight(), 0);
        g.drawImage(Game.bottomBorderImage, 0, MainCanvas.screenHeight - Game.bottomBorderImage.getHeight(), 0);
        g.drawImage(Game.leftBorderImage, 0, Game.topBorderImage.getHeight(), 0);
        g.drawImage(Game.rightBorderImage, MainCanvas.screenWidth - Game.rightBorderImage.getWidth(), Game.topBorderImage.getHeight(), 0);
        g.setColor(16514300);
        g.fillRect(Game.boxX, Game.boxY, Game.boxWidth, Game.boxHeight);
    }

    private static int drawCommands(Graphics g, int flag) {
        MainCanvas.clearCache(2);
        MainCanvas.clearCache(3);
        if (Game.showTopArrow) {
            Game.boardLayout.animation = Game.topArrowActive ? 1 : 0;
            Game.boardLayout.paint(g, Game.arrowX, Game.topArrowY);
        }
        if (Game.showBottomArrow) {
            Game.boardLayout.animation = Game.bottomArrowActive ? 3 : 2;
            Game.boardLayout.paint(g, Game.arrowX, Game.bottomArrowY);
        }
        return 2;
    }

    private static void drawListScreen(Graphics g) {
        drawBackground(g);
        drawDialogButtons(g, Game.labels[1], Game.labels[7]);
        drawCommands(g, 2);
        int y = Game.optionsTop;
        for (int i = 0; i < Game.optionCount; i++) {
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
                    if (SoundPlayer.musicEnabled) {
                        s += " (" + Game.onText + ")";
                    } else {
                        s += " (" + Game.offText + ")";
                    }
                    break;
            }
            Game.textFont.drawString(g, s, Game.boxX + (Game.boxWidth - Game.textFont.getStringWidth(s) >> 1), y + 1, 20);
            if (listOffset + i == selectedIndex) {
                int x1 = Game.boxX + (Game.boxWidth - Game.textFont.getStringWidth(s) >> 1) - 5;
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
        if (Game.redrawPending) {
            drawBackground(g);
            if (Config.getPropertyOrDefault("SCORES_GET", "").length() > 0) {
                drawDialogButtons(g, Game.labels[2], Game.labels[7]);
            } else {
                drawDialogButtons(g, null, Game.labels[7]);
            }
            int idx = Game.scoreStart;
            int i = 0;
            while (i < Game.scoreVisible && idx < 10) {
                int y = i * (Game.textLineHeight + 2);
                Game.textFont.drawString(g, HighScores.scoreNames[idx], Game.boxX + 4, Game.scoresTop + y, 20);
                int rows = 1;
                if (Game.textFont.getStringWidth(HighScores.scoreNames[idx]) + Game.textFont.getStringWidth("" + HighScores.scoreValues[idx]) > Game.boxWidth - 10) {
                    i++;
                    if (i < Game.scoreVisible) {
                        rows++;
                        y += Game.textLineHeight + 2;
                    } else {
                        rows = 0;
                    }
                }
                if (rows != 0) {
                    Game.textFont.drawString(g, "" + HighScores.scoreValues[idx], Game.boxX + Game.boxWidth - 3, Game.scoresTop + y, 24);
                }
                if (Game.highlightedScore == idx) {
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    g.setColor(16205600);
                    if (rows == 2) {
                        g.drawLine(Game.boxX + 2, Game.scoresTop + y + 1 - (Game.textLineHeight + 2), Game.boxX + 2, Game.scoresTop + y + Game.textLineHeight);
                        g.drawLine(Game.boxX + Game.boxWidth - 1, Game.scoresTop + y + 1 - (Game.textLineHeight + 2), Game.boxX + Game.boxWidth - 1, Game.scoresTop + y + Game.textLineHeight);
                    } else {
                        g.drawLine(Game.boxX + 2, Game.scoresTop + y + 1, Game.boxX + 2, Game.scoresTop + y + Game.textLineHeight);
                        g.drawLine(Game.boxX + Game.boxWidth - 1, Game.scoresTop + y + 1, Game.boxX + Game.boxWidth - 1, Game.scoresTop + y + Game.textLineHeight);
                    }
                    if (rows == 2) {
                        g.drawLine(Game.boxX + 4, Game.scoresTop + y - 1 - (Game.textLineHeight + 2), Game.boxX + Game.boxWidth - 3, Game.scoresTop + y - 1 - (Game.textLineHeight + 2));
                    } else {
                        g.drawLine(Game.boxX + 4, Game.scoresTop + y - 1, Game.boxX + Game.boxWidth - 3, Game.scoresTop + y - 1);
                    }
                    if (rows != 0) {
                        g.drawLine(Game.boxX + 4, Game.scoresTop + y + Game.textLineHeight + 2, Game.boxX + Game.boxWidth - 3, Game.scoresTop + y + Game.textLineHeight + 2);
                    }
                }
                i++;
                idx++;
            }
            Game.redrawPending = false;
        }
        drawCommands(g, 2);
    }

    private static void drawMenu(Graphics g) {
        drawBackground(g);
        drawDialogButtons(g, Game.labels[8], Game.labels[9]);
        drawCommands(g, 2);
        int y = Game.useAltMenu ? Game.altMenuStart : Game.menuStart;
        int count = Game.useAltMenu ? Game.altMenuCount : Game.menuCount;
        for (int i = 0; i < count; i++) {
            String s = Config.getProperty("menu" + (MenuHandler.actions[menuOffset + i] + 1));
            Game.textFont.drawString(g, s, Game.boxX + (Game.boxWidth - Game.textFont.getStringWidth(s) >> 1), y + 1, 20);
            if (menuOffset + i == menuIndex) {
                int x1 = Game.boxX + (Game.boxWidth - Game.textFont.getStringWidth(s) >> 1) - 5;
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
                switch (Game.revealMode) {
                    case 0:
                        if (col <= -row + Game.sweepOrigin) {
                            drawCell(g, col, row);
                        }
                        break;
                    case 1:
                        if (col <= row + Game.sweepOrigin - (Game.sweepSize >> 1) - Game.sweepOffset) {
                            drawCell(g, col, row);
                        }
                        break;
                    case 2:
                        if (col >= -row + Game.sweepSize - Game.sweepOrigin + Game.sweepOffset) {
                            drawCell(g, col, row);
                        }
                        break;
                    case 3:
                        if (col >= row + Game.sweepSize - Game.sweepOrigin - (Game.sweepSize >> 1)) {
                            drawCell(g, col, row);
                        }
                        break;
                }
            }
        }
    }

    private static void drawCell(Graphics g, int col, int row) {
        if (col >= 10 || row >= 12) {
            return;
        }
        int f0 = Game.boardCells[col][row];
        if ((f0 & 0x40000) == 262144 || (f0 & 0x200000) == 2097152) {
            g.setClip(Game.boardX + row * Game.cellWidth, Game.boardY + col * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
            g.drawImage(Game.tintImage, Game.boardX + row * Game.cellWidth - 2 * (Game.cellWidth + 1), Game.boardY + col * Game.cellHeight, 0);
        }
        if ((f0 & 0x80000) == 524288 || (f0 & 0x400000) == 4194304) {
            g.setClip(Game.boardX + row * Game.cellWidth, Game.boardY + col * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
            g.drawImage(Game.tintImage, Game.boardX + row * Game.cellWidth - 3 * (Game.cellWidth + 1), Game.boardY + col * Game.cellHeight, 0);
        }
        if ((f0 & 0x10000) == 65536) {
            g.setClip(Game.boardX + row * Game.cellWidth, Game.boardY + col * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
            g.drawImage(Game.tintImage, Game.boardX + row * Game.cellWidth - (Game.cellWidth + 1), Game.boardY + col * Game.cellHeight, 0);
        }
    }

    private static void drawFrame(Graphics g) {
        Graphics g2 = g;
        switch (Game.endReason) {
            case 7:
                g2.drawImage(Game.backdropImage, 0, 0, 0);
                break;
        }
        if (Game.pendingRedraw) {
            Game.pendingRedraw = false;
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
                drawDialogButtons(g, Config.getProperty("str_sub_3"), Config.getProperty("str_sub_4"));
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
                                Game.pulseSprite.animation = 0;
                                Game.pulseSprite.frame = 3;
                                ox = MainCanvas.screenWidth - Game.pulseSprite.width >> 1;
                                Game.pulseSprite.paint(g4, ox, y);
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
                                    Game.frameSprite.animation = 0;
                                    Game.frameSprite.frame = 4;
                                    int ox = MainCanvas.screenWidth - Game.frameSprite.width >> 1;
                                    Game.frameSprite.paint(g4, ox, y);
                                    break;
                                case 9:
                                    Game.frameSprite.animation = 1;
                                    Game.frameSprite.frame = 4;
                                    ox = MainCanvas.screenWidth - Game.frameSprite.width >> 1;
                                    Game.frameSprite.paint(g4, ox, y);
                                    break;
                                case 17:
                                    Game.altSprite.animation = 0;
                                    Game.altSprite.frame = 3;
                                    ox = MainCanvas.screenWidth - Game.altSprite.width >> 1;
                                    Game.altSprite.paint(g4, ox, y);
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
                        Game.boardLayout.animation = Game.topArrowActive ? 1 : 0;
                        Game.boardLayout.paint(g4, Game.arrowX, MessageBox.itemsTop - Game.boardLayout.height);
                    }
                    if (MessageBox.scrollOffset + MessageBox.visibleCount < MessageBox.itemCount) {
                        Game.boardLayout.animation = Game.bottomArrowActive ? 3 : 2;
                        Game.boardLayout.paint(g4, Game.arrowX, MessageBox.listY + MessageBox.listHeight - Game.boardLayout.height);
                    }
                }
                drawDialogButtons(g4, Config.getProperty("block14"), Config.getProperty("block1"));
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
    private static void drawCellHighlight(Graphics g, int x, int y, AnimSprite ghost) {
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
            int col = (x - Game.boardX) / Game.cellWidth;
            int row = (y - Game.boardY) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                h1 = true;
                ax1 = Game.boardX + col * Game.cellWidth;
                ay1 = Game.boardY + row * Game.cellHeight;
            }
            col = (x - Game.boardX + ghost.width) / Game.cellWidth;
            row = (y - Game.boardY) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                h2 = true;
                if (ax1 != col || ay1 != row) {
                    ax2 = Game.boardX + col * Game.cellWidth;
                    ay2 = Game.boardY + row * Game.cellHeight;
                }
            }
            col = (x - Game.boardX + ghost.width) / Game.cellWidth;
            row = (y - Game.boardY + ghost.height) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                h3 = true;
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row)) {
                    ax3 = Game.boardX + col * Game.cellWidth;
                    ay3 = Game.boardY + row * Game.cellHeight;
                }
            }
            col = (x - Game.boardX) / Game.cellWidth;
            row = (y - Game.boardY + ghost.height) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                h4 = true;
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row) && (ax3 != col || ay3 != row)) {
                    ax4 = Game.boardX + col * Game.cellWidth;
                    ay4 = Game.boardY + row * Game.cellHeight;
                }
            }
            col = (x - Game.boardX + ghost.width / 2) / Game.cellWidth;
            row = (y - Game.boardY) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row) && (ax3 != col || ay3 != row) && (ax4 != col || ay4 != row)) {
                    ax5 = Game.boardX + col * Game.cellWidth;
                    ay5 = Game.boardY + row * Game.cellHeight;
                }
            }
            col = (x - Game.boardX + ghost.width / 2) / Game.cellWidth;
            row = (y - Game.boardY + ghost.height) / Game.cellHeight;
            if (col >= 0 && row >= 0 && col <= 12 && row <= 10 && (Game.boardCells[row][col] & 1179648) == 0) {
                if ((ax1 != col || ay1 != row) && (ax2 != col || ay2 != row) && (ax3 != col || ay3 != row) && (ax4 != col || ay4 != row) && (ax5 != col || ay5 != row)) {
                    ax6 = Game.boardX + col * Game.cellWidth;
                    ay6 = Game.boardY + row * Game.cellHeight;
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
            if (Game.effectType == 65536) {
                for (int col = 0; col < 8; col++) {
                    Game.effectSpriteA.animation = 0;
                    Game.effectSpriteA.frame = Game.effectData[col][4];
                    if (Game.effectData[col][0] >= -Game.effectSpriteA.width && Game.effectData[col][0] <= MainCanvas.screenWidth + Game.effectSpriteA.width && Game.effectData[col][1] >= -Game.effectSpriteA.height && Game.effectData[col][1] <= MainCanvas.screenHeight + Game.effectSpriteA.height) {
                        drawCellHighlight(g, Game.effectData[col][0], Game.effectData[col][1], Game.effectSpriteA);
                    }
                }
            } else if (Game.effectType == 131072) {
                for (int col = 0; col < 3; col++) {
                    if (Game.effectData[col][5] == 0) {
                        Game.effectSpriteB.animation = 1;
                        Game.effectSpriteB.frame = Game.effectData[col][4];
                        if (Game.effectData[col][0] >= -Game.effectSpriteB.width && Game.effectData[col][0] <= MainCanvas.screenWidth + Game.effectSpriteB.width && Game.effectData[col][1] >= -Game.effectSpriteB.height && Game.effectData[col][1] <= MainCanvas.screenHeight + Game.effectSpriteB.height) {
                            drawCellHighlight(g, Game.effectData[col][0], Game.effectData[col][1], Game.effectSpriteB);
                        }
                    } else if (Game.effectData[col][5] == 1) {
                        Game.effectSpriteC.animation = 2;
                        Game.effectSpriteC.frame = Game.effectData[col][4];
                        if (Game.effectData[col][0] >= -Game.effectSpriteC.width && Game.effectData[col][0] <= MainCanvas.screenWidth + Game.effectSpriteC.width && Game.effectData[col][1] >= -Game.effectSpriteC.height && Game.effectData[col][1] <= MainCanvas.screenHeight + Game.effectSpriteC.height) {
                            drawCellHighlight(g, Game.effectData[col][0], Game.effectData[col][1], Game.effectSpriteC);
                        }
                    }
                }
            } else if (Game.effectType == 262144) {
                for (int col = 0; col < 10; col++) {
                    if (Game.effectData[col][5] == 0) {
                        Game.effectSpriteD.animation = 3;
                        Game.effectSpriteD.frame = Game.effectData[col][4];
                        if (Game.effectData[col][0] >= -Game.effectSpriteD.width && Game.effectData[col][0] <= MainCanvas.screenWidth + Game.effectSpriteD.width && Game.effectData[col][1] >= -Game.effectSpriteD.height && Game.effectData[col][1] <= MainCanvas.screenHeight + Game.effectSpriteD.height) {
                            drawCellHighlight(g, Game.effectData[col][0], Game.effectData[col][1], Game.effectSpriteD);
                        }
                    } else if (Game.effectData[col][5] == 1) {
                        Game.effectSpriteE.animation = 4;
                        Game.effectSpriteE.frame = Game.effectData[col][4];
                        if (Game.effectData[col][0] >= -Game.effectSpriteE.width && Game.effectData[col][0] <= MainCanvas.screenWidth + Game.effectSpriteE.width && Game.effectData[col][1] >= -Game.effectSpriteE.height && Game.effectData[col][1] <= MainCanvas.screenHeight + Game.effectSpriteE.height) {
                            drawCellHighlight(g, Game.effectData[col][0], Game.effectData[col][1], Game.effectSpriteE);
                        }
                    } else {
                        Game.effectSpriteF.animation = 5;
                        Game.effectSpriteF.frame = Game.effectData[col][4];
                        if (Game.effectData[col][0] >= -Game.effectSpriteF.width && Game.effectData[col][0] <= MainCanvas.screenWidth + Game.effectSpriteF.width && Game.effectData[col][1] >= -Game.effectSpriteF.height && Game.effectData[col][1] <= MainCanvas.screenHeight + Game.effectSpriteF.height) {
                            drawCellHighlight(g, Game.effectData[col][0], Game.effectData[col][1], Game.effectSpriteF);
                        }
                    }
                }
            } else if (Game.effectType == 524288) {
                for (int col = 0; col < 20; col++) {
                    Game.effectSpriteG.animation = 6;
                    Game.effectSpriteG.frame = Game.effectData[col][4];
                    if (Game.effectData[col][0] >= -Game.effectSpriteG.width && Game.effectData[col][0] <= MainCanvas.screenWidth + Game.effectSpriteG.width && Game.effectData[col][1] >= -Game.effectSpriteG.height && Game.effectData[col][1] <= MainCanvas.screenHeight + Game.effectSpriteG.height) {
                        drawCellHighlight(g, Game.effectData[col][0], Game.effectData[col][1], Game.effectSpriteG);
                    }
                }
            }
        }
    }

    private static void drawBackgroundImage(Graphics g) {
        if (Game.boardBackground != null) {
            g.drawImage(Game.boardBackground, 0, 0, 0);
        }
    }

    private static void drawTiles(Graphics g) {
        for (int row = 11; --row >= 0;) {
            for (int col = 13; --col >= 0;) {
                if ((Game.boardCells[row][col] & 0x40000) == 262144 || (Game.boardCells[row][col] & 0x200000) == 2097152) {
                    g.setClip(Game.boardX + col * Game.cellWidth, Game.boardY + row * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                    g.drawImage(Game.tintImage, Game.boardX + col * Game.cellWidth - 2 * (Game.cellWidth + 1), Game.boardY + row * Game.cellHeight, 0);
                }
                if ((Game.boardCells[row][col] & 0x80000) == 524288 || (Game.boardCells[row][col] & 0x400000) == 4194304) {
                    g.setClip(Game.boardX + col * Game.cellWidth, Game.boardY + row * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                    g.drawImage(Game.tintImage, Game.boardX + col * Game.cellWidth - 3 * (Game.cellWidth + 1), Game.boardY + row * Game.cellHeight, 0);
                }
                if ((Game.boardCells[row][col] & 0x10000) == 65536) {
                    g.setClip(Game.boardX + col * Game.cellWidth, Game.boardY + row * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                    g.drawImage(Game.tintImage, Game.boardX + col * Game.cellWidth - (Game.cellWidth + 1), Game.boardY + row * Game.cellHeight, 0);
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
                if (Game.hasSwapSource && row == Game.swapFromRow && col == Game.swapFromColumn) {
                    Graphics g1 = g;
                    g.setClip(Game.boardX + Game.swapFromColumn * Game.cellWidth, Game.boardY + Game.swapFromRow * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                    g1.drawImage(Game.tintImage, Game.boardX + Game.swapFromColumn * Game.cellWidth - 0 * (Game.cellWidth + 1), Game.boardY + Game.swapFromRow * Game.cellHeight, 0);
                }
                int f0 = Game.boardFlags[row][col];
                int f1 = Game.boardCells[row][col];
                if (Game.overlayActive && !Game.specialMode) {
                    if ((f0 & 0x10000) == 65536) {
                        if (Game.bonusEffect.frame <= 1 || (f1 & 0x200000) == 2097152) {
                            drawTile(g, row, col, f1, f0);
                        }
                        Game.bonusEffect.paint(g, Game.boardX + col * Game.cellWidth, Game.boardY + row * Game.cellHeight);
                    } else {
                        drawTile(g, row, col, f1, f0);
                    }
                } else {
                    drawTile(g, row, col, f1, f0);
                }

                if ((Game.featureFlags & 2) == 2 && !Game.overlayActive && !Game.sparksHidden) {
                    if ((f0 & 0x20000) == 131072) {
                        Game.markSprite.animation = 0;
                        Game.markSprite.frame = f0 & 65535;
                        int px = Game.boardX + col * Game.cellWidth;
                        if ((f0 & 0x40000) == 262144) {
                            px++;
                        } else if ((f0 & 0x80000) == 524288) {
                            px += (Game.cellWidth - Game.markSprite.width) / 2;
                        } else {
                            px += Game.cellWidth - Game.markSprite.width - 1;
                        }
                        int py = Game.boardY + row * Game.cellHeight;
                        if ((f0 & 0x200000) == 2097152) {
                            py++;
                        } else if ((f0 & 0x400000) == 4194304) {
                            py += (Game.cellHeight - Game.markSprite.height) / 2;
                        } else {
                            py += Game.cellHeight - Game.markSprite.height - 1;
                        }
                        Game.markSprite.paint(g, px, py);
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
            Game.pulseSprite.animation = 0;
            Game.pulseSprite.paint(g2, Game.boardX + c1 * Game.cellWidth - 2, Game.boardY + r1 * Game.cellHeight - 1);
        }

        if (idx != 0 && (flags1 & 33554432) == 0 && (flags1 & 16777216) == 0) {
            if (Game.swapFromRow == row && Game.swapFromColumn == col) {
                g.setClip(Game.boardX + col * Game.cellWidth + Game.selectOffsetX, Game.boardY + row * Game.cellHeight + Game.selectOffsetY, Game.cellWidth + 1, Game.cellHeight + 1);
                g.drawImage(Game.tintImage, Game.boardX + col * Game.cellWidth - idx * (Game.cellWidth + 1) + Game.selectOffsetX, Game.boardY + row * Game.cellHeight + Game.selectOffsetY, 0);
            } else if (Game.swapToRow == row && Game.swapToColumn == col) {
                g.setClip(Game.boardX + col * Game.cellWidth + Game.swapOffsetX, Game.boardY + row * Game.cellHeight + Game.swapOffsetY, Game.cellWidth + 1, Game.cellHeight + 1);
                g.drawImage(Game.tintImage, Game.boardX + col * Game.cellWidth - idx * (Game.cellWidth + 1) + Game.swapOffsetX, Game.boardY + row * Game.cellHeight + Game.swapOffsetY, 0);
            } else {
                int ox = 0;
                int oy = 0;
                if (Game.specialMode && (flags2 & 503316480) != 0) {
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
                    g.setClip(Game.boardX + col * Game.cellWidth + ox, Game.boardY + row * Game.cellHeight + oy, Game.cellWidth + 1, Game.cellHeight + 1);
                    g.drawImage(Game.tintImage, Game.boardX + col * Game.cellWidth - idx * (Game.cellWidth + 1) + ox, Game.boardY + row * Game.cellHeight + oy, 0);
                }
                g.setClip(Game.boardX + col * Game.cellWidth + ox, Game.boardY + row * Game.cellHeight + oy, Game.cellWidth + 1, Game.cellHeight + 1);
                g.drawImage(Game.tintImage, Game.boardX + col * Game.cellWidth - idx * (Game.cellWidth + 1) + ox, Game.boardY + row * Game.cellHeight + oy, 0);
            }
        }

        if ((flags1 & 536870912) == 536870912) {
            int c0 = col;
            int r0 = row;
            Graphics g3 = g;
            g.drawImage(Bonuses.imageX2, Game.boardX + c0 * Game.cellWidth, Game.boardY + r0 * Game.cellHeight, 0);
        }
        if ((flags1 & 0x40000000) == 0x40000000) {
            int c0 = col;
            int r0 = row;
            Graphics g3 = g;
            g.drawImage(Bonuses.imageX3, Game.boardX + c0 * Game.cellWidth, Game.boardY + r0 * Game.cellHeight, 0);
        }
        if ((flags1 & 33554432) == 33554432) {
            int c0 = col;
            int r0 = row;
            Graphics g3 = g;
            g.setClip(Game.boardX + c0 * Game.cellWidth, Game.boardY + r0 * Game.cellHeight, Bonuses.imageMulticolor.getWidth(), Bonuses.imageMulticolor.getHeight());
            g3.drawImage(Bonuses.imageMulticolor, Game.boardX + c0 * Game.cellWidth, Game.boardY + r0 * Game.cellHeight, 0);
        }
        if ((flags1 & 16777216) == 16777216) {
            Bonuses.drawBomb(g, row, col);
        }
        if ((flags1 & 67108864) == 67108864) {
            int ox = 0;
            int oy = 0;
            if (Game.specialMode && (flags2 & 503316480) != 0) {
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
            Game.flameEffect.paint(g, Game.boardX + col * Game.cellWidth, Game.boardY + row * Game.cellHeight);
        }
        if ((flags1 & 2097152) == 2097152 && Game.spriteData != null) {
            int count = Game.spriteData.length / 4;
            for (int i = 0; i < count; i++) {
                int base = i << 2;
                if (Game.spriteData[base + 1] == col && Game.spriteData[base + 2] == row) {
                    Game.frameSprite.animation = 0;
                    Game.frameSprite.frame = Game.spriteData[base + 3];
                    Game.frameSprite.paint(g, Game.boardX + col * Game.cellWidth, Game.boardY + row * Game.cellHeight);
                    break;
                }
            }
        }
        if ((flags1 & 4194304) == 4194304 && Game.spriteData != null) {
            int count = Game.spriteData.length / 4;
            for (int i = 0; i < count; i++) {
                int base = i << 2;
                if (Game.spriteData[base + 1] == col && Game.spriteData[base + 2] == row) {
                    Game.frameSprite.animation = 1;
                    Game.frameSprite.frame = Game.spriteData[base + 3];
                    Game.frameSprite.paint(g, Game.boardX + col * Game.cellWidth, Game.boardY + row * Game.cellHeight);
                    break;
                }
            }
        }
        if ((flags1 & 8388608) == 8388608) {
            if (Game.altMarkers) {
                Game.altSprite.paint(g, Game.boardX + col * Game.cellWidth, Game.boardY + row * Game.cellHeight);
            } else {
                g.setClip(Game.boardX + col * Game.cellWidth, Game.boardY + row * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                g.drawImage(Game.tintImage, Game.boardX + col * Game.cellWidth - 2 * (Game.cellWidth + 1), Game.boardY + row * Game.cellHeight, 0);
                if (idx != 0) {
                    g.setClip(Game.boardX + col * Game.cellWidth, Game.boardY + row * Game.cellHeight, Game.cellWidth + 1, Game.cellHeight + 1);
                    g.drawImage(Game.tintImage, Game.boardX + col * Game.cellWidth - idx * (Game.cellWidth + 1), Game.boardY + row * Game.cellHeight, 0);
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
        if ((Game.featureFlags & 4) == 4 && Game.markerData != null) {
            int count = Game.markerData.length / 4;
            for (int i = 0; i < count; i++) {
                int base = i << 2;
                if (Game.markerData[base] == 1) {
                    Game.markerSpriteA.animation = 0;
                    Game.markerSpriteA.frame = Game.markerData[base + 3];
                    Game.markerSpriteA.paint(g, Game.markerData[base + 1], Game.markerData[base + 2]);
                }
                if (Game.markerData[base] == 0) {
                    Game.markerSpriteB.animation = 0;
                    Game.markerSpriteB.frame = Game.markerData[base + 3];
                    Game.markerSpriteB.paint(g, Game.markerData[base + 1], Game.markerData[base + 2]);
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
        Game.textFont.drawString(g, Game.remainingMoves < 10 ? (Game.labels[4] + ": 0" + Game.remainingMoves) : (Game.labels[4] + ": " + Game.remainingMoves), sx, ty, 3);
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
