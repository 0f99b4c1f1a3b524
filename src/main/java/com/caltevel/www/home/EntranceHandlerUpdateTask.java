/*
 * Runnable carrying a page position fixed at construction; when run, it passes that position to
 * the fragment's updateIndicator.
 */
package com.caltevel.www.home;

class EntranceHandlerUpdateTask implements Runnable {
   final EntranceHandler owner;
   private final int position;

   EntranceHandlerUpdateTask(EntranceHandler handler, int position) {
      this.owner = handler;
      this.position = position;
   }

   @Override
   public void run() {
      this.owner.fragment.updateIndicator(this.position);
   }
}
