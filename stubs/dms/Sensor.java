package dms;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the monitoring service (DMS), which no registry serves: a sensor, named for a
 * monitored bean, counts each event's completed calls and adds up their time in nanoseconds.
 */
public class Sensor {

	private static final Map<String, Sensor> SENSORS = new ConcurrentHashMap<String, Sensor>();

	private final Map<String, long[]> events = new ConcurrentHashMap<String, long[]>();

	public static Sensor create(String name) {
		return SENSORS.computeIfAbsent(name, n -> new Sensor());
	}

	public static Sensor get(String name) {
		return SENSORS.get(name);
	}

	public static void destroy(String name) {
		SENSORS.remove(name);
	}

	public void add(String event, long time) {
		events.merge(event, new long[] { 1, time }, (a, b) -> new long[] { a[0] + 1, a[1] + time });
	}

	/**
	 * Each event's completed calls and their total time, as { count, nanoseconds }.
	 */
	public Map<String, long[]> getEvents() {
		return events;
	}

}
