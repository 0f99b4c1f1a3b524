/*
 * Confirm listener for a dialog of EntranceHandler's fragment: it dismisses cityDialog first, then
 * calls onDialogConfirm on that fragment.
 */
package com.caltevel.www.home;

import android.view.View;

class EntranceHandlerDialogListener implements View.OnClickListener {
   final EntranceHandler owner;

   EntranceHandlerDialogListener(EntranceHandler handler) {
      this.owner = handler;
   }

   @Override
   public void onClick(View view) {
      this.owner.fragment.cityDialog.dismiss();
      this.owner.fragment.onDialogConfirm();
   }
}
