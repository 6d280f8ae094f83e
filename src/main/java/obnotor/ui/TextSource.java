package obnotor.ui;

import obnotor.engine.CharChecker;

/**
 * The text a SpellControl checks, handed out in blocks. Offsets are relative to the start of the
 * last block returned by getText.
 */
public interface TextSource {
	
	/**
	 * Returns the next block of text, or null at the end of the text.
	 */
	public obnotor.util.CharSequence getText(CharChecker checker);
	
	public void highlight(int offset, int length);
	
	public void replace(int offset, int length, String text);
}
