/*
 * Callback pair for a user-info request: success with the PersonalInfo, or error with a code and
 * message.
 */
package com.drabeno.contract;

import com.drabeno.basic.DrabenoBaseError;
import com.drabeno.entity.PersonalInfo;

/**
 * Result of a user-info request.
 */
public interface UserObjectResult {
	public void success(PersonalInfo info);

	public void error(DrabenoBaseError error);
}
