package service;

/** Where the policy pages are served; a local address, as no server of the app is reachable here. */
public final class Links {
    public static final String BASE = "http://localhost:8080/policy/";

    private Links() {
    }
}
