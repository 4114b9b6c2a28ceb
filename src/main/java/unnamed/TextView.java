/*
 * Word-wraps a string into lines that fit a rectangle and paints them with vertical scrolling and
 * a scroll bar. layout must be called first: it measures the text with the given font, fills lines
 * and contentHeight, and keeps the Graphics and its clip for later paints. The scroll methods move
 * scrollOffset, which is 0 at the top and turns negative as the text moves up, within height -
 * contentHeight to 0, and they do nothing when every line fits.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextView {
  private int x, y, width, height;
  private int fontStyle;
  private int fontFace;
  private int fontSize;
  private int scrollOffset;
  private int scrollStep;
  private int lineHeight;
  private int contentHeight;
  private Vector lines;
  private Graphics graphics;
  private int clipX;
  private int clipY;
  private int clipWidth;
  private int clipHeight;
  private boolean scrollable = false;

  /**
   * With height 100 and contentHeight 250, repeated scrollDown goes 0, -10, -20 and so on and
   * stops at -150, where the last line sits at the bottom.
   */
  public final void scrollDown() {
    if (contentHeight > height) {
      scrollOffset -= scrollStep;
      if (height - scrollOffset > contentHeight) {
        scrollOffset = height - contentHeight;
      }
    }
  }

  public final void scrollUp() {
    if (contentHeight > height) {
      scrollOffset += scrollStep;
      if (scrollOffset > 0) {
        scrollOffset = 0;
      }
    }
  }

  public final void pageUp() {
    if (contentHeight > height) {
      scrollOffset += height;
      if (scrollOffset > 0) {
        scrollOffset = 0;
      }
    }
  }

  /**
   * Page moves shift by the full view height; from 0, pageDown goes to -100, then to -200, which
   * is clamped to -150.
   */
  public final void pageDown() {
    if (contentHeight > height) {
      scrollOffset -= height;
      if (height - scrollOffset > contentHeight) {
        scrollOffset = height - contentHeight;
      }
    }
  }

  public final void layout(int left, int y, int width, int height, int step, int fontSize, int fontStyle, int fontFace, Graphics graphics, String text, boolean showScrollBar) {
    // The view is placed at x = 1, scrolls by 10 pixels and shows a scroll bar whatever left, step
    // and showScrollBar hold.
    this.x = 1;
    this.y = y;
    this.width = width;
    this.height = height;
    this.scrollStep = 10;
    this.fontSize = fontSize;
    this.fontStyle = fontStyle;
    this.fontFace = fontFace;
    this.graphics = graphics;
    this.scrollable = true;
    // The clip in force now is what paint restores afterwards.
    this.clipX = this.graphics.getClipX();
    this.clipY = this.graphics.getClipY();
    this.clipWidth = this.graphics.getClipWidth();
    this.clipHeight = this.graphics.getClipHeight();
    this.graphics.setFont(Font.getFont(this.fontFace, this.fontStyle, this.fontSize));
    this.lines = new Vector(1);
    int paragraphStart = 0;
    boolean lastParagraph = false;

    while (!lastParagraph) {
      int newline;
      String paragraph;
      // Paragraphs are split on '\n'; the newline itself is dropped and the next paragraph starts
      // after it.
      if ((newline = text.indexOf('\n', paragraphStart + 1)) == -1) {
        lastParagraph = true;
        paragraph = text.substring(paragraphStart, text.length());
      } else {
        paragraph = text.substring(paragraphStart, newline);
        paragraphStart = newline + 1;
      }

      int wordStart = 0;
      int lineStart = 0;
      int lineWidth = 0;
      int length = paragraph.length();
      this.lineHeight = this.graphics.getFont().getHeight();
      boolean moreWords = true;
      // Resetting the offset means a fresh layout always shows the top of the text.
      this.scrollOffset = 0;

      while (moreWords) {
        int wordEnd;
        // A word runs from wordStart up to the next space; after the first word wordStart points
        // at the separating space, so every later word is measured with its leading space.
        if ((wordEnd = paragraph.indexOf(" ", wordStart + 1)) <= wordStart) {
          wordEnd = length;
          moreWords = false;
        }

        int wordWidth = this.graphics.getFont().stringWidth(paragraph.substring(wordStart, wordEnd));
        // Words keep being added while the line stays strictly narrower than the view.
        if (lineWidth + wordWidth < this.width) {
          lineWidth += wordWidth;
          wordStart = wordEnd;
          continue;
        }

        // A word that begins the line has no line before it and no leading space to skip.
        if (wordStart > lineStart) {
          // The finished line stops before the space and the next line starts after it, so wrapped
          // lines carry no leading space.
          this.lines.addElement(paragraph.substring(lineStart, wordStart));
          lineStart = wordStart + 1;
        }
        lineWidth = wordWidth;
        if (wordWidth > this.width) {
          // a word wider than the view is cut into pieces that fit
          int pieceEnd = wordStart;
          while (lineWidth > this.width) {
            // Each piece grows by one character until it reaches the view width and then gives one
            // back, so each stored piece is narrower than the view; the loop repeats until the
            // rest of the word fits.
            for (int pieceWidth = 0; pieceWidth < this.width; pieceWidth = this.graphics.getFont().stringWidth(paragraph.substring(lineStart, pieceEnd))) {
              ++pieceEnd;
            }

            --pieceEnd;
            int cutWidth = this.graphics.getFont().stringWidth(paragraph.substring(lineStart, pieceEnd));
            this.lines.addElement(paragraph.substring(lineStart, pieceEnd));
            lineWidth -= cutWidth;
            wordStart = pieceEnd;
            lineStart = pieceEnd;
          }

          lineWidth = 0;
          continue;
        }

        wordStart = wordEnd;
      }

      this.lines.addElement(paragraph.substring(lineStart, length));
      // Recomputed after each paragraph, so after the last one it counts every stored line.
      this.contentHeight = this.lines.size() * this.lineHeight;
    }
  }

  public final void paint() {
    this.graphics.setClip(this.x, this.y, this.width, this.height);
    int lineY = this.scrollOffset;
    this.graphics.setFont(Font.getFont(this.fontFace, this.fontStyle, this.fontSize));

    for(int line = 0; line < this.lines.size(); ++line) {
      // Lines wholly above the view are skipped, and drawing stops once the next line would start
      // below the bottom; the clip trims lines that are partly visible.
      if (lineY + this.lineHeight > 0) {
        this.graphics.drawString(this.lines.elementAt(line).toString(), this.x + 1, this.y + lineY, Graphics.TOP | Graphics.LEFT);
      }

      lineY += this.lineHeight;
      if (lineY > this.height) {
        break;
      }
    }

    this.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    if (this.scrollable && this.height < this.contentHeight) {
      this.graphics.setColor(CatalogRenderer.instance.scrollTrackColor);
      int thumbLength;
      // Thumb length is the visible share of the view, at least 4 pixels: height 100 over
      // contentHeight 250 gives 40.
      if ((thumbLength = this.height * this.height / this.contentHeight) < 4) {
        thumbLength = 4;
      }

      // thumbOffset is negative while scrolled and is subtracted, so the thumb moves down; at -150
      // it is -60, and the 40 pixel thumb then ends at the bottom of the track.
      int thumbOffset = this.height * this.scrollOffset / this.contentHeight;
      this.graphics.fillRect(this.x + this.width - CatalogRenderer.instance.scrollBarWidth, this.y, CatalogRenderer.instance.scrollBarWidth, this.height);
      this.graphics.setColor(CatalogRenderer.instance.scrollThumbColor);
      this.graphics.fillRect(this.x + this.width - CatalogRenderer.instance.scrollBarWidth, this.y - thumbOffset, CatalogRenderer.instance.scrollBarWidth, thumbLength);
    }

  }
}
