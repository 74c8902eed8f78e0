/*
 * Holds the parsed configuration as a collection of distributions. Engine walks these in turn.
 */
package com.zentatec.tools.multidist.entity;

import java.util.Collection;
import java.util.HashSet;

/**
 * Maps the multidist.xml file.
 */
public class Conf {
	private Collection<Dist> distributions;

	/**
	 * Constructor.
	 */
	public Conf() {
		// The default HashSet gives no iteration order, so distributions are processed in an
		// unspecified order.
		this(new HashSet<Dist>());
	}

	/**
	 * Constructor.
	 * 
	 * @param distributions
	 */
	public Conf(final Collection<Dist> distributions) {
		// Stored by reference, so add and getDistributions share the caller's collection.
		this.distributions = distributions;
	}

	/**
	 * Adds a new distribution.
	 * 
	 * @param distribution
	 */
	public void add(final Dist distribution) {
		distributions.add(distribution);
	}

	/**
	 * Returns a collection with all existing distributions.
	 * 
	 * @return The collection.
	 */
	public Collection<Dist> getDistributions() {
		return distributions;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("Conf") //
				.append(" { distributions=").append(distributions) //
				.append(" }") //
				.toString();
	}

}
