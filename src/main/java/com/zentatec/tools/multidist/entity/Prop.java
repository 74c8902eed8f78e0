/*
 * Holds one property of an archive, which is the file it lives in, relative to the unpacked
 * archive, the name to set there and the new value. The file's extension chooses the injector.
 */
package com.zentatec.tools.multidist.entity;

/**
 * Represents a property.
 */
public class Prop {

	/**
	 * Path of the file inside the archive, such as "conf/app.properties".
	 */
	private String location;
	/**
	 * A key for a .properties file, or an XPath expression for an .xml file.
	 */
	private String name;
	private String value;

	/**
	 * Constructor.
	 * 
	 * @param location
	 * @param name
	 * @param value
	 */
	public Prop(final String location, final String name, final String value) {
		this.location = location;
		this.name = name;
		this.value = value;
	}

	/**
	 * Returns the path of the file inside the archive.
	 * 
	 * @return The value.
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Returns the name of the property.
	 * 
	 * @return The value.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the value of the property.
	 * 
	 * @return The value.
	 */
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("Prop") //
				.append(" { location=").append(location) //
				.append("; name=").append(name) //
				.append("; value=").append(value) //
				.append(" }") //
				.toString();
	}

}
