/*
 * A compound view with a play/pause button and a seek bar that streams audio from a URL through
 * MediaPlayer. A tap posts FILE_OK to handler, which calls play. Completion, an error or a second
 * tap all go through stopPlay, which releases the player and sets mPlayer back to null. That null
 * is what the tap checks to choose between starting and stopping. While audio plays, updateHandler
 * redraws the seek bar every 200 ms.
 */
package com.alsavo.app.mc;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.alsavo.ui.R;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.utils.DDUtil;

import java.io.IOException;

public class AudioPlayerView extends LinearLayout {
    private ImageView iv_audio_play;
    private SeekBar audio_play_seekbar;

    private final static int LOAD_ERROR = 1;
    private final static int FILE_EXIST = 2;
    private final static int FILE_OK = 3;
    private final static int PLAY_END = 4;
    private final static int PLAY_ERROR = 5;

    /**
     * Set only by setAudioFile, as the MD5 of the URL; the tap handler uses it just to check that
     * a file was set.
     */
    private String filename;
    private String url;
    /**
     * Tapping while playing or preparing stops; otherwise play starts only after setAudioFile has
     * set a name.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mPlayer != null) {
                stopPlay();
            } else {
                if (!TextUtils.isEmpty(filename))
                    handler.sendEmptyMessage(FILE_OK);
            }
        }
    };
    private MediaPlayer mPlayer = null;
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress is a percentage of the duration: for example, 30000 ms into a 120000 ms
            // clip gives 25. mPlayer is non-null here because stopPlay removes pending updates
            // before clearing it, and both run on this thread.
            int progress = (int) (100.0F * mPlayer.getCurrentPosition() / mPlayer
                    .getDuration());
            audio_play_seekbar.setProgress(progress);
            // Re-posts itself, so the bar keeps updating every 200 ms until stopPlay removes
            // message 0.
            sendEmptyMessageDelayed(0, 200);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_ERROR:
                    DDToast.showToast(getContext(),
                            "数据获取异常!");
                    break;
                // FILE_EXIST and FILE_OK lead to the same call to play.
                case FILE_EXIST:
                    play();
                    break;
                case FILE_OK:
                    play();
                    break;
                case PLAY_END:
                    stopPlay();
                    break;
                case PLAY_ERROR:
                    stopPlay();
                    // Besides stopping, this clears any message 0 queued on this handler and shows
                    // a fixed error toast.
                    removeMessages(0);
                    DDToast.showToast(getContext(),
                            "语音无法播放!");
                    break;
            }
        }
    };

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.seekhelp_audio_player, this);

        iv_audio_play = (ImageView) findViewById(R.id.iv_audio_play);
        audio_play_seekbar = (SeekBar) findViewById(R.id.audio_play_seekbar);
        iv_audio_play.setOnClickListener(clickListener);
    }

    /**
     * Must be called before a tap can start playback; the URL given here is the data source play
     * uses.
     */
    public void setAudioFile(String url) {
        this.filename = DDUtil.md5(url);
        this.url = url;
        setGravity(Gravity.LEFT);
    }

    public void play() {
        // A new player is built on every call; the tap handler only calls this while mPlayer is
        // null.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(url);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {
                    handler.sendEmptyMessage(PLAY_END);
                }
            });
            // The stream is prepared in the background, so the UI thread is not blocked; playback
            // and the progress loop start once it is ready.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    updateHandler.sendEmptyMessage(0);
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                public boolean onError(MediaPlayer mp, int what, int extra) {
                    handler.sendEmptyMessage(PLAY_ERROR);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(PLAY_ERROR);
        }

        // Runs even after an IOException, but the queued PLAY_ERROR then resets the icon.
        iv_audio_play.setImageResource(R.drawable.seekhelp_pause_selector);
    }

    private void stopPlay() {
        try {
            // The icon, progress loop and bar are reset before release. This way the view returns
            // to its idle look even when mPlayer is already null and release throws into the empty
            // catch.
            iv_audio_play.setImageResource(R.drawable.seekhelp_play_selector);
            updateHandler.removeMessages(0);
            audio_play_seekbar.setProgress(0);
            mPlayer.release();
            // Drops a queued PLAY_END, so a completion that arrives after a manual stop does not
            // run stopPlay again.
            handler.removeMessages(PLAY_END);
            mPlayer = null;
        } catch (Exception e) {
        }

    }

    public void destory() {
        stopPlay();
    }
}
