/*
 * A positioned drawable element that shows either its own SpriteFrame image or the current frame
 * of a parent Sprite. World coordinates x and y become screen coordinates through
 * GameState.toScreen minus the camera offset. updateBounds computes the screen rectangle once, and
 * updateVisibility uses it to classify the widget as on or off screen.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public class Widget
{
  int x;
  int y;
  protected int zOrder;
  int anchor;
  int sortKey;
  protected boolean pinned = false;
  int alignment;
  int imageId;
  SpriteFrame image;
  int frameIndex;
  Sprite parent;
  int state = 0;
  /**
   * Left, top, right and bottom in screen pixels once updateBounds has run.
   */
  private int[] bounds = new int[4];
  /**
   * Once set, bounds are not recomputed; setPosition does not clear it, so the bounds stay at the
   * old position.
   */
  boolean layoutDone;
  boolean clipped;
  boolean touched;
  boolean focused;
  
  public final void setZOrder(int order)
  {
    zOrder = order;
  }
  
  protected static void drawImageRaw(SpriteFrame frame, int index, int posX, int posY, int flags, boolean scaled)
  {
    if (frame != null)
    {
      GameState.toScreen(posX);
      int screenX = GameState.cameraX;
      GameState.toScreen(posY);
      int screenY = GameState.cameraY;
      // Paints at the raw posX and posY in layer 0; a null frame draws nothing.
      Sprite.paintFrameInLayer(0, frame, index, posX, posY, flags);
    }
  }
  
  protected static void applyAlpha(Sprite sprite)
  {
    if (sprite != null) {
      // An alpha of 100 is passed as -1 and any other value as itself, so 50 passes 50.
      sprite.setPrimaryOffset(GameState.alpha == 100 ? -1 : GameState.alpha);
    }
  }
  
  protected static void drawImageFrame(SpriteFrame frame, int index, int posX, int posY, int flags)
  {
    if (frame != null) {
      Sprite.paintFrameInLayer(0, frame, index, posX, posY, 0);
    }
  }
  
  protected final void drawImageAt(SpriteFrame frame, int index, int posX, int posY, int flags)
  {
    drawImageRaw(frame, index, posX, posY, 0, true);
  }
  
  protected final void placeSprite(Sprite sprite, int posX, int posY)
  {
    if (sprite != null)
    {
      // The position is converted to screen space. x and y are updated only when the sprite is
      // this widget's parent, so the widget follows its own sprite.
      sprite.setPosition(GameState.toScreen(posX) - GameState.cameraX, GameState.toScreen(posY) - GameState.cameraY);
      if (sprite == parent)
      {
        x = posX;
        y = posY;
      }
    }
  }
  
  void updateSortKey()
  {
    // y is shifted 10 bits and x added, so y=3, x=5 gives 3077. Keys order by y first while x
    // stays within 0 to 1023.
    sortKey = ((y << 10) + x);
  }
  
  void updateBounds()
  {
    if (!layoutDone)
    {
      layoutDone = true;
      if ((parent == null) && (image != null)) {
        image.getFrameBounds(bounds, imageId, 0, 0, image.drawFlags);
      } else if (parent != null) {
        SpriteFrame frames = parent.frameSource;
        int sequence = parent.getSequenceIndex();
        // A sequence index of -1 is treated as sequence 0.
        frames.getAnimFrameBounds(bounds, sequence == -1 ? 0 : sequence, parent.getFrameIndex(), 0, 0, 0);
      }
      // Frame-relative bounds are offset by the widget position and then converted to screen
      // space.
      bounds[0] = (GameState.toScreen(bounds[0] + x) - GameState.cameraX);
      bounds[1] = (GameState.toScreen(bounds[1] + y) - GameState.cameraY);
      bounds[2] = (GameState.toScreen(bounds[2] + x) - GameState.cameraX);
      bounds[3] = (GameState.toScreen(bounds[3] + y) - GameState.cameraY);
    }
  }
  
  // State 1 means on screen (with a 50 pixel margin), 2 off screen.
  boolean updateVisibility()
  {
    int previousState = state;
    
    updateBounds();
    if (bounds == null) {
      state = 0;
    } else if ((bounds[0] > Screen.screenWidth + 50) || (bounds[2] < -50) || (bounds[1] > Screen.screenHeight + 50) || (bounds[3] < -50)) {
      state = 2;
    } else {
      state = 1;
    }
    return state == 1;
  }
  
  public void draw()
  {
    if (parent == null) {
      GameState.drawFrame(image, imageId, x, y);
    } else {
      // With a parent, the parent's frame source and current frame value are drawn at this
      // widget's position.
      GameState.drawFrame(parent.getFrameSource(), parent.getFrameValue(), x, y);
    }
  }
  
  final void setPosition(int posX, int posY)
  {
    // Neither sortKey nor the bounds are updated here.
    x = posX;
    y = posY;
  }
  
  void onEnter() {}
  
  void onExit() {}
}
