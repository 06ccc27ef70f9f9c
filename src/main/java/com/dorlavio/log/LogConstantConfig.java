/*
 * Process-wide settings written by LogContainer.init; empty strings until then.
 */
package com.dorlavio.log;

public class LogConstantConfig {
    public static String ztfsServiceHost = "";
    
    public static String deployId = "";
}
