/*
 * Runnable that reveals cancelView and starts the countdown. It stamps countdownStartTime, from
 * which CountdownTask measures elapsed seconds, and posts that task one second later.
 */
package com.caltevel.www.home;

class ShowCancelTask implements Runnable {
   final HomeFramgent owner;

   ShowCancelTask(HomeFramgent fragment) {
      this.owner = fragment;
   }

   @Override
   public void run() {
      this.owner.cancelView.setVisibility(0);
      this.owner.countdownStartTime = System.currentTimeMillis();
      this.owner.handler.postDelayed(this.owner.countdownTask, 1000L);
   }
}
