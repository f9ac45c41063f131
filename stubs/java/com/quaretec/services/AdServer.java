// Stand-in for the Quaretec ad library's server address (the library's core is not in the
// tree): no ad server exists here, so the address is this machine's, and nothing fetches it.
package com.quaretec.services;

public class AdServer {
    private static final AdServer instance = new AdServer();

    public static AdServer getInstance() {
        return instance;
    }

    public String GetServerURL() {
        return "http://localhost";
    }
}
