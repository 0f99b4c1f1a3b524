/*
 * Maps JSON onto entity fields by reflection. The JSON constructor walks the class and its
 * superclasses, takes each non-static, non-final field marked FieldInfo, and converts its value
 * with toFieldValue. toFieldValue recurses for nested entities, arrays and lists. Nested entities
 * are built through their own public JSONObject constructor, so every entity type used as a field
 * must declare one. Fields without FieldInfo are never filled.
 */
package com.drabeno.basic;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drabeno.contract.DrabenoEntity_I;

/**
 * Base of the entities: the fields marked with {@link FieldInfo} are filled from a JSON object
 * (key = jsonName, else the field name) and are the columns of the entity's table
 * ({@link TableInfo}, else the class name) in the local database.
 */
public abstract class DrabenoEntity implements DrabenoEntity_I, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Marks a field read from JSON and stored as a column. jsonName gives the JSON key when it
	 * differs from the field name (e.g. "long", a Java keyword).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface FieldInfo {
		String jsonName() default "";
	}

	/**
	 * Names the table an entity class is stored in.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface TableInfo {
		String tableName();
	}

	/** Local row key; entities read from the server carry the server id here. */
	@FieldInfo
	public long id;

	public DrabenoEntity() {
	}

	/**
	 * Fills every {@link FieldInfo} field (own and inherited) from the object. Missing or null
	 * keys leave the field at its default; numbers sent as strings are accepted.
	 */
	public DrabenoEntity(JSONObject json) {
		if (json == null) {
			return;
		}
		// Subclass fields are filled first, then inherited ones such as id.
		for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				FieldInfo info = field.getAnnotation(FieldInfo.class);
				if (info == null || Modifier.isStatic(field.getModifiers())
						|| Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				// Example: FieldInfo(jsonName = "company_typeid") on companyTypeId reads the key
				// "company_typeid"; a bare FieldInfo reads the field's own name.
				String key = info.jsonName().length() > 0 ? info.jsonName() : field.getName();
				if (!json.has(key) || json.isNull(key)) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = toFieldValue(json.get(key), field.getType(), field.getGenericType());
					// A null result, from an unsupported type or an unparsable value, leaves the
					// default; for a primitive field, set(null) would throw anyway.
					if (value != null) {
						field.set(this, value);
					}
				} catch (Exception e) {
					// A value of the wrong shape leaves the field at its default.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Converts a JSON value to the field type; null when the value cannot be held by it.
	 */
	private static Object toFieldValue(Object value, Class<?> type, Type genericType)
			throws Exception {
		if (type == String.class) {
			// Any JSON value becomes text: 12 becomes "12", and a nested object becomes its JSON
			// text.
			return String.valueOf(value);
		}
		if (type == int.class || type == Integer.class) {
			Number n = toNumber(value);
			// Example: "3.9" fails as a long, parses as the double 3.9 and is stored as 3.
			return n == null ? null : Integer.valueOf(n.intValue());
		}
		if (type == long.class || type == Long.class) {
			Number n = toNumber(value);
			return n == null ? null : Long.valueOf(n.longValue());
		}
		if (type == double.class || type == Double.class) {
			Number n = toNumber(value);
			return n == null ? null : Double.valueOf(n.doubleValue());
		}
		if (type == float.class || type == Float.class) {
			Number n = toNumber(value);
			return n == null ? null : Float.valueOf(n.floatValue());
		}
		if (type == short.class || type == Short.class) {
			Number n = toNumber(value);
			return n == null ? null : Short.valueOf(n.shortValue());
		}
		if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			if (value instanceof Number) {
				// Any non-zero number is true: 1 and 0.5 give true, and 0 gives false.
				return Boolean.valueOf(((Number) value).doubleValue() != 0);
			}
			String s = String.valueOf(value).trim();
			if (s.length() == 0) {
				return null;
			}
			if ("true".equalsIgnoreCase(s)) {
				return Boolean.TRUE;
			}
			if ("false".equalsIgnoreCase(s)) {
				return Boolean.FALSE;
			}
			Number n = toNumber(s);
			// Other text is read as a number: "1" gives true, "0" gives false, and a word such as
			// "yes" gives null.
			return n == null ? null : Boolean.valueOf(n.doubleValue() != 0);
		}
		if (DrabenoEntity.class.isAssignableFrom(type)) {
			return value instanceof JSONObject ? newEntity(type, (JSONObject) value) : null;
		}
		if (type.isArray()) {
			if (!(value instanceof JSONArray)) {
				return null;
			}
			JSONArray array = (JSONArray) value;
			Class<?> elementType = type.getComponentType();
			// The array length always matches the JSON array; null or unconvertible items stay at
			// the element type's default (0, false or null).
			Object result = Array.newInstance(elementType, array.length());
			for (int i = 0; i < array.length(); i++) {
				Object item = array.isNull(i) ? null
						: toFieldValue(array.get(i), elementType, elementType);
				if (item != null) {
					Array.set(result, i, item);
				}
			}
			return result;
		}
		if (List.class.isAssignableFrom(type) || type == Collection.class) {
			if (!(value instanceof JSONArray)) {
				return null;
			}
			// A raw List, or one whose type argument is not a plain class, falls back to String
			// elements.
			Class<?> elementType = String.class;
			if (genericType instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					elementType = (Class<?>) arg;
				}
			}
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				// Unlike arrays, null and unconvertible items are kept as null entries, so the
				// list size always equals the JSON length.
				list.add(array.isNull(i) ? null : toFieldValue(array.get(i), elementType, elementType));
			}
			return list;
		}
		// Other types (e.g. File) are not carried in JSON.
		return null;
	}

	private static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			// true counts as 1 and false as 0.
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		String s = String.valueOf(value).trim();
		if (s.length() == 0) {
			return null;
		}
		try {
			// Whole numbers are tried as long first, so large ids keep full precision; anything
			// else goes through double.
			return Long.valueOf(Long.parseLong(s));
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(Double.parseDouble(s));
			} catch (NumberFormatException e2) {
				return null;
			}
		}
	}

	private static Object newEntity(Class<?> type, JSONObject value) throws Exception {
		return type.getConstructor(JSONObject.class).newInstance(value);
	}
}
