/*
 * Holds an unread count for one owner uid, tagged with table name shoutUnread. Unlike most
 * entities here, it has no JSON constructor.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

@TableInfo(tableName = "shoutUnread")
public class ShoutUnread extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public ShoutUnread() {
		super();
	}

	/** 所属 */
	@FieldInfo
	public long myUid;

	/** 未读数 */
	@FieldInfo
	public long unReadCount;

}
