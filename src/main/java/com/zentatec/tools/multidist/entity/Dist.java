/*
 * Holds one distribution, which is a type and the archives to repack for it. Engine uses the type
 * as the name of the subfolder that receives the repacked archives.
 */
package com.zentatec.tools.multidist.entity;

import java.util.Collection;
import java.util.HashSet;

/**
 * Represents a distribution. It holds a collection with the archives that will
 * be part of this distribution.
 */
public class Dist {

	private Collection<Arch> archives;
	/**
	 * Becomes a folder name in the output path, so it should be a valid path segment.
	 */
	private String type;

	/**
	 * Constructor.
	 * 
	 * @param type
	 */
	public Dist(final String type) {
		// The default HashSet gives no iteration order for archives.
		this(type, new HashSet<Arch>());
	}

	/**
	 * Constructor.
	 * 
	 * @param type
	 * @param archives
	 */
	public Dist(final String type, final Collection<Arch> archives) {
		this.type = type;
		// Stored by reference, so add and getArchives share the caller's collection.
		this.archives = archives;
	}

	/**
	 * Adds a new archive.
	 * 
	 * @param arch
	 */
	public void add(final Arch arch) {
		archives.add(arch);
	}

	/**
	 * Returns the type of this distribution.
	 * 
	 * @return The value.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Returns a collection with all existing archives.
	 * 
	 * @return The collection.
	 */
	public Collection<Arch> getArchives() {
		return archives;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("Dist") //
				.append(" { type=").append(type) //
				.append("; archives=").append(archives) //
				.append(" }") //
				.toString();
	}

}
