/*
 * Draws menu items described by short arrays and turns touches and key presses on them into
 * actions. Fixed slots hold each item's settings: position in 1 and 2, size in 5 and 6, press
 * state in 11, action code in 16, and a string id in 24. Drawing goes through drawItem,
 * drawLabelAligned and drawRepeatedTiles. Input goes through checkTouch and selectItem, which set
 * scene[11] and the static flags, and then through activateItem, which acts on a hit. All state is
 * static and shared, and touchRect and cmdStack are scratch buffers that each fill call
 * overwrites.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.iap.IapController;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class SceneRenderer implements DeviceFlags, LayoutOffsets {
  /**
   * These three hold scene[1], scene[2] and scene[0] of the item whose scene[11] selectItem last
   * switched to 0 while touchState was 0.
   */
  static int initX;
  static int initY;
  static int initIndex;
  /**
   * Indexed first by scene[5] and then by a layer index: scene[6] in drawItem and 0 in
   * drawRepeatedTiles. When a row is null, selectItem skips its hit test.
   */
  private static SoundLayer[][] spriteCache = null;
  /**
   * Scratch x, y, width and height that computeItemRect writes, so each reader must use it before
   * the next call refills it.
   */
  private static int[] touchRect = new int[4];
  /**
   * Once true, a later first-hit in checkTouch type 3 or in selectItem case 3 no longer sets it,
   * and selectItem case 3 clears scene[11] instead.
   */
  private static boolean selectFlag = false;
  private static int lastSelection = -1;
  /**
   * Scrolling moves the panel by the change in pressedBtn since lastPressed, or since
   * lastSelection when lastPressed is -1.
   */
  private static int pressedBtn = -1;
  private static int lastPressed = -1;
  /**
   * updateScroll acts only when it is given this exact array; it compares references, not
   * contents.
   */
  private static short[] scrollingPanel = null;
  private static Vector lastTouchValueList = null;
  /**
   * activateItem stores scene[16] here for most actions, but not for actions 8 and 10.
   */
  public static int nextActionPending = -1;
  /**
   * While this is set, selectItem case 0 reports no selection. A hit in case 1 clears it.
   */
  private static boolean confirmPending;
  /**
   * getFrameRect writes into this array, and drawItem reads entries 2 and 3 as the frame's width
   * and height.
   */
  private static int[] cmdStack;

  /**
   * Draws the text of one item inside its frame. The palette comes from scene[21] only if it is in
   * range, and it is reset to 0 at the end so the shared font is left in its default state.
   */
  private static void drawItem(Graphics g, int cx, int cy, short[] scene, int type, AnimationSet src, boolean isReprint, String ov) {
    AnimationSet b = GameState.fonts[scene[20]];
    b.setPalette(0);
    if (scene[21] >= 0 && scene[21] < b.getPaletteCount()) {
      b.setPalette(scene[21]);
    }
    int ttx = 0, tty = 0;
    int tw, th;
    // A reprint takes its size from getFrameRect and its offset from the cached layer's current
    // animation frame. A plain draw uses the bare frame size with no offset.
    if (isReprint) {
      src.getFrameRect(cmdStack, type, 0, 0, 0);
      tw = cmdStack[2];
      th = cmdStack[3];
      SoundLayer layer = spriteCache[scene[5]][scene[6]];
      ttx = src.getAnimOffsetX(layer.getAnimIndex(), layer.getFrameIndex());
      tty = src.getAnimOffsetY(layer.getAnimIndex(), layer.getFrameIndex());
    } else {
      tw = src.getFrameWidth(type);
      th = src.getFrameHeight(type);
    }
    // anchor bits: 1 hcenter, 2 vcenter, 4 left, 8 right, 16 top, 32 bottom
    int js = 0;
    // Sets the horizontal position. Padding is scene[18]. With tw=100 and padding 6, left gives
    // cx+6, center gives cx+50, and right gives cx+94. Any other value adds no horizontal anchor
    // bit.
    switch (scene[22]) {
      case 0:
        js |= 4;
        cx += scene[18];
        break;
      case 1:
        js |= 1;
        cx += tw >> 1;
        break;
      case 2:
        js |= 8;
        cx = cx + tw - scene[18];
        break;
    }
    int shoutdown = 0;
    // For a top anchor, the scene[19] offset goes into shoutdown and is added at draw time. Center
    // and bottom anchors move cy by half of th or by all of it.
    switch (scene[23]) {
      case 0:
        js |= 0x10;
        shoutdown = scene[19];
        break;
      case 1:
        js |= 2;
        cy += th >> 1;
        break;
      case 2:
        js |= 0x20;
        cy += th;
        break;
    }
    // A non-null ov always wins. Otherwise string id scene[24] is drawn only while scene[11] >= 0;
    // a negative state draws no text.
    String str = (ov == null ? (scene[11] >= 0 ? GameState.getString(scene[24]) : null) : ov);
    if (str != null) {
      // The wrap width takes away the padding plus 5 when padding is over 10, and twice the
      // padding otherwise. With tw=120, padding 12 gives 103 and padding 4 gives 112.
      short[] stringXYLen = (scene[18] > 10 ? b.wrapText(str, tw - (scene[18] + 5), th) : b.wrapText(str, tw - (scene[18] << 1), th));
      // These string ids get fixed pixel nudges: the first moves right by 15, and the other two
      // move left by 3 in menu 1.
      if (scene[24] == 14366) cx += 15;
      if ((scene[24] == 13413 || scene[24] == 13414) && GameState.currentMenu == 1) cx -= 3;
      if (scene[11] == 0) {
        // In menus 2 and 16, an item whose action is 10 is drawn 20 pixels higher.
        if (10 == scene[16] && (GameState.currentMenu == 2 || GameState.currentMenu == 16)) {
          b.drawWrappedText(g, str, stringXYLen, scene[1] + cx + ttx, tty + (scene[2] + cy + shoutdown) - 20, 0, 999, js);
        } else b.drawWrappedText(g, str, stringXYLen, scene[1] + cx + ttx, scene[2] + cy + shoutdown + tty, 0, 999, js);
      } else {
        // Once the item is no longer in state 0, scene[14] picks the draw. Value 1 never gets the
        // 20 pixel raise, and other values draw nothing.
        switch(scene[14]) {
          case 0:
            if (10 == scene[16] && (GameState.currentMenu == 2 || GameState.currentMenu == 16)) {
              b.drawWrappedText(g, str, stringXYLen, scene[1] + cx + ttx, tty + (scene[2] + cy + shoutdown) - 20, 0, 999, js);
            } else b.drawWrappedText(g, str, stringXYLen, scene[1] + cx + ttx, scene[2] + cy + shoutdown + tty, 0, 999, js);
            break;
          case 1:
            b.drawWrappedText(g, str, stringXYLen, scene[1] + cx + ttx, scene[2] + cy + shoutdown + tty, 0, 999, js);
            break;
          case 2:
            if (10 == scene[16] && (GameState.currentMenu == 2 || GameState.currentMenu == 16)) {
              b.drawWrappedText(g, str, stringXYLen, scene[1] + cx + ttx, tty + (scene[2] + cy + shoutdown) - 20, 0, 999, js);
            } else b.drawWrappedText(g, str, stringXYLen, scene[1] + cx + ttx, scene[2] + cy + shoutdown + tty, 0, 999, js);
            break;
        }
      }
    }
    b.setPalette(0);
  }
  /**
   * reflect is ignored here, so frame 34 is always drawn unreflected.
   */
  private static void drawLabel(Graphics g, int value, String str, short[] scene, boolean reflect) {
    drawLabelAligned(g, value, str, scene, false, 34);
  }
  /**
   * Only frame `frame` of sprite 49 is painted. The value and str are only measured, with font
   * scene[7], to find where the frame goes.
   */
  private static void drawLabelAligned(Graphics g, int value, String str, short[] scene, boolean reflect, int frame) {
    int x2 = GameState.currentMenu;
    AnimationSet font = GameState.fonts[scene[7]];
    // updateStringSize leaves its result in the static AnimationSet.stringWidth, so each width is
    // read right after its own call.
    font.updateStringSize(new StringBuffer().append(value).toString());
    int numberWidth = AnimationSet.stringWidth;
    font.updateStringSize(str);
    int textWidth = AnimationSet.stringWidth;
    float y;
    float x;
    // Places the frame against the right edge scene[1]+scene[5], less the text width and part of
    // the number width. With edge 240, textWidth 60, numberWidth 20 and value 42, x is
    // 240-60-10=170.
    if (frame == 34) {
      y = scene[2] + (scene[6] >> 1);
      // the offset depends on how many digits the value has
      x = value / 10 < 10 && value / 10 > 0
          ? scene[1] + scene[5] - textWidth - (numberWidth >> 1)
          : value / 10 == 0 ? scene[1] + scene[5] - textWidth - numberWidth
          : scene[1] + scene[5] - textWidth - (numberWidth >> 3);
    } else {
      // The shift binds looser than the minus, so this halves (scene[5]-textWidth). The reflected
      // form then moves left by half of the gap between frame 22's width and the text.
      if (frame == 22) {
        if (reflect) {
          int gap = GameState.sprites[49].getFrameWidth(22) - textWidth;
          x = (scene[5] - textWidth >> 1) + scene[1] - (gap >> 1);
        } else {
          x = scene[1];
        }
      } else if (reflect) {
        int gap = GameState.sprites[49].getFrameWidth(51) - textWidth;
        x = scene[5] - textWidth + scene[1] - (gap >> 1);
      } else {
        // Puts the frame a quarter of the way into the free space, which is
        // (scene[5]-textWidth)>>2.
        x = (scene[5] - textWidth >> 2) + scene[1];
      }
      y = scene[2] + (scene[6] >> 1);
    }
    GameState.sprites[49].paintFrameAt(g, frame, x, y, 0);
  }
  /**
   * Paints the panel, then builds a bar from five frames in a row that start at barScene[7]-1. The
   * first frame gives the full length, the second sets where tiling starts, the third is the
   * repeated tile, and the last two are drawn together at the end. reflect wraps the drawing in
   * setupFont and resetState(9).
   */
  private static void drawRepeatedTiles(Graphics g, int cx, short[] barScene, int maxx, int left, float scale, boolean reflect) {
    if (barScene == null) return;
    if (reflect) setupFont();
    paintPanel(g, cx, maxx, left, barScene);
    AnimationSet src = spriteCache[barScene[5]][0].getAnimation();
    int animTrack = barScene[7] - 1;
    int nextent = animTrack + 1;
    int nextaft = animTrack + 2;
    int nextaft2 = animTrack + 3;
    int nextaft3 = animTrack + 4;
    int x = src.getFrameWidth(nextent) + barScene[1];
    int rbwidth = src.getFrameWidth(nextaft);
    int y = barScene[2];
    int dwidth = src.getFrameWidth(nextaft3);
    // number of middle tiles that fit in the scaled bar length
    int meter = (int) ((src.getFrameWidth(animTrack) - src.getFrameWidth(nextent) - rbwidth - dwidth - src.getFrameOffsetX(nextaft3)) * scale / rbwidth);
    for (int i = 0; i < meter; i++) {
      src.paintFrame(g, nextaft, x, y, 0);
      x += rbwidth;
    }
    // Both end frames are painted at the same x, right where the tiles stop.
    src.paintFrame(g, nextaft2, x, y, 0);
    src.paintFrame(g, nextaft3, x, y, 0);
    if (reflect) GLLib.resetState(9);
  }
  /**
   * Finds the unscaled size of the item, then moves targetRect by half of the growth on each axis
   * that the anchor code scene[3] names. With w=80 at 150 percent, the growth is 40 and the shift
   * is 20. At 100 percent, or for an unlisted anchor, nothing moves.
   */
  private static void applyItemScale(int[] targetRect, short[] currentScene, int sceneIndex, int param) {
    computeItemRect(targetRect[0], targetRect[1], currentScene, sceneIndex, param, touchRect, true);
    int w = touchRect[2], h = touchRect[3];
    // shift the position so the item scales (percent in [15]) around its anchor
    switch (currentScene[3]) {
      case 0:
      case 1:
      case 2:
      case 9:
        targetRect[0] -= (w * currentScene[15] / 100 - w) >> 1;
        targetRect[1] -= (h * currentScene[15] / 100 - h) >> 1;
        break;
      case 3:
        targetRect[0] -= (w * currentScene[15] / 100 - w) >> 1;
        break;
      case 4:
      case 11:
        targetRect[0] -= (w * currentScene[15] / 100 - w) >> 1;
        targetRect[1] += (h * currentScene[15] / 100 - h) >> 1;
        break;
      case 5:
      case 6:
        targetRect[0] += (w * currentScene[15] / 100 - w) >> 1;
        targetRect[1] -= (h * currentScene[15] / 100 - h) >> 1;
        break;
      case 7:
        targetRect[0] += (w * currentScene[15] / 100 - w) >> 1;
        break;
      case 8:
        targetRect[0] += (w * currentScene[15] / 100 - w) >> 1;
        targetRect[1] += (h * currentScene[15] / 100 - h) >> 1;
        break;
      case 10:
        targetRect[1] -= (h * currentScene[15] / 100 - h) >> 1;
        break;
      case 12:
        targetRect[1] += (h * currentScene[15] / 100 - h) >> 1;
        break;
    }
  }
  /**
   * lastPressed is updated even when the delta is 0, so the next move is measured from the current
   * press.
   */
  private static void updateScroll(short[] scene, int prevy, int duration) {
    if (scene == null) return;
    if (scrollingPanel != null && scrollingPanel == scene) {
      int delta;
      if (lastPressed == -1) delta = pressedBtn - lastSelection;
      else delta = pressedBtn - lastPressed;
      lastPressed = pressedBtn;

      if (delta != 0) {
        int cur = findCacheValue(scene);
        int newy = cur + delta;
        // Keeps the offset between prevy, the lowest allowed value, and 0. With cur=-40, delta -30
        // and prevy -60, the result of -70 becomes -60.
        if (newy < prevy)
          newy = prevy;
        if (newy > 0)
          newy = 0;
        enqueueMove(scene, newy, prevy, 0);
      }
    }
  }
  /**
   * Sends every queued entry for this scene to the new target, then always appends a fresh entry.
   * The list can therefore hold several entries for one scene.
   */
  private static void enqueueMove(short[] scene, int toY, int targetY, int duration) {
    if (scene == null) return;
    if (lastTouchValueList == null) lastTouchValueList = new Vector();
    int size = lastTouchValueList.size();
    for (int i = 0; i < size; i++) {
      CacheEntry entry = (CacheEntry) lastTouchValueList.elementAt(i);
      if (entry.scene == scene) {
        entry.setTarget(toY);
      }
    }
    CacheEntry entry = new CacheEntry(scene, targetY, duration, toY);
    lastTouchValueList.addElement(entry);
  }
  /**
   * Only items with scene[7]==1 are hit-tested, using the rectangle at (scene[1]+cx, scene[2]+cy)
   * with size scene[5] by scene[6]. Type 3 only sets selectFlag and returns false. Type 0 reports
   * a hit only while touchState is non-zero.
   */
  private static boolean checkTouch(int param, int cx, int cy, short[] scene, int type){
    boolean res = false;
    if (scene == null) return res;
    if (isBlockedByFocus(2, param, scene)) return res;

    if (scene[7] == 1) {
      boolean hit = GLLib.isTouchInRect(scene[1] + cx, scene[2] + cy, scene[5], scene[6]);

      if (type == 3) {
        if (!selectFlag && hit) {
          selectFlag = true;
        }
      } else if (type != 0 || GameState.touchState != 0) {
        res = hit;
      }
    }

    return res;
  }
  /**
   * Runs the action named by scene[16] when checkEntityHit reports a hit. A hit returns true even
   * when fromUser is false, so the caller can test without side effects. Codes 7, 9 and any
   * unlisted code go to the default case, which only reports the hit.
   */
  private static boolean activateItem(int param, int cx, int cy, short[] scene, int type, boolean fromUser) {
    if (scene == null) return false;

    switch (scene[16]) {
      case 0: {
          if (checkEntityHit(param, cx, cy, scene, type, true)) {
            if (fromUser) {
              nextActionPending = scene[16];
              exitLevel();
            }
            return true;
          }
          break;
        }
      case 1: {
          if (checkEntityHit(param, cx, cy, scene, type, true)) {
            if (fromUser) {
              nextActionPending = scene[16];

              // The current sound is stopped only when not muted and when its id is positive,
              // before the state change and sound 23.
              if (!GameState.soundMuted) {
                if (GameState.currentSoundId > 0) {
                  GameState.stopSound(GameState.currentSoundId);
                }
              }
              GameState.changeState(19, true);
              GameState.playSound(23, 1);
            }
            return true;
          }
          break;
        }
      case 2: {
          if (checkEntityHit(param, cx, cy, scene, type, true)) {
            if (fromUser) {
              // The flag is set before loadData, so data loads only on the first such press.
              if (!GameState.dataLoaded) {
                GameState.dataLoaded = true;
                GameState.loadData();
              }
              nextActionPending = scene[16];
              GameState.inGameEntry = false;
              GameState.changeState(32, true);
              GameState.playSound(23, 1);
            }
            return true;
          }
          break;
        }
      case 3: {
          if (checkEntityHit(param, cx, cy, scene, type, true)) {
            if (fromUser) {
              nextActionPending = scene[16];
              GameState.inGameEntry = true;
              GameState.changeState(32, true);
              GameState.playSound(23, 1);
            }
            return true;
          }
          break;
        }
      case 4: {
          if (checkEntityHit(param, cx, cy, scene, type, true)) {
            if (fromUser) {
              nextActionPending = scene[16];
              GameState.changeState(21, true);
              GameState.playSound(23, 1);
            }
            return true;
          }
          break;
        }
      case 5: {
          if (checkEntityHit(param, cx, cy, scene, type, true)) {
            if (fromUser) {
              nextActionPending = scene[16];
              GameState.changeState(23, true);
              // Three listed device names use display mode 1. All other devices, including a null
              // name, use mode 0.
              if (GameState.getDeviceName() != null && (GameState.getDeviceName().equals("SHW-M340K") || GameState.getDeviceName().equals("PantechP9070") || GameState.getDeviceName().equals("VS910 4G"))) {
                GameState.setDisplayMode(1, 0);
              } else {
                GameState.setDisplayMode(0, 0);
              }

              GameState.playSound(23, 1);
            }
            return true;
          }
          break;
        }
      case 6: {
          if (checkEntityHit(param, cx, cy, scene, type, true)) {
            if (fromUser) {
              nextActionPending = scene[16];
              openWorld(2, 13336, true);
            }
            return true;
          }
          break;
        }
      case 8: {
          if (GameState.linkEnabled && checkEntityHit(param, cx, cy, scene, type, true)) {
            if (fromUser) {
              // Any exception from opening the link is caught and dropped, after sound 23 has
              // already played.
              try {
                GameState.playSound(23, 1);
                GloftLBCR.instance.openUrl(GameState.getLinkUrl(false));
              }
              catch (Exception e) {}
            }
            return true;
          }
          break;
        }
      case 10: {
          if (true == checkEntityHit(param, cx, cy, scene, type, true) ) {
            if (fromUser) {
              GameState.playSound(23, 1);
              String x = DeviceInfo.getMoreGamesUrl(GameState.getLanguage());
              if (x != null) {
                try {
                  // A URL that is null, "0" or a single space is not opened.
                  if (!x.equals("0") && !x.equals(" ")) {
                    GloftLBCR.instance.openUrl(x);
                  }
                } catch (Exception e) {}
              }
            }
            return true;
          }
          break;
        }
      case 11: {
          if (checkEntityHit(param, cx, cy, scene, type, true)) {
            if (fromUser) {
              // checkLimit runs before the switch to state 22.
              IapController.checkLimit();
              nextActionPending = scene[16];
              GameState.changeState(22, true);
              GameState.playSound(23, 1);
            }
            return true;
          }
          break;
        }
      case 12: {
          if (checkEntityHit(param, cx, cy, scene, type, true)) {
            if (fromUser) {
              nextActionPending = scene[16];
              String linkTemp;
              try {
                linkTemp = DeviceInfo.getContactUrl(GameState.getLanguage());
                GloftLBCR.instance.openUrl(linkTemp);
              } catch (Exception e) {}
              GameState.playSound(23, 1);
            }
            return true;
          }
          break;
        }
      case 13: {
          if (checkEntityHit(param, cx, cy, scene, type, true)) {
            if (fromUser) {
              nextActionPending = scene[16];
              String linkTemp;
              try {
                linkTemp = DeviceInfo.getPrivacyUrl(GameState.getLanguage());
                GloftLBCR.instance.openUrl(linkTemp);
              } catch (Exception e) {}
              GameState.playSound(23, 1);
            }
            return true;
          }
          break;
        }
      default: {
          if (checkEntityHit(param, cx, cy, scene, type, true)) {
            return true;
          }
          break;
        }
    }
    return false;
  }
  /**
   * Decides whether a touch or key press selects this item and updates its press state in
   * scene[11]. Only items with scene[10]==1 and a loaded sprite row are tested. The sceneIndex
   * argument is then used as the phase: 0, 1 or 3.
   */
  private static boolean selectItem(int param, int cx, int cy, short[] scene, int sceneIndex, boolean onTouchDown, boolean down) {
    if (scene == null) return false;
    if (isBlockedByFocus(2, param, scene)) return false;

    boolean res = false;

    if (scene[10] == 1) {
      SoundLayer[] currentsprite = spriteCache[scene[5]];
      if (currentsprite != null) {
        computeItemRect(cx, cy, scene, scene[5], scene[7], touchRect, false);
        res = GLLib.isTouchInRect(touchRect[0], touchRect[1], touchRect[2], touchRect[3]);
        // the focused item overrides the touch result when navigating by keys
        if (GameState.focusItems.length > 0) {
          if (GameState.focusIndex >= 0) {
            if (GLLib.inputMode == 0) {
              if (GLLib.isKeyPressed(5) || GLLib.isKeyPressed(11)) {
                if (GameState.focusItems[GameState.focusIndex] == scene) {
                  sceneIndex = 0;
                  GameState.touchState = 1;
                  res = true;
                }
              } else {
                if (GameState.focusItems[GameState.focusIndex] == scene) {
                  res = true;
                  sceneIndex = 3;
                } else {
                  onTouchDown = false;
                }
              }
            }
          }
        }
        // This one item is selected automatically while autoSelect is on, as if confirmed by key.
        if (GameState.autoSelect && 38 == scene[5] && 7 == scene[7]) {
          sceneIndex = 0;
          GameState.touchState = 1;
          res = true;
        }
        if (onTouchDown) {
          switch (sceneIndex) {
            case 0: {
                int condition = scene[11];

                // A released touch clears the state and records the item's position and id only
                // when the state actually changed. A phase 0 call with touchState 0 always returns
                // false.
                if (GameState.touchState == 0) {
                  scene[11] = 0;
                  if (condition != scene[11]) {
                    initX = scene[1];
                    initY = scene[2];
                    initIndex = scene[0];
                  }
                  res = false;
                  break;
                }
                if (confirmPending) {
                  res = false;
                }
                break;
              }
            case 1:
              // State becomes 1 or 0 from down only on a hit. Phase 2 or any other phase leaves
              // both the state and the result unchanged.
              if (res) {
                scene[11] = (down ? (short) 1 : (short) 0);
                confirmPending = false;
              }
              break;
            case 3:
              // Only the first hit while selectFlag is false takes the press state, and phase 3
              // always returns false.
              if (!selectFlag && res) {
                selectFlag = true;
                scene[11] = (down ? (short) 1 : (short) 0);
              } else {
                scene[11] = 0;
              }
              res = false;
              break;
          }
        } else {
          // Without a touch the state is cleared. Phase 3 then reports false, but other phases
          // keep the hit result.
          scene[11] = 0;
          if (sceneIndex == 3) res = false;
        }
      }
    }
    return res;
  }
}
