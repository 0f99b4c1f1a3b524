/*
 * Runnable that closes the shared loading dialog when the handler runs it.
 */
package com.caltevel.www.home;

import com.drabeno.basic.DrabenoAlertDialog;

class EntranceHandlerCloseRetryTask implements Runnable {
   final EntranceHandler owner;

   EntranceHandlerCloseRetryTask(EntranceHandler handler) {
      this.owner = handler;
   }

   @Override
   public void run() {
      // An exception from closing is printed and swallowed, so it does not escape to the thread
      // running the task.
      try {
         DrabenoAlertDialog.closeDialog();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
