/*
 * Plays the React Native host for tests. It builds MainActivity and a ReactApplicationContext,
 * then indexes every module and view manager that SdkPackage creates by its getName(), for tests
 * to look up and cast. Events the SDK sends to JS collect in context.events, which takeEvents
 * drains. Answer stands in for the Promise or Callback that JS would pass.
 */
package testsupport;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.sdk.SdkPackage;
import com.xyfanliapp.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The host's side, as React Native plays it: the main screen, and the bridge built from SdkPackage. */
public final class Bridge {
    /**
     * setup() runs create, start and resume, and field initializers run before the constructor
     * body, so MainActivity.onCreate has called SdkPackage.init before any module exists.
     */
    public final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    /**
     * A later module with the same name replaces an earlier one.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final Map<String, ViewManager> managers = new HashMap<>();

    public Bridge() {
        SdkPackage sdkPackage = new SdkPackage();
        for (NativeModule module : sdkPackage.createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        for (ViewManager manager : sdkPackage.createViewManagers(context)) {
            managers.put(manager.getName(), manager);
        }
        // Marks the main screen as the context's resumed host activity.
        context.onHostResume(main.get());
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // The cast is unchecked; an unknown name returns null, and a wrong type fails with
        // ClassCastException at the caller's assignment.
        return (T) modules.get(name);
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewManager> T manager(String name) {
        return (T) managers.get(name);
    }

    /** A view of the manager, on the main screen, with the props set as JS would. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(String manager, JavaOnlyMap props) throws Exception {
        V view = (V) manager(manager).createView(new ThemedReactContext(context, main.get()));
        ((ViewGroup) main.get().findViewById(android.R.id.content)).addView(view);
        // Props are applied only after the view is attached to the content view, as on a real
        // screen.
        manager(manager).updateProperties(view, props);
        return view;
    }

    /** The events sent to JS since the last call, then forgotten. */
    public List<String> takeEvents() {
        // A condition that holds at once still idles the main looper once, flushing posted work
        // before the events are copied.
        Await.until("the main looper", () -> true);
        List<String> events = new ArrayList<>(context.events);
        context.events.clear();
        return events;
    }

    public static JavaOnlyMap map(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Reads key-value pairs: map("code", 0) puts code to 0. A non-String key throws
            // ClassCastException, and an odd argument count throws ArrayIndexOutOfBoundsException.
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static JavaOnlyArray array(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (Object value : values) {
            array.add(value);
        }
        return array;
    }

    /** A Promise or Callback that keeps what JS would get. */
    public static final class Answer implements Promise, Callback {
        /**
         * Volatile, so that a result set on another thread is seen by the test thread polling
         * answered().
         */
        public volatile Object value;
        public volatile String rejected;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            rejected = code + " " + message;
        }

        @Override
        public void reject(String code, Throwable e) {
            rejected = code + " " + e;
        }

        @Override
        public void invoke(Object... args) {
            // A single argument is kept as itself and several as the whole array; no arguments
            // keep an empty array, which still counts as answered.
            value = args.length == 1 ? args[0] : args;
        }

        public boolean answered() {
            // A promise resolved with null never counts as answered.
            return value != null || rejected != null;
        }
    }
}
