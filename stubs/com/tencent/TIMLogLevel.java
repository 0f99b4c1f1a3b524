// Stand-in for the Tencent cloud IM SDK: log levels (the app stores the ordinal).
package com.tencent;

public enum TIMLogLevel {
    OFF,
    ERROR,
    WARN,
    INFO,
    DEBUG
}
