package com.torrazo.unipaas.gui.low;

	/// <summary>
	/// Contains the information needed for loading and caching the Image List.
	/// </summary>
	public class ImageListCacheKey 
	{
	    /**
	     * Seed and multiplier for the usual running-hash combination of the key fields.
	     */
	    private static final int SEED = 23;
	    private static final int PRIME_NUMBER = 37;

	    // Unique image list's name.
	    public String imageListFileName;

	    // The number of images in this ImageList.
	    public int numberOfImages = -1;

	    // Indicates whether the background of the image list should be transparent or not.
	    public boolean transparent = true;

	    public ImageListCacheKey(String imageListFileName)
	    {
	        this.imageListFileName = imageListFileName;
	    }

	    public ImageListCacheKey(String imageListFileName, int numberOfImages, boolean transparent)
	    {
	        this.imageListFileName = imageListFileName;
	        this.numberOfImages = numberOfImages;
	        this.transparent = transparent;
	    }

	    /**
	     * Uses the same three fields as equals, so equal keys hash alike, as a cache key requires.
	     * With a null name, transparent and -1 images: 23*37=851, 851*37+1=31488,
	     * 31488*37-1=1165055.
	     */
	    public int hashCode()
	    {
	        int hashVal = SEED;
	        hashVal = (hashVal * PRIME_NUMBER) + ((imageListFileName != null) ? imageListFileName.hashCode() : 0);
	        hashVal = (hashVal * PRIME_NUMBER) + (transparent ? 1 : 0);
	        hashVal = (hashVal * PRIME_NUMBER) + numberOfImages;
	        return hashVal;
	    }

	    public boolean equals(Object obj)
	    {
	    	boolean res = true;
	        // Null or any non-key object is never equal; two null file names count as equal.
	        if(obj == null || (obj instanceof ImageListCacheKey) == false)
	        	res = false;
	        else
	        {
	        	ImageListCacheKey otherImageListCacheKey = (ImageListCacheKey)obj;
		        if(this != otherImageListCacheKey)
		        {
		            if(numberOfImages != otherImageListCacheKey.numberOfImages ||
		               transparent != otherImageListCacheKey.transparent ||
		               (imageListFileName == null ? otherImageListCacheKey.imageListFileName != null :
		                !imageListFileName.equals(otherImageListCacheKey.imageListFileName)))
		            {
		            	res = false;
		            }
		        }
	        }

	        return res;
	    }
	}
