package com.megvii.licensemanager;

/**
 * Stand-in for the Megvii face SDKs' licence manager type (a licence server stand-in): what
 * Manager registers. checkCachedLicense gives the cached licence's remaining time; above 0 would
 * be licensed.
 */
public interface ILicenseManager {
    long checkCachedLicense();
}
