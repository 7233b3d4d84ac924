/*
 * Groups version records for five units, one field each for CCU, ECU, DCU, PCU and BCU. No field
 * is filled by default, so each getter returns null until its setter runs.
 */
package com.dalbetia.rkserverapi.model;

public class CarVersionInfo {
    private CCUVersion ccu;
    private ECUVersion ecu;
    private DCUVersion dcu;
    private PCUVersion pcu;
    /**
     * Holds a BCUVersion, whose three strings are likewise unchecked.
     */
    private BCUVersion bcu;

    public CCUVersion getCcu() {
        return ccu;
    }

    public void setCcu(CCUVersion ccu) {
        this.ccu = ccu;
    }

    public ECUVersion getEcu() {
        return ecu;
    }

    public void setEcu(ECUVersion ecu) {
        this.ecu = ecu;
    }

    public DCUVersion getDcu() {
        return dcu;
    }

    public void setDcu(DCUVersion dcu) {
        this.dcu = dcu;
    }

    public PCUVersion getPcu() {
        return pcu;
    }

    public void setPcu(PCUVersion pcu) {
        this.pcu = pcu;
    }

    public BCUVersion getBcu() {
        return bcu;
    }

    public void setBcu(BCUVersion bcu) {
        this.bcu = bcu;
    }
}
