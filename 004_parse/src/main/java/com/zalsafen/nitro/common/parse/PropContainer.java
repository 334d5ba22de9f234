package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * Interface for elements that contain object-property items
 * and allow those items to be extracted.
 */
public interface PropContainer {

	/**
	 * Get all object-property items and put them in the provided list.
	 * @param lst The list in which to add the objects found.
	 */
	public void collectObjectProperties(List<ObjectProperty> lst);

	/**
	 * Get all terms and put them in the provided list.
	 * @param lst The list in which to add the items found.
	 * @param level The level to search to.
	 */
	public void collectTerms(List<Term> lst, int level);
}
