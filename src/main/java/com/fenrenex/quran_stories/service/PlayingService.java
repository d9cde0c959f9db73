/*
 * Bound service that plays one AlanbyaModel track at a time with a single MediaPlayer. initplaying
 * stops any previous track, then sources audio from a local mp3 or a resolved stream URL, prepares
 * it asynchronously and posts a notification that reopens AudioViewActivity. Clients reach the
 * service through the binder from onBind and use start, pause, seek and position calls.
 * stopPlaying releases the player and cancels the notification.
 */
package com.fenrenex.quran_stories.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;

import com.fenrenex.quran_stories.R;
import com.fenrenex.quran_stories.activity.AudioViewActivity;
import com.fenrenex.quran_stories.activity.AudioViewActivity.AlanbyaModel;
import com.fenrenex.quran_stories.database.AudioDao;
import com.fenrenex.quran_stories.utils.FileUtils;
import com.fenrenex.quran_stories.utils.HTTPUtils;
import com.fenrenex.quran_stories.utils.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class PlayingService extends Service{
	
	/**
	 * The string resource id doubles as the notification id, so posting and cancelling target the
	 * same notification.
	 */
	private static final int NOTIFICATION = R.string.app_name;
	public static final String NOTIFY_PLAY = "com.fenrenex.quran_stories.NOTIFY_PLAY";
	public static final String NOTIFY_PAUSE = "com.fenrenex.quran_stories.NOTIFY_PAUSE";
	public static final String NOTIFY_NEXT = "com.fenrenex.quran_stories.NOTIFY_NEXT";
	public static final String NOTIFY_PREVIOUS = "com.fenrenex.quran_stories.NOTIFY_PREVIOUS";
	public static final String NOTIFY_DELETE = "com.fenrenex.quran_stories.NOTIFY_DELETE";
    
	private NotificationManager mNM;
	private MediaPlayer player;
	private AudioDao alanbyaDao;
	private AlanbyaModel alanbya;
	
	@Override
	public void onCreate() {
		super.onCreate();
		alanbyaDao = new AudioDao(this);
		mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new PlayingBinder<PlayingService>(this);
	}
	
	 /**
	  * Display playing notification
	  */
	 private void showPlayingNotification() {
        CharSequence text = getString(R.string.app_name);
        Notification notification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name),
                System.currentTimeMillis());
        Intent intent = new Intent(this, AudioViewActivity.class);
        intent.putExtra("id", alanbya.id);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent, so the
        // notification opens the current track.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(getApplicationContext(), text, alanbya.name, contentIntent);
        mNM.notify(NOTIFICATION, notification);
	 }
	 
	 @Override
	 public void onDestroy() {
		 stopPlaying();
	 }
	 
	 public MediaPlayer getMediaPlayer(){
		 return player;
	 }
	 
	 /**
	  * Returns the stored url as is when its MIME type is an MP3 type. Otherwise it queries the
	  * server with the id and url, keeps the last non-empty "url" among the roqia tags, and saves
	  * it when a tag has alternative="true". It returns null if neither step finds a URL.
	  */
	 public String getRoqiaWorkingURL(AlanbyaModel alanbya){
		 String workingURL = null;
		 try {
			String mimeType = FileUtils.getMimeType(alanbya.url);
			 if(mimeType != null && ( mimeType.equals("audio/mpeg") || mimeType.equals("audio/mpeg3") || mimeType.equals("audio/x-mpeg-3"))){
				 workingURL = alanbya.url;
				 return workingURL;
			 }
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		 String serverURL = "http://api.stories-host.example/quran-stories/?id="+alanbya.id + "&alternative=" + alanbya.url;
		 try {
			
			String returnStr = HTTPUtils.executeHttpRequest(serverURL, 0, null);
			
			if(returnStr != null && !returnStr.equals("")){
				List<Map<String, String>> resultList = XMLUtils.extractTagsFromXML(returnStr, "roqia");
				if(resultList != null && resultList.size()>0){
					for (int i = 0; i < resultList.size(); i++) {
						if(resultList.get(i).get("url") != null && !resultList.get(i).get("url").equals(""))
							workingURL = resultList.get(i).get("url");
						if(resultList.get(i).get("alternative") != null && resultList.get(i).get("alternative").equals("true"))
							alanbyaDao.updateRoqya(alanbya.id, workingURL);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return workingURL; 
	 }
	 
	 /**
       * Get roqia file path
       * @param alanbya
       * @return
       */
      public String getTrackFilePath(AlanbyaModel alanbya){
          String roqiaDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+getString(R.string.app_name);
          if(!new File(roqiaDirectory).exists())
              new File(roqiaDirectory).mkdir();
          
          // Example: a track named X maps to <external root>/<app name>/X.mp3.
          return roqiaDirectory + File.separator + alanbya.name + ".mp3";
      }
	 
      public int getCurrentPlayerPosition(){
    	  // These calls use player without a null check, so they are valid only between a
    	  // successful initplaying and stopPlaying.
    	  return player.getCurrentPosition();
      }
      
      public void seekPlayerTo(int position){
    	  player.seekTo(position);
      }
      
      public void startPlayer(){
    	  player.start();
      }
      
      public void pausePlaying(){
    	  if(isPlaying()){    		  
    		  player.pause();
    	  }
      }
      
      public boolean isPlaying(){
    	  return player != null && player.isPlaying();
      }
      
      /**
       * Set the track and prepare the player
       * @param alanbya
       * @return
       */
      public boolean initplaying(AlanbyaModel alanbya){
    	  if(player != null){
    		  stopPlaying();
    	  }
    	  
    	  // Must be set after stopPlaying, which nulls it, and before initPlayer, which reads it.
    	  this.alanbya = alanbya;
    	  
    	  return initPlayer();
      }
      
      private boolean initPlayer(){
    	  boolean started = false;
    	  
    	  // A downloaded track whose file is missing is marked not downloaded in the database and
    	  // in memory, then streamed instead; the recursion ends because downloaded is now false.
    	  if(alanbya.downloaded && !new File(getTrackFilePath(alanbya)).exists()){
    			alanbyaDao.markRoqyaAsNotDownloaded(alanbya.id);
    			alanbya.downloaded = false;
    			started = initPlayer();
    	  }else if(alanbya.downloaded || getRoqiaWorkingURL(alanbya) != null){
  			player = new MediaPlayer();
  			try {
  				player.setDataSource((alanbya.downloaded)? getTrackFilePath(alanbya): getRoqiaWorkingURL(alanbya));
  				// prepareAsync returns at once, so true means preparation was requested, not that
  				// startPlayer may be called yet.
  				player.prepareAsync();
  				showPlayingNotification();
  				started = true;
  			} catch (IllegalStateException e) {

  				e.printStackTrace();
  			} catch (IOException e) {

  				e.printStackTrace();
  			}
  	    }
    	  
    	  return started;
      }
      
      /**
       * Stop the player and cancel the notification
       */
      public void stopPlaying(){
    	  // Also clears the track, so getPlayingRoqia returns null after stopping.
    	  alanbya = null;
    	  if(player != null){
    		  player.release();
    		  player = null;
    	  }
    	  
    	  if(mNM != null)
    		  mNM.cancel(NOTIFICATION);
      }
      
      public AlanbyaModel getPlayingRoqia(){
    	  return alanbya;
      }

	public void setRoqia(AlanbyaModel alanbya) {
		this.alanbya = alanbya;
	}
}
