/*
 * Shows the player screen for one audio track. It loads the track row by the id in the intent,
 * fills the views, and passes playback to the PlayingService kept by the application, working on
 * that service's MediaPlayer. onClick handles play/pause, stop, download and previous/next.
 * PlayingAsyncTask prepares playback in the background and then attaches buffering, prepared and
 * completion listeners; DownloadAsyncTask copies the remote file to the local track path. The
 * activity is itself the Runnable that refreshes the seek bar and elapsed time every 100 ms while
 * the service is playing.
 */
package com.fenrenex.quran_stories.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrenex.quran_stories.AudioApplication;
import com.fenrenex.quran_stories.R;
import com.fenrenex.quran_stories.database.AudioDao;
import com.fenrenex.quran_stories.service.PlayingService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class AudioViewActivity extends CommonActivity implements View.OnClickListener, Runnable {

	private AudioDao		audioDao;
	private AlanbyaModel		audio;
	/**
	 * The neighbouring tracks, loaded in populateView, are the targets of the previous and next
	 * buttons.
	 */
	private AlanbyaModel		nextAudio;
	private AlanbyaModel		previousAudio;
	private PlayingService	mPlayingService;
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted through it
	 * run there; it drives the 100 ms progress loop in run().
	 */
	private Handler			handler				= new Handler();
	/**
	 * Kept so that a new play request or onDestroy can cancel the task still pending.
	 */
	private PlayingAsyncTask	playingAsyncTask;
	
	private DownloadAsyncTask	downloadAsyncTask;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.audio_view);

		audioDao = new AudioDao(this);

		// The extras must carry a long "id"; the previous/next path relaunches this activity with
		// that same extra.
		long audioId = getIntent().getExtras().getLong("id");
		audio = new AlanbyaModel(audioDao.getRoqyaById(audioId));

		setTitle(audio.name);
		populateView();

		// get the playing service kept by the application
		AudioApplication application = (AudioApplication) getApplication();

		mPlayingService = application.getPlayingService();

		// if service exist set the service working object to this roqia
		if ((mPlayingService != null) && mPlayingService.getPlayingRoqia() == null)
			mPlayingService.setRoqia(audio);

		// check if the audio is playing on service and restore the player progress, buffer bar and time descriptor
		MediaPlayer player = mPlayingService.getMediaPlayer();
		// The UI is resynced only when the service already holds a player for this same track;
		// otherwise the screen keeps the reset state from populateView.
		if (player != null && mPlayingService.getPlayingRoqia().id == audioId) {
			if (player.isPlaying())
				doAfterPlayingStarted();

			// Starts the progress loop; run() reschedules itself only while playing, so for a
			// paused player it changes nothing.
			runOnUiThread(this);
			getPlayerSeekBar().setMax(player.getDuration());
			getPlayerSeekBar().setProgress(player.getCurrentPosition());
			// Seeking is enabled only for downloaded tracks; streamed tracks keep the bar that
			// populateView disabled.
			if (audio.downloaded)
				getPlayerSeekBar().setEnabled(true);
		}

		// check if file exists locally and update the downloaded status. The check asks the network,
		// so it runs on the serial AsyncTask executor, ahead of any play or download task.
		AsyncTask.execute(new Thread() {
			public void run() {
				if (audio.downloaded == false) {
					if (fileExistsLocally()) {
						// The flag is set on the executor thread, and the view change is posted
						// back to the UI thread.
						audio.downloaded = true;
						audioDao.markRoqyaDownloaded(audio.id);
						runOnUiThread(new Runnable() {
							public void run() {
								sendToast(AudioViewActivity.this, getText(R.string.downloadCompleted).toString());
								findViewById(R.alanbya_view.download).setVisibility(View.GONE);
							}
						});
					} else
						deleteTrackFile();// if the file isnt downloaded, delete it(typically if no internet connection or dwonlad was paused or something happened to it
				}
			}
		});

	}

	/**
	 * Each call updates the progress and the time label once, then posts itself again after 100
	 * ms; the loop ends on its own once the service stops playing, and onDestroy removes any
	 * pending post.
	 */
	@Override
	public void run() {

		// this runnable will run just the mediaPlayer is playing
		if (mPlayingService.isPlaying()) {
			getPlayerSeekBar().setProgress(mPlayingService.getMediaPlayer().getCurrentPosition());
			handler.postDelayed(this, 100);

			TextView tv = (TextView) findViewById(R.alanbya_view.listened);
			tv.setText(formatTrackTime(mPlayingService.getCurrentPlayerPosition(), true));
		}
	}

	@Override
	public void onClick(View v) {
		int view_id = v.getId();
		if (view_id == R.alanbya_view.playPause) {
			ImageView playPauseButton = (ImageView) findViewById(R.alanbya_view.playPause);
			// pause this roqia if it is playing, resume it if it is paused, otherwise stop the service and play the
			// selected roqia
			if (mPlayingService.isPlaying() && mPlayingService.getPlayingRoqia().id == audio.id) {
				mPlayingService.pausePlaying();
				getPlayerSeekBar().setEnabled(false);

				playPauseButton.setImageResource(R.drawable.player_play);

			} else if (mPlayingService.getMediaPlayer() != null && mPlayingService.getPlayingRoqia().id == audio.id) {

				playPauseButton.setImageResource(R.drawable.player_pause);
				mPlayingService.getMediaPlayer().start();
				run();
				if (audio.downloaded)
					getPlayerSeekBar().setEnabled(true);
			} else {

				// Another track, or no player at all: stop whatever the service holds and prepare
				// this track from scratch.
				mPlayingService.stopPlaying();

				startPlaying();
			}

		} else if (view_id == R.alanbya_view.buttonPrev || view_id == R.alanbya_view.buttonNext) {

			AlanbyaModel tmpAudio = view_id == R.alanbya_view.buttonPrev ? previousAudio : nextAudio;

			// Relaunches this same activity class for the neighbour and finishes this one with no
			// transition animation.
			Intent intent = new Intent(this, getClass());
			intent.putExtra("id", tmpAudio.id);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		} else if (view_id == R.alanbya_view.download) {
			downloadTrack();
		} else if (view_id == R.alanbya_view.stop) {
			// Stop acts only when the service is on this track, so a different track the service
			// is playing is left alone.
			if (mPlayingService.getPlayingRoqia() != null && mPlayingService.getPlayingRoqia().id == audio.id)
			{
				stopPlaying();
			}
		} // end else if stop
		
	}

	/**
	 * Resets the play button and seek bar before stopping the service; the completion listener
	 * also ends here.
	 */
	private void stopPlaying() {
		((ImageView) findViewById(R.alanbya_view.playPause)).setImageResource(R.drawable.player_play);
		getPlayerSeekBar().setProgress(0);
		getPlayerSeekBar().setEnabled(false);
		mPlayingService.stopPlaying();

	}

	private void deleteTrackFile() {
		File savedTrack = new File(getTrackFilePath());
		savedTrack.delete();
	}

	/**
	 * Builds <external storage>/<app_name>/<track name>.mp3 and creates the app folder if it is
	 * missing; mkdir creates only that last level.
	 */
	public String getTrackFilePath() {
		String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getString(R.string.app_name);

		File saveFolder = new File(savePath);
		if (!(saveFolder.exists()))
			new File(savePath).mkdir();

		return savePath + File.separator + audio.name + ".mp3";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing pending posts stops run() from touching this activity's views; cancel(true)
		// also interrupts the tasks' background threads.
		handler.removeCallbacks(this);
		if (downloadAsyncTask != null)
			downloadAsyncTask.cancel(true);
		if(playingAsyncTask!=null)
		{
			playingAsyncTask.cancel(true);
		}

	}

	public void startPlaying() {

		// A downloaded track plays without a network check; any other track needs an active
		// connection.
		if (audio.downloaded || isDeviceConnectedToInternet()) {

			// Start the progress dialog on the same thread and publish progress
			// while running
			if (playingAsyncTask != null)
				playingAsyncTask.cancel(true);
			// A cancelled task gets onCancelled instead of onPostExecute, so only this new task
			// updates the buttons.
			playingAsyncTask = new PlayingAsyncTask();
			playingAsyncTask.execute((Void[]) null);

		} else
			Toast.makeText(this, R.string.noConnectionMsg, Toast.LENGTH_LONG).show();

	}

	private void populateView() {

		((ImageView) findViewById(R.id.alanbyaImage)).setImageResource(R.drawable.logo_big);

		TextView titleView = (TextView) findViewById(R.main.titleText);
		titleView.setText(audio.name);

		// Both neighbours are read up front; when a row is missing, the model keeps its default
		// fields.
		previousAudio = new AlanbyaModel(audioDao.getPreviousAudio(audio.id));
		nextAudio = new AlanbyaModel(audioDao.getNextAudio(audio.id));

		// The stored duration is shown until onPrepared reports the real one.
		String trackTime = formatTrackTime(audio.duration, false);
		TextView timeView = (TextView) findViewById(R.alanbya_view.time);
		timeView.setText(trackTime);

		// Elapsed time starts at zero and has an hours part when the track lasts an hour or more.
		String startTime = formatTrackTime(0, true);
		TextView startView = (TextView) findViewById(R.alanbya_view.listened);
		startView.setText(startTime);

		if (audio.downloaded) {
			findViewById(R.alanbya_view.download).setVisibility(View.GONE);
			findViewById(R.alanbya_view.download).setEnabled(false);
			sendToast(this, getText(R.string.downloadCompleted).toString());
		}
		findViewById(R.alanbya_view.download).setOnClickListener(this);
		findViewById(R.alanbya_view.buttonNext).setOnClickListener(this);
		findViewById(R.alanbya_view.buttonPrev).setOnClickListener(this);
		findViewById(R.alanbya_view.playPause).setOnClickListener(this);
		findViewById(R.alanbya_view.stop).setOnClickListener(this);

		// The bar starts disabled; the playing paths enable it only for downloaded tracks.
		getPlayerSeekBar().setEnabled(false);
		getPlayerSeekBar().setOnSeekBarChangeListener(new PlayerOnSeekBarChangeListener());
		if (!audio.downloaded)
			findViewById(R.alanbya_view.player_bar_wrapper).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(AudioViewActivity.this, R.string.seekingWhileNotDownloaded, Toast.LENGTH_LONG).show();

				}
			});// listen for clicks when not downloaded to print msg to user

		if (audio.isNew)
			findViewById(R.alanbya_view.newIcon).setVisibility(View.VISIBLE);
		else
			findViewById(R.alanbya_view.newIcon).setVisibility(View.GONE);

	}

	/**
	 * Function to convert milliseconds to time format
	 * 
	 * @param durationInMilliSeconds
	 * @param forceHours show the hours part when the track itself is longer than an hour
	 * @return String the time in format (HH:)MM:SS
	 */
	private String formatTrackTime(long durationInMilliSeconds, boolean forceHours) {

		// Example: 3,725,000 ms gives hours 1, minutes 2, seconds 5, so "01:02:05"; more than 99
		// hours prints all digits.
		int hours = (int) (durationInMilliSeconds / (1000 * 60 * 60));

		// Convert total duration into time
		int minutes = (int) (durationInMilliSeconds / (1000 * 60) % 60);
		int seconds = (int) (durationInMilliSeconds / 1000 % 60);

		String mins = "";
		String secs = "";
		String hour = "";
		// forceHours adds hours when the track's own formatted duration is longer than MM:SS (5
		// characters). For example, position 65,000 ms in a two-hour track gives "00:01:05".
		if (hours > 0 || (forceHours && formatTrackTime(audio.duration, false).length() > 5)) {
			if (hours > 9)
				hour = hours + ":";
			else
				hour = "0" + hours + ":";
		}
		if (minutes > 9)
			mins = minutes + ":";
		else
			mins = "0" + minutes + ":";

		if (seconds > 9)
			secs = "" + seconds;
		else
			secs = "0" + seconds;

		// Build the format string
		String formatedTimeString = hour + mins + secs;

		return formatedTimeString;
	}

	private SeekBar getPlayerSeekBar() {
		return (SeekBar) findViewById(R.id.seekbar);
	}

	private class PlayerOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			// Only user drags seek the service; updates made from run() just refresh the time
			// label.
			if (fromUser)
				mPlayingService.seekPlayerTo(progress);
			TextView tv = (TextView) findViewById(R.alanbya_view.listened);
			tv.setText(formatTrackTime(progress, true));

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Playback pauses for the whole drag, so run() stops rescheduling; release restarts
			// both the player and the loop.
			mPlayingService.pausePlaying();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// seeking itself is done in onProgressChanged
			mPlayingService.startPlayer();
			runOnUiThread(AudioViewActivity.this);

		}
	}

	public static class AlanbyaModel {

		public long		id;
		public long		duration;
		public boolean	downloaded;
		public String	url;
		public String	name;
		private boolean	isNew;

		/**
		 * With a null or empty cursor, all fields keep their defaults (0, false, null). downloaded
		 * and isNew are stored as numbers, and any positive value means true. The cursor is closed
		 * once read.
		 */
		public AlanbyaModel(Cursor c) {

			if (c != null && c.getCount() > 0) {
				id = c.getLong(c.getColumnIndex("_id"));
				duration = c.getLong(c.getColumnIndex("duration"));
				downloaded = c.getLong(c.getColumnIndex("downloaded")) > 0;
				url = c.getString(c.getColumnIndex("url"));
				name = c.getString(c.getColumnIndex("name"));
				isNew = c.getInt(c.getColumnIndex("isNew")) > 0;
			}
			if (c != null)
				c.close();
		}

	}

	private class PlayerOnBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

		/**
		 * For example, max 200,000 and 45 percent give 90,000; the long cast keeps max times
		 * percent from overflowing int on very long tracks.
		 */
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// the seek bar max is the duration in milliseconds, scale the buffered percentage to it
			getPlayerSeekBar().setSecondaryProgress((int) ((long) getPlayerSeekBar().getMax() * percent / 100));
		}

	}

	private class PlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

		/**
		 * The player this listener was attached to; it is released only if it is still playing
		 * when completion fires.
		 */
		private MediaPlayer	mPlayer;

		public PlayerOnCompletionListener(MediaPlayer player) {
			this.mPlayer = player;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			((ImageView) findViewById(R.alanbya_view.playPause)).setImageResource(R.drawable.player_play);
			if (mPlayer.isPlaying())
				mPlayer.release();

			stopPlaying();
		}
	}

	private class PlayerOnPreparedListner implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {

			TextView timeTextView = (TextView) findViewById(R.alanbya_view.time);
			timeTextView.setText(formatTrackTime(mp.getDuration(), false));

			// When the real duration differs from the stored one it is written to the database;
			// the in-memory model keeps the old value.
			if (audio.duration != mp.getDuration())
				audioDao.updateRoqya(audio.id, mp.getDuration());

			// Seek bar units are milliseconds, the same as getCurrentPosition and seekPlayerTo.
			getPlayerSeekBar().setMax(mp.getDuration());
			mPlayingService.startPlayer();
			runOnUiThread(AudioViewActivity.this);

		}

	}

	/**
	 * downloading a file asyncronoussly
	 */
	private class DownloadAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			findViewById(R.alanbya_view.downloadingDialog).setVisibility(View.VISIBLE);
			findViewById(R.alanbya_view.download).setVisibility(View.GONE);
			sendToast(AudioViewActivity.this, getText(R.string.startDownload).toString());
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// A complete local file skips the copy but still marks the track downloaded.
				if (!fileExistsLocally()) {
					String fileURL = mPlayingService.getRoqiaWorkingURL(audio);

					String localPath = mPlayingService.getTrackFilePath(audio);

					File localFile = new File(localPath);

					URL url = new URL(fileURL);
					DataInputStream stream = new DataInputStream(url.openStream());
					DataOutputStream fos = new DataOutputStream(new FileOutputStream(localFile));
					try {
						int numread;
						byte b[] = new byte[16384];
						// Copies in 16 KB chunks until read returns -1 at the end of the stream.
						while ((numread = stream.read(b)) > 0) {
							fos.write(b, 0, numread);
						}
						fos.flush();
					} finally {
						stream.close();
						fos.close();
					}
				}
				audioDao.markRoqyaDownloaded(audio.id);
				audio.downloaded = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			findViewById(R.alanbya_view.downloadingDialog).setVisibility(View.GONE);

			// The same message appears after a fresh download and when the file was already
			// present.
			if (audio.downloaded)
				Toast.makeText(AudioViewActivity.this, R.string.alreadyDownloaded, Toast.LENGTH_LONG).show();
			else {

				// After a failure the download button is shown again.
				findViewById(R.alanbya_view.download).setVisibility(View.VISIBLE);
				Toast.makeText(AudioViewActivity.this, R.string.connectionError, Toast.LENGTH_LONG).show();
			}
		}

	}

	// download the track in the background when a connection is available
	public void downloadTrack() {
		// Starts only when connected; each click replaces the field, so onDestroy cancels just the
		// latest task.
		if (isDeviceConnectedToInternet()) {
			// Start the progress dialog on the same thread and publish progress
			// while running
			downloadAsyncTask = new DownloadAsyncTask();
			downloadAsyncTask.execute((Void[]) null);
		} else
			Toast.makeText(this, R.string.noConnectionMsg, Toast.LENGTH_LONG).show();

	}

	/**
	 * A local file counts only if its byte length equals the server's Content-Length. This opens a
	 * network connection, so it runs off the UI thread. An unknown length (-1), any IOException or
	 * a missing file gives false.
	 */
	private boolean fileExistsLocally() {
		boolean result = false;
		String localPath = mPlayingService.getTrackFilePath(audio);
		File localFile = new File(localPath);
		if (localFile.exists()) {
			try {
				String fileURL = mPlayingService.getRoqiaWorkingURL(audio);
				URL url = new URL(fileURL);
				URLConnection urlConnection = url.openConnection();
				int fileLength = urlConnection.getContentLength();

				if (localFile.length() == fileLength)
					result = true;
			} catch (IOException e) {
			}
		}

		return result;
	}

	private boolean isDeviceConnectedToInternet() {
		boolean connected = false;
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

			// Requires an active network that is both available and connected; any exception gives
			// false.
			if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected())
				connected = true;
			else
				connected = false;
		} catch (Exception e) {
			return false;
		}
		return connected;
	}

	private class PlayingAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * result visible to that UI-thread callback.
		 */
		private boolean	playingStarted;

		@Override
		protected void onPreExecute() {
			if (audio.downloaded)
				getPlayerSeekBar().setEnabled(true);
			// The loading view replaces the play button until preparation finishes.
			findViewById(R.alanbya_view.playPauseLoading).setVisibility(View.VISIBLE);
			findViewById(R.alanbya_view.playPause).setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// initplaying blocks on this background thread; its result picks the branch that
			// onPostExecute takes.
			playingStarted = mPlayingService.initplaying(audio);
			// Posts the progress loop to the UI thread; it keeps going only if the service is
			// already playing.
			runOnUiThread(AudioViewActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			findViewById(R.alanbya_view.playPauseLoading).setVisibility(View.GONE);
			findViewById(R.alanbya_view.playPause).setVisibility(View.VISIBLE);
			if (playingStarted) {

				doAfterPlayingStarted();
			} else {
				((ImageView) findViewById(R.alanbya_view.playPause)).setImageResource(R.drawable.player_play);
				getPlayerSeekBar().setEnabled(false);

				Toast.makeText(AudioViewActivity.this, R.string.connectionError, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Attaches this screen's listeners to the service's current player, replacing any set before.
	 * It is called after playback starts, and from onCreate when the track is already playing.
	 */
	private void doAfterPlayingStarted() {

		((ImageView) findViewById(R.alanbya_view.playPause)).setImageResource(R.drawable.player_pause);
		MediaPlayer player = mPlayingService.getMediaPlayer();
		player.setOnBufferingUpdateListener(new PlayerOnBufferingUpdateListener());
		player.setOnPreparedListener(new PlayerOnPreparedListner());
		player.setOnCompletionListener(new PlayerOnCompletionListener(player));
	}

	public void sendToast(Context context, String msg) {
		Toast t = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		t.show();
	}

}
