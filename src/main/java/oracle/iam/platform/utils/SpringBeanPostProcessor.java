/*
 * Wraps chosen Spring beans, once they are initialized, in a proxy that carries a
 * DMSMethodInterceptor. A bean is wrapped when its name fully matches the include pattern and does
 * not fully match the exclusion pattern, both read from system properties once at construction.
 */
package oracle.iam.platform.utils;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

public class SpringBeanPostProcessor implements BeanPostProcessor {

	private Pattern beanNames;
	private Pattern restrictedList;
	/**
	 * Boolean.getBoolean is true only when the system property equals "true", ignoring case, and
	 * then no bean is wrapped.
	 */
	private boolean doNotMonitor = Boolean.getBoolean("oim.donotmonitor");

	public SpringBeanPostProcessor() {
		String beansToMonitorRegex = System.getProperty("oim.monitor_beans", "(?:^oracle\\.iam.*)|(?:operationsDB)|"
				+ "(?:Thor\\.API\\.Operations\\.tcReconciliationOperationsIntf)|(?:Thor\\.API\\.Operations.*Delegate$)|"
				+ "(?:oimJMSStoreDS)|(?:configurationInstance)");

		beanNames = Pattern.compile(beansToMonitorRegex);

		String doNotMonitorBeansRegex = System.getProperty("oim.donot_monitor_beans", "");
		// The default empty pattern fully matches only an empty name, so by default no named bean
		// is excluded.
		restrictedList = Pattern.compile(doNotMonitorBeansRegex);
	}

	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {

		if (doNotMonitor) {
			return bean;
		}

		Matcher nameMatcher = beanNames.matcher(beanName);
		Matcher restrictedMatcher = restrictedList.matcher(beanName);

		// matches() needs the whole name to match, so "oracle.iam.Foo" passes through the first
		// default alternative.
		if (nameMatcher.matches() && !restrictedMatcher.matches()) {

			ProxyFactory proxy = new ProxyFactory(bean);
			DMSMethodInterceptor interceptor = null;
			try {
				interceptor = new DMSMethodInterceptor(beanName);
				proxy.addAdvice(interceptor);
				return proxy.getProxy();
			} catch (Exception e) {
				Log.LOGGER.log(Level.WARNING, "DMSMethodInterceptor will not be applied on "+beanName);
				if (null != interceptor) {
					interceptor.destroy();
				}
				return bean;
			}
		}

		return bean;
	}

	/**
	 * No work is done before initialization.
	 */
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

}
