/*
 * Four Boolean flags, each starting FALSE, with plain accessors. Setting more than one is allowed,
 * since the class itself enforces no single choice.
 */
package com.hp.mx.core.tools.datacollection.collectors;

import java.io.Serializable;

/**
 * Which detached protocol to collect a node with; CollectorFactory takes the first one set.
 */
public class Platform implements Serializable {
    /**
     * The flags start as Boolean.FALSE rather than null, so flags never set read as false.
     */
    private Boolean collectHPUXDMI = Boolean.FALSE;
    private Boolean collectWBEMHPUX = Boolean.FALSE;
    private Boolean collectWBEMLinux = Boolean.FALSE;
    private Boolean collectWMI = Boolean.FALSE;

    public Boolean getCollectHPUXDMI() { return collectHPUXDMI; }
    public void setCollectHPUXDMI(Boolean b) { collectHPUXDMI = b; }
    public Boolean getCollectWBEMHPUX() { return collectWBEMHPUX; }
    public void setCollectWBEMHPUX(Boolean b) { collectWBEMHPUX = b; }
    public Boolean getCollectWBEMLinux() { return collectWBEMLinux; }
    public void setCollectWBEMLinux(Boolean b) { collectWBEMLinux = b; }
    public Boolean getCollectWMI() { return collectWMI; }
    public void setCollectWMI(Boolean b) { collectWMI = b; }
}
