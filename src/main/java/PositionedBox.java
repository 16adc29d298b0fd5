/*
 * Abstract box whose top-left corner is the public x, y pair; subclasses supply width and height,
 * and every edge, centre and anchor method derives from those two values plus x and y. Right and
 * bottom are inclusive pixel coordinates, so a box 16 wide at x 10 has its right edge at 25. Each
 * anchor setter inverts the matching getter and goes through setPosition, so reading the same
 * point back returns the coordinate that was passed in.
 */
import javax.microedition.lcdui.Graphics;

public abstract class PositionedBox
{
    public int x = 0;

    public int y = 0;

    public boolean visible = true;

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The centre rounds towards the top-left: width 16 at x 10 gives 10 + 7 = 17, and width 15
     * gives 10 + 6 = 16.
     */
    public final int getCenterX()
    {
        return x + ((getWidth() / 2) - 1);
    }

    public final int getCenterY()
    {
        return y + ((getHeight() / 2) - 1);
    }

    public final void setCenter(int x, int y)
    {
        setPosition(x - ((getWidth() / 2) - 1),
            y - ((getHeight() / 2) - 1));
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    public final void setLocation(int x, int y)
    {
        setPosition(x, y);
    }

    public final int getRight()
    {
        return x + (getWidth() - 1);
    }

    public final int getTop()
    {
        return y;
    }

    public final void setTopRight(int x, int y)
    {
        setPosition(x - (getWidth() - 1), y);
    }

    public final int getLeft()
    {
        return x;
    }

    public final int getBottom()
    {
        return y + (getHeight() - 1);
    }

    public final void setBottomLeft(int x, int y)
    {
        setPosition(x, y - (getHeight() - 1));
    }

    /**
     * Returns the same value as getRight and getRightBound; the bottom has the same trio in
     * getBottom, getBottomEdge and getBottomBound.
     */
    public final int getRightEdge()
    {
        return x + (getWidth() - 1);
    }

    public final int getBottomEdge()
    {
        return y + (getHeight() - 1);
    }

    public final void setBottomRight(int x, int y)
    {
        setPosition(x - (getWidth() - 1), y - (getHeight() - 1));
    }

    public final int getCenterXEdge()
    {
        return x + ((getWidth() / 2) - 1);
    }

    public final int getTopEdge()
    {
        return y;
    }

    public final void setTopCenter(int x, int y)
    {
        setPosition(x - ((getWidth() / 2) - 1), y);
    }

    public final int getCenterXBound()
    {
        return x + ((getWidth() / 2) - 1);
    }

    public final int getBottomBound()
    {
        return y + (getHeight() - 1);
    }

    public final void setBottomCenter(int x, int y)
    {
        setPosition(x - ((getWidth() / 2) - 1), y - (getHeight() - 1));
    }

    public final int getLeftEdge()
    {
        return x;
    }

    public final int getCenterYEdge()
    {
        return y + ((getHeight() / 2) - 1);
    }

    public final void setLeftMiddle(int x, int y)
    {
        setPosition(x, y - ((getHeight() / 2) - 1));
    }

    public final int getRightBound()
    {
        return x + (getWidth() - 1);
    }

    public final int getCenterYBound()
    {
        return y + ((getHeight() / 2) - 1);
    }

    public final void setRightMiddle(int x, int y)
    {
        setPosition(x - (getWidth() - 1), y - ((getHeight() / 2) - 1));
    }

    /**
     * Region coordinates are relative to the box's top-left corner, and the implementations check
     * them against getWidth and getHeight.
     */
    public abstract void paintRegion(Graphics graphics, int drawingRegionX,
        int drawingRegionY, int drawingRegionWidth, int drawingRegionHeight)
        throws Exception;

    /**
     * Moves the box relative to where it is, unlike setPosition, which replaces the position; x
     * and y may become negative.
     */
    public void translate(int offsetX, int offsetY)
    {
        x += offsetX;
        y += offsetY;
    }
}
