/*
 * Holds one suggestion entry as a mutable bean: it is created with the implicit no-argument
 * constructor, filled through setters, and each getter returns the stored value unchanged. Besides
 * the single-place fields it carries two parallel sets of name, code, key and full name, prefixed
 * por and fnd. These are stored independently, with nothing keeping them in step with each other
 * or with the single-place fields.
 */
package com.calrerix.BigSchedules.entities.suggestion;

public class SuggestionResult {

    /*
     * 地点的code
     * */
    private String code;

    /*
     * 地点的全称
     * */
    private String fullName;

    /*
     * 地点的名称
     * */
    private String name;

    /*
     * 地点的ID
     * */
    private String id;

    /**
     * As a primitive int this reads 0 until setCount is called, so an unset count cannot be told
     * apart from a count of zero.
     */
    private int count;

    /*
     * 分组
     * */
    private String group;

    /*
     * 来源
     * */
    private String source;

    /**
     * Every por and fnd field starts as null and stays null unless its setter runs; the setters
     * accept null or empty strings without any check.
     */
    private String porName;
    private String fndName;
    private String porCode;
    private String fndCode;
    private String porKey;
    private String fndKey;
    private String porFullName;
    private String fndFullName;

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public String getFndCode() {
        return fndCode;
    }

    public String getFndFullName() {
        return fndFullName;
    }

    public String getFndKey() {
        return fndKey;
    }

    public String getFndName() {
        return fndName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPorCode() {
        return porCode;
    }

    public String getPorFullName() {
        return porFullName;
    }

    public String getPorKey() {
        return porKey;
    }

    public String getPorName() {
        return porName;
    }

    public String getSource() {
        return source;
    }

    /**
     * Setters store the given reference as is, with no trimming or validation, so whatever the
     * caller passes is exactly what the getters later return.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFndCode(String fndCode) {
        this.fndCode = fndCode;
    }

    public void setFndFullName(String fndFullName) {
        this.fndFullName = fndFullName;
    }

    public void setFndKey(String fndKey) {
        this.fndKey = fndKey;
    }

    public void setFndName(String fndName) {
        this.fndName = fndName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPorCode(String porCode) {
        this.porCode = porCode;
    }

    public void setPorFullName(String porFullName) {
        this.porFullName = porFullName;
    }

    public void setPorKey(String porKey) {
        this.porKey = porKey;
    }

    public void setPorName(String porName) {
        this.porName = porName;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
