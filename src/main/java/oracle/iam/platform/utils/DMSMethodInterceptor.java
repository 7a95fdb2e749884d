package oracle.iam.platform.utils;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

import dms.Sensor;

/**
 * Times each call through a monitored bean's proxy as one event per method, under a DMS sensor
 * named for the bean.
 */
public class DMSMethodInterceptor implements MethodInterceptor {

	private String beanName;
	private Sensor sensor;

	public DMSMethodInterceptor(String beanName) {
		this.beanName = beanName;
		sensor = Sensor.create(beanName);
	}

	public Object invoke(MethodInvocation invocation) throws Throwable {
		long start = System.nanoTime();
		try {
			return invocation.proceed();
		} finally {
			sensor.add(invocation.getMethod().getName(), System.nanoTime() - start);
		}
	}

	public void destroy() {
		Sensor.destroy(beanName);
	}

}
