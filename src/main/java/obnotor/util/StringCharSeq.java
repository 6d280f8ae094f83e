package obnotor.util;

public class StringCharSeq implements CharSequence {

    String text_;
    int length_;

    public StringCharSeq (String text)
    {
	this(text, text.length());
    }

    /**
     * Only the first length characters of text are seen.
     */
    public StringCharSeq (String text, int length)
    {
	text_ = text;
	length_ = length;
    }

    public char charAt (int index)
    {
	return text_.charAt(index);
    }

    public int length ()
    {
	return length_;
    }
}
