// Stand-in for the Tapdaq SDK's ad error.
package com.tapdaq.sdk.common;

/**
 * This stub carries no error code or message, unlike the SDK's error.
 */
public class TMAdError {
}
