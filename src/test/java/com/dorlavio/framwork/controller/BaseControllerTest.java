/*
 * Checks the three ways a controller gets a service: plain, with the flag set, and with an
 * interceptor class. The flagged and intercepted forms come back as subclasses, and in the third
 * Bracket wraps name. The controller tracks all three, and each sees the controller's attributes
 * through its ControllerContext.
 */
package com.dorlavio.framwork.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.dorlavio.framwork.service.BaseService;
import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;

public class BaseControllerTest {

	public static class CountService extends BaseService {
		public String name() {
			return "count";
		}
	}

	public static class Bracket implements Interceptor {
		public void intercept(Invocation inv) {
			inv.invoke();
			if (inv.getMethodName().equals("name")) {
				// Runs after the call so it can rewrite the returned value; "count" becomes
				// "[count]".
				inv.setReturnValue("[" + inv.getReturnValue() + "]");
			}
		}
	}

	static class Controller extends BaseController {
		@SuppressWarnings("unchecked")
		CountService[] services() {
			return new CountService[] { getService(CountService.class), getService(CountService.class, true),
					getService(CountService.class, Bracket.class) };
		}
	}

	@Test
	public void everyFormSharesTheControllerContext() {
		Controller controller = new Controller();
		CountService[] services = controller.services();
		assertSame(CountService.class, services[0].getClass());
		assertNotSame(CountService.class, services[1].getClass());
		assertEquals("count", services[1].name());
		assertEquals("[count]", services[2].name());
		// getServices lists the three in the order they were created.
		assertEquals(Arrays.asList(services), controller.getServices());

		// Set after the services were made yet seen by every one of them, so each context reflects
		// the controller's attributes as they change rather than a copy taken when the service was
		// made.
		controller.setControllerAttr("user", "u-1");
		for (CountService service : services) {
			Map<String, Object> context = service.getServiceAttr("ControllerContext");
			assertEquals("u-1", context.get("user"));
		}
	}
}
