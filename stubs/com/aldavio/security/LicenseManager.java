/*
 * Stand-in for the licence check (com.aldavio.security.LicenseManager), which is not rebuilt
 * here: the validator it hands out for every licence format version refuses every licence.
 */
package com.aldavio.security;

public class LicenseManager {

  /** A validator that refuses every licence, whatever its version. */
  public static ILicenseValidator getLicenseValidator(final String version) {
    return new ILicenseValidator() {
      public void init(byte[] license) throws Exception {
        throw new Exception("Licence refused: the licence check is a stand-in that accepts no licence (version " + version + ").");
      }
    };
  }
}
