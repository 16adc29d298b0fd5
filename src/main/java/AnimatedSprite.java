import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite cut from a sheet of equally sized frames, numbered left to right,
 * top to bottom.
 * 
 * A corresponding array of integers maps the animation's steps to frames of
 * the sheet. By default it lists every frame of the sheet in order.
 * 
 * The image resource must be loaded before it is passed to this class's
 * constructor.
 */
public class AnimatedSprite extends PositionedBox
{
	/**---------------------------------------------------------------------------
	 * Delay between frames in milliseconds. Zero or a negative value disables
	 * animating the frames; the frame shown is then the one chosen with
	 * setCurrentFrame() or advanceFrame().
	 * -------------------------------------------------------------------------*/
	private long 						frameDelay 				= -1;

	/**
	 * Must be fully loaded before construction, since both constructors read its dimensions
	 * straight away.
	 */
	private Image 						sheet 					= null;

	public int 							frameWidth 				= 0;
	public int 	 						frameHeight 			= 0;
	
	private int[] 						frameIndices 			= null;
	public int 							currentFrame 			= 0;

	private int[] 						clipBuf 				= null;
	private int[][] 					frameOffsets 			= null;

	private long 						elapsed 				= 0;
	private long 						lastTime 				= 0;

	private int[] 						xBounds 				= null;
	private int[] 						yBounds 				= null;
	private int[] 						otherXBounds 			= null;
	private int[] 						otherYBounds 			= null;
	
	/**-----------------------------------------------------------------------
	 * Constructor for single frame AnimatedSprites
	 * 
	 * @param spriteSheet The image from which we extract the sprite's sub-frames.
	 -----------------------------------------------------------------------*/
	public AnimatedSprite(Image spriteSheet)
	{
		sheet = spriteSheet;
		frameWidth = sheet.getWidth();
		frameHeight = sheet.getHeight();
		frameIndices = new int[]{0};
		frameOffsets = new int[1][2];
		frameOffsets[0][0] = 0;
		frameOffsets[0][1] = 0;
		lastTime = System.currentTimeMillis();
	}
	
	/**-----------------------------------------------------------------------
	 * Constructor for multi-frame AnimatedSprites
	 * 
	 * @param spriteSheet The image from which we extract the sprite's sub-frames.
	 * @param frameWidth The width of all the frames.
	 * @param frameHeight The height of all the frames.
	 -----------------------------------------------------------------------*/
	public AnimatedSprite(Image spriteSheet, int frameWidth, int frameHeight)
	{
		sheet = spriteSheet;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
				
		// Integer division drops any partial frame at the right or bottom edge of the sheet; a
		// 100x40 sheet with 32x32 frames gives 3 columns and 1 row.
		int columns = spriteSheet.getWidth() / frameWidth ;
		int rows = spriteSheet.getHeight() / frameHeight;
		
		frameOffsets = new int[(columns*rows)][2];
		int index = 0;
		
		for (int row = 0; row < rows; row++) {
			
			for (int column = 0; column < columns; column++) {
				
				// Offsets are stored in row-major order, so frame n sits at column n % columns,
				// row n / columns.
				frameOffsets[index][0] = column*frameWidth;
				frameOffsets[index][1] = row*frameHeight;
				index++;
			}
		}
		
		// The default animation plays every frame of the sheet once, in sheet order.
		frameIndices = new int[columns*rows];
		for (int n = 0; n < frameIndices.length; n++) {
			frameIndices[n] = n;
		}
		
		lastTime = System.currentTimeMillis();
	}
	
	public final int getWidth()
	{
		return frameWidth;
	}

	public final int getHeight()
	{
		return frameHeight;
	}

	public final void setFrameIndices(int[] frameIndices)
	{
		this.frameIndices = frameIndices;
		currentFrame = 0;
		lastTime = System.currentTimeMillis();
	}

	public final void setFrameDelay(int frameDelay)
	{
		this.frameDelay = frameDelay;
		lastTime = System.currentTimeMillis();
	}

	public final int getFrameCount()
	{
		return frameIndices.length;
	}

	/**------------------------------------------------------------------------
	 * Advances the animation by the time elapsed and retrieves the frame of
	 * the sheet for the current step.
	 * 
	 * @return The element of the frame indices array at the current step.
	 -------------------------------------------------------------------------*/
	public final int getCurrentFrame()
	{ 
		if (frameDelay > 0) {
			
	           // A delay of zero or less skips animation entirely, so currentFrame only changes
	           // through setCurrentFrame or advanceFrame.
	           if ((elapsed = (System.currentTimeMillis() - lastTime)) >= frameDelay) {
           	
	               // Whole periods elapsed, reduced modulo the step count because a full cycle
	               // returns to the same step; 250 ms elapsed with a 100 ms delay and 4 steps
	               // advances 2 steps. The remainder of the period carries over to the next step.
	               long steps = (elapsed / frameDelay) % getFrameCount();
	               
	               for (int index = 0; index < steps; index++) {
	               	advanceFrame();
	               }
	               
	               // Also set by each advanceFrame call, but reset once more here so the next
	               // interval starts after the loop, less the remainder.
	               lastTime = System.currentTimeMillis() - (elapsed % frameDelay);
	           }
		}

        // The step is mapped through frameIndices, so the value returned is a sheet frame, not a
        // step number.
        return frameIndices[currentFrame];
	}

	/**-------------------------------------------------------------------------
	 * Manually set the current frame, referencing the sub-frames array.
	 * 
	 * @param currentFrame - Array index of the current sub-frame.
	 --------------------------------------------------------------------------*/
	public final void setCurrentFrame(int currentFrame)
	{
		// Not checked against the length of frameIndices; getCurrentFrame indexes with it
		// directly.
		this.currentFrame = currentFrame;
		lastTime = System.currentTimeMillis();
	}
	
	/**-----------------------------------------------------------------------
	 * Advance to the next frame, wrapping around to the first one.
	 ------------------------------------------------------------------------*/
	public final void advanceFrame()
	{
		// Wraps to step 0 after the last entry of frameIndices, not after the last frame of the
		// sheet.
		if (currentFrame == frameIndices.length - 1) {
			currentFrame = 0;
		} else {
			currentFrame++;
		}
		lastTime = System.currentTimeMillis();
	}
	
	/**-----------------------------------------------------------------------
	 * Check whether a point lies inside this sprite's bounding box.
	 * 
	 * @param xOffset Absolute x-offset of a point on the same plane as this
	 * sprite.
	 * @param yOffset Absolute y-offset of a point on the same plane as this 
	 * sprite.
	 * @return true if the point falls inside the bounding box, false if not.
	 -------------------------------------------------------------------------*/
	public final boolean containsPoint(int xOffset, int yOffset)
	{
		// Bounds are inclusive on all four sides, so a point on the last pixel column or row
		// counts as inside.
		if (getLeftEdge() <= xOffset && getRightBound() >= xOffset
				&& getTopEdge() <= yOffset && getBottomBound() >= yOffset) {

			return true;
		} else {
			return false;
		}
	}
	
	/**-----------------------------------------------------------------------
	 * Check collision of two sprites.
	 * 
	 * @param other Another sprite
	 * @return true if the bounding boxes overlap, false if not 
	 -------------------------------------------------------------------------*/
	public final boolean collidesWith(AnimatedSprite other)
	{
    	xBounds = new int[]{getLeftEdge(),getRightBound()};
    	yBounds = new int[]{getTopEdge(), getBottomBound()};
    	otherXBounds = new int[]{other.getLeftEdge(),other.getRightBound()};
    	otherYBounds = new int[]{other.getTopEdge(),other.getBottomBound()};
    	
    	// The boxes overlap along both axes, so two boxes crossing in a plus shape, with no corner
    	// of either inside the other, collide too.
    	return (xBounds[0] <= otherXBounds[1]) && (otherXBounds[0] <= xBounds[1])
    			&& (yBounds[0] <= otherYBounds[1]) && (otherYBounds[0] <= yBounds[1]);
	}

	public final void paint(Graphics graphics)
	{
		if (!super.visible) {
			return;
		}
		
		clipBuf = new int[4];
		clipBuf[0] = graphics.getClipX();
		clipBuf[1] = graphics.getClipY();
		clipBuf[2] = graphics.getClipWidth();
		clipBuf[3] = graphics.getClipHeight();
		graphics.setClip(x, y, frameWidth, frameHeight);
		// The whole sheet is drawn, shifted so that the wanted frame lands at (x, y); the clip set
		// just above hides the rest of the sheet.
		int frame = getCurrentFrame();
		graphics.drawImage(sheet, x-frameOffsets[frame][0], 
				y-frameOffsets[frame][1], 
				0);
		graphics.setClip(clipBuf[0], clipBuf[1], clipBuf[2], clipBuf[3]);
	}
	
	/**------------------------------------------------------------------------
	* Paints a subset of the drawable. Exception is thrown if the dimensions or 
	* location of the rectangle are invalid.
	* 
	* @param drawingRegionX Non-negative value: x-coordinate of the rectangle.
	* @param drawingRegionY Non-negative value: y-coordinate of the rectangle.
	* @param drawingRegionWidth Non-negative value: width of the rectangle.
	* @param drawingRegionHeight Non-negative value: height of the rectangle.
    -------------------------------------------------------------------------*/
	public void paintRegion(Graphics graphics, 
			int drawingRegionX, int drawingRegionY,
			int drawingRegionWidth, int drawingRegionHeight) 
		throws Exception
	{
		if (!super.visible) {
			return;
		}
		
		// An empty region draws nothing and is not treated as an error.
		if (drawingRegionWidth <= 0 
				|| drawingRegionHeight <= 0) {
			return;
		}
		
		// The origin must lie inside the frame, and the region must also end within it (next
		// check); otherwise an exception is thrown.
		if (drawingRegionX < 0 
				|| drawingRegionY < 0 
				|| drawingRegionX > (frameWidth - 1)
				|| drawingRegionY > (frameHeight - 1)) {
			throw new Exception("Invalid drawing region.");
		}
		
		if (drawingRegionX + drawingRegionWidth > frameWidth 
				|| drawingRegionY + drawingRegionHeight > frameHeight) {
			throw new Exception("Invalid drawing region.");
		}
		
		clipBuf = new int[4];
		clipBuf[0] = graphics.getClipX();
		clipBuf[1] = graphics.getClipY();
		clipBuf[2] = graphics.getClipWidth();
		clipBuf[3] = graphics.getClipHeight();
		// Region coordinates are relative to the sprite, so they are offset by its position.
		graphics.setClip(x + drawingRegionX, y + drawingRegionY, 
				drawingRegionWidth, drawingRegionHeight);
		int frame = getCurrentFrame();
		graphics.drawImage(sheet,
				x - frameOffsets[frame][0], 
				y  - frameOffsets[frame][1], 
				0);
		graphics.setClip(clipBuf[0], clipBuf[1], clipBuf[2], clipBuf[3]);
	}
}
