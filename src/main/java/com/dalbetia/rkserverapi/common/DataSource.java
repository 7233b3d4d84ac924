package com.dalbetia.rkserverapi.common;

/**
 * Where a service read comes from: the server (and refresh the local cache) or the local cache.
 */
public enum DataSource {
    SERVER,
    CACHE
}
