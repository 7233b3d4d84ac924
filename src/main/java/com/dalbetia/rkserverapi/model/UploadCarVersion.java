/*
 * Groups one version record each for ecu, ccu and pcu. Each reference is null until set, and the
 * getters return the held objects themselves.
 */
package com.dalbetia.rkserverapi.model;

public class UploadCarVersion {

    private ECUVersion ecu;
    private CCUVersion ccu;
    private PCUVersion pcu;

    public ECUVersion getEcu() {
        return ecu;
    }

    public void setEcu(ECUVersion ecu) {
        this.ecu = ecu;
    }

    public CCUVersion getCcu() {
        return ccu;
    }

    public void setCcu(CCUVersion ccu) {
        this.ccu = ccu;
    }

    public PCUVersion getPcu() {
        return pcu;
    }

    public void setPcu(PCUVersion pcu) {
        this.pcu = pcu;
    }
}
