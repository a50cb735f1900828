package com.dalbevel.app;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

// Static holder for app-wide data: environment and package version info.
public class AppData {
    private static ContextWrapper contextWrapper;

    private static String environment;

    // Environments
    public static final String ENVIRONMENT_PROD = "PROD";
    public static final String ENVIRONMENT_STAGING = "STAGING";
    public static final String ENVIRONMENT_DEV = "DEV";

    // Context used to look up package info
    public static void setContextWrapper(ContextWrapper contextWrapper) {
        AppData.contextWrapper = contextWrapper;
    }

    // Returns the current environment
    public static String getEnvironment() {
        return environment;
    }

    // Sets the current environment
    public static void setEnvironment(String newEnvironment) {
        environment = newEnvironment;
    }

    // Whether the prod environment is set
    public static boolean isProd() {
        // Exact, case-sensitive match, so "prod" is not PROD. It returns false while environment
        // is still null.
        return environment != null && environment.equals(ENVIRONMENT_PROD);
    }

    // Whether the staging environment is set
    public static boolean isStaging() {
        return environment != null && environment.equals(ENVIRONMENT_STAGING);
    }

    // Whether the dev environment is set
    public static boolean isDev() {
        return environment != null && environment.equals(ENVIRONMENT_DEV);
    }

    // Returns the current app version
    public static String getVersion() {
        // Returned unchanged when the package lookup fails.
        String version = "";

        try {
            // contextWrapper must be set through setContextWrapper first; otherwise this throws a
            // NullPointerException, which is not caught here. Only a missing package is swallowed,
            // leaving "".
            PackageInfo pInfo = contextWrapper.getPackageManager().getPackageInfo(contextWrapper.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) { }

        return version;
    }

    // Returns the current build number
    public static String getBuildNumber() {
        String buildNumber = "";

        try {
            // Same precondition as getVersion: call setContextWrapper first, or this line throws.
            PackageInfo pInfo = contextWrapper.getPackageManager().getPackageInfo(contextWrapper.getPackageName(), 0);
            // The integer versionCode becomes its decimal string, so 1004 gives "1004".
            buildNumber = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) { }

        return buildNumber;
    }
}
