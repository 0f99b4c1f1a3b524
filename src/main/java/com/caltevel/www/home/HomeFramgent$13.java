/*
 * Both steps run on the calling thread and are skipped entirely when the activity is gone.
 */
package com.caltevel.www.home;

/**
 * Leaves government shouting on the home tab: the recording marks and the gov flag are reset
 * ($13$1, which asks for a city when none is chosen), then the ads of the chosen city are loaded
 * again ($13$2).
 */
class HomeFramgent$13 implements Runnable {
    final HomeFramgent fragment;

    HomeFramgent$13(HomeFramgent fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
            return;
        // $13$1 runs synchronously first, so its reset is done before currentCity is read below.
        new HomeFramgent$13$1(this).run();
        if (HomeFramgent.currentCity != null)
            new HomeFramgent$13$2(this).run();
    }
}
