/*
 * The results a profile can end with; hasFailed treats every value but THM_OK as a failure.
 */
package com.net.probe;

/**
 * The outcome of a profile: THM_OK, or why the profiling server could not be reached.
 */
public enum ResultCode {
	THM_OK, THM_HostVerification_Error, THM_HostNotFound_Error, THM_NetworkTimeout_Error, THM_Connection_Error
}
