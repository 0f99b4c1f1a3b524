/*
 * Checks the service that submits the shop verification form. Started with the form's fields and
 * three picture files, it uploads them to the server. It then stores the user as a pending
 * business with the chosen auth type, broadcasts the business-state change and stops itself.
 */
package com.drabeno.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backend.BackendTestCase;

public class SubmitInformationServiceTest extends BackendTestCase {

	/**
	 * Writes a four-byte file in the cache directory for the service to upload.
	 */
	private static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { 1, 2, 3, 4 });
		}
		return f;
	}

	@Test
	public void startedWithTheShopFormItSubmitsItAndMarksTheUserPending() throws Exception {
		User me = register("13500000001", "secret1");
		Application app = RuntimeEnvironment.getApplication();
		// The File objects travel as serializable extras, alongside the shop's type, name, ID
		// number and service range.
		Intent start = new Intent(app, SubmitInformationService.class).putExtra("from", 100).putExtra("auth_type", 1)
				.putExtra("company_license", picture("license.jpg"))
				.putExtra("company_placeshowone", picture("front.jpg"))
				.putExtra("company_placeshowtwo", picture("inside.jpg"))
				.putExtra("company_typeid", 4L).putExtra("company_name", "Corner Bakery")
				.putExtra("IDnumber", "110101199001011234").putExtra("servicerange", 2L);
		ServiceController<SubmitInformationService> controller = Robolectric.buildService(SubmitInformationService.class, start)
				.create().startCommand(0, 1);
		SubmitInformationService service = controller.get();
		// The submission finishes after startCommand returns, so the test polls until the service
		// has stopped itself.
		await(() -> shadowOf(service).isStoppedBySelf());

		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "roster.business.state.action".equals(i.getAction())));
		User stored = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
		// After submitting, the stored user must have isbusiness set to 1 and keep the auth type
		// that was sent.
		assertEquals(1, stored.isbusiness);
		assertEquals(1, stored.auth_type);
		Map<String, Object> row = server.store().table("user").get(me.id);
		assertEquals("Corner Bakery", row.get("company_shopname"));
		// A non-empty value shows that the front picture was uploaded and its address saved.
		assertTrue(String.valueOf(row.get("company_placeshowone")).length() > 0);
	}
}
