/*
 * Runs the three starts of the tool on a small jar made in a temporary folder: Engine as a task in
 * a build file that Ant itself configures, and Main and HardcodedMain in child JVMs.
 */
package com.zentatec.tools.multidist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of {@link Engine}, {@link Main} and {@link HardcodedMain}.
 */
public class EngineTest {

	/**
	 * TemporaryFolder gives each test a fresh folder and deletes it after the test, so no test
	 * sees another's jars or configuration.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a jar with a manifest and the given entries, as name and content pairs.
	 */
	public static void writeJar(final File jar, final String... entries)
			throws IOException {
		// The JarOutputStream constructor writes this manifest as the jar's first entry, before
		// any entry from the loop. Manifest-Version is set so the written manifest carries its
		// version header.
		final Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		try (JarOutputStream os = new JarOutputStream(
				new FileOutputStream(jar), manifest)) {
			// The varargs are read as pairs: an even index holds an entry name and the next index
			// holds its content. For example ("a", "1", "b", "2") gives two entries. An odd count
			// fails with ArrayIndexOutOfBoundsException on the last name.
			for (int i = 0; i < entries.length; i += 2) {
				os.putNextEntry(new JarEntry(entries[i]));
				// There is no closeEntry call; the next putNextEntry, or closing the stream,
				// closes the current entry.
				os.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * Writes a configuration where each distribution sets "edition" in conf/app.properties of
	 * app.jar to its own type, and a jar with that file into data.
	 */
	private File example(final File root, final String... types)
			throws IOException {
		// Version "2" is the configuration version that XmlParserTest shows being parsed.
		final StringBuilder xml = new StringBuilder(
				"<configuration version=\"2\">");
		// For the types "free" and "pro" this adds two distribution elements. Each one holds the
		// archive app.jar with one property that sets edition to its own type.
		for (final String type : types) {
			xml.append("<distribution type=\"").append(type)
					.append("\"><archive file=\"app.jar\"><property>")
					.append("<location>conf/app.properties</location>")
					.append("<name>edition</name><value>").append(type)
					.append("</value></property></archive></distribution>");
		}
		final File conf = new File(root, "multidist.xml");
		Files.writeString(conf.toPath(), xml.append("</configuration>"));
		// The jar is placed in data, which the tests pass as the target directory. The archive
		// path "app.jar" in the configuration is relative to that directory.
		new File(root, "data").mkdirs();
		writeJar(new File(root, "data/app.jar"), "conf/app.properties",
				"edition=community\n");
		return conf;
	}

	/**
	 * If the entry is missing, getEntry returns null and getInputStream then throws, which fails
	 * the calling test.
	 */
	private String read(final File jar, final String entry)
			throws IOException {
		try (JarFile file = new JarFile(jar)) {
			return new String(file.getInputStream(file.getEntry(entry))
					.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The paths are built from root so they are absolute and do not depend on Ant's basedir. Ant
	 * maps the configFile and targetDir attributes onto the setters of the class bound by taskdef.
	 */
	private Project antProject(final File root) throws IOException {
		final File build = new File(root, "build.xml");
		Files.writeString(build.toPath(), "<project default=\"repack\">"
				+ "<taskdef name=\"multidist\" classname=\""
				+ Engine.class.getName() + "\"/><target name=\"repack\">"
				+ "<multidist configFile=\"" + root + "/multidist.xml\""
				+ " targetDir=\"" + root + "/data\"/></target></project>");
		final Project project = new Project();
		// init must run before configureProject because it loads the built-in tasks, taskdef among
		// them.
		project.init();
		ProjectHelper.configureProject(project, build);
		return project;
	}

	@Test
	public void antTaskRepacksEachDistribution() throws IOException {
		final File root = folder.getRoot();
		example(root, "free", "pro");
		antProject(root).executeTarget("repack");

		// Each distribution is expected to get its own repacked copy under data/<type>/app.jar.
		for (final String type : new String[] { "free", "pro" }) {
			final File jar = new File(root, "data/" + type + "/app.jar");
			assertEquals("edition=" + type + "\n",
					read(jar, "conf/app.properties"));
			// JarInputStream finds the manifest only when it comes first.
			try (JarInputStream is = new JarInputStream(
					new FileInputStream(jar))) {
				assertNotNull(is.getManifest());
			}
		}
		// The source jar is expected to keep its original value after the repack.
		assertEquals("edition=community\n",
				read(new File(root, "data/app.jar"), "conf/app.properties"));
		// "tmp" is resolved against the test JVM's working directory, not the temporary folder.
		// The task is expected to leave no tmp folder behind.
		assertFalse(new File("tmp").exists());
	}

	@Test
	public void antTaskRefusesAnExistingTmp() throws IOException {
		final File root = folder.getRoot();
		example(root, "free");
		// A pre-existing tmp in the working directory must make the task fail before it writes any
		// output. The finally block removes tmp so later tests are not blocked.
		final File tmp = new File("tmp");
		assertTrue(tmp.mkdir());
		try {
			antProject(root).executeTarget("repack");
			fail();
		} catch (final BuildException e) {
			assertTrue(e.getMessage().contains("already exists"));
			assertFalse(new File(root, "data/free").exists());
		} finally {
			tmp.delete();
		}
	}

	/**
	 * Runs java with the same JDK and classpath as the test JVM, so the child can load Main and
	 * HardcodedMain. The working directory is dir. It waits for exit so that exitValue can be
	 * read.
	 */
	private Process start(final File dir, final String... args)
			throws IOException, InterruptedException {
		final String[] command = new String[args.length + 3];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, command, 3, args.length);
		final Process process = new ProcessBuilder(command).directory(dir)
				.start();
		process.waitFor();
		return process;
	}

	@Test
	public void mainRepacksOrPrintsUsage() throws Exception {
		final File root = folder.getRoot();
		final File conf = example(root, "free");
		// Main takes two arguments: the configuration file and the target directory.
		Process process = start(root, Main.class.getName(),
				conf.getPath(), root + "/data");
		assertEquals(0, process.exitValue());
		assertEquals("edition=free\n",
				read(new File(root, "data/free/app.jar"), "conf/app.properties"));

		// With only one argument, the test expects exit code 13 and the usage text on standard
		// error.
		process = start(root, Main.class.getName(), conf.getPath());
		assertEquals(13, process.exitValue());
		assertTrue(new String(process.getErrorStream().readAllBytes())
				.contains("Usage: <program_name> <config_file> <target_dir>"));
	}

	@Test
	public void hardcodedMainRepacksMultiDistInWorkingDirectory()
			throws Exception {
		// HardcodedMain gets no arguments. It is expected to use MultiDist/multidist.xml and
		// MultiDist/data under its working directory, which is the folder root.
		final File root = folder.newFolder("MultiDist");
		example(root, "pro");
		assertEquals(0, start(folder.getRoot(), HardcodedMain.class.getName())
				.exitValue());
		assertEquals("edition=pro\n",
				read(new File(root, "data/pro/app.jar"), "conf/app.properties"));
	}

}
