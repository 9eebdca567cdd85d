/*
 * Holds one vessel watch list entry: the nested CarrierBean, VesselBean and NextPortBean, _id,
 * status, email address, times, __v, and subscription data in allowSubscribe and
 * allowSubscribeCarriers. Every member is a plain accessor except the three toString methods,
 * which build readable text from the fields. No constructor is declared, so Java supplies the
 * empty one, leaving references null, allowSubscribe false and __v 0.
 */
package com.calrerix.BigSchedules.entities.watchlist;

import java.util.List;

public class VesselWatchListResponse {

    private CarrierBean carrier;
    /**
     * Primitive boolean, so a missing value reads as false rather than unknown.
     */
    private boolean allowSubscribe;

    private NextPortBean nextPort;
    private String       _id;
    private String       status;
    private String       updatedAt;

    private VesselBean vessel;
    private String     emailAddress;
    private String     createdAt;
    /**
     * Primitive int, so an absent value reads as 0 and prints as __v=0.
     */
    private int        __v;
    /**
     * Raw List: the element type is not checked, so callers get Object elements and must cast, and
     * a list of any element type can be stored.
     */
    private List       allowSubscribeCarriers;

    public List getAllowSubscribeCarriers() {
        return allowSubscribeCarriers;
    }

    public CarrierBean getCarrier() {
        return carrier;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public NextPortBean getNextPort() {
        return nextPort;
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

    public boolean isAllowSubscribe() {
        return allowSubscribe;
    }

    public void setAllowSubscribe(boolean allowSubscribe) {
        this.allowSubscribe = allowSubscribe;
    }

    public void setAllowSubscribeCarriers(List allowSubscribeCarriers) {
        this.allowSubscribeCarriers = allowSubscribeCarriers;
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

    public void setNextPort(NextPortBean nextPort) {
        this.nextPort = nextPort;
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
     * Prints _id, carrier, emailAddress, vessel, updatedAt, status, __v and createdAt but leaves
     * out allowSubscribe, nextPort and allowSubscribeCarriers, so log output does not show them;
     * string fields appear quoted and nested beans use their own toString.
     */
    @Override
    public String toString() {
        return "VesselWatchListResponse{" +
                "_id='" + _id + '\'' +
                ", carrier=" + carrier +
                ", emailAddress='" + emailAddress + '\'' +
                ", vessel=" + vessel +
                ", updatedAt='" + updatedAt + '\'' +
                ", status='" + status + '\'' +
                ", __v=" + __v +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }

    /**
     * Three raw strings with upper-case names; under JavaBeans naming a property whose first two
     * letters are capitals is not lower-cased, so getters such as getAIS_ETA give the property
     * AIS_ETA unchanged.
     */
    public static class NextPortBean {
        private String AIS_ETA;
        private String AIS_ETA_DESTINATION;
        private String AIS_ETA_LOCAL_DISP_DT;

        public String getAIS_ETA() {
            return AIS_ETA;
        }

        public String getAIS_ETA_DESTINATION() {
            return AIS_ETA_DESTINATION;
        }

        public String getAIS_ETA_LOCAL_DISP_DT() {
            return AIS_ETA_LOCAL_DISP_DT;
        }

        public void setAIS_ETA(String AIS_ETA) {
            this.AIS_ETA = AIS_ETA;
        }

        public void setAIS_ETA_DESTINATION(String AIS_ETA_DESTINATION) {
            this.AIS_ETA_DESTINATION = AIS_ETA_DESTINATION;
        }

        public void setAIS_ETA_LOCAL_DISP_DT(String AIS_ETA_LOCAL_DISP_DT) {
            this.AIS_ETA_LOCAL_DISP_DT = AIS_ETA_LOCAL_DISP_DT;
        }
    }

    /**
     * Its toString lists vesselGID before name, the reverse of VesselWatchListReqest.VesselBean,
     * so the two render differently for the same data.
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

        @Override
        public String toString() {
            return "VesselBean{" +
                    "vesselGID='" + vesselGID + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Unlike the request's CarrierBean, this toString includes shortName; an unset bean prints as
     * CarrierBean{scac='null', name='null', carrierID=0, shortName='null'}.
     */
    public static class CarrierBean {
        private int carrierID;
        private String name;
        private String scac;
        private String shortName;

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

        @Override
        public String toString() {
            return "CarrierBean{" +
                    "scac='" + scac + '\'' +
                    ", name='" + name + '\'' +
                    ", carrierID=" + carrierID +
                    ", shortName='" + shortName + '\'' +
                    '}';
        }
    }
}
