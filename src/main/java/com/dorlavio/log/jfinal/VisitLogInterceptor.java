/*
 * Wraps each intercepted JFinal action to record a visit log. It reuses or creates a visit id,
 * exposes it to the action as the visitId attribute, and runs the action. Then, only for action
 * keys listed in the visit logger's URI map, it submits the request parameters and a summary of
 * the rendered result.
 */
package com.dorlavio.log.jfinal;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Controller;
import com.jfinal.kit.JsonKit;
import com.jfinal.render.FileRender;
import com.jfinal.render.JsonRender;
import com.jfinal.render.Render;
import com.dorlavio.log.LogContainer;
import com.dorlavio.log.visit.VisitLogger;
import com.dorlavio.utils.Utils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 *@package com.dorlavio.log.jfinal
 *@filename VisitLogInterceptor.java
 * 
 * 访问日志拦截器；
 * 
 *
 */
public class VisitLogInterceptor implements Interceptor {

	@Override
	public void intercept(Invocation invocation) {
		VisitLogger visitLogger = LogContainer.getVisitLogger();
		Controller c = invocation.getController();
		String visitId = c.getPara("visitId");
		if (Utils.isBlankOrEmpty(visitId)) {
			// A blank visitId parameter gets a fresh id built from the appId and userId
			// parameters.
			visitId = visitLogger.createVisitId(c.getPara("appId"), c.getPara("userId"));
		}
		c.setAttr("visitId", visitId);
		// The result is read only after the action has run and chosen its render.
		invocation.invoke();
		String api = invocation.getActionKey();
		if (visitLogger.getUris().get(api) == null) {
			return;
		}
		Render r = c.getRender();
		String result = null;
		if (r instanceof JsonRender) {
			result = ((JsonRender)r).getJsonText();
			// When the JSON render holds no prebuilt text, the request attributes are serialized
			// instead, with visitId among them.
			if (result == null) {
				result = getAttrsToString(c);
			}
		} else if (r instanceof FileRender) {
			result = "file";
		} else {
			// Any other render falls through here; with none yet (JFinal sets an action's default
			// view after the interceptors) the logged result is null.
			result = r == null ? null : r.getView();
		}
		Map<String, Object> paras = new HashMap<String, Object>();
		Enumeration<String> e = c.getParaNames();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			// A multi-valued parameter keeps only the single value getPara returns for its key.
			paras.put(key, c.getPara(key));
		}
		visitLogger.subVisitLog(visitId, paras.toString(), result, api);
	}

	private String getAttrsToString(Controller c) {
	    Map<String, Object> map = new HashMap<String, Object>();
	    HttpServletRequest request = c.getRequest();
	    Enumeration<String> attrs = request.getAttributeNames();
	    while (attrs.hasMoreElements()) {
            String key = attrs.nextElement(); 
            Object value = request.getAttribute(key);
            map.put(key, value);
	    }
	    return JsonKit.toJson(map);
	}
	
}
