package obnotor.util;

/**
 * The caller may fill buffer and set length itself; length() returns the field.
 */
public class StringBufferCharSeq implements CharSequence {

    public StringBuffer buffer;
    public int length;

    public StringBufferCharSeq ()
    {
	this(new StringBuffer());
    }

    public StringBufferCharSeq (StringBuffer buffer)
    {
	this.buffer = buffer;
	length = buffer.length();
    }

    public char charAt (int index)
    {
	return buffer.charAt(index);
    }

    public int length ()
    {
	return length;
    }
}
