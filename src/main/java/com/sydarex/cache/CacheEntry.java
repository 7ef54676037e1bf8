/*
 * Holds one cached bitmap with its lookup key and the counters BitmapCache ranks eviction by.
 */
package com.sydarex.cache;

import android.graphics.Bitmap;

class CacheEntry {

    final BitmapCache owner;
    int resourceId;

    int rotation;
    int useCount;
    int prevUseCount;
    long lastUsedTime;
    Bitmap bitmap;

    public CacheEntry(BitmapCache aOwner, int aResourceId, long lastUsed, Bitmap bmp, int rotation) {
	super();
	owner=aOwner;
	bitmap=null;
	this.rotation = 0;
	resourceId = aResourceId;
	prevUseCount = 0;
	// Starting at 1 counts the initial load as a use.
	useCount = 1;
	lastUsedTime = lastUsed;
	bitmap = bmp;
	this.rotation = rotation;
    }    
    
}
