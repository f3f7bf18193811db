// Stand-in for the publisher's sign-in service (an account server that cannot be had here): it knows no
// account and grants no token, so every sign-in is refused unless a test's own call registers an account,
// and an account subscribes to no publication unless that call names its publications.
package com.quavazo.accounts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SignInService {
    private static final Map<String, String> _accounts = new HashMap<>();
    private static final Map<String, List<String>> _publications = new HashMap<>();
    private static final Map<String, String> _sessions = new HashMap<>();

    /** For a test's own use only. */
    public static synchronized void register(String user, String password, String... publicationIds) {
        _accounts.put(user, password);
        _publications.put(user, Arrays.asList(publicationIds));
    }

    /** A session token for a known user and password, else null. */
    public static synchronized String signIn(String user, String password) {
        if (password == null || !password.equals(_accounts.get(user))) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        _sessions.put(token, user);
        return token;
    }

    /** The ids of the publications the account signed in with this token subscribes to; empty for an unknown token. */
    public static synchronized List<String> getSubscriptions(String token) {
        List<String> ids = _publications.get(_sessions.get(token));
        return ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
    }
}
