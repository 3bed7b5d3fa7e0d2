/*
 * Creates a resource the first time its key is requested and then returns the same instance.
 * Subclasses supply createInstance.
 */
package com.torrazo.unipaas.gui.low;

import java.util.HashMap;

/**
 * Cache of GUI resources (fonts, image lists) keyed by the parameters they are created from; a
 * resource is created once, on its first request.
 */
public abstract class ResourcesCache<K, V>
{
	private HashMap<K, V> _resources = new HashMap<K, V>();

	/**
	 * It is synchronized, so two threads asking for a new key create only one instance.
	 */
	public synchronized V get(K key)
	{
		V resource = _resources.get(key);
		if (resource == null)
		{
			resource = createInstance(key);
			// A null result is not stored, so the next request for that key tries to create it
			// again.
			if (resource != null)
				_resources.put(key, resource);
		}
		return resource;
	}

	protected abstract V createInstance(K key);
}
