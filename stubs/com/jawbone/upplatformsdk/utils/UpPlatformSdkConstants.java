package com.jawbone.upplatformsdk.utils;

/**
 * Stand-in for the UP SDK's constants, which no registry here serves: the request types that the
 * app names.
 */
public class UpPlatformSdkConstants {

    public enum RestApiRequestType {
        CREATE_WORKOUT_EVENT
    }
}
