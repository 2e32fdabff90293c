package mellevex.exception;

/**
 * A failure shown on an error page, with where it happened, a title and the page to go back to.
 */
public class IMGeneralException extends IMException {

    public final String where, title, backPage;

    public IMGeneralException(String message, String where, String title, String backPage) {
        super(message);
        this.where = where;
        this.title = title;
        this.backPage = backPage;
    }
}
