/*
 * Grid of tile ids drawn at the box position, where id 0 draws nothing and id n draws tileImages[n
 * - 1]. An id registered with setAnimatedTile is drawn from whatever frame its FrameAnimator
 * reports, using the same rule. One animator serves every cell with that id, so those cells stay
 * in step. paintRegion clips to a region given relative to the map's top-left corner, turns it
 * into a row and column range and draws only the tiles in that range.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends PositionedBox
{
    public int columns = 0;

    public int rows = 0;

    private Image[] tileImages = null;

    private int tileWidth = 0;

    private int tileHeight = 0;

    private int[][] tileIds = null;

    private int currentImageIndex = 0;

    private int firstRow = 0;

    private int lastRow = 0;

    private int firstColumn = 0;

    private int lastColumn = 0;

    private int[] savedClip = new int[4];

    private Hashtable animatedTiles = new Hashtable();

    public TileMap(int columns, int rows, Image[] tileImages, int tileWidth,
        int tileHeight) throws Exception
    {
        this.columns = columns;
        this.rows = rows;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.tileImages = tileImages;

        // Stored as [row][column]; Java zero-fills new int arrays, so every cell starts empty.
        tileIds = new int[rows][columns];
        
        for (int row = 0; row < tileIds.length; row++) {
        	
            for (int column = 0; column < tileIds[0].length; column++) {
            	
                tileIds[row][column] = 0;
            }
        }
    }

    /**
     * Arguments come column first, but the array is indexed row first.
     */
    public final void setTile(int column, int row, int tileId)
    {
        tileIds[row][column] = tileId;
    }

    public final int getWidth()
    {
        return columns * tileWidth;
    }

    public final int getHeight()
    {
        return rows * tileHeight;
    }

    /**
     * Returns -1 for any x outside the map; otherwise it returns the column under x, so a map at x
     * 0 with 16-pixel tiles maps 49 to column 3.
     */
    private int columnAt(int x)
    {
        if ((x < getX()) || (x > ((getX() + getWidth()) - 1))) {
            return -1;
        }

        return (x - getX()) / tileWidth;
    }

    private int rowAt(int y)
    {
        if ((y < getY()) || (y > ((getY() + getHeight()) - 1))) {
            return -1;
        }

        return (y - getY()) / tileHeight;
    }

    /**
     * Keys are wrapped in Integer because Hashtable stores objects; a second call with the same id
     * replaces the earlier animator.
     */
    public final void setAnimatedTile(int tileId, FrameAnimator animator)
    {
        animatedTiles.put(new Integer(tileId), animator);
    }

    /**
     * Called only after isAnimated has confirmed that the id is registered, so the lookup finds an
     * animator here.
     */
    private int getAnimatedFrame(int tileId)
    {
        return ((FrameAnimator) animatedTiles.get(new Integer(tileId))).getCurrentFrame();
    }

    private boolean isAnimated(int tileId)
    {
        if (animatedTiles.containsKey(new Integer(tileId))) {
            return true;
        }

        return false;
    }

    public final void paintRegion(Graphics graphics, int drawingRegionX,
        int drawingRegionY, int drawingRegionWidth, int drawingRegionHeight)
        throws Exception
    {
        if (!super.visible) {
            return;
        }

        if ((drawingRegionWidth <= 0) || (drawingRegionHeight <= 0)) {
            return;
        }

        // Together with the next check, this keeps both corners of the region inside the map, so
        // rowAt and columnAt below return real indices rather than -1.
        if ((drawingRegionX < 0) || (drawingRegionY < 0) ||
                (drawingRegionX > (getWidth() - 1)) ||
                (drawingRegionY > (getHeight() - 1))) {
            throw new Exception("Invalid drawing region.");
        }

        if (((drawingRegionX + drawingRegionWidth) > getWidth()) ||
                ((drawingRegionY + drawingRegionHeight) > getHeight())) {
            throw new Exception("Invalid drawing region.");
        }

        savedClip[0] = graphics.getClipX();
        savedClip[1] = graphics.getClipY();
        savedClip[2] = graphics.getClipWidth();
        savedClip[3] = graphics.getClipHeight();
        graphics.setClip(drawingRegionX + getX(), drawingRegionY + getY(),
            drawingRegionWidth, drawingRegionHeight);

        // Region x 20 and width 30 on a map at x 0 with 16-pixel tiles covers pixels 20 to 49,
        // which is columns 1 to 3; subtracting one keeps the last pixel inclusive.
        firstRow = rowAt(getY() + drawingRegionY);
        lastRow = rowAt((getY() + drawingRegionY) + drawingRegionHeight - 1);
        firstColumn = columnAt(getX() + drawingRegionX);
        lastColumn = columnAt((getX() + drawingRegionX) + drawingRegionWidth -
                1);

        for (int row = firstRow; row <= lastRow; row++) {
        	
        	for (int column = firstColumn; column <= lastColumn; column++) {
        		
	            if (isAnimated(tileIds[row][column])) {
	            	
	                // Each call advances the shared animator by the time that has passed, and a
	                // frame value of 0 leaves the cell blank, as a static id 0 does.
	                if ((currentImageIndex = getAnimatedFrame(tileIds[row][column])) > 0) {
	                	
	                    graphics.drawImage(tileImages[currentImageIndex - 1],
	                        getX() + (column * tileWidth),
	                        getY() + (row * tileHeight),
	                        0);
	                }
	            } else if (tileIds[row][column] > 0) {
	            	
	                graphics.drawImage(tileImages[tileIds[row][column] - 1],
	                    getX() + (column * tileWidth),
	                    getY() + (row * tileHeight), 0);
	            }
        	}
        }

        // Restores the caller's clip saved above, so later drawing is not confined to this region.
        graphics.setClip(savedClip[0], savedClip[1], savedClip[2],
            savedClip[3]);
    }
}
