package com.amazon.whisperlink.platform.feature;

/**
 * Platform feature telling which applications may offer AMAZON access level services. The platform
 * of this machine does not offer it.
 */
public interface AmazonAccessLevel {

    boolean isAmazonApplication(String packageName);
}
