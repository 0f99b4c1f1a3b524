/*
 * Builds the home help prompt on a click, with a title, a button label and three message strings.
 * Confirming the prompt reloads the user through HomeFramgentHelpListener.
 */
package com.caltevel.www.home;

import android.view.View;

import com.caltevel.www.R;
import com.caltevel.www.widget.HelpPromptDialog;

class HomeFramgentHelpClickListener implements View.OnClickListener{
	final HomeFramgent fragment;

	HomeFramgentHelpClickListener(HomeFramgent fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The three help strings are joined with newlines so that each one shows on its own line.
		new HelpPromptDialog(fragment.getActivity()).setTitle(fragment.getActivity().getResources().getString(R.string.home_dialog_title)).setMessage(fragment.getActivity().getResources().getString(R.string.home_dialog_3)+"\n"+fragment.getActivity().getResources().getString(R.string.home_dialog_4)+"\n"+fragment.getActivity().getResources().getString(R.string.home_dialog_5)).setButtonText(fragment.getActivity().getResources().getString(R.string.home_dialog_button)).setListener(new HomeFramgentHelpListener(this));
	}
	
}
