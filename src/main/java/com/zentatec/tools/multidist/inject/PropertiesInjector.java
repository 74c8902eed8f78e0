/*
 * Rewrites a key=value file line by line into a file named "temp" in the working directory. It
 * then deletes the original and renames the temporary file over it.
 */
package com.zentatec.tools.multidist.inject;

import com.zentatec.tools.multidist.entity.Prop;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * See {@link Injector}.
 */
class PropertiesInjector implements Injector {

	/**
	 * See {@link Injector#inject(String, Prop)}.
	 */
	public void inject(String dir, final Prop prop) throws IOException {
		dir += '/' + prop.getLocation();
		final File file = new File(dir);
		final File temp = new File("temp");

		BufferedReader reader = null;
		PrintWriter writer = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			writer = new PrintWriter(temp);

			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				// Every line is written back trimmed, whether or not it matches.
				writer.println(processLine(s, prop));
			}
		} finally {
			if (reader != null) {
				reader.close();
			}

			if (writer != null) {
				writer.close();
			}
		}

		file.delete();
		temp.renameTo(file);
	}

	/**
	 * Returns the trimmed line, or a new assignment if the line defines the
	 * given property.
	 */
	private String processLine(final String s, final Prop prop) {
		final String line = s.trim();
		final String propName = prop.getName().trim();
		String processed;

		// A line matches only when the name is followed by '=', ':' or a space. Example: with name
		// "db.url", the line "  db.url = x" becomes "db.url=" plus the new value. Both
		// "db.urlOld=x" and a bare "db.url" stay unchanged.
		if (line.startsWith(propName)) {
			final int index = propName.length();
			if ((line.startsWith("=", index)) || (line.startsWith(":", index))
					|| (line.startsWith(" ", index))) {
				processed = prop.getName() + '=' + prop.getValue();
			} else {
				processed = line;
			}
		} else {
			processed = line;
		}

		return processed;
	}

}
