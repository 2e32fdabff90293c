package mellevex.exception;

/**
 * A failure the application reports to its user.
 */
public class IMException extends Exception {

    public IMException(String message) {
        super(message);
    }
}
