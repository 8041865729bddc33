// Stand-in for the ScalableVideoView library (com.yqritc:android-scalablevideoview), which no
// registry here serves: a TextureView that plays a raw video through MediaPlayer, with the members
// that the app calls.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video on a texture, scaled as its ScalableType says.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {
    private MediaPlayer mediaPlayer;
    private ScalableType scalableType = ScalableType.CENTER_CROP;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    private MediaPlayer player() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnVideoSizeChangedListener(this);
            if (isAvailable()) {
                mediaPlayer.setSurface(new Surface(getSurfaceTexture()));
            }
        } else {
            mediaPlayer.reset();
        }
        return mediaPlayer;
    }

    /**
     * Sets the video from a raw resource id.
     */
    public void setRawData(int id) throws IOException {
        player().setDataSource(getContext(),
                Uri.parse("android.resource://" + getContext().getPackageName() + "/" + id));
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
    }

    /**
     * Prepares the video in the background; the listener is told when it can start.
     */
    public void prepareAsync(MediaPlayer.OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void release() {
        mediaPlayer.release();
        mediaPlayer = null;
    }

    private void scaleVideo(int videoWidth, int videoHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (scalableType != ScalableType.CENTER_CROP || videoWidth == 0 || videoHeight == 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // CENTER_CROP: the larger of the two ratios fills the view, the other side overflows.
        float scale = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale * videoWidth / viewWidth, scale * videoHeight / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        scaleVideo(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            scaleVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
