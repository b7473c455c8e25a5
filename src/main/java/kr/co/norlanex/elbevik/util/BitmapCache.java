/*
 * Keeps one lazily created, process-wide BitmapCache, backed by an LRUCache built with 100, that
 * maps URL strings to bitmaps.
 */
package kr.co.norlanex.elbevik.util;

import android.graphics.Bitmap;

public class BitmapCache {
   
   private static BitmapCache map = null;
   private LRUCache<String, Bitmap> cache = null;
   
   public BitmapCache() {
      cache = new LRUCache<String, Bitmap>(100);
   }
   
   public static BitmapCache getInstance() {
      if ( map == null ) {
         map = new BitmapCache();
      }
      
      return map;
   }
   
   public void addBitmap(String url, Bitmap img) {
      cache.put(url , img);
   }
   
   public Bitmap getBitmap(String url) {
      Bitmap bitMap = cache.get(url);
      return bitMap;
   }
   
   public boolean isExist(String key) {
		 return cache.containKey(key);
   }
   
   /**
    * After this, getInstance builds a new instance with a new cache on its next call.
    */
   public void remove() {
      cache = null;
      map = null;
   }
}
