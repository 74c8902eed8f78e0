/*
 * Unpacks and extracts small jars made in a temporary folder.
 */
package com.zentatec.tools.multidist.instruments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentatec.tools.multidist.EngineTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of {@link ArchiveTool}.
 */
public class ArchiveToolTest {

	/**
	 * A fresh folder per test, deleted after it.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unpackRefusesEntriesOutsideTheDestination() throws IOException {
		// The name "../x" would resolve outside out, to the folder root. unpack must throw an
		// IOException naming the entry and write nothing there.
		final File jar = folder.newFile("evil.jar");
		EngineTest.writeJar(jar, "../x", "x");
		try {
			new ArchiveTool().unpack(jar.getPath(), folder.getRoot() + "/out");
			fail();
		} catch (final IOException e) {
			assertTrue(e.getMessage().contains("../x"));
		}
		assertFalse(new File(folder.getRoot(), "x").exists());
	}

	@Test
	public void extractCopiesOnlyTheNamedEntries() throws IOException {
		// Three entries plus the manifest, so the test can check that only the requested entries
		// come out.
		final File jar = folder.newFile("app.jar");
		EngineTest.writeJar(jar, "a/one.txt", "1", "a/two.txt", "2", "b.txt",
				"3");
		final File out = folder.newFolder("out");
		new ArchiveTool().extract(jar.getPath(), out.getPath(),
				Arrays.asList("a/two.txt", "b.txt"));
		// Exactly a and b.txt are expected. That means parent folders are created, the manifest is
		// not copied, and a/one.txt is left out.
		assertEquals(2, out.list().length);
		assertArrayEquals(new String[] { "two.txt" },
				new File(out, "a").list());
		assertEquals("2", Files.readString(new File(out, "a/two.txt").toPath()));
		assertEquals("3", Files.readString(new File(out, "b.txt").toPath()));
		// A name that is not in the jar must raise an IOException naming it.
		try {
			new ArchiveTool().extract(jar.getPath(), out.getPath(),
					Arrays.asList("none.txt"));
			fail();
		} catch (final IOException e) {
			assertTrue(e.getMessage().contains("none.txt"));
		}
	}

	@Test
	public void packNamesEntriesFromAFolderEndingInASlash() throws IOException {
		// A folder with a manifest and one nested file stands in for an unpacked jar.
		final File dir = folder.newFolder("app");
		new File(dir, "META-INF").mkdir();
		Files.writeString(new File(dir, "META-INF/MANIFEST.MF").toPath(),
				"Manifest-Version: 1.0\n");
		new File(dir, "conf").mkdir();
		Files.writeString(new File(dir, "conf/a.txt").toPath(), "a");
		final File jar = new File(folder.getRoot(), "out/app.jar");
		// The source path ends in "/" and the out folder does not exist yet. Entry names are
		// expected relative to the folder, such as conf/a.txt.
		new ArchiveTool().pack(dir.getPath() + "/", jar.getPath());
		try (final JarFile jarFile = new JarFile(jar)) {
			assertEquals("a", new String(jarFile.getInputStream(
					jarFile.getEntry("conf/a.txt")).readAllBytes()));
		}
	}

}
