/*
 * Couples a search Criteria with one SearchResultDisplayItem and bases equality and hashing on
 * that item alone, so the criteria never affect whether two instances match.
 */
package com.calrerix.BigSchedules.entities.share;

import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;

public class ShareLocalData {
    private Criteria criteria;
    private SearchResultDisplayItem searchResultDisplayItem;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ShareLocalData) {
            ShareLocalData data = (ShareLocalData) o;
            // Equality defers to the item's own equals only when both sides carry a display item;
            // otherwise control falls through to the identity comparison below.
            if (data != null && data.getSearchResultDisplayItem() != null && searchResultDisplayItem != null)
                return data.getSearchResultDisplayItem().equals(searchResultDisplayItem);
        }
        // Identity fallback: an instance without a display item equals only itself.
        return super.equals(o);
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public SearchResultDisplayItem getSearchResultDisplayItem() {
        return searchResultDisplayItem;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: the item's hash when present, the identity hash otherwise, so instances
        // that compare equal also hash alike.
        if (searchResultDisplayItem != null)
            return searchResultDisplayItem.hashCode();
        return super.hashCode();
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void setSearchResultDisplayItem(SearchResultDisplayItem searchResultDisplayItem) {
        this.searchResultDisplayItem = searchResultDisplayItem;
    }
}
