/*
 * Password reset request made of four strings: an action type, the current language, an email
 * address and where the reset was started from. There are plain getters and setters and no checks,
 * so any field may be null or empty when the request is built.
 */
package com.calrerix.BigSchedules.entities.forgetpassword;

public class ForgetPasswordRequest {

    private String actionType;
    private String currentLanguage;
    private String emailAddress;
    private String resetFrom;

    public String getActionType() {
        return actionType;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getResetFrom() {
        return resetFrom;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setResetFrom(String resetFrom) {
        this.resetFrom = resetFrom;
    }
}
