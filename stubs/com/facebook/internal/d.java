package com.facebook.internal;

/**
 * Stand-in for Facebook's request codes (a sign-in service, not rebuilt).
 */
public class d {
    public enum b_2 {
        Login(22001), Share(22002), Message(22003);

        private final int requestCode;

        b_2(int requestCode) {
            this.requestCode = requestCode;
        }

        public int a() {
            return requestCode;
        }
    }
}
