/*
 * Provider settings read from XML: a size, a multicast address or a full channel configuration,
 * and extra named properties.
 */
package oracle.iam.platform.config;

public class XLCacheProviderProps {

	private int size;
	private String multicastAddress;
	private String multicastConfig;
	private Properties properties;

	public int getSize() {
		return size;
	}

	public String getMulticastAddress() {
		return multicastAddress;
	}

	public String getMulticastConfig() {
		return multicastConfig;
	}

	public Properties getProperties() {
		return properties;
	}

}
