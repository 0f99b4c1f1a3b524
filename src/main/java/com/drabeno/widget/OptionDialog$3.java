package com.drabeno.widget;

import com.drabeno.adapter.OptionAdapter.OnClickDataPress;
import com.drabeno.contract.DrabenoEntity_I;
import com.caltevel.www.entity.Banktype;
import com.caltevel.www.entity.City;
import com.caltevel.www.entity.Companytype;
import com.caltevel.www.entity.Country;
import com.caltevel.www.entity.KeywordPrice;
import com.caltevel.www.entity.PubRange;
import com.caltevel.www.entity.Releasescope;
import com.caltevel.www.entity.Validtimelist;

/**
 * Item press handler: single select keeps only the pressed item and confirms at once; multi select
 * copies the adapter's whole selection.
 */
class OptionDialog$3 implements OnClickDataPress {
	final OptionDialog outer;
	private final boolean singleSelect;

	OptionDialog$3(OptionDialog dialog, boolean singleSelect) {
		this.outer = dialog;
		this.singleSelect = singleSelect;
	}

	@Override
	public void onDataPress(DrabenoEntity_I item) {
		// A null item leaves the selection untouched.
		if (item != null) {
			if (this.singleSelect) {
				// Single select keeps exactly one entry, keyed by the item id as a string, with
				// its display name as the value.
				outer.dialog.selectedMap.clear();
				// Each branch casts to the class matching itemType; a list of other item types
				// throws ClassCastException here.
				if (OptionDialog$ItemType.Companytype == outer.itemType) {
					Companytype companytype = (Companytype) item;
					outer.dialog.selectedMap
							.put(new StringBuilder(
									String.valueOf(companytype.id))
									.toString(), companytype.typename);
				} else if (OptionDialog$ItemType.Banktype == outer.itemType) {
					Banktype banktype = (Banktype) item;
					outer.dialog.selectedMap.put(
							new StringBuilder(String.valueOf(banktype.id))
									.toString(), banktype.name);
				} else if (OptionDialog$ItemType.Releasescope == outer.itemType) {
					Releasescope releasescope = (Releasescope) item;
					outer.dialog.selectedMap
							.put(new StringBuilder(
									String.valueOf(releasescope.id))
									.toString(), releasescope.rangename);
				} else if (OptionDialog$ItemType.Validtimelist == outer.itemType) {
					Validtimelist validtimelist = (Validtimelist) item;
					outer.dialog.selectedMap
							.put(new StringBuilder(
									String.valueOf(validtimelist.id))
									.toString(),
									validtimelist.activetimeName);
				} else if (OptionDialog$ItemType.City == outer.itemType) {
					City city = (City) item;
					outer.dialog.selectedMap.put(
							new StringBuilder(String.valueOf(city.id))
									.toString(), city.name);
				} else if (OptionDialog$ItemType.Country == outer.itemType) {
					Country country = (Country) item;
					outer.dialog.selectedMap.put(
							new StringBuilder(String.valueOf(country.id))
									.toString(), country.rangename);
				} else if (OptionDialog$ItemType.PubRange == outer.itemType) {
					PubRange pubRange = (PubRange) item;
					outer.dialog.selectedMap
							.put(new StringBuilder(String.valueOf(pubRange.id))
									.toString(), pubRange.rangetitle);
					// In mode 1 the map also gets a "des" entry, so the callback sees two entries
					// for one pick.
					if (outer.dialog.mode == 1)
						outer.dialog.selectedMap.put("des",
								pubRange.description);
				} else if (OptionDialog$ItemType.KeywordPrice == outer.itemType) {
					KeywordPrice keywordPrice = (KeywordPrice) item;
					outer.dialog.selectedMap.put(new StringBuilder(
							String.valueOf(keywordPrice.id)).toString(),
							keywordPrice.pricetitle);
				}
				// An itemType with no branch still confirms, with an empty map.
				outer.confirmSelection();
			} else {
				outer.dialog.selectedMap.clear();
				outer.dialog.selectedMap
						.putAll(outer.adapter.selectedMap);
			}
		}
	}
}
