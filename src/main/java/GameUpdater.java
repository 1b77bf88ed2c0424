/**
 * Advances time-driven animation state that lives in GameLoop's static fields: seasonal background
 * sprites, break effects, sparks, the cell-clearing animation, board glints and bomb shaking. Each
 * method compares the static currentTime with its own last-tick timestamp in GameLoop and does
 * nothing until enough milliseconds have passed. After working it stores currentTime as the new
 * timestamp, so the step rate is set by those thresholds and not by how often callers invoke it.
 * Board effects are written as bit fields into GameLoop.boardFlags, which other GameLoop code
 * reads.
 */
public final class GameUpdater
{
    /**
     * No method here assigns this timestamp, so callers must set it before each update call.
     */
    static long currentTime;

    /**
     * Runs only when bit 0 of featureFlags is set. spawnMode picks one particle set: 8 rows for
     * 65536, 3 for 131072, 10 for 262144 and 20 for 524288, so spriteData needs at least 20 rows.
     * In a row, [0] is x, [1] is y, [2] is a 0/1 drift direction, [3] is a tick counter, [4] is
     * the frame and [5] is the sprite variant.
     */
    public static void animate()
    {
        if ( ( GameLoop.featureFlags & 1 ) == 1 )
        {
            switch ( GameLoop.spawnMode )
            {
                case 65536:
                    if ( currentTime - GameLoop.lastSpriteTick > 300L )
                    {
                        for ( int i = 0; i < 8; i++ )
                        {
                            GameLoop.spriteData[i][4]++;
                            // The frame wraps modulo the sequence length, so with 4 frames the
                            // frame goes 3 and then 0.
                            GameLoop.spriteData[i][4] %= GameLoop.spriteSpring.sequences[0].frames.length;
                            GameLoop.spriteData[i][3]++;
                            // The drift direction is redrawn every 8 ticks, giving 2.4 s or more
                            // of steady sideways drift at 300 ms per tick.
                            if ( GameLoop.spriteData[i][3] == 8 )
                            {
                                GameLoop.spriteData[i][3] = 0;
                                GameLoop.spriteData[i][2] = RandomUtil.nextRandom( 2 );
                            }
                            GameLoop.spriteData[i][1] += 2;
                            // Each particle falls 2 px per tick; past the bottom it re-enters one
                            // cell above the top at x = 20 plus a random offset.
                            if ( GameLoop.spriteData[i][1] >= GameScreen.screenHeight )
                            {
                                GameLoop.spriteData[i][1] = -GameLoop.spriteSpring.cellHeight;
                                GameLoop.spriteData[i][0] = 20
                                        + RandomUtil.nextRandom( GameScreen.screenWidth );
                            }
                            if ( GameLoop.spriteData[i][2] == 0 )
                            {
                                GameLoop.spriteData[i][0] += 2;
                            }
                            else
                            {
                                GameLoop.spriteData[i][0] -= 2;
                            }
                            // A particle more than two cell widths off either side is fully reset
                            // to column i * (width / 8), e.g. row 3 at width 240 starts at x 90.
                            if ( GameLoop.spriteData[i][0] < -2 * GameLoop.spriteSpring.cellWidth
                                    || GameLoop.spriteData[i][0] > GameScreen.screenWidth
                                            + ( 2 * GameLoop.spriteSpring.cellWidth ) )
                            {
                                GameLoop.spriteData[i][0] = i * ( GameScreen.screenWidth / 8 );
                                GameLoop.spriteData[i][1] = -GameLoop.spriteSpring.cellHeight;
                                GameLoop.spriteData[i][2] = RandomUtil.nextRandom( 2 );
                                GameLoop.spriteData[i][3] = 0;
                                GameLoop.spriteData[i][4] =
                                        RandomUtil.nextRandom( GameLoop.seasonFrames[0].length );
                            }
                        }
                        GameLoop.lastSpriteTick = currentTime;
                    }
                    break;

                case 131072:
                    if ( currentTime - GameLoop.lastSpriteTick > 150L )
                    {
                        // In this mode [5] picks both the sprite (sequence 1 or 2) and the travel
                        // direction: 0 moves right 1 px per tick and anything else moves left.
                        for ( int i = 0; i < 3; i++ )
                        {
                            AnimatedSprite sprite;
                            int         sequenceIndex;
                            if ( GameLoop.spriteData[i][5] == 0 )
                            {
                                sprite = GameLoop.spriteSummer1;
                                sequenceIndex = 1;
                            }
                            else
                            {
                                sprite = GameLoop.spriteSummer2;
                                sequenceIndex = 2;
                            }
                            GameLoop.spriteData[i][4]++;
                            GameLoop.spriteData[i][4] %= sprite.sequences[sequenceIndex].frames.length;
                            GameLoop.spriteData[i][3]++;
                            // The vertical drift direction is redrawn every 10 ticks.
                            if ( GameLoop.spriteData[i][3] == 10 )
                            {
                                GameLoop.spriteData[i][3] = 0;
                                GameLoop.spriteData[i][2] = RandomUtil.nextRandom( 2 );
                            }
                            if ( GameLoop.spriteData[i][5] == 0 )
                            {
                                GameLoop.spriteData[i][0]++;
                                // Leaving the right edge re-enters from the left at a random
                                // height, possibly with a new variant and so a new direction.
                                if ( GameLoop.spriteData[i][0] >= GameScreen.screenWidth )
                                {
                                    GameLoop.spriteData[i][5] = RandomUtil.nextRandom( 2 );
                                    GameLoop.spriteData[i][0] = -sprite.cellWidth;
                                    GameLoop.spriteData[i][1] = 20
                                            + RandomUtil.nextRandom( GameScreen.screenHeight );
                                }
                                if ( GameLoop.spriteData[i][2] == 0 )
                                {
                                    GameLoop.spriteData[i][1] += 2;
                                }
                                else
                                {
                                    GameLoop.spriteData[i][1] -= 2;
                                }
                            }
                            else
                            {
                                GameLoop.spriteData[i][0]--;
                                // The leftward case mirrors this: once fully past the left edge,
                                // the sprite re-enters at the right edge.
                                if ( GameLoop.spriteData[i][0] <= -sprite.cellWidth )
                                {
                                    GameLoop.spriteData[i][5] = RandomUtil.nextRandom( 2 );
                                    GameLoop.spriteData[i][0] = GameScreen.screenWidth;
                                    GameLoop.spriteData[i][1] = 20
                                            + RandomUtil.nextRandom( GameScreen.screenHeight );
                                }
                                if ( GameLoop.spriteData[i][2] == 0 )
                                {
                                    GameLoop.spriteData[i][1] += 2;
                                }
                                else
                                {
                                    GameLoop.spriteData[i][1] -= 2;
                                }
                            }
                            // Drifting two cell heights outside the screen resets y to i * (height
                            // / 3), e.g. row 2 at height 320 gives 212. It also picks a fresh
                            // variant and starts x at the edge matching that variant's direction.
                            if ( GameLoop.spriteData[i][1] < -2 * sprite.cellHeight
                                    || GameLoop.spriteData[i][1] > GameScreen.screenHeight
                                            + ( 2 * sprite.cellHeight ) )
                            {
                                GameLoop.spriteData[i][1] = i * ( GameScreen.screenHeight / 3 );
                                GameLoop.spriteData[i][2] = RandomUtil.nextRandom( 2 );
                                GameLoop.spriteData[i][3] = 0;
                                GameLoop.spriteData[i][4] = RandomUtil
                                        .nextRandom( GameLoop.seasonFrames[sequenceIndex].length );
                                GameLoop.spriteData[i][5] = RandomUtil.nextRandom( 2 );
                                if ( GameLoop.spriteData[i][5] == 0 )
                                {
                                    GameLoop.spriteData[i][0] = -sprite.cellWidth;
                                }
                                else
                                {
                                    GameLoop.spriteData[i][0] = GameScreen.screenWidth;
                                }
                            }
                        }
                        GameLoop.lastSpriteTick = currentTime;
                    }
                    break;

                case 262144:
                    if ( currentTime - GameLoop.lastSpriteTick > 300L )
                    {
                        for ( int i = 0; i < 10; i++ )
                        {
                            AnimatedSprite sprite;
                            int         sequenceIndex;
                            // Variant 0, 1 or anything else selects one of three sprites with
                            // sequences 3, 4 and 5. The reset below draws the variant from 3
                            // values.
                            if ( GameLoop.spriteData[i][5] == 0 )
                            {
                                sprite = GameLoop.spriteAutumn1;
                                sequenceIndex = 3;
                            }
                            else if ( GameLoop.spriteData[i][5] == 1 )
                            {
                                sprite = GameLoop.spriteAutumn2;
                                sequenceIndex = 4;
                            }
                            else
                            {
                                sprite = GameLoop.spriteAutumn3;
                                sequenceIndex = 5;
                            }
                            GameLoop.spriteData[i][4]++;
                            GameLoop.spriteData[i][4] %= sprite.sequences[sequenceIndex].frames.length;
                            GameLoop.spriteData[i][3]++;
                            // The sideways drift direction is redrawn every 6 ticks.
                            if ( GameLoop.spriteData[i][3] == 6 )
                            {
                                GameLoop.spriteData[i][3] = 0;
                                GameLoop.spriteData[i][2] = RandomUtil.nextRandom( 2 );
                            }
                            GameLoop.spriteData[i][1] += 2;
                            if ( GameLoop.spriteData[i][1] >= GameScreen.screenHeight )
                            {
                                GameLoop.spriteData[i][1] = -sprite.cellHeight;
                                GameLoop.spriteData[i][0] = 20
                                        + RandomUtil.nextRandom( GameScreen.screenWidth );
                            }
                            if ( GameLoop.spriteData[i][2] == 0 )
                            {
                                GameLoop.spriteData[i][0] += 2;
                            }
                            else
                            {
                                GameLoop.spriteData[i][0] -= 2;
                            }
                            if ( GameLoop.spriteData[i][0] < -2 * sprite.cellWidth
                                    || GameLoop.spriteData[i][0] > GameScreen.screenWidth
                                            + ( 2 * sprite.cellWidth ) )
                            {
                                // The reset column spacing is width / 10, one column per row.
                                GameLoop.spriteData[i][0] = i * ( GameScreen.screenWidth / 10 );
                                GameLoop.spriteData[i][1] = -sprite.cellHeight;
                                GameLoop.spriteData[i][2] = RandomUtil.nextRandom( 2 );
                                GameLoop.spriteData[i][3] = 0;
                                GameLoop.spriteData[i][4] =
                                        RandomUtil.nextRandom( GameLoop.seasonFrames[sequenceIndex].length );
                                GameLoop.spriteData[i][5] = RandomUtil.nextRandom( 3 );
                            }
                        }
                        GameLoop.lastSpriteTick = currentTime;
                    }
                    break;

                case 524288:
                    if ( currentTime - GameLoop.lastSpriteTick > 150L )
                    {
                        for ( int i = 0; i < 20; i++ )
                        {
                            GameLoop.spriteData[i][4]++;
                            GameLoop.spriteData[i][4] %= GameLoop.spriteWinter.sequences[6].frames.length;
                            GameLoop.spriteData[i][3]++;
                            // Every 12 ticks the direction flips and x shifts 2 px toward it. The
                            // regular shift below then moves 2 px the other way, so x is unchanged
                            // on a flip tick.
                            if ( GameLoop.spriteData[i][3] == 12 )
                            {
                                GameLoop.spriteData[i][3] = 0;
                                if ( GameLoop.spriteData[i][2] == 0 )
                                {
                                    GameLoop.spriteData[i][2] = 1;
                                    GameLoop.spriteData[i][0] += 2;
                                }
                                else
                                {
                                    GameLoop.spriteData[i][2] = 0;
                                    GameLoop.spriteData[i][0] -= 2;
                                }
                            }
                            GameLoop.spriteData[i][1] += 2;
                            if ( GameLoop.spriteData[i][1] >= GameScreen.screenHeight )
                            {
                                GameLoop.spriteData[i][1] = -GameLoop.spriteWinter.cellHeight;
                                GameLoop.spriteData[i][0] = 20
                                        + RandomUtil.nextRandom( GameScreen.screenWidth );
                            }
                            if ( GameLoop.spriteData[i][2] == 0 )
                            {
                                GameLoop.spriteData[i][0] += 2;
                            }
                            else
                            {
                                GameLoop.spriteData[i][0] -= 2;
                            }
                            if ( GameLoop.spriteData[i][0] < -2 * GameLoop.spriteWinter.cellWidth
                                    || GameLoop.spriteData[i][0] > GameScreen.screenWidth
                                            + ( 2 * GameLoop.spriteWinter.cellWidth ) )
                            {
                                GameLoop.spriteData[i][0] = i * ( GameScreen.screenWidth / 20 );
                                GameLoop.spriteData[i][1] = -GameLoop.spriteWinter.cellHeight;
                                GameLoop.spriteData[i][2] = RandomUtil.nextRandom( 2 );
                                // A random start counter staggers the flip ticks of reset
                                // particles.
                                GameLoop.spriteData[i][3] = RandomUtil.nextRandom( 12 );
                                GameLoop.spriteData[i][4] =
                                        RandomUtil.nextRandom( GameLoop.seasonFrames[6].length );
                            }
                        }
                        GameLoop.lastSpriteTick = currentTime;
                    }
                    break;
            }
        }
    }

    public static void updateEffects()
    {
        // Steps only after more than 60 ms.
        if ( currentTime - GameLoop.lastEffectTime <= 60L )
        {
            return;
        }
        // Expects effectData to be non-null on entry, since its length is read before anything
        // else.
        int offset;
        // each effect record takes four ints; the one at offset + 3 is its animation frame
        for ( int index = 0; index < GameLoop.effectData.length / 4; )
        {
            offset = index << 2;
            // Frames 0-1 jump randomly to 2 or 3, frames 2-3 to 4 or 5, frames 4-5 to 6, and
            // frames 6-8 advance one at a time.
            switch ( GameLoop.effectData[offset + 3] )
            {
                case 0:
                case 1:
                    if ( RandomUtil.nextRandom( 2 ) == 1 )
                    {
                        GameLoop.effectData[offset + 3] = 2;
                    }
                    else
                    {
                        GameLoop.effectData[offset + 3] = 3;
                    }
                    break;

                case 2:
                case 3:
                    if ( RandomUtil.nextRandom( 2 ) == 1 )
                    {
                        GameLoop.effectData[offset + 3] = 4;
                    }
                    else
                    {
                        GameLoop.effectData[offset + 3] = 5;
                    }
                    break;

                case 4:
                case 5:
                    GameLoop.effectData[offset + 3] = 6;
                    break;

                case 6:
                case 7:
                case 8:
                    GameLoop.effectData[offset + 3]++;
                    break;
            }
            // The length check runs after the step above, so with a 9-frame sequence a record at
            // frame 8 is removed in this same pass.
            if ( GameLoop.effectData[offset + 3] == GameLoop.silverBreakSprite.sequences[0].frames.length )
            {
                // animation finished: drop this effect record from the array
                GameLoop.effectTemp = null;
                if ( GameLoop.effectData.length == 4 )
                {
                    GameLoop.effectData = null;
                    // Removing the only record leaves effectData null; the break still reaches the
                    // timestamp update below.
                    break;
                }
                GameLoop.effectTemp = new int[GameLoop.effectData.length - 4];
                System.arraycopy( GameLoop.effectData, 0, GameLoop.effectTemp, 0, offset );
                System.arraycopy( GameLoop.effectData, offset + 4, GameLoop.effectTemp, offset,
                        GameLoop.effectData.length - offset - 4 );
                GameLoop.effectData = null;
                GameLoop.effectData = GameLoop.effectTemp;
                // index is not advanced, because the next record has shifted into this slot and
                // must be processed in this pass.
                continue;
            }
            ++index;
        }
        GameLoop.lastEffectTime = currentTime;
    }

    public static void updateSparks()
    {
        // Each spark uses four ints: [0] is a countdown of ticks before animating and [3] is its
        // frame.
        if ( currentTime - GameLoop.lastSparkTick <= 90L )
        {
            return;
        }
        for ( int i = 0; i < GameLoop.sparkData.length / 4; i++ )
        {
            int index = i << 2;
            if ( GameLoop.sparkData[index] != 0 )
            {
                GameLoop.sparkData[index]--;
            }
            else
            {
                GameLoop.sparkData[index + 3]++;
                if ( GameLoop.sparkData[index + 3] == GameLoop.lockSprite.sequences[0].frames.length )
                {
                    GameLoop.sparkData[index + 3] = 0;
                    // After the last frame the spark rests 22 to 65 ticks before animating again,
                    // roughly 2.0 to 5.9 s or more at over 90 ms per tick.
                    GameLoop.sparkData[index] = 22 + RandomUtil.nextRandom( 44 );
                }
            }
        }
        GameLoop.lastSparkTick = currentTime;
    }

    public static void updateClearing()
    {
        // Shares lastMoveTime as its timer and steps only after more than 30 ms.
        if ( currentTime - GameLoop.lastMoveTime <= 30L )
        {
            return;
        }
        GameLoop.clearSprite.frameIndex++;
        // On frame 2 any pending forced fall is released before the marked cells are broken, and
        // forceFall is cleared so that happens once.
        if ( GameLoop.clearSprite.frameIndex == 2 )
        {
            if ( GameLoop.forceFall )
            {
                GameLoop.releaseMarkedGlobes();
                GameLoop.forceFall = false;
            }
            GameLoop.breakMarkedCells();
        }
        // When the last frame is reached, boardChanged is cleared and the cell marks are removed.
        if ( GameLoop.clearSprite.frameIndex == GameLoop.clearSprite.sequences[0].frames.length )
        {
            GameLoop.boardChanged = false;
            GameLoop.clearMarks();
        }
        GameLoop.lastMoveTime = currentTime;
    }

    public static void updateGlints()
    {
        // A new glint is added once more than 600 ms plus a random delay under 1000 ms has passed.
        if ( currentTime - GameLoop.lastGlintTick > 600 + GameLoop.glintDelay )
        {
            GameLoop.addGlint();
            GameLoop.glintsShown = true;
            GameLoop.glintDelay = RandomUtil.nextRandom( 1000 );
            GameLoop.lastGlintTick = currentTime;
        }
        if ( currentTime - GameLoop.lastGlintFrameTick > 300L )
        {
            // Scans an 11 by 13 board, so boardFlags must be at least that large.
            for ( int i = 10; i >= 0; i-- )
            {
                for ( int j = 12; j >= 0; j-- )
                {
                    // Bit 17 (131072) marks a glinting cell, and the cell's flags value is
                    // incremented each frame tick.
                    if ( ( GameLoop.boardFlags[i][j] & 131072 ) == 131072 )
                    {
                        GameLoop.boardFlags[i][j]++;
                        // The glint ends once every bit of glintFrames.length is set in the flags,
                        // e.g. with 4 frames when bit 2 turns on. Then only bit 17 is cleared,
                        // since -131073 is its complement.
                        if ( ( GameLoop.boardFlags[i][j] & GameLoop.glintFrames.length ) == GameLoop.glintFrames.length )
                        {
                            GameLoop.boardFlags[i][j] = GameLoop.boardFlags[i][j] & -131073;
                        }
                    }
                }
            }
            GameLoop.lastGlintFrameTick = currentTime;
        }
    }

    public static void updateBomb()
    {
        int dx;
        int dy;
        // Steps after more than 30 ms and increments bombStep; bit 16 (65536) marks a shaking
        // cell.
        if ( currentTime - GameLoop.lastBombTick > 30L )
        {
            GameLoop.bombStep++;
            for ( int i = 10; i >= 0; i-- )
            {
                for ( int j = 12; j >= 0; j-- )
                {
                    if ( ( GameLoop.boardFlags[i][j] & 65536 ) == 65536 )
                    {
                        // clear bits 25-28 and store two new random 2-bit values there
                        GameLoop.boardFlags[i][j] = GameLoop.boardFlags[i][j] & 0xe1ffffff;
                        dx = RandomUtil.nextRandom( 3 ) - 1;
                        dy = RandomUtil.nextRandom( 3 ) - 1;
                        // The two offsets are stored as 2-bit codes, 01 for -1, 11 for 0 and 10
                        // for +1. dx goes at bit 25 (1<<25, 3<<25, 2<<25) and dy at bit 27 (1<<27,
                        // 3<<27, 2<<27).
                        if ( dx == -1 )
                        {
                            dx = 33554432;
                        }
                        else if ( dx == 0 )
                        {
                            dx = 100663296;
                        }
                        else
                        {
                            dx = 67108864;
                        }
                        if ( dy == -1 )
                        {
                            dy = 134217728;
                        }
                        else if ( dy == 0 )
                        {
                            dy = 402653184;
                        }
                        else
                        {
                            dy = 268435456;
                        }
                        GameLoop.boardFlags[i][j] = GameLoop.boardFlags[i][j] | dx;
                        GameLoop.boardFlags[i][j] = GameLoop.boardFlags[i][j] | dy;
                    }
                }
            }
            // flagsDirty tells other GameLoop code that the board flags changed.
            GameLoop.flagsDirty = true;
            // On step 15, at least about 450 ms after the start if bombStep began at 0, the shake
            // stops and every flagged cell's offset bits are zeroed.
            if ( GameLoop.bombStep == 15 )
            {
                GameLoop.bombActive = false;
                for ( int i = 10; i >= 0; i-- )
                {
                    for ( int j = 12; j >= 0; j-- )
                    {
                        if ( ( GameLoop.boardFlags[i][j] & 65536 ) == 65536 )
                        {
                            GameLoop.boardFlags[i][j] = GameLoop.boardFlags[i][j] & 0xe1ffffff;
                        }
                    }
                }
            }
            GameLoop.lastBombTick = currentTime;
        }
    }
}
