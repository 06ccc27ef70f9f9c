/*
 * Adapts the generic Listener callback by casting each event to StatisticsEvent; any other event
 * type fails with ClassCastException before statisticsListener runs.
 */
package com.dorlavio.statistics.listener;

import com.dorlavio.listener.event.Event;
import com.dorlavio.listener.listener.Listener;
import com.dorlavio.statistics.Event.StatisticsEvent;

public abstract class StatisticsListener implements Listener{
	
	@Override
	public final void listener(Event event) {
		statisticsListener((StatisticsEvent) event);
	}
	
	abstract public void statisticsListener(StatisticsEvent event);
}
