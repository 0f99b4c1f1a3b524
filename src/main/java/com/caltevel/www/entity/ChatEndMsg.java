package com.caltevel.www.entity;

/**
 * Plain holder that is not a DrabenoEntity, so JSON mapping does not apply.
 */
public class ChatEndMsg {

	public String msg;

}
