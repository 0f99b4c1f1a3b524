/*
 * Reloads the user through the parent click listener's fragment when the help dialog is confirmed.
 */
package com.caltevel.www.home;

import com.caltevel.www.widget.HelpPromptDialog;

class HomeFramgentHelpListener implements HelpPromptDialog.HelpPromptDialogListener{
	final HomeFramgentHelpClickListener parent;

	HomeFramgentHelpListener(HomeFramgentHelpClickListener parent){
		this.parent = parent;
	}

	@Override
	public void onConfirm() {
		parent.fragment.reloadUser();					
	}	
}
