package oracle.iam.platform;

import java.io.File;

import javax.xml.bind.JAXB;

import oracle.iam.platform.utils.Configuration;

public class Platform {

	/**
	 * Reads the configuration from the file that the system property platform.config names, else
	 * from the platform-config.xml on the class path.
	 */
	public static Configuration getConfiguration() {
		String file = System.getProperty("platform.config");
		// A set property wins even if its file is missing; the class path is not tried then.
		if (file != null) {
			return JAXB.unmarshal(new File(file), Configuration.class);
		}
		return JAXB.unmarshal(Platform.class.getResource("/platform-config.xml"), Configuration.class);
	}

}
