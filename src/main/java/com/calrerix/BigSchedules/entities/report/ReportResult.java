/*
 * Holds one report row with fnd and por codes and names, an index, a path string and a mobilePath
 * list, and orders rows by porName through compareTo.
 */
package com.calrerix.BigSchedules.entities.report;

import androidx.annotation.NonNull;

import java.util.List;

public class ReportResult implements Comparable<ReportResult>{
    private String fndCode;
    private String fndName;
    private int index;
    private List<String> mobilePath;
    private String path;
    private String porCode;
    private String porName;

    /**
     * Compares only the first character of each porName by its UTF-16 code value, so both names
     * must be non-null and non-empty. For example, "Antwerp" sorts before "Busan", "Boston"
     * against "Berlin" returns 0, and "Zhuhai" sorts before "antwerp" because 'Z' is 90 and 'a' is
     * 97. Collections.sort is stable, so rows that tie keep their earlier order.
     */
    @Override
    public int compareTo(@NonNull ReportResult second) {
        if (this.getPorName().charAt(0)>second.getPorName().charAt(0)) {
            return 1;
        } else if (this.getPorName().charAt(0)<second.getPorName().charAt(0)) {
            return -1;
        } else {
            return 0;
        }
    }
    public String getFndCode() {
        return fndCode;
    }

    public String getFndName() {
        return fndName;
    }

    public int getIndex() {
        return index;
    }

    public List<String> getMobilePath() {
        return mobilePath;
    }

    public String getPath() {
        return path;
    }

    public String getPorCode() {
        return porCode;
    }

    public String getPorName() {
        return porName;
    }

    public void setFndCode(String fndCode) {
        this.fndCode = fndCode;
    }

    public void setFndName(String fndName) {
        this.fndName = fndName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMobilePath(List<String> mobilePath) {
        this.mobilePath = mobilePath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPorCode(String porCode) {
        this.porCode = porCode;
    }

    public void setPorName(String porName) {
        this.porName = porName;
    }
}
