// Stand-in for Google Play Games (its package is not served): called members only; a local player signs in.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> signIn() {
        return new Task<AuthenticationResult>(new AuthenticationResult(true));
    }
}
