/*
 * Provides a React Native view manager named SVGAPlayer that creates SVGA image views, loads
 * animations from a source prop and runs numbered commands sent from JavaScript. Playback
 * callbacks become SVGAEVENT events carrying a CALLBACK string. On each pause or step they also
 * update a per-view property record kept in a weak map, which lets the resume command jump back to
 * the last stepped frame. The context stored by the latest createViewInstance is used for parsing
 * and for sending events for all views.
 */
package com.sdk.svgaplayer;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public class SVGAPlayerManager extends SimpleViewManager<SVGAImageView> {
    /**
     * These ids must match the values in getCommandsMap, since that map is how JS command names
     * reach receiveCommand.
     */
    public static final int COMMAND_START               = 1;
    public static final int COMMAND_STOP                = 2;
    public static final int COMMAND_PAUSE               = 3;
    public static final int COMMAND_RESUME              = 4;
    public static final int COMMAND_IS_ANIMATING        = 5;
    public static final int COMMAND_STEP_TO_FRAME       = 6;
    public static final int COMMAND_STEP_TO_PERCENTAGE  = 7;

    // mReactContext is available in createViewInstance
    // as the first argument of the callback
    private ThemedReactContext mReactContext = null;
    /**
     * Weak keys let a record drop out once its view is no longer referenced elsewhere; records are
     * created lazily by getOrCreatePropertyManager.
     */
    private Map<SVGAImageView, SVGAImageViewPropertyManager> propManagersMap = new WeakHashMap<>();


    private String TAG = "SVGAPlayerManager";

    @Override
    public String getName() {
        return "SVGAPlayer";
    }

    @Override
    protected SVGAImageView createViewInstance(ThemedReactContext reactContext) {
        // Overwritten on every view creation, so parsers and event dispatch use whichever context
        // was stored last.
        mReactContext = reactContext;
        Activity activity = mReactContext.getCurrentActivity();
        // The view is built on the current activity rather than on the themed context.
        return new SVGAImageView(activity);
    }

    @ReactProp(name = "source")
    public void setSource(final SVGAImageView view, ReadableMap source) throws MalformedURLException {
        Log.e(TAG, "source=" + source.getString("uri"));

        final String sourceUri = source.getString("uri");
        if (sourceUri.startsWith("http://") || sourceUri.startsWith("https://")){
            SVGAParser parser = new SVGAParser(mReactContext);
            parser.decodeFromURL(new URL(sourceUri), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                    view.setVideoItem(videoItem);
                    view.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        }
        else {
            SVGAParser parser = new SVGAParser(mReactContext);
            InputStream inputStream = null;
            try{
                if (sourceUri.startsWith("file://")){
                    inputStream = new FileInputStream (sourceUri.substring(7));
                }
                else {
                    // For a uri such as intro, this resolves the id of raw/intro by name within
                    // the app's own package.
                    inputStream = mReactContext.getResources().openRawResource(mReactContext.getResources().getIdentifier(sourceUri, "raw", mReactContext.getPackageName()));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            }
            parser.decodeFromInputStream(inputStream, sourceUri, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                    // Local sources are shown through a drawable wrapping the decoded item, while
                    // remote ones use setVideoItem; both start playing as soon as decoding
                    // completes.
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    view.setImageDrawable(drawable);
                    view.startAnimation();
                }

                @Override
                public void onError() {

                }
            }, true);

        }

        //添加回调
        setCallback(view);
    }

    @ReactProp(name = "loops")
    public void setLoops(SVGAImageView view, int loops){
        view.setLoops(loops);
    }

    @ReactProp(name="clearsAfterStop")
    public void setClearsAfterStop(SVGAImageView view, Boolean clear){
        view.setClearsAfterStop(clear);
    }

    private void setCallback(final SVGAImageView view){
        // Every playback callback becomes one SVGAEVENT addressed to this view; only pause and
        // step also change the property record.
        view.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
                //更新属性管理器
                getOrCreatePropertyManager(view).setPaused(true);

                //回调
                WritableMap event = Arguments.createMap();
                event.putString("CALLBACK", "PAUSE");
                onReceiveNativeEvent(view, event);
            }
            @Override
            public void onFinished() {
                WritableMap event = Arguments.createMap();
                event.putString("CALLBACK", "FINISHED");
                onReceiveNativeEvent(view, event);
            }
            @Override
            public void onRepeat() {
                WritableMap event = Arguments.createMap();
                event.putString("CALLBACK", "REPEAT");
                onReceiveNativeEvent(view, event);
            }
            //当动画播放时，每帧都可以回调
            @Override
            public void onStep(int frame, double percentage) {
                //更新属性管理器
                getOrCreatePropertyManager(view).setPaused(false);
                // The step callback clears the paused flag and stores frame and fraction, so after
                // a step at frame 42 followed by a pause, resume steps back to frame 42.
                getOrCreatePropertyManager(view).setFrame(frame);
                getOrCreatePropertyManager(view).setPercentage(percentage);

                WritableMap event = Arguments.createMap();
                event.putString("CALLBACK", "STEP");
                event.putInt("FRAME", frame);
                event.putDouble("PERCENTAGE", percentage);
                onReceiveNativeEvent(view, event);
            }
        });

    }

    //返回所有出口方法
    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS calls commands by these names, and receiveCommand switches on the matching ids.
        return MapBuilder.<String, Integer>builder().put("startAnimation", COMMAND_START)
                .put("stopAnimation", COMMAND_STOP)
                .put("pauseAnimation", COMMAND_PAUSE)
                .put("resumeAnimation", COMMAND_RESUME)
                .put("isAnimating", COMMAND_IS_ANIMATING)
                .put("stepToFrame", COMMAND_STEP_TO_FRAME)
                .put("stepToPercentage", COMMAND_STEP_TO_PERCENTAGE).build();
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Registers SVGAEVENT as a bubbling event that JS receives through the onSVGAEvent prop.
        return MapBuilder.<String, Object>builder()
                .put("SVGAEVENT",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onSVGAEvent")))
                .build();
    }

    @Override
    public void receiveCommand(final SVGAImageView view, int commandId, @Nullable ReadableArray args) {
        // Ids that match no case are ignored.
        switch (commandId){
            case COMMAND_START:
                view.startAnimation();
                break;
            case COMMAND_STOP:
                // args must hold a boolean at index 0 saying whether to clear the view after
                // stopping.
                boolean clearAfterStop = args.getBoolean(0);
                view.stopAnimation(clearAfterStop);
                break;
            case COMMAND_PAUSE:
                view.pauseAnimation();
                break;
            // Resume acts only when the last recorded callback for this view was a pause; it then
            // steps to the stored frame with play set to true, and otherwise it does nothing.
            case COMMAND_RESUME:
                //判断之前是否暂停过
                if(getOrCreatePropertyManager(view).isPaused())
                    view.stepToFrame(getOrCreatePropertyManager(view).getFrame(), true );
                break;
            case COMMAND_IS_ANIMATING:
                // The result is not returned directly; it reaches JS as an SVGAEVENT with a
                // RUNNING key instead of CALLBACK.
                Boolean isRunning = view.isAnimating();
                WritableMap event = Arguments.createMap();
                event.putBoolean("RUNNING", isRunning);
                onReceiveNativeEvent(view, event);
                break;
            case COMMAND_STEP_TO_FRAME:
                // args[0] is the target frame and args[1] says whether to play from it; percentage
                // stepping reads a fraction from args[0] in the same way.
                view.stepToFrame(args.getInt(0), args.getBoolean(1));
                break;
            case COMMAND_STEP_TO_PERCENTAGE:
                view.stepToPercentage(args.getDouble(0), args.getBoolean(1));
                break;
        }
    }

    public void onReceiveNativeEvent(SVGAImageView view, WritableMap event) {
        // Events are addressed by the view's React tag and use the SVGAEVENT name registered in
        // the bubbling constants.
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                view.getId(),
                "SVGAEVENT",
                event);
    }

    private SVGAImageViewPropertyManager getOrCreatePropertyManager(SVGAImageView _view){
        // Repeated calls return the same record for a view, so the frame written during stepping
        // is the one that resume later reads.
        SVGAImageViewPropertyManager res = propManagersMap.get(_view);
        if( res ==  null){
            res = new SVGAImageViewPropertyManager( _view);
            propManagersMap.put(_view, res);
        }
        return res;
    }
}
