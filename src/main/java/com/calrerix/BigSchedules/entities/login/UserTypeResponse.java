package com.calrerix.BigSchedules.entities.login;

/**
 * The user type the server now has for the logged-in user.
 */
public class UserTypeResponse {

    private String userType;

    public String getUserType() {
        return userType;
    }
}
