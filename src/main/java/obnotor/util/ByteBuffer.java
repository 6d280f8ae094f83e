/*
 * Holds a growable sequence of bytes. append and insert write into a backing array that grows by
 * half its length when full, and toArray copies out only the first size_ bytes.
 */
package obnotor.util;

public class ByteBuffer {

    byte[] data_ = new byte[4];
    int size_ = 0;

    public ByteBuffer (int initialCapacity)
    {
	// Capacity starts at 4 plus initialCapacity; zero or a negative value leaves it at 4.
	extend(initialCapacity);
    }

    public byte get (int index)
    {
	return data_[index];
    }

    public void append (byte b)
    {
	if (size_ >= data_.length) {
	    extend(data_.length / 2);
	}
	data_[size_++] = b;
    }

    public void insert (byte b, int index)
    {
	if (size_ >= data_.length) {
	    extend(data_.length / 2);
	}
	// Shifts bytes from index to size_ - 1 one slot right, to open a gap for b.
	System.arraycopy(data_, index, data_, index + 1, size_ - index);
	data_[index] = b;
	size_++;
    }

    public void setSize (int size)
    {
	size_ = size;
    }

    public int getSize ()
    {
	return size_;
    }

    public byte[] toArray ()
    {
	byte[] result = new byte[size_];
	System.arraycopy(data_, 0, result, 0, size_);
	return result;
    }

    void extend (int amount)
    {
	if (amount > 0) {
	    byte[] newData = new byte[data_.length + amount];
	    System.arraycopy(data_, 0, newData, 0, data_.length);
	    data_ = newData;
	}
    }
}
