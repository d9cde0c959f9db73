/*
 * Sets up process-wide state: on creation it opens the database through CommonDao, then binds to
 * PlayingService and also starts it. The connection stores the bound service in a static field,
 * which getPlayingService returns; it is null until onServiceConnected runs and again after a
 * disconnect. If opening the database throws, the error is logged and the service is neither bound
 * nor started. onTerminate closes the database, then unbinds and stops the service.
 */
package com.fenrenex.quran_stories;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.fenrenex.quran_stories.database.CommonDao;
import com.fenrenex.quran_stories.service.PlayingBinder;
import com.fenrenex.quran_stories.service.PlayingService;

import java.io.IOException;

public class AudioApplication extends Application {
    public static final String REPORT_EMAIL_ADDRESS = "feedback@app.example";
    /**
     * Static, so every caller of getPlayingService sees the same service; set and cleared only by
     * mConnection.
     */
    private static PlayingService mPlayingService;
    /**
     * Created in doBindService and reused by startPlayingService and doUnbindService, so
     * doBindService must run before either of them.
     */
    private static Intent serviceIntent;
    private CommonDao commonDao;
    /**
     * Holds the result of bindService, so doUnbindService unbinds only after a successful bind and
     * only once.
     */
    private boolean serviceBound;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AudioApplication.mPlayingService = ((PlayingBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            AudioApplication.mPlayingService = null;
        }
    };

    public PlayingService getPlayingService() {
        return mPlayingService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.commonDao = new CommonDao(this);
        try {
            this.commonDao.createAndOpenDatabase();
            doBindService();
            // Starting the service as well as binding it keeps it running on its own until
            // stopService in doUnbindService.
            startPlayingService();
        } catch (IOException e) {
            Log.e("nokat-database", "Could not find the database file to copy to system");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("nokat-database", "Could not get package version");
        }
    }

    @Override
    public void onTerminate() {
        CommonDao.close();
        doUnbindService();
        super.onTerminate();
    }

    void doBindService() {
        serviceIntent = new Intent(this, PlayingService.class);
        // BIND_AUTO_CREATE creates the service if it is not running.
        this.serviceBound = bindService(serviceIntent, this.mConnection, BIND_AUTO_CREATE);
    }

    private void doUnbindService() {
        if (this.serviceBound) {
            unbindService(this.mConnection);
            stopService(serviceIntent);
            this.serviceBound = false;
        }
    }

    public void startPlayingService() {
        startService(serviceIntent);
    }
}
