/*
 * Decides the secretary button's hint from four sources, read on every call with nothing cached:
 * the in-memory newTopMsgMap, two hintCount counters and the noticeUnread flags. showHint and
 * refreshHint only read these sources, and clearHint is the one writer: it marks the pushed flags
 * as read and empties the map. setHint draws the result by selecting the view and putting a dot in
 * its right compound drawable.
 */
package com.caltevel.www;

import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.drabeno.basic.DrabenoApplication;

/**
 * The unread hint on the buttons that open the little secretary (home, shopping, "me", first
 * login). There is news while a pushed system message is unread ("system_hyh_notice"
 * noticeUnread&lt;id&gt; = true, set by the push receivers), while the unread government notice count
 * ("systemSetting" / "system_gov_notice" hintCount) is above 0, or while a pushed notice waits in
 * DrabenoApplication.newTopMsgMap. The hint is the button's selected state plus a dot drawn at
 * its right.
 */
public class NewsHint {

	/**
	 * Shows the hint on the view when {@code show} is true and there is news, else hides it.
	 */
	public void showHint(Context context, View view, boolean show) {
		if (context == null || view == null) {
			return;
		}
		// When show is false the hint is hidden, even if there is news.
		setHint(view, show && hasNews(context));
	}

	/** Shows or hides the hint on the view by the news there is now. */
	public void refreshHint(Context context, View view) {
		showHint(context, view, true);
	}

	/**
	 * The user opens the secretary: the pushed system messages count as seen and the hint is
	 * hidden. Unread government notices stay counted until each is read.
	 */
	public void clearHint(Context context, View view) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("system_hyh_notice",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Only keys that start with noticeUnread and hold true are rewritten; other keys and
			// non-boolean values are left alone.
			for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
				if (e.getKey().startsWith("noticeUnread") && Boolean.TRUE.equals(e.getValue())) {
					editor.putBoolean(e.getKey(), false);
				}
			}
			// commit writes synchronously, so a hasNews call right after this sees the cleared
			// flags.
			editor.commit();
			DrabenoApplication.newTopMsgMap.clear();
		}
		if (view != null) {
			setHint(view, false);
		}
	}

	/** Whether there is news for the secretary. */
	public boolean hasNews(Context context) {
		// The in-memory map is checked first; the preference reads come after it.
		if (!DrabenoApplication.newTopMsgMap.isEmpty()) {
			return true;
		}
		if (context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE)
				.getLong("hintCount", 0) > 0) {
			return true;
		}
		if (context.getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE)
				.getLong("hintCount", 0) > 0) {
			return true;
		}
		Map<String, ?> all = context.getSharedPreferences("system_hyh_notice",
				Context.MODE_PRIVATE).getAll();
		for (Map.Entry<String, ?> e : all.entrySet()) {
			if (e.getKey().startsWith("noticeUnread") && Boolean.TRUE.equals(e.getValue())) {
				return true;
			}
		}
		return false;
	}

	private void setHint(View view, boolean visible) {
		view.setSelected(visible);
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			Drawable[] d = text.getCompoundDrawables();
			// The dot gets bounds from its own size because setCompoundDrawables, unlike the
			// WithIntrinsicBounds variant, draws with the bounds it is given.
			Drawable dot = visible ? view.getResources().getDrawable(R.drawable.news_hint_dot) : null;
			if (dot != null) {
				dot.setBounds(0, 0, dot.getIntrinsicWidth(), dot.getIntrinsicHeight());
			}
			// The left, top and bottom drawables stay as they were; only the right slot is
			// replaced, with null when the hint is hidden.
			text.setCompoundDrawables(d[0], d[1], dot, d[3]);
		}
	}
}
