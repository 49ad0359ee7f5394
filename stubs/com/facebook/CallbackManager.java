package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Facebook's callback manager (a sign-in service, not rebuilt): it hands an activity result to what was registered for that request code.
 */
public interface CallbackManager {
    /**
     * Returns void; the real one reports whether it handled the result.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void register(int requestCode, ResultHandler handler);

    interface ResultHandler {
        void run(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            Map<Integer, ResultHandler> handlers = new HashMap<>();
            return new CallbackManager() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler = handlers.get(requestCode);
                    if (handler != null) handler.run(resultCode, data);
                }

                @Override
                public void register(int requestCode, ResultHandler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }
}
