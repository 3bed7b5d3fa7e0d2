package com.torrazo.unipaas.gui.low;

import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.Hashtable;

// This class implements cache for images. In order to avoid from the cache to
// grow to much, images can be removed from the cache if the cache size limit was
// reached. Note, images are removed from the cache only when adding new image
// to the cache.

/**Handles caching of images*/
public class ImagesCache extends Hashtable<String, BitmapDrawable>
{
	private static volatile ImagesCache _instance;
	private LeastRecentlyUsed _lru;
	private long _totalCacheSizeBytes;

	// Cache size limits (size in KB and number of images)
	public final long MAX_CACHE_SIZE_KB = Integer.MAX_VALUE;
	public final int MAX_CACHE_SIZE_IMAGES = Integer.MAX_VALUE; 


	private ImagesCache()
	{
		_lru = new LeastRecentlyUsed();
		_totalCacheSizeBytes = 0;
	}

	public static ImagesCache getInstance()
	{
		if ( _instance == null )
		{
			synchronized ( ImagesCache.class )
			{
				if ( _instance == null )
					_instance = new ImagesCache();
			}
		}
		return _instance;
	}

	@Override
	public synchronized BitmapDrawable put(String urlStr, BitmapDrawable image)
	{
		BitmapDrawable ReturnValue;
		
		synchronized ( this )
		{
			ReturnValue = super.put( urlStr, image );
	
			if ( image != null )
			{
				applyCacheLimitations();
			}
		}
		return ReturnValue;
	}

	@Override
	public synchronized BitmapDrawable get( Object urlStr )
	{
		BitmapDrawable image;
		
		synchronized ( this )
		{
	
			image = super.get( urlStr );
	
			// Usage is recorded here even on a miss, and only here. put never touches the LRU
			// list, so eviction can pick only keys that were looked up at least once.
			_lru.used( (String) urlStr );
		}

		return image;
	}

	// check for cache reach its limit and apply the limitation by
	// removing least recently used items until the cache size is lower
	// than its limit
	private void applyCacheLimitations()
	{
		// MAX_CACHE_SIZE_KB is a long, so the product stays in range at about 2.2e12. With both
		// limits at Integer.MAX_VALUE, the loop runs only once that many images are held.
		while ( super.size() > MAX_CACHE_SIZE_IMAGES || ( _totalCacheSizeBytes > ( MAX_CACHE_SIZE_KB * 1024 ) ) )
		{
			String lruImageUrl = _lru.remove();
			if ( lruImageUrl != null )
			{
				super.remove( lruImageUrl );
			}
			else
			{
				// No images in the cache
				assert ( false );
				break;
			}
		}
	}

	private class LeastRecentlyUsed
	{
		private ArrayList<String> _list = new ArrayList<String>();

		// image with the specified url is being used now
		// if its not exist in the list insert it, and if
		// it already exists then move it to the end
		// (higher index)
		
		public void used( String url )
		{
			synchronized ( this )
			{
				// Index 0 holds the least recently used key. This linear remove followed by add
				// moves url to the end.
				_list.remove( url ); // remove if exists
				_list.add( url ); // insert as the most recently used
			}
		}

		// return the least recently used
		// image url or null if no images
		// in the list/cache
		public String remove()
		{
			synchronized ( this )
			{
				String url = null;
	
				if ( _list.size() > 0 )
				{
					url = _list.get( 0 );
					_list.remove( 0 ); // remove from least recently used list
				}
				return url;
			}
		}
	}

}
