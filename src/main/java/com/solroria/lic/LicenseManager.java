/*
 * Contract exposing a license level and status, each from a fixed enum.
 */
package com.solroria.lic;

public interface LicenseManager {
	LicenseLevel getLevel();

	LicenseStatus getStatus();

	enum LicenseLevel {
		OK,
		Trial,
		Nag,
		Deny,
	}
	enum LicenseStatus {
		Unknown,
		Licensed,
		NotLicensed,
	}
}
