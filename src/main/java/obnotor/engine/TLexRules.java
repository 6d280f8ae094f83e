package obnotor.engine;

import obnotor.util.DataReader;

public class TLexRules implements CharChecker {

  public static final byte CAP_ANY = 0;		// unspecified
  public static final byte CAP_PROPERNAME = 1;	// starts upcase, other chars are not
  public static final byte CAP_UP = 2;		// all candidate chars upcase
  public static final byte CAP_MIXED = 3;	// capitalization is mixed
  static final byte INVALID_CHARACTER = (byte) 0xFF;

  protected CProps[] charHash_ = new CProps[256];
  protected CProps[] charTable_ = new CProps[256];
  protected int charCount_ = 0;

  static final byte
    NON_INITIAL = 0x01,
    NON_FINAL = 0x02,
    SPACE = 0x04;


  public TLexRules() {
    /* Creates the null char.  Note it's not a SPACE. */
    findChar(0, true);

    /* Creates the mandatory space char. */
    findChar(' ', true).flags = NON_INITIAL | NON_FINAL | SPACE;

    charTable_[0xFF] = new CProps('^', MRule.MATCH_START);
    charTable_[0xFE] = new CProps('$', MRule.MATCH_END);
  }

  /*
   * In a quite rough way, simulates sharing of most key bits from a
   * rules object.
   */
  public void shareRules(TLexRules rules) {
    if (rules != null) {
      // The count comes along with the tables, so a char defined later here gets a code that the
      // shared table does not use yet.
      charHash_ = rules.charHash_;
      charTable_ = rules.charTable_;
      charCount_ = rules.charCount_;
    } else try {
      for (char c = 'A'; c <= 'Z'; c++)
	defineWordChar(c);
      for (char c = 'a'; c <= 'z'; c++)
	defineWordChar(c);
      for (char c = '\ufffd'; c <= '\ufffd'; c++)
	defineWordChar(c);
	defineWordChar('-');
	defineWordChar('.');
	defineWordChar('\'');
    } catch (SpellException e) {
      /* Ignored. */
    }
  }

  /**
   * Returns the number of chars defined.
   */
  public int getSize() {
    return charCount_;
  }

  public byte encode(char c) {
    CProps cp = findChar(c, false);
    // INVALID_CHARACTER, the code of the ^ anchor, is returned for unknown chars, and
    // encode(String) treats it as failure.
    return cp == null ? INVALID_CHARACTER : cp.code;
  }

  public byte[] encode(String s, boolean accept_anchors) {
    byte[] res = new byte[s.length()];
    for (int i = res.length; --i >= 0; ) {
      char c = s.charAt(i);
      if (accept_anchors && c == '$')
	res[i] = MRule.MATCH_END;
      else if (accept_anchors && c == '^')
	res[i] = MRule.MATCH_START;
      else if ((res[i] = encode(c)) == INVALID_CHARACTER)
	return null;
    }
    return res;
  }

  public char decode(byte v) {
    return getChar(v).xvalue;
  }

  public String decode(byte[] buf, int pos, int len) {
    char[] chars = new char[len];
    for (int i = 0; i < len; i++)
      chars[i] = getChar(buf[pos + i]).xvalue;
    return new String(chars);
  }

  /**
   * Defines a word char.  If the char is unknown yet, it's
   * added to the set, and it's persistent afterwards.  The same
   * char may have already been created through aliases.  Between two
   * calls, the code remains constant.
   */
  public CProps defineWordChar(char c) throws SpellException {
    // Codes 0xFE and 0xFF are taken by the anchors, so ordinary chars are held to codes below 250.
    if (charCount_ >= 255 - 5)  /* Account for anchors and reserved space. */
      throw new SpellException("too many characters defined", charCount_);

    return findChar(c, true);
  }

  public void defineRecoding(char c, int code) throws SpellException {
    CProps cp = findChar(code, true);
    addAlias(cp, c);
  }

  public boolean isWordChar(char c) {
    CProps cp = findChar(c, false);
    return cp != null && (cp.flags & SPACE) == 0;
  }

  public boolean isWordStart(char c) {
    CProps cp = findChar(c, false);
    return cp != null && (cp.flags & (SPACE | NON_INITIAL)) == 0;
  }

  public boolean isWordEnd(char c) {
    CProps cp = findChar(c, false);
    return cp != null && (cp.flags & (SPACE | NON_FINAL)) == 0;
  }

  public void setInitial(byte key) {
    getChar(key).flags &= ~NON_INITIAL;
  }

  public void setFinal(byte key) {
    getChar(key).flags &= ~NON_FINAL;
  }

  public static byte capType(obnotor.util.CharSequence text,
			     int pos, int len) {
    // For "O'Neil", N follows a non-letter, so upcnt = initcnt = 2 and the result is
    // CAP_PROPERNAME. For "McDonald", upcnt is 2 and initcnt is 1, so the result is CAP_MIXED.
    int upcnt = 0, initcnt = 0;
    int lettercnt = len;
    boolean init = true;
    for (int i = 0; i < len; i++) {
      char c = text.charAt(pos + i);
      if (Character.isUpperCase(c)) {
	upcnt++;
	if (init)
	  initcnt++;
      }
      init = !Character.isLetter(c);
      if (init)
	lettercnt--;
    }
    // When len is 0 both counts are zero, so the result is CAP_UP. A word with no letters also
    // gives CAP_UP.
    if (upcnt == lettercnt)
      return CAP_UP;
    return upcnt == 0 ? CAP_ANY :
      upcnt == initcnt ? CAP_PROPERNAME :
      CAP_MIXED;
  }

  public void addCloseCharacter(byte code, byte friend, byte closeness) {
    CProps cp = getChar(code);
    int cnt = cp.closeFriends == null ? 0 : cp.closeFriends.length;
    // The array grows by one (friend, closeness) pair on each call.
    byte[] ar = new byte[cnt + 2];
    if (cnt > 0)
      System.arraycopy(cp.closeFriends, 0, ar, 0, cnt);
    cp.closeFriends = ar;
    cp.closeFriends[cnt] = friend;
    cp.closeFriends[cnt + 1] = closeness;
  }

  public int charCloseness(byte code, byte friend, int dflt) {
    CProps cp = getChar(code);
    if (cp == null)
      return dflt;
    byte[] ar = cp.closeFriends;
    if (ar != null)
      for (int i = ar.length - 2; i >= 0; i -= 2)
	if (ar[i] == friend)
	  return ar[i + 1];
    return dflt;
  }

  public void load(DataReader ifs) throws SpellException {
    for (int i = 0; i < 256; i++) {
      char ch = (char) ifs.getInt(2);
      // A zero char marks an unused slot, except in the first entry, which is the null char.
      if (ch == 0 && i > 0)
	continue;
      byte code = ifs.getByte();
      CProps cp;
      // Anchor entries keep their stored code. Other chars get a code from definition order, and
      // the byte read here is not used for them.
      if (code == MRule.MATCH_START || code == MRule.MATCH_END)
	charTable_[0xFF & code] = cp = new CProps(ch, code);
      else
	cp = defineWordChar(ch);
      // Flags from the file replace the flags the char had before.
      cp.flags = ifs.getByte();
      int len = ifs.getInt(4);
      if (len > 0)
	cp.closeFriends = ifs.getBytes(len);
      len = ifs.getInt(2);

      MRule n1 = null;
      for (int j = 0; j < len; j++) {
	int len2 = ifs.getInt(4);
	MRule n2 = new MRule(null);
	n2.data = ifs.getBytes(len2);
	/* Keeps the rules in file order. */
	if (n1 == null)
	  cp.mistRules = n2;
	else
	  n1.next = n2;
	n1 = n2;
      }
    }
  }

  protected CProps getChar(byte v) {
    return charTable_[0xFF & v];
  }

  protected CProps findChar(int c, boolean to_add) {
    CProps cp;
    int i_hash = c & 0xFF;

    // Buckets are keyed on the low byte only, so different chars can share a chain and must be
    // compared in full.
    for (cp = charHash_[i_hash]; cp != null; cp = cp.next)
      if (cp.xvalue == c)
	return cp.alias != null ? cp.alias : cp;
    if (to_add) {
      // The new code is the current count, so codes follow definition order: the null char gets 0
      // and the space gets 1. charTable_ maps a code back to its entry.
      cp = new CProps((char) c,	(byte) charCount_++);
      cp.next = charHash_[i_hash];
      charHash_[i_hash] = cp;
      charTable_[0xFF & cp.code] = cp;
    }
    return cp;
  }

  protected void addAlias(CProps target_cp, int c) {
    // The alias goes only into the hash. It never enters charTable_, so decoding that code still
    // gives the target's char.
    int i_hash = c & 0xFF;

    CProps cp = new CProps((char) c, target_cp.code);
    cp.alias = target_cp;
    cp.next = charHash_[i_hash];
    charHash_[i_hash] = cp;
  }


  protected static class CProps {

    public char xvalue;
    public byte code;
    public byte flags = 0;
    public byte[] closeFriends;		/* pairs of (friend code, closeness) */
    public MRule mistRules;

    public CProps next;
    public CProps alias;

    CProps(char value, byte code) {
      this.xvalue = value;
      this.code = code;
    }
  }


  protected static class MRule {

    public MRule next;

    /*
     * The items of a rule are packed together in a byte array.  Each
     * item is a cost byte, a size byte and then its char codes; the
     * cost byte of the first item holds the number of added items.
     * The negative codes are reserved to anchors.
     */
    byte[] data;

    static final int FIRST_ITEM = 0;
    static final byte MATCH_START = -1, MATCH_END = -2;

    public MRule(MRule next) {
      this.next = next;
    }

    public MRule(byte[] items, MRule next) {
      this.next = next;
      data = new byte[items.length + 2];
      // The first item's cost byte is the item count, so a new rule starts with a count of 0.
      data[FIRST_ITEM] = 0;  /* no item */
      data[FIRST_ITEM + 1] = (byte) items.length;
      System.arraycopy(items, 0, data, FIRST_ITEM + 2, items.length);
    }

    final int itemCount() {
      return data[FIRST_ITEM];
    }

    final int matchedChars() {
      int cs = 0;
      // Anchor codes are not counted, so a first item of (^, a, b) matches 2 chars.
      for (int i = itemSize(FIRST_ITEM); --i >= 0; )
	if (data[FIRST_ITEM + 2 + i] != MATCH_START &&
	    data[FIRST_ITEM + 2 + i] != MATCH_END)
	  cs++;
      return cs;
    }

    final int itemCost(int pos) {
      return data[pos];
    }

    final int itemSize(int pos) {
      return data[pos + 1];
    }

    final int itemNext(int pos) {
      return pos + 2 + data[pos + 1];
    }

    final byte itemCode(int pos, int i) {
      return data[pos + 2 + i];
    }

    final boolean itemEquals(int pos, byte[] items) {
      if (itemSize(pos) != items.length)
	return false;
      for (int i = items.length; --i >= 0; )
	if (itemCode(pos, i) != items[i])
	  return false;
      return true;
    }

    void addItem(byte[] items, int freq) {
      int pos = itemNext(FIRST_ITEM);
      // All itemCount() added items are compared, starting with the item after the first one. An
      // equal item is not added twice.
      for (int cnt = itemCount(); --cnt >= 0; pos = itemNext(pos))
	if (itemEquals(pos, items))
	  return;
      byte[] new_ar = new byte[data.length + items.length + 2];
      int j = 0;
      for (int i = 0; i < data.length; i++)
	new_ar[j++] = data[i];
      // Raising the count changes only the copied array, and data still points to the old one
      // until the assignment below.
      new_ar[FIRST_ITEM]++;
      // The frequency is stored as the new item's cost byte.
      new_ar[j++] = (byte) freq;
      new_ar[j++] = (byte) items.length;
      for (int i = 0; i < items.length; i++)
	new_ar[j++] = items[i];
      data = new_ar;
    }

    boolean matches(byte[] text, int pos, int last_pos) {
      int n = pos;

      for (int i = FIRST_ITEM + 2, i_last = FIRST_ITEM + 2 + data[FIRST_ITEM + 1]; i < i_last; i++)
	if (data[i] == MATCH_START) {
	  // A start anchor matches only when the match begins at text position 0.
	  if (pos > 0)
	    return false;
	} else if (data[i] == MATCH_END) {
	  // An end anchor matches only when every char up to last_pos has been consumed.
	  if (n < last_pos)
	    return false;
	} else if (n >= last_pos || data[i] != text[n++])
	  return false;
      return true;
    }
  }
}
