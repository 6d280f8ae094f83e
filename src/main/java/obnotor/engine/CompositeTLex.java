/*
 * Holds an ordered list of member dictionaries and answers lookups across all of them. An exact
 * lookup asks each member in turn and keeps the result with the lowest word type. Suggestion
 * search lets every member add to one shared box. Compound search splits a word at hyphens, at
 * split points allowed by the compound minimum, or after a known prefix. It then checks each part
 * with the combined exact lookup.
 */
package obnotor.engine;

import obnotor.util.CharSequence;

import java.util.Vector;

public class CompositeTLex extends TLex
{
  /**
   * Members in the order they were added; for a multilink dictionary this is the order of its
   * listed lines.
   */
  Vector members_ = new Vector ();
  
  CompositeTLex( Object location)
  {
    super( location);
  }

  void addMember( TLex member)
  {
    // Rules are shared with the member before it joins the list.
    shareRules( member);
    members_.add( member);
  }
  
  TLex getMember( int i)
  {
    return members_.size() == 0 ? null : (TLex) members_.get(i);
  }

  int getCompoundMin()
  {
    // Only the first member's compound minimum counts; an empty composite gives 0, which turns off
    // the split-point loop in compoundSearch.
    return members_.size() == 0 ? 0 : getMember( 0).getCompoundMin();
  }
  
  int simpleSearch( CharSequence word, int offset, int wLength) throws SpellException 
  {
    // The start value of 4 means only results with a word type below 4 are taken. Because the
    // comparison is strict, an equal type from a later member never replaces an earlier one; for
    // example, members giving types 2 and then 1 yield the type 1 result.
    int bestType = 4;
    int bestResult = -1;
    for ( int idx = 0; idx < members_.size(); idx++)
    {
      int thisResult = getMember( idx).simpleSearch( word, offset, wLength);
      if ( TLex.actualWord( thisResult) && TLex.getWordType( thisResult) < bestType)
      {
        bestType = TLex.getWordType( thisResult);
        bestResult = thisResult;
      }
      // no better word type than 0 can be found
      if ( bestType == 0)
      {
        break;
      }
    }
    // Stays -1 when no member found an actual word.
    return bestResult;
  }

  void approximateSearch( CharSequence word, int offset, int wLength, SuggestionBox box, int force) throws SpellException
  {
    for ( int idx = 0; idx < members_.size(); idx++)
    {
      getMember( idx).approximateSearch( word, offset, wLength, box, force);
    }
  }

  boolean compoundSearch( CharSequence word, int offset, int wLength, boolean hyphen, boolean prefix) throws SpellException
  { 
    // A part is accepted only when its word type is no higher than this capitalisation type of the
    // whole word.
    byte wordCap = capType( word, offset, wLength);
    if ( hyphen)
    { 
      // Hyphens at the first or last position are skipped, so both parts are non-empty; in
      // "well-known" the hyphen at 4 gives "well" and the 5-character rest starting at offset + 5.
      for ( int idx = 1; idx < wLength - 1; idx++)
      {
        if ( word.charAt( offset + idx) != '-')
        {
          continue;
        }
        int thisResult = simpleSearch( word, offset, idx);
        if ( TLex.actualWord( thisResult) && TLex.getWordType( thisResult) <= wordCap) 
        {
          int n_offset = offset + idx + 1;
          int n_wLength = wLength - ( idx + 1);
          int restResult = simpleSearch( word, n_offset, n_wLength);
          // The part after the hyphen is judged against its own capitalisation, not the whole
          // word's.
          if ( TLex.actualWord( restResult) && TLex.getWordType( restResult) <= capType( word, n_offset, n_wLength))
          {
            return true;
          }
        }
      }
      int cm = getCompoundMin();
      if ( cm > 0)
      {
        // Both parts must be at least the compound minimum long; with a minimum of 3 and length 10
        // the split points run from 3 to 7.
        for ( int idx = cm; idx <= wLength - cm; idx++)
        {        
          int frontResult = simpleSearch( word, offset, idx);
          if ( TLex.actualWord( frontResult) && TLex.getWordType( frontResult) <= wordCap)
          {
            // Unlike the front part, the back part is judged through validWord with argument 1
            // rather than the capitalisation comparison.
            if ( validWord( simpleSearch( word, offset + idx, wLength - idx), 1))
            {
              return true;
            }
          }
        }
      }
    }
    // Prefix splitting runs whether or not hyphen splitting was asked for.
    if ( prefix)
    {
      // Both the prefix and the rest are at least 2 characters; for length 8 the prefix lengths
      // run from 2 to 6.
      for( int idx = 2; idx <= wLength - 2; idx++)
      {
        int prefixResult = simpleSearch( word, offset, idx);
        if ( TLex.actualWord( prefixResult) && isaPrefix( prefixResult))
        {
          int restResult = simpleSearch( word, offset + idx, wLength - idx);
          // The rest only has to be an actual word; its type and capitalisation are not checked.
          if ( TLex.actualWord( restResult))
          {
            return true;
          }
        }
      }
    }
    return false;
  }
}
