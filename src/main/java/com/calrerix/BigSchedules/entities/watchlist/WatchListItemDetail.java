/*
 * Top of the detail tree for one watch list item: a Route and Language from the search package, a
 * RouteScheduleEntity with carrier, origin and destination, and a list of VesselsEntity, each
 * holding ports that hold alerts. status and message are stored as strings beside that data, and
 * nothing here reads them to decide whether the rest is present.
 */
package com.calrerix.BigSchedules.entities.watchlist;

import com.calrerix.BigSchedules.entities.search.Language;
import com.calrerix.BigSchedules.entities.search.Route;

import java.util.List;

public class WatchListItemDetail {
    private Language language;

    private String                message;
    private Route                 route;
    private RouteScheduleEntity   routeSchedule;
    private String                status;
    /**
     * The list reference is stored and returned as given, and stays null until set.
     */
    private List<VesselsEntity>   vessels;

    public WatchListItemDetail() {
    }

    public Language getLanguage() {
        return language;
    }

    public String getMessage() {
        return message;
    }

    public Route getRoute() {
        return route;
    }

    public RouteScheduleEntity getRouteSchedule() {
        return routeSchedule;
    }

    public String getStatus() {
        return status;
    }

    public List<VesselsEntity> getVessels() {
        return vessels;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public void setRouteSchedule(RouteScheduleEntity routeSchedule) {
        this.routeSchedule = routeSchedule;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVessels(List<VesselsEntity> vessels) {
        this.vessels = vessels;
    }

}
