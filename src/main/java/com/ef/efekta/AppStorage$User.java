package com.ef.efekta;

/**
 * Persisted user entry. Only the logged-in flag can change after construction.
 */
public class AppStorage$User {

    /**
     * Shared instance returned by getCurrentUser. Calling setLoggedIn on it would change it for
     * every caller.
     */
    public static final AppStorage$User EMPTY = new AppStorage$User("", false);

    private String username;
    private boolean loggedIn;

    public String getUsername() {
        return username;
    }

    public AppStorage$User(String username, boolean loggedIn) {
        this.username = username;
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
