package com.torrazo.unipaas.gui.low;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.prirara.java.elemnts.DotNetToJavaStringHelper;
import com.prirara.java.elemnts.ImageList;
import com.prirara.java.elemnts.Size;

	/// <summary>
	/// Image list cache.
	/// </summary>
	public class ImageListCache  extends ResourcesCache<ImageListCacheKey, ImageList>
	{
	    /// <summary>
	    /// Maximum height for images in an image list.
	    /// </summary>
	    private final int DOTNET_MAX_IMAGE_LIST_HEIGHT = 256;

	    /// <summary>
	    /// Maximum width for images in an image list.
	    /// </summary>
	    private final int DOTNET_MAX_IMAGE_LIST_WIDTH = 256;

	    /// <summary>
	    /// A private static instance of ImgListCache.
	    /// </summary>
	    private static ImageListCache _instance;

	    /// <summary>
	    /// Private constructor: use getInstance().
	    /// </summary>
	    private ImageListCache()
	    {
	    }

	    /// <summary>
	    /// Gets the instance of the class.
	    /// </summary>
	    static public ImageListCache getInstance()
	    {
	        // The first check skips locking once the instance exists; the second, under the lock,
	        // keeps two threads from both creating one.
	        if (_instance == null)
	        {
	            // Block multiple threads from trying to access the resource cache
	            // collection simultaneously.
	            synchronized (ImageListCache.class)
	            {
	                // Now that this thread obtained the lock, make sure that another thread did not
	            	// already create and modify the resource cache collection.
	                if (_instance == null)
	                {
	                    _instance = new ImageListCache();
	                }
	            }
	        }
	        return _instance;
	    }

	    /// <summary>
	    /// Gets an ImageList value from the resource cache.
	    /// </summary>
	    /// <param name="imageListCacheKey">Key for decision which ImageList to return.</param>
	    /// <returns>The ImageList value.</returns>
	    @Override
	    protected ImageList createInstance(ImageListCacheKey imageListCacheKey)
	    {
	        return loadImageList(imageListCacheKey);
	    }

	    /// <summary>
	    /// Loads the image list from the resource cache.
	    /// </summary>
	    /// <param name="imageListCacheKey"> Contains the information needed for loading and caching the Image List.</param>
	    /// <returns>image list contains images</returns>
	    private ImageList loadImageList(ImageListCacheKey imageListCacheKey)
	    {
	    	ImageList imageList = null;

	        // A null or empty file name yields null without touching the image loader.
	        if (!DotNetToJavaStringHelper.isNullOrEmpty(imageListCacheKey.imageListFileName))
	        {
	            BitmapDrawable image = ImageUtils.getImage(imageListCacheKey.imageListFileName, false);

	            if (image != null)
	            {
	                // Each image's width is the strip width divided by the count, in integer
	                // division. A 100px strip with 6 images gives 16px; a count of 0 or less falls
	                // back to 16px.
	                int imageWidth = (imageListCacheKey.numberOfImages <= 0) ? 16 :
	                                image.getBitmap().getWidth() / imageListCacheKey.numberOfImages;

	                // The strip is trimmed to a whole number of images before the list is built.
	                image = getMatchImageBySingleImageWidth(image, imageWidth);

	                imageList = new ImageList();
	                // Every image takes the full strip height.
	                imageList.ImageSize = new Size(imageWidth, image.getBitmap().getHeight());
	                ImageUtils.AddStrip(imageList, image);
	            }
	        }

	        // Null when the name is empty or the image could not be loaded.
	        return imageList;
	    }

	    /// <summary>
	    /// Calculates the ImageList size according to the single image width. Crops the image if necessary.
	    /// </summary>
	    /// <param name="srcImage">The original image from which ImageList are got.</param>
	    /// <param name="singleImageWidth">The width of the single image in this ImageList.</param>
	    /// <returns>The new image (if crop performed) or the original one.</returns>
	    private BitmapDrawable getMatchImageBySingleImageWidth(BitmapDrawable srcImage, int singleImageWidth)
	    {
	    	BitmapDrawable retImage = srcImage;

	        // The image width must be a multiple of the single image width.
	    	Rect srcImageBounds = srcImage.getBounds();//bounding rectangle of the source image
	        Size newSize = null;//new size of the cropped image
	        // A single width of 0, which happens when the bitmap is narrower than numberOfImages,
	        // makes this throw ArithmeticException.
	        if (srcImageBounds.width() % singleImageWidth > 0)
	        {
	            // Rounds down to a whole multiple; a 100px width with 16px images gives 96px,
	            // which is six images.
	            int newImageWidth = srcImageBounds.width() / singleImageWidth * singleImageWidth;
	            newSize = new Size(newImageWidth, srcImageBounds.height());
	        }
	        if (newSize != null)
	        {
	            retImage = ImageUtils.CropImage(srcImage, newSize);
	        }

	        return retImage;
	    }
	}
