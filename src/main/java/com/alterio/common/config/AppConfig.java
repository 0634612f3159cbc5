package com.alterio.common.config;

import java.util.Properties;

/**
 * The settings of the update server's version file, filled by the update check.
 */
public class AppConfig {

	private static final AppConfig instance = new AppConfig();

	private final Properties properties = new Properties();

	public static AppConfig getInstance() {
		return instance;
	}

	/** null when the setting is absent. */
	public String getPropertie(String key) {
		return properties.getProperty(key);
	}

	public void setPropertie(String key, String value) {
		properties.setProperty(key, value);
	}
}
