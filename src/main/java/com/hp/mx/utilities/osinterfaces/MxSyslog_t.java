/*
 * A fixed set of eight syslog priorities, declared from most to least severe, each labelled with
 * the syslog level name. As MxBasicEnum subclasses, they compare equal by class and label, even as
 * deserialized copies.
 */
package com.hp.mx.utilities.osinterfaces;

import com.hp.mx.utilities.enum_.MxBasicEnum;

/**
 * Syslog priorities for MxOS.syslog; the label is the syslog level name.
 */
public final class MxSyslog_t extends MxBasicEnum
{
    /**
     * Private, so the constants below are the only instances created in this class.
     */
    private MxSyslog_t( String label )
    {
        super( label );
    }

    public static final MxSyslog_t LOG_EMERG = new MxSyslog_t( "emerg" );
    public static final MxSyslog_t LOG_ALERT = new MxSyslog_t( "alert" );
    public static final MxSyslog_t LOG_CRIT = new MxSyslog_t( "crit" );
    public static final MxSyslog_t LOG_ERR = new MxSyslog_t( "err" );
    public static final MxSyslog_t LOG_WARNING = new MxSyslog_t( "warning" );
    public static final MxSyslog_t LOG_NOTICE = new MxSyslog_t( "notice" );
    public static final MxSyslog_t LOG_INFO = new MxSyslog_t( "info" );
    public static final MxSyslog_t LOG_DEBUG = new MxSyslog_t( "debug" );
}
