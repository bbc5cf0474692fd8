/*
 * Stand-in for the Fast Android Networking library: request priorities (all requests run alike).
 */
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
