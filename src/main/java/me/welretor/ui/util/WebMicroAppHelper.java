/*
 * Configures a MicroApp for web content and React-based extensions. initMicroApp picks the URL,
 * then chooses a screen in a fixed order: attendee badge first, then a legacy React plugin, then a
 * JS-SDK web view, and otherwise a plain URL screen with browser flags. WebProperty gathers the
 * flags, either from a query-parameter map or from a URL's own query string. The two initReact
 * methods set the plugin fragment and pass it a built ReactExtension.
 */
package me.welretor.ui.util;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import me.welretor.model.Extension;
import me.welretor.model.MicroAppsProperty;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.reactsdk.model.ReactExtension;
import me.welretor.ui.LegacyWebsiteFragment;
import me.welretor.ui.MicroApp;
import me.welretor.ui.UrlFragment;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragment;

import org.apache.commons.lang3.StringUtils;

public class WebMicroAppHelper {

    private WebMicroAppHelper() {

    }

    public static void initMicroApp(final Context context, String gridUrl, final MicroAppsProperty microAppsProperty, final MicroApp microApp) {

        final WebProperty webProperty = new WebProperty(microAppsProperty.getQueryParamaters());
        // The "url" query parameter wins when it is non-empty; otherwise the grid's URL is used.
        final String url = webProperty.url == null || webProperty.url.isEmpty() ? gridUrl : webProperty.url;

        // The order matters. A badge URL that also starts with "http" and contains "#plugin" still
        // opens the badge screen, because that check runs first.
        if (isAttendeeBadgeUrl(url)) {

            microApp.setMicroAppClass(AttendeeBadgeFragment.class);
            microApp.addArgument("ARGS", url);

        } else if (isLegacyReactExtensionUrl(url)) {

            initReactLegacyExtensionMicroApp(context, microApp, url);

        } else {

            // JS-SDK pages get the URL under both "ARGS" and "realurl". Other pages get "url" plus
            // the native-app and external-browser flags.
            if (webProperty.isJsSdk) {
                microApp.addArgument("ARGS", url);
                microApp.addArgument("realurl", url);
                microApp.setMicroAppClass(LegacyWebsiteFragment.class);
            } else {
                microApp.addArgument("url", url);
                microApp.addArgument("useNativeApp", webProperty.openWithNativeApp);
                microApp.addArgument("externalBrowser", webProperty.useExternalBrowser);
                microApp.setMicroAppClass(UrlFragment.class);
            }
        }
    }

    public static boolean isAttendeeBadgeUrl(final String url) {
        return StringUtils.isNotBlank(url) && url.toLowerCase().contains("templates/eventbadge.aspx");
    }

    public static boolean isLegacyReactExtensionUrl(final String url) {
        return url.startsWith("http") && url.contains("#plugin");
    }

    public static boolean doesUrlContainDDUseBrowser(final String url) {
        return StringUtils.isNotEmpty(url) && url.contains("ddusebrowser=true");
    }

    public static class WebProperty {

        public static final String URL_PARAM = "url";
        public static final String JS_SDK_PARAM = "jssdk";
        public static final String NATIVE_APP_PARAM = "useNativeApp";
        public static final String EXTERNAL_BROWSER_PARAM = "externalBrowser";

        public final boolean isJsSdk;
        public final boolean openWithNativeApp;
        public final String url;
        public final boolean useExternalBrowser;

        /**
         * The map constructor reads flags with Boolean.parseBoolean after trimming. A missing key
         * gives false, " TRUE " gives true, and "1" gives false.
         */
        public WebProperty(final Map<String, String> queryParameters) {
            this.url = queryParameters.get(URL_PARAM);
            this.isJsSdk = parseBooleanQueryParameters(queryParameters, JS_SDK_PARAM);
            this.openWithNativeApp = parseBooleanQueryParameters(queryParameters, NATIVE_APP_PARAM);
            this.useExternalBrowser = parseBooleanQueryParameters(queryParameters, EXTERNAL_BROWSER_PARAM);
        }

        private boolean parseBooleanQueryParameters(final Map<String, String> queryParameters, final String key) {
            final String value = queryParameters.get(key);
            return value == null ? false : Boolean.parseBoolean(value.trim());
        }

        /**
         * The URL constructor uses Uri.getBooleanQueryParameter, which treats any value other than
         * "false" or "0" as true. So "?jssdk=1" gives true here but false in the map constructor.
         */
        public WebProperty(final String url) {
            this.url = url;

            Uri uri = Uri.parse(url);
            isJsSdk = uri.getBooleanQueryParameter(JS_SDK_PARAM, false);
            openWithNativeApp = uri.getBooleanQueryParameter(NATIVE_APP_PARAM, false);

            final boolean containsDDUseBrowserParam = doesUrlContainDDUseBrowser(url);
            this.useExternalBrowser = containsDDUseBrowserParam | uri.getBooleanQueryParameter(EXTERNAL_BROWSER_PARAM, false);
        }
    }


    public static void initReactLegacyExtensionMicroApp(final Context context, final MicroApp microApp, final String extensionUrl) {

        microApp.setMicroAppClass(ReactPluginFragment.class);
        final ReactExtension reactExtension = ReactExtension.Companion.createLegacyReactExtension(context, extensionUrl);
        microApp.addArgument("REACT_EXTENSION", reactExtension);

    }

    public static void initReactExtensionMicroApp(final MicroApp microApp, final Extension extension, final HashMap<String, String> queryParameters) {

        // The extension is built from the Android URL of the grid stored in the MicroApp, the same
        // route MicroAppBuilder used to resolve it.
        final ReactExtension reactExtension = extension.toReactExtension(microApp.getGrid().getAndroidUrl(), queryParameters);
        microApp.setMicroAppClass(ReactPluginFragment.class);
        microApp.addArgument("REACT_EXTENSION", reactExtension);

    }
}
