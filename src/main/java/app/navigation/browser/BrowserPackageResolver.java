/*
 * Picks the package a Custom Tabs intent should go to, by asking the androidx Custom Tabs library
 * for a provider among the installed browsers.
 */
package app.navigation.browser;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Finds an installed browser that offers Custom Tabs.
 */
public class BrowserPackageResolver {

    /**
     * Returns the package of the default browser when it supports Custom Tabs, else the first
     * installed browser that does, or null when there is none.
     */
    public static String resolvePackage(Context context) {
        // A null package list lets the library consider every installed browser.
        return CustomTabsClient.getPackageName(context, null);
    }
}
