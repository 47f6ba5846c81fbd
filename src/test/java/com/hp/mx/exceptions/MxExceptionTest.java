package com.hp.mx.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The message the command line prints for an exception: the bundle text of its key with the
 * parameters filled in, else the default text.
 */
class MxExceptionTest {

    @Test
    void localizedMessageUsesTheBundleOfTheClassOrTheDefault() {
        // src/test/resources holds a bundle for MxFileNotFoundException only
        MxException missing = new MxFileNotFoundException("nodes.xml");
        // the test resources hold a bundle for this class only: its text is used, and its exit
        // code 2 rather than the default
        assertEquals("No file nodes.xml here", missing.getLocalizedMessage());
        assertEquals(2, missing.getExitCode());

        // without a bundle, the default text quotes the parameter
        MxException unreadable = new MxFileUnreadableException("nodes.xml");
        assertEquals("The file \"nodes.xml\" could not be read.", unreadable.getLocalizedMessage());

        MxException wrapped = new MxUnexpectedException(new IllegalStateException("boom"));
        assertEquals(MxException.DEFAULT_EXIT_CODE, wrapped.getExitCode());
        // the default text ends with the cause's toString
        assertEquals("An unexpected error occurred: java.lang.IllegalStateException: boom",
                     wrapped.getLocalizedMessage());
    }
}
