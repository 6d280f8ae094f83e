/*
 * Base for tokenizers that read a file or Reader one character ahead and report markup, text or
 * end tokens. open wraps the reader in a BufferedReader, resets the offset and preloads the first
 * character into curCh_; subclasses advance with get, which counts each further read, so getOffset
 * gives the position of the character held in curCh_.
 */
package obnotor.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Base class of parsers splitting an input stream into
 * markup and text tokens, keeping track of the current
 * character offset in the input.
 */
public abstract class TextParser {
	/**
	 * Token kinds returned by getToken.
	 */
	public static final int END = 0;
	public static final int MARKUP = -1;
	public static final int TEXT = 1; 
	
	protected File input_;
	protected Reader reader_;
	protected int curCh_;
	
	public abstract int getToken(StringBuffer seq) throws IOException;
	
	public void close() throws IOException {
		reader_.close();
	}
	public void open(File input, String encoding) throws IOException {
		// A null encoding falls back to FileReader and the platform default charset.
		Reader reader = encoding != null ?
							new InputStreamReader(new FileInputStream(input),encoding)
								:
							new FileReader(input);
		open(reader);
	}
	public void open(Reader reader) throws IOException {
		reader_ = new BufferedReader(reader);
		curOffset_ = 0;
		// curCh_ holds the lookahead character, -1 at end of input.
		curCh_ = reader_.read();
	}
	public int getOffset() {
		return curOffset_;
	}
	private int curOffset_ = 0;
	
	protected int get() throws IOException {
		// The offset is incremented even when the read returns -1 at end of input.
		curOffset_++;
		return curCh_ = reader_.read();
	}
}
