/*
 * Loads, caches and reshapes bitmap images for the GUI. getImage looks a name up in ImagesCache
 * under its lower-cased form, and on a miss loadImage reads it. Names holding "://" or "CACHE="
 * are fetched through the HTTP content layer; other names are read from a device file. For files,
 * a bounds-only first decode feeds calculateInSampleSize against the maximum bitmap size, so large
 * pictures are sampled down. The remaining helpers build new bitmaps from existing drawables:
 * stretched, tiled, cropped onto white, or cut from a horizontal strip into an ImageList.
 */
package com.torrazo.unipaas.gui.low;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.prirara.java.elemnts.ImageList;
import com.prirara.java.elemnts.Size;
import com.torrazo.unipaas.Events;
import com.quavatia.myact.GlobalClass;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;


/**Handles resizing images*/
public class ImageUtils
{
		/**
		 * Shared padding output for every file decode in loadImage; each decode overwrites it and
		 * nothing here reads it.
		 */
		static Rect PaddingRect = new Rect();

		/**
		 * Decodes the whole stream with purgeable, input-shareable options and wraps the bitmap
		 * with the application's resources, so the drawable takes their display density.
		 */
		public static BitmapDrawable FromStream( InputStream stream )
		{
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inPurgeable = true;
			op.inInputShareable = true;
			Bitmap preview_bitmap = BitmapFactory.decodeStream( stream, null, op );
			// A stream that is no image decodes to null, and then there is no drawable either.
			return ( preview_bitmap == null ) ? null : new BitmapDrawable( GlobalClass.GetApp().getResources(), preview_bitmap );
		}

		/**
		 * Stretches the whole source onto a new Width by Height bitmap without keeping the aspect
		 * ratio: a 100x50 image asked for 60x60 is squeezed horizontally and stretched vertically.
		 * The source config is reused, with ARGB_8888 when the bitmap reports none.
		 */
		public static BitmapDrawable GetScaledImage( BitmapDrawable image, int Width, int Height )
		{
			android.graphics.Bitmap.Config conf = image.getBitmap().getConfig();
			if ( conf == null )
				conf = android.graphics.Bitmap.Config.ARGB_8888;

			Bitmap bmp = Bitmap.createBitmap( Width, Height, conf );
			Canvas canvas = new Canvas( bmp );

			Rect srcRect, dstRect;
			srcRect = new Rect();
			dstRect = new Rect();
			Paint p = image.getPaint();
			srcRect.left = 0; 
			srcRect.top = 0; 
			srcRect.right = image.getBitmap().getWidth(); 
			srcRect.bottom = image.getBitmap().getHeight();
			dstRect.left = 0; 
			dstRect.top = 0; 
			dstRect.right = Width;
			dstRect.bottom = Height;
			canvas.drawBitmap( image.getBitmap(), srcRect, dstRect, p );
			return new BitmapDrawable( GlobalClass.GetApp().getResources(), bmp );
		}

		/**
		 * Cuts a horizontal strip into ImageSize frames, left to right, and appends them to
		 * imageList; leftover columns are dropped. A 100-pixel strip with 32-pixel frames adds 3
		 * images and returns 2; a strip narrower than one frame adds nothing and returns -1.
		 */
		public static int AddStrip( ImageList imageList, BitmapDrawable bitmap )
		{
			Bitmap bm;
			Canvas c;

			int count = bitmap.getBitmap().getWidth() / imageList.ImageSize.Width();
			Paint paint = new Paint( Paint.FILTER_BITMAP_FLAG );
			Rect DestRect = new Rect( 0, 0, imageList.ImageSize.Width(), imageList.ImageSize.Height() );


			for ( int index = 0; index < count; index++ )
			{
				bm = Bitmap.createBitmap( imageList.ImageSize.Width(), imageList.ImageSize.Height(), android.graphics.Bitmap.Config.ARGB_8888 );
				Rect srcRect = new Rect( imageList.ImageSize.Width() * index, 0, ( index + 1 ) * imageList.ImageSize.Width(), imageList.ImageSize.Height() );
				c = new Canvas( bm );
				c.drawBitmap( bitmap.getBitmap(), srcRect, DestRect, paint );
				imageList.add( new BitmapDrawable( bm ) );
			}
			return count - 1;//Index of the last added image
		}


		/**
		 * Repeats the source from the top-left corner to fill newSize; the loops run one past the
		 * whole-tile count so partial edges are covered, and the canvas clips the overflow. A
		 * 30x20 tile on 100x50 gives RepeatsX 3 and RepeatsY 2, so 4 by 3 tiles are drawn, the
		 * last column starting at x 90 and the last row at y 40.
		 */
		public static BitmapDrawable GetTiledImage( BitmapDrawable srcImage, Size newSize )
		{

			int RepeatsX, RepeatsY;
			//Create a Return Bitmap, with the same fallback config as GetScaledImage
			android.graphics.Bitmap.Config conf = srcImage.getBitmap().getConfig();
			if ( conf == null )
				conf = android.graphics.Bitmap.Config.ARGB_8888;
			Bitmap ret = Bitmap.createBitmap( newSize.Width(), newSize.Height(), conf );

			RepeatsX = newSize.Width() / srcImage.getBitmap().getWidth();

			RepeatsY = newSize.Height() / srcImage.getBitmap().getHeight();

			int SrcWidth, SrcHeight;

			Canvas c = new Canvas( ret );

			Bitmap SrcBitmap = srcImage.getBitmap();

			SrcWidth = SrcBitmap.getWidth();
			SrcHeight = SrcBitmap.getHeight();

			Paint p = srcImage.getPaint();	
			for ( int YIndex = 0; YIndex <= RepeatsY; YIndex++ )
			{
				for ( int Xindex = 0; Xindex <= RepeatsX; Xindex++ )
				{
					c.drawBitmap( SrcBitmap, (float)(Xindex * SrcWidth), (float)(YIndex * SrcHeight), p );
				}
			}


			return new BitmapDrawable( ret );
		}

		/**
		 * Places the source at the top-left of a white newSize bitmap: a larger source is clipped,
		 * while a smaller one leaves white margins right and below. RGB_565 keeps no alpha, so
		 * transparent source pixels come out white.
		 */
		public static BitmapDrawable CropImage( BitmapDrawable srcImage, Size newSize )
		{
			Bitmap RetBitmap;
			Canvas c;
			BitmapDrawable retImage = null;

			RetBitmap = Bitmap.createBitmap( newSize.Width(), newSize.Height(), Bitmap.Config.RGB_565 );

			if ( RetBitmap != null )
			{
				c = new Canvas( RetBitmap );
				c.drawRGB( 255, 255, 255 );
				c.drawBitmap( srcImage.getBitmap(), 0, 0, new Paint() );
				retImage = new BitmapDrawable( RetBitmap );
			}
			return retImage;
		}


		/**
		 * Seeds index 0, then copies the filled prefix onward: a length-5 array takes copies of 1,
		 * 2 and then only the remaining 1 element. An empty array is left unchanged.
		 */
		public static void bytefill( byte[] array, byte value )
		{
			int len = array.length;
			if ( len > 0 )
			{
				array[0] = value;
			}
			// double the filled prefix on each pass
			for ( int i = 1; i < len; i += i )
			{
				System.arraycopy( array, 0, array, i, ( ( len - i ) < i ) ? ( len - i ) : i );
			}
		}



		/**
		 * Dispatch: a leading "@" goes to loadImageFromResource; names holding "://" or "CACHE="
		 * go to getInputStream, decrypted when "CACHE=" is present; anything else is opened as a
		 * file. Exceptions are logged and leave the image null.
		 */
		private static BitmapDrawable loadImage( String fileName, boolean loadAsIcon)
		{
			BitmapDrawable image = null;
			BitmapFactory.Options op;
			InputStream imageStream = null;
			// The application's shared scratch buffer is zeroed here and later lent to the decoder
			// as inTempStorage.
			byte[] buffer = GlobalClass.GetApp().g_tempByteArray;
			bytefill( buffer, (byte) 0 );
			String trimmedFileName = fileName.trim();
			Size maxBitmapSize ;
			if ( trimmedFileName.startsWith( "@" ) )
			{
				image = loadImageFromResource(trimmedFileName, loadAsIcon);
			}
			else
				try
				{
					// a URL (a cache URL, or one of the server) is read through the HTTP layer and its cache;
					// a file name (e.g. a camera picture) from the device
					if (trimmedFileName.contains("://") || trimmedFileName.contains("CACHE="))
						imageStream = getInputStream(trimmedFileName, null, trimmedFileName.contains("CACHE="));
					else
					{
					File file = new File( trimmedFileName );
					{
						FileInputStream in = new FileInputStream( file );

						FileDescriptor fd = in.getFD();

						if ( fd != null )
						{
							maxBitmapSize = getMaximumBitmapSize();

							op = new BitmapFactory.Options();
							op.inPurgeable = true;
							op.inDither = false;
							op.inInputShareable = true;
							op.inTempStorage = GlobalClass.GetApp().g_tempByteArray;
							// first pass reads only the image bounds
							op.inJustDecodeBounds = true;
							Bitmap b = BitmapFactory.decodeFileDescriptor( fd, PaddingRect, op );
							
							// outWidth and outHeight from the bounds pass set the sample size
							// against the current maximum bitmap size.
							op.inSampleSize = calculateInSampleSize(op, maxBitmapSize.Width(), maxBitmapSize.Height()); 
							op.inJustDecodeBounds = false; 
							b = BitmapFactory.decodeFileDescriptor( fd, PaddingRect, op );
							// a file that is no image decodes to null and gives no image
							if ( b != null )
								image = new BitmapDrawable( b );
							in.close();
						}
						else
						{
							// Without a descriptor, the open file stream is handed to the stream
							// path below, which decodes and closes it.
							imageStream = in;
						}
					}
					}

				}
				catch ( Exception e )
				{

					Events.writeErrorToLog(
							String.format( "%s\n%s", trimmedFileName, GlobalClass.StackTraceToString(e.getStackTrace()) ) );
				}

			if ( imageStream != null )
			{
				try
				{
					image = FromStream( imageStream );
				}
				catch ( Exception e )
				{
					if ( trimmedFileName.endsWith( "ICO" ) )

					{
						try
						{
							imageStream.reset();
						}
						catch ( Exception l )
						{
						}
					}
					else
						Events.writeErrorToLog( trimmedFileName + "\n" + GlobalClass.StackTraceToString(e.getStackTrace()) );

				}
				// The stream is closed whether or not decoding succeeded.
				try
				{
					imageStream.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
			return image;
		}
		
		private static BitmapDrawable loadImageFromResource(String name, boolean loadAsIcon)
		{
			BitmapDrawable image = null;

			return image;
		}

		

		/**
		 * Names differing only in case share one cache entry, but loadImage gets the name as
		 * given. Only non-null results are stored, so a failed load is retried on the next call.
		 */
		public static BitmapDrawable getImage(String fileName, boolean loadAsIcon)
		{
			String fileNameCaseInsensitive = fileName.toLowerCase();
			BitmapDrawable image = ImagesCache.getInstance().get(fileNameCaseInsensitive);

			if (image == null)
			{
				// image is not in cache. get it and if possible put it in the
				// cache
				image = loadImage(fileName, loadAsIcon);

				if (image != null)
				{
					boolean putInCache = true;
					if (putInCache)
						ImagesCache.getInstance().put( fileNameCaseInsensitive, image );
				}
			}
			return image;
		}

		

		/**
		 * On any failure only the message is logged and null is returned, which loadImage treats
		 * as no image.
		 */
		public static InputStream getInputStream(String requestedUrl, String variablesToServer, boolean decryptResponse)
		{
			InputStream retInputStream = null;
			try
			{
				byte[] content = Events.GetContent(requestedUrl,  decryptResponse);
				retInputStream = new ByteArrayInputStream( content);
			}
			catch (Exception ex)
			{
				Events.writeErrorToLog( ex.getMessage() );
			}
			return retInputStream;
		}
		
		
		/**
		 * Calculate sample size for loading large image. Avoiding out of memory exceptions.
		 */
		public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight )
		{ 
			// Raw height and width of image
			final int height = options.outHeight; 
			final int width = options.outWidth; 
			int inSampleSize = 1;

			// The smaller rounded ratio wins. Example: 4000x3000 against 2048x2048 gives
			// widthRatio round(1.95) = 2 and heightRatio round(1.46) = 1, so 1 is chosen, then
			// raised to 2.
			if ( height > reqHeight || width > reqWidth )
			{

				// Calculate ratios of height and width to requested height and width
				final int heightRatio = Math.round( (float) height / (float) reqHeight );
				final int widthRatio = Math.round( (float) width / (float) reqWidth );

				// Choose the smallest ratio as inSampleSize value
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

				// an oversized image is always sampled down at least by 2
				if (inSampleSize == 1)  
					inSampleSize++;
			}
			return inSampleSize;
		}
		
		
		/**
		 * Returned by getMaximumBitmapSize; it stays 2048 by 2048 until updateMaximumBitmapSize
		 * runs.
		 */
		private static Size maxBitmapSize = new Size(2048, 2048); 
		
		/**
		 * Copies the limits the given canvas reports into the same object that
		 * getMaximumBitmapSize returns.
		 */
		@TargetApi( android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH )
		public static void updateMaximumBitmapSize( Canvas c) 
		{ 
		maxBitmapSize.Width ( c.getMaximumBitmapWidth() );
		maxBitmapSize.Height ( c.getMaximumBitmapHeight() );
		}
		
		public static Size getMaximumBitmapSize() { return maxBitmapSize; }	
		

}
