/*
 * Loads a compiled lexicon from a DataReader and walks its nodes. setReader checks the magic bytes
 * and version, then load reads the root, the node data and the shared-suffix table. step and KEnum
 * decode a node's packed child entries, and a fake child's flags go into curNodeFlags_ for a later
 * getFlags(0). Every method seeks the one reader, so setReader must succeed first.
 */
package obnotor.engine;

import obnotor.util.DataReader;

import java.io.IOException;

public
class CompiledTLex extends TLex {

  static final  int          HEADER_SIZE  = 256;
  static final  byte[]       MAGIC        = { (byte)0xa0, 'A', 'Z', 'c',
                                              'h', 'e', 'c', 'k' };
  static final  byte         MAJOR_VERSION = 1;
  static final  byte         MINOR_VERSION = 3;

  DataReader  reader_;
  int         compoundMin_   = 0;
  int         curNodeFlags_;

  int[]       sharedSuffixes_;

  static final  int               FAKE_CHILD        = 1;
  static final  int               SHARED_CHILD      = 2;

  public
  CompiledTLex (Object obj) {
    super(obj);
  }

  public CompiledTLex
  setReader (DataReader reader) throws IOException, SpellException {

    reader_ = reader;
    // A null reader returns null before any header is read.
    if (reader_ == null) { return null; }

    for (int i = 0; i < MAGIC.length; i++) {
      if (reader.getByte() != MAGIC[i]) {
        throw new SpellException("bad magic number");
      }
    }
    byte major = reader.getByte();
    byte minor = reader.getByte();
    // Versions compare as major*100+minor, so this build (103) rejects 1.4 (104) but accepts 1.2
    // or 0.9.
    if ((major * 100 + minor) > ((MAJOR_VERSION * 100) + MINOR_VERSION)) {
      throw new SpellException("version " + major + "." + minor
        +  " not supported");
    }

    int nodesOffset = reader.getInt();
    compoundMin_ = reader.getInt();

    load(nodesOffset);
    return this;
  }

  int 
  getCompoundMin () {
    return compoundMin_;
  }

  int
  step (int node, byte ch) {
    // Zero is the fake-leaf result and -1 means no child, so neither can be stepped from.
    if (node <= 0 ) {
      throw new RuntimeException("bad node " + node);
    }
    stepCnt_++;
    reader_.seek(node);
    byte kidCount = reader_.getByte();
    int idx = reader_.sortedArrayFind(ch, kidCount);
    if (idx < 0) return -1;

    // The low two bits give the entry width of 1 to 4 bytes, so 0x02 means 3-byte entries.
    int kidSize = (reader_.getByte() & 0x03) + 1;
    reader_.skip(idx*kidSize);
    int kid = reader_.getInt(kidSize);

    // If bit 0 is clear, the child lies kid>>1 bytes before this node, so kid 40 gives node-20. If
    // bits 0 and 1 are both set, kid>>2 indexes the shared suffixes. Otherwise kid>>2 holds the
    // flags of a fake child.
    if ((kid & FAKE_CHILD) == 0) {
      return node - (kid >> 1);
    } else if ((kid & SHARED_CHILD) != 0) {
      return sharedSuffixes_[kid >> 2];
    } else {
      curNodeFlags_ = kid >> 2;
      return 0;
    }
  }

  int
  getFlags (int node) {
    // A -1 from step means the child is missing, so there are no flags.
    if (node < 0) { return -1; }
    int flags;
    if (node > 0) {
      reader_.seek(node);
      int suffixLen = reader_.getByte();
      if (suffixLen > 0) {
        reader_.skip(suffixLen);
      }
      flags = reader_.getByte() >> 2;
    } else {
      // node 0 is a fake node; use the flags saved by the last step
      flags = curNodeFlags_;
    }
    return actualWord(flags) ? flags : -1;

  }

  TLex.KEnum
  newKEnum (int node) {
    return new KEnum(node);
  }

  void
  load(int offset) throws IOException, SpellException {
    reader_.seek(offset);
    rootNode_ = reader_.getInt();

    int nodesOffset = reader_.getInt();
    int suffixesOffset = reader_.getInt();

    reader_.seek(nodesOffset);
    // The shared reader means each seek must come right before its read.
    super.load(reader_);
    reader_.seek(suffixesOffset);
    int len = reader_.getInt();
    sharedSuffixes_ = new int[len];
    for (int ndx = 0; ndx < len; ndx++) {
      sharedSuffixes_[ndx] = reader_.getInt(4);
    }
  }

  class KEnum implements TLex.KEnum {

    int        node_;
    int		kidCnt_;
    int		kidPtr_;
    byte[]      chars_;
    int[]  kids_;

    public
    KEnum(int node) {
      node_ = node;
      reader_.seek(node);
      kidCnt_ = reader_.getByte();
      chars_ = reader_.getBytes(kidCnt_);
      int kidSize = (reader_.getByte() & 0x03) + 1;
      kids_ = reader_.getIntArray(kidCnt_, kidSize);
      // Starting at -1 means next() must be called before the getters.
      kidPtr_ = -1;
    }

    public boolean
    next () {
      return ++kidPtr_ < kidCnt_;
    }

    public int
    getCurrentNode () {
      int kid = kids_[kidPtr_];
      if ((kid & FAKE_CHILD) == 0) {
        return node_ - (kid >> 1);
      } else if ((kid & SHARED_CHILD) != 0) {
        return sharedSuffixes_[kid >> 2];
      } else { 
        // This overwrites the outer curNodeFlags_, so read getFlags(0) before stepping again.
        curNodeFlags_ = kid >> 2;
        return 0;
      }
    }

    public byte
    getCurrentChar () {
      return chars_[kidPtr_];
    }
  }
}
