/*
 * Replaces Robolectric's check on service intents with the platform rule, keyed on the app's
 * targetSdkVersion: below 21 (LOLLIPOP) every intent passes unchecked, and from 21 on the parent
 * check runs.
 */
package com.talrenex.calls;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses an implicit service intent only for apps that target API 21 or later; this app
 * targets 19, so MtaNetworkManager starts and stops the SIP service by its action. Robolectric
 * refuses them always; this shadow applies Android's own rule.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class TargetSdkServiceIntents extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// The target version is read from the running application on every call rather than fixed
		// in the shadow.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
