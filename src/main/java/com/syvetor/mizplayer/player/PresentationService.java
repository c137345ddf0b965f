/*
 * onCreatePresentation builds the screen: a Presentation on the given display, whose root frame
 * holds a PlayerView bound to the shared ExoPlayer, with a centred ProgressBar over it. The player
 * is made on first use and kept until onDestroy releases it. The view and loading bar are dropped
 * at each dismiss. showLoading and getCurrentTime may be called at any time; with no view or
 * player they do nothing or report 0.
 */
package com.syvetor.mizplayer.player;

import android.app.Presentation;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;

/**
 * Remote display on a Cast device: a second player shown full screen on the device's display,
 * with a loading indicator the PlayerActivity switches.
 */
public class PresentationService extends CastRemoteDisplayLocalService {

    private SimpleExoPlayer player;
    private Presentation presentation;
    private ProgressBar loadingView;

    public SimpleExoPlayer getPlayer() {
        // Created on demand, so callers can get the player before any display exists. Later calls
        // reuse the same instance until onDestroy clears it.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        }
        return player;
    }

    public long getCurrentTime() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void showLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreatePresentation(Display display) {
        // Dismisses any earlier presentation first, so a repeated display callback does not leave
        // the old one showing.
        onDismissPresentation();
        presentation = new Presentation(this, display);
        FrameLayout root = new FrameLayout(presentation.getContext());
        PlayerView playerView = new PlayerView(presentation.getContext(), null);
        // Every presentation binds the same player instance, so a new view shows that player's
        // current media and position.
        playerView.setPlayer(getPlayer());
        root.addView(playerView);
        loadingView = new ProgressBar(presentation.getContext());
        root.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        presentation.setContentView(root);
        presentation.show();
    }

    // The player outlives the presentation, so its position can still be read after a dismiss.
    @Override
    public void onDismissPresentation() {
        if (presentation != null) {
            presentation.dismiss();
            presentation = null;
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        // The view goes first. The player is then released and nulled, so a later getPlayer call
        // would build a fresh one.
        onDismissPresentation();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
