/*
 * Runs one task on a newly started background thread, then quits that thread's looper once the
 * task returns, so each call uses its own short-lived thread.
 */
package com.localytics.androidx.helpers;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread {

   private static Handler backgroundHandler;

   public static void postTaskAndQuit(final Runnable task) {
      final HandlerThread thread = new HandlerThread("BackgroundTask");
      thread.start();
      // Each call overwrites this shared static field, so it refers only to the most recent
      // thread's handler.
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
