package com.dalbetia.rkserverapi.content;

import io.realm.annotations.RealmModule;

/**
 * Realm module of the library's stored classes.
 */
@RealmModule(library = true, allClasses = true)
public class ServerApiModule {
}
