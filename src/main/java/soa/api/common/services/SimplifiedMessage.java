package soa.api.common.services;

/**
 * Reply of a login: the Bean status and the session.
 */
public class SimplifiedMessage extends Bean {

    private Authenticate authenticate = null;

    public Authenticate getAuthenticate() {
        return authenticate;
    }

    public void setAuthenticate(Authenticate authenticate) {
        this.authenticate = authenticate;
    }

}
