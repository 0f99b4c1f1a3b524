/*
 * onCreate creates SalesOrderFragment with a listener that finishes this activity, and puts the
 * fragment into the container. onBackPressed then sends every back press to the fragment while it
 * exists, so only the fragment decides when the screen closes.
 */
package com.caltevel.www.user.order;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.caltevel.www.R;

/**
 * "My orders": hosts the orders web page (SalesOrderFragment). The back key goes to the page
 * first; when the page has no history left the fragment calls onBack and the screen closes.
 */
public class MyOrderTabActivity extends FragmentActivity {

	/** Called by the hosted page when it has nothing left to go back to. */
	public interface OnBackListener {
		void onBack();
	}

	SalesOrderFragment orderFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_tab);
		orderFragment = SalesOrderFragment.getInstance(new OnBackListener() {
			@Override
			public void onBack() {
				finish();
			}
		});
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.order_fragment_container, orderFragment).commit();
	}

	@Override
	public void onBackPressed() {
		if (orderFragment != null) {
			// The page goes back in its history, or calls onBack when it has none.
			orderFragment.onBackPressed();
			return;
		}
		// The default back handling runs only when there is no fragment.
		super.onBackPressed();
	}
}
