/*
 * Pairs a list of CompareDispalyItem rows with one CompareLanguage.
 */
package com.calrerix.BigSchedules.entities.search;

import java.util.List;

public class CompareScheduleData {
    private List<CompareDispalyItem> compareData;
    private CompareLanguage language;

    /**
     * The accessors are named getData and setData while the field is compareData. Accessor-based
     * mapping therefore sees a property called data, and field-based mapping sees compareData.
     */
    public List<CompareDispalyItem> getData() {
        return compareData;
    }

    public CompareLanguage getLanguage() {
        return language;
    }

    public void setData(List<CompareDispalyItem> compareData) {
        this.compareData = compareData;
    }

    public void setLanguage(CompareLanguage language) {
        this.language = language;
    }
}
