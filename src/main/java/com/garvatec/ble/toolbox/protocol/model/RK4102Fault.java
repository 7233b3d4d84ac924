package com.garvatec.ble.toolbox.protocol.model;

/**
 * Fault frame of the 4102 controller: the same layout as the 410's Fault (a status byte, then one
 * byte a unit, non-zero when it reports a fault).
 */
public class RK4102Fault extends Fault {
}
