package com.hp.mx.nodesecurity;

import java.io.Serializable;

/**
 * A credential of a protocol that is tried on every node: for SNMP the user
 * name is the read community and the password the write community.
 */
public class MxDefaultCredential implements Serializable {

    /**
     * Matched exactly, case included. There is no setter, so a credential stays with its protocol.
     */
    private String myProtocol;
    private String myUsername;
    /**
     * A null user name or password is written to the node security file as an empty string.
     */
    private String myPassword;

    public MxDefaultCredential(String protocol, String username, String password) {
        myProtocol = protocol;
        myUsername = username;
        myPassword = password;
    }

    public String getProtocol() {
        return myProtocol;
    }

    public String getUsername() {
        return myUsername;
    }

    public void setUsername(String username) {
        myUsername = username;
    }

    public String getPassword() {
        return myPassword;
    }

    public void setPassword(String password) {
        myPassword = password;
    }
}
