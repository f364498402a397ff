package com.lannezo.robot.phone.facade.prefs;

/**
 * A store of configuration data; ServiceLocator.createDataStore() hands out new ones.
 */
public class ConfigStore {
}
