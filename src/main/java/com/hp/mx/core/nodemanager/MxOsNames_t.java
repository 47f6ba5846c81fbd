/*
 * Holds operating system name strings as constants; interface fields are implicitly public, static
 * and final, so implementing classes use them unqualified.
 */
package com.hp.mx.core.nodemanager;

/**
 * This interface provides operating system name constants.
 */
public interface MxOsNames_t {

	 static final String  OS_NAME_STRING_HPUX = "HPUX";
	 static final String  OS_NAME_STRING_WINDOWS = "WINNT";
	 static final String  OS_NAME_STRING_LINUX = "LINUX";
	 static final String  OS_NAME_STRING_NOVEL = "NOVEL";
	 static final String  OS_NAME_STRING_TRU64 = "Tru64";
	
}
