/*
 * Runnable that closes the shared loading dialog once posted and run.
 */
package com.caltevel.www.home;

import com.drabeno.basic.DrabenoAlertDialog;

class EntranceHandlerCloseTask implements Runnable {
   final EntranceHandler owner;

   EntranceHandlerCloseTask(EntranceHandler handler) {
      this.owner = handler;
   }

   @Override
   public void run() {
      // A failure to close is only printed, never rethrown, keeping the posting thread running.
      try {
         DrabenoAlertDialog.closeDialog();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
