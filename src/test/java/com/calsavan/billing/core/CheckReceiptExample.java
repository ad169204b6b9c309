/*
 * Runs one receipt check by hand with purchase, signature and charge code read from system
 * properties; get() blocks until the job has finished.
 */
package com.calsavan.billing.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plays Unity's part once: run with -Dtest=CheckReceiptExample, as the README says. */
@RunWith(RobolectricTestRunner.class)
public class CheckReceiptExample {

	@Test
	public void checkReceipt() throws Exception {
		new ReqCheckReceipt().execute(System.getProperty("purchase"), System.getProperty("signature"), System.getProperty("chargecode")).get();
	}
}
