/*
 * Event base whose value is always the statistics bean supplied by the subclass.
 */
package com.dorlavio.statistics.Event;

import com.dorlavio.listener.event.Event;
import com.dorlavio.statistics.StatisticsBean;

public abstract class StatisticsEvent implements Event{
	@Override
	public final Object getValue() {
		return getStatisticsBean();
	}
	
	abstract public StatisticsBean getStatisticsBean();
}
