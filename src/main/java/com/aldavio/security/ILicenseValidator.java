package com.aldavio.security;

/**
 * Checks a licence file of one licence format version.
 */
public interface ILicenseValidator {

  /**
   * Reads and checks a licence (its decoded bytes); throws when it is not a valid licence.
   */
  void init(byte[] license) throws Exception;
}
