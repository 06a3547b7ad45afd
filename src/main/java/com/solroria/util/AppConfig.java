/*
 * Static accessors for app metadata, free or pro build status, ad settings and licensing.
 * appContext must be set through setContext before almost any other call, because those calls
 * dereference it directly. The cfg.properties asset is read lazily once and cached; ads and the
 * license manager are chosen from it and from the build status. The ad and license implementations
 * are loaded by class name, so a build that lacks them falls back to no-op versions.
 */
package com.solroria.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.solroria.lic.LicenseManager;
import com.solroria.lic.LicMgrNOP;
import com.solroria.util.app.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class AppConfig {

    /**
     * Every package, resource and asset lookup here goes through this context, so it must be set
     * first.
     */
    public static Context appContext = null;

    /**
     * A null argument is ignored, so the earlier context stays in place.
     */
    public static void setContext(Context context) {
        if (context != null)
            appContext = context;
    }

    /**
     * Returns -1 when the package lookup fails.
     */
    public static int getVersionCode() {
        int versionCode;
        try {
            versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogFiles.warn(e);
            versionCode = -1;
        }
        return versionCode;
    }

    public static String getVersionName() {
        String versionName;
        try {
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogFiles.warn(e);
            versionName = "Unknown";
        }
        return versionName;
    }

    /**
     * For example, "com.x.appfree" becomes "com.x.apppro" and "com.x.app" becomes "com.x.app.pro".
     * replaceAll swaps every occurrence of "free", not only the one at the end. Returns an empty
     * string when the lookup fails.
     */
    public static String getProPackageName() {
        String result;
        try {
            String packageName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).packageName;
            if (packageName.endsWith("free")) {
                result = packageName.replaceAll("free", "pro");
            } else {
                result = packageName + ".pro";
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogFiles.warn(e);
            result = "";
        }
        return result;
    }

    /**
     * For example, a label "My App Free" becomes "My App Pro". A labelRes of 0 means the label has
     * no resource id, which gives "Unknown".
     */
    public static String getProAppName() {
        String result;
        try {
            int applicationNameRes = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).applicationInfo.labelRes;
            if (applicationNameRes == 0) {
                result = "Unknown";
            } else {
                result = appContext.getString(applicationNameRes);
                result = result.replaceAll("Free", "Pro");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogFiles.warn(e);
            result = "Unknown";
        } catch (RuntimeException e) {
            // Only the package-manager-died failure is turned into "Unknown"; any other runtime
            // exception propagates to the caller.
            if (e.getMessage().contains("Package manager has died")) {
                LogFiles.warn(e);
                result = "Unknown";
            } else
                throw e;
        }
        return result;
    }

    /**
     * Only the reflectively created provider is cached. NoAdProvider is created fresh on each
     * call, so every later call checks again.
     */
    private static volatile AdProvider adProvider = null;

    public static AdProvider getAdProvider() {
        if (adProvider != null)
            return adProvider;

        if (!isAdEnabled()) {
            return new NoAdProvider();
        } else {
        	try {
	            // When loading by name fails, the exception is logged and NoAdProvider is returned
	            // instead.
	            Class clazz = Class.forName("com.solroria.util.AdMgrAdMobGMS");
	            if (clazz != null) {
	                adProvider = (AdProvider) clazz.newInstance();
	                return adProvider;
	            }
	        } catch (Exception e) {
	            LogFiles.warn(e);
	        }
	        return new NoAdProvider();
        }
    }

    private static Properties properties = null;

    /**
     * Synchronized so the asset is loaded once. On an IOException the empty Properties object
     * stays cached, so every later lookup uses its default value and the asset is never read
     * again.
     */
    private static synchronized Properties loadProperties() {
        if (properties == null) {
            properties = new Properties();
            InputStream in = null;
            try {
                AssetManager assetManager = appContext.getAssets();
                in = assetManager.open("cfg.properties");
                if (in == null) {
                    System.out.println("No asset");
                }
                if (in != null) {
                    properties.load(in);
                }
            } catch (IOException e) {
                // Ignore
            } finally {
                IoUtils.closeQuietly(in);
            }
        }
        return properties;
    }

    public static String getProperty(String key) {
        return loadProperties().getProperty(key);
    }

    public static boolean shouldShowProLinks() {
        // Defaults to true, but can be true only in the free build.
        return Boolean.parseBoolean(loadProperties().getProperty("ShowProLinksInFree", "true")) && isFreeVersion();
    }

    public static boolean isFreeVersion() {
        // Free status rests entirely on the app name ending with "Free".
        return AppInfo.getAppName().endsWith("Free");
    }

    public static boolean isProVersion() {
        return !isFreeVersion();
    }

    public static boolean isAdEnabled() {
        // Free builds show ads whatever the property says; pro builds show them only when
        // AdEnabled is true.
        return  Boolean.parseBoolean(loadProperties().getProperty("AdEnabled", "false")) || AppConfig.isFreeVersion();
    }

    public static boolean isAdTest() {
        return Boolean.parseBoolean(loadProperties().getProperty("AdTest", "true"));
    }

    /**
     * Creates a new manager on each call. Free builds, and any failure to load or construct the
     * class, get LicMgrNOP; a failure is logged as an error.
     */
    public static LicenseManager getLicenseManager(Context context) {
        LicenseManager result;
        if (isFreeVersion()) {
            result = new LicMgrNOP();
        } else {
            try {
                Class clazz = Class.forName("com.solroria.lic.LicMgrAndroid");
                if (clazz != null) {
                    result = (LicenseManager)clazz.getConstructor(Context.class).newInstance(context);
                } else {
                    result = new LicMgrNOP();
                }
            } catch (Exception e) {
                LogFiles.error(e);
                result = new LicMgrNOP();
            }
        }
        return result;
    }

    /**
     * Returns "" for free builds; otherwise returns text such as " (trial text / licensed text)".
     * For any level other than the three matched, the level text is null and JoinUtils drops it,
     * leaving " (state text)".
     */
    public static String getLicenseStatusText(Context context) {
        String evalText;
        if (isFreeVersion()) {
            evalText = "";
        } else {
            final LicenseManager licMgr = AppConfig.getLicenseManager(context);
            final LicenseManager.LicenseStatus licState = licMgr.getStatus();
            final LicenseManager.LicenseLevel licResult = licMgr.getLevel();

            String licStateText =
                licState == LicenseManager.LicenseStatus.Licensed ? context.getString(com.solroria.usagetimelines.R.string.LicenseState_Licensed) :
                licState == LicenseManager.LicenseStatus.NotLicensed ? context.getString(com.solroria.usagetimelines.R.string.LicenseState_NotLicensed) :
                context.getString(com.solroria.usagetimelines.R.string.LicenseState_Unknown);

            final String licResultText =
                    licResult == LicenseManager.LicenseLevel.Trial ? context.getString(com.solroria.usagetimelines.R.string.LicenseResult_Trial) :
                            licResult == LicenseManager.LicenseLevel.Nag ? context.getString(com.solroria.usagetimelines.R.string.LicenseResult_TrialExtended) :
                                    licResult == LicenseManager.LicenseLevel.Deny ? context.getString(com.solroria.usagetimelines.R.string.LicenseResult_TrialExpired) :
                                            null;
            licStateText = JoinUtils.join(" / ", licResultText, licStateText);
            evalText = " (" + licStateText + ")";
        }
        return evalText;
    }

}
