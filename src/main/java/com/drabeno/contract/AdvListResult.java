/*
 * Callback pair for an advertisement list request: success with the PageList, or error with a code
 * and message.
 */
package com.drabeno.contract;

import com.drabeno.basic.DrabenoBaseError;
import com.drabeno.entity.PageList;

/**
 * Result of an advertisement list request.
 */
public interface AdvListResult {
	public void success(PageList list);

	public void error(DrabenoBaseError error);
}
