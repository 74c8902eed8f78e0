/*
 * Maps a property file's extension to one of two shared injector instances.
 */
package com.zentatec.tools.multidist.inject;

/**
 * Factory class used to get an {@link Injector} based on file type.
 * 
 */
public class InjectorFactory {

	private static Injector propertiesInjector = new PropertiesInjector();
	private static Injector xmlInjector = new XmlInjector();

	public static Injector getInjector(final String file) {
		Injector injector;

		// Takes the text after the last dot, so "conf/app.properties" gives "properties". A name
		// with no dot yields the whole name. The match is case-sensitive, so "app.XML" is
		// rejected.
		final String extension = file.substring(file.lastIndexOf('.') + 1);

		if (extension.equals("properties")) {
			injector = propertiesInjector;
		} else if (extension.equals("xml")) {
			injector = xmlInjector;
		} else {
			throw new RuntimeException(
					"No injector available for this file type: " + file);
		}

		return injector;
	}

}
