/*
 * Draws and handles touch input for three screens: a reward list, a menu whose buttons can switch
 * sound, and a yes/no prompt. Each screen is driven by a table of short rows, and element 0 of
 * each row is the element type code. The paint methods walk a table forward and the touch methods
 * walk it backward, so the row drawn last is the first one hit-tested. The static nItemIdx is
 * shared state: the touch code scrolls it and claims rewards relative to it, and paintItems reads
 * it to show the rewards at nItemIdx and nItemIdx + 1. Each touch method takes a flag, and when
 * that flag is false a hit is reported without being acted on.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.ad;

public final class MenuScreen
    implements ScreenFlags, LayoutConstants
{

    /**
     * Returns true as soon as a type 27 row reports a hit. Only rows 3, 14 and 15 among type 27
     * rows, and rows 8, 13 and 21 among type 28 rows, carry an action. A type 27 row hit with no
     * action below still returns true. i, j, k and l are passed unchanged to the hit helpers.
     */
    private static boolean handleRewardTouch(int i, int j, int k, short items[][], int l, boolean flag)
    {
        if(items == null)
            return false;
        // Scanning from the last row to the first means rows that paintItems draws later, on top,
        // are tested before the rows beneath them.
        for(int i1 = items.length - 1; i1 >= 0; i1--)
            // rows from 16 on belong to the overlay; rows 3 to 15 are hidden while it is shown
            if(i1 < 16 || GameState.overlayVisible)
                if(i1 >= 16 || i1 < 3 || !GameState.overlayVisible)
                    switch(items[i1][0])
                    {
                    case 24: // '\030'
                        // The result of checkHit2 is ignored, so type 24 rows never stop the scan
                        // or change the return value.
                        checkHit2(i, j, k, items[i1], l);
                        break;

                    case 27: // '\033'
                        if(checkHitFull(i, j, k, items[i1], l, true))
                        {
                            // When flag is false the method only reports the hit, and the scroll
                            // or state change below runs only when flag is true.
                            if(!flag)
                                return true;
                            switch(i1)
                            {
                            case 14: // '\016'
                                // Scrolls back one reward and never goes below 0, the bound that
                                // paintItems also uses for row 14.
                                if(nItemIdx > 0)
                                    nItemIdx--;
                                break;

                            case 15: // '\017'
                                // The upper bound is count - 2 so that nItemIdx + 1 still names a
                                // reward. For example, with 5 rewards nItemIdx stops at 3, which
                                // shows rewards 3 and 4.
                                if(nItemIdx >= 0 && nItemIdx < GameState.getRewardCount() - 2)
                                    nItemIdx++;
                                break;

                            case 3: // '\003'
                                // Enters state 25 the same way row 21 does, but this row leaves
                                // overlayVisible unchanged.
                                GameState.setState(25, true);
                                break;
                            }
                            return true;
                        }
                        break;

                    case 28: // '\034'
                        // Unlike the type 27 branch, a hit here with flag true does not return.
                        // After acting, the scan continues to lower rows, and the method returns
                        // false unless one of those rows returns true.
                        if(checkHitFull(i, j, k, items[i1], l, true))
                        {
                            if(!flag)
                                return true;
                            switch(i1)
                            {
                            default:
                                break;

                            case 8: // '\b'
                                // Row 8 claims the first visible reward, at nItemIdx. The whole
                                // claim is skipped when there are no rewards.
                                if(GameState.hasRewards())
                                {
                                    // The name check is an exact, case-sensitive match. A reward
                                    // named neither "cash" nor "coin" still reaches removeReward
                                    // below without crediting anything.
                                    if(((PurchaseRecord)GameState.getReward(nItemIdx)).itemName.equals("cash"))
                                    {
                                        GameState.lastRewardInfo = ((PurchaseRecord)GameState.getReward(nItemIdx)).extraData;
                                        // Passes true for cash, while the coin path passes false.
                                        // Both pass the decoded reward amount.
                                        GameState.reportCurrencyGain(121280, true, GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx)).encodedCode));
                                        GLLib.debugLog((new StringBuffer()).append("--------- Increase cash1 = ").append(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx)).encodedCode)).append(" ---------").toString());
                                        int cashBefore = GameState.decodeValue(GameState.encodedCash);
                                        // The balance is clamped: if the new balance would not be
                                        // positive, it is stored as 0. For example, a balance of
                                        // 50 with a reward of -80 sums to -30 and is stored as 0.
                                        // A sum that wraps past Integer.MAX_VALUE into the
                                        // negatives is also stored as 0.
                                        if(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx)).encodedCode) + cashBefore > 0)
                                        {
                                            int currentCash = GameState.decodeValue(GameState.encodedCash);
                                            GameState.encodedCash = GameState.encodeValue(currentCash + GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx)).encodedCode));
                                        } else
                                        {
                                            GameState.encodedCash = GameState.encodeValue(0);
                                        }
                                        // The callback receives the decoded reward amount, not the
                                        // change actually applied after clamping.
                                        GameState.onCashGained(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx)).encodedCode));
                                    } else
                                    if(((PurchaseRecord)GameState.getReward(nItemIdx)).itemName.equals("coin"))
                                    {
                                        GameState.lastRewardInfo = ((PurchaseRecord)GameState.getReward(nItemIdx)).extraData;
                                        GameState.reportCurrencyGain(121280, false, GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx)).encodedCode));
                                        GLLib.debugLog((new StringBuffer()).append("--------- Increase s_coin1 = ").append(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx)).encodedCode)).append(" ---------").toString());
                                        int coinsBefore = GameState.decodeValue(GameState.encodedCoins);
                                        // The same clamp as for cash: a non-positive sum stores 0
                                        // coins.
                                        if(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx)).encodedCode) + coinsBefore > 0)
                                        {
                                            int currentCoins = GameState.decodeValue(GameState.encodedCoins);
                                            GameState.encodedCoins = GameState.encodeValue(currentCoins + GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx)).encodedCode));
                                        } else
                                        {
                                            GameState.encodedCoins = GameState.encodeValue(0);
                                        }
                                        GameState.onCoinsGained(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx)).encodedCode));
                                    }
                                    // The reward is removed and the list updated before saveGame
                                    // runs, so the save comes after both the balance change and
                                    // the removal. refreshRewardMenu then runs last.
                                    GameState.removeReward(nItemIdx);
                                    GameState.updateRewardList();
                                    int state = GameState.currentState;
                                    GameState.saveGame(false);
                                    GameState.refreshRewardMenu();
                                }
                                break;

                            case 13: // '\r'
                                // Row 13 claims the second visible reward, at nItemIdx + 1, so it
                                // needs at least two rewards. It uses the same credit and clamp
                                // rules as row 8, but this path neither sets lastRewardInfo nor
                                // calls reportCurrencyGain.
                                if(GameState.getRewardCount() > 1)
                                {
                                    if(((PurchaseRecord)GameState.getReward(nItemIdx + 1)).itemName.equals("cash"))
                                    {
                                        GLLib.debugLog((new StringBuffer()).append("--------- Increase s_coin2 = ").append(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx + 1)).encodedCode)).append(" ---------").toString());
                                        int cashBefore = GameState.decodeValue(GameState.encodedCash);
                                        if(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx + 1)).encodedCode) + cashBefore > 0)
                                        {
                                            int currentCash = GameState.decodeValue(GameState.encodedCash);
                                            GameState.encodedCash = GameState.encodeValue(currentCash + GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx + 1)).encodedCode));
                                        } else
                                        {
                                            GameState.encodedCash = GameState.encodeValue(0);
                                        }
                                        GameState.onCashGained(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx + 1)).encodedCode));
                                    } else
                                    if(((PurchaseRecord)GameState.getReward(nItemIdx + 1)).itemName.equals("coin"))
                                    {
                                        GLLib.debugLog((new StringBuffer()).append("--------- Increase s_coin2 = ").append(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx + 1)).encodedCode)).append(" ---------").toString());
                                        int coinsBefore = GameState.decodeValue(GameState.encodedCoins);
                                        if(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx + 1)).encodedCode) + coinsBefore > 0)
                                        {
                                            int currentCoins = GameState.decodeValue(GameState.encodedCoins);
                                            GameState.encodedCoins = GameState.encodeValue(currentCoins + GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx + 1)).encodedCode));
                                        } else
                                        {
                                            GameState.encodedCoins = GameState.encodeValue(0);
                                        }
                                        GameState.onCoinsGained(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx + 1)).encodedCode));
                                    }
                                    // Removes by the same nItemIdx + 1 index that was credited,
                                    // then follows the same update, save and refresh order as row
                                    // 8.
                                    GameState.removeReward(nItemIdx + 1);
                                    GameState.updateRewardList();
                                    int state = GameState.currentState;
                                    GameState.saveGame(false);
                                    GameState.refreshRewardMenu();
                                }
                                break;

                            // Enters state 25 and clears overlayVisible. On the next scan or
                            // paint, rows 3 to 15 are reachable again and rows from 16 on are
                            // skipped.
                            case 21: // '\025'
                                GameState.setState(25, true);
                                GameState.overlayVisible = false;
                                break;
                            }
                        }
                        break;
                    }

        return false;
    }

    /**
     * Draws the reward table in row order, and the type code picks the drawing helper. Before some
     * type 27 rows are drawn, a value is written into frameData[i][l][7], so the first argument i
     * also selects the frameData slice.
     */
    private static void paintItems(ad g, int i, int j, int k, short items[][])
    {
        if(items != null)
        {
            for(int l = 0; l < items.length; l++)
                // rows from 16 on belong to the overlay; rows 3 to 15 are hidden while it is shown
                if(l < 16 || GameState.overlayVisible)
                    if(l >= 16 || l < 3 || !GameState.overlayVisible)
                        switch(items[l][0])
                        {
                        default:
                            break;

                        case 21: // '\025'
                            drawRectangle(g, i, j, k, items[l]);
                            break;

                        case 22: // '\026'
                            drawFrame(g, i, j, k, items[l]);
                            break;

                        case 23: // '\027'
                            drawRect(g, i, j, k, items[l]);
                            break;

                        case 27: // '\033'
                            // Rows 4, 6 and 8 are drawn only when there is at least one reward,
                            // and rows 9, 11 and 13 only when there are two. Other type 27 rows
                            // are always drawn. For example, with one reward row 6 is drawn and
                            // row 11 is skipped.
                            if((l != 9 && l != 11 && l != 13 || GameState.getRewardCount() > 1) && (l != 4 && l != 6 && l != 8 || GameState.getRewardCount() > 0))
                            {
                                switch(l)
                                {
                                default:
                                    break;

                                case 18: // '\022'
                                    // Row 18 gets 1 when optionEnabled is false and 0 when it is
                                    // true.
                                    frameData[i][l][7] = !GameState.optionEnabled ? (short)1 : 0;
                                    break;

                                case 14: // '\016'
                                    // Row 14 gets 13 at the first position and 1 otherwise. Row 15
                                    // gets 13 once nItemIdx reaches count - 2 and 2 otherwise.
                                    // These are the same bounds the scroll code enforces, so with
                                    // 5 rewards and nItemIdx at 3, row 15 gets 13.
                                    if(nItemIdx <= 0)
                                        frameData[i][l][7] = 13;
                                    else
                                        frameData[i][l][7] = 1;
                                    break;

                                case 15: // '\017'
                                    if(nItemIdx >= GameState.getRewardCount() - 2)
                                        frameData[i][l][7] = 13;
                                    else
                                        frameData[i][l][7] = 2;
                                    break;

                                case 11: // '\013'
                                    // Rows 11 and 6 get 0 for a cash reward and 1 otherwise. The
                                    // name is upper-cased here, so "Cash" and "cash" both give 0,
                                    // unlike the exact match used when claiming.
                                    frameData[i][l][7] = !((PurchaseRecord)GameState.getReward(nItemIdx + 1)).itemName.toUpperCase().equals("CASH") ? (short)1 : 0;
                                    break;

                                case 6: // '\006'
                                    frameData[i][l][7] = !((PurchaseRecord)GameState.getReward(nItemIdx)).itemName.toUpperCase().equals("CASH") ? (short)1 : 0;
                                    break;
                                }
                                drawWidget(g, i, j, k, items[l]);
                            }
                            break;

                        case 28: // '\034'
                            // Type 28 rows 13 and 8 are shown under the same reward counts that
                            // their claim actions require in handleRewardTouch.
                            if((l != 13 || GameState.getRewardCount() > 1) && (l != 8 || GameState.getRewardCount() > 0))
                                drawSprite2(g, i, j, k, items[l]);
                            break;

                        case 24: // '\030'
                            // The flag records whether the row drew its own text. Rows that leave
                            // it false get a drawTextItem call with null text after the switch.
                            boolean flag = false;
                            switch(l)
                            {
                            case 5: // '\005'
                                if(GameState.getRewardCount() > 0)
                                {
                                    // Shows the first reward's amount as a decoded decimal number.
                                    // For example, a decoded value of 250 prints "250".
                                    drawTextItem(g, i, j, k, items[l], (new StringBuffer()).append(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx)).encodedCode)).toString());
                                    flag = true;
                                }
                                break;

                            case 7: // '\007'
                                if(GameState.getRewardCount() <= 0)
                                    break;
                                String s = ((PurchaseRecord)GameState.getReward(nItemIdx)).secureText;
                                String s1 = GameState.convertText(s);
                                // On two device models matched by name prefix, the text from
                                // convertText is drawn with false. Everywhere else the raw
                                // secureText is drawn with true. Row 12 applies the same rule to
                                // the second reward.
                                if(GameState.getDeviceName().startsWith("HTC Wildfire") || GameState.getDeviceName().startsWith("GT-S5830"))
                                    drawTextOpt(g, i, j, k, items[l], s1, false);
                                else
                                    drawTextOpt(g, i, j, k, items[l], s, true);
                                flag = true;
                                break;

                            case 10: // '\n'
                                // Rows 10 and 12 describe the second visible reward, so each needs
                                // at least two rewards.
                                if(GameState.getRewardCount() >= 2)
                                {
                                    drawTextItem(g, i, j, k, items[l], (new StringBuffer()).append(GameState.decodeValue(((PurchaseRecord)GameState.getReward(nItemIdx + 1)).encodedCode)).toString());
                                    flag = true;
                                }
                                break;

                            case 12: // '\f'
                                if(GameState.getRewardCount() >= 2)
                                {
                                    String s2 = ((PurchaseRecord)GameState.getReward(nItemIdx + 1)).secureText;
                                    String s4 = GameState.convertText(s2);
                                    if(GameState.getDeviceName().startsWith("HTC Wildfire") || GameState.getDeviceName().startsWith("GT-S5830"))
                                        drawTextOpt(g, i, j, k, items[l], s4, false);
                                    else
                                        drawTextOpt(g, i, j, k, items[l], s2, true);
                                    flag = true;
                                }
                                break;

                            case 19: // '\023'
                                // Row 19 shows overlayValue but leaves flag false, so drawTextItem
                                // is called a second time for this row with null text.
                                drawTextItem(g, i, j, k, items[l], (new StringBuffer()).append(GameState.overlayValue).toString());
                                break;
                            }
                            if(!flag)
                                drawTextItem(g, i, j, k, items[l], null);
                            break;
                        }

        }
    }

    /**
     * Hit-tests a menu table from the last row to the first. Type 23 and 24 rows return true as
     * soon as their helper reports a hit, whatever the flag. Type 28 rows act according to the id
     * held in element 7.
     */
    private static boolean triggerMenuAction(int i, int j, int k, short items[][], int l, boolean flag)
    {
        if(items == null)
            return false;
        for(int i1 = items.length - 1; i1 >= 0; i1--)
            switch(items[i1][0])
            {
            case 23: // '\027'
                if(checkPointer(i, j, k, items[i1], l))
                    return true;
                break;

            case 24: // '\030'
                if(checkHit2(i, j, k, items[i1], l))
                    return true;
                break;

            case 28: // '\034'
                boolean hit = false;
                if(items[i1] == null)
                    break;
                // Element 7 selects the action: 2 turns sound and music on, 3 turns both off, and
                // any other id only reports the hit.
                switch(items[i1][7])
                {
                default:
                    if(checkHitFull(i, j, k, items[i1], l, true))
                    {
                        if(!flag)
                            return true;
                        hit = true;
                    }
                    break;

                case 2: // '\002'
                    if(checkHitFull(i, j, k, items[i1], l, true))
                    {
                        if(!flag)
                            return true;
                        // Sets both sound flags, applies them, reapplies the stored volume, then
                        // moves to state 3 and returns at once. Row 325 does the same with both
                        // flags off.
                        GameState.soundEnabled = true;
                        GameState.musicEnabled = true;
                        GameState.applySoundSettings();
                        GameState.setVolume(GameState.soundVolume);
                        GameState.setState(3, true);
                        return true;
                    }
                    break;

                case 3: // '\003'
                    if(checkHitFull(i, j, k, items[i1], l, true))
                    {
                        if(!flag)
                            return true;
                        GameState.soundEnabled = false;
                        GameState.musicEnabled = false;
                        GameState.applySoundSettings();
                        GameState.setVolume(GameState.soundVolume);
                        GameState.setState(3, true);
                        return true;
                    }
                    break;
                }
                // For any other id the hit is remembered and returned after the inner switch,
                // which gives the same result as returning directly.
                if(hit)
                    return true;
                break;
            }

        return false;
    }

    /**
     * Draws a prompt table in row order with no per-row conditions. Type 24 rows always get null
     * text.
     */
    private static void paintPromptItems(ad g, int i, int j, int k, short items[][])
    {
        if(items != null)
        {
            for(int l = 0; l < items.length; l++)
                switch(items[l][0])
                {
                default:
                    break;

                case 23: // '\027'
                    drawRect(g, i, j, k, items[l]);
                    break;

                case 28: // '\034'
                    drawSprite2(g, i, j, k, items[l]);
                    break;

                case 27: // '\033'
                    drawWidget(g, i, j, k, items[l]);
                    break;

                case 24: // '\030'
                    drawTextItem(g, i, j, k, items[l], null);
                    break;
                }

        }
    }

    /**
     * Handles touch on the prompt: row 0 accepts and row 1 declines. Unlike the other handlers, a
     * hit returns true whether or not flag is set, and the flag only gates the accept or decline
     * call.
     */
    private static boolean runCommand(int i, int j, int k, short items[][], int l, boolean flag)
    {
        if(items == null)
            return false;
        for(int i1 = items.length - 1; i1 >= 0; i1--)
        {
            switch(items[i1][0])
            {
            default:
                break;

            case 27: // '\033'
                // Only rows 0 and 1 with type code 27 react. Any other row, or either of these
                // rows with another type code, is passed over.
                switch(i1)
                {
                default:
                    break;

                case 0: // '\0'
                    if(checkHitFull(i, j, k, items[i1], l, true))
                    {
                        if(flag)
                            GameState.getPrompt().accept();
                        return true;
                    }
                    break;

                case 1: // '\001'
                    if(checkHitFull(i, j, k, items[i1], l, true))
                    {
                        if(flag)
                            GameState.getPrompt().decline();
                        return true;
                    }
                    break;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Frame values indexed as [i][row][element]. paintItems writes element 7 of the reward rows it
     * shows. The field starts as null.
     */
    private static short frameData[][][] = null;
    /**
     * Index of the first of the two rewards shown and claimed. The scroll rows keep it at 0 or
     * more and raise it only while it is below the reward count minus 2.
     */
    public static int nItemIdx = 0;

}
