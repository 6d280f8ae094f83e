package obnotor.engine;

/**
 * Tells which characters make up words.
 */
public interface CharChecker {

  boolean isWordChar(char c);

  boolean isWordStart(char c);

  boolean isWordEnd(char c);
}
