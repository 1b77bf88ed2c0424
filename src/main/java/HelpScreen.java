/*
 * Runs a character-picker screen for typing a short name: initLayout splits the "save" property
 * text into a grid of one-character cells sized from the widest glyph, and paint redraws
 * backgrounds, the name, the visible grid rows, a selection box and scroll arrows only when
 * needsRedraw is set. handleKey moves the selection, appends or removes characters and flags a
 * submit. commitName then stores the name, records GameLoop.totalScore through Scores.addScore and
 * either switches to game state 14 or calls dismiss to return to the menu. initLayout must run
 * before paint or handleKey, since both index the cells array it builds.
 */
import javax.microedition.lcdui.Graphics;

public final class HelpScreen {
	private static boolean submitPending = false;
	private static int selRow = 0;
	private static int selCol = 0;
	private static LabeledValue[][] cells;
	private static int cellWidth;
	private static int rowHeight;
	static int charsPerRow = 0;
	private static int cursorBlink = 0;
	private static int titleX;
	private static int titleY;
	private static int gridX;
	private static int gridY;
	private static int gridHeight;
	private static int gridWidth;
	private static int visibleRows;
	private static int firstRow;
	private static int rowCount;
	static String name;
	public static boolean needsRedraw = true;

	public static void initLayout() {
		// Resets the selection to the top-left cell and starts the name from whatever
		// Scores.pendingName already holds, so a previously entered name can be edited.
		HelpScreen.needsRedraw = true;
		String saveText = AppProperties.getProperty("save");
		HelpScreen.name = Scores.pendingName;
		HelpScreen.selRow = 0;
		HelpScreen.selCol = 0;
		int maxWidth = 0;
		for (int idx = 0; idx < saveText.length(); idx++) {
			// cellWidth is used as scratch here to hold each glyph width; the loop leaves the
			// widest one in maxWidth.
			if ((HelpScreen.cellWidth = GameLoop.textFont
					.getCharWidth(saveText.charAt(idx))) > maxWidth) {
				maxWidth = HelpScreen.cellWidth;
			}
		}
		// Each cell is the widest glyph plus 4 pixels. For example, a widest glyph of 8 gives a
		// cell width of 12.
		HelpScreen.cellWidth = maxWidth + 4;
		int perRow;
		// perRow is how many cells fit in the board width minus a margin of 4 plus one glyph. With
		// a board 160 wide and maxWidth 8 that is (160 - 4 - 8) / 12 = 12 cells, so gridWidth is
		// 144.
		HelpScreen.gridWidth = (perRow = (GameLoop.boardAreaWidth - 4 - maxWidth)
				/ HelpScreen.cellWidth)
				* HelpScreen.cellWidth;
		// Centers the grid horizontally in the board area; in the example it starts 8 pixels right
		// of leftArtWidth.
		HelpScreen.gridX = GameLoop.leftArtWidth
				+ (GameLoop.boardAreaWidth - HelpScreen.gridWidth >> 1);
		HelpScreen.titleX = GameLoop.leftArtWidth + (GameLoop.boardAreaWidth >> 1);
		HelpScreen.titleY = GameLoop.topArtHeight + 5;
		HelpScreen.rowHeight = GameLoop.textFont.getHeight() + 3;
		HelpScreen.gridY = GameLoop.topArtHeight + (HelpScreen.rowHeight + 2);
		// Space below one title row (rowHeight + 2) is divided into whole rows to get how many
		// rows can show at once.
		HelpScreen.visibleRows = (HelpScreen.gridHeight = GameLoop.boardAreaHeight
				- (HelpScreen.rowHeight + 2))
				/ HelpScreen.rowHeight;
		HelpScreen.firstRow = 0;
		// Ceiling division: 26 characters at 12 per row gives 2, then the remainder check below
		// raises it to 3.
		HelpScreen.rowCount = saveText.length() / perRow;
		if (saveText.length() > HelpScreen.rowCount * perRow) {
			HelpScreen.rowCount++;
		}
		HelpScreen.cells = null;
		if ((HelpScreen.cells = new LabeledValue[HelpScreen.rowCount][]).length <= HelpScreen.visibleRows) {
			// all rows fit: center the grid vertically
			HelpScreen.gridHeight = (HelpScreen.visibleRows = HelpScreen.cells.length)
					* HelpScreen.rowHeight;
			// Centers the grid in the board below one row of title space; visibleRows was clamped
			// to the row count, so paint never reads past the last row.
			HelpScreen.gridY = GameLoop.topArtHeight
					+ HelpScreen.rowHeight
					+ (GameLoop.boardAreaHeight - HelpScreen.gridHeight >> 1);
			// The title sits halfway between the board top and the grid, lifted by one row height.
			HelpScreen.titleY = GameLoop.topArtHeight
					+ (HelpScreen.gridY - GameLoop.topArtHeight >> 1)
					- HelpScreen.rowHeight;
		} else {
			// rows scroll: leave room for the arrows above and below
			HelpScreen.gridHeight = (HelpScreen.visibleRows = (HelpScreen.gridHeight -= (GameLoop.arrowSprite.cellHeight << 1) - 2)
					/ HelpScreen.rowHeight)
					* HelpScreen.rowHeight;
			// Centers the shortened grid while reserving one arrow height above and below, plus 2
			// pixels of gap under the up arrow.
			HelpScreen.gridY = GameLoop.topArtHeight
					+ HelpScreen.rowHeight
					+ (GameLoop.boardAreaHeight - HelpScreen.gridHeight - (GameLoop.arrowSprite.cellHeight << 1) >> 1)
					+ 2;
			// Reduces to gridY - 2 - arrow height - rowHeight, placing the title one row above the
			// up arrow.
			HelpScreen.titleY = GameLoop.topArtHeight
					+ (HelpScreen.gridY - 2 - GameLoop.arrowSprite.cellHeight - GameLoop.topArtHeight)
					- HelpScreen.rowHeight;
		}
		int pos = 0;
		int row = 0;
		while (pos < saveText.length()) {
			int col = 0;
			// Every row array has perRow slots, so the unused slots of a short last row stay null;
			// paint, the selection box and all key handlers test for those nulls.
			HelpScreen.cells[row] = new LabeledValue[perRow];
			for (; col < perRow && pos < saveText.length(); col++, pos++) {
				try {
					// label holds the single character and value holds the x of the cell's center,
					// which paint uses both to draw the character and to frame the selection.
					HelpScreen.cells[row][col] = new LabeledValue(
							new StringBuffer().append(saveText.charAt(pos))
									.append("").toString(),
							HelpScreen.gridX + col * HelpScreen.cellWidth
									+ (HelpScreen.cellWidth >> 1));
				} catch (Exception ex) {
				}
			}
			row++;
		}
	}

	public static void paint(Graphics graphics) {
		// Drawing happens only once per change; every branch of handleKey sets needsRedraw so the
		// next paint call repaints everything.
		if (HelpScreen.needsRedraw) {
			HelpScreen.needsRedraw = false;
			GameScreen.clearCache(-1);
			graphics.drawImage(GameLoop.menuBack1Image, 0, 0, 0);
			graphics.drawImage(GameLoop.menuTitleImage, GameLoop.leftArtWidth
					+ (GameLoop.boardAreaWidth - GameLoop.menuTitleImage.getWidth() >> 1),
					GameLoop.topArtHeight - GameLoop.menuTitleImage.getHeight(), 0);
			graphics
					.drawImage(GameLoop.menuBack3Image, 0, GameScreen.screenHeight
							- GameLoop.menuBack3Image.getHeight(), 0);
			graphics.drawImage(GameLoop.menuBack2LeftImage, 0,
					GameLoop.menuBack1Image.getHeight(), 0);
			graphics.drawImage(GameLoop.menuBack2RightImage, GameScreen.screenWidth
					- GameLoop.menuBack2RightImage.getWidth(), GameLoop.menuBack1Image
					.getHeight(), 0);
			graphics.setColor(16514300);
			graphics.fillRect(GameLoop.leftArtWidth, GameLoop.topArtHeight,
					GameLoop.boardAreaWidth, GameLoop.boardAreaHeight);
			GameLoop.textFont.drawString(graphics, HelpScreen.name,
					HelpScreen.titleX, HelpScreen.titleY, 17);
			// Default x for the short underline: the screen center shifted left by half a cell,
			// used when the name is empty.
			int centerX = (GameScreen.screenWidth >> 1)
					- (HelpScreen.cellWidth >> 1);
			if (HelpScreen.name.length() != 0) {
				// With text, the underline starts at the right edge of the centered name, i.e.
				// screenWidth minus half the leftover width.
				centerX = GameScreen.screenWidth
						- (GameScreen.screenWidth
								- GameLoop.textFont
										.getStringWidth(HelpScreen.name) >> 1);
			}
			int lineY = HelpScreen.titleY + GameLoop.textLineHeight - 3;
			// A white line with a black copy one pixel right and down gives the underline a drop
			// shadow.
			graphics.setColor(16777215);
			graphics.drawLine(centerX, lineY,
					centerX + (HelpScreen.cellWidth >> 1), lineY);
			graphics.setColor(0);
			graphics.drawLine(centerX + 1, lineY + 1,
					centerX + (HelpScreen.cellWidth >> 1) + 1, lineY + 1);
			int y = HelpScreen.gridY;
			// Only the window firstRow to firstRow + visibleRows is drawn; handleKey keeps selRow
			// inside this window by moving firstRow.
			for (int rowIdx = HelpScreen.firstRow; rowIdx < HelpScreen.firstRow
					+ HelpScreen.visibleRows; rowIdx++) {
				for (int colIdx = 0; colIdx < HelpScreen.cells[rowIdx].length; colIdx++) {
					if (HelpScreen.cells[rowIdx][colIdx] != null) {
						LabeledValue cell = HelpScreen.cells[rowIdx][colIdx];
						GameLoop.textFont.drawString(graphics,
								cell.label, cell.value, y, 17);
					}
				}
				y += HelpScreen.rowHeight;
			}
			// Frames the selected cell with four lines: vertical sides at the cell's left and
			// right edges, and horizontal top and bottom lines inset 2 pixels on each end.
			if (HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol] != null) {
				graphics.setColor(16205600);
				graphics.drawLine(
						HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol].value
								- (HelpScreen.cellWidth >> 1),
						HelpScreen.gridY
								+ (HelpScreen.selRow - HelpScreen.firstRow)
								* HelpScreen.rowHeight - 2 + 2,
						HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol].value
								- (HelpScreen.cellWidth >> 1),
						HelpScreen.gridY
								+ (HelpScreen.selRow - HelpScreen.firstRow)
								* HelpScreen.rowHeight - 2
								+ HelpScreen.rowHeight + 1 - 2);
				graphics.drawLine(
						HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol].value
								- (HelpScreen.cellWidth >> 1)
								+ HelpScreen.cellWidth,
						HelpScreen.gridY
								+ (HelpScreen.selRow - HelpScreen.firstRow)
								* HelpScreen.rowHeight - 2 + 2,
						HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol].value
								- (HelpScreen.cellWidth >> 1)
								+ HelpScreen.cellWidth,
						HelpScreen.gridY
								+ (HelpScreen.selRow - HelpScreen.firstRow)
								* HelpScreen.rowHeight - 2
								+ HelpScreen.rowHeight + 1 - 2);
				graphics.drawLine(
						HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol].value
								- (HelpScreen.cellWidth >> 1) + 2,
						HelpScreen.gridY
								+ (HelpScreen.selRow - HelpScreen.firstRow)
								* HelpScreen.rowHeight - 2,
						HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol].value
								- (HelpScreen.cellWidth >> 1)
								+ HelpScreen.cellWidth - 2,
						HelpScreen.gridY
								+ (HelpScreen.selRow - HelpScreen.firstRow)
								* HelpScreen.rowHeight - 2);
				graphics.drawLine(
						HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol].value
								- (HelpScreen.cellWidth >> 1) + 2,
						HelpScreen.gridY
								+ (HelpScreen.selRow - HelpScreen.firstRow)
								* HelpScreen.rowHeight - 2
								+ HelpScreen.rowHeight + 1,
						HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol].value
								- (HelpScreen.cellWidth >> 1)
								+ HelpScreen.cellWidth - 2,
						HelpScreen.gridY
								+ (HelpScreen.selRow - HelpScreen.firstRow)
								* HelpScreen.rowHeight - 2
								+ HelpScreen.rowHeight + 1);
			}
			// Arrows appear only when rows scroll. The up arrow is drawn unless the first row is
			// selected and the down arrow unless the last row is selected. Each arrow uses its
			// blink flag to pick sequence index 1 or 0 for up and 3 or 2 for down.
			if (HelpScreen.cells.length > HelpScreen.visibleRows) {
				GameScreen.clearCache(2);
				GameScreen.clearCache(3);
				if (HelpScreen.selRow != 0) {
					GameLoop.arrowSprite.sequenceIndex = GameLoop.upArrowBlink ? 1
							: 0;
					GameLoop.arrowSprite.paint(graphics, GameLoop.arrowX,
							HelpScreen.gridY - GameLoop.arrowSprite.cellHeight
									- 2);
				}
				if (HelpScreen.selRow != HelpScreen.rowCount - 1) {
					GameLoop.arrowSprite.sequenceIndex = GameLoop.downArrowBlink ? 3
							: 2;
					GameLoop.arrowSprite.paint(graphics, GameLoop.arrowX,
							HelpScreen.gridY + HelpScreen.gridHeight);
				}
			}
			ScreenRenderer.drawDialogButtons(graphics,
					GameLoop.labels[5],
					GameLoop.labels[6]);
			// The first completed paint advances helpState from 0 to 1, which commitName waits for
			// before changing the game state.
			if (GameLoop.helpState == 0) {
				GameLoop.helpState = 1;
			}
		}
	}

	public static void handleKey(int keyCode) {
		// Key 5 moves up one row, scrolling the window up when the selection leaves its top, and
		// restarts the up-arrow blink when scrolling is active.
		if (keyCode == 5) {
			if (HelpScreen.selRow - 1 >= 0) {
				if (--HelpScreen.selRow < HelpScreen.firstRow) {
					HelpScreen.firstRow--;
				}
			}
			if (HelpScreen.cells.length > HelpScreen.visibleRows) {
				GameLoop.arrowSprite.frameIndex = 0;
				GameLoop.upArrowBlink = true;
			}
			HelpScreen.needsRedraw = true;
		}
		if (keyCode == 6) {
			// Key 6 moves down only if the cell directly below exists, so in a short last row the
			// column must already be within its length.
			if (HelpScreen.selRow + 1 < HelpScreen.cells.length
					&& HelpScreen.cells[HelpScreen.selRow + 1][HelpScreen.selCol] != null) {
				if (++HelpScreen.selRow >= HelpScreen.firstRow
						+ HelpScreen.visibleRows) {
					HelpScreen.firstRow++;
				}
			}
			if (HelpScreen.cells.length > HelpScreen.visibleRows) {
				GameLoop.arrowSprite.frameIndex = 0;
				GameLoop.downArrowBlink = true;
			}
			HelpScreen.needsRedraw = true;
		}
		// Key 3 moves left and wraps to the rightmost filled cell of the row, scanning back past
		// null slots in a short row.
		if (keyCode == 3) {
			if (HelpScreen.selCol - 1 >= 0) {
				HelpScreen.selCol--;
			} else if (HelpScreen.cells[HelpScreen.selRow][HelpScreen.cells[HelpScreen.selRow].length - 1] != null) {
				HelpScreen.selCol = HelpScreen.cells[HelpScreen.selRow].length - 1;
			} else {
				int idx = HelpScreen.cells[HelpScreen.selRow].length - 1;
				while (HelpScreen.cells[HelpScreen.selRow][idx] == null) {
					idx--;
				}
				HelpScreen.selCol = idx;
			}
			HelpScreen.needsRedraw = true;
		}
		// Key 4 moves right and wraps to column 0 at the row end or at the first empty slot.
		if (keyCode == 4) {
			if (HelpScreen.selCol + 1 < HelpScreen.cells[HelpScreen.selRow].length) {
				if (HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol + 1] != null) {
					HelpScreen.selCol++;
				} else {
					HelpScreen.selCol = 0;
				}
			} else {
				HelpScreen.selCol = 0;
			}
			HelpScreen.needsRedraw = true;
		}
		if (keyCode == 7) {
			// Key 7 appends the selected character, capping the name at 6 characters.
			if (HelpScreen.name.length() < 6
					&& HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol] != null) {
				HelpScreen.name = new StringBuffer().append(HelpScreen.name)
						.append(
								HelpScreen.cells[HelpScreen.selRow][HelpScreen.selCol].label)
						.toString();
			}
			HelpScreen.needsRedraw = true;
		}
		if (keyCode == GameLoop.cancelKey) {
			if (HelpScreen.name.length() != 0) {
				HelpScreen.name = HelpScreen.name.substring(0,
						HelpScreen.name.length() - 1);
			}
			HelpScreen.needsRedraw = true;
		}
		// Confirm with a non-empty name only sets submitPending; commitName does the actual
		// saving.
		if (keyCode == GameLoop.confirmKey) {
			if (HelpScreen.name.length() != 0) {
				HelpScreen.submitPending = true;
			}
			HelpScreen.needsRedraw = true;
		}
	}

	public static void commitName() {
		// Runs once after the first paint: moves helpState to 2 and shows game state 14 with
		// endReason 6.
		if (GameLoop.helpState == 1) {
			GameLoop.helpState = 2;
			GameLoop.setGameState(14);
			GameLoop.endReason = 6;
		}
		if (HelpScreen.submitPending) {
			Scores.pendingName = HelpScreen.name;
			int index;
			// addScore returns the new entry's index, or a negative value, which becomes -1 so no
			// entry is highlighted.
			if ((index = Scores.addScore(GameLoop.totalScore)) >= 0) {
				GameLoop.highlightIndex = index;
			} else {
				GameLoop.highlightIndex = -1;
			}
			HelpScreen.submitPending = false;
			// When smsScoreQuestion is set, or the SCORES_SEND property has a value, game state 14
			// is shown with endReason 17 or 9 and dismiss is skipped.
			if (GameLoop.smsScoreQuestion != null) {
				GameLoop.setGameState(14);
				GameLoop.endReason = 17;
				return;
			}
			if (AppProperties.getPropertyOrDefault("SCORES_SEND", "").length() > 0) {
				GameLoop.setGameState(14);
				GameLoop.endReason = 9;
				return;
			}
			HelpScreen.dismiss();
		}
	}

	public static void dismiss() {
		// Resets the timer to 300 and reloads level data; any exception from loading is caught so
		// the menu setup below still runs.
		GameLoop.timeLeft = 300;
		try {
			RecordStorage.loadLevel();
		} catch (Exception ex) {
		}
		// A nonzero score from an unfinished game selects the backup menu actions; otherwise the
		// default actions are used.
		if (GameLoop.totalScore != 0 && !GameLoop.gameCompleted) {
			GameLoop.altActions = true;
			GameMenu.actions = GameMenu.backupActions;
		} else {
			GameLoop.altActions = false;
			GameMenu.actions = GameMenu.defaultActions;
		}
		GameLoop.levelPending = true;
		GameLoop.seasonChanged = true;
		GameLoop.scrollPos = 0;
		// The score list restarts at the top, with down-scrolling allowed only if the scores
		// overflow the view.
		GameLoop.canScrollDown = GameLoop.scoresOverflow();
		GameLoop.canScrollUp = false;
		// With smsScoreQuestion set, the completion flag and highlight are cleared and state 6
		// follows; otherwise state 7 is shown with a repaint request.
		if (GameLoop.smsScoreQuestion != null) {
			GameLoop.gameCompleted = false;
			GameLoop.highlightIndex = -1;
			GameLoop.setGameState(6);
		} else {
			GameLoop.setGameState(7);
			GameLoop.repaintNeeded = true;
		}
		if (Config.soundOn){
			GameLoop.menuMusicPending = true;
		}
	}
}
