/*
 * Hands a text component's content to a spell checker in blocks and shows what the checker finds.
 * getText locates the checkable element under the caret, backs up to the start of the word being
 * edited, records that offset in currentStart_ and returns up to 5000 characters trimmed so no
 * word is cut. highlight and replace take offsets relative to currentStart_, so they must follow
 * the getText call that produced those offsets. checkableElement skips elements that carry a
 * "mark-up" attribute, searching forward or backward, and busy_ marks edits made through replace.
 */
package obnotor.ui;

import obnotor.engine.CharChecker;
import obnotor.util.StringCharSeq;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

/**
 * This class manages the text of a JTextComponent to be
 * spell-checked. The text is handed out in blocks of at most
 * 5000 characters, starting near the current editing point,
 * and misspelled words can be highlighted or replaced.
 */
public class JTextSource implements 
	TextSource {
	protected JTextComponent source_;

	
/**
 * Constructor of JTextSource.
 * @param source the text to be spell-checked.
 */
	public JTextSource(JTextComponent source) {
		source_ = source;
	}
/**
 * Returns a block of text from the document, starting at 
 * the current editing point.
 * @return a CharSequence describing a string starting at
 * the current editing point (cursor position).
 */
	public obnotor.util.CharSequence getText(CharChecker checker) {
		// Word boundaries come from the checker, so a null one is rejected.
		if (checker == null)
			throw new IllegalArgumentException("no spell-checker");
		try {
			int cur = source_.getSelectionEnd();
			AbstractDocument ad = (AbstractDocument)(source_.getDocument());
			int beg = 0;
			int end = ad.getLength();
			
			// Null when no checkable text remains at or after the caret.
			Element elem = checkableElement(cur,true);
			if (elem == null) {
				return null; // EOT
			}
			beg = elem.getStartOffset();
			end = elem.getEndOffset();
			// An element's end can exceed the document length, so it is clamped to it.
			if (end > ad.getLength())
				end = ad.getLength();
			// Inspects at most 30 characters before the caret, never before the element start;
			// text ends with the character at the caret.
			int off = Math.max(cur-30,beg);
			int len = cur+1-off;
			
			String text = off < cur ? source_.getText(off,len) : "";
			// When the caret sits on a word end or just after a word character, the caret is
			// inside or at the end of a word, so it steps back over word characters; with a word
			// at 10..14 and the caret at 12, cur stops at 9.
			if (off < cur && ( checker.isWordEnd(text.charAt(cur-off)) || 
					           !checker.isWordEnd(text.charAt(cur-(off+1)))))
			{
				// move back to the start of the current word
				while (cur >= off && checker.isWordChar(text.charAt(cur-off)))
					--cur;
								
				// The loop stops one position before the word start, so one is added back: 9
				// becomes 10.
				cur = cur+1; // counter extra cursor decrement
			}
			
			if (cur < beg) cur = beg; // may not go before start of region
			
			off = cur;
			// The block is capped at 5000 characters and at the element end; a negative length is
			// raised to 0 below.
			len = Math.min(5000,end-off); 
			currentStart_ = off;
			
			len = Math.max(len,0);
			
			text = source_.getText(off,len);
			len = text.length();
			// When the block stops before the element end, trailing word characters are trimmed so
			// a word cut by the limit is checked whole in the next block.
			if (off+len < end) { // search no-break point
				while (checker.isWordChar(text.charAt(len-1))) 
					--len;
			}
			
			return new StringCharSeq(text,len);
			
		}
		catch (BadLocationException ble) {
			ble.printStackTrace();
			return null;
		}
	}
	/**
	 * Elements whose "mark-up" attribute is set are never checked; the cast assumes the document
	 * uses AbstractDocument elements.
	 */
	protected boolean spellCheckable(Element elem) {
		return ((AbstractDocument.AbstractElement)elem).getAttribute("mark-up") == null; 
	}
	
/**
 * Highlights a portion of the text, starting at the 
 * specified offset (relative to the start of the chars 
 * returned by the last getText() invocation).  A negative 
 * offset means starting just before the end of the current
 * selection. Highlighting consists in marking the
 * range as being selected.
 * @param offset the starting offset in the last text fetched. 
 * @param length the length of the text to be highlighted
 */
	public void highlight(int offset, int length) {
		// A negative offset selects from one character before the current selection end, held at 0
		// at the start of the text.
		if (offset < 0) {
			int selEnd = source_.getSelectionEnd();
			selEnd = Math.max(0, selEnd-1);
			source_.select(selEnd, selEnd+length);
		}
		else {
			// Offsets are relative to the last block: with currentStart_ 200, offset 15 and length
			// 4 select [215,219); the start is clamped to the document length.
			int start = currentStart_+offset;
			int selStart = Math.min(source_.getDocument().getLength(),start);
			source_.select(selStart, selStart+length);
		}
		// Caret and selection are made visible so the selection shows even when the component
		// lacks focus.
		Caret caret = source_.getCaret();
		caret.setVisible(true);
		caret.setSelectionVisible(true); 
	}

/**
 * Replaces a selected portion of the document
 * as well as the selection itself.
 * @param offset the starting offset in the last text fetched. 
 * @param length the length of the text to be replaced
 * @param replacement the string replacing [offset,offset+length[
 */	
	public void replace(
			int offset, 
			int length, // relative to highlight()
			String replacement) {
		highlight(offset, length); 
		// busy_ is set only around the edit, so document listeners that check it ignore the events
		// this replacement fires.
		busy_ = true;
		source_.replaceSelection(replacement);
		busy_ = false;
	}
	
	/**
	 * Starts at cur clamped to the length and takes the character element of a StyledDocument; any
	 * other document makes the cast throw and the paragraph element is used instead. Forward, each
	 * non-checkable element moves the search to its end; backward, to the character before its
	 * start; null ends the search at either end of the text.
	 */
	Element checkableElement(int cur, boolean forward) {
			AbstractDocument ad = (AbstractDocument)(source_.getDocument());
			int end = ad.getLength();
			
			Element elem = null;
		
			int pos = Math.min(cur,end);
			
			do {
				try {
					elem = ((StyledDocument)ad).getCharacterElement(pos); 
				}
				catch (Exception pne) {
					try {
						elem = ad.getParagraphElement(pos);
					}
					catch (Exception whatever) {
						whatever.printStackTrace();
					} 
				}
				if (elem.getStartOffset() >= end)
					return null; // EOT
				if (spellCheckable(elem))
					break;
				if (forward) {
					pos = elem.getEndOffset();
					if (pos >= end) return null; // EOT
				}
				else {
					pos = elem.getStartOffset()-1;
					if (pos <= 0) return null; // SOT
				}
		 	} while (true);
			return elem;
	}
	
	
	/**
	 * Document offset of the first character of the last block returned by getText; base for
	 * highlight and replace offsets.
	 */
	protected int currentStart_;
	protected boolean busy_ = false;

}
