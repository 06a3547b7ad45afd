/*
 * Expands a text template for display by filling brace-delimited placeholders with app metadata,
 * theme text colors and purchase status. It keeps or drops conditional sections depending on the
 * free or pro build, then inserts Play Services license or availability text. The app details come
 * from AppConfig and AppInfo, so AppConfig's context must already be set.
 */
package com.solroria.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.solroria.util.app.AppInfo;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;

public class TemplateUtils {

    public static String expandTemplate(Context context, String template) {

        int color;
        final String textColorPrimary;
        color = ContextCompat.getColor(context, ThemeUtils.getAttributeResourceId(context, android.R.attr.textColorPrimary));
        // Masking drops the alpha byte, so 0xDE000000 becomes "#000000" and 0xFF212121 becomes
        // "#212121".
        textColorPrimary = String.format("#%06x", color & 0x00ffffff);
        final String textColorSecondary;
        color = ContextCompat.getColor(context, ThemeUtils.getAttributeResourceId(context, android.R.attr.textColorSecondary));
        textColorSecondary = String.format("#%06x", color & 0x00ffffff);

        // The color lookups above still run when the template is null.
        if (template == null)
            return null;

        // replaceAll parses each replacement string, so a $ or \ inside a substituted value is
        // read as a group reference or an escape. The (?s) sections may span lines, and .*? ends
        // each one at the first matching end marker. The if_pro body is kept in free builds and
        // the if_free body in pro builds; the markers are removed in every case.
        template =
            template
                .replaceAll("\\{app-version\\}", AppConfig.getVersionName())
                .replaceAll("\\{app-package\\}", AppInfo.getAppPackage())
                .replaceAll("\\{app-name\\}", AppInfo.getAppName())
                .replaceAll("\\{app-description\\}", AppInfo.getAppDescription())
                .replaceAll("\\{app-name-pro\\}", AppConfig.getProAppName())
                .replaceAll("\\{app-package-pro\\}", AppConfig.getProPackageName())
                .replaceAll("\\{app-name-encoded\\}", Uri.encode(AppInfo.getAppName()))
                .replaceAll("\\{app-name-uppercase\\}", AppInfo.getAppName().toUpperCase(Locale.getDefault()))
                .replaceAll("\\{text-color-primary\\}", textColorPrimary)
                .replaceAll("\\{text-color-secondary\\}", textColorSecondary)
                .replaceAll("(?s)\\{comment_start_if_pro\\}(.*?)\\{comment_end_if_pro\\}", AppConfig.isFreeVersion() ? "$1" : "")
                .replaceAll("(?s)\\{comment_start_if_free\\}(.*?)\\{comment_end_if_free\\}", AppConfig.isFreeVersion() ? "" : "$1")
                .replaceAll("\\{purchase_status\\}", AppConfig.getLicenseStatusText(context))
                // Sections without pro link are kept in either case
                .replaceAll("(?s)\\{comment_start_if_no_pro_link\\}(.*?)\\{comment_end_if_no_pro_link\\}",
                        AppConfig.shouldShowProLinks() ? "$1" : "$1")
            ;

        String playServicesText;
        try {
            // Play Services is reached by reflection, so when the library is absent the lookup
            // throws and the catch supplies the not-available text.
            final Class googleApiAvailabilityClass =
                    TemplateUtils.class.getClassLoader().loadClass("com.google.android.gms.common.GoogleApiAvailability");

            final Object googleApiAvailability = googleApiAvailabilityClass
                    .getMethod("getInstance")
                    .invoke(null);

            final Method methodGetIsGooglePlayServicesAvailable = googleApiAvailabilityClass
                    .getMethod("isGooglePlayServicesAvailable", Context.class);

            final int playServicesAvailabilityResult = (Integer)
                    methodGetIsGooglePlayServicesAvailable.invoke(googleApiAvailability, context);

            // Any code without a case falls to the unknown-state text.
            switch (playServicesAvailabilityResult) {

                case 1:  // ConnectionResult.SERVICE_MISSING
                    playServicesText = "Google Play Services are not available on this device.";
                    break;
                case 2:  // ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                    playServicesText = "Google Play Services need to be updated.";
                    break;
                case 3:  // ConnectionResult.SERVICE_DISABLED
                    playServicesText = "Google Play Services are disabled.";
                    break;
                case 18: // ConnectionResult.SERVICE_UPDATING
                    playServicesText = "Google Play Services are updating.";
                    break;
                case 9:  // ConnectionResult.SERVICE_INVALID
                    playServicesText = "Google Play Services are invalid.";
                    break;
                case 0:  // ConnectionResult.SUCCESS
                    // Show OSS licences:
                    final Method getOpenSourceSoftwareLicenseInfo = googleApiAvailabilityClass.getMethod("getOpenSourceSoftwareLicenseInfo", Context.class);
                    // When the services are available, the placeholder receives the library's open
                    // source license text.
                    playServicesText = (String) getOpenSourceSoftwareLicenseInfo.invoke(googleApiAvailability, context);
                    break;
                default:
                    playServicesText = "Google Play Services: unknown installation state.";
                    break;
            }

        } catch (Exception e) {
            // Google Play Services not present
            LogFiles.warn(e);
            playServicesText = "Google Play Services are not available on this device.";
        }
        // A null license text is treated the same as unavailable services.
        if (playServicesText == null)
            playServicesText = "Google Play Services are not available on this device.";
        // quoteReplacement keeps any $ or \ in the license text literal.
        template = template.replaceAll("\\{google-play-services-license\\}", Matcher.quoteReplacement(playServicesText));

        return template;
    }

}
