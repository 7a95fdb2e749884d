package oracle.iam.platform.config;

public class CacheConfig {

	/**
	 * Elements missing from the XML leave these at Java defaults: null, 0 and false.
	 */
	private XLCacheProviderProps xlCacheProviderProps;
	/**
	 * Seconds until an entry put without its own expiry goes stale.
	 */
	private int expirationTime;
	private boolean clustered;

	public XLCacheProviderProps getXLCacheProviderProps() {
		return xlCacheProviderProps;
	}

	public int getExpirationTime() {
		return expirationTime;
	}

	public boolean isClustered() {
		return clustered;
	}

}
