/*
 * Parses small configurations written to a temporary folder.
 */
package com.zentatec.tools.multidist.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentatec.tools.multidist.entity.Arch;
import com.zentatec.tools.multidist.entity.Conf;
import com.zentatec.tools.multidist.entity.Dist;
import com.zentatec.tools.multidist.entity.Prop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of {@link XmlParser}.
 */
public class XmlParserTest {

	/**
	 * A fresh folder per test, deleted after it.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * newFile picks a new unique name on each call, so several parses in one test do not overwrite
	 * each other.
	 */
	private Conf parse(final String xml) throws Exception {
		final File file = folder.newFile();
		Files.writeString(file.toPath(), xml);
		return new XmlParser().parse(file.getPath());
	}

	/**
	 * Passes only on a ParseException whose message contains the text. fail(xml) reports the input
	 * that got through, and any other exception propagates and fails the test.
	 */
	private void assertRefused(final String xml, final String message)
			throws Exception {
		try {
			parse(xml);
			fail(xml);
		} catch (final ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void parsesDistributionsArchivesAndProperties() throws Exception {
		// The &amp; entity is expected to be decoded to "&" in the value. The self-closing "free"
		// distribution should give an empty archive collection.
		final Conf conf = parse("<?xml version=\"1.0\"?>\n"
				+ "<configuration version=\"2\">\n"
				+ " <distribution type=\"pro\">\n"
				+ "  <archive file=\"lib/app.jar\">\n"
				+ "   <property>\n"
				+ "    <location>conf/app.properties</location>\n"
				+ "    <name>db.url</name>\n"
				+ "    <value>jdbc:x &amp; y</value>\n"
				+ "   </property>\n"
				+ "  </archive>\n"
				+ " </distribution>\n"
				+ " <distribution type=\"free\"/>\n"
				+ "</configuration>\n");
		assertEquals(2, conf.getDistributions().size());
		// The loop branches on the type, so the test does not rely on the order of the
		// distributions.
		for (final Dist dist : conf.getDistributions()) {
			if (dist.getType().equals("pro")) {
				final Arch arch = dist.getArchives().iterator().next();
				assertEquals("lib/app.jar", arch.getFile());
				final Prop prop = arch.getProperties().iterator().next();
				assertEquals("conf/app.properties", prop.getLocation());
				assertEquals("db.url", prop.getName());
				assertEquals("jdbc:x & y", prop.getValue());
			} else {
				assertEquals("free", dist.getType());
				assertTrue(dist.getArchives().isEmpty());
			}
		}
	}

	@Test
	public void refusesOtherVersionsAndUnexpectedContent() throws Exception {
		// A missing version attribute is read as version 1, which is refused.
		assertRefused("<configuration/>", "Unsupported version: 1");
		assertRefused("<configuration version=\"two\"/>",
				"Illegal version format: two");
		// The root element must be configuration, and archive may not sit directly under it.
		assertRefused("<config version=\"2\"/>", "Unexpected element: config");
		assertRefused("<configuration version=\"2\"><archive/></configuration>",
				"Unexpected element: archive");
		// For an empty file, the XML parser's own error text is expected inside the
		// ParseException.
		assertRefused("", "Premature end of file");
	}

	/**
	 * A missing file surfaces as FileNotFoundException, not as a ParseException.
	 */
	@Test(expected = FileNotFoundException.class)
	public void refusesAMissingFile() throws IOException, ParseException {
		new XmlParser().parse(new File(folder.getRoot(), "none.xml").getPath());
	}

}
