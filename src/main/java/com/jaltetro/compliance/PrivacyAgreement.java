package com.jaltetro.compliance;

/**
 * Whether the user has agreed to the privacy policy in this run; SDKs that collect data start only
 * after it is true.
 */
public class PrivacyAgreement {
    public static boolean isPrivacyAgreed = false;
}
