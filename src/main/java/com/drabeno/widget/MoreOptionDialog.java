/*
 * Dialog that lists company type names as single-choice rows and shows itself from the
 * constructor. The type whose id matches selected starts checked. A tap dismisses the dialog and
 * passes the tapped option to the callback. The window is as wide as the screen less 40dp, and its
 * height wraps the list.
 */
package com.drabeno.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Companytype;
import com.drabeno.contract.DrabenoEntity_I;

import java.util.ArrayList;

/**
 * Single-choice picker of company types. It shows itself as soon as it is built, with the current
 * type checked. Pressing a row closes it and hands that type to the callback; closing it any other
 * way reports nothing.
 */
public class MoreOptionDialog extends Dialog {

	private DialogSelectDataCallBack callback;

	public MoreOptionDialog(Context context, int themeResId, final ArrayList<DrabenoEntity_I> options, String title,
			Companytype selected) {
		super(context, themeResId);
		setContentView(R.layout.more_option_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(title);

		ArrayList<String> names = new ArrayList<String>();
		int checked = -1;
		for (int i = 0; i < options.size(); i++) {
			// Every option must be a Companytype, or the cast throws.
			Companytype type = (Companytype) options.get(i);
			names.add(type.typename);
			// Matched by id, not by object, so a separately loaded copy of the type is still
			// found.
			if (selected != null && selected.id == type.id)
				checked = i;
		}
		ListViewNoScroll list = (ListViewNoScroll) findViewById(R.id.dialog_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
		// When nothing matches, no row starts checked.
		if (checked >= 0)
			list.setItemChecked(checked, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes first, then the callback runs; without a callback the tap only
				// closes it.
				dismiss();
				if (callback != null)
					callback.onDataSelected(options.get(position));
			}
		});

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Leaves 20dp on each side; density converts the 40dp margin into pixels.
		getWindow().setLayout((int) (metrics.widthPixels - metrics.density * 40), ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		// Shown at once, but setCallback still works after construction because clicks come later.
		show();
	}

	public void setCallback(DialogSelectDataCallBack callback) {
		this.callback = callback;
	}

	public interface DialogSelectDataCallBack {
		void onDataSelected(DrabenoEntity_I data);
	}
}
