/*
 * Holds one record made of carrier, vessel, email address, status, creation and update times, __v
 * and _id, where carrier and vessel are the nested types declared below. All fields are plain
 * values with no checks, and the class declares no constructor, so Java supplies the empty one and
 * every field starts null or 0. Unlike VesselWatchListResponse it has no toString, so printing it
 * shows only the default object text.
 */
package com.calrerix.BigSchedules.entities.watchlist;

public class DeleteVesselWatchListRespone {

    private CarrierBean carrier;
    /**
     * Times are kept as raw strings; no parsing or ordering check happens here.
     */
    private String createdAt;
    private String emailAddress;
    private String status;
    private String updatedAt;

    private VesselBean vessel;
    /**
     * Primitive int, so an absent value reads as 0.
     */
    private int __v;
    private String _id;

    public CarrierBean getCarrier() {
        return carrier;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public VesselBean getVessel() {
        return vessel;
    }

    public int get__v() {
        return __v;
    }

    public String get_id() {
        return _id;
    }

    public void setCarrier(CarrierBean carrier) {
        this.carrier = carrier;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVessel(VesselBean vessel) {
        this.vessel = vessel;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * A distinct type from the CarrierBean classes nested in VesselWatchListReqest and
     * VesselWatchListResponse despite the shared simple name; this one adds url, and objects of
     * one cannot be assigned to another.
     */
    public static class CarrierBean {
        private int    carrierID;
        private String name;
        private String scac;
        private String shortName;
        private String url;
        public int getCarrierID() {
            return carrierID;
        }

        public String getName() {
            return name;
        }

        public String getScac() {
            return scac;
        }

        public String getShortName() {
            return shortName;
        }

        public String getUrl() {
            return url;
        }

        public void setCarrierID(int carrierID) {
            this.carrierID = carrierID;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setScac(String scac) {
            this.scac = scac;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public void setUrl(String url) {
            this.url = url;
        }


    }

    /**
     * Only name and vesselGID, with no toString, so printing it gives the default object text.
     */
    public static class VesselBean {
        private String name;
        private String vesselGID;

        public String getName() {
            return name;
        }

        public String getVesselGID() {
            return vesselGID;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVesselGID(String vesselGID) {
            this.vesselGID = vesselGID;
        }
        
    }
}
