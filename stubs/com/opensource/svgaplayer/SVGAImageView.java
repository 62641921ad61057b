/* Stand-in for the SVGA player (a renderer): the view that plays an animation. It steps through
 * the animation's frames on the main thread (a Handler tick each frame time) and reports each frame,
 * repeat, pause and end through its SVGACallback, as the player does; what it shows is the plain
 * placeholder of SVGADrawable. loops 0 plays forever. */
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private SVGACallback callback;
    private int loops;
    private boolean clearsAfterStop = true;
    private boolean animating;
    /** The next frame to show. */
    private int frame;
    private int played;

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(new SVGADrawable(videoItem));
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        played = 0;
        stepToFrame(0, true);
    }

    public void pauseAnimation() {
        halt();
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation(boolean clear) {
        halt();
        SVGADrawable drawable = drawable();
        if (clear && drawable != null) {
            drawable.cleared = true;
            invalidate();
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    /** Shows the frame (kept within the animation) and, with andPlay, plays on from it. */
    public void stepToFrame(int frame, boolean andPlay) {
        SVGADrawable drawable = drawable();
        if (drawable == null) {
            return;
        }
        halt();
        drawable.cleared = false;
        this.frame = Math.max(0, Math.min(frame, drawable.videoItem.frames - 1));
        if (andPlay) {
            animating = true;
            main.post(tick);
        } else {
            show();
        }
    }

    public void stepToPercentage(double percentage, boolean andPlay) {
        SVGADrawable drawable = drawable();
        if (drawable != null) {
            stepToFrame((int) (drawable.videoItem.frames * percentage), andPlay);
        }
    }

    private SVGADrawable drawable() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? (SVGADrawable) drawable : null;
    }

    private void halt() {
        main.removeCallbacks(tick);
        animating = false;
    }

    private void show() {
        invalidate();
        if (callback != null) {
            callback.onStep(frame, (frame + 1) / (double) drawable().videoItem.frames);
        }
        frame++;
    }

    /** One frame time after the last frame the loop ends: the next loop, or the end of playing. */
    private void tick() {
        SVGAVideoEntity videoItem = drawable().videoItem;
        if (frame == videoItem.frames) {
            if (loops > 0 && ++played >= loops) {
                stopAnimation(clearsAfterStop);
                return;
            }
            frame = 0;
            if (callback != null) {
                callback.onRepeat();
            }
        }
        show();
        main.postDelayed(tick, 1000 / videoItem.fps);
    }
}
