import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListView
{
	public static class Item
    {
        public Image icon = null;

        public String text = null;

        public Image selectedIcon = null;
    }

    private int originX = 0;

    private int originY = 0;

    private Image fontImage = null;

    private int glyphWidth = 0;

    private int glyphHeight = 0;

    private char[] charSet = null;

    private int width = 0;

    private int height = 0;

    private int letterSpacing = 0;

    private int spaceWidth = 0;

    private int lineSpacing = 0;

    private int cursorX = 0;

    private int cursorY = 0;

    private int[][] glyphOffsets = null;

    private int[] savedClip = new int[4];

    private Item headerItem = null;

    public int selectedIndex = -1;

    private Item selectedItem = null;

    // 100 = left, 101 = centred, any other value = right
    private int alignment = 101;

    private int firstVisible = 0;

    private Vector items = new Vector();

    private Vector visibleItems = new Vector();

    private Image itemIcon = null;

    private String itemText = null;

    private Image selectedIcon = null;

    private int drawX = 0;

    private int drawY = 0;

    private int padding = 2;

    private int savedColor = 0;

    private int dividerHeight = 1;

    private int dividerColor = 0x000000;

    private int selectedColor = 0x57779D;

    public int overflowCount = 0;

    private int visibleRows = 0;

    private int[] savedClipBuf = new int[4];

    public ListView(Image imageResource, int glyphWidth, int glyphHeight,
        char[] charSet, int letterSpacing, int spaceWidth, int lineSpacing,
        int width, int height) throws Exception
    {
        if (charSet!=null && imageResource!=null) {
        	
            if ((imageResource.getWidth() % glyphWidth) != 0) {
                throw new IllegalArgumentException();
            }

            if ((imageResource.getHeight() % glyphHeight) != 0) {
                throw new IllegalArgumentException();
            }

            if ((letterSpacing < 0) || (spaceWidth < 0) || (lineSpacing < 0)) {
                throw new IllegalArgumentException();
            }

            if ((glyphWidth < letterSpacing) || (glyphWidth < spaceWidth) ||
                (glyphHeight < lineSpacing))
            {
                throw new IllegalArgumentException();
            }

            if ((width < glyphWidth) || (height < glyphHeight)) {
                throw new IllegalArgumentException();
            }
        } else
            throw new NullPointerException();

        fontImage = imageResource;
        this.glyphWidth = glyphWidth;
        this.glyphHeight = glyphHeight;
        this.charSet = charSet;
        this.letterSpacing = letterSpacing;
        this.spaceWidth = spaceWidth;
        this.lineSpacing = lineSpacing;
        this.width = width;
        this.height = height;

        int numberOfRows = imageResource.getHeight() / glyphHeight;
        int numberOfColumns = imageResource.getWidth() / glyphWidth;
        int index = 0;
        glyphOffsets = new int[numberOfColumns * numberOfRows][2];

        for (int row = 0; row < numberOfRows; row++) {
        	
            for (int column = 0; column < numberOfColumns; column++) {
            	
                glyphOffsets[index][0] = glyphWidth * column;
                glyphOffsets[index][1] = glyphHeight * row;
                index++;
            }
        }

        headerItem = new ListView.Item();
    }

    public final void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }

    private Image getHeaderIcon()
    {
        return headerItem.icon;
    }

    private String getHeaderText()
    {
        return headerItem.text;
    }

    public final void setHeaderText(String headerText)
    {
        headerItem.text = headerText;
        selectIndex(selectedIndex);
    }

    private int measureText(String text)
    {
        int lineWidth = 0;
        int stringWidth = 0;

        if ((text == null) || (text.length() == 0)) {
            return 0;
        }

        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) == '\n') {
                lineWidth = 0;
            } else {
                
	                if (text.charAt(index) == ' ') {
	                    lineWidth += spaceWidth;
	                } else {
                    lineWidth += (glyphWidth + letterSpacing);
	                }
            }

            stringWidth = (lineWidth > stringWidth) ? lineWidth
                                                    : stringWidth;
        }

        stringWidth = (text.charAt(text.length() - 1) == ' ') ? stringWidth
                                                              : (stringWidth -
        letterSpacing);

        return (stringWidth >= 0) ? stringWidth : 0;
    }

    private int indexOfChar(char character)
    {
        for (int index = 0; index < charSet.length; index++) {
            if (charSet[index] == character) {
                return index;
            }
        }

        return -1;
    }

    public final void addItem(String label)
    {
        items.addElement(new ListView.Item() {
                {
                    text = label;
                }
            });
        selectIndex(selectedIndex);
    }

    public final void clear()
    {
        items.removeAllElements();
        visibleItems.removeAllElements();
        selectIndex(selectedIndex);
    }

    public final void selectIndex(int index)
    {
        if (getItemCount() == 0) {
            selectedIndex = -1;
            selectedItem = null;
            firstVisible = 0;
            visibleRows = 0;
            visibleItems.removeAllElements();
            overflowCount = 0;

            return;
        }

        if (index < 0) {
        	
            selectedIndex = 0;
        } else if (index > (items.size() - 1)) {
        	
            selectedIndex = (getItemCount() != 0)
                ? (getItemCount() - 1) : 0;
        } else {
            selectedIndex = index;
        }

        if (getItemCount() != 0) {
        	
            selectedItem = (ListView.Item) items.elementAt(selectedIndex);
        }

        drawX = originX;
        drawY = originY + padding;

        if ((getHeaderText() != null) || (getHeaderIcon() != null)) {
        	
            drawY += (glyphHeight + lineSpacing) + dividerHeight +
                lineSpacing;
        }

        visibleRows = ((originY + height) - lineSpacing - padding - drawY) / (glyphHeight +
                lineSpacing);

        if ((selectedIndex < firstVisible) ||
                (selectedIndex > ((visibleRows + firstVisible) - 1))) {
        	
            firstVisible = (selectedIndex > (visibleRows - 1))
                ? (selectedIndex - (visibleRows - 1)) : 0;
        }

        if (visibleItems.size() != 0) {
            visibleItems.removeAllElements();
        }

        for (int currentItem = firstVisible;
                currentItem <
                ((visibleRows + firstVisible > items.size()) ? items.size()
                                                  : visibleRows + firstVisible);
                currentItem++)
        {
            visibleItems.addElement(items.elementAt(currentItem));
        }

        overflowCount = 0;

        if (items.size() > visibleRows) {
            overflowCount = items.size() - visibleRows;
        }
    }

    public final String getSelectedText()
    {
        return (selectedItem != null) ? selectedItem.text : null;
    }

    public final int getItemCount()
    {
        return items.size();
    }

    public final void setDivider(int width, int color)
    {
        dividerHeight = width;
        dividerColor = color;
        selectIndex(selectedIndex);
    }

    private void drawItem(Graphics graphics, ListView.Item item, int yOffset)
    {
        if (item == null) {
            return;
        }

        itemIcon = item.icon;
        itemText = item.text;
        selectedIcon = item.selectedIcon;

        if (alignment == 100) {
        	
            drawX = originX + padding;
        } else if (alignment == 101) {
        	
            drawX = ((originX + (width / 2)) -
                (((itemIcon != null) ? (itemIcon.getWidth() + padding) : 0) +
                ((itemText != null) ? measureText(itemText) : 0)) / 2);
        } else {
        	
            drawX = (((originX + width) - padding) -
                (((itemIcon != null) ? (itemIcon.getWidth() + padding) : 0) +
                ((itemText != null) ? measureText(itemText) : 0)));
        }

        if (item == selectedItem) {
            savedColor = graphics.getColor();
            graphics.setColor(selectedColor);
            savedClipBuf[0] = graphics.getClipX();
            savedClipBuf[1] = graphics.getClipY();
            savedClipBuf[2] = graphics.getClipWidth();
            savedClipBuf[3] = graphics.getClipHeight();
            graphics.setClip(originX, yOffset - (lineSpacing / 2), width,
                glyphHeight + lineSpacing);
            graphics.fillRect(originX, yOffset - (lineSpacing / 2), width,
                glyphHeight + lineSpacing);
            graphics.setClip(savedClipBuf[0], savedClipBuf[1], savedClipBuf[2],
                savedClipBuf[3]);
            graphics.setColor(savedColor);
        }

        savedClipBuf[0] = graphics.getClipX();
        savedClipBuf[1] = graphics.getClipY();
        savedClipBuf[2] = graphics.getClipWidth();
        savedClipBuf[3] = graphics.getClipHeight();
        graphics.setClip(drawX, yOffset, glyphWidth, glyphHeight);

        if ((item == selectedItem) && (selectedIcon != null)) {
            graphics.drawImage(selectedIcon, drawX, yOffset, 0);
        } else if (itemIcon != null) {
            graphics.drawImage(itemIcon, drawX, yOffset, 0);
        }

        graphics.setClip(savedClipBuf[0], savedClipBuf[1], savedClipBuf[2],
            savedClipBuf[3]);

        if (itemText != null) {
            if (((item == selectedItem) && (selectedIcon != null))) {
                drawText(graphics,
                    (selectedIcon != null)
                    ? ((drawX + selectedIcon.getWidth()) + padding) : drawX,
                    yOffset, itemText);
            } else {
                drawText(graphics,
                    (itemIcon != null) ? ((drawX + itemIcon.getWidth()) + padding)
                                           : drawX, yOffset, itemText);
            }
        }
    }

    private void drawGlyph(Graphics graphics, int xOffset, int yOffset,
        int charIndex, boolean fullHeight)
    {
        if (charIndex < 0) {
            return;
        }

        savedClip[0] = graphics.getClipX();
        savedClip[1] = graphics.getClipY();
        savedClip[2] = graphics.getClipWidth();
        savedClip[3] = graphics.getClipHeight();

        graphics.setClip(xOffset,
            fullHeight ? yOffset : ((yOffset < 0) ? 0 : yOffset), glyphWidth,
            fullHeight ? glyphHeight
                           : ((yOffset < 0)
                ? (glyphHeight + yOffset)
                                 : (((glyphHeight + yOffset) < height)
            ? glyphHeight : (height - yOffset))));
        graphics.drawImage(fontImage,
            xOffset - glyphOffsets[charIndex][0],
            yOffset - glyphOffsets[charIndex][1],
            0);
        graphics.setClip(savedClip[0], savedClip[1], savedClip[2],
            savedClip[3]);
    }

    private void drawText(Graphics graphics, int x, int y, String text)
    {
        cursorX = 0;
        cursorY = 0;
        graphics.translate(x, y);

        for (int index = 0; index < text.length(); index++) {
            char gridChar = '\u0000';

            if ((gridChar = text.charAt(index)) == '\n') {
                cursorX = 0;
                cursorY += glyphHeight + lineSpacing;
            } else if (gridChar == ' ') {
                cursorX += (indexOfChar(gridChar) < 0) ? spaceWidth
                                                       : (glyphWidth +
                    letterSpacing);
            } else {
                if ((cursorY > -glyphHeight) && (cursorY < height)) {
                    drawGlyph(graphics, cursorX, cursorY,
                        indexOfChar(gridChar), true);
                }

                cursorX += (glyphWidth + letterSpacing);
            }
        }

        graphics.translate(-x, -y);
    }

    public final void paint(Graphics graphics)
    {
        drawX = originX;
        drawY = originY + padding;

        if ((getHeaderIcon() != null) || (getHeaderText() != null)) {
            drawItem(graphics, headerItem, drawY);
            drawY += (glyphHeight + lineSpacing) + dividerHeight;
            savedColor = graphics.getColor();
            graphics.setColor(dividerColor);
            graphics.fillRect(originX, drawY - 1, width, dividerHeight);
            graphics.setColor(savedColor);
            drawY += lineSpacing;
        }

        if (visibleItems != null) {
            for (int index = 0; index < visibleItems.size(); index++) {
                drawItem(graphics, (ListView.Item) visibleItems.elementAt(index),
                    drawY);
                drawY += glyphHeight +
                    ((index != (visibleItems.size() - 1)) ? lineSpacing : 0);
            }
        }
    }
}
