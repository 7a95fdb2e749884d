package oracle.iam.platform.utils.cache;

import java.util.logging.Logger;

/**
 * Holds this package's logger.
 */
public class __ {

	public static final Logger LOGGER = Logger.getLogger(__.class.getPackage().getName());

}
