/*
 * Holds one archive entry of the configuration, which is its path relative to the target folder
 * and the properties to inject into it before repacking.
 */
package com.zentatec.tools.multidist.entity;

import java.util.Collection;
import java.util.HashSet;

/**
 * Represents an archive.
 */
public class Arch {

	private Collection<Prop> properties;
	/**
	 * Engine uses this both under the target folder and under the scratch folder, so it must be a
	 * relative path.
	 */
	private String file;

	/**
	 * Constructor.
	 * 
	 * @param file
	 */
	public Arch(final String file) {
		// The default HashSet gives no iteration order, so properties are injected in an
		// unspecified order.
		this(file, new HashSet<Prop>());
	}

	/**
	 * Constructor.
	 * 
	 * @param file
	 * @param properties
	 */
	public Arch(final String file, final Collection<Prop> properties) {
		this.file = file;
		// The given collection is stored by reference, so add and getProperties work on the
		// caller's collection.
		this.properties = properties;
	}

	/**
	 * Adds a new property.
	 * 
	 * @param property
	 */
	public void add(final Prop property) {
		properties.add(property);
	}

	/**
	 * Returns the name and relative path of the archive.
	 * 
	 * @return The value.
	 */
	public String getFile() {
		return file;
	}

	/**
	 * Returns a collection containing the archive properties.
	 * 
	 * @return The value.
	 */
	public Collection<Prop> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("Arch") //
				.append(" { file=").append(file) //
				.append("; properties=").append(properties) //
				.append(" }") //
				.toString();
	}

}
