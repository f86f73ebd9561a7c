/*
 * Narrows a product id list to the ids contained in every selected filter value. doFilter walks
 * all filters and, for each selected value, removes from the list any id that value does not list,
 * so selections combine as an intersection both across and within filters. The list given to the
 * constructor is changed in place and returned, and isFiltered reports whether any value was
 * selected.
 */
package de.fenmelix.alternate.control;

import de.fenmelix.alternate.bean.Filter;
import de.fenmelix.alternate.bean.FilterValue;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterController {

	private List<Integer> listingProductIds;
	private boolean isFiltered = false; 

	public FilterController(List<Integer> listingProductIds) {
		this.listingProductIds = listingProductIds;
	}

	/**
	 * Keeps only ids present in additionalSelection; ids are collected first because removing
	 * while iterating the list would throw ConcurrentModificationException. E.g. [1,2,3] with
	 * {2,3,5} leaves [2,3].
	 */
	public void addFilterProductIds(Collection<Integer> additionalSelection) {
		Set<Integer> toRemove = new HashSet<Integer>();
		for(Integer productId : listingProductIds) {
			if(!additionalSelection.contains(productId)) {
				toRemove.add(productId);
			}
		}
		listingProductIds.removeAll(toRemove);
	}

	public List<Integer> doFilter(List<Filter> filterColumns) {
		for(Filter f : filterColumns) {
			for(FilterValue fv : f.getValues()) {
				if(fv.isSelected()) {
					// Set once and never reset, so a later doFilter call without selections still
					// reports true.
					isFiltered = true;
					addFilterProductIds(fv.getProductsIds());
				}
			}
		}
		return listingProductIds;
	}

	public boolean isFiltered() {
		return isFiltered;
	}

	public List<Integer> getProductIds() {
		return listingProductIds;
	}

}
