/*
 * Checks which beans the post-processor wraps in an AOP proxy, both by bean name and under the
 * oim.donot_monitor_beans and oim.donotmonitor properties. It also checks that a bean which cannot
 * be proxied is logged and returned as it is, and that each proxied call is counted and timed
 * under a sensor named for the bean.
 */
package oracle.iam.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.support.GenericApplicationContext;

import dms.Sensor;

public class SpringBeanPostProcessorTest {

	/**
	 * Final and with no interfaces, so no proxy can stand in for it.
	 */
	static final class Raw {
	}

	private GenericApplicationContext context;

	/**
	 * The post-processor is registered first so that refresh passes every later bean through it;
	 * the field keeps the context for close.
	 */
	private GenericApplicationContext start(Class<?> beanClass, String... beans) {
		context = new GenericApplicationContext();
		context.registerBean(SpringBeanPostProcessor.class);
		for (String bean : beans) {
			context.registerBean(bean, beanClass);
		}
		context.refresh();
		return context;
	}

	@After
	public void close() {
		context.close();
		System.clearProperty("oim.donot_monitor_beans");
		System.clearProperty("oim.donotmonitor");
	}

	@Test
	public void wrapsMatchingBeansUnlessExcludedOrTurnedOff() {
		// An escaped regex, so bean names starting with oracle.iam.skip stay unwrapped.
		System.setProperty("oim.donot_monitor_beans", "oracle\\.iam\\.skip.*");
		start(ArrayList.class, "operationsDB", "operationsDBx", "oracle.iam.skipped");
		assertTrue(AopUtils.isAopProxy(context.getBean("operationsDB")));
		assertFalse(AopUtils.isAopProxy(context.getBean("operationsDBx")));
		assertFalse(AopUtils.isAopProxy(context.getBean("oracle.iam.skipped")));
		System.setProperty("oim.donotmonitor", "true");
		assertFalse(AopUtils.isAopProxy(start(ArrayList.class, "operationsDB").getBean("operationsDB")));
	}

	@Test
	public void returnsABeanThatCannotBeProxiedRaw() {
		List<LogRecord> records = new ArrayList<LogRecord>();
		// The filter keeps each record and returns true, so the records are still logged.
		Log.LOGGER.setFilter(records::add);
		assertTrue(start(Raw.class, "oracle.iam.raw").getBean("oracle.iam.raw") instanceof Raw);
		Log.LOGGER.setFilter(null);
		assertEquals("DMSMethodInterceptor will not be applied on oracle.iam.raw", records.get(0).getMessage());
		assertNull(Sensor.get("oracle.iam.raw"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void timesEachMethodOfAMonitoredBean() {
		List<String> list = start(ArrayList.class, "configurationInstance").getBean("configurationInstance", List.class);
		assertTrue(list.add("a"));
		// The failing get is still counted, because the interceptor records its time in a finally
		// block.
		assertThrows(IndexOutOfBoundsException.class, () -> list.get(1));
		long[] get = Sensor.get("configurationInstance").getEvents().get("get");
		assertEquals(1, get[0]);
		assertTrue(get[1] > 0);
		assertEquals(1, Sensor.get("configurationInstance").getEvents().get("add")[0]);
	}

}
