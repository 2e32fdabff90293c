package mellevex.imsession;

/**
 * The session of a logged-in user.
 */
public class IMSession {

    /** the user's id, and the default owner of the lists the user saves */
    public String regID;

    public IMSession(String regID) {
        this.regID = regID;
    }
}
