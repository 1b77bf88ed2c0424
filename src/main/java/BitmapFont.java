/*
 * Renders text either from PNG glyph pages with per-character widths, or, when useSystemFont is
 * set, with the device default font and a one-pixel outline. load reads one metadata resource per
 * page: a character count, a spacing byte (used only on page 0), then a UTF string and a width for
 * each character, building prefix-sum offsets into the page strip. drawString, getStringWidth and
 * getCharWidth share one lookup, where the first page whose character string contains the
 * character wins. Space and underscore advance half the width of page 0's first glyph. wrapText
 * splits marked-up text into lines by measured width, and drawList paints a scrolled window of
 * those lines, with icons for %xx% markers.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Bitmap font with per-page glyph data
public final class BitmapFont {
    /**
     * Largest width byte met across all pages while loading.
     */
    private int maxCharWidth = 0;
    private Image[] pageImages;
    private int[][] charOffsets;   // cumulative character offsets per page
    private byte[][] charWidths;   // character widths per page
    /**
     * Extra advance after every glyph, read from page 0's header. As a signed byte it can also be
     * negative.
     */
    private int charSpacing = 0;
    private String[] pageChars;    // character sets per page

    static int mutedColor = 0x707848;
    static int lightColor = 0xF0F0F0;
    static int paleColor = 0xF0F0D0;

    /**
     * Used only on the system-font path: shadowColor for the four offset copies and textColor for
     * the top copy.
     */
    int textColor = 0x000000;
    int shadowColor = 0x000000;
    public static boolean useSystemFont = false;  // use system font instead of bitmap pages

    /**
     * Added to each glyph advance along with charSpacing; load sets it to 0.
     */
    private int glyphPadding = 0;

    private BitmapFont() {}

    // Load bitmap font with page images and glyph metadata
    public static BitmapFont load(MIDlet midlet, String pagePrefix, int lineHeight, int pageCount) {
        BitmapFont font = new BitmapFont();
        font.glyphPadding = 0;

        // With the system font, no resources are read and the page arrays stay null. Every
        // measuring method checks useSystemFont first, so the flag must keep its value after
        // loading.
        if (!useSystemFont) {
            try {
                font.pageChars = new String[pageCount];
                font.pageImages = new Image[pageCount];
                font.charOffsets = new int[pageCount][];
                font.charWidths = new byte[pageCount][];

                for (int page = 0; page < pageCount; page++) {
                    // Page images are named prefix + page + ".png", and the metadata resource has
                    // the same name without the extension. For example, prefix "/f" gives
                    // "/f0.png" and "/f0" for page 0.
                    font.pageImages[page] = Image.createImage(pagePrefix + page + ".png");
                    StringBuffer charBuffer = new StringBuffer();
                    DataInputStream reader = new DataInputStream(
                        midlet.getClass().getResourceAsStream(pagePrefix + page));

                    try {
                        // Read as a signed byte, so one page can describe at most 127 characters.
                        byte charCount = reader.readByte();
                        if (page == 0) {
                            font.charSpacing = reader.readByte();
                        } else {
                            // skip unused byte
                            reader.readByte();
                        }
                        // Has one extra slot so the offset after the last character can be
                        // written. Offsets are prefix sums of widths: widths 5, 3, 6 give offsets
                        // 0, 5, 8, 14.
                        font.charOffsets[page] = new int[charCount + 1];
                        font.charWidths[page] = new byte[charCount + 1];

                        for (int i = 0; i < charCount; i++) {
                            // Each entry is appended whole, and lookups use the position found by
                            // indexOf, so entry i lines up with character position i only when
                            // each entry is one character.
                            charBuffer.append(reader.readUTF());
                            font.charWidths[page][i] = reader.readByte();
                            if (font.maxCharWidth < font.charWidths[page][i]) {
                                font.maxCharWidth = font.charWidths[page][i];
                            }
                            font.charOffsets[page][i + 1] = font.charOffsets[page][i] + font.charWidths[page][i];
                        }
                        reader.close();
                        // Set only after every entry is read, so a page whose metadata fails
                        // part-way keeps null characters and is skipped by drawString and
                        // getStringWidth.
                        font.pageChars[page] = charBuffer.toString();
                    } catch (Exception e) {}
                }
            } catch (Exception e) {
                // An outer failure, such as a missing image, returns null only when page 0's image
                // never loaded. Otherwise the font is returned with the pages loaded so far.
                if (font.pageImages == null || font.pageImages[0] == null) {
                    font = null;
                }
            }
        }
        return font;
    }

    // Draw string with alignment
    public final void drawString(Graphics g, String text, int x, int y, int align) {
        if (useSystemFont) {
            // The clip is saved and opened to the full screen so system text is not cut by an
            // earlier narrow clip; it is restored before returning.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            try {
                // Alignment is applied by hand, then text is drawn with anchor 0x14 (TOP|LEFT).
                // For example, HCENTER at x=88 for a 40-pixel string starts drawing at 68.
                if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
                    x -= getStringWidth(text) >> 1;
                }
                if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
                    x -= getStringWidth(text);
                }
                // BASELINE and VCENTER both lift the text by half the font height; BOTTOM lifts it
                // by the full height.
                if ((align & Graphics.BASELINE) == Graphics.BASELINE || (align & Graphics.VCENTER) == Graphics.VCENTER) {
                    y -= getHeight() >> 1;
                }
                if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
                    y -= getHeight();
                }

                // Draw shadow
                g.setColor(shadowColor);
                // Four copies offset one pixel left, up, right and down form an outline in
                // shadowColor under the final text.
                g.drawString(text, x - 1, y, 0x14);
                g.drawString(text, x, y - 1, 0x14);
                g.drawString(text, x + 1, y, 0x14);
                g.drawString(text, x, y + 1, 0x14);

                // Draw text
                g.setColor(textColor);
                g.drawString(text, x, y, 0x14);
            } catch (Exception e) {
                // ignore draw errors
            }
            g.setClip(clipX, clipY, clipW, clipH);
            return;
        }

        // Bitmap path. The clip is saved because each glyph narrows it to its own cell; it is
        // restored after every non-space character.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= getStringWidth(text) >> 1;
        }
        if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= getStringWidth(text);
        }
        if ((align & Graphics.BASELINE) == Graphics.BASELINE || (align & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= getHeight() >> 1;
        }
        if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= getHeight();
        }

        int charIndex = -1;
        int currentX = x;

        for (int i = 0; i < text.length(); i++) {
            // Space and underscore draw no glyph and advance half of page 0's first width. For
            // example, a width of 8 gives 4 pixels.
            if (text.charAt(i) == ' ' || text.charAt(i) == '_') {
                currentX += charWidths[0][0] >> 1;
            } else {
                // Find the page that holds the character
                for (int page = 0; page < pageChars.length; page++) {
                    if (pageChars[page] != null && (charIndex = pageChars[page].indexOf(text.charAt(i))) != -1) {
                        // Clips to the glyph's cell, then shifts the page strip left by the
                        // glyph's offset so only that glyph shows.
                        g.setClip(currentX, y, charWidths[page][charIndex], pageImages[page].getHeight());
                        g.drawImage(pageImages[page], currentX - charOffsets[page][charIndex], y, 0x14);
                        currentX += charWidths[page][charIndex] + glyphPadding + charSpacing;
                        break;
                    }
                }
                g.setClip(clipX, clipY, clipW, clipH);
                // charIndex keeps the last indexOf result, which is -1 when no page held the
                // character. The pen does not advance in that case.
                if (charIndex == -1) {
                    System.out.println("Not_found: " + text.charAt(i));
                }
            }
        }
    }

    public final int getHeight() {
        if (useSystemFont) {
            return Font.getDefaultFont().getHeight();
        }
        // Bitmap height is taken from page 0's image alone.
        return pageImages[0].getHeight();
    }

    public final int getStringWidth(String text) {
        if (useSystemFont) {
            return Font.getDefaultFont().stringWidth(text);
        }
        int totalWidth = 0;
        int charIndex = 0;

        // Uses the same advance rules as drawString, so measured and drawn widths agree. For
        // example, glyph widths 5 and 3 with spacing 1 and padding 0 give 6 + 4 = 10.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ' || text.charAt(i) == '_') {
                totalWidth += charWidths[0][0] >> 1;
            } else {
                for (int page = 0; page < pageChars.length; page++) {
                    if (pageChars[page] != null && (charIndex = pageChars[page].indexOf(text.charAt(i))) != -1) {
                        totalWidth += charWidths[page][charIndex] + glyphPadding + charSpacing;
                        break;
                    }
                }
                if (charIndex == -1) {
                    System.out.println("Not_found: '" + text + "', i = " + i + ", s.charAt(i) = " + (int) text.charAt(i));
                }
            }
        }
        return totalWidth;
    }

    /**
     * Returns the raw glyph width, without padding or spacing, and 0 when no page holds the
     * character.
     */
    public final int getCharWidth(char c) {
        if (useSystemFont) {
            return Font.getDefaultFont().charWidth(c);
        }
        for (int page = 0; page < pageChars.length; page++) {
            int charIndex = pageChars[page].indexOf(c);
            if (charIndex != -1) {
                return charWidths[page][charIndex];
            }
        }
        return 0;
    }

    // Draw the visible lines of a list; lines starting with a %xx% marker get an icon
    public final void drawList(Vector lines, int maxHeight, Graphics g) {
        // Number of whole lines that fit. For example, 100 pixels at a height of 12 gives 8.
        int maxLines = maxHeight / getHeight();
        int iconOffset = GameLoop.cellWidth;
        // Near the end of the list only the remaining lines are drawn: with 10 lines, scrollPos 6
        // and 8 fitting, 4 are shown.
        int displayCount = (GameLoop.scrollPos + maxLines > lines.size())
            ? (lines.size() - GameLoop.scrollPos)
            : maxLines;

        for (int i = 0; i < displayCount; i++) {
            int yPos = i * getHeight();
            String line = (String) lines.elementAt(GameLoop.scrollPos + i);

            // A leading % marks a four-character icon code. The icon is drawn at listLeft, and the
            // text after the code starts one cell width further right.
            if (line.startsWith("%")) {
                // Draw special bonus icon
                int iconY = yPos - (getHeight() >> 1);
                if (line.startsWith("%x2%")) {
                    iconY -= 3;
                    g.setClip(GameLoop.listLeft, GameLoop.listTop + iconY,
                              BonusManager.imageX2.getWidth(), BonusManager.imageX2.getHeight());
                    g.drawImage(BonusManager.imageX2, GameLoop.listLeft - 7, GameLoop.listTop + iconY, 0);
                } else if (line.startsWith("%x3%")) {
                    iconY -= 3;
                    g.setClip(GameLoop.listLeft, GameLoop.listTop + iconY,
                              BonusManager.imageX3.getWidth(), BonusManager.imageX3.getHeight());
                    g.drawImage(BonusManager.imageX3, GameLoop.listLeft - 7, GameLoop.listTop + iconY, 0);
                } else if (line.startsWith("%bo%")) {
                    g.setClip(GameLoop.listLeft, GameLoop.listTop + iconY, GameLoop.cellWidth, GameLoop.cellHeight);
                    g.drawImage(BonusManager.imageBomb, GameLoop.listLeft, GameLoop.listTop + iconY, 0);
                } else if (line.startsWith("%RN%")) {
                    iconY -= 3;
                    // Sprite icons are drawn by forcing a fixed sequence and frame on the shared
                    // sprite, and those values are left changed afterwards.
                    GameLoop.bonusBackSprite.sequenceIndex = 0;
                    GameLoop.bonusBackSprite.frameIndex = 3;
                    GameLoop.bonusBackSprite.paint(g, GameLoop.listLeft, GameLoop.listTop + iconY);
                } else if (line.startsWith("%11%")) {
                    g.setClip(GameLoop.listLeft, GameLoop.listTop + iconY,
                              BonusManager.imageMulticolor.getWidth(), BonusManager.imageMulticolor.getHeight());
                    g.drawImage(BonusManager.imageMulticolor, GameLoop.listLeft, GameLoop.listTop + iconY, 0);
                } else if (line.startsWith("%z1%")) {
                    g.setClip(GameLoop.listLeft, GameLoop.listTop + iconY, GameLoop.cellWidth, GameLoop.cellHeight);
                    g.drawImage(BonusManager.imageQuake, GameLoop.listLeft, GameLoop.listTop + iconY, 0);
                } else if (line.startsWith("%vr%")) {
                    iconY -= 3;
                    g.setClip(GameLoop.listLeft, GameLoop.listTop + iconY,
                              GameLoop.cellWidth + 3, GameLoop.cellHeight + 3);
                    g.drawImage(BonusManager.imageTimeMove, GameLoop.listLeft - 7, GameLoop.listTop + iconY, 0);
                } else if (line.startsWith("%zm%")) {
                    iconY -= 3;
                    GameLoop.lockSprite.sequenceIndex = 0;
                    GameLoop.lockSprite.frameIndex = 4;
                    // Two frames from different sequences are drawn side by side, 11 pixels apart.
                    GameLoop.lockSprite.paint(g, GameLoop.listLeft - 7, GameLoop.listTop + iconY);
                    GameLoop.lockSprite.sequenceIndex = 1;
                    GameLoop.lockSprite.frameIndex = 4;
                    GameLoop.lockSprite.paint(g, GameLoop.listLeft + 4, GameLoop.listTop + iconY);
                } else if (line.startsWith("%mu%")) {
                    GameLoop.stoneSprite.sequenceIndex = 0;
                    GameLoop.stoneSprite.frameIndex = 3;
                    GameLoop.stoneSprite.paint(g, GameLoop.listLeft, GameLoop.listTop + iconY);
                } else if (line.startsWith("%mt%")) {
                    // This icon subtracts half the line height again, so it sits a full line
                    // height above its text row.
                    g.setClip(GameLoop.listLeft + 4, GameLoop.listTop + iconY - (getHeight() >> 1),
                              GameLoop.venikImage.getWidth(), GameLoop.venikImage.getHeight());
                    g.drawImage(GameLoop.venikImage, GameLoop.listLeft + 4,
                                GameLoop.listTop - (getHeight() >> 1) + iconY, 0);
                }
                // Drops the four code characters from any line starting with %, even when no icon
                // matched.
                line = line.substring(4);
                yPos = i * getHeight();
                GameLoop.textFont.drawString(g, line, GameLoop.listLeft + 4 + iconOffset,
                                             GameLoop.listTop + yPos, 0x14);
            } else if (GameLoop.getGameState() == 9) {
                GameLoop.textFont.drawString(g, line, GameScreen.screenWidth >> 1,
                                             GameLoop.listTop + yPos, 0x11);
            } else {
                GameLoop.textFont.drawString(g, line, GameLoop.listLeft + 4, GameLoop.listTop + yPos, 0x14);
            }
        }
    }

    // Word-wrap text to fit maxWidth; stores lines in 'lines' Vector
    // Supports special markers: %VER%, %-%, % %, # (break)

    public final Vector wrapText(Vector lines, String text, int maxWidth) {
        // Replace %VER% with version string
        int versionIndex;
        // Only the first %VER% is replaced. It becomes the VER property, the app version, and
        // provID in parentheses.
        if ((versionIndex = text.indexOf("%VER%")) != -1) {
            String version = AppProperties.getProperty("VER");
            String versionText = version + " " + GameMidlet.appVersion +
                                 " (" + AppProperties.getProperty("provID") + ")";
            text = text.substring(0, versionIndex) + versionText + text.substring(versionIndex + "%VER%".length());
        }

        // Replace %-% with "- " on narrow screens, drop it otherwise
        int dashIndex;
        // Rescans from the start until no %-% remains. Screens up to 176 pixels wide get a dash
        // and a space; wider screens get nothing.
        for (dashIndex = text.indexOf("%-%"); dashIndex != -1; dashIndex = text.indexOf("%-%")) {
            if (GameScreen.screenWidth <= 176) {
                text = text.substring(0, dashIndex) + "- " + text.substring(dashIndex + "%-%".length());
            } else {
                text = text.substring(0, dashIndex) + text.substring(dashIndex + "%-%".length());
            }
        }

        // Replace % % with ' ' on narrow screens, drop it otherwise
        int spaceIndex;
        for (spaceIndex = text.indexOf("% %"); spaceIndex != -1; spaceIndex = text.indexOf("% %")) {
            if (GameScreen.screenWidth <= 176) {
                text = text.substring(0, spaceIndex) + " " + text.substring(spaceIndex + "% %".length());
            } else {
                text = text.substring(0, spaceIndex) + text.substring(spaceIndex + "% %".length());
            }
        }

        // Word-wrap
        int wrapPos = -1;
        // wrapPos marks where the previous line ended, at a space, # or cut. Each new line starts
        // one character after it, so the separator itself is dropped.
        while (true) {
            int lineStart = wrapPos + 1;

            // Find next break point (space, '#', or end of text)
            while (true) {
                // Each pass extends the candidate line to the next space, or to the end of the
                // text when notSpaceFlag turns word breaks off.
                int spaceAt = text.indexOf(" ", wrapPos + 1);
                if (GameLoop.notSpaceFlag) {
                    spaceAt = -1;
                }
                int nextBreak;
                if (spaceAt != -1) {
                    nextBreak = spaceAt;
                } else {
                    nextBreak = text.length();
                }
                int hashAt;
                int skipAt;
                if ((hashAt = text.indexOf("#", wrapPos + 1)) != -1) {
                    skipAt = hashAt;
                } else {
                    skipAt = text.length();
                }
                int breakPos;
                // The nearer of the next space and the next # wins. A # forces a line end: "A#B"
                // gives the lines "A" and "B".
                if (skipAt < nextBreak) {
                    breakPos = skipAt;
                } else {
                    breakPos = nextBreak;
                }

                // If extending to breakPos is too wide, the line ends at the previous break. A
                // word too wide for maxWidth with no earlier break on its line is kept whole as
                // its own line.
                if (getStringWidth(text.substring(lineStart, breakPos)) > maxWidth) {
                    if (wrapPos < lineStart) {
                        wrapPos = breakPos;
                    }
                    break;
                }
                wrapPos = breakPos;
                // Stops at a # or at the end of the text; otherwise the next word is tried.
                if (breakPos == skipAt || wrapPos == text.length()) {
                    break;
                }
            }

            // Without spaces, cut the line character by character until it fits
            boolean clipped = false;
            int lineWidth;
            // With notSpaceFlag there are no word breaks, so an overlong line is shortened one
            // character at a time until it fits.
            if (GameLoop.notSpaceFlag && (lineWidth = getStringWidth(text.substring(lineStart, wrapPos))) > maxWidth) {
                while (lineWidth > maxWidth) {
                    wrapPos--;
                    lineWidth = getStringWidth(text.substring(lineStart, wrapPos));
                    clipped = true;
                }
            }

            // A null vector lets the wrap run without storing lines; null is then returned.
            if (lines != null) {
                lines.addElement(text.substring(lineStart, wrapPos));
            }
            if (wrapPos >= text.length()) {
                break;
            }
            // The next line starts at wrapPos + 1, so stepping back one keeps the character at the
            // cut from being skipped.
            if (GameLoop.notSpaceFlag && clipped) {
                wrapPos--;
            }
        }
        return lines;
    }
}
