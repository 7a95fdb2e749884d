/*
 * Builds a Spring context whose post-processor sees an OSCacheProvider bean named
 * oracle.iam.cache. It fills and purges the cache through its interface, then prints the call
 * counts and times recorded under a sensor of that name.
 */
import java.util.Map;

import org.springframework.context.support.GenericApplicationContext;

import dms.Sensor;
import oracle.iam.platform.utils.SpringBeanPostProcessor;
import oracle.iam.platform.utils.cache.OSCacheProvider;
import oracle.iam.platform.utils.cache.XLCacheProvider;

/**
 * Does a host's part: a Spring container that monitors an OSCacheProvider bean.
 */
public class CacheExample {

	public static void main(String[] args) throws Exception {
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean(SpringBeanPostProcessor.class);
		// Spring calls initialize once the bean is created and destroy when the context closes.
		context.registerBean("oracle.iam.cache", OSCacheProvider.class, bean -> {
			bean.setInitMethodName("initialize");
			bean.setDestroyMethodName("destroy");
		});
		context.refresh();

		XLCacheProvider cache = context.getBean(XLCacheProvider.class);
		cache.putIntoCache("user", "never expires", "users", -1);
		// An expiry of 0 lets the 10 ms sleep make this entry stale, while -1 keeps the other two.
		cache.putIntoCache("session", "expires at once", "users", 0);
		cache.putIntoCache("role", "never expires", "roles", -1);
		Thread.sleep(10);
		print(cache);
		System.out.println("purgeCacheCategory(roles)");
		cache.purgeCacheCategory("roles");
		print(cache);

		// Sensor.get returns null when no sensor has that name, so this loop needs the bean to
		// have been monitored.
		for (Map.Entry<String, long[]> event : Sensor.get("oracle.iam.cache").getEvents().entrySet()) {
			System.out.println(event.getKey() + ": " + event.getValue()[0] + " calls, " + event.getValue()[1] + " ns");
		}
		context.close();
	}

	private static void print(XLCacheProvider cache) {
		for (String key : new String[] { "user", "session", "role", "never put" }) {
			System.out.println(key + " -> " + cache.getFromCache(key));
		}
	}

}
