/*
 * Runs Engine with a fixed configuration file and target folder relative to the working directory.
 */
package com.zentatec.tools.multidist;

/**
 * Simple class that executes {@link Engine} with hard-coded parameters.
 * 
 */
public class HardcodedMain {
	public static void main(String[] args) {
		final Engine engine = new Engine();
		engine.setConfigFile("MultiDist/multidist.xml");
		engine.setTargetDir("MultiDist/data");
		engine.execute();
	}
}
