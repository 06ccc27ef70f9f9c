/*
 * Base for services that keeps a per-instance attribute map and builds Model objects from it.
 * getModel creates a model through its no-arg constructor and copies the visitId and isSync
 * attributes into it, so each model carries the service's visit context. The logger is read from
 * LogContainer when the service is constructed, so it is null for any service built before
 * LogContainer.init.
 */
package com.dorlavio.framwork.service;

import com.dorlavio.framwork.modle.Model;
import com.dorlavio.log.LogContainer;
import com.dorlavio.log.ru.RuLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * service基类
 * @ClassName: BaseService
 *
 */
abstract public class BaseService implements IService {
	
	private Map<String, Object> serviceAttrs = new HashMap<String, Object>();
	
	/**
	 *  日志对象
	 */
	protected RuLogger	ruLogger	= LogContainer.getRuLogger();
	
	/**
	 *  获取访问对象
	 * @return
	 */
	protected String getVisitId(){
		// Throws ClassCastException if a non-String was stored under visitId; returns null when
		// none was set.
		return (String)this.serviceAttrs.get("visitId");
	}
	
	/**
	 * 获取数据库操作对象model
	 */
	protected <M extends Model<M>> M getModel(Class<M> clz) {
		M m = null;
		try {
			// Needs an accessible no-arg constructor; on failure the stack trace is printed and
			// null is returned.
			m = clz.newInstance();
			/**
			 * 赋予visitId值
			 */
			m.setModelAttr("visitId", this.serviceAttrs.get("visitId"));
			/**
			 * 是否同步操作数据库
			 */
			m.setModelAttr("isSync", this.serviceAttrs.get("isSync"));
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		return m;
	}
	
	/**
	 *  获取数据库操作对象model
	 * @param clz       数据库对象
	 * @param logIsSync 数据库操作语句是否记录日志
	 * @return
	 */
	protected <M extends Model<M>> M getModel(Class<M> clz, Boolean logIsSync) {
		M m = null;
		try {
			// Here isSync comes from the argument rather than the attributes, and the attribute
			// map itself is also set as serviceContext.
			m = clz.newInstance();
			/**
			 * 赋予visitId值
			 */
			m.setModelAttr("visitId", this.serviceAttrs.get("visitId"));
			/**
			 * 是否同步操作数据库
			 */
			m.setModelAttr("isSync", logIsSync);
			/**
			 * 设置service上下文 
			 */
			m.setModelAttr("serviceContext", this.serviceAttrs);
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		return m;
	}
	
	@SuppressWarnings({ "unchecked" })
	public <T> T getServiceAttr(String attrKey) {
		Object obj = this.serviceAttrs.get(attrKey);
		if (obj == null){
			return null;
		}else{
		    return (T) obj;
		}
		
	}

	public <T> void setServiceAttr(String attrKey, T value) {
		this.serviceAttrs.put(attrKey, value);
	}
}
