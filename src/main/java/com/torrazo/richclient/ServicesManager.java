package com.torrazo.richclient;

import java.util.HashMap;

/**
 * The services of the session, registered by their type (e.g. TaskServiceBase,
 * IConnectionStateManager)
 */
public class ServicesManager {
	private HashMap<Class, Object> _services = new HashMap<Class, Object>();

	public Object getService(Class serviceType) {
		return _services.get(serviceType);
	}

	public void setService(Class serviceType, Object value) {
		_services.put(serviceType, value);
	}
}
