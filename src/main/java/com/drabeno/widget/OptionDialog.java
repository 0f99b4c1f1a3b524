/*
 * Shows a single- or multi-choice picker of entities in a dialog and reports the chosen ids and
 * names as a map. Constructing it is enough: setup fills in the views, builds an OptionAdapter
 * over the items and calls show(). selectedMap starts as a copy of the caller's selection. In
 * single mode, a tap replaces it with that item's id and name and confirms at once; in multi mode,
 * each tap copies the adapter's selectedMap, and the confirm button delivers it. Confirming
 * dismisses the dialog and passes selectedMap to the callback, while cancelling closes it without
 * delivering anything.
 */
package com.drabeno.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.OptionAdapter;
import com.drabeno.adapter.OptionAdapter.OnClickDataPress;
import com.drabeno.contract.DrabenoEntity_I;
import com.caltevel.www.R;
import com.caltevel.www.entity.Banktype;
import com.caltevel.www.entity.City;
import com.caltevel.www.entity.Companytype;
import com.caltevel.www.entity.Country;
import com.caltevel.www.entity.KeywordPrice;
import com.caltevel.www.entity.PubRange;
import com.caltevel.www.entity.Releasescope;
import com.caltevel.www.entity.Validtimelist;

import java.util.ArrayList;
import java.util.HashMap;

public class OptionDialog extends Dialog implements View.OnClickListener {
	
	private TextView titleView;
	private ListViewNoScroll optionList;
	private DialogSelectDataCallBack callback;
	private Context context = null;
	private ArrayList<DrabenoEntity_I> items = null;
	private Button cancelButton;
	private Button confirmButton;
	private LinearLayout searchBar;
	private LinearLayout extraLayout;
	private TextView priceLabel;
	private LinearLayout keywordLayout;
	private EditText keywordInput;
	private Button priceButton;
	/**
	 * Always this; the listeners reach the selection and the mode through it.
	 */
	OptionDialog dialog = this;
	/**
	 * Keys are entity ids as strings and values are display names. For PubRange in mode 1, a "des"
	 * key also holds the description.
	 */
	HashMap<String, String> selectedMap = new HashMap<String, String>();
	OptionAdapter adapter;
	ItemType itemType;
	/**
	 * 1 shows the extra layout and is passed on to OptionAdapter.
	 */
	int mode = 0;
	
	public OptionDialog(final Context context, int themeResId, ArrayList<DrabenoEntity_I> items, 
			String title , final HashMap<String, String> selected, boolean single, final ItemType type) {
		super(context, themeResId);
		// itemType and mode must be set before setup, which reads them for the adapter and the
		// extra views.
		dialog.itemType = type;
		setup(context,items,title,selected,single);
	}
	
	public OptionDialog(final Context context, int themeResId, ArrayList<DrabenoEntity_I> items, 
			String title , final HashMap<String, String> selected, boolean single, final ItemType type,int mode) {
		super(context, themeResId);
		dialog.itemType = type;
		dialog.mode = mode;
		setup(context,items,title,selected,single);
	}
	
	private void setup(final Context context, ArrayList<DrabenoEntity_I> items, 
			String title , final HashMap<String, String> selected, boolean single){
		this.context = context;
		this.items = items;
		// selectedMap gets its own copy of the caller's entries; the adapter below is given the
		// caller's map itself.
		dialog.selectedMap.clear();
		dialog.selectedMap.putAll(selected);
		setContentView(R.layout.option_dialog);
		
		titleView = (TextView) findViewById(R.id.dialog_title);
		titleView.setText(title);
		confirmButton = (Button) findViewById(R.id.dialog_confirm);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(R.id.dialog_cancel);
		cancelButton.setOnClickListener(this);
		this.searchBar = (LinearLayout)findViewById(R.id.layout_searchbar);
		this.extraLayout = (LinearLayout)findViewById(R.id.layout_extra);
		this.priceLabel = (TextView)findViewById(R.id.text_price_label);
		this.keywordLayout = (LinearLayout)findViewById(R.id.keyword_layout);
		this.keywordInput = (EditText)findViewById(R.id.edit_keyword);
		this.priceButton = (Button)findViewById(R.id.addkeyword_price);
		
		// Single choice hides the search bar.
		if(single){
			this.searchBar.setVisibility(View.GONE);
		}
		
		if(dialog.mode == 1){
			this.extraLayout.setVisibility(View.VISIBLE);
			// In mode 1, the price button closes the dialog. For KeywordPrice items, the listener
			// set below replaces this one on the same button.
			findViewById(R.id.addkeyword_price).setOnClickListener(new ExtraClickListener(this));
		}
		
		// Shows the price label and the keyword entry that getKeyword reads.
		if(ItemType.KeywordPrice == itemType){
			this.extraLayout.setVisibility(View.VISIBLE);
			this.priceLabel.setVisibility(View.VISIBLE);
			this.keywordLayout.setVisibility(View.VISIBLE);
			this.priceButton.setOnClickListener(new PriceClickListener(this));
		}
		
		optionList = (ListViewNoScroll) findViewById(R.id.dialog_list);
		adapter = new OptionAdapter(context, selected, items, single, itemType,dialog.mode);
		optionList.setAdapter(adapter);
		// 单选时点击条目即确认选择，多选时同步适配器中的选中项
		adapter.setOnClickDataPress(new ItemPressListener(this, single));

		// The width is the screen width less 40 dp, so 1080 px at density 3 gives 960 px; the
		// height wraps the content.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics(); // 指定窗口的大小
		getWindow().setLayout(
				(int) (metrics.widthPixels - metrics.density * 40),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Touching outside cancels, which runs DialogCancelListener just as backing out does.
		setCanceledOnTouchOutside(true);

		setOnCancelListener(new DialogCancelListener(this));

		// The dialog is shown as part of construction.
		show();
	}
	
	/**
	 * Cancelling does not call the callback, so the caller keeps its earlier selection.
	 */
	final void cancelDialog(){
		cancel();//取消以前的选择
	}
	
	/**
	 * setCallback must have run before any confirm, since callback is called without a null check.
	 * It receives selectedMap itself.
	 */
	final void confirmSelection(){
		dismiss();//消失 ，确认以前的选择，执行回调方法；
		callback.onDataSelected(dialog.selectedMap);
	}
	
	/**
	 * Returns the typed keyword, or an empty string when nothing was entered.
	 */
	public String getKeyword(){
		String keyword = this.keywordInput.getText().toString();
		if(TextUtils.isEmpty(keyword)){
			keyword = "";
		}
		return keyword;
	}

	public void setCallback(DialogSelectDataCallBack callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// Only the cancel and confirm buttons are routed here.
		switch(v.getId()){
		case R.id.dialog_cancel:
			cancelDialog();;
			break;
		case R.id.dialog_confirm:
			confirmSelection();
			break;
		}
	}

	static class ExtraClickListener implements View.OnClickListener {
		final OptionDialog outer;

		ExtraClickListener(OptionDialog dialog) {
			this.outer = dialog;
		}

		@Override
		public void onClick(View view) {
			this.outer.cancelDialog();
		}
	}

	static class PriceClickListener implements View.OnClickListener {
		final OptionDialog outer;

		PriceClickListener(OptionDialog dialog) {
			this.outer = dialog;
		}

		@Override
		public void onClick(View view) {
			this.outer.cancelDialog();
		}
	}

	/**
	 * In single mode, builds a one-entry map from the pressed item and confirms. The class cast
	 * follows itemType, so the items must be of that class.
	 */
	static class ItemPressListener implements OnClickDataPress {
		final OptionDialog outer;
		private final boolean singleSelect;

		ItemPressListener(OptionDialog dialog, boolean singleSelect) {
			this.outer = dialog;
			this.singleSelect = singleSelect;
		}

		@Override
		public void onDataPress(DrabenoEntity_I item) {
			if (item != null) {
				if (this.singleSelect) {
					outer.dialog.selectedMap.clear();
					if (ItemType.Companytype == outer.itemType) {
						Companytype companytype = (Companytype) item;
						// A Companytype with id 7 becomes the key "7" mapped to its typename. The
						// other branches differ only in class and name field.
						outer.dialog.selectedMap
								.put(new StringBuilder(
										String.valueOf(companytype.id))
										.toString(), companytype.typename);
					} else if (ItemType.Banktype == outer.itemType) {
						Banktype banktype = (Banktype) item;
						outer.dialog.selectedMap.put(
								new StringBuilder(String.valueOf(banktype.id))
										.toString(), banktype.name);
					} else if (ItemType.Releasescope == outer.itemType) {
						Releasescope releasescope = (Releasescope) item;
						outer.dialog.selectedMap
								.put(new StringBuilder(
										String.valueOf(releasescope.id))
										.toString(), releasescope.rangename);
					} else if (ItemType.Validtimelist == outer.itemType) {
						Validtimelist validtimelist = (Validtimelist) item;
						outer.dialog.selectedMap
								.put(new StringBuilder(
										String.valueOf(validtimelist.id))
										.toString(),
										validtimelist.activetimeName);
					} else if (ItemType.City == outer.itemType) {
						City city = (City) item;
						outer.dialog.selectedMap.put(
								new StringBuilder(String.valueOf(city.id))
										.toString(), city.name);
					} else if (ItemType.Country == outer.itemType) {
						Country country = (Country) item;
						outer.dialog.selectedMap.put(
								new StringBuilder(String.valueOf(country.id))
										.toString(), country.rangename);
					} else if (ItemType.PubRange == outer.itemType) {
						PubRange pubRange = (PubRange) item;
						outer.dialog.selectedMap
								.put(new StringBuilder(String.valueOf(pubRange.id))
										.toString(), pubRange.rangetitle);
						// Mode 1 adds a second entry, "des", holding the description.
						if (outer.dialog.mode == 1)
							outer.dialog.selectedMap.put("des",
									pubRange.description);
					} else if (ItemType.KeywordPrice == outer.itemType) {
						KeywordPrice keywordPrice = (KeywordPrice) item;
						outer.dialog.selectedMap.put(new StringBuilder(
								String.valueOf(keywordPrice.id)).toString(),
								keywordPrice.pricetitle);
					}
					// If itemType matches no branch, an empty map is confirmed.
					outer.confirmSelection();
				} else {
					// Multi mode only mirrors the adapter's current selection; nothing is
					// delivered until the confirm button is pressed.
					outer.dialog.selectedMap.clear();
					outer.dialog.selectedMap
							.putAll(outer.adapter.selectedMap);
				}
			}
		}
	}

	static class DialogCancelListener implements DialogInterface.OnCancelListener {
		final OptionDialog outer;

		DialogCancelListener(OptionDialog dialog) {
			this.outer = dialog;
		}

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			// Backing out and touching outside both land here.
			this.outer.cancelDialog();
		}
	}

	public abstract interface DialogSelectDataCallBack {
		public abstract void onDataSelected(HashMap<String, String> map);
	}

	/**
	 * Chooses which entity class and name field ItemPressListener reads for each item.
	 */
	public enum ItemType {
		Companytype, Banktype, Releasescope, Validtimelist, City, Country, PubRange,
		KeywordPrice;
	}

}
