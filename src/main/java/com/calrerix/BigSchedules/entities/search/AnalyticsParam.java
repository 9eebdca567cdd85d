/*
 * Holds the criteria of the reliability analytics page: callers set the origin, the destination
 * and optionally the carrier list, and read back the two ports' full names. Each port is its own
 * nested class, with a code and a full name fixed at construction; only the full name has a
 * getter.
 */
package com.calrerix.BigSchedules.entities.search;

import java.util.List;

/**
 * Criteria of the reliability analytics page: the port pair and, optionally, the carriers.
 */
public class AnalyticsParam {
    /**
     * Stays null unless setCarrierList is called, and no getter reads it back here.
     */
    private List<ScacClass> carrierList;
    private DestinationBean destination;
    private OriginBean origin;

    public DestinationBean getDestination() {
        return destination;
    }

    public OriginBean getOrigin() {
        return origin;
    }

    public void setCarrierList(List<ScacClass> carrierList) {
        this.carrierList = carrierList;
    }

    public void setDestination(DestinationBean destination) {
        this.destination = destination;
    }

    public void setOrigin(OriginBean origin) {
        this.origin = origin;
    }

    /**
     * Origin and destination have the same two fields but separate types, so one cannot be passed
     * where the other is expected.
     */
    public static class OriginBean {
        private String code;
        private String fullName;

        public OriginBean(String code, String fullName) {
            this.code = code;
            this.fullName = fullName;
        }

        public String getFullName() {
            return fullName;
        }
    }

    public static class DestinationBean {
        private String code;
        private String fullName;

        public DestinationBean(String code, String fullName) {
            this.code = code;
            this.fullName = fullName;
        }

        public String getFullName() {
            return fullName;
        }
    }
}
