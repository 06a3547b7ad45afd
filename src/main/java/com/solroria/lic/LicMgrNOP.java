/*
 * Always reports Licensed status and OK level, performing no license check.
 */
package com.solroria.lic;

public class LicMgrNOP implements LicenseManager {
	@Override
	public final LicenseStatus getStatus() {
		return LicenseStatus.Licensed;
	}
	@Override
	public final LicenseLevel getLevel() {
		return LicenseLevel.OK;
	}
}
