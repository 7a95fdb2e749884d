package oracle.iam.platform.utils.cache;

/**
 * A cache of keyed objects in categories, each with its expiry in seconds.
 */
public interface XLCacheProvider {

	void initialize();

	/**
	 * In the tested provider, -1 never expires and 0 is stale at once.
	 */
	void putIntoCache(String key, Object obj, String category, int expireTime);

	void putIntoCache(String key, Object obj, String[] category, int expireTime);

	/**
	 * Null for a missing or expired key.
	 */
	Object getFromCache(String key);

	void cancelUpdate(String key, String category, int expiryTime);

	void removeFromCache(String key);

	void purgeCache();

	void purgeCacheCategory(String category);

	void destroy();

}
