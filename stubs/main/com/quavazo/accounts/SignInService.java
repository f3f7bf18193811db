// Stand-in for the publisher's sign-in service (an account server that cannot be had here): it knows no
// account and grants no token, so every sign-in is refused unless a test's own call registers an account.
package com.quavazo.accounts;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignInService {
    private static final Map<String, String> _accounts = new HashMap<>();

    /** For a test's own use only. */
    public static synchronized void register(String user, String password) {
        _accounts.put(user, password);
    }

    /** A session token for a known user and password, else null. */
    public static synchronized String signIn(String user, String password) {
        return password != null && password.equals(_accounts.get(user)) ? UUID.randomUUID().toString() : null;
    }
}
