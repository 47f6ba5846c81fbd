package com.hp.clustermonitor.cmx;

import com.hp.clustermonitor.mam.mammanager.profiles.CMXProfile;
import com.hp.clustermonitor.mam.mammanager.profiles.ClusterTypeProfile;
import com.hp.mx.core.nodemanager.Device;

/*
 * This interface will get invoked from the MAM to specially write
 * the profiling method.
 *
 * All CMXes written internally can implement this and define the
 * profiling characteristics.
 */

public interface CmxApi {

  /*
   *  Call to the "Cmx specific" code to tell if the CMX supports
   *  the device.
   */

  public boolean isDeviceSupported(
	ClusterTypeProfile ctp,
	CMXProfile cmxp,
	Device dev);


}
