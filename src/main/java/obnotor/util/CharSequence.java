package obnotor.util;

/**
 * The text the engine checks: characters read by index.
 */
public interface CharSequence {

    public char charAt (int index);

    public int length ();
}
