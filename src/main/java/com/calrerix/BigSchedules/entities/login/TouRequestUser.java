package com.calrerix.BigSchedules.entities.login;

/**
 * The user who accepts the terms of use, named by account id.
 */
public class TouRequestUser {

    private String userId;

    public TouRequestUser(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "TouRequestUser{" +
                "userId='" + userId + '\'' +
                '}';
    }
}
