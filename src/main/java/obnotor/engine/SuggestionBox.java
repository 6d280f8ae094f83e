/*
 * Collects and ranks spelling suggestions for one typed word while TLex walks the dictionary. The
 * search writes encoded characters into currentWord_ through put, adds costs to cost_ and checks
 * them against costMax_, and rewinds with back after each branch. storeWord decodes the buffer,
 * applies capitalisation and any suffix, and passes the string to add. add keeps each distinct
 * word once, at its lowest cost, up to SUGGEST_MAX entries. selectBestSuggestions then sorts and
 * truncates the list, and the public getters read the ranked result.
 */
package obnotor.engine;

import obnotor.util.QuickSort;

public class SuggestionBox implements Suggestions {
    public String getWord() {
	return targetWord_;
    }

    public int getCount() {
	return suggestCnt_;
    }

    public String getSuggestion(int i) {
	return suggestions_[i].word;
    }

    public int getSuggestionPenalty(int i) {
	return suggestions_[i].cost;
    }

    /**
     * A negative topN, or one larger than the count, means the whole list; with 10 suggestions and
     * topN 3, only indices 0 to 2 are compared, so the answer reflects ranking only after
     * selectBestSuggestions.
     */
    public boolean contain(String s, int topN) {
	int n = (topN < 0 || topN > suggestCnt_) ? suggestCnt_ : topN;

	for (int i = 0; i < n; i++)
	    if (suggestions_[i].word.equals(s))
		return true;

	return false;
    }

    public String[] toArray() {
	String ret[] = new String[suggestCnt_];
	for (int i = 0; i < suggestCnt_; i++)
	    ret[i] = getSuggestion(i);
	return ret;
    }

    /**
     * There is a private interface between TLex and SuggestionBox.
     * These methods are used only by TLex!!!
     */
    SuggestionBox() {
	suggestCnt_ = 0;
	// Every slot is filled with an Item up front, so add only overwrites the word and cost fields
	// and never allocates.
	suggestions_ = new Item[SUGGEST_MAX];
	for (int i = 0; i < SUGGEST_MAX; i++)
	    suggestions_[i] = new Item();
	currentWord_ = new byte[TLex.MAX_WORD_LENGTH];
    }

    /**
     * Copies len characters starting at pos into targetWord_ and records their capitalisation
     * type, which storeWord later uses to raise the capitalisation of suggestions.
     */
    void setWord(obnotor.util.CharSequence text, int pos, int len) {
	char c[] = new char[len];
	for (int i = 0; i < len; i++)
	    c[i] = text.charAt(pos+i);
	targetWord_ = new String(c);
	targetCap_ = TLexRules.capType(text, pos, len);
    }

    /**
     * Only CAP_ANY is raised to CAP_PROPERNAME; any other recorded type is left as it is.
     */
    void mustCapitalize() {
	if (targetCap_ == TLexRules.CAP_ANY)
	    targetCap_ = TLexRules.CAP_PROPERNAME;
    }

    void setCostMaximum(int cost) {
	costMax_ = cost;
    }

    /**
     * Orders by cost ascending, with ties broken alphabetically, then keeps the first top entries;
     * costs a=20, b=10, c=10 with top 2 leave b then c.
     */
    void selectBestSuggestions(int top) {
	QuickSort.Compare cmp = new QuickSort.Compare() {
	    public int compare(Object o1, Object o2) {
		Item i1 = (Item)o1;
		Item i2 = (Item)o2;
		int r = i1.cost - i2.cost;
		if (r != 0) return r;
		return i1.word.compareTo(i2.word);
	    }
	};
	QuickSort.sort(suggestions_, 0, suggestCnt_-1, cmp);
	if (suggestCnt_ > top)
	    suggestCnt_ = top;
    }

    int getCursor() {
	return cursor_;
    }

    int getCost() {
	return cost_;
    }

    /**
     * Restores the cursor and cost saved before a search branch; returning to (0, 0) also clears
     * the split count, which marks the start of a fresh search.
     */
    void back(int cursor, int cost) {
	cursor_ = cursor;
	cost_ = cost;
	if (cursor_ == 0 && cost_ == 0)
	    splitCount_ = 0;
    }

    /**
     * put never changes cost_; the returned flag only reports whether the cost already spent is
     * within the maximum.
     */
    boolean put(byte b) {
	currentWord_[cursor_++] = b;
	return cost_ <= costMax_;
    }

    /**
     * Appends s[b..e) at the cursor, so b=2 and e=5 append three bytes and advance the cursor by
     * 3.
     */
    boolean put(byte s[], int b, int e) {
	for (int i = b; i < e; i++)
	    currentWord_[cursor_+i-b] = s[i];
	cursor_ += e - b;
	return cost_ <= costMax_;
    }

    /**
     * Prints the decoded buffer on one line, with ':' placed before position sp.
     */
    void dumpCurWord(int sp) {
	for (int i = 0; i < cursor_; i++) {
	    if (i == sp)
		System.out.print(":");
	    System.out.print(rules_.decode(currentWord_[i]));
	}
	System.out.println();
    }

    /**
     * A tentative test that leaves cost_ unchanged; with cost_ 30, costMax_ 32 and cost 3 it
     * returns false.
     */
    boolean checkCost(int cost) {
	return cost_ + cost <= costMax_;
    }

    void putCost(int cost) {
	cost_ += cost;
    }

    /**
     * split count <= 0 out of a split
     */
    int split(int spc) {
	splitCount_ += spc;
	return splitCount_;
    }

    /**
     * Adding word to the suggested list
     */
    void storeWord(int flags) {
	// A negative flags value means no dictionary word was reached, so nothing is stored.
	if (flags < 0)
	    return;

	// The split penalty raises cost_ itself, so it stays in effect until the caller restores the
	// cost with back.
	int cap = TLex.getWordType(flags);
	if (cap > 0 && splitCount_ > 0)
	    // out of split, given a penalty for actual word
	    cost_ += TLex.COST_OF_SPLIT;
	// The typed word's capitalisation wins when it is stronger, unless the typed word has mixed
	// case.
	if (cap < targetCap_ && targetCap_ != TLexRules.CAP_MIXED)
	    cap = targetCap_;
	boolean firstUp;  // first letter is upper-case
	boolean allUp;    // all letters are upper-case
	firstUp = allUp = false;
	if (cap == TLexRules.CAP_PROPERNAME)
	    firstUp = true;
	else if (cap == TLexRules.CAP_UP)
	    allUp = true;

	sbuffer_.setLength(0);
	int wpos = 0;
	for (int i = 0; i < cursor_; i++) {
	    char d = rules_.decode(currentWord_[i]);
	    if (d == ' ') {
		wpos = i + 1;
	    }
	    if (allUp || (firstUp && i == 0)) {
		d = Character.toUpperCase(d);
	    }
	    sbuffer_.append(d);
	}

	// When the suffix starts with '-' and the word already ends with '-', one dash is dropped, so
	// "foo-" and "-bar" join as "foo-bar".
	if (suffix_ != null)
	    if (suffix_.charAt(0) == '-'
		&& sbuffer_.charAt(sbuffer_.length()-1) == '-') {
		sbuffer_.append(suffix_.substring(1));
	    } else {
		sbuffer_.append(suffix_);
	    }

	String word = new String(sbuffer_);

	// COST_OF_FREQUENT is negative, so words flagged as frequent rank 3 points better.
	if ((flags & TLex.FREQUENT_FLAG) != 0)
	    cost_ += TLex.COST_OF_FREQUENT;

	add(word, cost_);
    }

    public void setSuffix(String suffix) {
	suffix_ = suffix;
    }

    /**
     * A duplicate keeps the lower of its two costs. When the list is full, the scan runs from the
     * end and replaces the first entry it meets whose cost exceeds the new cost, which need not be
     * the highest; if no entry costs more, the word is dropped.
     */
    public void add(String word, int cost) {
	for (int i = suggestCnt_; --i >= 0;)
	    if (suggestions_[i].word.equals(word)) {
		if (suggestions_[i].cost > cost)
		    suggestions_[i].cost = cost;
		return;
	    }

	if (suggestCnt_ >= SUGGEST_MAX) {
	    // Replace a high cost suggestion
	    int i;
	    for (i = suggestCnt_; --i >= 0;)
		if (suggestions_[i].cost > cost)
		    break;
	    if (i < 0)
		return;
	    suggestions_[i].word = word;
	    suggestions_[i].cost = cost;
	} else {
	    suggestions_[suggestCnt_].word = word;
	    suggestions_[suggestCnt_++].cost = cost;
	}
    }

    /**
     * Caches the encoded space and dash so they need not be looked up again.
     */
    void setRules(TLex rules) {
	rules_ = rules;
	eSpace = rules_.encode(' ');
	eDash  = rules_.encode('-');
    }

    protected String targetWord_;
    protected byte targetCap_;
    protected byte eSpace, eDash;

    // dictionary used for encoding and decoding
    protected TLex rules_;

    //  The suggested words 
    protected int suggestCnt_;
    protected Item[] suggestions_;
    static final int SUGGEST_MAX = 100;

    // Searching info
    protected byte[] currentWord_;
    protected int cursor_;
    protected int cost_, costMax_;
    protected int splitCount_ = 0;

    // Adding specials
    protected String suffix_;

    // Buffers

    protected StringBuffer sbuffer_ = new StringBuffer();

    static class Item
    {
	String word;
	int    cost;
    }
}
