/*
 * Runs the listener core with one StatisticsListenerManager and checks delivery end to end. A
 * published CountEvent reaches its listener on a thread other than the publisher's. An event class
 * with no listener is refused. Registering the same manager class a second time throws and leaves
 * the first one in place. Core is stopped in finally whether or not the checks pass.
 */
package com.dorlavio.listener.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.dorlavio.statistics.StatisticsBean;
import com.dorlavio.statistics.StatisticsListenerManager;
import com.dorlavio.statistics.Event.StatisticsEvent;
import com.dorlavio.statistics.listener.StatisticsListener;

public class CoreTest {

	static class CountEvent extends StatisticsEvent {
		final StatisticsBean bean = new StatisticsBean();

		@Override
		public StatisticsBean getStatisticsBean() {
			return bean;
		}
	}

	static class UnheardEvent extends StatisticsEvent {
		@Override
		public StatisticsBean getStatisticsBean() {
			return null;
		}
	}

	/**
	 * Small limits with a single pool thread; the test publishes only two events.
	 */
	static final InitParam PARAM = new InitParam() {
		public int getMaxTaskNumber() {
			return 10;
		}

		public int getMaxThreadNumber() {
			return 1;
		}

		public int getMaxBufferTaskNumber() {
			return 10;
		}
	};

	@Test
	public void publishedEventReachesItsListenerOnAPoolThread() throws Exception {
		Core.init(new InitConfig() {
			public void registerListenerManager(RegisterListenerManager registerListener) {
				registerListener.registerListenerManager(PARAM, StatisticsListenerManager.class);
			}
		});
		try {
			StatisticsListenerManager manager = (StatisticsListenerManager) Core
					.getListenerManager(StatisticsListenerManager.class);
			final CountDownLatch latch = new CountDownLatch(1);
			// Array slots let the anonymous listener hand back the event and its thread. countDown
			// before await returns makes those writes visible to the test thread.
			final Object[] received = new Object[2];
			final Thread publisher = Thread.currentThread();
			manager.addListener(CountEvent.class, new StatisticsListener() {
				@Override
				public void statisticsListener(StatisticsEvent event) {
					received[0] = event;
					received[1] = Thread.currentThread();
					latch.countDown();
				}
			});

			CountEvent event = new CountEvent();
			assertTrue(manager.publishEvent(event));
			assertTrue(latch.await(10, TimeUnit.SECONDS));
			assertSame(event, received[0]);
			// getValue hands back the very bean that getStatisticsBean returns.
			assertSame(event.bean, ((StatisticsEvent) received[0]).getValue());
			assertNotEquals(publisher, received[1]);

			// UnheardEvent has no listener, so publishEvent returns false.
			assertFalse(manager.publishEvent(new UnheardEvent()));

			try {
				// A new RegisterListenerManager still sees the manager that Core.init registered,
				// so registering it again must throw.
				new RegisterListenerManager().registerListenerManager(PARAM, StatisticsListenerManager.class);
				fail("a second registration of the same manager must throw");
			} catch (RuntimeException expected) {
				assertEquals(manager, Core.getListenerManager(StatisticsListenerManager.class));
			}
		} finally {
			Core.stop();
		}
	}
}
