/*
 * Supplies the host and deploy id that LogContainer.init reads.
 */
package com.dorlavio.log;

public interface LogInitConfig {
    public String getZtfsServiceHost();

    public String getDeployId();
}
