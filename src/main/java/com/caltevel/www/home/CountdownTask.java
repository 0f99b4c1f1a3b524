package com.caltevel.www.home;

import com.drabeno.config.Conf;

class CountdownTask implements Runnable {
   final HomeFramgent owner;

   CountdownTask(HomeFramgent fragment) {
      this.owner = fragment;
   }

   @Override
   public void run() {
      this.owner.countdownNowTime = System.currentTimeMillis();
      // Whole seconds since ShowCancelTask ran. For example, with countdownSeconds 60, the text
      // appears from 50 s.
      long elapsed = this.owner.countdownNowTime - this.owner.countdownStartTime;
      // the remaining seconds are shown during the last ten seconds only
      if(elapsed / 1000L >= Conf.countdownSeconds - 10) {
         this.owner.volumeText.setVisibility(0);
         this.owner.volumeText.setText("还剩下 " + Math.max(0L, Conf.countdownSeconds - elapsed / 1000L) + " 秒");
         // When the limit is reached the countdown is marked finished and the fragment is told
         // about it.
         if(elapsed / 1000L >= Conf.countdownSeconds) {
            this.owner.handler.removeCallbacks(this.owner.countdownTask);
            this.owner.countdownFinished = true;
            this.owner.onCountdownFinished(true);
            return;
         }
      }

      // Until the limit is reached this reposts itself every second.
      this.owner.handler.postDelayed(this.owner.countdownTask, 1000L);
   }
}
