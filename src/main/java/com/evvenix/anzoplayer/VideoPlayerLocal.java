/*
 * Full-screen activity that plays one video from its intent extras with IjkVideoView and closes
 * itself when playback completes. The player is paused along with the activity and released when
 * the activity is destroyed.
 */
package com.evvenix.anzoplayer;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.evvenix.anzoplayer.widget.IjkVideoView;
import com.evvenix.res.R;
import com.evvenix.ui.BaseActivity;

import java.io.File;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays an offline video. Extras: "url" the file's path (or an address), "title", "itemid" the
 * video id and "video_type" ("offline"). The screen closes when the video ends.
 */
public class VideoPlayerLocal extends BaseActivity {

    private IjkVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_local);
        hiddenAcitonBar();
        // Missing extras become an empty bundle, so every lookup returns null and the title stays
        // blank.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        ((TextView) findViewById(R.id.video_title)).setText(extras.getString("title"));
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                finish();
            }
        });
        String url = extras.getString("url");
        // With an empty or missing url nothing is loaded, so no completion ever arrives to close
        // the screen.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
            videoView.setVideoURI(uri, new HashMap<String, String>());
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release(true);
    }
}
