/*
 * Builds a compiled spelling dictionary. It reads character and mistake rules, then collects words
 * from text files or from existing compiled dictionaries into a trie of encoded bytes. It then
 * marks frequent words and prefixes and writes everything to a binary file. main drives the order:
 * parseRules, then each word file (adding, or subtracting once -sub is seen), then the frequent
 * and prefix lists, an optional text dump, and finally generate. generate first runs shareSuffixes
 * to pick repeated subtrees. save then writes the character table and the tries bottom-up, so
 * every child's file offset is known before its parent is written, and the header is filled in
 * last. The trie in tree_, suffixMap_ and the suffixEnabled_ flag are shared across these steps.
 */
package obnotor.engine;

import obnotor.util.CLOptions;
import obnotor.util.DataWriter;
import obnotor.util.QuickSort;
import obnotor.util.StringBufferCharSeq;
import obnotor.util.StringCharSeq;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

 /**
  * Relies on inherited TLex helpers (encode, decode, capType, defineWordChar, addCloseCharacter,
  * charTable_) to hold the character rules that are written out together with the word trie.
  */
 public class CompiledTLexBuilder extends TLex {

 /**
  * Root has character code 0, and its own code is never part of any word.
  */
 Node tree_;		// root node
 
 DataWriter dataOut_; 

 DictionaryManager dman_;

 String line_;		// current line read (for error msgs)
 int lineNum_;		 

 /**
  * Filled by shareSuffixes with at most MAX_SUFFIX entries; each entry's code equals its index
  * here.
  */
 Suffix[] suffixes_;
 /**
  * Maps a subtree key to its Suffix; after shareSuffixes only the retained suffixes remain, so a
  * lookup hit means "write as shared reference".
  */
 HashMap suffixMap_ = new HashMap();
 StringBuffer suffixBuffer_ = new StringBuffer(100);
 /**
  * True while the main trie is written, so shared subtrees are skipped and referenced by code;
  * save turns it off before writing each suffix's own instance in full.
  */
 boolean suffixEnabled_ = true;
 int trace_ = 0;
 /**
  * Sum over nodes of padding bytes caused by writing every child offset with the widest size used
  * in that node.
  */
 int wasted_;		// number of bytes lost due to alignment

 static final byte WORD_SHARED = 4;
 static final int MAX_SUFFIX = 128;
 
 /**
  * Scratch buffer reused by every addWord call, holding at most 256 encoded bytes.
  */
 byte[] encodedWord_ = new byte[256];

private static String USAGE =
 "builder <options> <files>.. [ -sub <files>... ]\n" +
 "  options:\n" +
 "\t-rules <rule_file>\n" +
 "\t-freq <frequent_word_file>\n" +
 "\t-prefixes <prefix_file>\n" +
 "\t-cs <coding_system>\n" +
 "\t-dump <dump_file>\n" +
 "\t-o <output.cdi>\n";
  
 /**
  * Installs default word characters and their classes (for example digits may not start a word).
  * For each ASCII letter, the lower and upper forms become close characters of weight 7 in both
  * directions. A SpellException here is only printed, and the root node is still created.
  */
 public CompiledTLexBuilder() { 
  super("");
  try {

   defineWordChars("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz", 0);
   defineWordChars("0123456789", NON_INITIAL);
   defineWordChars("-.'", NON_INITIAL | NON_FINAL);
   defineWordChars(":", NON_INITIAL | NON_FINAL);
   defineWordChars("@\\", NON_FINAL);
   defineWordChars("_/", 0);

   // make capital a close friend for any 7-bit letter

   int wgt = 7;
   for (char lo = 'a'; lo <= 'z'; lo++) {
    char hi = Character.toUpperCase(lo);

    addCloseCharacter(encode(lo), encode(hi), (byte)wgt); 
    addCloseCharacter(encode(hi), encode(lo), (byte)wgt); 
   }
  } catch (SpellException ex) {
   ex.printStackTrace();
  }
  tree_ = new Node((byte)0);
 }
 
 boolean addWord(String st) {
  obnotor.util.CharSequence buff = new StringCharSeq(st);
  // The capitalisation type is computed over the whole string, and the overload below uses it to
  // decide lowering.
  return addWord( buff, TLex.capType( buff, 0, buff.length()));
 }

 boolean addWord(StringBuffer sb) {
  obnotor.util.CharSequence buff = new StringBufferCharSeq(sb);
  return addWord( buff, TLex.capType( buff, 0, buff.length()));
 }

 boolean addWord(obnotor.util.CharSequence buff, byte capNorm) {
  // Words of type CAP_MIXED keep their case, while all others are lowered before encoding, so that
  // those words get their own path in the trie.
  boolean first = (capNorm != CAP_MIXED);
  int len = buff.length();
  for (int i = 0; i < len; i++) {
   char c = buff.charAt(i);
   byte b = encode( first ? Character.toLowerCase(c) : c);
   // All characters are encoded before the trie is touched, so a rejected word leaves no partial
   // path behind.
   if (b == INVALID_CHARACTER) return false;
   encodedWord_[i] = b;
  }
  return addWord( encodedWord_, len, capNorm);
 }

 private boolean addWord(byte[] buff, int len, byte capNorm) {
  // Walks down from the root and creates any missing nodes, so the final node always exists.
  Node nd = tree_;
  for (int i = 0; i < len; i++) {
   nd = nd.getChild(buff[i], true);
  }
  byte newType = wordFlags(capNorm);
  // The stored type is replaced only when the node is not yet a word or the new cap type is
  // numerically smaller. Re-adding a word with a larger cap type therefore never overrides the
  // earlier one. Replacing assigns the whole byte, so bits ORed in earlier are lost.
  if (nd.type_ == 0 || getWordType(nd.type_) > capNorm) {
   nd.type_ = newType;
  }
  return true;
 }

 /**
  * Follows the word's path without creating nodes and silently does nothing if any character is
  * invalid or missing. Only the end node's type is cleared, so the nodes stay and longer words
  * below it are kept.
  */
 void subtractWord(obnotor.util.CharSequence buff) {
  Node nd;
  int len = buff.length();
  int capNorm = TLex.capType( buff, 0, len);
  boolean first = (capNorm != CAP_MIXED);
  nd = tree_;
  for (int i = 0; i < len; i++) {
   char c = buff.charAt(i);
   byte b = encode( first ? Character.toLowerCase(c) : c);
   if (b == INVALID_CHARACTER) return;
   nd = nd.getChild(b, false);
   if (nd == null) return;
  }
  nd.type_ = 0;
 }

 boolean frequentWord(String st) {
  int len = st.length();
  // Uses the same rule as addWord: only CAP_MIXED words keep their case, so the lookup follows the
  // path they were stored under.
  boolean lc = (TLex.capType( new StringCharSeq(st), 0, len) != CAP_MIXED);
  Node nd;
  nd = tree_;
  for (int i = 0; i < len; i++) {
   char c = st.charAt(i);
   byte b = encode( lc ? Character.toLowerCase(c) : c);
   if (b == INVALID_CHARACTER) return false;
   nd = nd.getChild(b, false);
   if (nd == null) return false;
  }
  // FREQUENT_FLAG is set only on words already in the trie; unknown words return false and add no
  // nodes.
  nd.type_ |= FREQUENT_FLAG;
  return true;
 }

 /**
  * Always lowercases and creates the path even if it was never a word. It then ORs fixed bits into
  * the type, keeping any flags already there.
  */
 boolean prefixWord(String st) {
  int len = st.length();
  Node nd = tree_;
  for (int i = 0; i < len; i++) {
   char c = st.charAt(i);
   byte b = encode( Character.toLowerCase(c));
   if (b == INVALID_CHARACTER) return false;
   nd = nd.getChild(b, true);
  }
  nd.type_ |= 0x11;
  return true;
 }

 void parseRules(LineNumberReader rulesIn) 
    throws IOException, SpellException {

  // A rule line may hold at most 100 tokens.
  String[] words = new String[100];

  for (;;) {

   line_ = rulesIn.readLine();
   lineNum_ = rulesIn.getLineNumber();
   if (line_ == null) break;

   StringTokenizer stk = new StringTokenizer( line_);
   int nw = 0;

   while (stk.hasMoreTokens()) {
    words[nw] = stk.nextToken();
    // A token starting with '#' ends the line, so trailing comments are allowed.
    if (words[nw].charAt(0) == '#') break;
    nw++;
   }

   if (nw == 0) continue; // skip blank & comment lines

   if (words[0].equals("%chars")) {
    if (nw != 2) parseError("expecting one string");
    defineWordChars(words[1], 0);
    continue; 
   }

   if (words[0].equals("%recode")) {
    if (nw != 3) 
     parseError("expecting a character and an hexadecimal code");
    // The second argument is read as hexadecimal, and a bad number throws NumberFormatException
    // out of the parser.
    defineRecoding(words[1].charAt(0), Integer.parseInt(words[2], 16));
    continue;
   }

   if (words[0].equals("%noninitial")) {
    if (nw != 2) parseError("expecting one string");
    defineWordChars(words[1], NON_INITIAL);
    continue;
   }

   if (words[0].equals("%nonfinal")) {
    if (nw != 2) parseError("expecting one string");
    defineWordChars(words[1], NON_FINAL);
    continue;
   }

   if (words[0].equals("%compoundmin")) {
    if (nw != 2) parseError("expecting one integer");
    compoundMin_ = Integer.parseInt(words[1]);
    continue;
   }

   if (words[0].equals("%kbline")) {
    if (nw != 2) parseError("expecting one string");
    String s = words[1];
    int len = s.length();
    // Each pair of neighbouring keys becomes close characters both ways with the keyboard slip
    // cost; a string of n characters gives n - 1 pairs.
    for (int i = --len; i > 0; i--) {
     byte b1 = encode(s.charAt(i - 1));
     byte b2 = encode(s.charAt(i));
     if (b1 == INVALID_CHARACTER || b2 == INVALID_CHARACTER) parseError("illegal characters");
     addCloseCharacter(b1, b2, (byte)COST_OF_KEYBOARD_SLIP);
     addCloseCharacter(b2, b1, (byte)COST_OF_KEYBOARD_SLIP);
    }
    continue; 
   }

   if (words[0].equals("%pattern")) {
    // Checked for its argument count but otherwise ignored.
    if (nw != 2) parseError("expecting string");
    continue;
   }

   // startsWith allows trailing '-' or '+' modifiers on the keyword. Every ordered pair of the
   // listed strings is stored, so "%mistake a b c" stores 6 pairs, because pairs of identical
   // strings are dropped in storeMistake.
   if (words[0].startsWith("%mistake")) {
    int cost = parseModifiedCost(words[0], COST_OF_MISTAKE, INCR_OF_MISTAKE);
    for (int i1 = 1; i1 < nw; i1++) {
     for (int i2 = 1; i2 < nw; i2++) {
      storeMistake(words[i1], words[i2], cost);
     }
    }
    continue;
   }

   // Any keyword not matched above aborts parsing with the line number and text.
   parseError("illegal line");

  }
 }

 void generate (String filePath) throws IOException {

  System.out.println( Node.tcount + " nodes");
  // Sharing must be decided before writing, since kidCoding and generateTree consult suffixMap_.
  shareSuffixes();

  dataOut_ = new DataWriter(filePath);

  dataOut_.setLength(0); // truncate previous
  // Zero bytes reserve room for the header, which is written after the body because the start
  // position is only known once save() returns.
  dataOut_.write(new byte[CompiledTLex.HEADER_SIZE]); // pad - will be filled later

  int posStart = save(); // save character table and tries

  // Write magic, versions and start position now

  dataOut_.seek(0);
  dataOut_.write(CompiledTLex.MAGIC);
  dataOut_.write(CompiledTLex.MAJOR_VERSION);
  dataOut_.write(CompiledTLex.MINOR_VERSION);
  // posStart is the position of the positions table that save() wrote last, not the start of the
  // body.
  dataOut_.fixedInt(posStart, 4);
  dataOut_.fixedInt(compoundMin_, 4);
  dataOut_.close();
 }

 void dumpWords(Writer wrt) {
  dumpWords(tree_, wrt);
 }

 /**
  * Flags are ORed, so a character defined in several lines accumulates all its classes.
  */
 void defineWordChars(String st, int wordClass) throws SpellException {
  for (int i = 0; i < st.length(); i++) {
   defineWordChar(st.charAt(i)).flags |= (byte)wordClass;
  }
 }

 /**
  * Scans backward from the last character and stops at the first character that is neither '-' nor
  * '+', never looking at index 0. Each '-' adds modifier and each '+' subtracts it, so
  * "%mistake--" gives initial + 2 * modifier.
  */
 private int parseModifiedCost(String word, int initial, int modifier) {
  int cost = initial;
  for (int i = word.length(); --i > 0; ) {
   if (word.charAt(i) == '-') {
    cost += modifier;
   } else if (word.charAt(i) == '+') {
    cost -= modifier;
   } else {
    break;
   }
  }
  return cost;
 }

 private void storeMistake(String misSt, String corSt, int cost) 
  throws SpellException {
  // A string paired with itself is not a mistake and is skipped.
  if (misSt.equals(corSt)) return;
  byte[] from = encode(misSt, true);
  if (from == null) parseError(" illegal sequence <" + misSt + ">");
  byte[] to = encode(corSt, true);
  if (to == null) parseError(" illegal sequence <" + corSt + ">");
  // A one-to-one character substitution becomes a close-character cost; anything longer becomes a
  // rule hung on the first encoded byte of the wrong string.
  if (from.length == 1 && to.length == 1) {
   addCloseCharacter(from[0], to[0], (byte)cost);
  } else {
   TLexRules.CProps prop = getChar(from[0]);
   TLexRules.MRule mr = prop.mistRules;
   TLexRules.MRule prev = null;
   // Rules for a character are kept ordered by decreasing wrong-string length. The walk stops at
   // an equal rule, or before the first shorter one, which is the insertion point.
   while (mr != null) {
    int oLen = mr.itemSize(0);
    if (oLen < from.length) break;
    if (oLen == from.length && mr.itemEquals(0, from)) break;
    prev = mr;
    mr = mr.next;
   }
   // No rule with the same wrong string exists, so a new one is linked in before mr, keeping the
   // ordering.
   if (mr == null || !mr.itemEquals(0, from)) {
    TLexRules.MRule m = new TLexRules.MRule(from, mr);
    if (prev == null) {
     prop.mistRules = m;
    } else {
     prev.next = m;
    }
    mr = m;
   }
   mr.addItem(to, cost);
  }
 }

 private void parseError(String msg) throws SpellException {
  // Uses line_ and lineNum_ set by parseRules, so messages point at the rule line being parsed.
  throw new SpellException(" [" + lineNum_ + "] " + msg + " in: " + line_,
			   lineNum_);
 }

 // Save stuff, return position to put in header

 private int save() throws IOException {

  // Start of the character table, recorded later in the positions table.
  int hd0 = (int)dataOut_.getFilePointer();

  // write character table and mistakes

  for (int f = 0; f < 256; f++) {
   // Each of the 256 slots starts with a 2-byte value, which is 0 for an undefined character. A
   // defined slot is followed by code, flags, close friends, a 2-byte rule count and each rule's
   // data.
   TLexRules.CProps prop = charTable_[f];
   if (prop == null) {
    dataOut_.fixedInt(0, 2);
   } else {
    dataOut_.fixedInt(prop.xvalue, 2);
    dataOut_.write(prop.code);
    dataOut_.write(prop.flags);
    dataOut_.byteArray(prop.closeFriends);
    int cnt = 0;
    TLexRules.MRule m;
    for (m = prop.mistRules; m != null; m = m.next) cnt++;
    dataOut_.fixedInt(cnt, 2);
    for (m = prop.mistRules; m != null; m = m.next) {
     dataOut_.byteArray(m.data);
    }
   }
  }

  // Main trie first; its shared subtrees are skipped here and written in the loop below.
  generateTree( tree_);
  // Turned off so each suffix instance is written in full instead of being a reference to itself.
  suffixEnabled_ = false;

  for (int i = 0; i < suffixes_.length; i++) {
   Suffix suffix = suffixes_[i];
   generateTree( suffix.instance);
   suffix.offset = suffix.instance.offset_;
  }

  // Share table is the suffix count followed by each suffix's offset, in code order.
  int shareTable = (int)dataOut_.getFilePointer();

  dataOut_.fixedInt( suffixes_.length, 4);

  for (int i = 0; i < suffixes_.length; i++) 
   dataOut_.fixedInt( suffixes_[i].offset, 4);

  int hd1 = (int)dataOut_.getFilePointer();

  // write positions table

  dataOut_.fixedInt(tree_.offset_, 4);
  // Positions table order is root offset, character table start, then share table start.
  dataOut_.fixedInt(hd0, 4);
  dataOut_.fixedInt(shareTable, 4);

  // the addresses of the 3 tables start at hd1

  return hd1;

 }

 /* Recurse over the children, write all children offsets of a node,
    and save the offset of the node in nd.offset_.
  */

 private void generateTree(Node nd) throws IOException {
  // Post-order: children are written first, so each child's offset is smaller than its parent's. A
  // node record is the child count, each child's code, a byte holding type_ shifted left by 2 with
  // the offset size minus one in the low bits, then one fixed-size entry per child.
  int nbKids;
  int kidRep;
  int maxOff;
  int totalMin;

  maxOff = 0; // maximum offset for children
  totalMin = 0; // sum over children of minimimum encoding
  Node kid;

  // Leaves get no record; their parent stores their type inline through kidCoding.
  if (nd.kids_ == null) return;

  // In the main pass a shared subtree is not written here, because the parent refers to it by
  // suffix code.
  if (suffixEnabled_ && nd.shareKey != null 
   && suffixMap_.get(nd.shareKey) != null) {
   return;
  }

  for (nbKids = 0, kid = nd.kids_; kid != null; nbKids++, kid = kid.next_) {
   generateTree(kid);
  }

  nd.offset_ = (int)dataOut_.getFilePointer();
  dataOut_.write( nbKids);

  for (kid = nd.kids_; kid != null; kid = kid.next_) {
   dataOut_.write( kid.ch_);
   int off = kidCoding(kid, nd);
   int sz;
   // For example, a child coding of 0x1234 needs 2 bytes, and the node uses the largest such size
   // for all its children.
   if (off  <  0x100   ) sz = 1; else 
   if (off  <  0x10000 ) sz = 2; else
   if (off  <  0x1000000 ) sz = 3; else
    sz = 4;
   if (sz > maxOff) maxOff = sz;
   totalMin += sz; // encoding without padding
  }

  // encode offset size - 1 in the low two bits

  dataOut_.write( (nd.type_ << 2) + (maxOff - 1));
 
  for (kid = nd.kids_; kid != null; kid = kid.next_) {
   kidRep = kidCoding(kid, nd);
   dataOut_.fixedInt(kidRep, maxOff);
  }

  // For example, 3 children needing 1, 2 and 2 bytes are all written with 2, wasting 1 byte.
  wasted_ += maxOff * nbKids - totalMin;

 }

 /**
  * Low bits tag the entry. A value ending in binary 11 is a shared suffix code, so code 5 gives
  * 23. A value ending in 01 is a leaf type, so type 2 gives 9. A value ending in 0 is the
  * parent-to-child distance shifted by one, so a parent at 1000 and child at 940 give 120. The
  * distance is positive because children are written first.
  */
 private int kidCoding(Node kid, Node parent) {

  Suffix sfx = null;
  if (suffixEnabled_ 
   && kid.shareKey != null 
   && (sfx = (Suffix)suffixMap_.get(kid.shareKey)) != null) {
   if (trace_ > 1) {
    System.err.println(" shared node -> " + sfx.code);
    dumpWords(kid, new BufferedWriter(new OutputStreamWriter(System.err)));
   }
   return (sfx.code << 2) + 3;
  } 
   else if (kid.kids_ == null)
   return (kid.type_ << 2) + 1;
  else // << 1 encoding of offset
   return ((parent.offset_ - kid.offset_) << 1);
 }

 void dumpWords(Node rt, Writer out) {

  // ps is always true here, so words are written exactly as stored, lowercased unless they were
  // mixed case.
  boolean ps = true;

  try {
   Iterator it = new Iterator( rt);
   byte[] buff = new byte[200];

   for (;;) {
    int len = it.getNextWord(buff);
    if (len < 0) break;
    int capNorm = getWordType( it.getFlags());
    for (int i = 0; i < len; i++) {
     char c = decode(buff[i]);
     if (ps) out.write( c); // preserve
     else    out.write( 
      (capNorm == CAP_UP || (capNorm == CAP_PROPERNAME && i == 0)) 
      ? Character.toUpperCase( c) : c);
    }
    out.write('\n');
   }
  } catch (IOException e) { 
   // IOException is rethrown unchecked, so main's catch reports it.
   throw new RuntimeException( e.toString());
  }
 }

 /**
  * Ranks the subtrees found by detectSharing by bytes saved. For example, a 20-character key seen
  * 3 times scores 20 * (3 - 1) = 40. The best MAX_SUFFIX are kept, each gets its rank as code, and
  * the rest are dropped from suffixMap_ so later passes treat them as normal nodes.
  */
 private void shareSuffixes() throws IOException {
  
  // collect phase

  detectSharing(tree_, 0);

  Suffix[] retained = new Suffix[suffixMap_.size()];
  int rcount = 0;
  java.util.Iterator keys = suffixMap_.values().iterator();
  while (keys.hasNext()) retained[rcount++] = (Suffix)keys.next();

  QuickSort.sort( retained,
   new QuickSort.Compare() {
    public int compare(Object o1, Object o2) {
     Suffix s1 = (Suffix)o1;
     Suffix s2 = (Suffix)o2;
     return 
      s2.key.length() * (s2.frequency - 1) -
      s1.key.length() * (s1.frequency - 1) 
    ;
   }
   }
  );

  if (trace_ > 0) System.err.println(rcount + " suffixes found");

  suffixes_ = new Suffix[rcount < MAX_SUFFIX ? rcount : MAX_SUFFIX];
  for (int i = 0; i < rcount && i < MAX_SUFFIX; i++) {
   Suffix s = retained[i];
   if (trace_ > 1) System.out.println(s.key + "\t" + s.frequency + "\t" +
    s.key.length() * (s.frequency - 1));
   suffixes_[i] = s;
   s.code = i;
  }

  // retain only the ones to be shared

  for (int i = MAX_SUFFIX; i < rcount; i++) {
   Suffix s = retained[i];
   suffixMap_.remove(s.key);
  }

 }

 /**
  * Returns the number of words in the subtree, with a leaf counting as 1. Each child under a
  * non-root node whose subtree holds 3 to 49 words gets a key listing every word below it with its
  * flags digit. Identical subtrees produce identical keys, so a repeat increments the frequency.
  * The child's own code is not in the key, and if the child itself is a word it adds an entry with
  * no letters.
  */
 private int detectSharing(Node nd, int chLength) {
  int nbch = 0;

  if (nd.kids_ == null) return 1;

  byte[] buff = new byte[100];

  for (Node kid = nd.kids_; kid != null; kid = kid.next_) {
   int chcnt = detectSharing(kid, chLength + 1);
   nbch += chcnt;

   if (chcnt > 2 && chcnt < 50 && chLength > 0) {
    Iterator it = new Iterator(kid);
    suffixBuffer_.setLength(0);
    int len;
    while ((len = it.getNextWord(buff)) >= 0) {
     for (int i = 0; i < len; i++) suffixBuffer_.append(decode(buff[i]));
     suffixBuffer_.append((char)('0' + it.getFlags()));
     suffixBuffer_.append('/');
    }
    String key = suffixBuffer_.toString();
    Suffix suff = (Suffix)suffixMap_.get(key);
    if (suff != null) {
     suff.frequency++;
     kid.shareKey = suff.key;
    } else {
     suffixMap_.put(key, suff = new Suffix());
     suff.instance = kid;
     suff.key = key;
     kid.shareKey = key;
    }
   }
  }

  // Count the node itself after its children if it ends a word.
  if (actualWord(nd.type_)) nbch++;
  return nbch;
 }

 // Encoded node of the lexical trie (on-line construction)

 protected static class Node {

  Node next_;
  Node kids_;
  byte ch_;
  byte type_ = 0;	// word flags, 0 if not an actual word
  /**
   * Set by generateTree to the file position of this node's record.
   */
  int offset_ = 0;
  String shareKey; // != null if shareable

  static int tcount = 0; // total number of nodes created

  Node(byte chi) {
   ch_ = chi;
  }

  /**
   * With children 3 and 7, asking for 5 stops at 7 with prev at 3, and the new node is linked as
   * 3, 5, 7.
   */
  Node getChild(byte chi, boolean create) {

   // search children for chi, and create if requested
   // leave children sorted.

   Node nd, prev = null;
   for (nd = kids_; nd != null; prev = nd, nd = nd.next_) {
    if (nd.ch_ == chi) return nd; // found
    if (nd.ch_ > chi)  // sorted children: no need to search further
     break;
   }
   if (!create) return null; // not found

   // create node for code chi and add before nd

   tcount++;
   Node node = new Node(chi);
   if (prev == null) {
    kids_ = node;
   } else {
    prev.next_ = node;
   }
   node.next_ = nd;
   return node;
  }
 }

 static class Suffix {
  String key;
  Node instance; // root node to share
  int frequency = 1;
  int offset;
  int code;
 }

 /**
  * Depth-first pre-order walk using an explicit stack of at most 100 levels. stack_[i] is the node
  * at depth i on the current path, so the root's own code is never part of a returned word.
  */
 static class Iterator {
  Node[] stack_ = new Node[100];
  int sp_; 
  int wtype_; // word type

  Iterator(Node root) {
   stack_[0] = root;
   sp_ = 0;
  }

  /**
   * Skips nodes that are not words and copies the codes of stack_[1] to stack_[sp_-1], returning
   * sp_ - 1. This is 0 when the root itself is a word, and -1 at the end.
   */
  int getNextWord(byte[] buff) {

   Node nd;

   while ((nd = next()) != null) {
    if (TLex.actualWord(nd.type_)) break;
   }

   if (nd == null) return -1; // end of iteration

   for (int i = 1; i < sp_; i++) {
    buff[i-1] = stack_[i].ch_;
   }
   wtype_ = nd.type_;
   return sp_ - 1;
  }

  int getFlags() {
   return wtype_;
  }

  /**
   * Order: first the root, then the first child, else the next sibling, else climb until an
   * ancestor below the root has a sibling. The loop stops at depth 1, so siblings of the root are
   * never visited.
   */
  Node next() {
   if (sp_ == 0) {
    sp_ = 1;	// first call:
    return stack_[0];
   }
   Node nd = stack_[sp_ - 1];
   if (nd.kids_ != null) return stack_[sp_++] = nd.kids_; // down
   if (nd.next_ != null) return stack_[sp_ - 1] = nd.next_; // sib
   while (--sp_ > 1) {
    nd = stack_[sp_ - 1];
    if (nd.next_ != null) return stack_[sp_ - 1] = nd.next_;
   }
   return null;
  }
 }

  static LineNumberReader openFile(String fname, String charset)
  throws IOException {
  // With no charset, FileReader uses the platform default encoding.
  InputStreamReader rdr = (charset != null)
   ? new InputStreamReader(new FileInputStream(fname), charset)
   : new FileReader(fname);
  return new LineNumberReader(rdr);
 }

 // sub-routine for including a compiled dictionary in a new one

 boolean processCompiledFile( final String value, final boolean subtractWords) 
  throws SpellException {

  try {

   if (dman_ == null)
    dman_ = new DictionaryManager(".");

   // resolve URL for DictionaryManager

   String path = value;

   if (path.indexOf(':') < 2)
    path = "file:" + path;

   CompiledTLex lex = (CompiledTLex)dman_.load( new URL(path), null);

   try {
    // One sequence object is reused for every visited word, so its length is set by hand after
    // refilling the buffer.
    final StringBufferCharSeq seq = new StringBufferCharSeq();
    lex.visit( new TLex.Visitor() {
     public void getWord( char[] chars, int length, int capNorm, int node) {
      seq.buffer.setLength(0);
      for (int i = 0; i < length; i++) 
       seq.buffer.append(chars[i]);
      seq.length = length;
      if (subtractWords) {
       subtractWord( seq);
      } else if (!addWord( seq, (byte)capNorm)) {
       System.err.println( "word rejected: " + seq.buffer);
      }
     }
    });
   } catch (Exception ex) {
    System.err.println("** error while reading compiled dictionary: " 
     + ex.getMessage());
    ex.printStackTrace();
   }

  } catch (Exception ex) {
   return false;
  }
  return true;
 }

 // sub routine for including a text file in a new dictionary

 void processTextFile(String fname, String charset, boolean subtractWords)
  throws IOException {
  LineNumberReader lin = openFile(fname, charset);
  StringBuffer sb = new StringBuffer();
  int c = lin.read();
  while (c > 0) {
   if (Character.isWhitespace( (char)c)) {
    c = lin.read();
    continue;
   }
   if (c == '#') {
    // skip comment
    while (c > 0 && c != '\n') {
     c = lin.read();
    }
    continue;
   }
   sb.setLength(0);
   while (c > 0 && !Character.isWhitespace((char)c)) {
    sb.append( (char)c);
    c = lin.read();
   }
   if (subtractWords) {
    subtractWord( new StringBufferCharSeq(sb));
   } else if (!addWord( sb)) {
    System.err.println("word rejected: " + sb);
   }
  }
  lin.close();
 }

 /** Compiler main function */

 public static void main(String[] args) {

  try {

   Writer out = null;

   String output = null;
   String charset = null;
   String dump = null;

   LineNumberReader rules = null;
   LineNumberReader freqr = null;
   LineNumberReader pref = null;

   int trace = 0;

   int nbargs = 0;

   int debugLevel = 0;

   CLOptions cmd = new CLOptions( args, USAGE);

   // Arguments that are not options, including "-sub", are packed back into the front of args, and
   // nbargs counts them.
   while(cmd.more()){
    if(cmd.withArg("-o")) {
     output = cmd.getArg(); continue; }
    if(cmd.withoutArg("-trace")) {
     trace = 1; continue; }
    if(cmd.withArg("-verbose")) {
     debugLevel = cmd.getIntArg(); continue; }
    if(cmd.withArg("-cs")) {
     charset = cmd.getArg(); continue; }
    if(cmd.withArg("-dump")) {
     dump = cmd.getArg(); continue; }
    if(cmd.withArg("-rules")) {
     // The charset is taken at the moment the file is opened, so -cs must come before -rules,
     // -freq and -prefixes to apply to them.
     rules = openFile( cmd.getArg(), charset); continue; }
    if(cmd.withArg("-freq")) {
     freqr = openFile( cmd.getArg(), charset); continue; }
    if(cmd.withArg("-prefixes")) {
     pref = openFile( cmd.getArg(), charset); continue; }
    args[nbargs++] = cmd.next();
   }

   if (nbargs == 0) cmd.usage();

   CompiledTLexBuilder builder = 
    new CompiledTLexBuilder();

   // Rules are applied before any word is read, so character definitions exist when words are
   // encoded.
   if (rules != null) builder.parseRules(rules);

   builder.trace_ = trace;

   boolean subtractWords = false;

   for (int i = 0; i < nbargs; i++) {

    // Every file named after -sub is subtracted instead of added.
    if (args[i].equals("-sub")) {
     subtractWords = true;
     continue;
    }

    String value = args[i];

    // Each file is first tried as a compiled dictionary and falls back to text on failure.
    if (!builder.processCompiledFile(value, subtractWords)) 
     builder.processTextFile( value, charset, subtractWords);

    System.err.println("file " + value + " read");
   }

   // Frequent words are marked after all files are read, since frequentWord only flags words
   // already present.
   if (freqr != null) {
    String st;
    while ((st = freqr.readLine()) != null) {
     if (!builder.frequentWord(st.trim()) && debugLevel > 0) {
      System.err.println("unknown frequent word: " + st + "|");
     }
    }
   }

   if (pref != null) {
    String st;
    while ((st = pref.readLine()) != null) {
     builder.prefixWord(st.trim());
    }
   }

   // The dump is written with the same charset as the inputs, before generate.
   if (dump != null) {
    if (charset != null) 
     out = new BufferedWriter(
      new OutputStreamWriter(
       new FileOutputStream(dump),charset)
     ); else 
     out = new BufferedWriter(
      new FileWriter(dump)
     );
    builder.dumpWords(out);
    out.close();
   }

   if (output != null) {
    builder.generate(output);
   }

  } catch (Exception e) {
   // Any failure prints the exception and exits with status 1.
   e.printStackTrace();
   System.err.println("** " + e);
   System.exit(1);
  }
 }
}
