/*
 * Battery reading answer: current, soc, temperature and voltage as doubles, plus the report time
 * as text. They sit flat on the object beside BaseResp's state and message rather than under a
 * data field.
 */
package com.dalbetia.rkserverapi.resp;

public class BatteryDetailResp extends BaseResp {

    /**
     * When Gson leaves a missing key unset, the field stays at 0.0, the same value as a real zero
     * reading, so 0.0 alone does not show that the value was sent.
     */
    private double current;
    private double soc;
    private double temperature;
    private double voltage;
    private String reportTime;

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getSoc() {
        return soc;
    }

    public void setSoc(double soc) {
        this.soc = soc;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }
}
