/*
 * Provider subclass whose protected constructor passes null to BaseProvider's constructor.
 */
package com.melriro.telematics.data;

import com.melriro.telematics.base.provider.BaseProvider;

public class FeatureUsageLogger extends BaseProvider {

    protected FeatureUsageLogger() {
        super(null);
    }

}
