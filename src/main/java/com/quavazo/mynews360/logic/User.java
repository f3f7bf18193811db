package com.quavazo.mynews360.logic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in user: name, session token and publication subscriptions. Nothing here signs in or
 * grants a subscription by itself; the sign-in sets them through signIn and setSubscriptions.
 */
public class User {
    /**
     * Every access goes through synchronized methods, so readers never see the name, token and
     * subscriptions half updated.
     */
    private static String _userName = null;
    private static String _token = null;
    private static List<Subscription> _subscriptions = Collections.emptyList();

    public static synchronized boolean isSignedIn() {
        // Signed in means only that there is a non-blank token; the user name is not checked.
        return !Utils.isNullEmptyOrWhiteSpace(_token);
    }

    public static synchronized String getUserName() {
        return _userName;
    }

    public static synchronized String getToken() {
        return _token;
    }

    public static synchronized void signIn(String userName, String token) {
        _userName = userName;
        _token = token;
    }

    /**
     * Forgets the user, the token and the subscriptions.
     */
    public static synchronized void signOut() {
        _userName = null;
        _token = null;
        _subscriptions = Collections.emptyList();
    }

    public static synchronized void setSubscriptions(Collection<Subscription> subscriptions) {
        _subscriptions = subscriptions == null
                ? Collections.<Subscription>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(subscriptions));
    }

    public static synchronized Collection<Subscription> getSubscriptions() {
        return _subscriptions;
    }

    /**
     * The subscription to this publication (ids compared ignoring case), or null.
     */
    public static synchronized Subscription getSubscription(String publicationId) {
        if (publicationId == null) {
            return null;
        }
        for (Subscription subscription : _subscriptions) {
            // The comparison is called on publicationId, so a subscription with a null id never
            // matches and does not throw.
            if (publicationId.equalsIgnoreCase(subscription.getPublicationId())) {
                return subscription;
            }
        }
        return null;
    }

    public static boolean hasSubscription(String publicationId) {
        // This method is not synchronized itself; getSubscription, which it calls, takes the lock.
        return getSubscription(publicationId) != null;
    }
}
