/*
 * An in-memory dictionary kept as a trie of Node objects in a vector, with vector indices serving
 * as node references. Each node's children form a linked list sorted by character code. Words are
 * first encoded into the inherited word_ and wLength_ buffers and then walked from the root. Each
 * word node carries an entry type and an optional value: replacement text or tab-separated
 * suggestions. Text is read in a tab-separated line format and written back in the same format by
 * a recursive visit over the trie.
 */
package obnotor.engine;

import obnotor.util.CharSequence;
import obnotor.util.StringCharSeq;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An editable tlex dictionary held in memory.
 *
 **/
public class EditableTLex extends TLex
{
  /**
   * Entry types; in text lines they are marked after the tab by '!' for replace, '?' for
   * suggestions, '%' for banned and '@' for file extension, with plain entries having no mark.
   */
  static final byte E_PLAIN = 0;
  static final byte E_REPLACE = 1;
  static final byte E_SUGGESTIONS = 2;
  static final byte E_BANNED = 3;
  static final byte E_FILEEXT = 4;


  /**
   * flags are the word flags from encoding, type is one of the E_ constants, and value holds
   * replacement text or tab-separated suggestions.
   */
  static class Node {
    byte
      charCode, // character for node
      flags = 0, // word termination flags
      type;
    int
      children = -1, // first child, -1 if no children
      next = -1;     // next node, -1 if last node at level
    String value;
  }

  /**
   * A copy of a node's value and type, returned by lookup.
   */
  static class Entry
  {
    String value;
    byte type;
  }

  /**
   * Nodes are only appended, never removed, so an index stays valid for the life of the
   * dictionary.
   */
  Vector nodes_ = new Vector();

  // Index 0 of nodes_ is left empty; the root node is the
  // second entry in the nodes_ vector.

  EditableTLex( String location, TLexRules rules)
  {
    super( location);
    shareRules( rules);
    // The placeholder keeps index 0 unused, which getNode treats as no node.
    nodes_.add( null);
    rootNode_ = 1;
    nodes_.add( new Node());
  }

  /**
   * Returns null when the search over the encoded word gives no node.
   */
  Entry lookup( CharSequence word, int offset, int wLength) throws SpellException
  {
    encodeWord( word, offset, wLength);
    Node searchResult = getNode( searchItem( rootNode_, word_, 0, wLength_));
    if ( searchResult == null)
    {
      return null;
    }
    Entry entry = new Entry();
    entry.value = searchResult.value;
    entry.type = searchResult.type;
    return entry;
  }

  int addWord( String word, byte eType, String value) throws SpellException
  {
    return addWord( word, eType, value, true);
  }

  /**
   * Missing nodes along the path are created. A suggestion already in the list returns at once,
   * with no change to value, flags or type. A new suggestion is appended, so "a\tb" plus "c"
   * becomes "a\tb\tc". With replace false, new suggestions are still appended, but an existing
   * value, flags and type are kept.
   */
  int addWord( String word, byte eType, String value, boolean replace) throws SpellException
  {
    int bits = encodeWord( new StringCharSeq( word), 0, word.length());
    int searchNode = rootNode_;
    for ( int i=0; i < wLength_; i++)
    {
      searchNode = haveNode( searchNode, word_[i]);
    }
    Node searchResult = getNode( searchNode);
    if ( eType == E_SUGGESTIONS && searchResult.value != null)
    {
      StringTokenizer suggestions = new StringTokenizer( searchResult.value, "\t");
      while ( suggestions.hasMoreTokens())
      {
        String next = suggestions.nextToken();
        if ( next.equals( value))
        {
          return searchNode;
        }
      }
      searchResult.value += ("\t" + value);
    }
    else if ( replace)
    {
      searchResult.value = value;
    }
    if ( replace)
    {
      // The flags come from the bits returned by encoding this word.
      searchResult.flags = wordFlags( bits);
      searchResult.type = eType;
    }
    return searchNode;
  }

  boolean removeWord( String word) throws SpellException
  {
    encodeWord( new StringCharSeq( word), 0, word.length());
    int searchNode = rootNode_;
    for ( int idx = 0; idx < wLength_; idx++)
    {
      if ( searchNode < 0)
      {
        // The word is not in the dictionary
        return false;
      }
      // Unlike haveNode, step creates nothing, so a missing word leaves the trie unchanged.
      searchNode = step( searchNode, word_[idx]);
    }
    if ( searchNode < 0)
    {
      // The word is not in the dictionary
      return false;
    }
    // The nodes are kept; only the value and the flags are cleared
    Node searchResult = getNode( searchNode);
    searchResult.value = null;
    searchResult.flags = 0;
    return true;
  }

  /**
   * A line is a word, then a tab, a type mark and the value. For example, "teh\t!the" stores "teh"
   * as a replacement with value "the". A line without a tab is a plain word. An unknown mark after
   * the tab gives a plain word with no value.
   */
  void load( BufferedReader rdr, boolean replace) throws IOException, SpellException
  {
    String line;
    while ( ( line=rdr.readLine()) != null)
    {
      int length = line.length();
      if ( length == 0 || line.charAt( 0) == '#')
      {
        continue;
      }
      int tabOffset = line.indexOf( '\t');
      if ( tabOffset < 0)
      {
        tabOffset = length;
      }
      byte type = E_PLAIN;
      String value = null;
      if ( tabOffset + 1 < length)
      {
        switch ( line.charAt( tabOffset + 1))
        {
          case '?':
            type = E_SUGGESTIONS;
            value = line.substring( tabOffset + 2);
            break;
          case '!':
            type = E_REPLACE;
            value = line.substring( tabOffset + 2);
            break;
          case '%':
            type = E_BANNED;
            break;
          case '@':
            type = E_FILEEXT;
            break;
        }
      }
      addWord( line.substring( 0, tabOffset), type, value, replace);
    }
  }

  /**
   * The letters are uppercased to match the word type: all of them for CAP_UP, only the first for
   * CAP_PROPERNAME. A tab is written even for plain words. Write failures are rethrown unchecked,
   * which ends the visit.
   */
  void save( final BufferedWriter out) throws IOException
  {
    fullVisit( new Visitor() {
      public void getWord( char[] word, int wLength, int wtype, int tNode)
      {
        try
        {
          Node node = getNode( tNode);
          for ( int idx = 0; idx < wLength; idx++)
          {
            char chr = word[idx];
            if ( wtype == CAP_UP || ( idx == 0 && wtype == CAP_PROPERNAME))
            {
              chr = Character.toUpperCase( chr);
            }
            out.write( chr);
          }
          out.write( '\t');
          switch ( node.type)
          {
            case E_SUGGESTIONS:
              out.write( "?");
              out.write( node.value);
              break;
            case E_REPLACE:
              out.write( "!");
              out.write( node.value);
              break;
            case E_BANNED:
              out.write( "%");
              break;
            case E_FILEEXT:
              out.write( "@");
          }
          out.write( '\n');
        }
        catch ( IOException iOEx)
        {
          throw new RuntimeException( iOEx.getMessage());
        }
      }
    });
  }

  /**
   * Words are returned as visited, without the case restoration that save applies.
   */
  EditableWord[] getEditableWords() throws SpellException
  {
    final Vector list = new Vector();
    fullVisit( new Visitor() {
      public void getWord( char[] word, int wLength, int wtype, int tNode)
      {
        Node node = getNode( tNode);
        EditableWord editableWord = new EditableWord();
        editableWord.word = new String( word, 0, wLength);
        editableWord.type = node.type;
        editableWord.value = node.value;
        list.add( editableWord);
      }
    });
    return (EditableWord[]) list.toArray( new EditableWord[ 0]);
  }

  void fullVisit( Visitor visitor)
  {
    // A single 256-character buffer holds the current path; each level of recursion writes its
    // character at position wLength.
    fullVisit( visitor, new char[256], 0, rootNode_);
  }

  /**
   * A node is reported before its children, and children are visited in ascending code order.
   */
  private void fullVisit( Visitor visitor, char[] word, int wLength, int tNode)
  {
    Node node = getNode( tNode);
    if ( actualWord( node.flags))
    {
      visitor.getWord( word, wLength, getWordType( node.flags), tNode);
    }
    TLex.KEnum kids = newKEnum( tNode);
    while ( kids.next())
    {
      // Turns the stored code back into a character.
      word[wLength] = decode( kids.getCurrentChar());
      int child = kids.getCurrentNode();
      if ( child > 0)
      {
        fullVisit( visitor, word, wLength + 1, child);
      }
      else if ( child == 0)
      {
        // Leaf node
        visitor.getWord( word, wLength + 1,
          getWordType( getFlags( child)), child);
      }
    }
  }

  Node getNode( int tNode)
  {
    // Negative indices mark "no node", and index 0 is the placeholder, so both give null.
    return tNode <= 0 ? null : (Node) nodes_.get( tNode);
  }

  /**
   * Gives -1 for a missing node, a non-plain entry, or a node that does not end a word, so only
   * plain words report flags.
   */
  int getFlags( int tNode)
  {
    Node node = getNode( tNode);
    if ( node == null || node.type != E_PLAIN)
    {
      return -1;
    }
    else
    {
      return actualWord( node.flags) ? node.flags : -1;
    }
  }

  int step( int tNode, byte sChar)
  {
    Node node = getNode( tNode);
    int child = node.children;
    // Siblings are sorted by signed byte value, so the scan stops at the first larger code;
    // looking for 'd' among 'a', 'c', 'e' stops at 'e'.
    while ( child >= 0)
    {
      Node childNode = getNode( child);
      if ( childNode.charCode == sChar)
      {
        // found the right character
        return child;
      }
      else if ( childNode.charCode > sChar)
      {
        // step off the list
        return -1;
      }
      child = childNode.next;
    }
    return -1;
  }

  /**
   * Returns the index of the node which is "sChar" after "tNode"
   * or if it doesn't exist, inserts it and then references it.
   */
  int haveNode( int tNode, byte sChar)
  {
    // Inserts so the sibling list stays sorted, and the new node's index is the vector size before
    // it is appended. For children 'a' at 5 and 'e' at 9, inserting 'c' ends with prev 5 and child
    // 9. The new node is linked between them, and node 5's next is set to it.
    Node nextNode = null;
    Node node = getNode( tNode);
    int prev = -1;
    int child = node.children;
    while ( child >= 0)
    {
      Node childNode = getNode( child);
      if ( childNode.charCode == sChar)
      {
        // already present
        return child;
      }
      else if ( childNode.charCode > sChar)
      {
        // Just stepped off the list
        break;
      }
      prev = child;
      child = childNode.next;
    }
    nextNode = new Node();
    nextNode.next = child;
    nextNode.charCode = sChar;
    int newNode = nodes_.size();
    if ( prev < 0)
    {
      // insert ahead of the pack
      node.children = newNode;
    }
    else
    {
      // insert in the middle somewhere
      getNode( prev).next = newNode;
    }
    nodes_.add( nextNode);
    return newNode;
  }

  TLex.KEnum newKEnum( int baseNode)
  {
    return new KEnum( baseNode);
  }

  /**
   * The first call to next moves to the first child and later calls move to the next sibling. Once
   * the list is exhausted, the position stays at -1. getCurrentChar is valid only after next has
   * returned true.
   */
  class KEnum implements TLex.KEnum
  {
    int curNode_;
    boolean atStart_ = true;

    KEnum( int baseNode)
    {
      curNode_ = baseNode;
      atStart_ = true;
    }


    public boolean next()
    {
      if ( atStart_)
      {
        curNode_ = getNode( curNode_).children;
      }
      else if ( curNode_ >= 0)
      {
        curNode_ = getNode( curNode_).next;
      }
      atStart_ = false;
      return curNode_ >= 0;
    }

    public int getCurrentNode()
    {
      return curNode_;
    }

    public byte getCurrentChar()
    {
      return getNode( curNode_).charCode;
    }
  }
}
