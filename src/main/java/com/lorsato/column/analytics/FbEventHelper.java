/*
 * Wraps one Facebook AppEventsLogger for reporting analytics events. getInstance builds the shared
 * helper lazily and initialises it with debug logging off. logEvent or logEventFromJson turn an
 * event's name, sum value and parameters into a single logger call and report the outcome through
 * a CodeCallback.
 */
package com.lorsato.column.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.lorsato.column.Callbacks.CodeCallback;
import com.lorsato.column.JsonUtil;
import com.lorsato.column.LogUtil;
import com.lorsato.column.MainActivity;
import com.lorsato.column.model.JsonBean;

import java.util.Map;

public class FbEventHelper
{
    static FbEventHelper instance = null;

    public static FbEventHelper getInstance()
    {
        // init runs only on first access, so the logger is created from whatever
        // MainActivity.currentActivity holds at that moment and is kept from then on.
        if (instance == null) {
            instance = new FbEventHelper();
            instance.init(MainActivity.currentActivity, false);
        }
        return instance;
    }

    private AppEventsLogger logger = null;

    //初始化
    public void init(final Context context, boolean debug)
    {
        // 开启或者关闭DEBUG输入日志信息
        FacebookSdk.setIsDebugEnabled(debug);
        // 开启或者关闭调试类型通知信息
        if (debug)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        else
            FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);

        // logEvent calls this logger, so init must run before any event is logged; getInstance
        // makes sure of that.
        logger = AppEventsLogger.newLogger(context);
    }

    //上报事件
    public void logEvent(JsonBean.CEventInfo event, final CodeCallback callback)
    {
        // A null event or empty name is dropped without a report, and the callback gets code 6.
        if (event == null || event.name.length() == 0) {
            callback.run(6, "--- fb logEvent, event has no name");
            return ;
        }

        // params stays null when there are no parameters, so the logger gets a null Bundle rather
        // than an empty one.
        Bundle params = null;
        if (event.params != null && event.params.size() > 0) {
            params = new Bundle();
            for (Map.Entry<String, Object> entry : event.params.entrySet()) {
                // Every value is stored as its toString text, so a number such as 3 arrives as the
                // string "3".
                params.putString(entry.getKey(), entry.getValue().toString());
            }
        }

        LogUtil.logDebug("--- FbEventHelper", "--- fb logEvent, name: %s", event.name);

        logger.logEvent(event.name, event.valueToSum, params);
        // On success the callback gets code 0 with the event name as its message.
        callback.run(0, event.name);
    }

    //上报事件
    public void logEventFromJson(String jsonStr, final CodeCallback callback)
    {
        // Result goes straight to logEvent, which answers a null parse result with code 6.
        JsonBean.CEventInfo event = JsonUtil.fromJson(jsonStr, JsonBean.CEventInfo.class);
        this.logEvent(event, callback);
    }
}
