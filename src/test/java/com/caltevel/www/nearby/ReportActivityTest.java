/*
 * Tests ReportActivity. Picking the ll_fraud reason and submitting stores one near_report row with
 * cause "欺诈骗钱", plus the nid and content from the intent. Picking ll_other with no text shows a
 * toast and stores nothing.
 */
package com.caltevel.www.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.caltevel.www.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import backend.BackendTestCase;

public class ReportActivityTest extends BackendTestCase {

	@Test
	public void reportsAPostWithTheChosenReasonAndCloses() {
		register("13800000001", "secret1");
		// The fid and nid extras are longs. nid and content are expected in the stored row, while
		// fid is not asserted.
		Intent intent = new Intent().putExtra("fid", 3L).putExtra("nid", 7L).putExtra("content", "买了不发货");
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		activity.findViewById(R.id.ll_fraud).performClick();
		activity.findViewById(R.id.btn_submit).performClick();
		// Submitting completes asynchronously, so the test waits for the finish before reading the
		// table.
		await(activity::isFinishing);
		List<Map<String, Object>> reports = server.store().table("near_report").all();
		assertEquals(1, reports.size());
		assertEquals("欺诈骗钱", reports.get(0).get("cause"));
		assertEquals(7L, reports.get(0).get("nid"));
		assertEquals("买了不发货", reports.get(0).get("content"));
	}

	@Test
	public void otherReasonNeedsText() {
		register("13800000002", "secret1");
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("nid", 7L)).setup().get();
		activity.findViewById(R.id.ll_other).performClick();
		activity.findViewById(R.id.btn_submit).performClick();
		// The toast is checked right after the click, with no wait, because the refusal happens
		// before any request.
		assertEquals("请输入举报原因！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().table("near_report").all().isEmpty());
	}
}
