/*
 * Collects the search words and hands them on. The search button and the keyboard's search action
 * both call search(), which trims the input and shows a hint toast when nothing is left. Otherwise
 * it starts the search screen with the words, and this screen stays open beneath it.
 */
package com.caltevel.www.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoActivity;

/**
 * Entry of the goods search: the user types the words and the search screen opens with them
 * ("searchContent"); empty words are not searched.
 */
public class SearchIndexActivity extends DrabenoActivity {

	EditText searchInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_index);
		searchInput = (EditText) findViewById(R.id.InputSearch);
		findViewById(R.id.default_btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		findViewById(R.id.default_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; returning false leaves every other action to
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	void search() {
		// Trimming first means input of only spaces, e.g. "   ", counts as empty and is not
		// searched.
		String words = searchInput.getText().toString().trim();
		if (TextUtils.isEmpty(words)) {
			Toast(getString(R.string.search_hint));
			return;
		}
		Intent intent = new Intent(this, ShoppingSearchActivity.class);
		intent.putExtra("searchContent", words);
		startActivity(intent);
	}
}
