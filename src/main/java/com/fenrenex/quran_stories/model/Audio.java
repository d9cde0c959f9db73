/*
 * Names of the audio table and its columns, used by the DAO so that query strings and
 * ContentValues keys match.
 */
package com.fenrenex.quran_stories.model;

public class Audio {
	
	public static final String TABLE_NAME = "audio";
	
	public static final String FIELD_ID = "_id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_AUDIO_URL = "url";
	public static final String FIELD_DOWNLOADED = "downloaded";
	public static final String FIELD_DURATION = "duration";
	public static final String FIELD_NEW = "isNew";
}
