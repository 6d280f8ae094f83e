/*
 * Checks small utilities. QuickSort is run on arrays, on a Vector and on an empty array.
 * ByteBuffer is checked through appends, inserts at both ends and truncation. The test walks
 * CLOptions option by option and checks ThinBorder insets. TextParser's offset tracking is driven
 * through a minimal tokenizer.
 */
package obnotor.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Insets;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import obnotor.ui.TextParser;
import obnotor.ui.ThinBorder;

import org.junit.Test;

public class UtilitiesTest {

  /**
   * Casts both sides to String, so it only suits arrays and Vectors of strings.
   */
  static final QuickSort.Compare BY_TEXT = new QuickSort.Compare() {
    public int compare(Object lhs, Object rhs) {
      return ((String) lhs).compareTo((String) rhs);
    }
  };

  @Test
  public void quickSort() {
    String[] array = { "d", "a", "c", "a", "b" };
    QuickSort.sort(array, BY_TEXT);
    assertEquals(Arrays.asList("a", "a", "b", "c", "d"), Arrays.asList(array));
    Vector vector = new Vector(Arrays.asList("z", "x", "y"));
    QuickSort.sort(vector, BY_TEXT);
    assertEquals(Arrays.asList("x", "y", "z"), vector);
    // An empty array must be sorted without throwing.
    QuickSort.sort(new String[0], BY_TEXT);
  }

  @Test
  public void byteBuffer() {
    ByteBuffer buffer = new ByteBuffer(0);
    for (int i = 0; i < 10; i++)
      buffer.append((byte) i);
    // Inserting at 0 shifts the ten appended bytes right, so byte 9 ends at index 10. Inserting at
    // getSize() appends, giving 12 bytes.
    buffer.insert((byte) 42, 0);
    buffer.insert((byte) 43, buffer.getSize());
    assertEquals(12, buffer.getSize());
    assertEquals(42, buffer.get(0));
    assertEquals(9, buffer.get(10));
    // Shrinking to 2 keeps only the first two bytes, 42 and 0.
    buffer.setSize(2);
    assertArrayEquals(new byte[] { 42, 0 }, buffer.toArray());
  }

  @Test
  public void commandLineOptions() {
    // The calls consume arguments in order. "-v" matches withoutArg. withArg("-o") fails because
    // "-n" comes next. "-n" takes "12". "-ofile" is read as "-o" with the attached value "file",
    // leaving the lone "file" for next().
    CLOptions options = new CLOptions(new String[] { "-v", "-n", "12", "-ofile", "file" }, "usage");
    assertTrue(options.withoutArg("-v"));
    assertFalse(options.withArg("-o"));
    assertTrue(options.withArg("-n"));
    assertEquals(12, options.getIntArg());
    assertEquals("12", options.getArg());
    assertFalse(options.stickyArg("-x"));
    assertFalse(options.stickyArg("-ofile"));
    assertTrue(options.stickyArg("-o"));
    assertEquals("file", options.getArg());
    assertTrue(options.more());
    assertEquals("file", options.next());
    assertFalse(options.more());
  }

  @Test
  public void thinBorder() {
    assertEquals(new Insets(3, 3, 3, 3), new ThinBorder(Color.gray, true).getBorderInsets(null));
    assertEquals(new Insets(5, 2, 5, 2), new ThinBorder(Color.gray, false, 1, 4).getBorderInsets(null));
  }

  @Test
  public void textParserCountsOffsets() throws IOException {
    // '<' starts markup that runs up to '>', and the extra get() consumes the '>'. Any other
    // character starts text that runs up to the next '<'.
    TextParser parser = new TextParser() {
      public int getToken(StringBuffer seq) throws IOException {
        if (curCh_ < 0)
          return END;
        int kind = curCh_ == '<' ? MARKUP : TEXT;
        for (; curCh_ >= 0 && (kind == MARKUP ? curCh_ != '>' : curCh_ != '<'); get())
          seq.append((char) curCh_);
        if (kind == MARKUP)
          get();
        return kind;
      }
    };
    parser.open(new StringReader("ab<i>cd"));
    StringBuffer text = new StringBuffer();
    assertEquals(TextParser.TEXT, parser.getToken(text));
    assertEquals("ab", text.toString());
    // Offsets count consumed characters: "ab" gives 2, "<i>" brings it to 5, and "cd" reaches 7 at
    // end.
    assertEquals(2, parser.getOffset());
    assertEquals(TextParser.MARKUP, parser.getToken(new StringBuffer()));
    assertEquals(5, parser.getOffset());
    assertEquals(TextParser.TEXT, parser.getToken(new StringBuffer()));
    assertEquals(TextParser.END, parser.getToken(new StringBuffer()));
    assertEquals(7, parser.getOffset());
    parser.close();
  }
}
