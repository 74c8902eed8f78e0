package com.zentatec.tools.multidist.inject;

import com.zentatec.tools.multidist.entity.Prop;

import java.io.IOException;

/**
 * Interface performing the injection of properties into configuration files.
 * These operations are performed in place.
 * 
 */
public interface Injector {

	/**
	 * Injects the given property into the file location it specifies.
	 * 
	 * @param dir
	 *            The directory the property location is relative to.
	 * @param prop
	 *            The property to inject.
	 * @throws IOException
	 */
	void inject(String dir, Prop prop) throws IOException;

}
