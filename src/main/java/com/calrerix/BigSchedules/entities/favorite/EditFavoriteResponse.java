/*
 * Response to a favorite edit: the resulting list of favorites plus a message, both null until
 * set, with plain accessors and no logic.
 */
package com.calrerix.BigSchedules.entities.favorite;

import java.util.List;

public class EditFavoriteResponse {
    private List<Favorite> favorites;//Favorite list
    private String message;//The response message

    public List<Favorite> getFavorites() {
        return favorites;
    }

    public String getMessage() {
        return message;
    }

    public void setFavorites(List<Favorite> favorites) {
        this.favorites = favorites;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
