package com.xyfanliapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * Plays React Native's part for the app: launches MainActivity, builds the bridge from
 * MainApplication's packages and runs the "JS calls" of a script, one a line:
 * <pre>
 *   Module.method(json args...)          a trailing Promise/Callback is supplied, its answer printed
 *   view Manager {json props}           creates a native view on the main screen
 *   prop Manager {json props}           sets props on that view
 *   command Manager name [json args]    sends it a command
 *   click view_id_name                  taps a view of the top screen (or its dialog)
 *   shot file.png                       saves the top screen
 * </pre>
 * Events sent to JS are printed as they come. Started activities are launched as the system would.
 * Run: mvn -B -q test -Dtest=HostExample -Dscript=examples/start.txt -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final Map<String, ViewManager> managers = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ReactApplicationContext reactContext;
    private boolean answered;

    @Test
    public void run() throws Exception {
        StandInServer.start();
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000); // the device's free storage
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        reactContext = new ReactApplicationContext(app);
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                managers.put(manager.getName(), manager);
            }
        }
        reactContext.onHostResume(top());
        for (NativeModule module : modules.values()) {
            Map<String, Object> constants = ((ReactContextBaseJavaModule) module).getConstants();
            if (constants != null) {
                System.out.println("constants " + module.getName() + " " + constants);
            }
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/start.txt")))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                answered = true;
                runLine(line);
                settle();
            }
        }
    }

    private void runLine(String line) throws Exception {
        String[] words = line.split("\\s+", 4);
        Matcher call = CALL.matcher(line);
        if (words[0].equals("view")) {
            View view = managers.get(words[1]).createView(new ThemedReactContext(reactContext, top()));
            ((ViewGroup) screens.get(0).get().findViewById(android.R.id.content)).addView(view,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            views.put(words[1], view);
            managers.get(words[1]).updateProperties(view, (JavaOnlyMap) js(new JSONObject(line.split("\\s+", 3)[2])));
        } else if (words[0].equals("prop")) {
            managers.get(words[1]).updateProperties(views.get(words[1]), (JavaOnlyMap) js(new JSONObject(line.split("\\s+", 3)[2])));
        } else if (words[0].equals("command")) {
            ViewManager manager = managers.get(words[1]);
            manager.receiveCommand(views.get(words[1]), (Integer) manager.getCommandsMap().get(words[2]),
                    (JavaOnlyArray) js(new JSONArray(words.length > 3 ? words[3] : "[]")));
        } else if (words[0].equals("click")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            Activity top = top();
            int id = top.getResources().getIdentifier(words[1], "id", top.getPackageName());
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            (view != null ? view : top.findViewById(id)).performClick();
        } else if (words[0].equals("shot")) {
            View root = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(words[1])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + words[1]);
        } else if (call.matches()) {
            callModule(modules.get(call.group(1)), call.group(2), (JavaOnlyArray) js(new JSONArray("[" + call.group(3) + "]")));
        } else {
            System.out.println("? " + line);
        }
    }

    private void callModule(NativeModule module, String name, JavaOnlyArray args) throws Exception {
        for (Method method : module.getClass().getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.isAnnotationPresent(ReactMethod.class) && method.getName().equals(name)
                    && (types.length == args.size() || types.length == args.size() + 1)) {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = i < args.size() ? convert(args.get(i), types[i]) : answer(types[i]);
                }
                method.setAccessible(true);
                method.invoke(module, values);
                return;
            }
        }
        System.out.println("no method " + name);
    }

    private Object answer(Class<?> type) {
        answered = false;
        if (type == Promise.class) {
            return new Promise() {
                @Override
                public void resolve(Object value) {
                    print("promise resolve " + value);
                }

                @Override
                public void reject(String code, String message) {
                    print("promise reject " + code + " " + message);
                }

                @Override
                public void reject(String code, Throwable e) {
                    print("promise reject " + code + " " + e);
                }
            };
        }
        return (Callback) values -> print("callback " + Arrays.toString(values));
    }

    private void print(String text) {
        answered = true;
        System.out.println(text);
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    private static Object js(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JavaOnlyMap map = new JavaOnlyMap();
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, js(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JavaOnlyArray list = new JavaOnlyArray();
            for (int i = 0; i < array.length(); i++) {
                list.add(js(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** Lets the app work: the main looper runs, started screens open, finished ones close; a pending answer gets 10 s. */
    private void settle() throws Exception {
        long start = System.currentTimeMillis();
        while (true) {
            // the main looper's clock keeps pace with the real one, so delayed work (animations, countdowns) runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                launch(intent);
            }
            while (screens.size() > 1 && top().isFinishing()) {
                screens.remove(screens.size() - 1).pause().stop().destroy();
                screens.get(screens.size() - 1).restart().resume();
                System.out.println("back to " + top().getClass().getName());
            }
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed > 10000 || answered && elapsed > 500) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        String target = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (target == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("intent " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
            return;
        }
        screens.get(screens.size() - 1).pause().stop();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target);
        screens.add(Robolectric.buildActivity(type, intent).setup());
        System.out.println("activity " + target);
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }
}
