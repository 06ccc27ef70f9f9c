/*
 * Narrows a TaskDispatcher to statistics events and listeners. addListener and publishEvent pass
 * straight to the dispatcher, so setTaskDispatcher must be called before either, while stop does
 * nothing if no dispatcher was set.
 */
package com.dorlavio.statistics;

import com.dorlavio.listener.core.ListenerManager;
import com.dorlavio.listener.task.TaskDispatcher;
import com.dorlavio.statistics.Event.StatisticsEvent;
import com.dorlavio.statistics.listener.StatisticsListener;

public class StatisticsListenerManager implements ListenerManager{
	TaskDispatcher dispatcher;
	@Override
	public void setTaskDispatcher(TaskDispatcher dispatcher) {
		this.dispatcher=dispatcher;
		
	}
	public boolean addListener(
			Class<? extends StatisticsEvent> clzz,StatisticsListener listener) {
		// Returns whatever the dispatcher reports for the registration.
		return dispatcher.addListener(clzz, listener);
	}
	public boolean publishEvent(StatisticsEvent event) {
		return dispatcher.publishEvent(event);
	}
	@Override
	public void stop() {
		if (dispatcher!=null) {
			dispatcher.stop();
		}
		
	}

}
