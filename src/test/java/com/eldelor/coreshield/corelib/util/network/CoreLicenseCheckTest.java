/*
 * Runs CoreLicenseCheck with a chosen device manufacturer and collects the codes its listener
 * receives after the main looper is idled. The expectation is exactly one licence-failure code for
 * the first manufacturer and exactly one no-error code for the other.
 */
package com.eldelor.coreshield.corelib.util.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreLicenseCheckTest {
	private List<Integer> check(String manufacturer) {
		// ShadowBuild changes Build.MANUFACTURER for this test, and the two calls below show that
		// the outcome depends on it.
		ShadowBuild.setManufacturer(manufacturer);
		final List<Integer> results = new ArrayList<>();
		new CoreLicenseCheck(RuntimeEnvironment.getApplication()).check("LICENSE-KEY", new ICoreLicenseListener() {
			@Override
			public void onLicenseCheckResult(int a_nErrCode) {
				results.add(a_nErrCode);
			}
		});
		// Idles the main looper so that any result posted to it reaches the list before the list
		// is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return results;
	}

	/** On a Samsung device the licence server's refusal reaches the listener; other makers pass unchecked. */
	@Test
	public void samsungReportsTheRefusalOthersNone() {
		// Comparing with List.of checks both the code and that exactly one callback arrived.
		assertEquals(List.of(CoreLicenseCheck.E_CHECK_LICENSE), check("samsung"));
		assertEquals(List.of(CoreLicenseCheck.E_NONE), check("LGE"));
	}
}
