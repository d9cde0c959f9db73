/*
 * Reads and updates rows of the audio table through the static database that CommonDao opens, so
 * createAndOpenDatabase must have run first. Returned Cursors belong to the caller, who must close
 * them. The previous and next lookups wrap around the ends of the id order.
 */
package com.fenrenex.quran_stories.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenrenex.quran_stories.model.Audio;

import java.util.ArrayList;

public class AudioDao extends CommonDao{
	
	public AudioDao(Context context) {
		super(context);
	}

	public Cursor getAlanbyaList(){
		return database.query(Audio.TABLE_NAME, null, null, null, null, null, Audio.FIELD_ID);
	}
	
	public Cursor getRoqyaById(long id){
		Cursor cursor = database.query(Audio.TABLE_NAME, null, Audio.FIELD_ID+"= ?", new String[]{String.valueOf(id)}, null, null, null);
		if(cursor != null){
			// Leaves the cursor on the matching row so callers can read columns at once; an
			// unknown id gives an empty cursor.
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor getPreviousAudio(long id) {
		// Takes the single row with the largest _id below id ("0, 1" means offset 0, count 1). If
		// id is the first row, it falls back to the largest _id overall: with ids 1..5 and id 1,
		// the result is 5.
		Cursor cursor = database.query(Audio.TABLE_NAME, null, Audio.FIELD_ID+" < ?", new String[]{String.valueOf(id)}, null, null, Audio.FIELD_ID + " DESC", "0, 1");
		if(cursor.getCount() < 1){
			cursor.close();
			cursor = database.query(Audio.TABLE_NAME, null, null, null, null, null, Audio.FIELD_ID + " DESC", "1");
		}
		
		cursor.moveToFirst();
		return cursor;
	}
	
	public Cursor getNextAudio(long id) {
		// Mirror of getPreviousAudio: with ids 1..5 and id 5, no larger id exists, so it wraps to
		// 1.
		Cursor cursor = database.query(Audio.TABLE_NAME, null, Audio.FIELD_ID+" > ?", new String[]{String.valueOf(id)}, null, null, Audio.FIELD_ID, "0, 1");
		if(cursor.getCount() < 1){
			cursor.close();
			cursor = database.query(Audio.TABLE_NAME, null, null, null, null, null, Audio.FIELD_ID,"1");
		}
		cursor.moveToFirst();
		return cursor;
	}
	
	public ArrayList<Integer> getAlanbyaIdList(Cursor cursor) {
		ArrayList<Integer> idsList = new ArrayList<Integer>();
		// Rewinds the given cursor and leaves it after the last row; the caller still owns and
		// closes it.
		for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
			idsList.add(cursor.getInt(cursor.getColumnIndex(Audio.FIELD_ID)));
        }
		return idsList;
	}

	public void markRoqyaDownloaded(long roqyaId) {
		// Ids of zero or below are ignored, and the table is left unchanged.
		if(roqyaId > 0){
			ContentValues dataToUpdate = new ContentValues();
			dataToUpdate.put(Audio.FIELD_DOWNLOADED, 1);
			database.update(Audio.TABLE_NAME, dataToUpdate, Audio.FIELD_ID + " = " + roqyaId, null);
		}
	}

	/**
	 * Maps "0" to false and "1" to true; anything else, null included, gives null.
	 */
	public Boolean getBoolean(String val){
		if(val != null && val.equals("0"))
			return false;
		else if(val != null && val.equals("1"))
			return true;
		else 
			return null;
	}

	public void updateRoqya(long roqiaId, String url) {
		ContentValues dataToUpdate = new ContentValues();
		dataToUpdate.put(Audio.FIELD_AUDIO_URL, url);
		database.update(Audio.TABLE_NAME, dataToUpdate, Audio.FIELD_ID + " = " + roqiaId, null);
	}

	public void updateRoqya(long roqiaId, long duration) {
		ContentValues dataToUpdate = new ContentValues();
		dataToUpdate.put(Audio.FIELD_DURATION, duration);
		database.update(Audio.TABLE_NAME, dataToUpdate, Audio.FIELD_ID + " = " + roqiaId, null);
	}

	public void markRoqyaAsNotDownloaded(long roqyaId) {
		if(roqyaId > 0){
			ContentValues dataToUpdate = new ContentValues();
			dataToUpdate.put(Audio.FIELD_DOWNLOADED, 0);
			database.update(Audio.TABLE_NAME, dataToUpdate, Audio.FIELD_ID + " = " + roqyaId, null);
		}
	}

}
