/*
 * Tests OSCacheProvider against cacheConfig fragments written to temporary files. It covers
 * capacity and default expiry, the -1 and 0 expiries, and removal by key, by category and of the
 * whole cache. In clustered setups, one node's removal must reach the other node through the
 * channel, and destroy must free the port.
 */
package oracle.iam.platform.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.logging.LogRecord;

import org.junit.Test;

public class OSCacheProviderTest {

	/**
	 * Clears platform.config first so that a null fragment falls back to the class-path
	 * platform-config.xml. Otherwise the property must name the new file before initialize reads
	 * the configuration.
	 */
	private static OSCacheProvider provider(String cacheConfig) throws Exception {
		System.clearProperty("platform.config");
		if (cacheConfig != null) {
			Path file = Files.createTempFile("platform-config", ".xml");
			file.toFile().deleteOnExit();
			Files.write(file, ("<configuration><cacheConfig>" + cacheConfig + "</cacheConfig></configuration>").getBytes());
			System.setProperty("platform.config", file.toString());
		}
		OSCacheProvider provider = new OSCacheProvider();
		provider.initialize();
		return provider;
	}

	/**
	 * Puts with no expiry argument, so each entry takes expirationTime from the configuration.
	 */
	private static void putAll(OSCacheProvider provider, String... keys) {
		for (String key : keys) {
			provider.putIntoCache(key, key, "c");
		}
	}

	@Test
	public void initializeReadsSizeExpiryAndPropertiesLast() throws Exception {
		String size = "<expirationTime>1</expirationTime><xlCacheProviderProps><size>2</size>";
		OSCacheProvider provider = provider(size + "<properties/></xlCacheProviderProps>");
		// With a size of 2, the third put pushes out the first key, a, and keeps c.
		putAll(provider, "a", "b", "c");
		assertNull(provider.getFromCache("a"));
		assertEquals("c", provider.getFromCache("c"));
		// 1100 ms is longer than the 1-second expirationTime, so c goes stale.
		Thread.sleep(1100);
		assertNull(provider.getFromCache("c"));
		// The size is still 2, but a cache.capacity of 3 lets all three entries stay, so the
		// property is applied after the size.
		provider = provider(size + "<properties><property><name>cache.capacity</name><value>3</value></property></properties></xlCacheProviderProps>");
		putAll(provider, "a", "b", "c");
		assertEquals("a", provider.getFromCache("a"));
	}

	@Test(timeout = 5000)
	public void expiredAndMissingKeysGiveNullAndAreReleased() throws Exception {
		OSCacheProvider provider = provider(null);
		provider.putIntoCache("forever", "v", "c", -1);
		provider.putIntoCache("brief", "v", "c", 0);
		Thread.sleep(10);
		assertEquals("v", provider.getFromCache("forever"));
		assertNull(provider.getFromCache("brief"));
		assertNull(provider.getFromCache("never"));
		// Reads from another thread must also return null; the 5000 ms timeout fails the test if
		// they block instead.
		assertNull(CompletableFuture.supplyAsync(() -> provider.getFromCache("brief")).get());
		assertNull(CompletableFuture.supplyAsync(() -> provider.getFromCache("never")).get());
	}

	@Test
	public void invalidation() throws Exception {
		OSCacheProvider provider = provider(null);
		putAll(provider, "removed", "cancelled", "kept");
		// One entry in both categories a and b; purging b alone removes it.
		provider.putIntoCache("grouped", "v", new String[] { "a", "b" }, -1);
		provider.removeFromCache("removed");
		provider.cancelUpdate("cancelled", "c", -1);
		provider.purgeCacheCategory("b");
		assertNull(provider.getFromCache("removed"));
		assertNull(provider.getFromCache("cancelled"));
		assertNull(provider.getFromCache("grouped"));
		assertEquals("kept", provider.getFromCache("kept"));
		provider.purgeCache();
		assertNull(provider.getFromCache("kept"));
	}

	@Test
	public void clusteredChannelStringTakesTheMulticastAndBindAddresses() throws Exception {
		List<LogRecord> records = new ArrayList<LogRecord>();
		Log.LOGGER.setFilter(records::add);
		System.setProperty("multicast.bind.address", "127.0.0.1");
		provider("<clustered>true</clustered><xlCacheProviderProps><size>10</size><multicastAddress>239.1.2.3</multicastAddress>"
				+ "<properties><property><name>cache.event.listeners</name><value/></property></properties></xlCacheProviderProps>").destroy();
		Log.LOGGER.setFilter(null);
		// The first log record carries the built channel string, which must hold the configured
		// multicast address and the multicast.bind.address value.
		assertEquals("IAM-0073003", records.get(0).getMessage());
		assertTrue(((String) records.get(0).getParameters()[0]).startsWith("UDP(mcast_addr=239.1.2.3;mcast_port=45566;bind_addr=127.0.0.1;"));
	}

	@Test
	public void clusteredFlushReachesTheOtherNodeAndDestroyClosesTheChannel() throws Exception {
		System.setProperty("multicast.bind.address", "127.0.0.1");
		// Both providers join over TCP on loopback port 7800, found through TCPPING rather than
		// multicast.
		String config = "<clustered>true</clustered><xlCacheProviderProps><size>10</size><multicastConfig>"
				+ "TCP(bind_addr=BIND_ADDRESS;start_port=7800;enable_diagnostics=false):TCPPING(initial_hosts=127.0.0.1[7800];port_range=1;num_initial_members=2):"
				+ "pbcast.NAKACK(use_mcast_xmit=false):UNICAST:pbcast.STABLE:pbcast.GMS(print_local_addr=false)"
				+ "</multicastConfig><properties/></xlCacheProviderProps>";
		OSCacheProvider one = provider(config);
		OSCacheProvider other = provider(config);
		other.putIntoCache("k", "v", "c", -1);
		one.removeFromCache("k");
		// Polls for up to 50 × 100 ms, that is five seconds, while the removal travels to the
		// other node.
		for (int i = 0; i < 50 && other.getFromCache("k") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(other.getFromCache("k"));
		other.destroy();
		one.destroy();
		// Binding port 7800 again succeeds only once both channels have released it.
		new ServerSocket(7800, 1, InetAddress.getLoopbackAddress()).close();
	}

}
