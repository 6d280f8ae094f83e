package obnotor.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The write side of the compiled dictionary format, read back by DataReader.
 */
public class DataWriter extends RandomAccessFile {

    public DataWriter (String path) throws IOException
    {
	super(path, "rw");
    }

    /**
     * Writes the low size bytes of value, high byte first.
     */
    public void fixedInt (int value, int size) throws IOException
    {
	while (--size >= 0)
	    write(value >> (8 * size));
    }

    /**
     * Writes a 4-byte length, then the bytes; null writes length 0.
     */
    public void byteArray (byte[] data) throws IOException
    {
	if (data == null) {
	    fixedInt(0, 4);
	}
	else {
	    fixedInt(data.length, 4);
	    write(data);
	}
    }
}
