/*
 * Drives the app's native side from a text script under Robolectric, taking the place of the JS
 * runtime. run() starts the server, prepares storage, sets up MainActivity, and fills the modules
 * and managers maps from every package. It then feeds each script line to runLine and follows it
 * with settle. runLine picks its action from the first word and works on the views map, calls
 * @ReactMethod methods by reflection, or acts on the screens list, whose last entry is the top
 * screen. The away flag and the screens list are shared by leave, launch, settle and the
 * front/home commands, which keeps each screen's lifecycle state consistent with whether the app
 * is in front.
 */
package com.xyfanliapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevia.sdk.mdsdk.MdSupport;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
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
 *   tap TEXT                            taps the view of the top screen's dialog, or else of the screen, showing TEXT
 *   back / home                         the back key on the top screen (or its dialog) / the home key
 *   install PACKAGE                     the user installed that app
 *   front PACKAGE                       that app comes to the front (the app's own package: back to the app)
 *   shot file.png                       saves the top screen with its dialog
 * </pre>
 * Events sent to JS, toasts and what the stand-in server gets are printed as they come. Started
 * activities are launched and the app's downloads fetched as the system would. At the end the user
 * leaves the app: its screens close and MainActivity is destroyed.
 * Run: mvn -B -q test -Dtest=HostExample -Dscript=examples/start.txt -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MdSupport.DeviceDownloads.class)
public class HostExample {
    /**
     * Must match the whole line: group 1 is the module, group 2 the method, and group 3 the raw
     * argument text. For example, Store.get("k", 2) gives Store, get and "k", 2.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
    /**
     * Keyed by NativeModule.getName(), so a later package's module with the same name replaces an
     * earlier one.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();
    /**
     * Keyed by getName() in the same way; runLine looks managers up by the second word of a line.
     */
    private final Map<String, ViewManager> managers = new HashMap<>();
    /**
     * Holds one view per manager name: a second "view" line for the same manager replaces the
     * entry, while the earlier view stays in the layout.
     */
    private final Map<String, View> views = new HashMap<>();
    /**
     * Index 0 is MainActivity, and settle never removes it. launch pushes new screens, and settle
     * pops finished ones.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ReactApplicationContext reactContext;
    /**
     * answer() clears this and print() sets it. settle may stop after 500 ms only while it is
     * true, and otherwise waits up to 10 s.
     */
    private boolean answered;
    /** The app is in the background (home key, another app in front): its top screen is stopped. */
    private boolean away;
    private StandInServer server;
    /**
     * toasts, requests and downloads count the items already reported, so each pass of settle only
     * handles new ones.
     */
    private int toasts;
    private int requests;
    private long downloads;

    /**
     * The whole session runs in one test: setup, the constants dump, the script, and then leaving
     * the app.
     */
    @Test
    public void run() throws Exception {
        server = StandInServer.start();
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000); // the device's free storage
        // as on a device: the download service, and the public Downloads folder inside external storage
        MdSupport.install("com.android.providers.downloads");
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // setup() drives MainActivity through create, start and resume before the bridge context
        // exists.
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        // The context is built on the Application; the current activity is only supplied by
        // onHostResume below.
        reactContext = new ReactApplicationContext(app);
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                managers.put(manager.getName(), manager);
            }
        }
        // This is called after every module has been created, so lifecycle listeners that modules
        // added at creation are told of the resume.
        reactContext.onHostResume(top());
        for (NativeModule module : modules.values()) {
            // Each module is cast to ReactContextBaseJavaModule to read its constants; modules
            // returning null print nothing.
            Map<String, Object> constants = ((ReactContextBaseJavaModule) module).getConstants();
            if (constants != null) {
                System.out.println("constants " + module.getName() + " " + constants);
            }
        }
        // The script path comes from -Dscript. Blank lines and lines starting with # are skipped
        // without a settle.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/start.txt")))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                // Resetting to true lets a line that hands out no Promise or Callback finish after
                // 500 ms.
                answered = true;
                runLine(line);
                settle();
            }
        }
        // the user leaves the app: its screens close, MainActivity last
        leave();
        // Screens are popped from the end, so the top one is destroyed first and MainActivity
        // last.
        while (!screens.isEmpty()) {
            ActivityController<? extends Activity> screen = screens.remove(screens.size() - 1);
            screen.destroy();
            System.out.println("destroyed " + screen.get().getClass().getName());
        }
    }

    /**
     * Keywords are tested before the call pattern, so a line whose first word is a keyword is
     * never treated as a module call.
     */
    private void runLine(String line) throws Exception {
        // The limit of 4 keeps a command's JSON arguments as one word even when they contain
        // spaces. view and prop split again with a limit of 3, because their props start at the
        // third word: prop Map {"a": 1} gives the props text {"a": 1}.
        String[] words = line.split("\\s+", 4);
        Matcher call = CALL.matcher(line);
        if (words[0].equals("view")) {
            // The view is themed on the top activity but always added to MainActivity's content,
            // at full width and 200 px high.
            View view = managers.get(words[1]).createView(new ThemedReactContext(reactContext, top()));
            ((ViewGroup) screens.get(0).get().findViewById(android.R.id.content)).addView(view,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
            // The view is registered before its first props are applied, so later prop and command
            // lines can find it.
            views.put(words[1], view);
            managers.get(words[1]).updateProperties(view, (JavaOnlyMap) js(new JSONObject(line.split("\\s+", 3)[2])));
        } else if (words[0].equals("prop")) {
            managers.get(words[1]).updateProperties(views.get(words[1]), (JavaOnlyMap) js(new JSONObject(line.split("\\s+", 3)[2])));
        } else if (words[0].equals("command")) {
            ViewManager manager = managers.get(words[1]);
            // The command name is turned into its integer id through getCommandsMap. A missing
            // fourth word becomes an empty array.
            manager.receiveCommand(views.get(words[1]), (Integer) manager.getCommandsMap().get(words[2]),
                    (JavaOnlyArray) js(new JSONArray(words.length > 3 ? words[3] : "[]")));
        } else if (words[0].equals("click")) {
            Dialog dialog = dialog();
            Activity top = top();
            // The id name is resolved in the app's package. A view in the shown dialog is
            // preferred over one with the same id on the screen behind it.
            int id = top.getResources().getIdentifier(words[1], "id", top.getPackageName());
            View view = dialog != null ? dialog.findViewById(id) : null;
            (view != null ? view : top.findViewById(id)).performClick();
        } else if (words[0].equals("tap")) {
            // Everything after "tap " is the text, so it may contain spaces; find compares it
            // exactly, including case.
            String text = line.substring(4).trim();
            Dialog dialog = dialog();
            View view = find((dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView(), text);
            // Climbs from the matched TextView to its nearest clickable ancestor, since a label
            // inside a row or button is often not clickable itself. The climb stops when the
            // parent is no longer a View.
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view == null) {
                System.out.println("no view shows " + text);
            } else if (!view.isEnabled()) {
                System.out.println("not tapped, disabled: " + text);
            } else {
                view.performClick();
            }
        } else if (words[0].equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null) {
                // While a dialog is shown, it takes the back key instead of the screen behind it.
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if (words[0].equals("home")) {
            // This is the broadcast the system sends for the home key, with reason "homekey", so
            // receivers of ACTION_CLOSE_SYSTEM_DIALOGS react as on a device.
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            leave();
        } else if (words[0].equals("install")) {
            MdSupport.install(words[1]);
        } else if (words[0].equals("front")) {
            MdSupport.front(words[1], System.currentTimeMillis());
            // A package other than the app's sends the app away. answered is then cleared so
            // settle waits the full 10 s for late replies. The app's own package revives the top
            // screen only if it was away.
            if (!words[1].equals(top().getPackageName())) {
                leave();
                answered = false; // the app may answer while the other app is in front
            } else if (away) {
                // restart().resume() takes the stopped top screen through onRestart, onStart and
                // onResume.
                screens.get(screens.size() - 1).restart().resume();
                away = false;
            }
        } else if (words[0].equals("shot")) {
            View root = top().getWindow().getDecorView();
            // The bitmap has the size of the top screen's decor view and is drawn as laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            Dialog dialog = dialog();
            if (dialog != null) {
                View window = dialog.getWindow().getDecorView();
                if ((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    // This mimics the window dim: with FLAG_DIM_BEHIND and a dimAmount of 0.6,
                    // black is painted at alpha (int)(255 × 0.6) = 153 over the screen.
                    canvas.drawColor(Color.argb((int) (255 * dialog.getWindow().getAttributes().dimAmount), 0, 0, 0));
                }
                // The dialog is centred over the screen. For example, a 320-wide screen with a
                // 280-wide dialog shifts it 20 px right.
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(words[1])) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + words[1]);
        } else if (call.matches() && !modules.containsKey(call.group(1))) {
            System.out.println("no module " + call.group(1));
        } else if (call.matches()) {
            // The argument text is wrapped in brackets so it parses as one JSON array; for
            // example, "k", 2 becomes ["k", 2].
            callModule(modules.get(call.group(1)), call.group(2), (JavaOnlyArray) js(new JSONArray("[" + call.group(3) + "]")));
        } else {
            System.out.println("? " + line);
        }
    }

    /** The dialog that shows over the top screen, or null. */
    private Dialog dialog() {
        // Dialogs are checked newest first, so the most recently shown one over the top screen
        // wins. Dismissed dialogs fail isShowing and are skipped.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            // Unwraps ContextThemeWrapper layers down to the activity. The context != top() test
            // stops there, because an Activity is itself a ContextWrapper and would otherwise be
            // unwrapped past.
            while (context instanceof ContextWrapper && context != top()) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && context == top()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The visible view that shows the text, depth first. */
    private static View find(View view, String text) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return null;
        }
        // A Button is a TextView, so its label matches directly. Children are searched in index
        // order, and the first match is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The app goes to the background: its top screen stops. */
    private void leave() {
        // The away guard stops an already stopped screen from being paused again. Only the top
        // screen is stopped; screens below were stopped when launch covered them.
        if (!away) {
            screens.get(screens.size() - 1).pause().stop();
            away = true;
        }
    }

    private void callModule(NativeModule module, String name, JavaOnlyArray args) throws Exception {
        // getDeclaredMethods sees only methods declared on the module's own class, in no set
        // order. The first @ReactMethod with this name whose parameter count equals the argument
        // count, or one more, is invoked.
        for (Method method : module.getClass().getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.isAnnotationPresent(ReactMethod.class) && method.getName().equals(name)
                    && (types.length == args.size() || types.length == args.size() + 1)) {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // A missing last parameter gets a Promise or Callback. For example,
                    // get(String, Promise) called as Store.get("k") matches 2 == 1 + 1, so it
                    // receives "k" and a Promise.
                    values[i] = i < args.size() ? convert(args.get(i), types[i]) : answer(types[i]);
                }
                // This lets a non-public method be invoked. An exception thrown by the method
                // comes back wrapped in InvocationTargetException and fails the test.
                method.setAccessible(true);
                method.invoke(module, values);
                return;
            }
        }
        System.out.println("no method " + name);
    }

    private Object answer(Class<?> type) {
        // Clearing answered makes settle wait, for up to 10 s, until the Promise or Callback
        // prints.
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
        // Any parameter type other than Promise gets a Callback.
        return (Callback) values -> print("callback " + Arrays.toString(values));
    }

    private void print(String text) {
        answered = true;
        System.out.println(text);
    }

    /**
     * org.json gives numbers as Integer, Long or Double, and reflection needs the exact boxed
     * type. A JSON 3 becomes 3.0 for a double parameter, and 3.7 becomes 3 for an int parameter.
     * Other values pass through unchanged.
     */
    private static Object convert(Object value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    /**
     * Recursively turns JSON objects and arrays into JavaOnlyMap and JavaOnlyArray, as the bridge
     * would. JSONObject.NULL becomes null, and strings, numbers and booleans stay as they are.
     */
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
            // getShownToasts lists every toast since the start. The text is read from the shadow's
            // private field.
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            while (toasts < shown.size()) {
                print("toast " + ReflectionHelpers.getField(shadowOf(shown.get(toasts++)), "text"));
            }
            List<StandInServer.Request> received = server.received("/");
            // Each received request is printed once, with its s parameter when present.
            for (; requests < received.size(); requests++) {
                StandInServer.Request request = received.get(requests);
                System.out.println("server got " + request.path + (request.param("s") != null ? " " + request.param("s") : ""));
            }
            completeDownloads();
            Intent intent;
            // The shadow queue of started activities is drained on every pass, so a screen opened
            // from a click appears in the same settle.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                launch(intent);
            }
            // Finished screens are popped, but never MainActivity. If the app is away the screen
            // is already stopped and is only destroyed. Otherwise it is paused and stopped first,
            // and the screen below is restarted and resumed, as the back stack would.
            while (screens.size() > 1 && top().isFinishing()) {
                ActivityController<? extends Activity> closed = screens.remove(screens.size() - 1);
                (away ? closed : closed.pause().stop()).destroy();
                if (!away) {
                    screens.get(screens.size() - 1).restart().resume();
                    System.out.println("back to " + top().getClass().getName());
                }
            }
            long elapsed = System.currentTimeMillis() - start;
            // && binds tighter than ||. A promise that resolves at 120 ms still returns at just
            // over 500 ms; a call that never answers returns after about 10 s.
            if (elapsed > 10000 || answered && elapsed > 500) {
                return;
            }
            // Sleeping the same 20 ms that the looper idles keeps both clocks in step.
            Thread.sleep(20);
        }
    }

    /** The download service: fetches each request the app enqueued into its destination, then tells the app. */
    private void completeDownloads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager service = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The counter serves as both the index for getRequest and the download id that is
        // broadcast.
        for (; downloads < service.getRequestCount(); downloads++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(service.getRequest(downloads));
            // A request that has already succeeded is not fetched again, but it still gets the
            // completion broadcast.
            if (request.getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                File file = new File(request.getDestination().getPath());
                file.getParentFile().mkdirs();
                // URL.openStream handles whatever scheme the request's URI has. Any IOException
                // marks the request as failed.
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // Total size and bytes so far both equal the file length, so a progress query
                    // shows the download as complete.
                    request.setTotalSize(file.length());
                    request.setBytesSoFar(file.length());
                    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                } catch (IOException e) {
                    request.setStatus(DownloadManager.STATUS_FAILED);
                }
                System.out.println("downloaded " + request.getUri() + " " + (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL ? file.length() + " bytes" : "failed"));
            }
            // The broadcast is sent after a failure too, so the app can learn the download ended.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloads));
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        // Only explicit intents naming a component in the app's own package are launched. Implicit
        // or foreign intents are printed with their data URI and otherwise ignored.
        String target = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (target == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("intent " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
            return;
        }
        // The current top screen is stopped under the new one. away is then cleared, because the
        // app is still in front.
        leave();
        away = false;
        // The activity class is loaded by name and set up with the intent, so getIntent() returns
        // it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target);
        screens.add(Robolectric.buildActivity(type, intent).setup());
        System.out.println("activity " + target);
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }
}
