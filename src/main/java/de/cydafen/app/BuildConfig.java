package de.cydafen.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.seat.arexperience";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "live";
	public static final int VERSION_CODE = 100;
	public static final String VERSION_NAME = "1.2.0";
	// Fields from build type: release
	public static final String API_BASE = "https://ar-app.example/api";
}
