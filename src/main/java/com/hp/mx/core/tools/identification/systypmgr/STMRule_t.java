package com.hp.mx.core.tools.identification.systypmgr;

/** A system type manager rule: what a matching system is (type, subtype, model, OS) and its management URL. */
public interface STMRule_t
{
    String getDevName();
    int getDevType();
    int getDevSubType();
    int getRulePriority();
    /**
     * The management URL of a matching system and its link description.
     */
    String getUrl();
    String getUrl_desc();
}
