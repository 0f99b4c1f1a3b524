/*
 * Only stores the HomeFramgent it was built with, for code given this handler.
 */
package com.caltevel.www.home;

/**
 * Holds the home fragment for the entrance tasks and the dialog listener built on it.
 */
class EntranceHandler {
   final HomeFramgent fragment;

   EntranceHandler(HomeFramgent fragment) {
      this.fragment = fragment;
   }
}
