package obnotor.util;

/**
 * A DataReader over a dictionary held in memory.
 */
public class CoreReader extends DataReader {

    byte[] data_;
    int pos_ = 0;

    public CoreReader (byte[] data)
    {
	data_ = data;
    }

    public void seek (int position)
    {
	pos_ = position;
    }

    public void skip (int count)
    {
	pos_ += count;
    }

    public byte getByte ()
    {
	return data_[pos_++];
    }
}
