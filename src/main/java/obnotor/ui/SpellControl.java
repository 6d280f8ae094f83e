/*
 * Drives interactive spell-checking of a TextSource on top of the engine's SpellChecker. check
 * fetches blocks from the source, runs checkNext on each, applies automatic replacements in place
 * and stops at the first other misspelling, which it highlights and remembers in failingWord_ and
 * lastEvent_. replace, getSuggestions, add and ignoreAll then act on that word, so they fit only
 * after check has returned a nonzero code; stop saves the personal dictionaries.
 */
package obnotor.ui;

import obnotor.engine.SpellChecker;
import obnotor.engine.SpellException;
import obnotor.engine.Suggestions;

import java.io.IOException;

/**
 * A specialised subclass of {@link obnotor.engine.SpellChecker},
 * driving interactive spell-checking of a {@link TextSource}. 
 */

public class SpellControl extends SpellChecker {
	
	SpellControl(String profile) throws IOException {
		super(profile);
	}
	SpellControl(SpellControl aControl) {
		super(aControl);
	}
	
	TextSource source_;
	obnotor.util.CharSequence input_;
	int lastEvent_;
	
/**
 * Interactive spell-checking is performed on the specified source.
 * Automatic replacements are applied on the way.
 * @param source the object describing the source of keyboard input.
 * @return 0 at the end of the text, otherwise the event code
 * of the misspelled word that was highlighted
 */
	public int check(TextSource source)  throws SpellException {
		source_ = source;
		// Clears suggestions cached for the previous word.
		suggestions_ = null;
		// Each pass fetches a fresh block from the caret: ERR_NONE moves the caret to the block end
		// and ERR_REPLACE replaces the word, so the next fetch starts past what was handled; a null or
		// empty block means the end of the text.
		for (;;) {
			input_ = source_.getText(getCharChecker());
			if (input_ == null || input_.length() <= 0) {
				failingWord_ = null; 
				return 0;
			}
			setInput(input_);
			switch (lastEvent_ = checkNext()) {
				case ERR_NONE: { // end of block
					source_.highlight(input_.length(),0);
					break;
				}
				case ERR_REPLACE: { // automatic replacement
					failingWord_ = getWord();
					source_.replace(getPosition(),failingWord_.length(),getReplacement(failingWord_));
					break;
				}
				default: {
					failingWord_ = getWord();
					source_.highlight(getPosition(),failingWord_.length());
					return lastEvent_;
				}	
			}
		}
	}
/**
 * Returns the last misspelled word encountered. 
 */	
	public String failingWord() {
		return failingWord_;
	}	
	String failingWord_ = null;
	
	/**
	 * Suggestions are computed once per stopped word and cached until the next check.
	 */
	public Suggestions getSuggestions() throws SpellException {
		if (suggestions_ == null)
			suggestions_ = super.getSuggestions();
		return suggestions_;
	}
	Suggestions suggestions_;
	
/**
* Replaces the last erroneous word.
* @param replacement the replacement word (should be tested for spelling beforehand).
* @param automatic if {@code true}, the replacement is learned as an automatic one.
*/	
	public void replace(String replacement, boolean automatic) throws SpellException {
		// Without a pending misspelled word nothing is replaced.
		if (failingWord_ == null) return; // no-op
		int pos = getPosition();
		int len = failingWord_.length();
		// An empty replacement deletes the word only for ERR_DUPLICATE, taking a preceding
		// whitespace character with it: a word at 4 of length 3 after a space becomes pos 3, len
		// 4.
		if (replacement.length() == 0) {
			if (lastEvent_ != ERR_DUPLICATE) return;
			char charNearby = inputChar(pos-1);
			if (Character.isWhitespace(charNearby)) {
				pos--; len++; 
			}
		}
		// Automatic replacements are learned as temporary auto-replacements; a manual choice not
		// already among the cached suggestions is learned as a temporary suggestion.
		if (replacement.length() > 0) {
			if (automatic)
				learnAutoReplacement(failingWord_,replacement,TEMPORARY_DICT);
			else {
				if (suggestions_ != null && !suggestions_.contain(replacement,2))
					learnSuggestion(failingWord_,replacement,TEMPORARY_DICT);
			}
		} 
		// pos is relative to the last block, matching the source's own offset base.
		source_.replace(pos,len,replacement);
	}
/**
* Adds a word to the personal dictionary.
* @param kword the word to be learned.
*/
	public void add(String kword) throws SpellException {
		learnWord(kword, PERSONAL_DICT);
	}
/**
* Stops the spell-check, saving the personal dictionaries.
*/	
	public void stop() {
		try {
			savePersonalDictionaries();
		}
		catch (IOException ioe) {
			// A save failure is only printed; stop never throws.
			System.err.println("OOPS: "+ioe.getMessage());
		}
	}
	
/**
* Tells the engine to ignore all remaining occurrences of
* the specified word for the duration of the session.
* @param word the word to be ignored.
*/	
	public void ignoreAll(String word) throws SpellException {
		learnWord(word, TEMPORARY_DICT);
	}
	
	private char inputChar(int pos) {
		// Positions outside the input give '\0', which is not whitespace.
		return pos >= 0 && pos < input_.length() ? input_.charAt(pos) : '\0';
	}

}
