// Stand-in for the ScalableVideoView library (com.yqritc:android-scalablevideoview), which no
// registry here serves: only the scale type that the app calls.
package com.yqritc.scalablevideoview;

/**
 * How the video is fitted into the view.
 */
public enum ScalableType {
    /** Fills the view, keeping the video's aspect ratio and cutting off what overflows. */
    CENTER_CROP
}
