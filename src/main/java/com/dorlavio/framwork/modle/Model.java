/*
 * Extends the JFinal ActiveRecord Model so that save, update and delete also submit a data change
 * log through DataLogger. Logging happens only when the model attribute "isSync" has been set. Its
 * Boolean value is passed to the logger, and a true value also retries a failed log once. set
 * keeps a snapshot of the attributes from before the first change, so updates can log old against
 * new values. Save and the update methods clear that snapshot after writing. The "visitId" model
 * attribute tags each log entry.
 */
package com.dorlavio.framwork.modle;

import com.jfinal.kit.JsonKit;
import com.jfinal.plugin.activerecord.IBean;
import com.jfinal.plugin.activerecord.Table;
import com.jfinal.plugin.activerecord.TableMapping;
import com.dorlavio.log.LogContainer;
import com.dorlavio.log.ru.DataLogger;
import com.dorlavio.log.ru.RuLogger;

import java.util.HashMap;
import java.util.Map;

public class Model<M extends Model> extends com.jfinal.plugin.activerecord.Model<M> implements IModel, IBean {

	private transient DataLogger dataLogger = LogContainer.getDataLogger();
	/**
	 * The table is looked up once per instance from the mapping of its runtime class. Every log
	 * call takes the table name and first primary key column from it.
	 */
	private transient Table table = TableMapping.me().getTable(this.getClass());
	protected transient RuLogger ruLogger = LogContainer.getRuLogger();
	/**
	 * These side values are not columns: "isSync" and "visitId" live here. They are transient, so
	 * serialization leaves them out.
	 */
	private transient Map<String, Object> modelAttrs = new HashMap<String, Object>();
	/**
	 * If this key is absent, no write is logged. If it is present, the value must be a Boolean,
	 * because every log call unboxes it with a cast.
	 */
	private static final String LOG_IS_SYNC = "isSync";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * An empty snapshot means no set has happened since the last clear.
	 */
	private transient Map<String,Object> beforAttrs =  new HashMap<String,Object>();
	
	@Override
	public boolean update() {
		boolean result = super.update();
		if(modelAttrs.get(LOG_IS_SYNC)!=null){
			// The log is written after the update whatever its result, with the attributes before
			// the first set since the last write as old value and the current ones as new.
			boolean logResult = dataLogger.subDataChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_EDIT,
					(String)this.getModelAttr("visitId"), this.table.getName(), this.table.getPrimaryKey()[0], 
					JsonKit.toJson(beforAttrs), JsonKit.toJson(this.getAttrs()));
			// If the first log call returns false and the flag is true, the call is repeated once
			// and its result is ignored. With the flag false, a failed log is not retried.
			if(!logResult&&(boolean)modelAttrs.get(LOG_IS_SYNC)){
				dataLogger.subDataChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_EDIT,
						(String)this.getModelAttr("visitId"), this.table.getName(), this.table.getPrimaryKey()[0], 
						JsonKit.toJson(beforAttrs), JsonKit.toJson(this.getAttrs()));
			}
		}
		// Clearing lets the next set take a fresh snapshot of the row as it now stands.
		beforAttrs.clear();
		
		return result;
	}
	
	/**
	 * Sets one status column, updates the row, and logs only that column's before and after values
	 * instead of full JSON. For example, a model holding status 1 with update("status", 2) logs
	 * before 1, after 2. The int is written through set, so the general snapshot is also taken.
	 */
	public boolean update(String statusFeildName, int statusValue){
		// The value held before the set is logged as before; a model that holds none logs the new one.
		Number old = getNumber(statusFeildName);
		int before = old == null ? statusValue : old.intValue();
		this.set(statusFeildName, statusValue);
		boolean result = super.update();
		if(modelAttrs.get(LOG_IS_SYNC)!=null){
			boolean logResult = dataLogger.subDataStatusChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_EDIT,
					(String)getModelAttr("visitId"), table.getName(), statusFeildName, 
					table.getPrimaryKey()[0], before, statusValue);
			if(!logResult&&(boolean)modelAttrs.get(LOG_IS_SYNC)){
				dataLogger.subDataStatusChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_EDIT,
						(String)getModelAttr("visitId"), table.getName(), statusFeildName, 
						table.getPrimaryKey()[0], before, statusValue);
			}
		}
		beforAttrs.clear();
		
		return result;
	}
	
	/**
	 * Behaves like the two-argument version, and also writes the given value to the "updateTime"
	 * column in the same update. The log records only the status change.
	 */
	public boolean update(String statusFeildName, int statusValue,Object updateTime){
		Number old = getNumber(statusFeildName);
		int before = old == null ? statusValue : old.intValue();
		this.set(statusFeildName, statusValue);
		this.set("updateTime", updateTime);
		boolean result = super.update();
		if(modelAttrs.get(LOG_IS_SYNC)!=null){
			boolean logResult = dataLogger.subDataStatusChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_EDIT,
					(String)getModelAttr("visitId"), table.getName(), statusFeildName, 
					table.getPrimaryKey()[0], before, statusValue);
			if(!logResult&&(boolean)modelAttrs.get(LOG_IS_SYNC)){
				dataLogger.subDataStatusChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_EDIT,
						(String)getModelAttr("visitId"), table.getName(), statusFeildName, 
						table.getPrimaryKey()[0], before, statusValue);
			}
		}
		beforAttrs.clear();
		
		return result;
	}
	
	@Override
	public boolean delete() {
		boolean result = super.delete();
		if(modelAttrs.get(LOG_IS_SYNC)!=null){
			// Without a set since the last write, the attributes held are the row deleted.
			Map<String,Object> deleted = beforAttrs.isEmpty() ? this.getAttrs() : beforAttrs;
			// The new value is an empty string for deletes. The snapshot is not cleared here.
			boolean logResult = dataLogger.subDataChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_DEl, 
					(String)this.getModelAttr("visitId"), this.table.getName(), this.table.getPrimaryKey()[0], 
					JsonKit.toJson(deleted), "");
			if(!logResult&&(boolean)modelAttrs.get(LOG_IS_SYNC)){
				dataLogger.subDataChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_DEl, 
						(String)this.getModelAttr("visitId"), this.table.getName(), this.table.getPrimaryKey()[0], 
						JsonKit.toJson(deleted), "");
			}
		}
				
		return result;
	}
	
	@Override
	public boolean deleteById(Object idValue) {
		// The row deleted by id is logged by its id.
		boolean result = super.deleteById(idValue);
		if(modelAttrs.get(LOG_IS_SYNC)!=null){
			// The map holds only the first key column paired with idValue, so the logged old value
			// is the key, not the row contents.
			Map<String,Object> deleted = new HashMap<String,Object>();
			deleted.put(this.table.getPrimaryKey()[0], idValue);
			boolean logResult = dataLogger.subDataChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_DEl, 
					(String)this.getModelAttr("visitId"), this.table.getName(), this.table.getPrimaryKey()[0], 
					JsonKit.toJson(deleted), "");
			if(!logResult&&(boolean)modelAttrs.get(LOG_IS_SYNC)){
				dataLogger.subDataChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_DEl, 
						(String)this.getModelAttr("visitId"), this.table.getName(), this.table.getPrimaryKey()[0], 
						JsonKit.toJson(deleted), "");
			}
		}		
		return result;
	}
	
	@Override
	public boolean deleteById(Object... idValues) {
		boolean result = super.deleteById(idValues);
		if(modelAttrs.get(LOG_IS_SYNC)!=null){
			Map<String,Object> deleted = new HashMap<String,Object>();
			for(int i = 0; i < idValues.length; i++){
				// Ids are paired by position with the primary key columns, so there must be no
				// more ids than key columns. For example, key (a,b) and ids (1,2) give
				// {"a":1,"b":2}.
				deleted.put(this.table.getPrimaryKey()[i], idValues[i]);
			}
			boolean logResult = dataLogger.subDataChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_DEl, 
					(String)this.getModelAttr("visitId"), this.table.getName(), this.table.getPrimaryKey()[0], 
					JsonKit.toJson(deleted), "");
			if(!logResult&&(boolean)modelAttrs.get(LOG_IS_SYNC)){
				dataLogger.subDataChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_DEl, 
						(String)this.getModelAttr("visitId"), this.table.getName(), this.table.getPrimaryKey()[0], 
						JsonKit.toJson(deleted), "");
			}
		}		
		return result;
	}
	
	@Override
	public boolean save() {
		boolean result = super.save();
		if(modelAttrs.get(LOG_IS_SYNC)!=null){
			// The log call runs after super.save, so the new value is the attributes as they stand
			// after the insert, and the old value is empty.
			boolean logResult = dataLogger.subDataChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_ADD, 
					(String)this.getModelAttr("visitId"), this.table.getName(), this.table.getPrimaryKey()[0], 
					"", JsonKit.toJson(this.getAttrs()));
			if(!logResult&&(boolean)modelAttrs.get(LOG_IS_SYNC)){
				dataLogger.subDataChangeLog((boolean)modelAttrs.get(LOG_IS_SYNC),DataLogger.OPERATE_ADD, 
						(String)this.getModelAttr("visitId"), this.table.getName(), this.table.getPrimaryKey()[0], 
						"", JsonKit.toJson(this.getAttrs()));
			}
		}
		beforAttrs.clear();
		return result;
	}
	
	@Override
	public M set(String attr, Object value) {
		// 首次修改前保存原始属性，用于记录变更日志
		synchronized(this){
			if(beforAttrs.isEmpty()){
				beforAttrs.putAll(this.getAttrs());
			}
		}
		return super.set(attr, value);
	}
	
	@Override
	public <T> T getModelAttr(String attrKey) {
		// As in the controller, the cast to T is unchecked, and a mismatched type fails at the
		// caller.
		Object obj = modelAttrs.get(attrKey);
		if(obj == null){
			return null;
		}else{
			return (T)obj;
		}
	}
	
	@Override
	public <T> void setModelAttr(String attrKey, T value) {
		modelAttrs.put(attrKey, value);
	}

}
