package oracle.iam.platform.utils;

import java.util.logging.Logger;

/**
 * Holds this package's logger.
 */
public class Log {

	/**
	 * Named for the package; tests capture its records through a filter on it.
	 */
	public static final Logger LOGGER = Logger.getLogger(Log.class.getPackage().getName());

}
