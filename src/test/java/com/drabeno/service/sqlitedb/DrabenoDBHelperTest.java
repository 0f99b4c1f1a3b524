/*
 * Checks how DrabenoDBHelper maps entity fields to SQLite. A User parsed from backend JSON is
 * saved and then queried back field by field. Adv rows show how the id decides between adding a
 * row and replacing one, and how dropTables empties the tables. The test runs under Robolectric
 * alone, without the backend test case.
 */
package com.drabeno.service.sqlitedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltevel.www.entity.Adv;
import com.drabeno.basic.DrabenoEntity;
import com.drabeno.entity.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrabenoDBHelperTest {

	@Test
	public void userFromBackendJsonIsSavedAndReadBack() throws Exception {
		// numbers may come as strings; jsonName maps a key to another field; unknown keys are ignored
		User user = new User(new JSONObject(
				"{\"id\":\"12\",\"nickname\":\"Ann\",\"company_typeid\":3,\"money\":\"8.5\",\"islogin\":1,\"whatever\":true}"));
		assertEquals(12, user.id);
		assertEquals(3, user.companyTypeId);

		DrabenoDBHelper<User> db = new DrabenoDBHelper<User>(User.class);
		assertTrue(db.save(user));
		// Takes a where clause, a count and an order. Here 1 and "id desc" ask for the newest
		// matching row; the other test passes 0 and "" where it wants every row.
		ArrayList<User> found = db.query("islogin=1", 1, "id desc");
		assertEquals(1, found.size());
		User back = found.get(0);
		assertEquals(12, back.id);
		assertEquals("Ann", back.nickname);
		assertEquals(3, back.companyTypeId);
		// money arrived as the string "8.5" and comes back as the number 8.5.
		assertEquals(8.5, back.money, 0.0001);
	}

	@Test
	public void idZeroAddsRowsAnIdReplacesItsRowAndDropEmptiesAll() {
		DrabenoDBHelper<Adv> db = new DrabenoDBHelper<Adv>(Adv.class);
		Adv first = new Adv();
		first.url = "a";
		Adv second = new Adv();
		second.url = "b";
		assertTrue(db.save(first));
		assertTrue(db.save(second));
		// Saving an entity whose id is 0 adds a row and writes the new id back into the object:
		// first gets an id above 0 and second a larger one.
		assertTrue(first.id > 0 && second.id > first.id);

		second.url = "c";
		assertTrue(db.save(second));
		// Saving second again with its id replaces its row: there are still 2 rows, and the row
		// now has url c.
		assertEquals(2, db.query("", 0, "").size());
		assertEquals("c", db.query("id=" + second.id, 0, "").get(0).url);

		Adv missing = new Adv();
		missing.id = 999;
		// update on an id that has no row returns false.
		assertFalse(db.update(missing));

		// dropTables called through a helper for the base DrabenoEntity also empties the Adv
		// table.
		new DrabenoDBHelper<DrabenoEntity>(DrabenoEntity.class).dropTables();
		assertEquals(0, db.query("", 0, "").size());
	}
}
