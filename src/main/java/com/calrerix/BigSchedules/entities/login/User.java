/*
 * Profile of a logged-in user: address, company, contact, country, display name, email, phone,
 * language, status, type and id as strings. It also holds provider and receiveComm flags, a list
 * of paid products, a channel string and the user's saved favorites. The class only stores values,
 * with one getter and one setter per field. Lists and strings stay null until set and both
 * booleans default to false. The list getters return the stored lists themselves, so a caller that
 * edits them changes this User.
 */
package com.calrerix.BigSchedules.entities.login;

import java.util.List;

public class User {
    private String address;//Address
    private String company;//Company name
    private String companyType;//Company type
    private String contactName;//Contact Name
    private String country;//Country
    private String displayName;//User display name
    private String emailAddress;//User email address
    /**
     * Typed as entities.login.Favorite, which has no duration and uses login.Carrier. These
     * entries therefore cannot be passed where entities.favorite.Favorite is expected without
     * copying their fields across.
     */
    private List<Favorite> favorites;//Favorite list
    /**
     * A plain string with no fixed set of values in this class.
     */
    private String knowUsChannel;
    /**
     * List of plain strings that stays null, not empty, when never set.
     */
    private List<String> paidProducts;
    private String phoneNumber;//Phone Number
    private String preferredLanguage;//User preferred language
    /**
     * Primitive boolean, so a missing value reads as false; it is read through isProvider() rather
     * than a get-prefixed method.
     */
    private boolean provider;//true/false
    /**
     * Like provider, it is false until set and is read through isReceiveComm().
     */
    private boolean receiveComm;
    /**
     * Free-form string; this class enforces no set of allowed status values.
     */
    private String status;//Status
    private String userId;//User Id
    private String userType;//User Type

    public String getAddress() {
        return address;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyType() {
        return companyType;
    }

    public String getContactName() {
        return contactName;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public List<Favorite> getFavorites() {
        return favorites;
    }

    public String getKnowUsChannel() {
        return knowUsChannel;
    }

    public List<String> getPaidProducts() {
        return paidProducts;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public boolean isProvider() {
        return provider;
    }

    public boolean isReceiveComm() {
        return receiveComm;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFavorites(List<Favorite> favorites) {
        this.favorites = favorites;
    }

    public void setKnowUsChannel(String knowUsChannel) {
        this.knowUsChannel = knowUsChannel;
    }

    public void setPaidProducts(List<String> paidProducts) {
        this.paidProducts = paidProducts;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public void setProvider(boolean provider) {
        this.provider = provider;
    }

    public void setReceiveComm(boolean receiveComm) {
        this.receiveComm = receiveComm;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
