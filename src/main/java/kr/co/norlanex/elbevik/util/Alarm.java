/*
 * Plays a timeout sound once after a delay and posts long toasts. start(ms) cancels any pending
 * alarm, then schedules a fresh TimerTask that calls BGMPlayer.eventSound with USEDTIMEOUT and the
 * constructor's context. The timer and task are static, so every Alarm instance shares one pending
 * alarm, and starting or cancelling any instance affects them all.
 */
package kr.co.norlanex.elbevik.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.norlanex.elbevik.player.BGMPlayer;

public class Alarm {
   private static TimerTask timerTask;
   private static Timer timer;
   
   private Context context;
   
   public Alarm(Context ctx) {
      context = ctx;
   }
   
   /**
    * Built with the no-argument constructor, so toasts run on the looper of the thread that
    * created this Alarm.
    */
   Handler handler = new Handler();
   public void showToast(final String text , Context ctx) {
      
       handler.post(new DisplayToast(text, ctx));
   }
   
   private class DisplayToast implements Runnable {
       String mText;
       Context mContext;

       public DisplayToast(String text, Context ctx){
           mText = text;
           mContext = ctx;
       }
      
      public void run() {
         Toast.makeText(mContext, mText, Toast.LENGTH_LONG).show();
      }
   }
   
   /**
    * Cancelling first keeps an earlier timer from also firing.
    */
   private void init() {
      if ( timerTask != null ) {
         cancel();
      }
      
      timerTask = new TimerTask() {
         @Override
         public void run() {
            action();
         }
      };
   }
   
   private void action() {
      BGMPlayer.eventSound(context, BGMPlayer.USEDTIMEOUT);
   }
   
   public Alarm cancel() {
      if ( timerTask != null ) {
         timerTask.cancel();
      }
      if ( timer != null ) {
         timer.cancel();
      }
      
      timerTask = null;
      timer = null;
      return this;
   }
   
   /**
    * alarmTime is the Timer.schedule delay in milliseconds, and the task runs once.
    */
   public Alarm start(long alarmTime) {
      init();
      
      timer = new Timer();
      timer.schedule(timerTask, alarmTime);
      
      return this;
   }
}
