// Stand-in for the PLDroid player (native video player; not served): the video view. Nothing is decoded: in place of the picture it
// shows the address of the stream it was given, keeps whether it plays, and never fires its listeners.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

public class PLVideoView extends FrameLayout {
    private final TextView screen;
    private String path;
    private boolean playing;

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screen = new TextView(context);
        addView(screen);
    }

    public void setAVOptions(AVOptions options) {
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    public void setVideoPath(String path) {
        this.path = path;
        playing = false;
        screen.setText(path);
    }

    public void start() {
        playing = path != null;
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
    }

    public void setOnInfoListener(PLOnInfoListener l) {
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) {
    }

    public void setOnErrorListener(PLOnErrorListener l) {
    }
}
