package com.zalsarix;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself; client and service share one process.
 */
public final class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(final Service service) {
		this.service = service;
	}

	/**
	 * Every bound client gets this same instance, so all clients share its state.
	 */
	public Service getService() {
		return service;
	}
}
