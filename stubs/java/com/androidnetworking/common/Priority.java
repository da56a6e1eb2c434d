// Stands in for Fast Android Networking's request priority (okhttp3 runs requests in order).
package com.androidnetworking.common;

/**
 * Only HIGH exists here; the library also has LOW, MEDIUM and IMMEDIATE.
 */
public enum Priority {
    HIGH
}
