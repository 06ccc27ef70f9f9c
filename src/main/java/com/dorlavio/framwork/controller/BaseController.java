/*
 * Abstract base for JFinal controllers. It creates service instances on request and keeps every
 * one of them in a per-controller list. Each service receives the controller's attribute map under
 * "ControllerContext", plus the current visit id, which is read from the request attribute and
 * otherwise from the request parameter. FrameworkInitInterceptor reads that list through
 * getServices and pushes the visit id again before the action runs. A helper reports the first
 * blank required parameter.
 */
package com.dorlavio.framwork.controller;

import com.jfinal.aop.Duang;
import com.jfinal.aop.Interceptor;
import com.jfinal.core.Controller;
import com.dorlavio.framwork.service.BaseService;
import com.dorlavio.log.LogContainer;
import com.dorlavio.log.ru.RuLogger;
import com.dorlavio.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseController extends Controller implements IController {
	
	/**
	 * The same map object is handed to each service under "ControllerContext", and
	 * setControllerAttr and getControllerAttr read and write it.
	 */
	private Map<String, Object> controllerAttrs = new HashMap<String, Object>();
	/**
	 * Every getService call appends its new instance here. Nothing removes or deduplicates
	 * entries, so two calls for the same class add two services.
	 */
	private List<BaseService> services = new ArrayList<BaseService>();
	
	protected RuLogger ruLogger = LogContainer.getRuLogger();
	
	protected Map<String, Object> resultMap = new HashMap<String, Object>();
	
	/**
	 * 检查参数是否不为空，可检查多个
	 * @param paraNames 对应参数的名称
	 * @param paraValues 检查的参数值
	 * @return 返回success即成功，否则返回为空的参数名称及提示
	 */
	protected String checkParaIsNotBlack(String[] paraNames,String... paraValues){
		// paraNames is indexed in parallel with paraValues, so it needs at least as many entries.
		// For example, names {"name","phone"} with values ("Tom","") return "phone不能为空", and only
		// the first blank value is reported.
		for(int i=0;i<paraValues.length;i++){
			if(Utils.isBlankOrEmpty(paraValues[i])){
				return new StringBuffer().append(paraNames[i]).append("不能为空").toString();
			}
		}
		return "success";
	}
	
	/**
	 * 从请求属性中获取访问号
	 * @return 访问号
	 */
	protected String getVisitId(){
		return getAttr("visitId");
	}
	
	/**
	 * 获取service
	 * @param clz Service的类模版
	 * @return Service
	 */
	protected <S extends BaseService> S getService(Class<S> clz) {
		try {
			// newInstance needs an accessible no-argument constructor. Otherwise the catch below
			// prints the stack trace and the method returns null, so callers must handle a null
			// service.
			S s = clz.newInstance();
			services.add(s);
			s.setServiceAttr("ControllerContext", controllerAttrs);
			// Any failure while reading or passing the visit id is swallowed, so the service is
			// still returned, just without that value.
			try {
				String visitId = getAttr("visitId");
				if(Utils.isBlankOrEmpty(visitId)){
					visitId = getPara("visitId");
				}
				s.setServiceAttr("visitId", visitId);
			} catch (Exception e) {
			}
			return s;
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取service
	 * @param clz Service的类模版
	 * @param jfinalAop 是否使用Jfinal的AOP拦截
	 * @return Service
	 */
	protected <S extends BaseService> S getService(Class<S> clz, boolean jfinalAop) {
		try {
			S s = null;
			if(jfinalAop){
				// Duang.duang builds the instance through JFinal's AOP, so interceptors declared
				// for the class apply. The other branch gives a plain instance with no
				// interception.
				s = Duang.duang(clz);
			}else {
				s = clz.newInstance();
			}
			services.add(s);
			s.setServiceAttr("ControllerContext", controllerAttrs);
			try {
				String visitId = getAttr("visitId");
				if(Utils.isBlankOrEmpty(visitId)){
					visitId = getPara("visitId");
				}
				s.setServiceAttr("visitId", visitId);
			} catch (Exception e) {
			}
			return s;
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取service
	 * @param clz Service的类模版
	 * @param injectIntersClasses 需要的拦截器类
	 * @return Service
	 */
	protected <S extends BaseService> S getService(Class<S> clz, Class<? extends Interceptor>... injectIntersClasses) {
		try {
			// Services here always go through Duang with the given interceptor classes. This catch
			// is broader than the others, so any failure during creation returns null.
			S s = Duang.duang(clz, injectIntersClasses);
			services.add(s);
			s.setServiceAttr("ControllerContext", controllerAttrs);
			try {
				String visitId = getAttr("visitId");
				if(Utils.isBlankOrEmpty(visitId)){
					visitId = getPara("visitId");
				}
				s.setServiceAttr("visitId", visitId);
			} catch (Exception e) {
			}
			return s;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取当前Controller的Service列表
	 * @return Service列表
	 */
	public List<BaseService> getServices(){
		return this.services;
	}
	
	@Override
	public <T> T getControllerAttr(String attrKey) {
		Object obj = controllerAttrs.get(attrKey);
		if(obj == null){
			return null;
		}else{
			return (T)obj;
		}
	}

	@Override
	public <T> void setControllerAttr(String attrKey, T value) {
		controllerAttrs.put(attrKey, value);
	}
	
}
