package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's options (sign-in service, not rebuilt).
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
    String serverClientId;
    boolean requestEmail;

    public static class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.serverClientId = base.serverClientId;
            options.requestEmail = base.requestEmail;
        }

        public Builder requestIdToken(String serverClientId) {
            options.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            options.requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            // Gives the builder's own object, still changed by later calls; Play services copies
            // it.
            return options;
        }
    }
}
