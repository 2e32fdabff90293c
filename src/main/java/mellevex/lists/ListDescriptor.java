package mellevex.lists;

import mellevex.http.IMRequest;

/**
 * The list a request is about: its type, owner and name.
 */
public class ListDescriptor extends GenericUserList {

    public String getListOwner() {
        return user;
    }

    /**
     * Takes the list type, and the list from the request parameter cList: "owner/name", or
     * "name" owned by regID.
     */
    public void process(int listtype, String regID, IMRequest request) {
        setListType(listtype);
        setUser(regID);
        setList(request.getVal("cList"));
    }
}
