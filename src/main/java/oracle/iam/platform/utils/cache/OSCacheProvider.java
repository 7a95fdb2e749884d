/*
 * Adapts an OSCache GeneralCacheAdministrator to the XLCacheProvider interface. initialize must
 * run first, because it reads the platform cache configuration and is the only place the
 * administrator is built. Each put stores the entry under its category groups with a
 * TimedRefreshPolicy. Reads pass the configured expiration time, and a stale read releases the
 * key's update lock and returns null. When clustering is on, a JavaGroups listener is set up with
 * a protocol stack string whose bind address is resolved at startup.
 */
package oracle.iam.platform.utils.cache;

import com.opensymphony.oscache.base.CacheEntry;
import com.opensymphony.oscache.base.EntryRefreshPolicy;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.CacheConfig;
import oracle.iam.platform.config.Property;
import oracle.iam.platform.config.XLCacheProviderProps;
import oracle.iam.platform.utils.Configuration;

public class OSCacheProvider implements XLCacheProvider {
	
	/**
	 * Null until initialize assigns it; a call before then hits a null administrator.
	 */
	GeneralCacheAdministrator cache = null;
	
	public  class TimedRefreshPolicy implements EntryRefreshPolicy {
		/**
		 * Milliseconds since the entry's last update, or a negative value meaning the entry never
		 * expires.
		 */
		long expireTime;
		public TimedRefreshPolicy(int seconds) {
			if (seconds != -1) {
				// Multiplying by a long keeps large second counts from overflowing int; 30 seconds
				// becomes 30000 ms.
				this.expireTime = seconds * 1000L;
			} else {
				this.expireTime = seconds;
			}
		}
		@Override
		public boolean needsRefresh(CacheEntry entry) {
			// Any negative setting disables expiry, including other negatives such as -5, which
			// becomes -5000.
			if (this.expireTime < 0) {
				return false;
			}
			long time = (System.currentTimeMillis() - entry.getLastUpdate());
			// With 30000 ms, an entry updated 31000 ms ago needs a refresh and one updated 29000
			// ms ago does not.
			if (time > expireTime) {
				return true;
			}
			return false;
		}
	}
	
	public void putIntoCache(String key, Object obj, String category) {
		// Uses the instance expiration time, which is 14400 until initialize replaces it with the
		// configured value.
		putIntoCache(key, obj, category, expirationTime);
	}
	
	@Override
	public void putIntoCache(String key, Object obj, String category, int expireTime) {
		try {
			// The category becomes the entry's only group, so purgeCacheCategory can flush it.
			cache.putInCache(key, obj, new String[]{category}, new TimedRefreshPolicy(expireTime));
		} catch (Exception ex) {
		
		}
	}
	
	
	@Override
	public void putIntoCache(String key, Object obj, String[] category, int expireTime) {
		try {
			cache.putInCache(key, obj, category, new TimedRefreshPolicy(expireTime));
		} catch (Exception ex) {
		
		}
	}
	@Override
	public  Object getFromCache(String key){
		Object ret = null;
		try {
			// OSCache throws NeedsRefreshException when the entry is missing or stale, so ret
			// stays null in that case.
			ret = cache.getFromCache(key, expirationTime);
		} catch (NeedsRefreshException e) {
			try {
				// OSCache holds an update lock on the key after that exception, and other readers
				// of the key can block until it is released here.
				cache.cancelUpdate(key);
			} catch (Exception exp){}
		}
		return ret;
    }

	@Override
	public void cancelUpdate(String key, String category, int expiryTime) {
		// invalidate
		putIntoCache(key, null, category, expiryTime);
	}

	
	private static final String EXPIRATION_TIME_STR="14400";
	private static final int EXPIRATION_TIME=14400;
	int expirationTime =EXPIRATION_TIME;

	public OSCacheProvider(){
		
	}
	
	
	@Override
	public  void initialize(){
		Configuration config = Platform.getConfiguration();
		CacheConfig cacheConfig = config.getCacheConfig();		
		XLCacheProviderProps xlCacheProps = cacheConfig.getXLCacheProviderProps();
		expirationTime = cacheConfig.getExpirationTime();
		
		Properties p = new Properties();
		p.put("cache.capacity", "" + xlCacheProps.getSize());

		boolean clustering = cacheConfig.isClustered();
		if (clustering) {
			p.put("cache.event.listeners", "com.opensymphony.oscache.plugins.clustersupport.JavaGroupsBroadcastingListener");	
			String multicastAddress = xlCacheProps.getMulticastAddress();
			String jgroupconf = xlCacheProps.getMulticastConfig();
			// A built-in stack is used only when no multicast config is given; it inserts the
			// configured multicast address and fixes the port at 45566.
			if (jgroupconf == null) {
				jgroupconf = new StringBuilder()
				.append("UDP(mcast_addr=").append(multicastAddress).append(";")
				.append("mcast_port=45566;")
				.append("bind_addr=BIND_ADDRESS;")
				.append("ip_ttl=32;mcast_send_buf_size=150000;mcast_recv_buf_size=80000;loopback=true):")
				.append("PING(timeout=2000;num_initial_members=3):")
				.append("MERGE2(min_interval=5000;max_interval=10000):")
				.append("FD(shun=true):FD_SOCK:VERIFY_SUSPECT(timeout=1500):")
				.append("pbcast.NAKACK(gc_lag=50;retransmit_timeout=300,600,1200,2400,4800;max_xmit_size=8192):")
				.append("UNICAST(timeout=300,600,1200,2400):pbcast.STABLE(desired_avg_gossip=20000):")
				.append("FRAG(frag_size=8096;down_thread=false;up_thread=false):")
				.append("pbcast.GMS(join_timeout=5000;join_retry_timeout=2000;shun=true;print_local_addr=true)").toString();

			}
			// The bind address comes from this system property, then the local host address, then
			// "localhost".
			String multicastBindAddress = System.getProperty("multicast.bind.address");
			if ((multicastBindAddress != null) && !multicastBindAddress.trim().isEmpty()) {
				jgroupconf = jgroupconf.replace("bind_addr=BIND_ADDRESS", "bind_addr="+multicastBindAddress);
			} else {
				try {
					jgroupconf = jgroupconf.replace("bind_addr=BIND_ADDRESS", "bind_addr=" + InetAddress.getLocalHost().getHostAddress());
				} catch (UnknownHostException e) {
					Log.LOGGER.log(Level.INFO, "IAM-0073004", e);
					jgroupconf = jgroupconf.replace("bind_addr=BIND_ADDRESS", "bind_addr=" + "localhost");
				}
			}
			Log.LOGGER.log(Level.INFO, "IAM-0073003", new Object[]{jgroupconf});
			
			p.put("cache.cluster.properties", jgroupconf);

		}
		// Entries from the configured property list are added last, so they override same-named
		// keys set above, such as cache.capacity.
		oracle.iam.platform.config.Properties props = xlCacheProps.getProperties();
		List<Property> list = props.getProperty();
		for (Property property : list) {
			p.put(property.getName(), property.getValue());
		}
		
		cache = new GeneralCacheAdministrator(p);			
	}
	
	@Override	
	public  void removeFromCache(String key){
		cache.flushEntry(key);
	}
	
	@Override
	public  void purgeCache(){
		// Marks every entry flushed as of the current time.
		cache.flushAll(new Date(System.currentTimeMillis()));
	}
	@Override
	public void purgeCacheCategory(String category) {
		cache.flushGroup(category);
	}

	@Override
	public void destroy() {
		cache.destroy();
	}

}
