/*
 * Positions a screen element in world coordinates and draws it from its own tileset frame, or from
 * the parent sprite's current animation frame when parent is set. computeBounds converts the frame
 * rectangle to screen pixels once and caches it; updateVisibility classifies that rectangle
 * against the screen, and updateSortKey orders elements by y, then x.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public class Widget
{
  int x;
  int y;
  int width;
  int height;

  boolean enabled;
  boolean visible;

  Sprite parent = null;
  SpriteFrame tileset = null;
  int frameIndex = 0;
  int flags = 0;
  protected boolean focused = false;
  protected int align = 0;
  int state = 0;
  int sortKey;
  boolean dirty;
  /**
   * Left, top, right and bottom in screen pixels, valid after computeBounds.
   */
  private int[] bounds = new int[4];
  /**
   * Once true, computeBounds does nothing; this class never resets it, so the cached rectangle
   * ignores later moves or camera changes.
   */
  boolean boundsComputed;

  protected static void drawImage(SpriteFrame frame, int index, int posX, int posY, int drawFlags, boolean scaled)
  {
    if (frame != null)
    {
      GameState.toScreen(posX);
      int cameraX = GameState.cameraX;
      GameState.toScreen(posY);
      int cameraY = GameState.cameraY;
      Sprite.drawAnimation(0, frame, index, posX, posY, drawFlags);
    }
  }

  protected static void setOpacity(Sprite sprite)
  {
    if (sprite != null)
      sprite.setAlpha(GameState.opacity == 100 ? -1 : GameState.opacity);
  }

  protected static void drawImageNoFlip(SpriteFrame frame, int index, int posX, int posY, int drawFlags)
  {
    if (frame != null)
      Sprite.drawAnimation(0, frame, index, posX, posY, 0);
  }

  protected final void drawImageAt(SpriteFrame frame, int index, int posX, int posY, int drawFlags)
  {
    drawImage(frame, index, posX, posY, 0, true);
  }

  protected final void placeAt(Sprite sprite, int x, int y)
  {
    if (sprite != null)
    {
      // World to screen: scale with toScreen, then subtract the camera offset, the same conversion
      // computeBounds uses.
      int screenX = GameState.toScreen(x) - GameState.cameraX;
      int screenY = GameState.toScreen(y) - GameState.cameraY;
      sprite.setOffset(screenX, screenY);
      if (sprite == parent)
      {
        this.x = x;
        this.y = y;
      }
    }
  }

  public final void setAlign(int align)
  {
    this.align = align;
  }

  void onEnter()
  {
  }

  void onExit()
  {
  }

  void updateSortKey()
  {
    // y is shifted 10 bits, so y dominates while x stays below 1024: y=3, x=5 gives 3077.
    sortKey = ((y << 10) + x);
  }

  // State 0: no bounds, 1: on screen (with a 50 pixel margin), 2: off screen
  boolean updateVisibility()
  {
    int previousState = state;
    computeBounds();
    // Example: with screen width 480, a left edge at 530 still counts as on screen; 531 does not.
    if (bounds == null)
      state = 0;
    else if ((bounds[0] <= GameConfig.screenWidth + 50) && (bounds[2] >= -50) && (bounds[1] <= GameConfig.screenHeight + 50) && (bounds[3] >= -50))
      state = 1;
    else
      state = 2;
    return state == 1;
  }

  void computeBounds()
  {
    if (!boundsComputed)
    {
      boundsComputed = true;
      if ((parent == null) && (tileset != null))
      {
        tileset.getFrameRect(bounds, frameIndex, 0, 0, tileset.defaultFlags);
      }
      else if (parent != null)
      {
        SpriteFrame animation = parent.animation;
        int animIndex = parent.getAnimIndex();
        // -1 from getAnimIndex is read as animation 0.
        if (animIndex == -1)
          animIndex = 0;
        int frame = parent.getFrameIndex();
        animation.getAnimFrameRect(bounds, animIndex, frame, 0, 0, 0);
      }
      bounds[0] = (GameState.toScreen(bounds[0] + x) - GameState.cameraX);
      bounds[1] = (GameState.toScreen(bounds[1] + y) - GameState.cameraY);
      bounds[2] = (GameState.toScreen(bounds[2] + x) - GameState.cameraX);
      bounds[3] = (GameState.toScreen(bounds[3] + y) - GameState.cameraY);
    }
  }

  public void draw()
  {
    if (parent == null)
    {
      GameState.drawFrame(tileset, frameIndex, x, y);
      return;
    }
    GameState.drawFrame(parent.getAnimation(), parent.getFrameId(), x, y);
  }

  final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
}
