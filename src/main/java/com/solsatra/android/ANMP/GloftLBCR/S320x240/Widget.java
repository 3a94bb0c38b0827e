/*
 * A positioned element drawn either from its own SpriteFrame and frame index or, when parent is
 * set, from the parent SoundManager's current animation frame. computeBounds turns that frame's
 * rectangle into screen coordinates using posX, posY and the GameState transform and camera.
 * updateVisibility then classifies the result against the screen. The updated flag makes the
 * bounds compute only once.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public class Widget {
	SoundManager parent;

	SpriteFrame image;

	int imageIndex;

	int cellKey;

	public Widget() {
		bounds = new int[4];
	}

	/**
	 * Left, top, right and bottom edges, in screen pixels once computeBounds has run.
	 */
	private int[] bounds;

	int originIndex;

	int userData;

	int userFlags;

	int posX, posY;

	protected static void drawImageAt(SpriteFrame spriteframe, int frame, int dstX, int dstY, int flags, boolean doWorldShift) {

		if (spriteframe != null) {
			GameState.transform(dstX);
			int cameraX = GameState.cameraX;
			GameState.transform(dstY);
			int cameraY = GameState.cameraY;
			SoundManager.drawLayer(0, spriteframe, frame, dstX, dstY,
					flags);
		}
	}

	protected static void applyOpacity(SoundManager spriteframe){
		// An opacity of exactly 100 passes -1 instead of the value.
		if(spriteframe != null )
			if(GameState.opacity == 100)
				spriteframe.setTransitionXFlag( -1);
			else
				spriteframe.setTransitionXFlag( GameState.opacity);
	}

	protected static void drawImageFrame(SpriteFrame spriteframe, int frame, int dstX, int dstY, int flags) {
		if (spriteframe != null) {

			SoundManager.drawLayer(0, spriteframe, frame, dstX, dstY,
				0);

		}
	}

	protected final void drawImage(SpriteFrame spriteframe, int frame, int dstX, int dstY, int flags) {
		drawImageAt(spriteframe, frame, dstX, dstY, 0, true);
	}

	protected final void placeAt(SoundManager soundmanager, int x, int y) {
		if (soundmanager != null) {
			soundmanager.setPosition(GameState.transform(x)
					- GameState.cameraX, GameState.transform(y)
					- GameState.cameraY);

			// Only a move of this widget's own parent updates posX and posY, keeping bounds and
			// cellKey in step with where it is drawn.
			if(soundmanager == parent){
				posX = x;
				posY = y;
			}
		}

	}

	// 0: no bounds, 1: on screen, 2: outside the screen margin
	int visibility = 0;

	boolean visible;

	boolean updated;

	protected int state;

	boolean enabled;

	protected boolean clipped = false;

	boolean dirty;

	public final void setState2(int state) {
		this.state = state;
	}

	void onEnter(){
	}

	void onExit(){
	}

	void updateIndex(){
		// Packs the position as posY * 1024 + posX; posX 5 and posY 2 give 2053, and keys stay
		// distinct only while posX is 0 to 1023.
		cellKey = (posY << 10) + posX;
	}

	boolean updateVisibility(){
		int oldVisibility = visibility;

		computeBounds();

		if (bounds == null) {
			visibility = 0;
		} else {
			// Visibility 2 means the rectangle lies more than 50 pixels past an edge: with
			// screenWidth 320, a left edge of 371 is out, while 370 still counts as on screen.
			if (bounds[0] > GameConfig.screenWidth + 50
					|| bounds[2] < -50
					|| bounds[1] > GameConfig.screenHeight + 50
					|| bounds[3] < -50)
				visibility = 2;
			else
				visibility = 1;
		}

		return visibility == 1;
	}

	void computeBounds() {
		// Once computed, bounds are reused; nothing in this class sets updated back to false.
		if (updated){
			return;
		}

		updated = true;

		if (parent == null && image != null) {
			image.getFrameRect(bounds, imageIndex, 0, 0,
					image.defaultFlags);
		} else if (parent != null) {

			int frameSetIndex = parent.getSequenceIndex();

			SpriteFrame two = parent.sprite;

			// A sequence index of -1 is read as sequence 0.
			two.getAnimFrameRect(bounds, frameSetIndex == -1 ? 0 : frameSetIndex,
					parent.getFrameIndex(), 0, 0,
					0 |  0);
		}

		// Frame-local edges are offset by the position, passed through transform and shifted by
		// the camera.
		bounds[0] = GameState.transform(bounds[0] + posX) - GameState.cameraX;
		bounds[1] = GameState.transform(bounds[1] + posY) - GameState.cameraY;
		bounds[2] = GameState.transform(bounds[2] + posX) - GameState.cameraX;
		bounds[3] = GameState.transform(bounds[3] + posY) - GameState.cameraY;
	}

	public void render(){
		if (parent== null) {
			GameState.drawFrame(image , imageIndex, (int)posX,(int) posY);
		} else {
			GameState.drawFrame(parent.getSequence(),
					parent.getFrameId(), (int)posX,(int) posY);
		}
	}

	final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
}
