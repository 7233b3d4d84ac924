package com.garvatec.ble;

/**
 * The RK4102 family (4102, 4103, 44xx) frames its parameters as BleParamUtils does.
 */
public class RK4102BleParamUtils extends BleParamUtils {
}
