package obnotor.engine;

/**
 * The suggested replacements for a word, best first.
 */
public interface Suggestions {

  /** Returns the word the suggestions are for. */
  String getWord();

  String getSuggestion(int i);

  /** Tells whether s is among the first topN suggestions; a negative topN means all. */
  boolean contain(String s, int topN);

  String[] toArray();
}
