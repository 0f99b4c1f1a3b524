/*
 * Handles the government ad list by reusing the ad-list parser, with a new SystemManager$13 built
 * for the same manager, listener and client type as its owner.
 */
package com.drabeno.service.managers;

import com.drabeno.contract.DrabenoManager_I;

/**
 * Parses the government ad list for one client type, stores it and delivers it on the UI thread,
 * as SystemManager$13$1 does for the ad list.
 */
class SystemManager$12$1 extends SystemManager$13$1 {

	/**
	 * owner.manager, listener and clientType are passed on unchanged, so storing and delivery
	 * behave exactly as for advlist.
	 */
	SystemManager$12$1(SystemManager$12 owner, int clientType,
			DrabenoManager_I.OnAsynGetListListener listener) {
		super(new SystemManager$13(owner.manager, listener, clientType), clientType, listener);
	}
}
