/*
 * The type parameter keeps the service's own subclass, so a client calling getService needs no
 * cast.
 */
package com.fenrenex.quran_stories.service;

import android.os.Binder;

/**
 * Hands the bound playing service to its clients in this process.
 */
public class PlayingBinder<S extends PlayingService> extends Binder {

	private final S service;

	public PlayingBinder(S service) {
		this.service = service;
	}

	public S getService() {
		return service;
	}
}
