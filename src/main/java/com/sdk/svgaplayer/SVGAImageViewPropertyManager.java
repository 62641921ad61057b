/*
 * Holds the last known frame, progress fraction and paused flag of one SVGA view. The player
 * manager's callbacks write these values and its resume command reads them back. The view is held
 * only weakly, so this record does not keep it alive while stored as a map value.
 */
package com.sdk.svgaplayer;

import com.opensource.svgaplayer.SVGAImageView;

import java.lang.ref.WeakReference;

public class SVGAImageViewPropertyManager  {
    private final WeakReference<SVGAImageView> viewWeakReference ;
    private int mFrame = 0;
    private double mPercentage = 0.0;
    private Boolean mPaused = false;

    public SVGAImageViewPropertyManager(SVGAImageView _view)
    {
        viewWeakReference = new WeakReference<>(_view);
    }

    public void setFrame( int _frame)
    {
        mFrame = _frame;
    }

    public int getFrame(){
        return mFrame;
    }

    public void setPercentage(double _per)
    {
        mPercentage = _per;
    }

    public double getPercentage(){
        return mPercentage;
    }

    public void setPaused(Boolean _pauseBool){
        mPaused = _pauseBool;
    }
    public Boolean isPaused() {return mPaused;}

}
