import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorsato.column.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts MainActivity as Android does, then plays Unity's part: SetCallArgs (static, so set as
 * soon as the activity exists), then one call per
 * line "Method<TAB>arg<TAB>func" of the calls file (system property "calls"). The Unity
 * stand-in prints each reply.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        // Both receivers are set before setup() creates the activity, so replies sent during
        // start-up already have a target.
        activity.SetCallArgs("BridgeReceiver", "OnMessage");
        activity.SetPersistCallArgs("BridgeReceiver", "OnPersistMessage");
        controller.setup();
        // Idling the main looper runs whatever start-up posted there, so its replies print before
        // the first call.
        shadowOf(Looper.getMainLooper()).idle();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            // The -1 keeps trailing empty fields, so "Method<TAB>arg<TAB>" still gives three
            // parts; a line with fewer than two tabs throws.
            String[] parts = line.split("\t", -1);
            System.out.println("> " + line);
            // Only public methods taking exactly two Strings are found; any other name throws
            // NoSuchMethodException.
            Method method = MainActivity.class.getMethod(parts[0], String.class, String.class);
            method.invoke(activity, parts[1], parts[2]);
            // Idling after each call lets work posted to the main thread finish and print its
            // reply before the next line runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
