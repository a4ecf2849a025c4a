// Stand-in for the WeChat open SDK: the WeChat version that pays.
package com.tencent.mm.opensdk.constants;

public class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
}
