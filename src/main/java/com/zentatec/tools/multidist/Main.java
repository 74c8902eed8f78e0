/*
 * Runs Engine from the command line, taking the configuration file and then the target folder as
 * its two arguments.
 */
package com.zentatec.tools.multidist;

/**
 * Simple class that executes {@link Engine} with the specified parameters.
 * 
 */
public class Main {
	public static void main(final String[] args) {
		// Any other argument count prints usage and exits with status 13 before Engine is created.
		if (args.length != 2) {
			System.err.println("Wrong number of arguments." //
					+ System.getProperty("line.separator") //
					+ "Usage: <program_name> <config_file> <target_dir>" //
					+ System.getProperty("line.separator") //
					+ "Example: run MultiDist/multidist.xml MultiDist/data");
			System.exit(13);
		}

		final Engine engine = new Engine();
		engine.setConfigFile(args[0]);
		engine.setTargetDir(args[1]);
		engine.execute();
	}
}
