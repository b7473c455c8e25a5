/*
 * Works out an output size that caps the width at 320 pixels and keeps the aspect ratio, then
 * builds the bitmap when getBitmap is called. When Define.ANDROID_VERSION is below 15, the
 * original is scaled to that size and recycled; otherwise the original is returned unscaled.
 * setBitMapReSize can override the computed size before getBitmap runs.
 */
package kr.co.norlanex.elbevik.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import kr.co.norlanex.elbevik.data.Define;

public class BitmapCreator {

   private Bitmap orginMap = null;
   private Bitmap copyMap = null;   
   private ImageView imgView = null;
   private final int MAX_SIZE = 320;
   private int RESIZING_WIDTH = 0; 
   private int RESIZING_HEIGHT = 0;

   public BitmapCreator(Bitmap bitMap) {
      orginMap = bitMap;
      init();
   }
   /**
    * Height scales by integer division, for example 640x480 gives 320x240 and 1000x333 gives
    * 320x106; images 320 wide or narrower keep their size.
    */
   private void init() {
      memorySize();
      int width  = orginMap.getWidth();
      int height = orginMap.getHeight();
           
      if( width > MAX_SIZE ) {
         RESIZING_WIDTH = MAX_SIZE;
         RESIZING_HEIGHT = height * MAX_SIZE / width;
      }
      else {
         RESIZING_WIDTH = width;
         RESIZING_HEIGHT = height;
      }
   }
   /**
    * Returns this for chaining; the size only takes effect on the scaling path.
    */
   public BitmapCreator setBitMapReSize(int pX, int pY) {
      RESIZING_WIDTH = pX;
      RESIZING_HEIGHT = pY;
      
      return this;
   }   

   @SuppressWarnings("deprecation")
   private void careateBitmap() {
      if ( orginMap != null ) {
         if ( Define.ANDROID_VERSION < 15 ) {
            int pX = RESIZING_WIDTH;
            int pY = RESIZING_HEIGHT;         
            copyMap = Bitmap.createScaledBitmap(orginMap, pX, pY, false);      
                             
            orginMap.recycle();
            orginMap = null;            
            Logger.debug(Logger.DEBUG.DEBUG, "########( RECYCLE )########");
         }
         else {
            copyMap = orginMap;
         }

          
      }
   }

   private void memorySize() {
      long lTotMemory = 0;
      long lUseMemory = 0;
      long lFrMemory  = 0;
      long lMaxMemory = 0;
      
      lMaxMemory = Runtime.getRuntime().maxMemory()/1048576;       // MB convert.
      lTotMemory = Runtime.getRuntime().freeMemory()/1048576;      // MB convert.
      lUseMemory = lMaxMemory - lTotMemory;
      lFrMemory  = lMaxMemory - lUseMemory;
   }   

   public Bitmap getBitmap() {
      careateBitmap();
      
      return copyMap;
   }
}
