/*
 * Routes each queued key press to the handler for the current game state and turns it into changes
 * of shared static fields on GameLoop, ScreenRenderer, Config and MenuLayout, which other code
 * reads to redraw, play music, load levels or leave the app. handleKeyEvent takes one key from a
 * 16-slot ring buffer. It handles the main menu, the score table and the scrolling text pages
 * itself, and passes other keys to private handlers for options, help topics, the board and the
 * message screen chosen by endReason. The menu handlers move a selected index and a scroll offset
 * together so the selection stays inside the visible window, then set canScrollUp and
 * canScrollDown for the arrow indicators. The file also base64-encodes the parameters of an update
 * link and fills placeholders in an SMS score message.
 */
import java.util.Vector;


/**
 * Every member is static, so the selection, scroll and flag state lives in shared fields and
 * survives between key presses.
 */
public final class GameMenu extends GameScreen {

   /**
    * Maps a 6-bit value to its output character and is filled by the static block below: 0..25
    * upper-case letters, 26..51 lower-case letters, 52..61 digits, then two symbols.
    */
   private static char[] base64Alphabet = new char[64];
   /**
    * Action codes of the main menu rows, indexed by ScreenRenderer.menuIndex. Each code selects a
    * case in the confirm switch of state 6, so the order of rows can differ from the order of
    * codes.
    */
   public static byte[] actions;
   public static byte[] backupActions;
   /**
    * Copied into actions when a finished game does not reach the high-score table.
    */
   public static byte[] defaultActions;

   static {
      // Write position in the alphabet; it reaches 63 with the final symbol.
      int idx = 0;

      char c;
      for(c = 65; c <= 90; ++c) {
         base64Alphabet[idx++] = c;
      }

      for(c = 97; c <= 122; ++c) {
         base64Alphabet[idx++] = c;
      }

      for(c = 48; c <= 57; ++c) {
         base64Alphabet[idx++] = c;
      }

      // Slots 62 and 63 take '+' and '/', which completes the standard 64-character base64
      // alphabet.
      base64Alphabet[idx++] = 43;
      base64Alphabet[idx] = 47;
   }

   public static void handleKeyEvent() {
      // The slot at queueTail is read before the empty check. When tail equals head the tail does
      // not move, so the same slot is read again on the next call.
      int key = keyQueue[queueTail];
      if(queueTail != queueHead) {
         // Masking with 15 wraps the index within the 16-entry ring, so tail 15 becomes 0.
         queueTail = queueTail + 1 & 15;
      }

      stateSwitch:
      switch(GameLoop.getGameState()) {
      // State 6 is the main menu. The key first feeds the code sequence, then may move the
      // selection, and finally may act on cancel or confirm.
      case 6:
         // Key sequence 3, 4, 10 unlocks the extra board keys.
         if(!GameLoop.codeComplete) {
            // Key 3 sets step 1 without clearing step 2. After step 1 alone, key 4 sets step 2 and
            // any other key clears all three flags. After step 2, key 10 completes the code and
            // any other key clears it. Once codeComplete is true the sequence is no longer
            // tracked.
            if(key == 3) {
               GameLoop.codeStep1 = true;
            } else if(GameLoop.codeStep1 && !GameLoop.codeStep2) {
               if(key == 4) {
                  GameLoop.codeStep2 = true;
               } else {
                  GameLoop.codeStep1 = false;
                  GameLoop.codeStep2 = false;
                  GameLoop.codeComplete = false;
               }
            } else if(GameLoop.codeStep2) {
               if(key == 10) {
                  GameLoop.codeComplete = true;
               } else {
                  GameLoop.codeStep1 = false;
                  GameLoop.codeStep2 = false;
                  GameLoop.codeComplete = false;
               }
            }
         }

         // The height of the window depends on which action set is shown, and both the selection
         // logic and the scroll flags below use it.
         int visibleRows = GameLoop.altActions ? GameLoop.altMenuRows : GameLoop.menuRows;
         // Up moves the selection one row. Wrapping from row 0 to the last row raises the offset
         // until the selection sits one row above the window's bottom, then steps back once if the
         // window would pass the end. Example with 9 actions and 5 rows: index 8 raises the offset
         // to 5, then 5+5 > 9 gives offset 4, which shows rows 4..8.
         if(key == 5) {
            GameLoop.arrowSprite.frameIndex = 0;
            GameLoop.upArrowBlink = true;
            --ScreenRenderer.menuIndex;
            if(ScreenRenderer.menuIndex < 0) {
               ScreenRenderer.menuIndex = actions.length - 1;

               while(ScreenRenderer.menuIndex >= ScreenRenderer.menuOffset + visibleRows - 1) {
                  ++ScreenRenderer.menuOffset;
               }

               if(ScreenRenderer.menuOffset + visibleRows > actions.length) {
                  --ScreenRenderer.menuOffset;
               }

               if(ScreenRenderer.menuOffset < 0) {
                  ScreenRenderer.menuOffset = 0;
               }
            } else {
               // Keeps one row of margin above the selection: the offset drops until index >=
               // offset+1, then is clamped at 0 so row 0 can still be reached.
               while(ScreenRenderer.menuIndex < ScreenRenderer.menuOffset + 1) {
                  --ScreenRenderer.menuOffset;
               }

               if(ScreenRenderer.menuOffset < 0) {
                  ScreenRenderer.menuOffset = 0;
               }
            }
         }

         // Down mirrors up. Wrapping to row 0 scrolls back to the top. Otherwise the offset rises
         // so the selection stays at least one row above the bottom edge.
         if(key == 6) {
            GameLoop.arrowSprite.frameIndex = 0;
            GameLoop.downArrowBlink = true;
            ++ScreenRenderer.menuIndex;
            if(ScreenRenderer.menuIndex >= actions.length) {
               ScreenRenderer.menuIndex = 0;

               while(ScreenRenderer.menuIndex < ScreenRenderer.menuOffset + 1) {
                  --ScreenRenderer.menuOffset;
               }

               if(ScreenRenderer.menuOffset < 0) {
                  ScreenRenderer.menuOffset = 0;
               }
            } else {
               while(ScreenRenderer.menuIndex >= ScreenRenderer.menuOffset + visibleRows - 1) {
                  ++ScreenRenderer.menuOffset;
               }

               // Pulls the window back so that it does not extend past the final action.
               if(ScreenRenderer.menuOffset + visibleRows > actions.length) {
                  --ScreenRenderer.menuOffset;
               }

               if(ScreenRenderer.menuOffset < 0) {
                  ScreenRenderer.menuOffset = 0;
               }
            }
         }

         // The up arrow shows while rows are hidden above. The down arrow shows while the offset
         // is below actions.length - visibleRows.
         GameLoop.canScrollUp = ScreenRenderer.menuOffset > 0;
         GameLoop.canScrollDown = ScreenRenderer.menuOffset < actions.length - visibleRows;
         // Cancel opens the message screen (state 14) with endReason 8. handleStateKey turns
         // confirm on that screen into exitRequested.
         if(key == GameLoop.cancelKey) {
            GameLoop.setGameState(14);
            GameLoop.endReason = 8;
         }

         // Key 7 or the confirm key runs the action code stored at the selected row, not the row
         // number.
         if(key == 7 || key == GameLoop.confirmKey) {
            switch(actions[ScreenRenderer.menuIndex]) {
            // In the alternate set, action 0 opens message 1, where confirm requests a restart.
            // Otherwise it starts a new game at level 0 with a move bonus of 5, zero score and
            // cursor mode 0.
            case 0:
               if(GameLoop.altActions) {
                  GameLoop.setGameState(14);
                  GameLoop.endReason = 1;
                  break stateSwitch;
               }

               GameLoop.setGameState(11);
               GameLoop.pendingSeasonUpdate = true;
               GameLoop.levelNumber = 0;
               GameLoop.levelPending = true;
               GameLoop.moveBonus = 5;
               GameLoop.totalScore = 0;
               GameLoop.cursorMode = 0;
               if(Config.soundOn) {
                  GameLoop.levelMusicPending = true;
                  break stateSwitch;
               }
               break;
            // Action 1 returns to the board (state 12) and keeps the level and the score.
            case 1:
               GameLoop.setGameState(12);
               GameLoop.pendingSeasonUpdate = true;
               GameLoop.boardRedrawNeeded = true;
               if(Config.soundOn) {
                  GameLoop.levelMusicPending = true;
                  break stateSwitch;
               }
               break;
            // Action 2 opens the link in property DMGU. When expiryValue is negative and any
            // key-name property fails the check below, it opens the DDMGU link instead. If the
            // link opens, the app is destroyed.
            case 2:
               String url = AppProperties.getProperty("DMGU");
               boolean openUrl = true;
               if(ScreenRenderer.expiryValue < 0L) {
                  for(int i = 0; i < ScreenRenderer.keyNames.length; ++i) {
                     long val;
                     // The int property, 4682 by default, is sign-extended to long and masked with
                     // bit 31 and above. Any non-negative value, including the default, clears
                     // openUrl.
                     if(((val = (long)AppProperties.getIntProperty(ScreenRenderer.keyNames[i], 4682)) & -2147483648L) == 0L) {
                        openUrl = false;
                     }
                  }
               }

               if(!openUrl) {
                  url = AppProperties.getProperty("DDMGU");
               }

               if(GameScreen.openUrl(url)) {
                  GameMidlet.instance.destroyApp(true);
                  break stateSwitch;
               }
               break;
            // Action 3 opens the options list (state 10).
            case 3:
               GameLoop.setGameState(10);
               break stateSwitch;
            case 4:
               // When a global score link is set, the choice goes through message 16, which can
               // open that link. Otherwise the local table (state 7) is shown from the top.
               if(GameLoop.globalScoreUrl != null) {
                  GameLoop.setGameState(14);
                  GameLoop.endReason = 16;
                  break stateSwitch;
               }

               GameLoop.scrollPos = 0;
               GameLoop.canScrollDown = GameLoop.scoresOverflow();
               GameLoop.canScrollUp = false;
               GameLoop.setGameState(7);
               GameLoop.repaintNeeded = true;
               break stateSwitch;
            // Action 5 opens message 13, whose confirm runs askFriendNumber. Action 6 opens the
            // help topic list (state 8).
            case 5:
               GameLoop.setGameState(14);
               GameLoop.endReason = 13;
               break stateSwitch;
            case 6:
               GameLoop.setGameState(8);
               break stateSwitch;
            // Credits are wrapped once and cached in infoLines, so later visits reuse them.
            // Scrolling down is offered when there are more lines than rows of textLineHeight+1
            // pixels. For example, a height of 100 and a line height of 11 give 8 rows.
            case 7:
               GameLoop.canScrollUp = false;
               if(ScreenRenderer.infoLines == null) {
                  ScreenRenderer.infoLines = new Vector();
                  ScreenRenderer.infoLines = GameLoop.textFont.wrapText(ScreenRenderer.infoLines, AppProperties.getProperty("credits"), GameLoop.textWidth);
               }

               GameLoop.canScrollDown = ScreenRenderer.infoLines.size() > GameLoop.textAreaHeight / (GameLoop.textLineHeight + 1);
               GameLoop.setGameState(9);
               GameLoop.repaintNeeded = true;
               GameLoop.scrollPos = 0;
               break stateSwitch;
            // Action 8 opens the same exit prompt as cancel.
            case 8:
               GameLoop.setGameState(14);
               GameLoop.endReason = 8;
            }
         }

         // Each state case returns after its work, so only state 15 reaches the default branch.
         return;
      // State 7 is the score table. Cancel returns to the menu and clears the highlight of a
      // completed game. Confirm opens the online score page when SCORES_GET is non-empty.
      case 7:

         if(key == GameLoop.cancelKey) {
            GameLoop.gameCompleted = false;
            GameLoop.highlightIndex = -1;
            GameLoop.setGameState(6);
         } else if(key == GameLoop.confirmKey) {
            if(AppProperties.getPropertyOrDefault("SCORES_GET", "").length() > 0) {
               String scoresUrl = AppProperties.getProperty("SCORES_GET");
               // The query carries the game id, the table name, a top count of 10 and
               // Scores.recordId, which a successful score submit stores.
               String fullUrl = new StringBuffer().append(scoresUrl).append("?game_id=").append(AppProperties.getProperty("gameID")).append("&table=scores").append("&top_count=10").append("&record_id=").append(Scores.recordId).toString();
               if(GameScreen.openUrl(fullUrl)) {
                  GameMidlet.instance.destroyApp(false);
               }
            }
         } else {
            switch(key) {
            case 5:
               GameLoop.arrowSprite.frameIndex = 0;
               GameLoop.upArrowBlink = true;
               if(GameLoop.scrollPos > 0) {
                  --GameLoop.scrollPos;
               }
               break;
            case 6:
               GameLoop.arrowSprite.frameIndex = 0;
               GameLoop.downArrowBlink = true;
               // Down scrolls only while scoresOverflow reports rows below. Both flags are
               // recomputed after every key in this state.
               if(GameLoop.scoresOverflow()) {
                  ++GameLoop.scrollPos;
               }
            }
         }

         GameLoop.canScrollUp = GameLoop.scrollPos > 0;
         GameLoop.canScrollDown = GameLoop.scoresOverflow();
         return;
      case 8:
         handleHelpKey(key);
         return;
      // State 9 pages through infoLines and state 16 through textLines. pageSize counts whole
      // lines of textLineHeight, for example 100 / 11 = 9.
      case 9:
      case 16:
         int itemTotal = GameLoop.getGameState() == 16 ? ScreenRenderer.textLines.size() : ScreenRenderer.infoLines.size();
         int pageSize = GameLoop.textAreaHeight / GameLoop.textLineHeight;
         if(key == GameLoop.cancelKey) {
            // In state 9 with a positive expiryValue, cancel deletes the saved level (errors are
            // ignored), opens the DDMGU link and destroys the app before the state change.
            if(GameLoop.getGameState() == 9 && ScreenRenderer.expiryValue > 0L) {
               try {
                  RecordStorage.deleteLevel();
               } catch (Exception e) {
                  ;
               }

               GameScreen.openUrl(AppProperties.getProperty("DDMGU"));
               GameMidlet.instance.destroyApp(false);
            }

            if(GameLoop.getGameState() == 9) {
               GameLoop.setGameState(6);
            } else {
               GameLoop.setGameState(8);
            }
         } else if(key == GameLoop.confirmKey) {
            // Confirm under the same condition first sends an SMS to sizeText when flagActive is
            // set. The body is urlText, then 'a', then one digit per offsets entry: 1 if positive,
            // otherwise 0. For example, offsets {2,0,5,0} add 'a1010'.
            if(GameLoop.getGameState() == 9 && ScreenRenderer.expiryValue > 0L) {
               if(ScreenRenderer.flagActive) {
                  SmsSender.sendSms(ScreenRenderer.sizeText, new StringBuffer().append(ScreenRenderer.urlText).append("a").append(ScreenRenderer.offsets[0] > 0 ? 1 : 0).append(ScreenRenderer.offsets[1] > 0 ? 1 : 0).append(ScreenRenderer.offsets[2] > 0 ? 1 : 0).append(ScreenRenderer.offsets[3] > 0 ? 1 : 0).toString());
               }

               try {
                  RecordStorage.deleteLevel();
               } catch (Exception e) {
                  ;
               }

               GameScreen.openUrl(AppProperties.getProperty("DDMGU"));
               GameMidlet.instance.destroyApp(false);
            } else if(GameLoop.getGameState() == 9 && ScreenRenderer.expiryValue < 0L && AppProperties.getProperty("WJ").equals("1") && GameLoop.soundEnabled) {
               // Opens the update page with base64-encoded parameters and a checksum.
               String jadUrl = "http://update.publisher.example/jad/";
               // The checksum input is this fixed salt followed by the game, language and provider
               // ids, the time and the app version. The salt is not part of the sent parameters.
               String checksumSalt = new String(new byte[]{65, 103, 101, 95, 111, 102, 95, 74, 97, 112, 97, 110});
               // One timestamp is read and used both in the checksum and in the ts parameter, so
               // the two agree.
               long timestamp = System.currentTimeMillis();
               String checksumSource = new StringBuffer().append(checksumSalt).append(AppProperties.getProperty("gameID")).append(AppProperties.getProperty("langID")).append(AppProperties.getProperty("provID")).append(timestamp).append(GameMidlet.appVersion).toString();
               long checksum = Crc32.compute(checksumSource);
               // The CRC goes out as the port parameter. The whole query string is base64-encoded
               // and appended to the path, then the app is destroyed.
               String paramsRaw = new StringBuffer().append("id=").append(AppProperties.getProperty("gameID")).append("&lng=").append(AppProperties.getProperty("langID")).append("&p=").append(AppProperties.getProperty("provID")).append("&port=").append(checksum).append("&ts=").append(timestamp).append("&v=").append(GameMidlet.appVersion).toString();
               String paramsEncoded = new String(encodeBase64(paramsRaw.getBytes()));
               GameScreen.openUrl(new StringBuffer().append(jadUrl).append(paramsEncoded).toString());
               GameMidlet.instance.destroyApp(true);
            } else {
               // Otherwise confirm pages forward by pageSize and snaps to itemTotal - pageSize
               // (never below 0) when the jump would pass it. Example with 30 lines and page size
               // 9: from 10, 19 > 21 is false, so pos becomes 19; from 19, 28 > 21, so pos becomes
               // 21.
               GameLoop.arrowSprite.frameIndex = 0;
               GameLoop.downArrowBlink = true;
               if(GameLoop.scrollPos + pageSize > itemTotal - pageSize) {
                  GameLoop.scrollPos = itemTotal - pageSize;
                  if(GameLoop.scrollPos < 0) {
                     GameLoop.scrollPos = 0;
                  }
               } else {
                  GameLoop.scrollPos += pageSize;
               }
            }
         } else {
            switch(key) {
            case 5:
               GameLoop.arrowSprite.frameIndex = 0;
               GameLoop.upArrowBlink = true;
               if(GameLoop.scrollPos > 0) {
                  --GameLoop.scrollPos;
               }
               break;
            case 6:
               GameLoop.arrowSprite.frameIndex = 0;
               GameLoop.downArrowBlink = true;
               // Down stops once the last page is fully shown, at itemTotal - pageSize. With fewer
               // lines than a page it never moves.
               if(GameLoop.scrollPos < itemTotal - pageSize) {
                  ++GameLoop.scrollPos;
               }
            }
         }

         GameLoop.canScrollUp = GameLoop.scrollPos > 0;
         GameLoop.canScrollDown = GameLoop.scrollPos < itemTotal - pageSize;
         return;
      // The options list, the board and the message screen have private handlers below. State 13
      // goes to HelpScreen.handleKey.
      case 10:
         handleOptionsKey(key);
         return;
      case 12:
         handleBoardKey(key);
         return;
      case 13:
         HelpScreen.handleKey(key);
         return;
      // Case 15 falls through into default, which only returns.
      case 15:
         handleStateKey(key);
      default:
         return;
      }
   }

   /**
    * Moves the options selection with the same one-row margin rules as the main menu, using
    * listOffset and optionVisibleCount. Rows 0 to 3 flip bits 1, 2, 4 and 8 of featureFlags, and
    * row 4 flips sound. Each toggle sets saveRequested so the change can be stored.
    */
   private static void handleOptionsKey(int key) {
      int idx;
      if(key == 5) {
         GameLoop.arrowSprite.frameIndex = 0;
         GameLoop.upArrowBlink = true;
         idx = --ScreenRenderer.selectedIndex;
         if(idx < 0) {
            ScreenRenderer.selectedIndex = GameLoop.optionStrings.length - 1;

            while(ScreenRenderer.selectedIndex >= ScreenRenderer.listOffset + GameLoop.optionVisibleCount - 1) {
               ++ScreenRenderer.listOffset;
            }

            if(ScreenRenderer.listOffset + GameLoop.optionVisibleCount > GameLoop.optionStrings.length) {
               --ScreenRenderer.listOffset;
            }

            if(ScreenRenderer.listOffset < 0) {
               ScreenRenderer.listOffset = 0;
            }
         } else {
            while(ScreenRenderer.selectedIndex < ScreenRenderer.listOffset + 1) {
               --ScreenRenderer.listOffset;
            }

            if(ScreenRenderer.listOffset < 0) {
               ScreenRenderer.listOffset = 0;
            }
         }
      }

      if(key == 6) {
         GameLoop.arrowSprite.frameIndex = 0;
         GameLoop.downArrowBlink = true;
         idx = ++ScreenRenderer.selectedIndex;
         if(idx >= GameLoop.optionStrings.length) {
            ScreenRenderer.selectedIndex = 0;

            while(ScreenRenderer.selectedIndex < ScreenRenderer.listOffset + 1) {
               --ScreenRenderer.listOffset;
            }

            if(ScreenRenderer.listOffset < 0) {
               ScreenRenderer.listOffset = 0;
            }
         } else {
            while(ScreenRenderer.selectedIndex >= ScreenRenderer.listOffset + GameLoop.optionVisibleCount - 1) {
               ++ScreenRenderer.listOffset;
            }

            if(ScreenRenderer.listOffset + GameLoop.optionVisibleCount > GameLoop.optionStrings.length) {
               --ScreenRenderer.listOffset;
            }

            if(ScreenRenderer.listOffset < 0) {
               ScreenRenderer.listOffset = 0;
            }
         }
      }

      GameLoop.canScrollUp = ScreenRenderer.listOffset > 0;
      GameLoop.canScrollDown = ScreenRenderer.listOffset < GameLoop.optionStrings.length - GameLoop.optionVisibleCount;
      // Confirm, key 7 and keys 3 and 4 all toggle, so left and right also flip the selected
      // setting.
      if(key == GameLoop.confirmKey || key == 7 || key == 3 || key == 4) {
         switch(ScreenRenderer.selectedIndex) {
         case 0:
            if((GameLoop.featureFlags & 1) == 1) {
               // Masking with -2 clears only bit 0, because its binary form is all ones except the
               // lowest bit. The masks -3, -5 and -9 below do the same for bits 1, 2 and 3.
               GameLoop.featureFlags &= -2;
            } else {
               GameLoop.featureFlags |= 1;
            }
            break;
         case 1:
            if((GameLoop.featureFlags & 2) == 2) {
               GameLoop.featureFlags &= -3;
            } else {
               GameLoop.featureFlags |= 2;
            }
            break;
         case 2:
            if((GameLoop.featureFlags & 4) == 4) {
               GameLoop.featureFlags &= -5;
            } else {
               GameLoop.featureFlags |= 4;
            }

            // effectData is set to null every time bit 4 changes, in either direction.
            GameLoop.effectData = null;
            break;
         case 3:
            if((GameLoop.featureFlags & 8) == 8) {
               GameLoop.featureFlags &= -9;
            } else {
               GameLoop.featureFlags |= 8;
            }
            break;
         case 4:
            // Switching sound off also sets stopSoundPending. Both directions request menu music.
            if(Config.soundOn) {
               Config.soundOn = false;
               GameLoop.stopSoundPending = true;
            } else {
               Config.soundOn = true;
            }

            GameLoop.menuMusicPending = true;
         }

         GameLoop.saveRequested = true;
      }

      // Cancel returns to the main menu. It does not undo toggles made in this visit.
      if(key == GameLoop.cancelKey) {
         GameLoop.setGameState(6);
      }

   }

   /**
    * Uses the same windowed selection over a fixed list of four help topics (indices 0..3).
    * Confirm wraps the text of property 'help' + (index+1) + 't' (index 2 reads help3t) into
    * textLines and opens state 16 at the top.
    */
   private static void handleHelpKey(int key) {
      int idx;
      if(key == 5) {
         GameLoop.arrowSprite.frameIndex = 0;
         GameLoop.upArrowBlink = true;
         idx = --ScreenRenderer.selectedHelpIndex;
         if(idx < 0) {
            ScreenRenderer.selectedHelpIndex = 3;

            while(ScreenRenderer.selectedHelpIndex >= ScreenRenderer.helpOffset + GameLoop.helpVisibleCount - 1) {
               ++ScreenRenderer.helpOffset;
            }

            if(ScreenRenderer.helpOffset + GameLoop.helpVisibleCount > 4) {
               --ScreenRenderer.helpOffset;
            }

            if(ScreenRenderer.helpOffset < 0) {
               ScreenRenderer.helpOffset = 0;
            }
         } else {
            while(ScreenRenderer.selectedHelpIndex < ScreenRenderer.helpOffset + 1) {
               --ScreenRenderer.helpOffset;
            }

            if(ScreenRenderer.helpOffset < 0) {
               ScreenRenderer.helpOffset = 0;
            }
         }
      }

      if(key == 6) {
         GameLoop.arrowSprite.frameIndex = 0;
         GameLoop.downArrowBlink = true;
         idx = ++ScreenRenderer.selectedHelpIndex;
         if(idx >= 4) {
            ScreenRenderer.selectedHelpIndex = 0;

            while(ScreenRenderer.selectedHelpIndex < ScreenRenderer.helpOffset + 1) {
               --ScreenRenderer.helpOffset;
            }

            if(ScreenRenderer.helpOffset < 0) {
               ScreenRenderer.helpOffset = 0;
            }
         } else {
            while(ScreenRenderer.selectedHelpIndex >= ScreenRenderer.helpOffset + GameLoop.helpVisibleCount - 1) {
               ++ScreenRenderer.helpOffset;
            }

            if(ScreenRenderer.helpOffset + GameLoop.helpVisibleCount > 4) {
               --ScreenRenderer.helpOffset;
            }

            if(ScreenRenderer.helpOffset < 0) {
               ScreenRenderer.helpOffset = 0;
            }
         }
      }

      GameLoop.canScrollUp = ScreenRenderer.helpOffset > 0;
      GameLoop.canScrollDown = ScreenRenderer.helpOffset < 4 - GameLoop.helpVisibleCount;
      if(key == GameLoop.confirmKey || key == 7 || key == 3 || key == 4) {
         GameLoop.canScrollUp = false;
         if(ScreenRenderer.textLines == null) {
            ScreenRenderer.textLines = new Vector();
         }

         // Text is re-wrapped only when the topic differs from focusIndex, and the Vector is
         // emptied first because the same Vector is passed back to wrapText.
         if(ScreenRenderer.focusIndex != ScreenRenderer.selectedHelpIndex) {
            ScreenRenderer.textLines.removeAllElements();
            ScreenRenderer.focusIndex = ScreenRenderer.selectedHelpIndex;
            ScreenRenderer.textLines = GameLoop.textFont.wrapText(ScreenRenderer.textLines, AppProperties.getProperty(new StringBuffer().append("help").append(ScreenRenderer.focusIndex + 1).append("t").toString()), GameLoop.textWidth);
         }

         // Down scrolling is offered by the same rule as the credits page: more lines than fit at
         // textLineHeight+1 pixels per row.
         GameLoop.canScrollDown = ScreenRenderer.textLines.size() > GameLoop.textAreaHeight / (GameLoop.textLineHeight + 1);
         GameLoop.setGameState(16);
         GameLoop.repaintNeeded = true;
         GameLoop.scrollPos = 0;
      }

      if(key == GameLoop.cancelKey) {
         GameLoop.setGameState(6);
      }

   }

   /**
    * Handles board input during play. Cancel returns to the menu with row 1 selected. Confirm
    * switches cursorMode between 0 and 1 while moveBonus is positive. The arrows either move the
    * cursor or, while a gem is selected, target a neighbour for a swap. Key 7 picks, drops or
    * removes a gem.
    */
   private static void handleBoardKey(int key) {
      if(key == GameLoop.cancelKey) {
         GameLoop.seasonChanged = true;
         GameLoop.setGameState(6);
         // Preselects row 1 and scrolls the menu to the top so the row is visible.
         ScreenRenderer.menuIndex = 1;
         ScreenRenderer.menuOffset = 0;
         if(Config.soundOn) {
            GameLoop.menuMusicPending = true;
         }
      }

      if(key == GameLoop.confirmKey && GameLoop.moveBonus > 0) {
         if(GameLoop.cursorMode != 1) {
            GameLoop.cursorMode = 1;
         } else {
            GameLoop.cursorMode = 0;
         }
      }

      // Only after the key code is entered: 9 queues the next level unless the level is 40, 8 sets
      // timeLeft to 3, 11 and 10 request single and column clears, and 13 cycles the season.
      if(GameLoop.codeComplete) {
         if(key == 9 && GameLoop.levelNumber != 40) {
            GameLoop.levelPending = true;
         }

         if(key == 8) {
            GameLoop.timeLeft = 3;
         }

         if(key == 11) {
            GameLoop.singleClear = true;
         }

         if(key == 10) {
            GameLoop.columnClear = true;
         }

         if(key == 13) {
            GameLoop.seasonCycle = true;
         }
      }

      // The bounds checks limit the grid to rows 0..10 and columns 0..12. While selecting, an
      // arrow targets the neighbour and requests a swap only if the neighbour's low 16 bits are
      // non-zero. An empty neighbour or the edge of the grid drops the selection.
      if(key == 5) {
         if(GameLoop.isSelecting) {
            if(GameLoop.cursorRow - 1 >= 0) {
               if((GameLoop.boardCells[GameLoop.cursorRow - 1][GameLoop.cursorColumn] & 0xffff) != 0) {
                  GameLoop.swapActive = true;
                  GameLoop.swapToColumn = GameLoop.cursorColumn;
                  GameLoop.swapToRow = GameLoop.cursorRow - 1;
               } else {
                  GameLoop.isSelecting = false;
               }
            } else {
               GameLoop.isSelecting = false;
            }
         } else {
            // With no selection, an arrow only raises a direction flag and moveRequested. The
            // cursor position is not changed in this method.
            GameLoop.cursorMoveUp = true;
            GameLoop.moveRequested = true;
         }
      } else if(key == 6) {
         if(GameLoop.isSelecting) {
            if(GameLoop.cursorRow + 1 <= 10) {
               if((GameLoop.boardCells[GameLoop.cursorRow + 1][GameLoop.cursorColumn] & 0xffff) != 0) {
                  GameLoop.swapActive = true;
                  GameLoop.swapToColumn = GameLoop.cursorColumn;
                  GameLoop.swapToRow = GameLoop.cursorRow + 1;
               } else {
                  GameLoop.isSelecting = false;
               }
            } else {
               GameLoop.isSelecting = false;
            }
         } else {
            GameLoop.cursorMoveDown = true;
            GameLoop.moveRequested = true;
         }
      } else if(key == 3) {
         if(GameLoop.isSelecting) {
            if(GameLoop.cursorColumn - 1 >= 0) {
               if((GameLoop.boardCells[GameLoop.cursorRow][GameLoop.cursorColumn - 1] & 0xffff) != 0) {
                  GameLoop.swapActive = true;
                  GameLoop.swapToColumn = GameLoop.cursorColumn - 1;
                  GameLoop.swapToRow = GameLoop.cursorRow;
               } else {
                  GameLoop.isSelecting = false;
               }
            } else {
               GameLoop.isSelecting = false;
            }
         } else {
            GameLoop.cursorMoveLeft = true;
            GameLoop.moveRequested = true;
         }
      } else if(key == 4) {
         if(GameLoop.isSelecting) {
            if(GameLoop.cursorColumn + 1 <= 12) {
               if((GameLoop.boardCells[GameLoop.cursorRow][GameLoop.cursorColumn + 1] & 0xffff) != 0) {
                  GameLoop.swapActive = true;
                  GameLoop.swapToColumn = GameLoop.cursorColumn + 1;
                  GameLoop.swapToRow = GameLoop.cursorRow;
               } else {
                  GameLoop.isSelecting = false;
               }
            } else {
               GameLoop.isSelecting = false;
            }
         } else {
            GameLoop.cursorMoveRight = true;
            GameLoop.moveRequested = true;
         }
      } else if(!GameLoop.falling && !GameLoop.boardChanged && key == 7) {
         if(GameLoop.cursorMode == 0) {
            if(GameLoop.isSelecting) {
               GameLoop.isSelecting = false;
            } else {
               GameLoop.pickRequested = true;
            }
         } else if(GameLoop.cursorMode == 1) {
            GameLoop.removeGemRequested = true;
         }
      }

   }

   /**
    * Handles the message screen (state 14), whose meaning comes from endReason. Key 0 is ignored
    * by the any-key cases. Codes without a case do nothing.
    */
   private static void handleStateKey(int key) {
      switch(GameLoop.endReason) {
      // Reason 1: confirm requests a restart, with level music if sound is on, and cancel goes to
      // the menu.
      case 1:
         if(key == GameLoop.confirmKey) {
            GameLoop.restartRequested = true;
            if(Config.soundOn) {
               GameLoop.levelMusicPending = true;
            }
         }

         if(key == GameLoop.cancelKey) {
            GameLoop.setGameState(6);
         }
         break;
      case 2:

         // Any key other than 7 or confirm: cancel leaves for the menu as the board's cancel does,
         // and the arrows scroll MenuLayout only while it is scrolling. Key 7 or confirm returns
         // to the board.
         if(key != 7 && key != GameLoop.confirmKey) {
            if(key == GameLoop.cancelKey) {
               GameLoop.seasonChanged = true;
               GameLoop.setGameState(6);
               ScreenRenderer.menuIndex = 1;
               ScreenRenderer.menuOffset = 0;
               if(Config.soundOn) {
                  GameLoop.menuMusicPending = true;
               }
            } else if(MenuLayout.scrolling) {
               switch(key) {
               case 5:
                  GameLoop.arrowSprite.frameIndex = 0;
                  GameLoop.upArrowBlink = true;
                  if(MenuLayout.scrollOffset > 0) {
                     --MenuLayout.scrollOffset;
                  }
                  break;
               case 6:
                  GameLoop.arrowSprite.frameIndex = 0;
                  GameLoop.downArrowBlink = true;
                  if(MenuLayout.scrollOffset < MenuLayout.itemCount - MenuLayout.visibleCount) {
                     ++MenuLayout.scrollOffset;
                  }
               }
            }
         } else {
            GameLoop.setGameState(12);
         }
         break;
      case 4:
      case 5:
         // Before level 40 the next level is queued and play resumes. After level 40 a high score
         // leads to state 13. Otherwise the game resets to the default actions and shows the score
         // table from the top.
         if(key != 0) {
            if(GameLoop.levelNumber != 40) {
               GameLoop.levelPending = true;
               GameLoop.setGameState(12);
               return;
            }

            GameLoop.gameCompleted = true;
            if(Scores.isHighScore(GameLoop.totalScore)) {
               GameLoop.gameCompleted = true;
               GameLoop.setGameState(13);
               if(Config.soundOn) {
                  GameLoop.gameOverMusicPending = true;
               }
            } else {
               // Resets timeLeft to 300 and loads the saved level, ignoring failures, before the
               // menu state is rebuilt.
               GameLoop.timeLeft = 300;

               try {
                  RecordStorage.loadLevel();
               } catch (Exception e) {
                  ;
               }

               GameLoop.altActions = false;
               actions = defaultActions;
               GameLoop.levelPending = true;
               GameLoop.seasonChanged = true;
               GameLoop.scrollPos = 0;
               GameLoop.canScrollDown = GameLoop.scoresOverflow();
               GameLoop.canScrollUp = false;
               GameLoop.setGameState(7);
               GameLoop.repaintNeeded = true;
               if(Config.soundOn) {
                  GameLoop.menuMusicPending = true;
               }
            }
         }
         break;
      case 6:
         if(key != 0) {
            GameLoop.setGameState(13);
            HelpScreen.needsRedraw = true;
            return;
         }
         break;
      case 7:

         // Reason 7: confirm turns sound on and cancel turns it off. Both go to the menu, release
         // introImage, request garbage collection and pause for 500 ms.
         if(key == GameLoop.confirmKey) {
            Config.soundOn = true;
            GameLoop.setGameState(6);
            if(Config.soundOn) {
               GameLoop.menuMusicPending = true;
            }

            GameLoop.introImage = null;
            System.gc();
            GameLoop.sleepMillis(500L);
         }

         if(key == GameLoop.cancelKey) {
            Config.soundOn = false;
            GameLoop.setGameState(6);
            if(Config.soundOn) {
               GameLoop.menuMusicPending = true;
            }

            GameLoop.introImage = null;
            System.gc();
            GameLoop.sleepMillis(500L);
         }
         break;
      // Reason 8 is the exit prompt: confirm sets exitRequested and cancel returns to the menu.
      case 8:
         if(key == GameLoop.confirmKey) {
            GameLoop.exitRequested = true;
         }

         if(key == GameLoop.cancelKey) {
            GameLoop.setGameState(6);
         }
         break;
      case 9:
         // Submits totalScore under Scores.pendingName. A null result shows message 11, results[0]
         // == -1 shows message 12, and anything else shows message 10 with ranks. results[0]
         // becomes recordId, and results[1..3] fill %1%..%3%.
         if(key == GameLoop.confirmKey) {
            int[] results;
            if((results = Scores.submitScore("scores", Scores.pendingName, GameLoop.totalScore)) == null) {
               GameLoop.setGameState(14);
               GameLoop.endReason = 11;
            } else if(results[0] == -1) {
               GameLoop.setGameState(14);
               GameLoop.endReason = 12;
            } else {
               GameLoop.setGameState(14);
               GameLoop.endReason = 10;
               GameLoop.messageLines.removeAllElements();
               // Fill the rank placeholders, "-" where no rank was returned.
               String text;
               int pos;
               // Only the first occurrence of each placeholder is replaced. For example, 'Place
               // %1%' with results[1] = 0 becomes 'Place -'.
               if((pos = (text = AppProperties.getProperty("str9")).indexOf("%3%")) != -1) {
                  text = new StringBuffer().append(text.substring(0, pos)).append(results[3] > 0 ? Integer.toString(results[3]) : "-").append(text.substring(pos + "%3%".length())).toString();
               }

               int pos2;
               if((pos2 = text.indexOf("%2%")) != -1) {
                  text = new StringBuffer().append(text.substring(0, pos2)).append(results[2] > 0 ? Integer.toString(results[2]) : "-").append(text.substring(pos2 + "%2%".length())).toString();
               }

               int pos1;
               if((pos1 = text.indexOf("%1%")) != -1) {
                  text = new StringBuffer().append(text.substring(0, pos1)).append(results[1] > 0 ? Integer.toString(results[1]) : "-").append(text.substring(pos1 + "%1%".length())).toString();
               }

               // Splitting on newlines keeps the line breaks of the text. Each piece is wrapped at
               // width 200 into messageLines, then a blank line and the 'press' prompt are added.
               String[] lines = AppProperties.split(text, '\n');
               for(int i = 0; i < lines.length; ++i) {
                  GameLoop.messageLines = GameLoop.textFont.wrapText(GameLoop.messageLines, lines[i], 200);
               }

               GameLoop.messageLines.addElement(" ");
               GameLoop.messageLines = GameLoop.textFont.wrapText(GameLoop.messageLines, AppProperties.getProperty("press"), 200);
               Scores.recordId = results[0];
            }
         }

         if(key == GameLoop.cancelKey) {
            HelpScreen.dismiss();
         }
         break;
      case 10:
      case 11:
      case 12:
         // Reasons 10 to 12 close on any non-zero key through HelpScreen.dismiss.
         if(key != 0) {
            HelpScreen.dismiss();
            return;
         }
         break;
      case 13:
         if(key == GameLoop.confirmKey) {
            int status;
            // Status 1 and 2 from askFriendNumber show messages 14 and 15 and flush the screen at
            // once. Any other status returns to the menu and plays sound 0 if sound is on.
            if((status = GameLoop.askFriendNumber()) == 1) {
               GameLoop.setGameState(14);
               GameLoop.endReason = 14;
               GameLoop.pendingRedraw = true;
               GameScreen.flushScreen();
            } else if(status == 2) {
               GameLoop.setGameState(14);
               GameLoop.endReason = 15;
               GameLoop.pendingRedraw = true;
               GameScreen.flushScreen();
            } else {
               GameLoop.setGameState(6);
               if(Config.soundOn) {
                  GameLoop.soundPlayer.playSound(0, -1);
               }
            }
         }

         if(key == GameLoop.cancelKey) {
            GameLoop.setGameState(6);
         }
         break;
      case 14:
      case 15:
         // Reasons 14 and 15 return to the menu on any non-zero key and play sound 0 when sound is
         // on.
         if(key != 0) {
            GameLoop.setGameState(6);
            if(Config.soundOn) {
               GameLoop.soundPlayer.playSound(0, -1);
               return;
            }
         }
         break;
      case 16:
         // Confirm opens the global score link and destroys the app if the link opens. The state
         // is then set back to the menu.
         if(key == GameLoop.confirmKey) {
            if(GameScreen.openUrl(GameLoop.globalScoreUrl)) {
               GameMidlet.instance.destroyApp(true);
            }

            GameLoop.setGameState(6);
         }

         if(key == GameLoop.cancelKey) {
            GameLoop.setGameState(6);
         }
         break;
      case 17:
         // Builds the text from template SMSSCRSNTX and sends it to smsScoreNumber. Success shows
         // message 18 and failure shows message 19.
         if(key == GameLoop.confirmKey) {
            String message = buildMessage(AppProperties.getProperty("SMSSCRSNTX"), GameLoop.totalScore, HelpScreen.name);
            if(SmsSender.sendSms(GameLoop.smsScoreNumber, message)) {
               GameLoop.setGameState(14);
               GameLoop.endReason = 18;
               GameLoop.pendingRedraw = true;
               GameScreen.flushScreen();
            } else {
               GameLoop.setGameState(14);
               GameLoop.endReason = 19;
               GameLoop.pendingRedraw = true;
               GameScreen.flushScreen();
            }
         }

         if(key == GameLoop.cancelKey) {
            HelpScreen.dismiss();
         }
         break;
      // Reasons 18 and 19 close on any non-zero key.
      case 18:
      case 19:
         if(key != 0) {
            HelpScreen.dismiss();
         }
         break;
      default:
         break;
      }

   }

   // Base64-encodes the bytes, padding with '='.
   public static char[] encodeBase64(byte[] data) {
      // anchorLen = ceil(4*len/3) is the number of real characters. The output rounds up to whole
      // 4-character groups, and positions from anchorLen onward get '='. Example: 4 bytes give
      // anchorLen (16+2)/3 = 6 and an output of 8, ending in two '='. Empty input returns an empty
      // array.
      int len = data.length;
      int anchorLen = ((len << 2) + 2) / 3;
      char[] output = new char[(len + 2) / 3 << 2];
      int srcPos = 0;
      int destPos = 0;

      while(srcPos < len) {
         // Missing trailing bytes count as 0, so a partial group still produces four indexes.
         // Those past anchorLen are replaced by padding.
         int b0 = data[srcPos++] & 255;
         int b1 = srcPos < len ? data[srcPos++] & 255 : 0;
         int b2 = srcPos < len ? data[srcPos++] & 255 : 0;
         // Splits 24 bits into four 6-bit indexes: the top 6 bits of b0; the low 2 of b0 with the
         // top 4 of b1; the low 4 of b1 with the top 2 of b2; the low 6 of b2.
         int idx0 = b0 >>> 2;
         int idx1 = (b0 & 3) << 4 | b1 >>> 4;
         int idx2 = (b1 & 15) << 2 | b2 >>> 6;
         int idx3 = b2 & 63;
         output[destPos++] = base64Alphabet[idx0];
         output[destPos++] = base64Alphabet[idx1];
         // Only the third and fourth characters are checked against anchorLen. The first two are
         // real in every group, because each group holds at least one byte.
         output[destPos] = destPos < anchorLen ? base64Alphabet[idx2] : 61;
         ++destPos;
         output[destPos] = destPos < anchorLen ? base64Alphabet[idx3] : 61;
         ++destPos;
      }

      return output;
   }

   /**
    * Fills an SMS template: [PROV_GAME_ID] from property SMSSCRGAMEID, [USER_AGENT] from
    * SMSSCRUSRAGNT, then [SCORE], [NAME] and [CRC32]. A property value starting with 'JADPRP-' is
    * replaced by the named application property, or by 'NULL' if that is missing or the lookup
    * throws.
    */
   private static String buildMessage(String template, int score, String playerName) {
      String resolved = AppProperties.getProperty("SMSSCRGAMEID");
      try {
         if(resolved.startsWith("JADPRP-")) {
            resolved = GameMidlet.instance.getAppProperty(resolved.substring("JADPRP-".length()).trim());
            if(resolved == null) {
               resolved = "NULL";
            }
         }
      } catch (Throwable e) {
         resolved = "NULL";
      }

      String carrier;
      // A [COUNTRY] placeholder inside the game id is replaced by the detected country code, with
      // RU as the fallback. The variable carrier is then reused for the user agent value.
      if(resolved != null && resolved.indexOf("[COUNTRY]") >= 0) {
         carrier = detectCountry("RU");
         resolved = AppProperties.replaceAll(resolved, "[COUNTRY]", carrier);
      }

      carrier = AppProperties.getProperty("SMSSCRUSRAGNT");

      try {
         if(carrier.startsWith("JADPRP-")) {
            carrier = GameMidlet.instance.getAppProperty(carrier.substring("JADPRP-".length()).trim());
            if(carrier == null) {
               carrier = "NULL";
            }
         }
      } catch (Throwable e) {
         carrier = "NULL";
      }

      String nameText;
      // A null or blank name is sent as EMPTY. Other names are trimmed.
      if(playerName != null && playerName.trim().length() >= 1) {
         nameText = playerName.trim();
      } else {
         nameText = "EMPTY";
      }

      String baseResult = AppProperties.replaceAll(template, "[PROV_GAME_ID]", resolved);
      baseResult = AppProperties.replaceAll(baseResult, "[USER_AGENT]", carrier);
      baseResult = AppProperties.replaceAll(baseResult, "[SCORE]", "" + score);
      baseResult = AppProperties.replaceAll(baseResult, "[NAME]", "" + nameText);
      // The checksum covers the message with [CRC32] removed and is computed only if the template
      // contained it. Example: 'S [SCORE] [CRC32]' with score 7 hashes 'S 7 ', and the result
      // takes the placeholder's place.
      String stripped = AppProperties.replaceAll(baseResult, "[CRC32]", "");
      if(!stripped.equals(baseResult)) {
         baseResult = AppProperties.replaceAll(baseResult, "[CRC32]", Crc32.computeString(stripped));
      }

      return baseResult;
   }

   // Guesses the country from the SMS centre prefix or the MCC, else returns the fallback.
   private static String detectCountry(String fallback) {
      // The SMS centre number is checked before the MCC. A leading '+' is removed first, so
      // '+380...' matches '380'.
      String[][] smscPrefixes = new String[][]{{"380", "UA"}, {"7", "RU"}};
      String[][] mccCodes = new String[][]{{"255", "UA"}, {"250", "RU"}};
      String smsc = null;
      String mcc = null;
      int i;
      // Either property lookup may throw on some platforms. A failure leaves the value null, and
      // the next source or the fallback is used.
      try {
         smsc = System.getProperty("wireless.messaging.sms.smsc");
      } catch (Throwable e) {
      }

      if(smsc != null) {
         if(smsc.startsWith("+")) {
            smsc = smsc.substring(1);
         }

         for(i = 0; i < smscPrefixes.length; ++i) {
            if(smsc.startsWith(smscPrefixes[i][0])) {
               return smscPrefixes[i][1];
            }
         }
      }

      try {
         mcc = System.getProperty("System.MCC");
      } catch (Throwable e) {
      }

      // The MCC must match exactly: '250' gives RU and '255' gives UA. Any other value returns the
      // fallback.
      if(mcc != null) {
         for(i = 0; i < mccCodes.length; ++i) {
            if(mcc.equals(mccCodes[i][0])) {
               return mccCodes[i][1];
            }
         }
      }

      return fallback;
   }

}
