/*
 * Typed get and set access to per-model side attributes.
 */
package com.dorlavio.framwork.modle;

public interface IModel {
	
	public <T> T getModelAttr(String attrKey);
	
	public <T> void setModelAttr(String attrKey,T value);
	
}
