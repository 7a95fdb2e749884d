/*
 * One name and value pair from a property element.
 */
package oracle.iam.platform.config;

public class Property {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
