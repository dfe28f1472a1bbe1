/*
 * Checked exception that carries only a message string and adds no other state.
 */
package co.org.quadevel.app;

public class ErrorTokenException extends Exception {
    private static final long serialVersionUID = 1L;

    public ErrorTokenException(String string) {
        super(string);
    }
}
