/*
 * Confirm action of the relogin prompt built by NewsEntranceClickListener: through owner.owner it
 * dismisses cityDialog, then calls the fragment's onDialogConfirm.
 */
package com.caltevel.www.home;

import android.view.View;

class NewsEntranceDialogListener implements View.OnClickListener {
   final NewsEntranceClickListener owner;

   NewsEntranceDialogListener(NewsEntranceClickListener listener) {
      this.owner = listener;
   }

   @Override
   public void onClick(View view) {
      this.owner.owner.cityDialog.dismiss();
      this.owner.owner.onDialogConfirm();
   }
}
