/*
 * Stand-in for the attribution SDK (an attribution service, not part of this app): the listener
 * of conversion and attribution data.
 */
package com.appsflyer;

import java.util.Map;

public interface g {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onAttributionFailure(String errorMessage);
}
