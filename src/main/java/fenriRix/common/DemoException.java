package fenriRix.common;

/**
 * Thrown when a speech service answers with an error.
 */
public class DemoException extends Exception {

    public DemoException(String message) {
        super(message);
    }
}
