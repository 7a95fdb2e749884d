/**
 * Makes JAXB bind the classes in this package through their fields, not their getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package oracle.iam.platform.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
