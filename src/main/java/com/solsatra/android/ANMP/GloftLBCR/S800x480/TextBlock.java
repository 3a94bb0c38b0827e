/*
 * Wraps a text into lines no wider than the element by measuring candidate strings with the
 * Graphics' current font. The lines are rebuilt only when reload runs, so a change of text or font
 * needs reload to be called again.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text broken into the lines that fit a GUI element in the font of the Graphics it is drawn
 * with. data is the element's array, with the width at [5], and identifies the block.
 */
final class TextBlock
{
  short[] data;
  Vector lines;

  TextBlock(Graphics g, short[] data, String text)
  {
    this.data = data;
    reload(g, text);
  }

  /**
   * Breaks the text again: at line feeds, between words, and inside a word wider than the
   * element.
   */
  final void reload(Graphics g, String text)
  {
    Font font = g.getFont();
    int width = data[5];
    lines = new Vector();
    // The limit -1 keeps trailing empty pieces, so a text that ends in a line feed gives a last,
    // empty line.
    String[] paragraphs = text.split("\n", -1);
    for (int p = 0; p < paragraphs.length; p++)
    {
      String line = "";
      String[] words = paragraphs[p].split(" ");
      for (int w = 0; w < words.length; w++)
      {
        String joined = line.length() == 0 ? words[w] : line + " " + words[w];
        if (font.stringWidth(joined) <= width) {
          line = joined;
          continue;
        }
        if (line.length() > 0) {
          lines.addElement(line);
        }
        line = words[w];
        // A word too wide on its own is cut. cut shrinks from length-1 until the head fits or cut
        // reaches 1, so each pass emits at least one character and the loop always ends.
        while (line.length() > 1 && font.stringWidth(line) > width)
        {
          int cut = line.length() - 1;
          while (cut > 1 && font.stringWidth(line.substring(0, cut)) > width) {
            cut--;
          }
          lines.addElement(line.substring(0, cut));
          line = line.substring(cut);
        }
      }
      lines.addElement(line);
    }
  }
}
