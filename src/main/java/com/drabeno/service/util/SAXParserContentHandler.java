/*
 * Builds a PageList from an XML stream parsed by SAX. startDocument creates the list, and
 * startElement records the element name and copies matching attributes onto the list through its
 * setters. characters writes the element's text into the public field of currentEntity whose name
 * matches that element. endElement adds currentEntity to the list when the local name is a record
 * tag. startDocument must run first, because pageList stays null until then and startElement reads
 * its class.
 */
package com.drabeno.service.util;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.entity.PageList;
import com.drabeno.util.ChangeCaseUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SAXParserContentHandler extends DefaultHandler {  

	
	/**
	 * Arrays.binarySearch needs this array kept in sorted order if more tags are added.
	 */
	private static String[] recordTags= {"message"};    
    private PageList pageList = null;    
    private String currentElement;
    private DrabenoEntity currentEntity = null;

    public PageList getPageList() {
        return pageList;
    }
	/**
	 * Looks the field up with getField, so only public fields, including inherited ones, can be
	 * set. The string is converted by the type in cls[0]; for example, an int field with "42" gets
	 * Integer 42. Any other type leaves the field unchanged, and a parse or access error is
	 * printed and swallowed.
	 */
	public void setFieldValue(Object obj, String fieldName, String val,Class[] cls) {
		Field field;
		try {
			field = obj.getClass().getField(fieldName);
			if (cls[0].equals(Integer.class) || cls[0].equals(int.class)) {
				field.set(obj, new Integer(val));
			} 
			if (cls[0].equals(Float.class) || cls[0].equals(float.class)) {
				field.set(obj, new Float(val));
			}
			if (cls[0].equals(Short.class) || cls[0].equals(short.class)) {
				field.set(obj, new Short(val));
			}
			if (cls[0].equals(Byte.class) || cls[0].equals(byte.class)) {
				field.set(obj, new Byte(val));
			}
			if (cls[0].equals(Double.class) || cls[0].equals(double.class)) {
				field.set(obj, new Double(val));
			}
			if (cls[0].equals(Long.class) || cls[0].equals(long.class)) {
				field.set(obj, new Long(val));
			}
			if (cls[0].equals(Boolean.class) || cls[0].equals(boolean.class)) {
				field.set(obj, new Boolean(val));
			}
			if (cls[0].equals(String.class)) {
				field.set(obj, new String(val));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The setter name comes from capitalizing the property, so "pageNo" gives setPageNo. Its
	 * parameter must be exactly cls[0]. java.sql.Date is built from a millisecond string, and
	 * java.util.Date from its string-parsing constructor.
	 */
	public void invokeSetter(Object obj, String propertyName, String val,Class[] cls) {
		try {
			Method method = obj.getClass().getMethod("set"+ChangeCaseUtil.capitalize(propertyName),new Class<?>[]{cls[0]});
			if (cls[0].equals(Integer.class) || cls[0].equals(int.class)) {
				method.invoke(obj, new Integer(val));
			} 
			if (cls[0].equals(Float.class) || cls[0].equals(float.class)) {
				method.invoke(obj, new Float(val));
			}
			if (cls[0].equals(Short.class) || cls[0].equals(short.class)) {
				method.invoke(obj, new Short(val));
			}
			if (cls[0].equals(Byte.class) || cls[0].equals(byte.class)) {
				method.invoke(obj, new Byte(val));
			}
			if (cls[0].equals(Double.class) || cls[0].equals(double.class)) {
				method.invoke(obj, new Double(val));
			}
			if (cls[0].equals(Date.class)) {
				method.invoke(obj, new Date(new Long(val).longValue()));
			}
			if (cls[0].equals(java.util.Date.class)) {
				method.invoke(obj, new java.util.Date(val));
			}
			if (cls[0].equals(Long.class) || cls[0].equals(long.class)) {
				method.invoke(obj, new Long(val));
			}
			if (cls[0].equals(Boolean.class) || cls[0].equals(boolean.class)) {
				method.invoke(obj, new Boolean(val));
			}
			if (cls[0].equals(String.class)) {
				method.invoke(obj, val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override      
    public void characters(char[] ch, int start, int length){      
    	// The element name is cleared after each end tag, so text between tags, such as
    	// whitespace, is ignored here.
    	if(currentElement==null||"".equals(currentElement)){
    		return;
    	}
    	if(currentEntity==null){
    		return;
    	}
    	String paramValue = new String(ch, start, length);
    	// Fields are matched by declared name on the entity's own class, but the value is then set
    	// through the public-field lookup in setFieldValue.
    	Field fields[] = currentEntity.getClass().getDeclaredFields();
    	for(int i = 0; i < fields.length; i ++){
    		if(currentElement.equals(fields[i].getName())){
    			setFieldValue(currentEntity, fields[i].getName(), paramValue, new Class[]{fields[i].getType()});
    		}
    	}
    }          
    @Override      
    public void endDocument(){}      
    @Override      
    public void endElement(String namespaceURI, String localName, String qName){
		// Record tags are matched by local name, while startElement stores the qualified name.
		if (localName != null && !"".equals(localName) && Arrays.binarySearch(recordTags, localName) >= 0) {
			pageList.add(currentEntity);
		}
		currentElement = null;
    }          
    @Override      
    public void startDocument(){    
    	pageList = new PageList();
    }          
    @Override      
    public void startElement(String uri, String localName, String qName,    
    		Attributes attributes) {  
    	this.currentElement = qName;
    	// Each attribute whose qualified name equals a declared PageList field is passed to that
    	// field's setter, converted to the field's type.
    	Field fields[] = pageList.getClass().getDeclaredFields();
    	for(int i = 0; i < attributes.getLength(); i ++){
    		for(int ii = 0; ii < fields.length; ii ++){
    			if(attributes.getQName(i).equals(fields[ii].getName()))
    			invokeSetter(pageList, attributes.getQName(i), attributes.getValue(i), new Class[]{fields[ii].getType()});
    		}
    		
    	}
    }  
}
