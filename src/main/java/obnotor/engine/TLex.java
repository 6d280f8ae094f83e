/*
 * Abstract dictionary of encoded words, stored as nodes that step reaches from rootNode_;
 * subclasses supply step, getFlags and newKEnum. simpleSearch encodes a word and follows it
 * exactly. approximateSearch encodes it, records the mistake rule that matches at each position,
 * then recursively explores exact steps, deletions, swaps, insertions, changes, rule alternatives
 * and word splits, writing candidates into a SuggestionBox that keeps the cost and is rewound
 * after each branch. word_, wLength_, matchedMRule_ and box_ are shared state and must be set
 * before approxSearch, splitSearch or compoundSuggest run. visit walks every stored word, and dump
 * uses it.
 */
package obnotor.engine;

import java.io.IOException;
import java.io.Writer;

public abstract class TLex extends TLexRules {
    public static final int MAX_WORD_LENGTH = 256;

    public Object getLocation() {
        return location_;
    }

    void setLocation(Object loc) {
        location_ = loc;
    }

    public void setCopyright(String s) {
        copyright_ = s;
    }

    public String getCopyright() {
        return copyright_;
    }

    /**
     * Returns -1 when the path breaks before the end, and otherwise the flags of the node reached.
     */
    int simpleSearch(obnotor.util.CharSequence s, int start, int len)
        throws SpellException
    {
        encodeWord(s, start, len);

        int node = searchItem(rootNode_, word_, 0, len);
        if (node < 0)
            return -1;

        return getFlags(node);
    }

    /**
     * Nothing happens when force is zero or less. The first pass allows 17+10+5 = 32 points of
     * cost, or 22 when force is 1. Fewer than five results trigger compoundSuggest. With force 3
     * or more, a second pass runs while results stay below 3 (force 3) or 5 (force 4 and 5), at
     * limit 45, 51 or 57 for force 3, 4 or 5.
     */
    void approximateSearch(obnotor.util.CharSequence s, int start, int len,
                           SuggestionBox box, int force)
        throws SpellException
    {
        if (force <= 0) return;

        encodeWord(s, start, len);

        box_ = box;
        box_.setRules(this);
        stepCnt_ = 0;

        // Position len, one past the last character, is looked up with MATCH_END, so a rule can
        // match at the end of the word.
        for (int i = 0; i <= len; i++) {
            // Stores the first rule in the chain whose matches succeeds at this position, or null
            // when none does.
            MRule m;
            byte val = MRule.MATCH_END;
            if (i < len)
                val = word_[i];
            for (m = getChar(val).mistRules; m != null; m = m.next)
                if (m.matches(word_, i, len))
                    break;
            matchedMRule_[i] = m;
        }

        // Starts from an empty buffer at zero cost, which also clears the split count.
        box_.back(0, 0);
        int limit = COST_OF_DELETION + COST_OF_MISTAKE + 5;
        if (force <= 1)
            limit -= COST_OF_MISTAKE;
        box_.setCostMaximum(limit);

        approxSearch(0, rootNode_);

        if (box_.getCount() < 5)
            compoundSuggest();

        if (force >= FORCE_DEFAULT &&
            box_.getCount() < (force <= FORCE_DEFAULT
                               ? FORCE_DEFAULT
                               : FORCE_MAX))
        {
            box_.back(0, 0);
            limit = 45;
            if (force > FORCE_DEFAULT)
                limit += 6;
            if (force > FORCE_MAX - 1)
                limit += 6;
            box_.setCostMaximum(limit);
            approxSearch(0, rootNode_);
        }
        if (!combinedSplit_)
            splitSearch(0, 0);
    }

    /**
     * The default implementations of step, newKEnum and getFlags throw, so each concrete
     * dictionary must override them.
     */
    int step(int node, byte c) {
        throw new RuntimeException("abstract method called");
    }

    KEnum newKEnum(int n) {
        throw new RuntimeException("abstract method called");
    }

    int getCompoundMin() {
        // Override this function for languages with compound
        return 0;
    }

    int getFlags(int node) {
        throw new RuntimeException("abstract method called");
    }

    /**
     * Bit 0 marks a real word and bits 1 and 2 hold the capitalisation type; cap 2 gives 5, and
     * getWordType(5) = (5 & 7) >> 1 = 2.
     */
    static byte wordFlags(int cap) {
        return (byte) (1 + (cap << 1));
    }

    static final int getWordType(int flag) {
        return (flag & 0x07) >> 1;
    }

    /**
     * Requires a positive value, so the -1 that lookups return for "not found" is never treated as
     * a word.
     */
    static final boolean actualWord(int flag) {
        return flag > 0 && (flag & 0x01) != 0;
    }

    /**
     * Accepts a real word only when its capitalisation type is no higher than type.
     */
    static final boolean validWord(int flag, int type) {
        return actualWord(flag) && getWordType(flag) <= type;
    }

    static final boolean isaPrefix(int flag) {
        return flag > 0 && (flag & 0x10) != 0;
    }

    // The private area //////////////////////////////////////////////////////

    Object location_;

    String copyright_ = "";

    int rootNode_;

    // Searching info

    int stepCnt_;

    /**
     * Replaced by a larger array in encodeWord when a word exceeds its length.
     */
    byte[] word_ = new byte[MAX_WORD_LENGTH];

    int wLength_;

    /**
     * One slot more than word_ because position len, the end of the word, also gets a rule.
     */
    MRule[] matchedMRule_ = new MRule[MAX_WORD_LENGTH+1];

    SuggestionBox box_;

    /**
     * When true, approxSearch tries word splits as it goes; when false, approximateSearch runs
     * splitSearch afterwards.
     */
    boolean combinedSplit_ = true;
    int splitMax_ = 1;
    int compoundMin_ = 0;

    interface KEnum {
        boolean next();
        int getCurrentNode();
        byte getCurrentChar();
    }

    static class Fragment {
        int start;
        int length;
        Fragment(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }

    static final int FORCE_DEFAULT     = 3;
    static final int FORCE_MAX         = 5;

    // Costs: one step is equal to 1 point

    static final int COST_OF_INSERTION        = 15;
    static final int COST_OF_SWAPPING         = 14;
    static final int COST_OF_DELETION         = 17;
    static final int COST_OF_CHANGE           = 18;
    static final int COST_OF_MISTAKE          = 10;

    static final int INCR_OF_MISTAKE          = 3;

    static final int COST_OF_KEYBOARD_SLIP    = 13;
    static final int COST_OF_SPLIT            = 27;
    static final int COST_OF_LEARNED          = 0;

    static final int COST_OF_BAD_CAP          = 3;
    static final int COST_OF_FREQUENT         = -3;

    static final int QUICK_MIN                = 4;

    static final byte FREQUENT_FLAG        = (byte) 0x08;
    static final byte PREFIX_FLAG          = (byte) 0x10;

    TLex(Object location) {
        setLocation(location);
    }

    /**
     * Throws SpellException carrying the index of the first character that cannot be encoded, and
     * returns the capitalisation type.
     */
    int encodeWord(obnotor.util.CharSequence s, int start, int len)
        throws SpellException
    {
        wLength_ = len;
        int capt_cat = TLexRules.capType(s, start, len);
        // Words of type CAP_MIXED keep their case. All other words are folded to lower case
        // before encoding.
        boolean toLower = capt_cat != TLexRules.CAP_MIXED;
        // A word longer than the buffer gets a new buffer, and matchedMRule_ one more slot than it.
        if (wLength_ > word_.length) {
            word_ = new byte[len];
            matchedMRule_ = new MRule[len + 1];
        }
        for (int i = 0; i < len; i++) {
            char c = s.charAt(start+i);
            word_[i] = encode(toLower ? Character.toLowerCase(c) : c);
            if (word_[i] == INVALID_CHARACTER)
                throw new SpellException("character '" + c + "' not accepted",
                                         i);
        }
        return capt_cat;
    }

    /**
     * Fails with -1 only when a non-positive node must still be stepped from; when position equals
     * len, startNode is returned unchanged.
     */
    int searchItem(int startNode, byte[] w, int position, int len)
    {
        int node = startNode;
        for (int i = position; i < len; i++) {
            if (node <= 0)
                return -1;
            node = step(node, w[i]);
        }
        return node;
    }

    /**
     * Each branch starts from the cursor and cost read at entry and restores them with back, so
     * sibling branches never see each other's characters or costs. A word is stored once all typed
     * characters are consumed and the node ends a real word.
     */
    void approxSearch(int wpos, int snode) {
        int cursor = box_.getCursor();
        int cost   = box_.getCost();

        int flags  = getFlags(snode);
        if (wpos >= wLength_ && actualWord(flags))
            box_.storeWord(flags);

        // Splitting is tried only in combined mode, with wpos from 2 to wLength_-2 and the text so
        // far a real word; for wLength_ 6 that is wpos 2, 3 or 4.
        if (!combinedSplit_ || wpos <= 1 || wpos > wLength_ - 2 ||
            !actualWord(flags))
            ;
        else {
            int split = box_.split(0);

            // A first split costs 27 points, and a split while another is already open costs 40.
            int splitCost = COST_OF_SPLIT;
            if (split > 0)
                splitCost += COST_OF_KEYBOARD_SLIP;

            if (box_.checkCost(splitCost)) {
                box_.split(1);

                // Put a space if not a specialized prefix
                // and a space was added
                if (!isaPrefix(flags))
                    box_.put(encode(' '));

                box_.putCost(splitCost);
                approxSearch(wpos, rootNode_);
                box_.back(cursor, cost);
                box_.split(-1);
            }
        }

        // A non-positive node has no children, so none of the character-level edits below can
        // continue from it.
        if (snode <= 0) return;
        if (wpos > wLength_)
            throw new RuntimeException("BUG wstart " + wpos + " > " + wLength_);

        // begin step algorithm

        // std instance
        int node = step(snode, word_[wpos]);
        if (node < 0) ; // root has node < 0 !!!
        else if (wpos >= wLength_) ;
        else {
            box_.put(word_[wpos]);
            approxSearch(wpos + 1, node);
            box_.back(cursor, cost);
        }

        // single deletion
        if (wpos < wLength_ && box_.checkCost(COST_OF_DELETION)) {
            box_.putCost(COST_OF_DELETION);
            approxSearch(wpos + 1, snode);
            box_.back(cursor, cost);
        }

        // swapping
        if (wpos + 2 <= wLength_ && box_.checkCost(COST_OF_SWAPPING)) {
            node = step(snode, word_[wpos + 1]);
            if (node > 0) {
                node = step(node, word_[wpos]);
                if (node >= 0) {
                    box_.put(word_[wpos + 1]);
                    box_.put(word_[wpos]);
                    box_.putCost(COST_OF_SWAPPING);
                    approxSearch(wpos + 2, node);
                }
            }
            box_.back(cursor, cost);
        }

        // look at each next character

        KEnum ke = newKEnum(snode);
        while (ke.next()) {
            int n = ke.getCurrentNode();
            byte      c = ke.getCurrentChar();

            // insertion
            if (box_.checkCost(COST_OF_INSERTION)) {
                box_.put(c);
                box_.putCost(COST_OF_INSERTION);
                approxSearch(wpos, n);
                box_.back(cursor, cost);
            }

            // changing
            if (wpos >= wLength_) ;
            else {
                int ccost = charCloseness(c, word_[wpos], COST_OF_CHANGE);
                if (box_.checkCost(ccost)) {
                    box_.put(c);
                    box_.putCost(ccost);
                    approxSearch(wpos + 1, n);
                    box_.back(cursor, cost);
                }
            }
        }

        // Assuming al the mistakes involve a single character,
        // filter rules which cannot be used at this position

        if (matchedMRule_[wpos] != null) {
            MRule m = matchedMRule_[wpos];
            int item = m.itemNext(0);
            int skip = m.matchedChars(); // Number of matched characters
            int limit = m.itemCount();
            while (--limit >= 0) {
                int altNode = tryAlternative(snode, wpos, m, item);
                if ((altNode < 0) || !box_.checkCost(m.itemCost(item)))
                    ;
                else {
                    putAlternative(m, item);
                    approxSearch(wpos + skip, altNode);
                    box_.back(cursor, cost);
                }
                item = m.itemNext(item);
            }
        }
    }

    /**
     * Covers word_[wpos..] with dictionary words joined by spaces, using at most splitMax_ splits.
     * Only pieces of type CAP_ANY may come before a split, and the final word is charged
     * COST_OF_CHANGE per split, so one split costs 18.
     */
    boolean splitSearch(int wpos, int count) {
        int flags = getFlags(searchItem(rootNode_, word_, wpos, wLength_));
        if (actualWord(flags)) {
            box_.put(word_, wpos, wLength_);
            box_.putCost(COST_OF_CHANGE * count);
            box_.storeWord(flags);
            return true;
        }
        if (count >= splitMax_)
            return false;
        int cursor = box_.getCursor();
        int cost   = box_.getCost();

        boolean ok = false;
        for (int i = wpos + 1; i < wLength_; i++) {
            int wf = getFlags(searchItem(rootNode_, word_, wpos, i));
            if (getWordType(wf) == TLexRules.CAP_ANY) {
                box_.put(word_, wpos, i);
                box_.put(encode(' '));
                box_.split(+1);
                if (splitSearch(i, count + 1))
                    ok = true;
                box_.split(-1);
            }
            box_.back(cursor, cost);
        }

        return ok;
    }

    /**
     * For each dash at positions 2 through wLength_-2: when the text before it, or the text
     * through it, is a word or a prefix, that part and the dash are kept and only the rest is
     * approximated. Otherwise, when the text after the dash is a real word, only the part before
     * the dash is approximated, with wLength_ shortened for the search and restored afterwards,
     * and the dash and the remainder are appended as a suffix.
     */
    void compoundSuggest() {
        int cursor = box_.getCursor();
        int cost   = box_.getCost();
        byte eDash = encode('-');
        for (int i = 2; i < wLength_ - 1; i++) {
            if (word_[i] == eDash) {
                int wpos = i;
                int len = wpos;
                int flags = getFlags(searchItem(rootNode_, word_, 0, len));
                if (actualWord(flags) || isaPrefix(flags))
                    ;
                else
                    flags = getFlags(searchItem(rootNode_, word_, 0, ++len));

                if (actualWord(flags) || isaPrefix(flags)) {
                    box_.put(word_, 0, wpos);
                    box_.put(eDash);
                    approxSearch(wpos + 1, rootNode_);
                    box_.back(cursor, cost);
                } else {
                    // Look if remaining part is a real word
                    int node
                        = searchItem(rootNode_, word_, len, wLength_);
                    if (actualWord(getFlags(node))) {
                        // store remaining part
                        int wlen = wLength_;
                        wLength_ = wpos;
                        box_.setSuffix(decode(word_, wpos, wlen - wpos));

                        approxSearch(0, rootNode_);

                        box_.setSuffix(null);
                        wLength_ = wlen;
                    }
                }
            }
        }
    }

    /**
     * Follows one alternative from start, where count is the typed position; returns the node
     * reached, or -1 when a marker fails or a step has no node to start from.
     */
    int tryAlternative(int start, int count, MRule m, int item) {
        int node = start;
        int len = m.itemSize(item);
        for (int i = 0; i < len; i++) {
            byte c = m.itemCode(item, i);
            // MATCH_START applies only at position 0. MATCH_END requires the node reached so far to
            // end a real word.
            if (c == MRule.MATCH_START) {
                // only allowed at the start of the word
                if (count > 0)
                    return -1;
            } else if (c == MRule.MATCH_END) {
                int flags = getFlags(node);
                if (!actualWord(flags))
                    return -1;
            } else {
                if (node <= 0)
                    return -1;
                node = step(node, c);
            }
        }
        return node;
    }

    /**
     * Writes the alternative's characters without its start and end markers, then charges its
     * cost.
     */
    void putAlternative(MRule m, int item) {
        int len = m.itemSize(item);
        for (int i = 0; i < len; i++) {
            byte c = m.itemCode(item, i);
            if (c == MRule.MATCH_START || c == MRule.MATCH_END)
                ;
            else
                box_.put(c);
        }
        box_.putCost(m.itemCost(item));
    }

    public interface Visitor {
        void getWord(char text[], int len, int wtype, int node);
    }

    /**
     * Depth-first walk that builds each word in a buffer of MAX_WORD_LENGTH characters; a child
     * node of 0 is reported as a word end without being descended into, and negative children are
     * skipped.
     */
    void visit(Visitor visitor) {
        visit(visitor, new char[TLex.MAX_WORD_LENGTH], 0, rootNode_);
    }

    private void visit(Visitor visitor, char buffer[], int bp, int node) {
        int flags = getFlags(node);
        if (actualWord(flags))
            visitor.getWord(buffer, bp, getWordType(flags), node);
        KEnum ke = newKEnum(node);
        while (ke.next()) {
            buffer[bp] = decode(ke.getCurrentChar());
            int newNode = ke.getCurrentNode();
            if (newNode > 0)
                visit(visitor, buffer, bp + 1, newNode);
            else if (newNode == 0) {
                flags = getFlags(newNode);
                if (actualWord(flags))
                    visitor.getWord(buffer, bp + 1, getWordType(flags), newNode);
            }
        }
    }

    /**
     * Writes one word per line, restoring capitals from the stored type; an IOException is
     * rethrown as a RuntimeException that keeps only its message.
     */
    void dump(final Writer out) {
        visit(new Visitor() {
                public void getWord(char text[], int len,
                                    int wtype, int node)
                {
                    try{
                        for (int i = 0; i < len; i++) {
                            char c = text[i];
                            if (wtype == CAP_UP ||
                                (i == 0 && wtype == CAP_PROPERNAME))
                                c = Character.toUpperCase(c);
                            out.write(c);
                        }
                        out.write('\n');
                    } catch (IOException e) {
                        throw new RuntimeException(e.getMessage());
                    }
                }
            });
    }
}
