package com.facebook.internal;

/**
 * Stand-in for Facebook's request codes (a sign-in service, not rebuilt).
 */
public class CallbackManagerImpl {
    public enum RequestCodeOffset {
        Login(22001), Share(22002), Message(22003);

        private final int requestCode;

        RequestCodeOffset(int requestCode) {
            this.requestCode = requestCode;
        }

        public int toRequestCode() {
            return requestCode;
        }
    }
}
