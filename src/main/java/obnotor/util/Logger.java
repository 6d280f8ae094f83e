/*
 * A sink for log text; each log call passes one message.
 */
package obnotor.util;

public interface Logger {

    public void log (String text);
}
