package com.pririnia.rabbit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the logger shared by the rabbit package.
 */

public class Discovery {
/**
 * Logger used by every class in this package, including DBConnection.
 */
public static final Log logger = LogFactory.getLog(Discovery.class);

}
