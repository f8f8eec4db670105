// Stand-in for Google Play Games (its package is not served): called members only; a local player signs in.
package com.google.android.gms.games;

public class AuthenticationResult {

    private final boolean m_authenticated;

    AuthenticationResult(boolean authenticated) {
        m_authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return m_authenticated;
    }
}
