// Stand-in for the Tapdaq SDK's ad error; the stand-in SDK never fails.
package com.tapdaq.sdk.common;

public class TMAdError {
}
