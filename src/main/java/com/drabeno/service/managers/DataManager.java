/*
 * Holds PersonalField, a small value that names one entity field by its name string.
 */
package com.drabeno.service.managers;

/**
 * Local data of the signed-in user.
 */
public class DataManager {

	/**
	 * A field of a stored entity that holds the user's own data (e.g. a note) and so keeps its
	 * stored value when the entity is saved again from server data.
	 */
	public static class PersonalField {
		/**
		 * The field's name, set once at construction.
		 */
		public final String fieldName;

		public PersonalField(String fieldName) {
			this.fieldName = fieldName;
		}
	}
}
