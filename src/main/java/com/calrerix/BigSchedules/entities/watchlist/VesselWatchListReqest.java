/*
 * Holds a carrier and a vessel as the nested CarrierBean and VesselBean types, which offer
 * constructors for building them in one call. toString joins the nested toString results, so a
 * full object prints as VesselWatchListReqest{carrier=CarrierBean{...}, vessel=VesselBean{...}},
 * and a null part prints as null.
 */
package com.calrerix.BigSchedules.entities.watchlist;

public class VesselWatchListReqest {

    private CarrierBean carrier;
    private VesselBean vessel;

    public CarrierBean getCarrier() {
        return carrier;
    }

    public VesselBean getVessel() {
        return vessel;
    }

    public void setCarrier(CarrierBean carrier) {
        this.carrier = carrier;
    }

    public void setVessel(VesselBean vessel) {
        this.vessel = vessel;
    }

    @Override
    public String toString() {
        return "VesselWatchListReqest{" +
                "carrier=" + carrier +
                ", vessel=" + vessel +
                '}';
    }

    public static class CarrierBean {

        private String name;
        /**
         * Primitive int, so a bean built with the empty constructor carries carrierID 0 and prints
         * carrierID=0.
         */
        private int carrierID;
        private String scac;
        private String shortName;

        public CarrierBean() {
        }

        /**
         * Leaves shortName null; the four-argument form sets it too.
         */
        public CarrierBean(String name, int carrierID, String scac) {
            this.name = name;
            this.carrierID = carrierID;
            this.scac = scac;
        }
        public CarrierBean(String name, int carrierID, String scac,String shortName) {
            this.name = name;
            this.carrierID = carrierID;
            this.scac = scac;
            this.shortName=shortName;
        }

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

        /**
         * Omits shortName, so two beans differing only there print alike; for example name "A",
         * carrierID 5 and scac "B" print as CarrierBean{name='A', carrierID=5, scac='B'}.
         */
        @Override
        public String toString() {
            return "CarrierBean{" +
                    "name='" + name + '\'' +
                    ", carrierID=" + carrierID +
                    ", scac='" + scac + '\'' +
                    '}';
        }
    }

    public static class VesselBean {

        private String name;
        private String vesselGID;

        public VesselBean() {
        }

        /**
         * Fills both fields at once; the empty constructor leaves them null.
         */
        public VesselBean(String name, String vesselGID) {
            this.name = name;
            this.vesselGID = vesselGID;
        }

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

        /**
         * A null field is printed inside the quotes as the text null, as in name='null', so an
         * unset value and the literal string "null" look the same.
         */
        @Override
        public String toString() {
            return "VesselBean{" +
                    "name='" + name + '\'' +
                    ", vesselGID='" + vesselGID + '\'' +
                    '}';
        }
    }
}
