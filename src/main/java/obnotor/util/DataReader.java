package obnotor.util;

/**
 * The read side of the compiled dictionary format; integers are read high byte first, as
 * DataWriter.fixedInt writes them.
 */
public abstract class DataReader {

    public abstract void seek (int position);

    public abstract void skip (int count);

    public abstract byte getByte ();

    public int getInt ()
    {
	return getInt(4);
    }

    /**
     * Reads size bytes, 1 to 4; below 4 the value is unsigned.
     */
    public int getInt (int size)
    {
	int value = 0;
	while (--size >= 0)
	    value = (value << 8) | (getByte() & 0xFF);
	return value;
    }

    public byte[] getBytes (int count)
    {
	byte[] result = new byte[count];
	for (int i = 0; i < count; i++)
	    result[i] = getByte();
	return result;
    }

    public int[] getIntArray (int count, int size)
    {
	int[] result = new int[count];
	for (int i = 0; i < count; i++)
	    result[i] = getInt(size);
	return result;
    }

    /**
     * Returns the index of b among the next count bytes, kept in ascending signed order, or -1;
     * either way the position ends just past those count bytes.
     */
    public int sortedArrayFind (byte b, int count)
    {
	for (int i = 0; i < count; i++) {
	    byte c = getByte();
	    if (c >= b) {
		skip(count - i - 1);
		return c == b ? i : -1;
	    }
	}
	return -1;
    }
}
