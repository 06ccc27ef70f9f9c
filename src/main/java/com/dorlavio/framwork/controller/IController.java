/*
 * Typed get and set access to per-controller attributes.
 */
package com.dorlavio.framwork.controller;

public interface IController {
	
	public <T> T getControllerAttr(String attrKey);
	
	public <T> void setControllerAttr(String attrKey,T value);
	
}
