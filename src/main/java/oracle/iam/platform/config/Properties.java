/*
 * Holds the property entries of a properties element, and stays empty when none are read.
 */
package oracle.iam.platform.config;

import java.util.ArrayList;
import java.util.List;

public class Properties {

	private List<Property> property = new ArrayList<Property>();

	public List<Property> getProperty() {
		return property;
	}

}
