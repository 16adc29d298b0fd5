import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class for multiline image text input
 * 
 */
public final class ImageTextInput {

	// Viewport top left corner
	private int originX = 0;
	private int originY = 0;

	// Character image
	private Image image = null;

	// Character cell size in pixels
	private int cellWidth = 0;
	public int cellHeight = 0;

	// Currently shown portion
	private int scrollOffset = 0;

	// Max scroll value
	private int maxScroll = 0;

	// Character scan order
	private char[] charset = null;

	// Viewport size
	public int boxWidth = 0;
	public int boxHeight = 0;

	// Character spacing
	private int charSpacing = 0;

	// Space character width
	private int spaceWidth = 0;

	// Line spacing
	private int lineSpacing = 0;

	// Contained text
	public String text = "";
	/**
	 * Copy of text with the wrap breaks inserted; paint walks this, not text.
	 */
	private StringBuffer wrappedText = null;

	// Current key character
	private char currentChar = ' ';

	// Case mode: 101 for uppercase, 100 for lowercase
	public int caseMode = 101;

	// Border colour
	private int borderColor = 0x00000000;

	// Fill colour
	private int fillColor = 0x00FFFFFF;

	// Key input variables
	private int lastKey = 0;
	private int cycleIndex = 0;
	/**
	 * Zero makes the next press count as a fresh press rather than a cycle step.
	 */
	private long lastKeyTime = 0;

	// Set key 1 mapping
	private char[] key1Chars = new char[] { '1' };

	// Set key 2 mapping
	private char[] key2Chars = new char[] { 'a', 'b', 'c', '2' };

	// Set key 3 mapping
	private char[] key3Chars = new char[] { 'd', 'e', 'f', '3' };

	// Set key 4 mapping
	private char[] key4Chars = new char[] { 'g', 'h', 'i', '4' };

	// Set key 5 mapping
	private char[] key5Chars = new char[] { 'j', 'k', 'l', '5' };

	// Set key 6 mapping
	private char[] key6Chars = new char[] { 'm', 'n', 'o', '6' };

	// Set key 7 mapping
	private char[] key7Chars = new char[] { 'p', 'q', 'r', 's', '7' };

	// Set key 8 mapping
	private char[] key8Chars = new char[] { 't', 'u', 'v', '8' };

	// Set key 9 mapping
	private char[] key9Chars = new char[] { 'w', 'x', 'y', 'z', '9' };

	// Set key 0 mapping
	private char[] key0Chars = new char[] { '0' };

	// Set symbols
	private char[] symbolChars = new char[] { '+', '-', '*', '/', '%', '=', '&', '$', '#', '<', '>', '(', ')', '?', '!', ';', ':', '\'', '"', '@', ',', '.' };

	// For cursor drawing
	private boolean cursorVisible = false;
	private int cursorColor = 0;
	private long lastBlinkTime = 0;
	private int cursorX = 0;
	private int cursorY = 0;

	// Precalculated character cell offsets
	private int[][] cellOffsets = null;

	// Graphics state save buffer
	private int[] savedClip = new int[4];

	// Constructor
	public ImageTextInput(Image image, int cellWidth, int cellHeight, char[] charset, int charSpacing, int spaceWidth, int lineSpacing, int boxWidth, int boxHeight) throws Exception {
		// A zero cellWidth or cellHeight makes the modulo below throw ArithmeticException.
		if ((charset == null) || (image == null))
			throw new NullPointerException();
		else if (image.getWidth() % cellWidth != 0)
			throw new IllegalArgumentException();
		else if (image.getHeight() % cellHeight != 0)
			throw new IllegalArgumentException();
		else if ((charSpacing < 0) || (spaceWidth < 0) || (lineSpacing < 0))
			throw new IllegalArgumentException();
		else if ((cellWidth < charSpacing) || (cellWidth < spaceWidth) || (cellHeight < lineSpacing))
			throw new IllegalArgumentException();
		else if ((boxWidth < cellWidth) || (boxHeight < cellHeight))
			throw new IllegalArgumentException();

		this.image = image;

		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;

		// The array itself is kept, so later changes to it change which cell a character maps to.
		this.charset = charset;

		this.charSpacing = charSpacing;
		this.spaceWidth = spaceWidth;
		this.lineSpacing = lineSpacing;

		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;

		// Calculate character cell offsets
		int rows = image.getHeight() / cellHeight;
		int cols = image.getWidth() / cellWidth;
		// Cells are numbered row by row, so cell i matches charset[i]. Example: a 64x16 image with
		// 8x8 cells has 8 columns, and index 9 sits at (8, 8).
		cellOffsets = new int[cols * rows][2];
		int index = 0;
		for (int row = 0; row < rows; row++)
			for (int col = 0; col < cols; col++) {
				cellOffsets[index][0] = col * cellWidth;
				cellOffsets[index][1] = row * cellHeight;
				index++;
			}
	}

	// Set the box position
	public final void setPosition(int originX, int originY) {
		this.originX = originX;
		this.originY = originY;
	}

	// Update scroll offset value, validate it
	private void setScrollOffset(int scrollOffset) {
		if (scrollOffset < 0) this.scrollOffset = 0;
		else if (scrollOffset > maxScroll) this.scrollOffset = maxScroll;
		else this.scrollOffset = scrollOffset;
	}

	// Simplified text input
	public final void setText(String text) {
		// Use this rather than assigning the public field, so wrappedText and maxScroll stay in
		// step with text.
		this.text = text;
		wrapText(text);
	}

	// Find out where in the charmap a character is
	private int indexOf(char c) {
		// The first match wins for duplicates. An absent character gives -1, which drawChar skips,
		// so it still takes a cell but draws nothing.
		for (int i = 0; i < charset.length; i++) {
			if (charset[i] == c) return i;
		}
		return -1;
	}

	/*
	* Text wrapping code
	* It results in two things: wrapped text (obviously) and correct value of maximum possible scroll offset
	*/
	private void wrapText(String text) {
		// Empty input leaves wrappedText null and nothing to scroll; paint checks text the same way
		// before it reads wrappedText.
		if ((text == null) || (text.length() == 0)) {
			wrappedText = null;
			maxScroll = 0;
			scrollOffset = 0;
			return;
		}
		char currChar = 0;
		int x = 0;
		int y = 0;
		int lastSpaceX = 0;
		wrappedText = new StringBuffer();

		for (int i = 0; i < text.length(); i++) {
			currChar = text.charAt(i);
			if (currChar == '\n') { // If the character is newline, reset positions and space
				x = 0;
				lastSpaceX = 0;
				y += cellHeight + lineSpacing;
			} else if (currChar == ' ') { // If the character is space, adjust horizontal position and save space location
				// A space is a narrow gap only when the charset has no glyph for it; otherwise it
				// takes a full cell. This must match the same rule in paint, or wrapping and
				// drawing disagree.
				x += (indexOf(currChar) < 0) ? spaceWidth : cellWidth + charSpacing;
				lastSpaceX = x;
			} else // For regular characters, just adjust the horizontal position
				x += cellWidth + charSpacing;
			wrappedText.append(currChar); // Always append character
			// Fit test on the last pixel column. x includes the spacing after the glyph, so that
			// spacing is taken off first. Example: cellWidth 8, charSpacing 1, boxWidth 40. The
			// fifth glyph gives x = 45 and 45 - 1 - 1 = 43 > 39, so it wraps. The fourth gives 34,
			// which fits.
			if (x - ((currChar == ' ') ? 0 : charSpacing) - 1 > boxWidth - 1) { // If character doesn't fit
				if (lastSpaceX > 0) { // If there was space, replace it with newline, resize horizontal position
					// lastSpaceX > 0 means a space was seen on the current line, so the last space
					// in the buffer is on this line. It becomes the break, and x keeps only the
					// width of the characters after it.
					wrappedText.setCharAt(wrappedText.toString().lastIndexOf(' '), '\n');
					x -= lastSpaceX;
				} else { // Possibly cut through a word, resize horizontal position
					// With no space to break at, the break goes in front of the character just
					// appended, and that character starts the new line one cell wide.
					wrappedText.insert(wrappedText.length() - 1, '\n');
					x = cellWidth + charSpacing;
				}
				y += cellHeight + lineSpacing; // Always adjust y and reset lastSpaceX
				lastSpaceX = 0;
			}
			// Recomputed after every character from the line's top y. Example: cellHeight 10,
			// lineSpacing 2, boxHeight 30, third break at y = 36 gives maxScroll 36 + 10 - 30 =
			// 16.
			maxScroll = (y + cellHeight > boxHeight) ? y + cellHeight - boxHeight : 0; // Calculate max scroll
		}
	}

	// Key handler
	public final void handleKey(int keyCode) {
		// When another key is pressed
		if (lastKey != keyCode) {
			// Drop cycle
			cycleIndex = 0;
			// Drop key time
			lastKeyTime = 0;
		}
		// A press of the same key within 1000 ms replaces the last character with the next one in
		// that key's cycle, wrapping to the start. Otherwise the first character of the cycle is
		// appended. Example: key 2 pressed quickly four times gives a, b, c, then 2 in the same
		// position. Any other key, including #, clears lastKeyTime, so the next digit always
		// appends.
		switch (keyCode) {
			// Only toggles case; no character is added. Digits and symbols are unchanged by either
			// case.
			case Canvas.KEY_POUND:
				caseMode = (caseMode == 101) ? 100 : 101;
				break;
			// This cycle has one entry, so a quick repeat replaces '1' with '1'. Two in a row need
			// a pause of at least a second.
			case Canvas.KEY_NUM1:
				if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
					// Update cycle
					cycleIndex = (cycleIndex < key1Chars.length - 1) ? cycleIndex + 1 : 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key1Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key1Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text.substring(0, text.length() - 1) + String.valueOf(currentChar));
				} else {
					// Reset cycle
					cycleIndex = 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key1Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key1Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text + String.valueOf(currentChar));
				}
				// Update time
				lastKeyTime = System.currentTimeMillis();
				// Keep view locked on cursor position
				setScrollOffset(maxScroll);
				// After each edit the view jumps to the bottom so the newest line stays in the
				// box.
				break;
			case Canvas.KEY_NUM2:
				if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
					// Update cycle
					cycleIndex = (cycleIndex < key2Chars.length - 1) ? cycleIndex + 1 : 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key2Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key2Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text.substring(0, text.length() - 1) + String.valueOf(currentChar));
				} else {
					// Reset cycle
					cycleIndex = 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key2Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key2Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text + String.valueOf(currentChar));
				}
				// Update time
				lastKeyTime = System.currentTimeMillis();
				// Keep view locked on cursor position
				setScrollOffset(maxScroll);
				break;
			case Canvas.KEY_NUM3:
				if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
					// Update cycle
					cycleIndex = (cycleIndex < key3Chars.length - 1) ? cycleIndex + 1 : 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key3Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key3Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text.substring(0, text.length() - 1) + String.valueOf(currentChar));
				} else {
					// Reset cycle
					cycleIndex = 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key3Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key3Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text + String.valueOf(currentChar));
				}
				// Update time
				lastKeyTime = System.currentTimeMillis();
				// Keep view locked on cursor position
				setScrollOffset(maxScroll);
				break;
			case Canvas.KEY_NUM4:
				if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
					// Update cycle
					cycleIndex = (cycleIndex < key4Chars.length - 1) ? cycleIndex + 1 : 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key4Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key4Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text.substring(0, text.length() - 1) + String.valueOf(currentChar));
				} else {
					// Reset cycle
					cycleIndex = 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key4Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key4Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text + String.valueOf(currentChar));
				}
				// Update time
				lastKeyTime = System.currentTimeMillis();
				// Keep view locked on cursor position
				setScrollOffset(maxScroll);
				break;
			case Canvas.KEY_NUM5:
				if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
					// Update cycle
					cycleIndex = (cycleIndex < key5Chars.length - 1) ? cycleIndex + 1 : 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key5Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key5Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text.substring(0, text.length() - 1) + String.valueOf(currentChar));
				} else {
					// Reset cycle
					cycleIndex = 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key5Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key5Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text + String.valueOf(currentChar));
				}
				// Update time
				lastKeyTime = System.currentTimeMillis();
				// Keep view locked on cursor position
				setScrollOffset(maxScroll);
				break;
			case Canvas.KEY_NUM6:
				if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
					// Update cycle
					cycleIndex = (cycleIndex < key6Chars.length - 1) ? cycleIndex + 1 : 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key6Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key6Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text.substring(0, text.length() - 1) + String.valueOf(currentChar));
				} else {
					// Reset cycle
					cycleIndex = 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key6Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key6Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text + String.valueOf(currentChar));
				}
				// Update time
				lastKeyTime = System.currentTimeMillis();
				// Keep view locked on cursor position
				setScrollOffset(maxScroll);
				break;
			case Canvas.KEY_NUM7:
				if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
					// Update cycle
					cycleIndex = (cycleIndex < key7Chars.length - 1) ? cycleIndex + 1 : 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key7Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key7Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text.substring(0, text.length() - 1) + String.valueOf(currentChar));
				} else {
					// Reset cycle
					cycleIndex = 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key7Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key7Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text + String.valueOf(currentChar));
				}
				// Update time
				lastKeyTime = System.currentTimeMillis();
				// Keep view locked on cursor position
				setScrollOffset(maxScroll);
				break;
			case Canvas.KEY_NUM8:
				if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
					// Update cycle
					cycleIndex = (cycleIndex < key8Chars.length - 1) ? cycleIndex + 1 : 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key8Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key8Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text.substring(0, text.length() - 1) + String.valueOf(currentChar));
				} else {
					// Reset cycle
					cycleIndex = 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key8Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key8Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text + String.valueOf(currentChar));
				}
				// Update time
				lastKeyTime = System.currentTimeMillis();
				// Keep view locked on cursor position
				setScrollOffset(maxScroll);
				break;
			case Canvas.KEY_NUM9:
				if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
					// Update cycle
					cycleIndex = (cycleIndex < key9Chars.length - 1) ? cycleIndex + 1 : 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key9Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key9Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text.substring(0, text.length() - 1) + String.valueOf(currentChar));
				} else {
					// Reset cycle
					cycleIndex = 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key9Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key9Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text + String.valueOf(currentChar));
				}
				// Update time
				lastKeyTime = System.currentTimeMillis();
				// Keep view locked on cursor position
				setScrollOffset(maxScroll);
				break;
			case Canvas.KEY_STAR:
				if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
					// Update cycle
					cycleIndex = (cycleIndex < symbolChars.length - 1) ? cycleIndex + 1 : 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(symbolChars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(symbolChars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text.substring(0, text.length() - 1) + String.valueOf(currentChar));
				} else {
					// Reset cycle
					cycleIndex = 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(symbolChars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(symbolChars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text + String.valueOf(currentChar));
				}
				// Update time
				lastKeyTime = System.currentTimeMillis();
				// Keep view locked on cursor position
				setScrollOffset(maxScroll);
				break;
			case Canvas.KEY_NUM0:
				if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
					// Update cycle
					cycleIndex = (cycleIndex < key0Chars.length - 1) ? cycleIndex + 1 : 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key0Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key0Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text.substring(0, text.length() - 1) + String.valueOf(currentChar));
				} else {
					// Reset cycle
					cycleIndex = 0;
					// Update current character
					if (caseMode == 101)
						currentChar = Character.toUpperCase(key0Chars[cycleIndex]);
					else
						currentChar = Character.toLowerCase(key0Chars[cycleIndex]);
					// Update text
					if (text == null)
						setText(String.valueOf(currentChar));
					else if (text.length() == 0)
						setText(String.valueOf(currentChar));
					else
						setText(text + String.valueOf(currentChar));
				}
				// Update time
				lastKeyTime = System.currentTimeMillis();
				// Keep view locked on cursor position
				setScrollOffset(maxScroll);
				break;
			default:
				break;
		}
		// Update last pressed key
		lastKey = keyCode;
	}

	// Draw a single character cell, clipped to the box unless fullCell is set
	private void drawChar(Graphics g, int x, int y, int index, boolean fullCell) {
		// -1 comes from indexOf for characters missing from the charset.
		if (index < 0) return;
		int scissorY = 0;
		int scissorHeight = 0;
		// The caller's clip is restored afterwards, so narrowing it for one cell does not affect
		// later drawing.
		savedClip[0] = g.getClipX();
		savedClip[1] = g.getClipY();
		savedClip[2] = g.getClipWidth();
		savedClip[3] = g.getClipHeight();
		if (fullCell) {
			scissorY = y;
			scissorHeight = cellHeight;
		} else {
			scissorY = (y < 0) ? 0 : y;
			// Clips the cell to the box rows 0 to boxHeight. Example: cellHeight 10, boxHeight 30.
			// y = -4 draws rows 0 to 5, and y = 25 draws 5 rows.
			scissorHeight = (y < 0) ? y + cellHeight : (y + cellHeight < boxHeight) ? cellHeight : boxHeight - y;
		}
		g.setClip(x, scissorY, cellWidth, scissorHeight);
		// The whole sheet is shifted so the chosen cell lands at (x, y), and the clip hides the
		// rest. Anchor 0 is taken as top-left.
		g.drawImage(image, x - cellOffsets[index][0], y - cellOffsets[index][1], 0);
		g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
	}

	// Drawing method
	public final void paint(Graphics g) {
		// Draw border background
		g.setColor(fillColor);
		// Fill reaches one pixel outside the box. drawRect spans width + 1 pixels, so the border
		// runs from originX - 2 to originX + boxWidth + 1, just around the fill.
		g.fillRect(originX - 1, originY - 1, boxWidth + 2, boxHeight + 2);
		// Draw border
		g.setColor(borderColor);
		g.drawRect(originX - 2, originY - 2, boxWidth + 3, boxHeight + 3);
		// Draw text
		cursorX = 0;
		// Lines scrolled past lie at negative y. After the loop cursorX and cursorY hold the
		// position after the last character, which is where the caret goes.
		cursorY = -scrollOffset;
		char currChar = 0;
		// Text is laid out relative to the box; the translation is undone at the end of paint.
		g.translate(originX, originY);
		if ((text != null) && (text.length() != 0)) {
			for (int i = 0; i < wrappedText.length(); i++) {
				currChar = wrappedText.charAt(i);
				if (currChar == '\n') {
					cursorX = 0;
					cursorY += cellHeight + lineSpacing;
				} else if (currChar == ' ') {
					cursorX += (indexOf(currChar) < 0) ? spaceWidth : cellWidth + charSpacing;
				} else {
					// Skips glyphs wholly above or below the box; partly visible ones are clipped
					// in drawChar.
					if ((cursorY > -cellHeight) && (cursorY < boxHeight))
						drawChar(g, cursorX, cursorY, indexOf(currChar), false);
					cursorX += cellWidth + charSpacing;
				}
			}
		}
		// Update cursor status
		if (System.currentTimeMillis() - lastBlinkTime > 500) {
			// The flag flips once more than 500 ms have passed, and the caret shows while it is set.
			cursorVisible = !cursorVisible;
			lastBlinkTime = System.currentTimeMillis();
		}
		if (cursorVisible) {
			// Draw cursor
			g.setColor(cursorColor);
			// drawLine includes both ends, so the caret is cellHeight pixels tall.
			g.drawLine(cursorX, cursorY, cursorX, cursorY + cellHeight - 1);
		}
		g.translate(-originX, -originY);
	}

}
