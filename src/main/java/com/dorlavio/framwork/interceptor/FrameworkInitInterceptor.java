/*
 * Before each action of a BaseController, this interceptor resolves the visit id (request
 * attribute first, then request parameter) and sets it on every service in the controller's list.
 * It then lets the action proceed.
 */
package com.dorlavio.framwork.interceptor;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.dorlavio.framwork.controller.BaseController;
import com.dorlavio.framwork.service.BaseService;
import com.dorlavio.utils.Utils;

import java.util.List;

public class FrameworkInitInterceptor implements Interceptor {

	@Override
	public void intercept(Invocation inv) {
		// The cast means this interceptor can only be bound to controllers extending
		// BaseController.
		BaseController c = (BaseController) inv.getController();
		List<BaseService> services =  c.getServices();
		String visitId = c.getAttr("visitId");
		if(Utils.isBlankOrEmpty(visitId)){
			visitId = c.getPara("visitId");
		}
		// Only services already in the list when the interceptor runs receive the value. Services
		// created during the action get it from getService instead.
		for(int i=0;i<services.size();i++){
			services.get(i).setServiceAttr("visitId", visitId);
		}
		inv.invoke();
	}

}
