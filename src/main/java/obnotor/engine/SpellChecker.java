package obnotor.engine;

import obnotor.util.CharSequence;
import obnotor.util.Logger;
import obnotor.util.StringCharSeq;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/** High level interface to check the spelling in a string of text.
  Methods should be called in this order:
  <ol>
      <li>Constructor.
      </li><li><b>setInput</b>: the input string of text to be checked.
      </li><li><b>listLanguages</b>: gets the languages for which
        a dictionary is available.
      </li><li><b>setSelectedLanguage</b>: selects the language to check.
      </li><li><b>checkNext</b>: gets each spelling error.
      </li><li><b>getSuggestions</b>: gets the list of suggested replacements
        to a passed word.
      </li><li><b>&lt;</b>(<b>learn...</b> methods<b>&gt;</b>): teaches
        the spell checker.
      </li><li><i>etc.</i>
  </ol>

  @see obnotor.util.CharSequence
  @see java.util.Properties
  @see obnotor.engine.DictionaryManager
  @see obnotor.util.Logger
*/

public class SpellChecker
{
	/// no error found
	public static final int ERR_NONE = 0;
	
	/** error: the spell-check delivered a replacement for a
	  word of the input text. The word is not automatically
	  substituted; it is up to the user to call
	  <b>getReplacement()</b> and use the result, or to ignore it.
	*/
	public static final int ERR_REPLACE = 1;
	
	/** error: unknown word. Use <b>getSuggestions()</b> to lookup
	  replacements.
	*/
	public static final int ERR_UNKNOWN_WORD = 2;
	
	/** error: wrong capitalization. Use <b>getSuggestions()</b> to lookup
	  replacements.
	*/
	public static final int ERR_WRONG_CAP = 3;
	
	/** error: duplicate word. Turn on the <b>IgnoreDuplicates</b> option
	  to suppress this error.
	*/
	public static final int ERR_DUPLICATE = 4;
	
	/** error: punctuation problem. Turn on the <b>CheckPunctuation</b>
	  option to get it.
	*/
	public static final int ERR_PUNCTUATION = 5;
	
	/// name of the temporary dictionary
	public static final String TEMPORARY_DICT = "<temporary>";
	
	/// name of the personal dictionary
	public static final String PERSONAL_DICT = "<personal>";
	
	/** <b>manageEditableDictionary()</b> action: sets current dictionary
	  without any other action.
	*/
	public static final int SELECT = 0;
	
	/** <b>manageEditableDictionary()</b> action: adds a new dictionary to
	  the set of working dictionaries.
	*/
	public static final int ADD = 1;
	
	/** <b>manageEditableDictionary()</b> action: removes the dictionary
	  passed as parameter.
	*/
	public static final int REMOVE = -1;
	
	/** <b>manageEditableDictionary()</b> action: saves the dictionary
	  passed as parameter.
	*/
	public static final int SAVE = 2;
	
	
	/** default set of suggestion heuristics for
	  <b>getSuggestions()</b>.
	*/
	public static final int FORCE_DEFAULT = 3;
	
	/** deepest approach to suggestion.
	*/
	public static final int FORCE_MAX = 5;
	
	/** fast search for suggestions with
	  <b>getSuggestions()</b>.
	*/
	public static final int FORCE_FASTER = 2;
	
	// Options
	private boolean ignoreCase_ = false;
	private boolean ignoreMixedCase_ = false;
	private boolean ignoreDigits_ = true;
	private boolean ignoreURL_ = true;
	private boolean ignoreDuplicates_ = false;
	private boolean checkPunctuation_ = false;
	private boolean allowCompound_ = true;
	private boolean allowPrefixes_ = true;
	private boolean allowFileExt_ = true;
	private boolean autoReplace_ = true;
	private int suggestionForce_ = FORCE_DEFAULT;
	private int suggestionLimit_ = 15;
	
	// checker context
	protected CharSequence inputSeq_;
	protected int inputSeqLen_;
	protected int wCursor_;
	protected int wLength_ = -1;
	private boolean boSentence_ = false;
	private int prevWordLength_;
	// previous word, kept for duplicate detection
	private char[] prevWord_ = new char[256];
	
	// languages
	protected DictionaryManager dictManager_;
	protected DictionaryManagerItem[] languages_ = null;
	protected Vector langPool_ = new Vector();
	protected Lang curLang_;
	protected String prefsLang_ = null;
	protected String personalPath_ = null;
	protected EditableTLex fileExtensions_ =
		new EditableTLex("ext", null);
	
	// log
	protected Logger logger;
	
	private static final String LANG_MARK = "%L%";
	private static final String NO_LANGUAGE = "no language selected";
	
	
	/** List of the most common extensions encountered in dot-less positions.
	*/
	private static final String CommonExtensions [] = {
		"asp", "au", "avi",
		"bat", "bin", "bmp",
		"c", "cab", "cc", "class", "com", "cpp", "css",
		"dat", "deb", "dll", "doc", "dtd", "dvi",
		"eps", "exe",
		"frm",
		"gif", "gz",
		"h", "hlp", "hh", "hpp", "htm", "html",
		"ini",
		"jar", "java", "jpe", "jpeg", "jpg", "js", "jsp",
		"latex",
		"mid", "mif", "mov", "mp2", "mp3", "mpe", "mpeg", "mpg",
		"pdf", "php", "png", "ppm", "ppt", "ps",
		"qt",
		"ra", "rf", "rgb", "rtf",
		"sgm", "sgml", "sh", "sys",
		"tar", "tcl", "tex", "tgz", "tif", "tiff", "txt",
		"wav",
		"xls", "xml", "xhtml",
		"vb", "vba",
		"z", "zip",
	};
	
	
	/** Creates a new SpellChecker with the specified dictionary access
	  path.
	  @see obnotor.engine.DictionaryManager#setAccessPath
	*/
	public SpellChecker(String dictAccessPath)
	throws IOException
	{
		dictManager_ = new DictionaryManager(dictAccessPath);
		init();
	}
		
	/** Creates a new SpellChecker using the given dictionary manager.
	  @see obnotor.engine.DictionaryManager
	*/
	public SpellChecker(DictionaryManager manager)
	{
		dictManager_ = manager;
		init();
	}
		
	/** Shares the dictionary manager and clones the options into a new
	  instance.
	  @see java.util.Properties
	*/
	public SpellChecker(SpellChecker clone)
	{
		dictManager_ = clone.getDictionaryManager();
		init();
		Properties buf = new Properties();
		clone.saveOptions(buf);
		loadOptions(buf);
	}
		
	/** Creates a new SpellChecker without a dictionary manager.
	  @see #setDictionaryManager
	*/
	public SpellChecker()
	{
		dictManager_ = null;
		init();
	}
	
	/** Sets the text to be checked using the
	  <b>CharSequence</b> interface. This interface may be bound to
	  editing buffers, character files and other collections of
	  alphanumeric items.
	  @see obnotor.util.CharSequence
	*/
	public void setInput(CharSequence input) {
		inputSeq_ = input;
		inputSeqLen_ = input.length();
		wCursor_ = 0;
		wLength_ = 0;
		prevWordLength_  = 0;
		boSentence_ = false;
	}
	
	/** Sets the text to be checked as a basic string.
	  The word cursor is reset.
	  @see obnotor.util.StringCharSeq
	*/
	public void setInput(String input) {
		setInput(new StringCharSeq(input));
	}
	
	/** Gets the input text.
	  @see obnotor.util.CharSequence
	*/
	public CharSequence getInput() {
		return inputSeq_;
	}
	
	/** Goes to the next word to be checked and checks it.
	  The internal word cursor
	  keeps track of the current position in the text.
	  The word cursor is reset by <b>setInput()</b>.
	  
	  @return one of the <b>ERR_*</b> constants, or
	        ERR_NONE if
	        no error has been found.
	  
	  @see #setInput
	*/
	public int checkNext()
	throws SpellException
	{
		int oldCursor;
		int wi;
		char ca;
		CharChecker cc;
		
		// Each call first skips past the word found by the previous call; wLength_ is 0 after
		// setInput, so the first call starts at position 0. oldCursor marks where the gap before
		// the next word begins, for the punctuation check.
		for(wCursor_ += wLength_,
			oldCursor = wCursor_,
			cc = getCharChecker();
			;
			wCursor_ += 1
		) {
			if(wCursor_ >= inputSeqLen_)
				break;
			ca = inputSeq_.charAt(wCursor_);
			if(cc.isWordStart(ca)) {
				// The gap between the end of the previous word and this word start is checked
				// before the word itself. A punctuation error here moves the cursor onto the
				// offending pair instead of the word.
				if(!punctuationOK(oldCursor, wCursor_)) {
					return ERR_PUNCTUATION;
				}
				
				for(wi = wCursor_ + 1; wi < inputSeqLen_; wi += 1)
					if(!cc.isWordChar(inputSeq_.charAt(wi)))
						break;
				// This trims trailing characters that are word characters but cannot end a word.
				// If none can, wi falls back to wCursor_ and the length becomes 0, so the word is
				// skipped.
				for(; wi > wCursor_; wi -= 1)
					if(cc.isWordEnd(inputSeq_.charAt(wi - 1)))
						break;
				wLength_ = wi - wCursor_;
				
				/* ** full search with lexer ** */
				if(wLength_ > 0 && wLength_ <= prevWord_.length) {
				
					int errno;
					if((errno = checkWord(inputSeq_, wCursor_, wLength_)) != 0) {
						// A faulty word is no previous word for the duplicate check.
						prevWordLength_ = 0;
						return errno;
					}
					
					/* ** Check for duplicates ** */
					if(!ignoreDuplicates_) {
						// j stays at wLength_ when the lengths differ, so only an equal-length,
						// all-matching comparison drives j below 0 and counts as a duplicate.
						int j = wLength_;
						if(prevWordLength_ == wLength_)
							while(--j >= 0)
								if(inputSeq_.charAt(wCursor_ + j)
								!= prevWord_[j])
									break;
						// The current word is stored whether or not it repeats, so "the the the"
						// reports a duplicate at the second and at the third word.
						for(int k = 0; k < wLength_; k += 1)
							prevWord_[k] = inputSeq_.charAt(wCursor_ + k);
						prevWordLength_ = wLength_;
						if(j < 0)
							return ERR_DUPLICATE;
					}
					boSentence_ = false;
					oldCursor = wCursor_ + wLength_;
					// The loop increment adds 1 more, so the cursor lands just past the word. For
					// example, a word at 10 with length 4 sets the cursor to 13, and the increment
					// moves it to 14.
					wCursor_ += wLength_ - 1;
				}
			} else if(!Character.isWhitespace(ca))
				prevWordLength_ = 0;
		}
		// This checks the trailing gap between the last word and the end of the input, so
		// punctuation after the final word is still reported.
		if(!punctuationOK(oldCursor, wCursor_))
			return ERR_PUNCTUATION;
		return ERR_NONE;
	}
	
	/** Gets the position of the word cursor in
	  the text being checked (starting at 0).
	  @see #setInput
	  @see #checkNext
	*/
	public int getPosition()
	{
		return wCursor_;
	}
	
	/** Gets the current word, i.e. the one on which the
	  error has been detected. This method should be called
	  after checkNext() and before the next checkNext(). */
	public String getWord()
	{
		// This uses the cursor and length left by the last checkNext or punctuation error. Before
		// any check, wLength_ is -1, and the array allocation throws.
		char[] buf = new char[wLength_];
		for(int p = 0; p < wLength_; p += 1)
			buf[p] = inputSeq_.charAt(wCursor_ + p);
		return new String(buf);
	}
	
	/** Checks whether the given input string is
	  a valid word. The string becomes the new input.
	  For a full text check, use a loop on <b>checkNext()</b>.
	  @return ERR_NONE if 'w' looks OK, or ERR... else.
	*/
	public int checkWord(String w)
	throws SpellException
	{
		CharSequence seq = new StringCharSeq(w);
		setInput(seq);
		// setInput resets wLength_ to 0, so it is set again here to let getWord and getSuggestions
		// cover the whole string.
		wLength_ = w.length();
		return checkWord(seq, 0, wLength_);
	}
	
	/** Checks the word that appears in given position of the input
	  buffer.
	  @param w word to check.
	  @param wPtr starting position in 'w'.
	  @param wLen word length.
	  @return ERR_NONE if 'w' looks OK, or ERR... else.
	*/
	public int checkWord(CharSequence w, int wPtr, int wLen)
	throws SpellException
	{
	int    i;
	
		/* test environment */
		if(curLang_ == null)
			throw new SpellException(NO_LANGUAGE);
		// Words of 0 or 1 character are always accepted without any lookup.
		if(wLen <= 1)
			return ERR_NONE;
	
	
		byte capType = TLex.capType(w, wPtr, wLen);
		
		/* First tests: mixed case */
		if(capType == TLex.CAP_MIXED && ignoreMixedCase_)
			return ERR_NONE;
	
		/* skip words with digits */
		if(ignoreDigits_) {
			for(i = wPtr + wLen; --i >= wPtr;)
				if(Character.isDigit(w.charAt(i)))
					break;
			if(i >= wPtr)
				return ERR_NONE;
		}
		
		/* skip words that look like an URL */
		if(ignoreURL_ && looksLikeURL(w, wPtr, wLen))
			return ERR_NONE;
		
		/* skip file names */
		if(allowFileExt_) {
			int fn;
			// fn ends at the index of the last dot, or -1 when there is none. In that case the fn
			// + 1 > 0 test skips the lookup. For "readme.txt", fn is 6 and "txt" is looked up.
			for(fn = wLen; --fn >= 0;)
				if(w.charAt(wPtr + fn) == '.')
					break;
			try {
				if(fn + 1 > 0 &&
				fileExtensions_.lookup(w, wPtr + (fn + 1), wLen - (fn + 1))
				!= null)
					return ERR_NONE;
			} catch(SpellException e) {
				// lookup failure: treat as no known extension
			}
		}
		
		/* check for an autocorrection */
		if(autoReplace_ && curLang_.getReplacement(w, wPtr, wLen) != null)
			return ERR_REPLACE;
	
		/* Simple search */
		i = curLang_.simpleSearch(w, wPtr, wLen);
		// A negative result from the simple search means the word is not found. Only then is the
		// word tried as a compound, possibly with prefixes.
		if(i < 0)
			return curLang_.compoundSearch(w, wPtr, wLen,
				allowCompound_, allowPrefixes_) ?
				ERR_NONE : ERR_UNKNOWN_WORD;
		
		/* Check case */
		if(ignoreCase_)
			return ERR_NONE;
		// A word passes when its capitalization type is at least the type the dictionary requires.
		// At a sentence start, an all-lowercase word (CAP_ANY) is rejected even if the dictionary
		// allows it.
		if(capType >= TLex.getWordType(i) && (!boSentence_ || capType != TLex.CAP_ANY))
			return ERR_NONE;
		
		return ERR_WRONG_CAP;
	}
	
	/** Gets the suggestions for the word the cursor is positioned on,
	  in the current language.
	  <p>
	  For a two-character selection ending in a punctuation mark, the
	  suggestions are the two characters taken separately.
	*/
	public Suggestions getSuggestions() throws SpellException
	{
		return getSuggestions(inputSeq_, wCursor_, wLength_);
	}
	
	/** Gets the suggestions for the passed string.
	  @see #getSuggestions()
	*/
	public Suggestions getSuggestions(String w) throws SpellException
	{
		return getSuggestions(new StringCharSeq(w), 0, w.length());
	}
	
	/** Gets the suggestions for the passed selection.
	  @see #getSuggestions()
	*/
	public Suggestions getSuggestions(CharSequence seq, int wPtr, int wLen)
	throws SpellException
	{
		if(curLang_ == null)
			throw new SpellException(NO_LANGUAGE);
		SuggestionBox box = new SuggestionBox();
		box.setWord(seq, wPtr, wLen);
		if(boSentence_)
			box.mustCapitalize();
		// A two-character selection made by the punctuation check is split into its characters. A
		// leading space is left out, so accepting the suggestion drops it.
		if(wLen == 2 && isPunct(seq.charAt(wPtr + 1))) {
			if(seq.charAt(wPtr) != ' ')
				box.add(new String( new char[] {seq.charAt(wPtr)} ), 1);
			box.add(new String( new char[] {seq.charAt(wPtr + 1)} ), 1);
		} else {
			curLang_.approximateSearch(seq, wPtr, wLen, box, suggestionForce_);
		}
		box.selectBestSuggestions(suggestionLimit_);
		return box;
	}
	
	/** Includes a word in the named editable dictionary.
	  @param word word to learn.
	  @param dName name of the dictionary to modify.
	  @exception SpellException if no language is selected
	             or the dictionary does not exist.
	*/
	public void learnWord(String word, String dName) throws SpellException
	{
		if(curLang_ == null)
			throw new SpellException(NO_LANGUAGE);
		curLang_.learnWord(word, dName);
	}
	
	/** Declares a suggestion explicitly for the given word
	  in the named editable dictionary.
	*/
	public void learnSuggestion(String word, String sugg, String dName) throws SpellException
	{
		if(curLang_ == null)
			throw new SpellException(NO_LANGUAGE);
		curLang_.learnSuggestion(word, sugg, dName);
	}
	
	/** Includes a banned word in the named editable dictionary.
	  @see #learnWord
	  @see #learnSuggestion
	*/
	public void learnBannedWord(String word, String dName) throws SpellException
	{
		if(curLang_ == null)
			throw new SpellException(NO_LANGUAGE);
		curLang_.learnBannedWord(word, dName);
	}
	
	/** Stores an automated correction for this word in the
	  named editable dictionary.
	  @see #learnWord
	  @see #learnSuggestion
	*/
	public void learnAutoReplacement(String word, String repl, String dName)
	throws SpellException
	{
		if(curLang_ == null)
			throw new SpellException(NO_LANGUAGE);
		curLang_.autoReplacement(word, repl, dName);
	}
	
	/** Gets a string replacement if the passed word is found in one
	  of the editable dictionaries.
	  @see #setInput
	*/
	public String getReplacement(String w) throws SpellException
	{
		if(curLang_ == null)
			throw new SpellException(NO_LANGUAGE);
		return curLang_.getReplacement(new StringCharSeq(w), 0, w.length());
	}
	
	/** This method allows to set the access path to the dictionary file.
	  @see obnotor.engine.DictionaryManager#setAccessPath
	*/
	public void setDictionaryPath(String path)
	throws IOException
	{
		dictManager_.setAccessPath(path);
	}
	
	/** This method allows to add a list of paths to the
	  access path to the dictionary file.
	  @see obnotor.engine.DictionaryManager#addAccessPaths
	*/
	public void addDictionaryPaths(String paths)
	throws IOException
	{
		dictManager_.addAccessPaths(paths);
	}
	
	/** Allows the consultation of the dictionary manager being used.
	*/
	public DictionaryManager getDictionaryManager()
	{
		return dictManager_;
	}
	
	/** Sets the dictionary manager to be used by this instance.
	  @see obnotor.engine.DictionaryManager
	*/
	public void setDictionaryManager(DictionaryManager dictManager)
	{
		dictManager_ = dictManager;
	}
	
	/** Lists the languages for which a dictionary is available.
	  @see obnotor.engine.DictionaryManager#listLanguages
	*/
	public DictionaryManagerItem[] listLanguages()
	throws IOException
	{
		return dictManager_.listLanguages();
	}
	
	/** Selects the language whose name is specified, loading its
	  dictionary if needed.
	  If the name of language is not in the list returned by
	  <b>listLanguages()</b>, an 'unknown' language is selected.
	  <p>
	  This method may be called repeatedly. If the language is
	  already selected, nothing is done.
	  @see #selectDictionary
	  @see #listLanguages
	*/
	public void setSelectedLanguage(String dictName)
	throws IOException, SpellException
	{
		// The comparison is with the stored name, which is "unknown" for unlisted languages.
		// Because of that, reselecting an unlisted name always closes and reopens the language.
		if(curLang_ != null && curLang_.name.equals(dictName))
			return;
		// The previous language's compiled dictionaries are released before switching. Its Lang
		// object stays in the pool and is reopened later.
		if(curLang_ != null)
			curLang_.close();
		curLang_ = findLanguage(
			DictionaryManager.getLanguage(dictName), true);
		// A pooled language that already has members only reloads its compiled dictionaries. A new
		// or cleared one loads dictName as its first member.
		if(curLang_.members_.size() == 0) {
			curLang_.loadDictionary(dictName);
		} else {
			curLang_.open();
		}
	}
	
	/** Gets the language specified by the user in the spelling options.
	*/
	public String getPrefsLang_()
	{
		return prefsLang_;
	}
	
	
	/** Gets the name of the selected language, or null if none is
	  selected. If the language has not been found in
	  the language list, 'unknown' is returned.
	*/
	public String getSelectedLanguage()
	{
		if(curLang_ == null)
			return null;
		return curLang_.name;
	}
	
	/** Returns a structure with informations about the selected language.
	*/
	public DictionaryManagerItem getSelectedLanguageInfo()
	throws IOException
	{
		if(curLang_ == null)
			return null;
		return dictManager_.getLanguageInfo(curLang_.name);
	}
	
	/** Returns the copyright notice of the loaded dictionary, or null if no
	  dictionary is loaded.
	*/
	public String getCopyright()
	{
		TLex dict;
		if(curLang_ == null || (dict = curLang_.getMember(0)) == null)
			return null;
		return dict.getCopyright();
	}
	
	/** Clears the list of loaded dictionaries of the current language.
	*/
	public void clearLanguageDictionaries()
	throws IOException, SpellException
	{
		if(curLang_ != null)
			curLang_.clear(true);
	}
	
	/** Selects the specific dictionary whose name is specified.
	  Resets the selection and performs the load of the specified dictionary.
	  <p>
	  This method may be called repeatedly. If the dictionary is already
	  selected, nothing is done.
	*/
	public void selectDictionary(String dictName)
	throws IOException, SpellException
	{
		if(curLang_ != null) {
			if(dictName.equals(curLang_.name))
				return;
			curLang_.close();
		}
		curLang_ = findLanguage(
			DictionaryManager.getLanguage(dictName), true);
		// Editable dictionaries are kept as members while the other members are dropped, then the
		// named dictionary is loaded.
		curLang_.clear(false);
		curLang_.loadDictionary(dictName);
	}
	
	
	/** Stores the path to which the personal dictionary will
	  be output.
	  The path can include
	  "%L%" as a language mark; otherwise the language name is
	  appended as an extension.
	*/
	public void setPersonalDictionaryPath(String pdPath)
	{
		personalPath_ = pdPath;
	}
	
	/** Saves the personal dictionaries on disk. This method should be called
	  upon termination of the session.
	*/
	public void savePersonalDictionaries()
	throws IOException
	{
		int i;
		// Every language in the pool is saved, not just the current one. savePDict rereads the
		// file first, so entries saved by another instance are merged.
		if(personalPath_ != null)
			for(i = langPool_.size();;)
				if(--i < 0)
					break;
				else
					((Lang) langPool_.elementAt(i)).savePDict(true);
	}
	
	/** Lists the editable dictionaries of the selected language.
	  @return the locations of the editable dictionaries, i.e. possible
	      targets for <i>manageEditableDictionary</i> calls.
	  @exception SpellException if no language has been selected.
	  @see #manageEditableDictionary
	*/
	public String[] listEditableDictionaries()
	throws SpellException
	{
		if(curLang_ == null || curLang_.members_.size() == 0)
			throw new SpellException(NO_LANGUAGE);
		String list[] = new String[curLang_.eDicts_.size()];
		for(int i = 0; i < curLang_.eDicts_.size(); i += 1)
			list[i] = ((EditableTLex) curLang_.eDicts_.get(i)).getLocation().toString();
		return list;
	}
	
	/** Manages the editable dictionaries of the selected language.
	  @param dictRef name of the selected dictionary, usually a file path,
	         but may be "<temporary>" or "<personal>".
	  @param action one of the ADD, REMOVE, SELECT, SAVE constants.
	  @return action succeeded or not.
	  @exception SpellException if no language has been selected.
	  @see #listEditableDictionaries
	*/
	public boolean manageEditableDictionary(String dictRef, int action)
	throws SpellException
	{
		if(curLang_ == null || curLang_.members_.size() == 0)
			throw new SpellException(NO_LANGUAGE);
		return curLang_.manageEditableDictionary(dictRef, action);
	}
	
	/** Gets the list of the words in the current editable dictionary.
	  @exception SpellException if no language has been selected.
	  @see #manageEditableDictionary
	  @see #changeWord
	*/
	public EditableWord[] getEditableWords()
	throws SpellException
	{
		if(curLang_ == null || curLang_.members_.size() == 0)
			throw new SpellException(NO_LANGUAGE);
		return curLang_.getEditableWords();
	}

	/** Changes the given entry in the current editable dictionary.
	  @exception SpellException if no language has been selected.
	  @see #manageEditableDictionary
	  @see #getEditableWords
	*/
	public void changeWord(EditableWord word)
	throws SpellException
	{
		if(curLang_ == null || curLang_.members_.size() == 0)
			throw new SpellException(NO_LANGUAGE);
		curLang_.changeWord(word);
	}
	
	/** Gets the character checker of the first dictionary of the
	  selected language.
	  @exception SpellException if no language has been selected.
	*/
	public CharChecker getCharChecker()
	throws SpellException
	{
		if(curLang_ == null || curLang_.members_.size() == 0)
			throw new SpellException(NO_LANGUAGE);
		return curLang_.getMember(0);
	}
	
	/*
	   OPTIONS
	*/
	
	/** Gets the value of the ignore case option.
	  @see #setIgnoreCase
	*/
	public boolean getIgnoreCase() {return ignoreCase_;}
	
	/** Sets the value of the ignore case option.
	  @param ignoreCase if true, things like <i>oUI</i>
	         would not be detected as capitalization errors.
	*/
	public void setIgnoreCase(boolean ignoreCase) {ignoreCase_ = ignoreCase;}
	
	/** Gets the value of the ignore mixed case option.
	*/
	public boolean getIgnoreMixedCase() {return ignoreMixedCase_;}
	
	/** Sets the value of the ignore mixed case option.
	  @param ignoreMixedCase if true, mixed case words
	         are not reported.
	*/
	public void setIgnoreMixedCase(boolean ignoreMixedCase) {ignoreMixedCase_ = ignoreMixedCase;}
	
	/** Gets the value of the ignore digits option.
	*/
	public boolean getIgnoreDigits() {return ignoreDigits_;}
	
	/** Sets the value of the ignore digits option.
	  @param ignoreDigits if true, words containing digits are
	      ignored.
	*/
	public void setIgnoreDigits(boolean ignoreDigits) {ignoreDigits_ = ignoreDigits;}
	
	/** Gets the value of the ignore URL option.
	*/
	public boolean getIgnoreURL() {return ignoreURL_;}
	
	/** Sets the value of the ignore URL option.
	  @param ignoreURL if true, words that match a URL pattern are
	      ignored.
	*/
	public void setIgnoreURL(boolean ignoreURL) {ignoreURL_ = ignoreURL;}
	
	/** Gets the values of the ignore duplicates option.
	*/
	public boolean getIgnoreDuplicates() { return ignoreDuplicates_; }
	
	/** Sets the values of the ignore duplicates option.
	  @param ignoreDuplicates if true, things like <i>his his</i>
	         would not be detected.
	*/
	public void setIgnoreDuplicates(boolean ignoreDuplicates) { ignoreDuplicates_ = ignoreDuplicates; }
	
	/** Gets the check punctuation option.
	*/
	public boolean getCheckPunctuation() { return checkPunctuation_; }
	
	/** Sets the punctuation check option.
	  @param checkPunctuation whether spaces before punctuation characters
	         and consecutive punctuation characters are reported.
	*/
	public void setCheckPunctuation(boolean checkPunctuation) { checkPunctuation_ = checkPunctuation; }
	
	/** Gets the automatic replacement option, i.e. whether words
	  with a replacement in an editable dictionary are reported.
	*/
	public boolean getAutoReplace() { return autoReplace_; }
	
	/** Sets the automatic replacement option.
	  @param autoReplace if true, word checking reports words that have
	         a replacement as ERR_REPLACE.
	*/
	public void setAutoReplace(boolean autoReplace) { autoReplace_ = autoReplace; }
	
	/** Gets the suggestion force currently in use.
	*/
	
	public int getSuggestionForce() { return suggestionForce_; }
	
	/** Sets the suggestion force as an integer between 0 (fast, incomplete list
	  of suggestions) and 5 (exhaustive, large list of suggestions).
	*/
	public void setSuggestionForce(int force)
	{
		// Values outside 0 to FORCE_MAX are rejected here. loadOptions sets the field directly, so
		// it bypasses this range check.
		if(force < 0 || force > FORCE_MAX)
			throw new IllegalArgumentException();
		suggestionForce_ = force;
	}
	
	/** Gets the maximum number of suggestions to be presented at once.
	*/
	public int getSuggestionLimit() { return suggestionLimit_; }
	
	/** Sets the maximum number of suggestions to be presented at once.
	*/
	public void setSuggestionLimit(int limit) { suggestionLimit_ = limit; }
	
	/** Gets the "allow compound" option.
	*/
	public boolean getAllowCompound() { return allowCompound_; }
	
	/** Sets the "allow compound" option.
	  @param allowCompound if true, words which appear to be composed of
	      words allowed in the dictionary are considered to be good.
	*/
	public void setAllowCompound(boolean allowCompound) { allowCompound_ = allowCompound; }
	
	/** Gets the "allow prefixes" option.
	*/
	public boolean getAllowPrefixes() { return allowPrefixes_; }
	
	/** Sets the "allow prefixes" option, used by the compound search
	  of unknown words.
	*/
	public void setAllowPrefixes(boolean allowPrefixes) { allowPrefixes_ = allowPrefixes; }
	
	/** Gets the allow file extensions option.
	  @see #setAllowFileExtensions
	*/
	public boolean getAllowFileExtensions() { return allowFileExt_; }
	
	/** Sets the allow file extensions option.
	  This flag makes that words whose part after the last dot is a
	  known file extension are ignored.
	  @see #addFileExtension
	*/
	public void setAllowFileExtensions(boolean allowExtensions) { allowFileExt_ = allowExtensions; }
	
	
	/** Adds an extension to the list of known extensions.
	  A leading dot is removed.
	*/
	public void addFileExtension(String ext)
	{
		// An empty string throws StringIndexOutOfBoundsException here.
		if(ext.charAt(0) == '.')
			ext = ext.substring(1);
		try {
			// Type 1 entries act only as markers; checkWord just needs a non-null lookup result.
			fileExtensions_.addWord(ext, (byte) 1, null);
		} catch(SpellException e) {
			// ignored
		}
	}
	
	/** Reads the options from a properties buffer.
	*/
	public void loadOptions(Properties prefs)
	{
		for(Enumeration e = prefs.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = prefs.getProperty(key);
			try {
				if(key.equals("obnotor.IgnoreCase"))
					ignoreCase_ = value.equals("true");
				else if(key.equals("obnotor.IgnoreMixedCase"))
					ignoreMixedCase_ = value.equals("true");
				else if(key.equals("obnotor.IgnoreDigits"))
					ignoreDigits_ = value.equals("true");
				else if(key.equals("obnotor.IgnoreURL"))
					ignoreURL_ = value.equals("true");
				else if(key.equals("obnotor.IgnoreDuplicates"))
					ignoreDuplicates_ = value.equals("true");
				else if(key.equals("obnotor.CheckPunctuation"))
					checkPunctuation_ = value.equals("true");
				else if(key.equals("obnotor.AllowCompound"))
					allowCompound_ = value.equals("true");
				else if(key.equals("obnotor.AllowPrefixes"))
					allowPrefixes_ = value.equals("true");
				else if(key.equals("obnotor.AllowFileExtensions"))
					allowFileExt_ = value.equals("true");
				else if(key.equals("obnotor.AutoReplace"))
					autoReplace_ = value.equals("true");
				else if(key.equals("obnotor.SuggestionForce"))
					suggestionForce_ = Integer.parseInt(value);
				else if(key.equals("obnotor.SuggestionLimit"))
					suggestionLimit_ = Integer.parseInt(value);
				else if(key.equals("obnotor.Language")) {
					// This may throw, for example when no manager is set. In that case prefsLang_
					// is not recorded, and the exception is swallowed by the catch below.
					setSelectedLanguage(value);
					// remember user's choice
					prefsLang_ = value;
				}
			} catch(Exception ex) {
				// ignore
			}
		}
	}
	
	/** Saves the options in a properties buffer.
	*/
	public void saveOptions(Properties prefs)
	{
		prefs.setProperty("obnotor.IgnoreCase",
			ignoreCase_ ? "true" : "false");
		prefs.setProperty("obnotor.IgnoreMixedCase",
			ignoreMixedCase_ ? "true" : "false");
		prefs.setProperty("obnotor.IgnoreDigits",
			ignoreDigits_ ? "true" : "false");
		prefs.setProperty("obnotor.IgnoreURL",
			ignoreURL_ ? "true" : "false");
		prefs.setProperty("obnotor.IgnoreDuplicates",
			ignoreDuplicates_ ? "true" : "false");
		prefs.setProperty("obnotor.CheckPunctuation",
			checkPunctuation_ ? "true" : "false");
		prefs.setProperty("obnotor.AllowCompound",
			allowCompound_ ? "true" : "false");
		prefs.setProperty("obnotor.AllowPrefixes",
			allowPrefixes_ ? "true" : "false");
		prefs.setProperty("obnotor.AllowFileExtensions",
			allowFileExt_ ? "true" : "false");
		prefs.setProperty("obnotor.AutoReplace",
			autoReplace_ ? "true" : "false");
		prefs.setProperty("obnotor.SuggestionForce",
			"" + suggestionForce_);
		prefs.setProperty("obnotor.SuggestionLimit",
			"" + suggestionLimit_);
		// With no language selected, the value is an empty string. Loading it back then selects
		// the "unknown" language.
		prefs.setProperty("obnotor.Language",
			curLang_ == null ? "" : curLang_.name);
	}
	
	
	/*
	   "private" methods
	*/
	
	/** Initializes some parts of this SpellChecker.
	*/
	private void init()
	{
		// All the common extensions are registered for every instance, including clones, before
		// any options are loaded.
		for(int fx = CommonExtensions.length; --fx >= 0;)
			addFileExtension(CommonExtensions[fx]);
	}
	
	/** Finds back the language.
	  If the name of language is not in the list returned by
	  <b>listLanguages()</b>, an 'unknown' language
	  is used. This method is called by main SpellChecker
	  methods.
	*/
	Lang findLanguage(String dictID, boolean create)
	throws IOException
	{
		Lang target;
		int i, j;
		// The language list is fetched again on every call, so dictManager_ must be set before the
		// first language is selected.
		languages_ = dictManager_.listLanguages();
		for(i = languages_.length;;) {
			if(--i < 0)
				break;
			if(languages_[i].name.equals(dictID))
				break;
		}
		// Every unlisted name falls back to one shared "unknown" Lang in the pool.
		if(i < 0)
			dictID = "unknown";
		for(j = langPool_.size(), target = null;;) {
			if(--j < 0) {
				if(create) {
					target = new Lang(dictID);
					langPool_.addElement(target);
					// Only listed languages take an encoding from the manager. Otherwise the
					// default "UTF8" is used for editable dictionary files.
					if(i >= 0 && languages_[i].encoding != null)
						target.encoding = languages_[i].encoding;
				}
				break;
			} else {
				target = (Lang) langPool_.get(j);
				if(target.name.equals(dictID))
					break;
			}
		}
		return target;
	}
	
	/*
	   UTILITY
	*/
	
	static private String urlChars1 = ".?:~", urlChars2 = "/\\@_#";
	
	/** Determines whether this looks like an URL.
	*/
	boolean looksLikeURL(CharSequence w, int pos, int len)
	{
		int u = 0, sc = 0;
		for(int i = 0; i < len; i += 1) {
			char c = w.charAt(pos + i);
			if(urlChars1.indexOf(c) >= 0)
				u += 1;
			else if(urlChars2.indexOf(c) >= 0)
				sc += 1;
		}
		
		// One or more of /\@_# marks a URL, or at least two of .?:~ do. For example, "e.g." has
		// two dots and is skipped.
		return u > 1 || sc > 0;
	}
	
	/** Input punctuation characters.
	*/
	static private String puncts = ".,:;!?";
	
	/** Input punctuation characters which end sentences.
	*/
	static private String sentenceFinal = ".!?";
	
	/** Determines whether the passed character is a simple punctuation.
	*/
	private boolean isPunct(char c)
	{
		return puncts.indexOf(c) >= 0;
	}
	
	/** Analyzes the passed section for punctuation problems.
	  May reset the wCursor to tell where the punctuation
	  problem is located.
	*/
	boolean punctuationOK(int from, int to)
	{
		char c = 0;
		// boSentence_ ends true only when the last non-space character of the gap is .!?. That
		// makes the next word count as a sentence start for the capitalization check.
		boSentence_ = false;
		for(int i = from; i < to; i += 1) {
			char d = inputSeq_.charAt(i);
			boolean space = Character.isWhitespace(d);
			if(sentenceFinal.indexOf(d) >= 0)
				boSentence_ = true;
			else if(!space)
				boSentence_ = false;
			if(checkPunctuation_ && !space && isPunct(d)) {
				if(c == ' ') {
					// The cursor is moved onto the two-character pair (space and punctuation, or
					// two punctuation marks), so getWord and getSuggestions work on that pair.
					wCursor_ = i - 1;
					wLength_ = 2;
					return false;
				} else if(isPunct(c)) {
					// 3 consecutive dots (ellipsis)
					if(c == '.' && d == '.' && i + 1 < to && inputSeq_.charAt(i + 1) == '.') {
						i += 1;
					} else {
						wCursor_ = i - 1;
						wLength_ = 2;
						return false;
					}
				}
			}
			// c is the previous raw character, including whitespace. The space test compares with
			// ' ' only, so a tab before punctuation is not reported.
			c = d;
		}
		return true;
	}
	
	/** Sets the logger, also for the dictionary manager.
	  @see obnotor.util.Logger
	*/
	public void setLogger(Logger logger)
	{
		this.logger = logger;
		if(dictManager_ != null)
			dictManager_.logger = logger;
	}
	
	/** Sends information to the logger.
	*/
	private void log(String msg)
	{
		if(logger != null)
			logger.log(msg);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	
	/** Stores a dictionary composition and methods to manage
	  editable dictionaries.
	  Generally looks like a composite TLex.
	*/
	class Lang extends CompositeTLex
	{
		/// language code
		String name;
		/// encoding used for all the dictionaries in this language
		String encoding = "UTF8";
		/// list of the open editable dictionaries
		Vector eDicts_ = new Vector();
		/// current dictionary for additions
		int currentEdit_ = -1;
		
		Lang(String name)
		{
			super(name);
			this.name = name;
		}
		
		/** Completes member's work with a search of the
			locally declared suggestions.
		*/
		@Override
		void approximateSearch(CharSequence what, int pos, int len,
		SuggestionBox sb, int force)
		throws SpellException
		{
			super.approximateSearch(what, pos, len, sb, force);
			// At force 0, the suggestions declared in editable dictionaries are not added.
			if(force <= 0)
				return;
			for(int i = 0; i < eDicts_.size(); i += 1) {
				EditableTLex.Entry e = ((EditableTLex) eDicts_.get(i))
					.lookup(what, pos, len);
				// E_SUGGESTIONS entries hold learned suggestions, stored as one value with
				// tab-separated alternatives.
				if(e != null && e.type == EditableTLex.E_SUGGESTIONS) {
					// string contains a tab-separated list
					StringTokenizer tt = new StringTokenizer(e.value, "\t");
					while(tt.hasMoreTokens()) {
						sb.add(tt.nextToken(), 0);
					}
				}
			}
		}
		
		/** Includes a word in the named dictionary.
		  @exception SpellException if the dictionary does not exist.
		  @see SpellChecker#learnWord
		*/
		void learnWord(String word, String dictName)
		throws SpellException
		{
			EditableTLex dict = getEditableDict(dictName);
			if(dict == null)
				throw new SpellException("no such dictionary: " + dictName);
			dict.addWord(word, EditableTLex.E_PLAIN, null);
		}
		
		void learnSuggestion(String word, String suggestion, String dictName)
		throws SpellException
		{
			EditableTLex dict = getEditableDict(dictName);
			if(dict == null)
				throw new SpellException("no such dictionary: " + dictName);
			dict.addWord(word, EditableTLex.E_SUGGESTIONS, suggestion);
		}
		
		void learnBannedWord(String word, String dictName)
		throws SpellException
		{
			EditableTLex dict = getEditableDict(dictName);
			if(dict == null)
				throw new SpellException("no such dictionary: " + dictName);
			dict.addWord(word, EditableTLex.E_BANNED, null);
		}
		
		void autoReplacement(String word, String repl, String dictName)
		throws SpellException
		{
			EditableTLex dict = getEditableDict(dictName);
			if(dict == null)
				throw new SpellException("no such dictionary: " + dictName);
			dict.addWord(word, EditableTLex.E_REPLACE, repl);
		}
	
		/** Gets a string replacement stored in
		  the editable dictionaries, or null if there is none.
		*/
		String getReplacement(CharSequence w, int wPtr, int wLen)
		{
			for(int i = 0; i < eDicts_.size(); i += 1) {
				try {
					EditableTLex.Entry e = ((EditableTLex) eDicts_.get(i))
						.lookup(w, wPtr, wLen);
					if(e != null && e.type == EditableTLex.E_REPLACE)
						return e.value;
				} catch(SpellException e) {
					// A lookup failure stops the search across the remaining editable dictionaries
					// instead of trying them.
					break;
				}
			}
			return null;
		}
		
		// Basic loading --------------------------------------------------------
		
		/** Loads the specified dictionary.
		  @see SpellChecker#selectDictionary
		*/
		TLex loadDictionary(String dictName)
		throws IOException, SpellException
		{
			// The first member is passed to the manager with each load; it is null for a
			// language's first dictionary.
			TLex dict = dictManager_.load(dictName, getMember(0));
			
			// editable dictionary
			if(dict instanceof EditableTLex)
				eDicts_.add(dict);
			addMember(dict);
			
			// temporary dictionary
			if(getEditableDict(TEMPORARY_DICT) == null) {
				EditableTLex temp = new EditableTLex(TEMPORARY_DICT, dict);
				addMember(temp);
				eDicts_.add(temp);
			}
			
			// personal dictionary
			if(personalPath_ != null && getEditableDict(PERSONAL_DICT) == null) {
				EditableTLex personal = new EditableTLex(PERSONAL_DICT, dict);
				eDicts_.add(personal);
				addMember(personal);
				// A missing or unreadable personal file leaves the personal dictionary empty, with
				// no error.
				readEditableDict(personal, instantiatePDPath(), true);
			}
			
			return dict;
		}
		
		/** Releases the compiled dictionaries of this language.
		*/
		void close()
		{
			for(int i = 0; i < members_.size(); i++) {
				TLex lex = (TLex) members_.get(i);
				if(lex instanceof CompiledTLex) {
					dictManager_.releaseCompiledDictionary(lex.getLocation());
					try {
						((CompiledTLex)lex).setReader(null);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/** Reloads the compiled dictionaries of this language.
		*/
		void open()
		throws SpellException, IOException
		{
			for(int i = 0; i < members_.size(); i++) {
				TLex lex = (TLex) members_.get(i);
				if(lex instanceof CompiledTLex) {
					dictManager_.reloadCompiledDictionary((CompiledTLex) lex);
				}
			}
		}
		
		/** Clears the lists of member dictionaries.
		  The personal dictionary is saved first.
		  If argument 'all' is false, the editable
		  dictionaries are kept as members; otherwise
		  they are dropped as well.
		*/
		void clear(boolean all)
		throws IOException
		{
			// The personal dictionary is saved, merged with the file on disk, before members are
			// dropped. When 'all' is true it is dropped as well.
			savePDict(true);
			close();
			if(all) {
				eDicts_.setSize(0);
				currentEdit_ = -1;
			}
			members_.removeAllElements();
			if(!all)
				for(int i = 0; i < eDicts_.size(); i += 1)
					members_.add(eDicts_.get(i));
		}
		
		/** Gets the pointer on an editable dictionary from its original
		  name. Returns null if no such dictionary is found.
		  @see SpellChecker#learnWord
		*/
		EditableTLex getEditableDict(String dictName)
		{
			for(int i = 0; i < eDicts_.size(); i += 1) {
				EditableTLex dict = (EditableTLex) eDicts_.get(i);
				// dictName is compared with the location object, so this only matches when
				// getLocation returns an equal object, such as the string names given to the
				// temporary and personal dictionaries.
				if(dictName.equals(dict.getLocation()))
					return dict;
			}
			return null;
		}
		
		/** Manages the editable dictionaries.
		  @see SpellChecker#listEditableDictionaries
		  @see SpellChecker#manageEditableDictionary
		*/
		boolean manageEditableDictionary(String dictRef, int action)
		{
			if(dictRef == null)
				return false;
			int i;
			for(i = eDicts_.size();;) {
				if(--i < 0)
					break;
				else if(dictRef.equals(((EditableTLex) eDicts_.get(i)).getLocation()))
					break;
			}
			switch(action) {
				case SELECT:
					if(i < 0)
						return false;
					currentEdit_ = i;
					break;
				case REMOVE: {
					if(i < 0)
						return false;
					Object dict = eDicts_.remove(i);
					members_.remove(dict);
					// The selection is cleared because removal shifts the indices after i.
					currentEdit_ = -1;
					break;
				}
				case ADD:
					try {
						// The reference is taken as a local file path. Only editable results are
						// accepted, and they become the current selection.
						TLex n = dictManager_.load(new URL("file:" + dictRef), getMember(0), encoding);
						if(n instanceof EditableTLex) {
							n.setLocation(dictRef);
							currentEdit_ = eDicts_.size();
							eDicts_.add(n);
							addMember(n);
						} else
							return false;
					} catch(Exception e) {
						return false;
					}
					break;
				case SAVE:
					// The temporary dictionary is never written to disk.
					if(i < 0 || dictRef.equals(TEMPORARY_DICT))
						return false;
					try {
						// Personal
						if(dictRef.equals(PERSONAL_DICT)) {
							// An explicit save writes the personal dictionary without rereading
							// the file first, so the in-memory entries replace what is on disk.
							savePDict(false);
						} else {
							EditableTLex dict = (EditableTLex) eDicts_.get(i);
							saveEditableDict(dict, dict.getLocation().toString());
						}
					} catch(IOException e) {
						return false;
					}
					break;
				default:
					throw new IllegalArgumentException("action");
			}
			return true;
		}
		
		/** Gets the entries in the current modifiable dictionary.
		  @see SpellChecker#getEditableWords
		*/
		EditableWord[] getEditableWords()
		throws SpellException
		{
			if(currentEdit_ < 0)
				throw new SpellException("no dictionary selected");
			return ((EditableTLex) eDicts_.get(currentEdit_)).getEditableWords();
		}
		
		/** Changes an entry in the current modifiable dictionary.
		  @see SpellChecker#changeWord
		*/
		void changeWord(EditableWord word)
		throws SpellException
		{
			if(currentEdit_ < 0)
				throw new SpellException("no dictionary selected");
			EditableTLex dict = (EditableTLex) eDicts_.get(currentEdit_);
			// Type -1 means deletion. Any other type is written with overwrite enabled.
			if(word.type == -1)
				dict.removeWord(word.word);
			else
				dict.addWord(word.word, (byte) word.type, word.value, true);
		}
		
		/** Saves the personal dictionary.
		*/
		void savePDict(boolean reread ) throws IOException
		{
			EditableTLex personal = getEditableDict(PERSONAL_DICT);
			if(personal == null)
				return;
			String path = instantiatePDPath();
			if(reread)
				readEditableDict(personal, path, false);
			saveEditableDict(personal, path);
		}
		
		/** Saves an editable dictionary on disk.
			@exception IOException if the file cannot be written.
			@see SpellChecker#savePersonalDictionaries
		*/
		void saveEditableDict(EditableTLex dict, String path)
		throws IOException
		{
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(path), encoding));
			try {
				dict.save(writer);
			} finally {
				writer.close();
			}
		}
		
		/** Reads an editable dictionary from a file,
		  without exception in case of read error.
		*/
		void readEditableDict(EditableTLex dict, String path, boolean replace)
		{
			try {
				BufferedReader in = new
					BufferedReader(new InputStreamReader(
					new FileInputStream(path), encoding));
				try {
					dict.load(in, replace);
				} catch(SpellException e) {
					// ignore inconsistent content
				} finally {
					in.close();
				}
			} catch(IOException e) {
				// ignore
			}
		}
		
		/** Determines the path of the personal dictionary.
		*/
		String instantiatePDPath()
		{
			// With the "%L%" mark absent, the language name is appended as an extension, as in
			// "dict" becoming "dict.en". Otherwise the first mark is replaced by the name.
			int i = personalPath_.indexOf(LANG_MARK);
			String path;
			if(i < 0)
				path = personalPath_ + "." + name;
			else
				path = personalPath_.substring(0, i) + name
					+ personalPath_.substring(i + LANG_MARK.length());
			return path;
		}
	
	}
}
