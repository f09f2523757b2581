package com.localytics.androidx.helpers;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread {

   private static HandlerThread backgroundThread;
   private static Handler backgroundHandler;

   static HandlerThread getBackgroundThread() {
      return BackgroundThread.backgroundThread;
   }

   public static void postTaskAndQuit(final Runnable task) {
      final HandlerThread thread = new HandlerThread("BackgroundTask");
      BackgroundThread.backgroundThread = thread;
      thread.start();
      BackgroundThread.backgroundHandler = new Handler(thread.getLooper());
      BackgroundThread.backgroundHandler.post(new Runnable() {
         @Override
         public void run() {
            task.run();
            thread.quit();
         }
      });
   }
}
