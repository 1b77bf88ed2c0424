/**
 * Centres a framed list of GameLoop.messageLines on screen, sized to the widest line plus 8
 * pixels. Each row takes textLineHeight plus a 1-pixel gap, and the full layout adds one spare row
 * above and below the items. If that is taller than the screen minus twice the HUD image height,
 * the spare rows are dropped. If the list is still too tall, scrolling is set and only as many
 * items as fit are shown, between an arrow cell above and below. For example, a 320-pixel screen,
 * a 20-pixel HUD, 12-pixel lines and 8-pixel arrows show (280 - 16) / 13 = 20 items.
 */
public final class MenuLayout {
    static int listX;
    static int listY;
    static int listWidth;
    static int listHeight;
    static int scrollOffset;
    static int visibleCount;
    static int itemsTop;
    static int itemCount;
    static boolean scrolling = false;
    private static int maxTextWidth;

    public static void layout() {
        scrolling = false;
        itemCount = GameLoop.messageLines.size();
        maxTextWidth = 0;

        for (int i = 0; i < itemCount; i++) {
            String item = (String) GameLoop.messageLines.elementAt(i);
            int textWidth;
            if ((textWidth = GameLoop.textFont.getStringWidth(item)) > maxTextWidth) {
                maxTextWidth = textWidth;
            }
        }

        listWidth = maxTextWidth + 8; // padding
        listX = GameScreen.screenWidth - listWidth >> 1;
        listHeight = (itemCount + 2) * GameLoop.textLineHeight + (itemCount + 2 - 1);
        listY = GameScreen.screenHeight - listHeight >> 1;
        itemsTop = listY + 1 * GameLoop.textLineHeight + 1;
        visibleCount = itemCount;
        scrollOffset = 0;

        if (listHeight > GameScreen.screenHeight - (GameLoop.hudImage.getHeight() << 1)) {
            // List doesn't fit, try without the two extra rows
            listHeight = itemCount * GameLoop.textLineHeight + (itemCount - 1);
            listY = GameScreen.screenHeight - listHeight >> 1;
            itemsTop = listY;

            if (listHeight > GameScreen.screenHeight - (GameLoop.hudImage.getHeight() << 1)) {
                // Still too tall: show only as many items as fit and scroll
                scrolling = true;
                listHeight = GameScreen.screenHeight - (GameLoop.hudImage.getHeight() << 1);
                listHeight -= GameLoop.arrowSprite.cellHeight << 1;
                visibleCount = listHeight / (GameLoop.textLineHeight + 1);
                listHeight = visibleCount * GameLoop.textLineHeight + visibleCount - 1;
                listHeight += GameLoop.arrowSprite.cellHeight << 1;
                listY = GameScreen.screenHeight - listHeight >> 1;
                itemsTop = listY + GameLoop.arrowSprite.cellHeight;
            }
        }
    }
}
