/*
 * Loads Android drawable resources as bitmaps scaled to a requested size and keeps three groups of
 * them: a memory-limited, usage-ranked list of ARGB_8888 entries keyed by resource id, size and
 * rotation; a UI map keyed by resource id alone; and six public helper bitmaps that callers assign
 * directly. getRotated looks in the list, calls evictToFit to make room under maxMemory, decodes,
 * scales, optionally rotates and records the result through addToCache. tick rolls each entry's
 * use count into the value eviction ranks by and recomputes every memory tally from the live
 * bitmaps. load and loadBitmap565 decode without caching.
 */
package com.sydarex.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

public class BitmapCache {
	/**
	 * SparseArray UI bitmaps cache. All UI bitmaps are stored here.
	 */
	private SparseArray uiCache;

	/**
	 * Byte budget from the constructor; evictToFit frees cache entries until a new bitmap's
	 * estimate fits under it.
	 */
	private int maxMemory = 0;
	/**
	 * Sum of the four size tallies, recomputed by tick and adjusted between ticks by addToCache
	 * and evictToFit.
	 */
	private int totalMemory = 0;

	private int cacheSize = 0;
	private int uiCacheSize = 0;
	private int bitmap565Size = 0;
	private int bitmap8888Size = 0;

	/**
	 * Evictions since the last tick, which zeroes it; only logged.
	 */
	private int evictions = 0;

	/**
	 * CacheEntry objects, newest first because addToCache inserts at index 0; searched linearly by
	 * findCachedBitmap.
	 */
	private ArrayList cacheEntries;

	// some helper bitmaps
	public Bitmap levelBitmap;
	public Bitmap background;
	public Bitmap bitmapThree;
	public Bitmap bitmapFour;
	public Bitmap bitmapFive;
	public Bitmap previousBitmap;

	Resources resources;

	/**
	 * Besides instance state this assigns the static rotateMatrix and paint, which every instance
	 * shares and which in this class are set only here, so a BitmapCache must exist before
	 * drawRotated is called.
	 */
	public BitmapCache(Context aContext, int aWidth, Resources resources, int aMaxMemory) {
		this.resources = resources;
		this.maxMemory = aMaxMemory;

		uiCache = new SparseArray();
		cacheEntries = new ArrayList();
		cacheSize = 0;
		rotateMatrix=new Matrix();
		paint= new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	/**
	 * Each call closes a usage period: useCount moves into prevUseCount and restarts at 0, so
	 * eviction ranks entries by their use in the last full period. Sizes are recomputed as
	 * width*height*bytes per pixel, e.g. a 200x100 entry counts 200*100*4 = 80000 bytes.
	 */
	public void tick() {
		if (cacheEntries != null) {
			int newSize = 0;
			for (CacheEntry entry : (ArrayList<CacheEntry>) cacheEntries) {
				if (entry != null) {
					entry.prevUseCount = entry.useCount;
					entry.useCount = 0;
					if (entry.bitmap != null) {
						newSize += entry.bitmap.getWidth() * entry.bitmap.getHeight() * 4;
					}
				}
			}
			cacheSize = newSize;
		}

		evictions = 0;

		// previousBitmap alone is tallied at 2 bytes per pixel, matching RGB_565; the five helpers
		// below count 4.
		Bitmap[] array565 = { previousBitmap };
		int tmpSize = 0;
		for (Bitmap b : array565) {
			if (b != null)
				tmpSize += b.getWidth() * b.getHeight() * 2;
		}
		bitmap565Size = tmpSize;

		Bitmap[] array = { background, levelBitmap, bitmapThree, bitmapFour, bitmapFive };
		tmpSize = 0;
		for (Bitmap b : array) {
			if (b != null)
				tmpSize += b.getWidth() * b.getHeight() * 4;
		}
		bitmap8888Size = tmpSize;

		// UI cache
		if (uiCache != null) {
			int usize = 0;
			int max = uiCache.size();
			for (int w = 0; w < max; w++) {
				Bitmap b = (Bitmap) uiCache.valueAt(w);
				if (b != null)
					usize += b.getWidth() * b.getHeight() * 4;
			}
			uiCacheSize = usize;
		}
		// evictToFit compares this sum with maxMemory, which is why addToCache and evictToFit keep
		// it current between ticks.
		totalMemory = cacheSize + bitmap565Size + bitmap8888Size + uiCacheSize;
	}

	/**
	 * Prints the tallies from the last tick next to chechedCacheSize, a fresh recount of the
	 * entries, so a difference shows what changed since that tick.
	 */
	public void logMemoryInfo() {
		Log.i("updatePhysics", "=================== MEMORY INFO ===================");
		int chechedCacheSize = 0;
		if (cacheEntries != null) {
			for (CacheEntry entry : (ArrayList<CacheEntry>) cacheEntries) {
				if (entry.bitmap != null) {
					chechedCacheSize += entry.bitmap.getWidth() * entry.bitmap.getHeight() * 4;
				} else
					Log.i("updatePhysics", "!!!!!!!!----NULL CACHE ENTRY");
			}
			Log.i("updatePhysics", "CacheSize = " + cacheSize + " Entries = " + cacheEntries.size() + " Evictions = "
					+ evictions);
		}
		Log.i("updatePhysics", "chechedCacheSize = " + chechedCacheSize + " UICacheSize = " + uiCacheSize
				+ " Bitmap565Size = " + bitmap565Size + " Bitmap8888Size = " + bitmap8888Size);
		Log.i("updatePhysics", "TotalBmpMem = " + totalMemory + " / " + maxMemory);
	}

	/**
	 * Returns the stored UI bitmap only when its size equals the request; otherwise it decodes
	 * again and the put in decodeToUiCache replaces the map entry, so one size per resource id is
	 * kept. Returns null for id 0, a non-positive size or a failed decode.
	 */
	Bitmap loadUiBitmap(int aResID, int aWidth, int aHeight) {
		Bitmap bmp;

		if ((aResID != 0) && (aWidth > 0) && (aHeight > 0)) {
			// оба размера > 0
			bmp = (Bitmap) uiCache.get(aResID);
			if (bmp == null) {
				// битмапа в кэше нет
				bmp = decodeToUiCache(aResID, aWidth, aHeight);
			} else {
				// битмап в кэше есть
				if ((bmp.getWidth() != aWidth) || (bmp.getHeight() != aHeight)) {// если
					// отличаются
					// ширина
					// или
					// высота
					bmp = decodeToUiCache(aResID, aWidth, aHeight);
				}
			}
		} else {
			bmp = null;
		}

		return bmp;
	}

	/**
	 * inScaled false decodes at the resource's pixel size, ignoring screen density; the result is
	 * then scaled to the request. A missing resource is logged and returns null without touching
	 * the map.
	 */
	private Bitmap decodeToUiCache(int aResourceID, int aWidth, int aHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = true;
		options.inScaled = false;
		Bitmap decoded = null;
		try {
			decoded = BitmapFactory.decodeResource(resources, aResourceID, options);
		} catch (Resources.NotFoundException e) {
			Log.i("putToBitmapUICache", "cant load resourse id = " + aResourceID);
		}

		Bitmap bmp = null;
		if (decoded != null) {
			bmp = Bitmap.createScaledBitmap(decoded, aWidth, aHeight, true);
			uiCache.put(aResourceID, bmp);
		}

		return bmp;
	}

	// 565
	public Bitmap loadBitmap565(int aResID, int aWidth, int aHeight) {

		// The result is not cached or counted in any tally, so the caller owns it. A missing
		// resource or OutOfMemoryError is logged and yields null, as does a non-positive size.
		Bitmap bmp = null;
		Bitmap decoded = null;
		if ((aWidth > 0) && (aHeight > 0)) {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inScaled = false;

			try {
				decoded = BitmapFactory.decodeResource(resources, aResID, options);
			} catch (Resources.NotFoundException e) {
				Log.i("loadBitmap565", "cant load resourse id = " + aResID);
			} catch (OutOfMemoryError error) {
				Log.i("loadBitmap565", "!!!!!!!!!!!!!!!!!OOME");
			}

			if (decoded != null) {
				bmp = Bitmap.createScaledBitmap(decoded, aWidth, aHeight, true);
				// createScaledBitmap can return its source when the size already matches, so the
				// decoded bitmap is recycled only when a new one was made.
				if ((decoded != bmp) && (!decoded.isRecycled())) {
					decoded.recycle();
				}
			}
		}
		return bmp;
	}

	// 8888
	public Bitmap load(int aResID, int aWidth, int aHeight) {

		// Same flow as loadBitmap565 but in ARGB_8888 with dithering; uncached and owned by the
		// caller.
		Bitmap bmp = null;
		Bitmap decoded = null;
		if ((aWidth > 0) && (aHeight > 0)) {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inScaled = false;

			try {
				decoded = BitmapFactory.decodeResource(resources, aResID, options);
			} catch (Resources.NotFoundException e) {
				Log.i("loadBitmap8888", "cant load resourse id = " + aResID);
			} catch (OutOfMemoryError error) {
				Log.i("loadBitmap8888", "!!!!!!!!!!!!!!!!!OOME");
			}

			if (decoded != null) {
				bmp = Bitmap.createScaledBitmap(decoded, aWidth, aHeight, true);
				if ((decoded != bmp) && (!decoded.isRecycled())) {
					decoded.recycle();
				}
			}
		}
		return bmp;
	}

	/**
	 * Unrotated cache lookup.
	 */
	public Bitmap get(int resourceID, int aWidth, int aHeight) {
		return getRotated(resourceID, aWidth, aHeight, 0);
	}

	/**
	 * Rotation is part of the key, so one resource at 0 and 90 degrees takes two entries. On a
	 * miss it evicts first; if the list empties and the estimate still does not fit, it returns
	 * null without decoding.
	 */
	public Bitmap getRotated(int resourceID, int aWidth, int aHeight, int rotation) {
		Bitmap bmp;
		if ((resourceID != 0) && (aWidth > 0) && (aHeight > 0)) {
			bmp = findCachedBitmap(resourceID, aWidth, aHeight, rotation);
			if (bmp == null) {
				if (evictToFit(aWidth, aHeight) != 0) {
					Log.i("loadBitmapFromCache.EvictFromCache", "Not enough memory to load bitmap.");
					return null;
				}

				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inDither = true;
				options.inScaled = false;

				Bitmap decoded = null;
				try {
					decoded = BitmapFactory.decodeResource(resources, resourceID, options);
				} catch (Resources.NotFoundException e) {
					Log.i("loadBitmapFromCache", "cant load resourse id = " + resourceID);
				} catch (OutOfMemoryError error) {
					Log.i("loadBitmapFromCache", "!!!!!!!!!!!!!!!!!OOME");
				}

				if (decoded != null) {
					bmp = Bitmap.createScaledBitmap(decoded, aWidth, aHeight, true);
					if ((decoded != bmp) && (!decoded.isRecycled())) {
						decoded.recycle();
					}
					// drawRotated returns a new bitmap of the same width and height, so the scaled
					// one is recycled; parts turned outside that frame are clipped, e.g. a 200x100
					// bitmap turned 90 degrees shows only a centred 100x100 square, the rest
					// transparent.
					if (rotation != 0) {
						Bitmap scaled = bmp;
						bmp = drawRotated(bmp, bmp.getWidth(), bmp.getHeight(), rotation);
						scaled.recycle();
					}

					// Reached only after a successful decode; a failed one caches nothing and
					// returns null.
					addToCache(resourceID, bmp, aWidth, aHeight, rotation);
				}
			}
		} else {
			bmp = null;
		}
		return bmp;
	}

	// evicts least used entries until a bitmap of the given size fits; -1 if nothing is left to evict
	private int evictToFit(int aWidth, int aHeight) {
		int result = 0;
		// The estimate is aWidth*aHeight*14 bytes, e.g. 100x100 gives 140000, and the loop runs
		// while totalMemory exceeds maxMemory minus that.
		int size = aWidth * aHeight * 14;
		while (totalMemory > (maxMemory - size)) {
			int cacheSize = cacheEntries.size();
			if (cacheSize == 0) {
				// set error only if we have no place to free
				return -1;
			}

			// Picks the lowest prevUseCount, breaking ties by the earliest lastUsedTime; on a full
			// tie the lowest index wins, which is the most recently added entry.
			CacheEntry oldestEntry = (CacheEntry) cacheEntries.get(0);
			int lowestCountIndex = 0;

			for (int i = 1; i < cacheSize; i++) {
				CacheEntry currentEntry = (CacheEntry) cacheEntries.get(i);
				if ((currentEntry.prevUseCount < oldestEntry.prevUseCount)
						|| ((currentEntry.prevUseCount == oldestEntry.prevUseCount) && (currentEntry.lastUsedTime < oldestEntry.lastUsedTime))) {
					lowestCountIndex = i;
					oldestEntry = currentEntry;
				}
			}

			int entrySize = 0;
			if (oldestEntry.bitmap != null) {
				entrySize = oldestEntry.bitmap.getWidth() * oldestEntry.bitmap.getHeight() * 4;
				if (!oldestEntry.bitmap.isRecycled()) {
					oldestEntry.bitmap.recycle();
				}
			}
			oldestEntry.bitmap = null;

			// The bitmap is already recycled, so any caller still holding it from get holds a
			// recycled bitmap.
			cacheEntries.remove(cacheEntries.get(lowestCountIndex));

			// Both counters drop at once so the loop condition sees the freed memory before the
			// next tick.
			totalMemory -= entrySize;
			this.cacheSize -= entrySize;
			evictions++;
		}
		return result;
	}

	/**
	 * The entry is counted from the requested size at 4 bytes per pixel, and CacheEntry starts
	 * useCount at 1, so this load counts as a use at the next tick.
	 */
	private void addToCache(int aResourceID, Bitmap bmp, int aWidth, int aHeight, int rotation) {
		int entrySize = aWidth * aHeight * 4;

		CacheEntry entry = new CacheEntry(this, aResourceID, System.currentTimeMillis(), bmp, rotation);

		cacheEntries.add(0, entry);

		totalMemory += entrySize;
		cacheSize += entrySize;
	}

	/**
	 * First match wins; a hit updates the entry's counters as a use.
	 */
	private Bitmap findCachedBitmap(int aResourceID, int aWidth, int aHeight, int rotation) {
		CacheEntry entry = null;
		for (Iterator i = cacheEntries.iterator(); i.hasNext();) {
			CacheEntry currentEntry = (CacheEntry) i.next();
			if ((currentEntry.resourceId == aResourceID) && (currentEntry.bitmap.getWidth() == aWidth)
					&& (currentEntry.bitmap.getHeight() == aHeight) && (currentEntry.rotation == rotation)) {
				entry = currentEntry;
				break;
			}
		}

		Bitmap result;
		if (entry != null) {
			// useCount affects eviction only after tick moves it into prevUseCount;
			// lastUsedTime counts at once as the tie-breaker.
			entry.useCount++;
			entry.lastUsedTime = System.currentTimeMillis();
			result = entry.bitmap;
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Clears both caches and recycles five helper bitmaps; afterwards cacheEntries and uiCache are
	 * null, so tick and logMemoryInfo, which check for null, still run, but cache lookups need a
	 * new instance.
	 */
	public void releaseAll() {
		if (cacheEntries != null) {
			cacheEntries.clear();
		}
		cacheEntries = null;

		if (uiCache != null) {
			uiCache.clear();
		}
		uiCache = null;

		recycleBitmap(levelBitmap);
		recycleBitmap(background);
		recycleBitmap(bitmapThree);
		recycleBitmap(bitmapFour);
		recycleBitmap(bitmapFive);
	}

	/**
	 * With every counter zeroed all entries tie in evictToFit until used again; among untouched
	 * entries the one at index 0, the newest added, is evicted first.
	 */
	public void resetCacheCounters() {
		if (cacheEntries != null) {
			for (CacheEntry entry : (ArrayList<CacheEntry>) cacheEntries) {
				if (entry != null) {
					entry.useCount = 0;
					entry.prevUseCount = 0;
					entry.lastUsedTime = 0;
				}
			}
		}
	}

	public void recycleBitmap(Bitmap bmp) {
		if (bmp != null) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

	// ********* static functions
	static Matrix rotateMatrix ; 
	// bitmap rotation 
	static Paint paint;

	
	/**
	 * Draws b turned by degree about its own centre onto a new w x h ARGB_8888 bitmap using the
	 * shared antialiased, filtering paint; b is left intact. The shared matrix is reset before
	 * each use.
	 */
	public static Bitmap drawRotated(Bitmap b,  int w, int h, int degree) { 
		
		Bitmap rotatedBitmap=Bitmap.createBitmap(w, h,Bitmap.Config.ARGB_8888);
	    Canvas tempCanvas = new Canvas(rotatedBitmap); 	 
		
		rotateMatrix.reset();
		rotateMatrix.setRotate(degree, b.getWidth()/2, b.getHeight()/2);
		tempCanvas.drawBitmap(b,rotateMatrix,paint);
	    
	    return rotatedBitmap; 		
	}
	
	// FUNCTION for ROTATING BITMAP
	public static Bitmap rotateBitmap(Bitmap temp, int iangle) {
		// DetectOutOfMemoryError
		boolean detectOutOfMemoryError = true;
		Bitmap bm = null;

		// Returns temp itself for a zero angle, a null input or an OutOfMemoryError, otherwise the
		// new bitmap from createBitmap, which is sized to hold the whole rotated image; callers
		// should compare the result with temp before recycling either.
		if (iangle != 0 && temp != null ) {

			Matrix m = new Matrix();
			float x=-(float)temp.getWidth()/2.0f;
			float y=-(float)temp.getHeight()/2.0f;
			m.setTranslate( x , y);

			try {
				m.setRotate(iangle,(float)temp.getWidth()/2.f,(float)temp.getHeight()/2.f); 
				bm = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
						temp.getHeight(), m, true);
			} catch (OutOfMemoryError ofme) {
				detectOutOfMemoryError = false;
				System.out.println("rotate func; OutOfMemoryError");
			}

			// TO resolve OutOfMemoryError
			if (detectOutOfMemoryError && bm != null) {
				return bm;
			} else
				return temp;
		} else if (iangle != 0 && temp == null) {
			return temp;
		} else
			return temp;
	}

	public static Bitmap rotateBitmapAt(Bitmap temp, int iangle,float px,float py) {
		// DetectOutOfMemoryError
		boolean detectOutOfMemoryError = true;
		Bitmap bm = null;

		// Same fallbacks as rotateBitmap, but the pivot is half of px and py, e.g. px 200 and py
		// 100 rotate about (100, 50).
		if (iangle != 0 && temp != null ) {

			Matrix m = new Matrix();

			try {
				m.postRotate(iangle,px/2.0f,py/2.0f);
				
				bm = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
						temp.getHeight(), m, true);
			} catch (OutOfMemoryError ofme) {
				detectOutOfMemoryError = false;
				System.out.println("rotate func; OutOfMemoryError");
			}

			// TO resolve OutOfMemoryError
			if (detectOutOfMemoryError && bm != null) {
				return bm;
			} else
				return temp;
		} else if (iangle != 0 && temp == null) {
			return temp;
		} else
			return temp;
	}
	
}
