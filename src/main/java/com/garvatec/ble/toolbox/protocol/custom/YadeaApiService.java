package com.garvatec.ble.toolbox.protocol.custom;

import com.garvatec.ble.toolbox.protocol.Rk4102ApiService;

/**
 * The Yadea vehicles speak the 4102 protocol.
 */
public interface YadeaApiService extends Rk4102ApiService {
}
