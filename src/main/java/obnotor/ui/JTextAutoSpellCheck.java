/*
 * Underlines misspelled words in a Swing text component while its document is being edited. The
 * constructor registers the object as a document listener and stores it under a client property,
 * so stopChecking can later find it from the component alone, detach it and clear its marks.
 * Insert and remove events lead to checkAround, which rechecks the checkable elements next to the
 * caret, or to checkAll, which walks every checkable element forward. Both end in checkElement,
 * which clears the element's old highlights, runs the SpellControl over its text and records each
 * new highlight in a shared list. All events are ignored while the inherited busy flag is set.
 */
package obnotor.ui;

import obnotor.engine.SpellChecker;
import obnotor.engine.SpellException;
import obnotor.util.StringCharSeq;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * JTextAutoSpellCheck is a dynamic spell-checker for the text of a
 * JTextComponent.  Depending on the value of the {@code checkNow}
 * argument to the constructor, it may also check the entire text 
 * once right away.<br><br>  Spelling errors in the text are
 * underlined in red as the user is updating it.
 */
public class JTextAutoSpellCheck extends JTextSource implements DocumentListener {
	
	/**
	 * Time of the previous insert event in milliseconds; an insert more than 500 ms after it
	 * checks around the caret even without a word delimiter.
	 */
	long last = System.currentTimeMillis();

	SpellControl checker;
	String dictionary;
	Object hiliTag;
		
	/**
	 * One painter shared by every highlight this object adds, so all spelling marks look the same.
	 */
	DefaultHighlighter.DefaultHighlightPainter hiPainter = new SpellHiliter();
	
	/**
	 * Holds every highlight tag this checker obtained from the highlighter, so checkElement and
	 * eraseHighlights remove only its own marks and leave other highlights alone.
	 */
	Vector hilights = new Vector();
	
	/**
	 * Client-property key linking a component to the checker attached to it.
	 */
	private static final String PKEY = "=auto=spell=checker=";
	
/**
 * Spell-checks the text of the JTextComponent component, highlighting
 * any errors. 
 * @param component  the component whose text is to be spell-checked.
 * @param checker    the spell-checker, with its language properly set.
 * @param dictionary the name of the dictionary to be used in the spelling check. 
 * If {@code null}, the dictionary set in the spell-checker is used. 
 * 
 * @param checkNow if {@code true}, the entire text is immediately spell-checked.
 * Otherwise it gets checked around the caret as it is being entered.
 * @throws IOException if the spell-checker fails to read its data.
 * @throws SpellException if the spell-checker reports an error. 
 */	
	public JTextAutoSpellCheck(JTextComponent component, 
								SpellControl checker, 
									String dictionary,
										boolean checkNow) throws IOException,SpellException {
		super(component);
		this.checker = checker;
		this.dictionary = dictionary;
		source_.getDocument().addDocumentListener(this);
		source_.putClientProperty(PKEY, this);
		
		if (checkNow) checkAll();
	}
/**
 * Stops dynamic spell-checking for the specified component.
 * @param component the component whose dynamic spell-checking is to be stopped.
 */		
	public static void stopChecking(JTextComponent component) {
		// The property is null when no checker was attached, and then nothing happens.
		JTextAutoSpellCheck jtsp = (JTextAutoSpellCheck)component.getClientProperty(PKEY);
		if (jtsp != null)  {
			component.getDocument().removeDocumentListener(jtsp);
			jtsp.eraseHighlights();
		}
	}
	
	/**
	 * Starts at offset 0 and keeps asking checkableElement for the next checkable element at or
	 * after start, then resumes one past its end offset; for elements [0,10) and [10,25) the
	 * second pass starts at 11, which still finds [10,25).
	 */
	public void checkAll() throws IOException,SpellException {
		AbstractDocument ad = (AbstractDocument)(source_.getDocument());
		int start = 0;
		int end = ad.getLength();
		try {
			Element elem;
			while (start <= end && (elem = checkableElement(start,true)) != null) {
				checkElement(elem);
				start = elem.getEndOffset()+1;
			}
		}
		catch (BadLocationException ble) {
			// A location error is printed and ends the walk, leaving later elements unchecked.
			ble.printStackTrace();
		}
	}
	public void eraseHighlights() {
		int hsize = hilights.size();
		// Walks the list from the back, so removing an entry never shifts entries not yet visited.
		while (--hsize >= 0) {
			Highlighter.Highlight hili = (Highlighter.Highlight)hilights.get(hsize);
			source_.getHighlighter().removeHighlight(hili);
			hilights.remove(hili);
		}
	}
	/**
	 * Only the event length and timing are used: a single typed space, comma, period, semicolon or
	 * colon, or any insert after more than 500 ms of quiet, checks around the caret, while a
	 * single newline or carriage return checks the whole text.
	 */
	public void insertUpdate(DocumentEvent dee) {
		if (busy_)
			return;
		long now = System.currentTimeMillis();
		boolean checkAround = now-last > 500;
		int len = dee.getLength();
		boolean checkAll = false;
		if (len == 1) { // one-char (keystroke) event
			Document doc = dee.getDocument();
			int off = dee.getOffset();
			// Left empty when the read fails, so none of the delimiter comparisons match.
			String ch = "";
			try {
				ch = doc.getText(off,1);
			}
			catch (BadLocationException ble) {
				ble.printStackTrace();
			}
			checkAround = checkAround || ch.equals(" ") || ch.equals(",") || ch.equals(".") ||
							ch.equals(";") || ch.equals(":"); 
			checkAll = ch.equals("\n") || ch.equals("\r");
		}
		if (checkAround) {
			checkAround();
		}
		if (checkAll) {
			try { checkAll(); }
			catch (Exception whatever) {
				whatever.printStackTrace();
			}
		}
		// Updated even when no check ran, so the 500 ms gap is measured between consecutive
		// inserts.
		last = now;
	}
	/**
	 * Every deletion rechecks around the caret, whatever its size.
	 */
	public void removeUpdate(DocumentEvent dee) {
		if (busy_)
			return;
		checkAround();
	}
	
	/**
	 * Attribute-only changes never trigger a check.
	 */
	public void changedUpdate(DocumentEvent dee) {
		if (busy_) return;
	}
	
	/// check the checkable elements at the caret, searching
	/// forward and backward from it
	
	void checkAround() {
		try {
			checker.getCharChecker();
			int start = source_.getSelectionStart();
			
			// Looks for the nearest checkable element at or after the selection start and the
			// nearest at or before it; when both lookups return the same element it is checked
			// only once.
			Element elemStart = checkableElement(start,true);
			Element elemEnd = checkableElement(start,false);
			if (elemStart != null) checkElement(elemStart);
			if (elemEnd != null && elemEnd != elemStart) checkElement(elemEnd);
		}
		catch (Exception oops) {
			oops.printStackTrace();
		}
	}
	/**
	 * An element's end offset can lie past the document length, so the text read is clipped to the
	 * smaller of the two.
	 */
	void checkElement(Element elem) throws IOException,BadLocationException,SpellException {
		int start = elem.getStartOffset();
		int end = elem.getEndOffset();
		
		// drop the highlights lying within the element
		int hlel = hilights.size();
		// Highlights lying fully inside the element are removed first, so a recheck doesn't stack
		// duplicate underlines; the loop runs backwards so removals don't skip entries.
		while (--hlel >= 0) {
			Highlighter.Highlight hi = (Highlighter.Highlight)hilights.get(hlel); 
			if (hi.getStartOffset() >= start && hi.getEndOffset() <= end) {
				source_.getHighlighter().removeHighlight(hi);
				hilights.remove(hi);
			}
		}	
		int len = source_.getDocument().getLength();
		// An empty element, or one that starts at the document end, only has its old highlights
		// cleared.
		if (start >= Math.min(end,len)) return;
		
		String text = source_.getText(start,Math.min(end,len)-start);
		
		
		// The current language is saved and restored in finally, so a dictionary override never
		// outlives this call, even when checkNext throws.
		String rl = checker.getSelectedLanguage();				
		try {
			if (dictionary != null)
				checker.setSelectedLanguage(dictionary);
			checker.setInput(new StringCharSeq(text));
			int more;
			// checkNext returns ERR_NONE at the end of the input; unknown words and wrong capitals
			// are marked and every other code is skipped here.
			while ((more = checker.checkNext()) != SpellChecker.ERR_NONE) {
				switch (more) {
					case SpellChecker.ERR_UNKNOWN_WORD: case SpellChecker.ERR_WRONG_CAP: { // misspelled word
						// The checker's position is relative to the element's text, so the element
						// start is added: an element at 120 with a five-letter word at position 7
						// is underlined over [127,132).
						int wp = start+checker.getPosition();
						String wrd = checker.getWord();
						hilights.add(source_.getHighlighter().addHighlight(wp,wp+wrd.length(),hiPainter));
					}
				}
			}
		}
		finally {
			checker.setSelectedLanguage(rl);
		}
	}

	/// paints a 2-pixel red underline below the highlighted range
	static class SpellHiliter extends DefaultHighlighter.DefaultHighlightPainter {
		SpellHiliter() {
			super(Color.red);
		}
		
		public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
			g.setColor(getColor());
			try {
				// modelToView gives the screen bounds of the range; a 2-pixel strip is filled
				// along their bottom edge and the bounds are returned as the painted area, or null
				// when the offsets are invalid.
				Shape shape = view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward, bounds);
				Rectangle r = shape instanceof Rectangle ? (Rectangle)shape : shape.getBounds();
				g.fillRect(r.x, r.y+r.height-2, r.width, 2);
				return r;
			}
			catch (BadLocationException ble) {
				return null;
			}
		}
	}

}
