package com.privolor.keyboard.theme;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that keeps a height-to-width ratio and can loop the video it plays.
 */
public class CurtainVideoView extends VideoView {

    private float sizeRatio;
    private boolean loop;

    public CurtainVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The loop flag is read only when the player is prepared, so setLoop must be called before
        // playVideo to take effect.
        setOnPreparedListener(player -> player.setLooping(loop));
    }

    /** Height is width times this ratio; 0 keeps the VideoView's own measuring. */
    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
        requestLayout();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** Plays the video from the given position, after the given delay in milliseconds. */
    public void playVideo(Uri uri, int startMillis, int delayMillis) {
        setVideoURI(uri);
        // The seek is requested before the new video is prepared. VideoView applies the position
        // once preparation finishes.
        seekTo(startMillis);
        postDelayed(this::start, delayMillis);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sizeRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 340 px at ratio 0.7294118 gives a height of 248 px. The height spec
        // from the parent is ignored.
        setMeasuredDimension(width, Math.round(width * sizeRatio));
    }
}
