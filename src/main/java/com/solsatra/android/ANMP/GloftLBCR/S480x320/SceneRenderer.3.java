/*
 * Draws and hit-tests the rows of short command tables for an offer screen, a sound prompt and a
 * confirm/cancel dialog. The first value of each row picks how it is drawn or tested. The drawing
 * methods walk rows forward and the touch methods walk them backward, so the row painted last is
 * the first to claim a touch. The touch methods take an execute flag: false only reports whether a
 * row was hit, true also runs its action. Both offer methods share difficulty and GameState's
 * popup flag, which decides which rows are live.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.lcdui.Graphics;

public final class SceneRenderer implements DeviceFlags, EntityTraitIds {
    /**
     * Tables indexed by layoutId, then by row. Just before painting them, apply writes field 7 of
     * some offer rows here rather than into the cmds it was given.
     */
    private static short[][][] commandTables = null;
    /**
     * Index of the first offer on screen; the second is difficulty + 1. Rows 14 and 15 move it one
     * step at a time, within 0 to the offer count minus 2.
     */
    public static int difficulty = 0;

    /** Walks the offer table from the top and handles a touch on its buttons. */
    private static boolean checkCommands(int layoutId, int x, int y, short[][] cmds,
                                         int touchEvent, boolean execute) {
        if (cmds == null) return false;
        // Walks from the last row down, so rows that apply paints on top are tested first.
        for (int i = cmds.length - 1; i >= 0; --i) {
            // entries from 16 on belong to the popup, entries 3..15 to the page behind it
            if (i >= 16 && !GameState.popupVisible) continue;
            // Rows 0 to 2 pass both filters, so they stay live whether or not the popup shows.
            if (i < 16 && i >= 3 && GameState.popupVisible) continue;
            switch (cmds[i][0]) {
                case 24:
                    // The result is not used, so a text row never claims the touch here.
                    checkTextHit(layoutId, x, y, cmds[i], touchEvent);
                    break;
                case 27:
                    if (checkEntityHit(layoutId, x, y, cmds[i], touchEvent, true)) {
                        // With execute false the caller only learns that a button was hit;
                        // difficulty and the state stay as they are.
                        if (!execute) return true;
                        switch (i) {
                            case 3:
                                GameState.setState(25, true);
                                break;
                            case 14:
                                if (difficulty > 0) --difficulty;
                                break;
                            case 15:
                                // Example: with 5 offers the bound is 3, so the last page shows
                                // offers 3 and 4. With 0 or 1 offers the test fails at difficulty
                                // 0, so it never moves up.
                                if (difficulty >= 0 && difficulty < GameState.getOfferCount() - 2) ++difficulty;
                                break;
                        }
                        // Any hit row of this type returns true, even one with no action listed.
                        return true;
                    }
                    break;
                case 28:
                    if (checkEntityHit(layoutId, x, y, cmds[i], touchEvent, true)) {
                        // Unlike the type above, a hit here with execute set does not return.
                        // After the action the loop goes on, and the method returns false unless a
                        // lower row returns true.
                        if (!execute) return true;
                        switch (i) {
                            case 8:
                                // Row 8 buys the first offer on screen; hasOffers guards the
                                // getOffer(difficulty) calls that follow.
                                if (!GameState.hasOffers()) break;
                                if (((Offer) GameState.getOffer(difficulty)).currencyType.equals("cash")) {
                                    GameState.lastPurchaseId = ((Offer) GameState.getOffer(difficulty)).productId;
                                    // The boolean argument marks the reward as cash; the coin
                                    // branch below passes false.
                                    GameState.onCurrencyReward(121280, true, GameState.decodeValue(((Offer) GameState.getOffer(difficulty)).encodedAmount));
                                    GLLib.debugLog(new StringBuffer("--------- Increase cash1 = ").append(GameState.decodeValue(((Offer) GameState.getOffer(difficulty)).encodedAmount)).append(" ---------").toString());
                                    // Balances are held encoded and are decoded only for the sum.
                                    // A sum that is not positive, such as one that wraps past the
                                    // int range, stores 0 instead. Example: 100 cash plus an offer
                                    // of 50 stores the encoding of 150.
                                    if (GameState.decodeValue(GameState.encodedCash) + GameState.decodeValue(((Offer) GameState.getOffer(difficulty)).encodedAmount) > 0)
                                        GameState.encodedCash = GameState.encodeValue(GameState.decodeValue(GameState.encodedCash) + GameState.decodeValue(((Offer) GameState.getOffer(difficulty)).encodedAmount));
                                    else
                                        GameState.encodedCash = GameState.encodeValue(0);
                                    // Adds the same decoded amount to the running cash total,
                                    // whether or not the balance was clamped.
                                    GameState.addCashTotal(GameState.decodeValue(((Offer) GameState.getOffer(difficulty)).encodedAmount));
                                } else if (((Offer) GameState.getOffer(difficulty)).currencyType.equals("coin")) {
                                    GameState.lastPurchaseId = ((Offer) GameState.getOffer(difficulty)).productId;
                                    GameState.onCurrencyReward(121280, false, GameState.decodeValue(((Offer) GameState.getOffer(difficulty)).encodedAmount));
                                    GLLib.debugLog(new StringBuffer("--------- Increase s_coin1 = ").append(GameState.decodeValue(((Offer) GameState.getOffer(difficulty)).encodedAmount)).append(" ---------").toString());
                                    if (GameState.decodeValue(GameState.encodedCoins) + GameState.decodeValue(((Offer) GameState.getOffer(difficulty)).encodedAmount) > 0)
                                        GameState.encodedCoins = GameState.encodeValue(GameState.decodeValue(GameState.encodedCoins) + GameState.decodeValue(((Offer) GameState.getOffer(difficulty)).encodedAmount));
                                    else
                                        GameState.encodedCoins = GameState.encodeValue(0);
                                    // Adds the same decoded amount to the running coin total,
                                    // whether or not the balance was clamped.
                                    GameState.addCoinTotal(GameState.decodeValue(((Offer) GameState.getOffer(difficulty)).encodedAmount));
                                }
                                // The offer is removed and the list refreshed before saveGame
                                // runs, so the save comes after the removal. The display is
                                // rebuilt last, from the updated list.
                                GameState.removeOffer(difficulty);
                                GameState.refreshOffers();
                                int slot = GameState.saveSlot;
                                GameState.saveGame(false);
                                GameState.updateOfferDisplay();
                                break;
                            case 13:
                                // Row 13 buys the second offer on screen and needs at least two
                                // offers. Unlike row 8, it neither sets lastPurchaseId nor calls
                                // onCurrencyReward.
                                if (GameState.getOfferCount() <= 1) break;
                                if (((Offer) GameState.getOffer(difficulty + 1)).currencyType.equals("cash")) {
                                    GLLib.debugLog(new StringBuffer("--------- Increase s_coin2 = ").append(GameState.decodeValue(((Offer) GameState.getOffer(difficulty + 1)).encodedAmount)).append(" ---------").toString());
                                    if (GameState.decodeValue(GameState.encodedCash) + GameState.decodeValue(((Offer) GameState.getOffer(difficulty + 1)).encodedAmount) > 0)
                                        GameState.encodedCash = GameState.encodeValue(GameState.decodeValue(GameState.encodedCash) + GameState.decodeValue(((Offer) GameState.getOffer(difficulty + 1)).encodedAmount));
                                    else
                                        GameState.encodedCash = GameState.encodeValue(0);
                                    GameState.addCashTotal(GameState.decodeValue(((Offer) GameState.getOffer(difficulty + 1)).encodedAmount));
                                } else if (((Offer) GameState.getOffer(difficulty + 1)).currencyType.equals("coin")) {
                                    GLLib.debugLog(new StringBuffer("--------- Increase s_coin2 = ").append(GameState.decodeValue(((Offer) GameState.getOffer(difficulty + 1)).encodedAmount)).append(" ---------").toString());
                                    if (GameState.decodeValue(GameState.encodedCoins) + GameState.decodeValue(((Offer) GameState.getOffer(difficulty + 1)).encodedAmount) > 0)
                                        GameState.encodedCoins = GameState.encodeValue(GameState.decodeValue(GameState.encodedCoins) + GameState.decodeValue(((Offer) GameState.getOffer(difficulty + 1)).encodedAmount));
                                    else
                                        GameState.encodedCoins = GameState.encodeValue(0);
                                    GameState.addCoinTotal(GameState.decodeValue(((Offer) GameState.getOffer(difficulty + 1)).encodedAmount));
                                }
                                // Removes the second offer on screen, at index difficulty + 1,
                                // then refreshes, saves and rebuilds the display in the same order
                                // as row 8.
                                GameState.removeOffer(difficulty + 1);
                                GameState.refreshOffers();
                                int nextSlot = GameState.saveSlot;
                                GameState.saveGame(false);
                                GameState.updateOfferDisplay();
                                break;
                            case 21:
                                // Row 21 changes to state 25 and also hides the popup, so rows 3
                                // to 15 become live again.
                                GameState.setState(25, true);
                                GameState.popupVisible = false;
                                break;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /** Draws each entry of the offer table, filling in the current offers. */
    private static void apply(Graphics g, int layoutId, int x, int y, short[][] cmds) {
        if (cmds == null) return;
        // Forward order, the reverse of checkCommands, so later rows paint over earlier ones. The
        // same popup filter follows.
        for (int i = 0; i < cmds.length; ++i) {
            if (i >= 16 && !GameState.popupVisible) continue;
            if (i < 16 && i >= 3 && GameState.popupVisible) continue;
            switch (cmds[i][0]) {
                case 21: checkTouch(g, layoutId, x, y, cmds[i]); break;
                case 22: drawButton(g, layoutId, x, y, cmds[i]); break;
                case 23: applyLabelState(g, layoutId, x, y, cmds[i]); break;
                case 24: {
                    // drawn stays false when an offer the row needs is missing; the row then falls
                    // back to localize with null in place of a value.
                    boolean drawn = false;
                    switch (i) {
                        case 5:
                            if (GameState.getOfferCount() > 0) {
                                // Row 5 shows the decoded amount of the first offer, and row 10
                                // that of the second.
                                localize(g, layoutId, x, y, cmds[i], new StringBuffer().append(GameState.decodeValue(((Offer) GameState.getOffer(difficulty)).encodedAmount)).toString());
                                drawn = true;
                            }
                            break;
                        case 7:
                            if (GameState.getOfferCount() > 0) {
                                String oldStr = ((Offer) GameState.getOffer(difficulty)).price;
                                String newStr = GameState.toPlainPrice(oldStr);
                                // When the device name starts with either prefix, the price goes
                                // through toPlainPrice and drawItem gets false. On any other
                                // device the raw price string is drawn with true.
                                if (GameState.getDeviceName().startsWith("HTC Wildfire") || GameState.getDeviceName().startsWith("GT-S5830"))
                                    drawItem(g, layoutId, x, y, cmds[i], newStr, false);
                                else
                                    drawItem(g, layoutId, x, y, cmds[i], oldStr, true);
                                drawn = true;
                            }
                            break;
                        case 10:
                            // Needs two offers because it reads the offer at difficulty + 1.
                            if (GameState.getOfferCount() >= 2) {
                                localize(g, layoutId, x, y, cmds[i], new StringBuffer().append(GameState.decodeValue(((Offer) GameState.getOffer(difficulty + 1)).encodedAmount)).toString());
                                drawn = true;
                            }
                            break;
                        case 12:
                            if (GameState.getOfferCount() >= 2) {
                                String s_coin = ((Offer) GameState.getOffer(difficulty + 1)).price;
                                String cash = GameState.toPlainPrice(s_coin);
                                if (GameState.getDeviceName().startsWith("HTC Wildfire") || GameState.getDeviceName().startsWith("GT-S5830"))
                                    drawItem(g, layoutId, x, y, cmds[i], cash, false);
                                else
                                    drawItem(g, layoutId, x, y, cmds[i], s_coin, true);
                                drawn = true;
                            }
                            break;
                        case 19:
                            // Row 19 shows GameState.popupValue as text.
                            localize(g, layoutId, x, y, cmds[i], new StringBuffer().append(GameState.popupValue).toString());
                            break;
                    }
                    if (!drawn)
                        localize(g, layoutId, x, y, cmds[i], null);
                }
                break;
                case 27:
                    // Rows tied to the second offer are skipped below two offers, and rows tied to
                    // the first below one offer. This keeps rows 6 and 11 from asking getOffer for
                    // a missing index.
                    if ((i == 9 || i == 11 || i == 13) && GameState.getOfferCount() <= 1) break;
                    if ((i == 4 || i == 6 || i == 8) && GameState.getOfferCount() <= 0) break;
                    switch (i) {
                        case 6:
                            // Before customPaint draws row 6, field 7 is set to 0 for a cash offer
                            // and 1 for any other currency; the compare ignores case. Row 11 does
                            // the same for the second offer.
                            commandTables[layoutId][i][7] = (short) (((Offer) GameState.getOffer(difficulty)).currencyType.toUpperCase().equals("CASH") ? 0 : 1);
                            break;
                        case 11:
                            commandTables[layoutId][i][7] = (short) (((Offer) GameState.getOffer(difficulty + 1)).currencyType.toUpperCase().equals("CASH") ? 0 : 1);
                            break;
                        case 14:
                            // Row 14 gets 13 on the first page and 1 otherwise. Row 15 gets 13
                            // once difficulty reaches the offer count minus 2, and 2 otherwise.
                            // These are the bounds checkCommands uses. Example: with 4 offers,
                            // difficulty 2 gives row 15 the value 13.
                            if (difficulty <= 0) commandTables[layoutId][i][7] = 13;
                            else commandTables[layoutId][i][7] = 1;
                            break;
                        case 15:
                            if (difficulty >= GameState.getOfferCount() - 2) commandTables[layoutId][i][7] = 13;
                            else commandTables[layoutId][i][7] = 2;
                            break;
                        case 18:
                            // Row 18's field 7 follows popupChecked: 0 when it is set, 1 when it
                            // is not.
                            commandTables[layoutId][i][7] = (short) (GameState.popupChecked ? 0 : 1);
                            break;
                    }
                    customPaint(g, layoutId, x, y, cmds[i]);
                    break;
                case 28:
                    // The same offer-count skipping keeps the buy buttons hidden when there is no
                    // offer for them.
                    if ((i == 13 && GameState.getOfferCount() <= 1) || (i == 8 && GameState.getOfferCount() <= 0)) break;
                    paintSprite(g, layoutId, x, y, cmds[i]);
                    break;
            }
        }
    }

    /** Handles a touch on the sound prompt; the yes and no buttons switch sound on or off. */
    private static boolean handleSoundPrompt(int layoutId, int x, int y, short[][] cmds,
                                             int touchEvent, boolean execute) {
        if (cmds == null) return false;
        // Reverse order, so the topmost row claims the touch first.
        for (int i = cmds.length - 1; i >= 0; --i) {
            switch (cmds[i][0]) {
                case 23:
                    // Label and text rows claim the touch when hit, which ends the search without
                    // any action.
                    if (checkItemHit(layoutId, x, y, cmds[i], touchEvent)) return true;
                    break;
                case 24:
                    if (checkTextHit(layoutId, x, y, cmds[i], touchEvent)) return true;
                    break;
                case 28: {
                    short[] button = cmds[i];
                    boolean hit;
                    if (button != null) {
                        // Field 7 tells the buttons apart: 2 turns sound and music on, 3 turns
                        // both off, and any other value only claims the touch.
                        switch (button[7]) {
                            case 2:
                                if (checkEntityHit(layoutId, x, y, button, touchEvent, true)) {
                                    if (execute) {
                                        GameState.soundEnabled = true;
                                        GameState.musicEnabled = true;
                                        // The new settings are applied before the menu sound
                                        // plays, then state 3 is entered.
                                        GameState.applySoundSettings();
                                        GameState.playSound(GameState.menuSoundId);
                                        GameState.setState(3, true);
                                    }
                                    hit = true;
                                } else {
                                    hit = false;
                                }
                                break;
                            case 3:
                                if (checkEntityHit(layoutId, x, y, button, touchEvent, true)) {
                                    if (execute) {
                                        GameState.soundEnabled = false;
                                        GameState.musicEnabled = false;
                                        GameState.applySoundSettings();
                                        GameState.playSound(GameState.menuSoundId);
                                        GameState.setState(3, true);
                                    }
                                    hit = true;
                                } else {
                                    hit = false;
                                }
                                break;
                            default:
                                // A hit on any other button returns true without changing
                                // settings.
                                hit = checkEntityHit(layoutId, x, y, button, touchEvent, true);
                                break;
                        }
                    } else {
                        hit = false;
                    }
                    if (hit) return true;
                    break;
                }
            }
        }
        return false;
    }

    /** Draws the entries of a dialog table. */
    private static void common(Graphics g, int layoutId, int x, int y, short[][] cmds) {
        if (cmds == null) return;
        for (int i = 0; i < cmds.length; ++i) {
            // Draws every row in order with no popup filter, and text rows always get null in
            // place of a value.
            switch (cmds[i][0]) {
                case 23:
                    applyLabelState(g, layoutId, x, y, cmds[i]);
                    break;
                case 24:
                    localize(g, layoutId, x, y, cmds[i], null);
                    break;
                case 27:
                    customPaint(g, layoutId, x, y, cmds[i]);
                    break;
                case 28:
                    paintSprite(g, layoutId, x, y, cmds[i]);
                    break;
            }
        }
    }

    /** Handles a touch on the dialog's confirm (entry 0) and cancel (entry 1) buttons. */
    private static boolean menuControl(int layoutId, int x, int y, short[][] cmds,
                                       int touchEvent, boolean execute) {
        if (cmds == null) return false;
        // Reverse order, like the other touch methods.
        for (int i = cmds.length - 1; i >= 0; --i) {
            switch (cmds[i][0]) {
                case 27:
                    // Only rows 0 and 1 act. The continue statements move on to the next row of
                    // the loop, and rows of other types leave the outer switch at its break.
                    switch (i) {
                        case 0:
                            if (checkEntityHit(layoutId, x, y, cmds[i], touchEvent, true)) {
                                // With execute false a hit is reported without calling the dialog.
                                if (execute) GameState.getDialog().onConfirm();
                                return true;
                            }
                            continue;
                        case 1:
                            if (checkEntityHit(layoutId, x, y, cmds[i], touchEvent, true)) {
                                if (execute) GameState.getDialog().onCancel();
                                return true;
                            }
                            continue;
                        default:
                            continue;
                    }
                default:
                    break;
            }
        }
        return false;
    }
}
