package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Facebook's callback manager (a sign-in service, not rebuilt), under the name its
 * callers use: it hands an activity result to what was registered for that request code.
 */
public interface f {
    void a(int requestCode, int resultCode, Intent data);

    void register(int requestCode, ResultHandler handler);

    interface ResultHandler {
        void run(int resultCode, Intent data);
    }

    class a_2 {
        public static f a() {
            Map<Integer, ResultHandler> handlers = new HashMap<>();
            return new f() {
                @Override
                public void a(int requestCode, int resultCode, Intent data) {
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
