/*
 * Runnable that closes the owning BladeView's popup when the handler runs it, if that popup has
 * been created.
 */
package com.caltevel.www.widget;

class BladeViewDismissTask implements Runnable {
    BladeView owner;

    BladeViewDismissTask(BladeView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.popupWindow != null)
            owner.popupWindow.dismiss();
    }
}
