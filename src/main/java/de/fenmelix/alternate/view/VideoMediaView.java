/*
 * Shows a product video inline. A play image is shown until it is tapped; the tap creates a
 * VideoController and starts the video from the URL in the inline VideoView. The controller's
 * fullscreen button moves playback between the inline view and a VideoView with id
 * fullscreen_video in the activity's view tree, carrying the playback position across. Entering
 * fullscreen casts the context to ListingActivity and installs a back listener there, so back
 * leaves fullscreen first. Without a URL, the play image shows a placeholder and gets no click
 * handler.
 */
package de.fenmelix.alternate.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import de.fenmelix.alternate.ListingActivity;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.callback.BackPressListener;

@SuppressLint("ViewConstructor")
public class VideoMediaView extends RelativeLayout {

	// contains the url for the video to load
	private String mediaUrl;
	private VideoView videoView;
	private VideoController mc;
	private boolean fullscreen = false;
	private ImageView indicatorImage;

	/**
	 * Listen to the back key.
	 */
	private BackPressListener onBackPress = new BackPressListener() {
		// When fullscreen, back returns to the inline view and true consumes it. Otherwise the
		// controller is hidden, and false leaves back to the activity.
		@Override
		public boolean onKeyDown() {
			if (fullscreen) {
				toggleFullScreen(false);
				return true;
			}
			if (mc != null) {
				mc.setVisibility(View.GONE);
				mc.setClickable(false);
			}
			return false;
		}
	};

	public VideoMediaView(Context context, String mediaUrl) {
		super(context);
		this.mediaUrl = mediaUrl;
		init();
	}

	private void init() {
		// read the layout
		View inflated = LayoutInflater.from(getContext()).inflate(R.layout.view_product_video, this);
		videoView = (VideoView) inflated.findViewById(R.id.product_video);
		// The layout was inflated into this view, so the play image is found here directly.
		indicatorImage = (ImageView) findViewById(R.id.playVideoView);
		if (mediaUrl != null) {
			indicatorImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					indicatorImage.setVisibility(View.GONE);
					loadVid();
				}
			});
		} else {
			indicatorImage.setBackgroundResource(R.drawable.no_pic_big);
			indicatorImage.setOnClickListener(null);
		}

	}

	/**
	 * Stays null until the play image is tapped and loadVid runs.
	 */
	public VideoController getMediaController() {
		return mc;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(getContext(), "back", Toast.LENGTH_SHORT).show();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadVid() {
		// creates an instance of the video controller
		mc = new VideoController(getContext());
		mc.setAnchorView(videoView);
		mc.setMediaPlayer(videoView);
		mc.setOnFullscreenClickListener(new VideoController.FullscreenClickListener() {
			@Override
			public void onClick() {
				toggleFullScreen(!fullscreen);
			}
		});
		// parse the video url
		Uri video = Uri.parse(mediaUrl);
		// set the video controller to the video view
		videoView.setMediaController(mc);
		videoView.setVideoURI(video);

		// The fullscreen view is looked up from the window's root view and given the same URI now,
		// so a later switch only needs to seek and start.
		VideoView fullscreenVideoView = (VideoView) videoView.getRootView().findViewById(R.id.fullscreen_video);
		fullscreenVideoView.setVideoURI(video);
		// let's start!
		videoView.start();
		videoView.setVisibility(View.VISIBLE);

	}

	/**
	 * Switches between video view and fullscreen video view.
	 * @param requestedFullscreen
	 */
	private void toggleFullScreen(boolean requestedFullscreen) {
		VideoView target, source;
		Activity activity = (Activity) getContext();
		// Leaving fullscreen does not remove the back listener; while the view is inline, that
		// listener then hides the controller and returns false.
		final VideoView fullscreenView = (VideoView) activity.findViewById(R.id.fullscreen_video);
		if (requestedFullscreen) {
			source = videoView;
			target = fullscreenView;

			((ListingActivity) getContext()).backPressAction = onBackPress;
		} else {
			source = fullscreenView;
			target = videoView;
		}
		switchToVideoView(source, target);
		// The flag changes only after the switch, so the next fullscreen click toggles back the
		// other way.
		this.fullscreen = requestedFullscreen;
		requestLayout();
	}

	/**
	 * Switches from the source video view to the target video view and transfers video offset to continue playback.
	 * @param fromVideoView
	 * @param toVideoView
	 */
	private void switchToVideoView(VideoView fromVideoView, VideoView toVideoView) {
		// The offset is in milliseconds. If the source was at 12500 ms, the target seeks to 12500
		// and resumes there; with no source, it starts at 0.
		int offset = 0;
		if (fromVideoView != null) {
			fromVideoView.pause();
			offset = fromVideoView.getCurrentPosition();
			fromVideoView.setVisibility(View.GONE);
			// hack: hide the parent too
			((View) fromVideoView.getParent()).setVisibility(View.GONE);
			fromVideoView.setMediaController(null);
		}

		// show the target video view
		((View) toVideoView.getParent()).setVisibility(View.VISIBLE);
		// The controller is hidden while it is re-anchored and re-bound to the target, then shown
		// again once the target is playing.
		mc.setVisibility(View.GONE);
		mc.setAnchorView(toVideoView);
		mc.setMediaPlayer(toVideoView);
		toVideoView.setMediaController(mc);
		toVideoView.seekTo(offset);
		toVideoView.start();
		toVideoView.setVisibility(View.VISIBLE);
		mc.setVisibility(View.VISIBLE);
	}
}
