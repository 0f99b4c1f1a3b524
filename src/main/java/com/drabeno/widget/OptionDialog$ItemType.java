package com.drabeno.widget;

/**
 * Chooses which entity class and name field OptionDialog$3 reads for each item.
 */
public enum OptionDialog$ItemType {
	Companytype, Banktype, Releasescope, Validtimelist, City, Country, PubRange,
	KeywordPrice;
}
