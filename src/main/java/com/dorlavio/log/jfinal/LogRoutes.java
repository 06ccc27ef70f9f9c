/*
 * Maps the controller key /zt/log/cfg to LogConfigController, so its init action is reachable at
 * /zt/log/cfg/init.
 */
package com.dorlavio.log.jfinal;

import com.jfinal.config.Routes;

/**
 * 
 *@package com.dorlavio.log.jfinal
 *@filename LogRoutes.java
 * 
 * 日志初始化route，用于在日志中心初始化日志配置；
 * 
 *
 */
public class LogRoutes extends Routes {

    @Override
    public void config() {
        add("/zt/log/cfg", LogConfigController.class);
    }

}
