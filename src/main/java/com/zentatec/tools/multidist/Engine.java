/*
 * Repacks jar archives into one variant per distribution named in a configuration file parsed by
 * XmlParser. For each distribution and each of its archives, execute unpacks the archive into a
 * scratch "tmp" folder. An injector, chosen by the property file's extension, then rewrites each
 * listed property in place. The folder is then packed into a subfolder named after the
 * distribution type, beside the original archive. Both setters must run before execute, and any
 * failure is wrapped in a BuildException.
 */
package com.zentatec.tools.multidist;

import com.zentatec.tools.multidist.entity.Arch;
import com.zentatec.tools.multidist.entity.Dist;
import com.zentatec.tools.multidist.entity.Prop;
import com.zentatec.tools.multidist.inject.InjectorFactory;
import com.zentatec.tools.multidist.instruments.ArchiveTool;
import com.zentatec.tools.multidist.parse.XmlParser;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Main class of this tool. It is the entry point to the archive manipulation
 * process. It is meant to be run via ant.
 */
public class Engine extends Task {

	private String configFile;
	private String targetDir;

	public void setConfigFile(final String configFile) {
		this.configFile = configFile;
	}

	public void setTargetDir(String targetDir) {
		// Adds a trailing slash so execute can append archive paths directly, turning
		// "MultiDist/data" into "MultiDist/data/".
		if (!(targetDir.endsWith("\\") || targetDir.endsWith("/"))) {
			targetDir += '/';
		}
		this.targetDir = targetDir;
	}

	public void execute() throws BuildException {
		final String tempPath = "tmp";
		final File tempDir = new File(tempPath);

		// The cleanup below deletes tmp recursively, so an existing folder is never reused.
		if (tempDir.exists()) {
			throw new BuildException(tempDir.getAbsolutePath() //
					+ " already exists; can not continue.");
		}

		try {
			for (final Dist dist : new XmlParser().parse(configFile)
					.getDistributions()) {

				for (final Arch arch : dist.getArchives()) {
					// Example: with targetDir "MultiDist/data/", file "lib/app.jar" and type
					// "pro", this unpacks into "tmp/lib/app.jar" and packs to
					// "MultiDist/data/lib/pro/app.jar".
					final String tempArchPath = tempPath + '/' + arch.getFile();
					final String archPath = targetDir + arch.getFile();

					final ArchiveTool tool = new ArchiveTool();
					tool.unpack(archPath, tempArchPath);

					for (final Prop prop : arch.getProperties()) {
						InjectorFactory.getInjector(prop.getLocation()) //
								.inject(tempArchPath, prop);
					}

					final File archPathFile = new File(archPath);
					final String origParent = archPathFile.getParentFile()
							.getPath();
					tool.pack(tempArchPath, origParent + '/' + dist.getType()
							+ '/' + archPathFile.getName());

					// Clears the scratch folder after every archive so the next one starts from an
					// empty tree; the finally block repeats this when a step fails.
					deleteDirectory(tempDir);
				}
			}
		} catch (final Exception e) {
			throw new BuildException(e);
		} finally {
			deleteDirectory(tempDir);
		}
	}

	/**
	 * Deletes children depth first and then the path itself, so a plain file is removed directly.
	 */
	private void deleteDirectory(final File path) {
		if (path.exists() && path.isDirectory()) {
			final File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		path.delete();
	}

}
