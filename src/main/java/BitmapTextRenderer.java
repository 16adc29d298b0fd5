import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapTextRenderer {
  // Current text position.
  public int originX = 0, originY = 0;
  // Bitmap font image holding all the glyphs.
  private Image fontImage = null;
  // Single glyph image size.
  private int glyphWidth = 0;
  public int glyphHeight = 0;
  // Text rendering offset along Y axis, changing this parameter enables text scrolling.
  public int scrollY = 0, maxScrollY = 0;

  // ASCII characters mapping to font glyphs.
  private char charset[] = null;

  // Required maximum text width and height to be set up at entry, 
  // used for text wrapping.
  private int wrapWidth, viewHeight = 0;
  // Horizontal space in pixels between the glyphs.
  private int letterSpacing = 0;
  // Width of space character, not stored in the font image.
  private int spaceWidth = 0;
  // Vertical space in pixels between the text lines.
  public int lineSpacing = 0;
  // Text data, line breaks should be marked with \n character. 
  public String text = "";

  // Formatted text buffer for drawing functionality.
  private StringBuffer layoutBuffer = null;
  // Two helper variables for text formatting.
  private int cursorX, cursorY = 0;
  // Glyphs coordinates on the font image.
  private int[][] glyphCoords = null;
  // Temporary store array for the clipping rect.
  private int[] savedClip = new int[4];

  // Glyphs on the font image should be placed in the same line in the same order 
  // as characters in the words list from left to right; alternatively, new lines are allowed,
  // just make sure glyphs sequence on the first line corresponds to the same ASCII chars sequence from the words list, 
  // and glyphs sequence on the second line corresponds to the ASCII chars sequence after the first words, etc; 
  // fontGlyphWidth, fontGlyphHeight parameters are required to determine text coordinates on the font image.
  public BitmapTextRenderer(Image fontImage, int fontGlyphWidth, int fontGlyphHeight, char[] _charset, 
                            int _letterSpacing, int _spaceWidth, int _lineSpacing, int _wrapWidth, int _viewHeight) throws Exception {
    if (_charset == null || fontImage == null) throw new NullPointerException();
    else if (fontImage.getWidth() % fontGlyphWidth != 0) throw new IllegalArgumentException();
    else if (fontImage.getHeight() % fontGlyphHeight != 0) throw new IllegalArgumentException();
    else if (_letterSpacing < 0 || _spaceWidth < 0 || _lineSpacing < 0) throw new IllegalArgumentException();
    else if (fontGlyphWidth < _letterSpacing || fontGlyphWidth < _spaceWidth || fontGlyphHeight < _lineSpacing) throw new IllegalArgumentException();
    else if (_wrapWidth < fontGlyphWidth || _viewHeight < fontGlyphHeight) throw new IllegalArgumentException();
    // Initialize the object's fields.
    this.fontImage = fontImage;
    this.glyphWidth = fontGlyphWidth;
    this.glyphHeight = fontGlyphHeight;
    charset = _charset;
    letterSpacing = _letterSpacing;
    spaceWidth = _spaceWidth;
    lineSpacing = _lineSpacing;
    wrapWidth = _wrapWidth;
    viewHeight = _viewHeight;
    // Calculate glyphs coordinates on the font image.
    int rowsContained = fontImage.getHeight() / fontGlyphHeight, columnsContained = fontImage.getWidth() / fontGlyphWidth;
    // The cell index equals the charset index, so charset order must follow the image left to
    // right, then top to bottom.
    glyphCoords = new int[rowsContained * columnsContained][2];
    // Express glyphs from a 2D matrix into a 1D vector.
    int glyphIndex = 0;
    for (int row = 0; row < rowsContained; row++) {
      for (int column = 0; column < columnsContained; column++) {
        glyphCoords[glyphIndex][0] = column * fontGlyphWidth;
        glyphCoords[glyphIndex][1] = row * fontGlyphHeight;
        glyphIndex++;
      }
    }
  }

  // Change the drawing origin, the picture's left top corner will be rendered relative to this origin point.
  public final void setOrigin(int _originX, int _originY) {
    originX = _originX;
    originY = _originY;
  }

  // Change the text position along Y axis, enables scrolling.
  public final void setScrollY(int y) { 
    // Clamps the offset to 0..maxScrollY, so set the text before scrolling.
    if (y < 0) scrollY = 0;
    else if (y > maxScrollY) scrollY = maxScrollY;
    else scrollY = y;
  }

  // Change the text value.
  public final void setText(String newText) {
    text = newText;
    // layoutBuffer is built only here, so setText must run before paint.
    layoutText(newText);
  }

  // Get the text width in pixels.
  public final int getTextWidth(String theText) {
    int nowLineWidth = 0, allLinesWidth = 0;
    if (theText == null || theText.length() == 0) return allLinesWidth;
    else for (int i = 0; i < theText.length(); i++) {
      if (theText.charAt(i) == '\n') nowLineWidth = 0;
      else if (theText.charAt(i) == ' ') nowLineWidth += spaceWidth;
      else nowLineWidth += glyphWidth + letterSpacing;
      // Keeps the widest line, because each '\n' resets the running width.
      allLinesWidth = nowLineWidth > allLinesWidth ? nowLineWidth : allLinesWidth;
    }
    int textWidth;
    // Unless the last character is a space, subtract the trailing letter spacing, otherwise image width will be out of bounds.
    textWidth = theText.charAt(theText.length() - 1) == ' ' ? allLinesWidth : allLinesWidth - letterSpacing;
    return textWidth < 0 ? 0 : textWidth;
  }

  // Get the text height in pixels.
  public final int getTextHeight(String theText) {
    int textHeight = 0;
    if (theText == null || theText.length() == 0) return textHeight;
    else for (int i = 0; i < theText.length(); i++)
      if (theText.charAt(i) == '\n') 
        textHeight += glyphHeight + lineSpacing;
    // Each '\n' adds a line step, and the last line adds only glyphHeight. Example with glyph 10
    // and spacing 2: two breaks give 2 * 12 + 10 = 34.
    return textHeight < 0 ? 0 : textHeight + glyphHeight;
  }

  // Get the character index.
  private int indexOfChar(char symbol) {
    for (int i = 0; i < charset.length; i++) 
      if (charset[i] == symbol) return i;
    return -1;
  }

  // Line breaker and text wrapper.
  private void layoutText(String str) {
    // Empty text leaves an empty layout with nothing to scroll.
    layoutBuffer = new StringBuffer();
    maxScrollY = 0;
    if (str == null || str == "") return;
    else {
      int nowLineWidth = 0, nowTextHeight = 0, lastWordWidth = 0;
      for (int i = 0; i < str.length(); i++) {
        char nowChar = str.charAt(i);
        if (nowChar == '\n') {
          nowLineWidth = lastWordWidth = 0;
          nowTextHeight += glyphHeight + lineSpacing;
        }
        // Remember the line width up to and including the last space.
        else if (nowChar == ' ') lastWordWidth = nowLineWidth += indexOfChar(nowChar) < 0 ? spaceWidth : glyphWidth + letterSpacing;
        else nowLineWidth += glyphWidth + letterSpacing;
        layoutBuffer.append(nowChar);
        // Subtract an extra letter spacing as it is not needed at the end of line, the line width is defined as glyph's x coordinate after drawing it.
        if (nowLineWidth - (nowChar == ' ' ? 0 : letterSpacing) - 1 > wrapWidth - 1) {
          if (lastWordWidth > 0) {
            // Turns the most recent space into a line break. The line then keeps only the width of
            // the word after that space, which moves down.
            layoutBuffer.setCharAt(layoutBuffer.toString().lastIndexOf(' '), '\n');
            nowLineWidth -= lastWordWidth;
          }
          else {
            // A word with no space to break at is split before its last glyph. The new line starts
            // with that single glyph's width.
            layoutBuffer.insert(layoutBuffer.length() - 1, '\n');
            nowLineWidth = glyphWidth + letterSpacing; // init with the size of previous broken glyph and its spacing
          }
          nowTextHeight += glyphHeight + lineSpacing;
          lastWordWidth = 0;
        }
        // Recomputed after every character, so it holds the final value after the loop. Example:
        // text 130 px tall in a 100 px view gives 30.
        maxScrollY = nowTextHeight + glyphHeight > viewHeight ? nowTextHeight + glyphHeight - viewHeight : 0;
      }
    }
  }

  private void drawGlyph(Graphics g, int drawX, int drawY, int glyphIndex, boolean ignoreViewport) {
    // Characters missing from the charset draw nothing, but callers still advance the cursor by a
    // full glyph.
    if (glyphIndex < 0) return;
    // Remember last clipping rect.
    savedClip[0] = g.getClipX();
    savedClip[1] = g.getClipY();
    savedClip[2] = g.getClipWidth();
    savedClip[3] = g.getClipHeight();
    // Draw current glyph clipped within the text limits.
    g.setClip(drawX, ignoreViewport ? drawY : drawY < 0 ? 0 : drawY, glyphWidth,
      ignoreViewport ? glyphHeight : drawY < 0 ? drawY + glyphHeight : drawY + glyphHeight < viewHeight ? glyphHeight : viewHeight - drawY
    );
    // Draws the whole font image shifted so the wanted glyph cell lands on (drawX, drawY), and the
    // clip shows only that cell. Example: a glyph stored at (16, 8) and drawn at (40, 20) places
    // the image at (24, 12).
    g.drawImage(fontImage, drawX - glyphCoords[glyphIndex][0], drawY - glyphCoords[glyphIndex][1], 0);
    // Restore previous clipping rect.
    g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
  }

  // Draw the stored text.
  public final void paint(Graphics g) {
    cursorX = 0;
    cursorY = -scrollY;
    // Offsets all drawing by the origin; the matching translate at the end restores the Graphics
    // state for the caller.
    g.translate(originX, originY);
    for (int i = 0; i < layoutBuffer.length(); i++) {
      char nowChar = layoutBuffer.charAt(i);
      if (nowChar == '\n') {
        cursorX = 0;
        cursorY += glyphHeight + lineSpacing;
      }
      else if (nowChar == ' ') 
        cursorX += indexOfChar(nowChar) < 0 ? spaceWidth : glyphWidth + letterSpacing;
      else {
        // Skips glyphs that lie entirely above or below the viewport.
        if (cursorY > - glyphHeight && cursorY < viewHeight) drawGlyph(g, cursorX, cursorY, indexOfChar(nowChar), false);
        cursorX += glyphWidth + letterSpacing;
      }
    }
    g.translate(-originX, -originY);
  }

  // Draw the given text once at a custom position, without wrapping, scrolling or the stored origin.
  public final void drawText(Graphics g, int originX, int originY, String text) {
    cursorX = 0;
    cursorY = 0;
    g.translate(originX, originY);
    for (int i = 0; i < text.length(); i++) {
      char nowChar = text.charAt(i);
      if (nowChar == '\n') {
        cursorX = 0;
        cursorY += glyphHeight + lineSpacing;
      }
      else if (nowChar == ' ') 
        cursorX += indexOfChar(nowChar) < 0 ? spaceWidth : glyphWidth + letterSpacing;
      else {
        // Glyphs are still culled by viewHeight here, even though their clip ignores it.
        if (cursorY > - glyphHeight && cursorY < viewHeight) drawGlyph(g, cursorX, cursorY, indexOfChar(nowChar), true);
        cursorX += glyphWidth + letterSpacing;
      }
    }
    g.translate(-originX, -originY);
  }

}
