/*
 * Bound by JAXB through its fields; Platform.getConfiguration returns it with cacheConfig filled
 * from the XML.
 */
package oracle.iam.platform.utils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.iam.platform.config.CacheConfig;

/**
 * The root of platform-config.xml.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Configuration {

	/**
	 * Null when the XML has no cacheConfig element.
	 */
	private CacheConfig cacheConfig;

	public CacheConfig getCacheConfig() {
		return cacheConfig;
	}

}
