/*
 * Generic get and set of service attributes by string key.
 */
package com.dorlavio.framwork.service;

public interface IService {
	public <T> T getServiceAttr(String attrKey);
	public <T> void setServiceAttr(String attrKey, T value);
}
