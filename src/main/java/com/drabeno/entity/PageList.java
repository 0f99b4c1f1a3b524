/*
 * An ArrayList of DrabenoEntity_I that also carries the paging numbers of the reply; the setters
 * and the public fields are interchangeable.
 */
package com.drabeno.entity;

import java.util.ArrayList;

import com.drabeno.contract.DrabenoEntity_I;

/**
 * A list of results as the managers hand them on (the items of a reply's "datas"), with the
 * paging values of the reply.
 */
public class PageList extends ArrayList<DrabenoEntity_I> {
	private static final long serialVersionUID = 1L;

	/** Page number of this list, as sent by the server. */
	public long thisPage;
	/** Number of pages, as sent by the server. */
	public long countPage;

	public PageList() {
		super();
	}

	public void setThisPage(long thisPage) {
		this.thisPage = thisPage;
	}

	public void setCountPage(long countPage) {
		this.countPage = countPage;
	}
}
