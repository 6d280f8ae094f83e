package obnotor.engine;

/**
 * The checked exception of the engine.
 */
public class SpellException extends Exception {

  /** Position of the fault, such as a character or line number; -1 if none. */
  int position = -1;

  public SpellException(String message) {
    super(message);
  }

  public SpellException(String message, int position) {
    super(message);
    this.position = position;
  }
}
