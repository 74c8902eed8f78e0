/*
 * Injects properties into files in a temporary folder through the injectors that InjectorFactory
 * chooses.
 */
package com.zentatec.tools.multidist.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentatec.tools.multidist.entity.Prop;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of {@link InjectorFactory}, {@link PropertiesInjector} and {@link XmlInjector}.
 */
public class InjectorTest {

	/**
	 * A fresh folder per test, so the files written by inject never collide.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes content in ISO-8859-1 and runs each name and value pair through the injector chosen
	 * by the location's extension, with the folder root as base directory. It then reads the file
	 * back. Each pair is a separate inject call, so the file is rewritten once per property.
	 */
	private String inject(final String location, final String content,
			final String... namesAndValues) throws IOException {
		final File file = new File(folder.getRoot(), location);
		Files.writeString(file.toPath(), content, StandardCharsets.ISO_8859_1);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			InjectorFactory.getInjector(location).inject(
					folder.getRoot().getPath(),
					new Prop(location, namesAndValues[i], namesAndValues[i + 1]));
		}
		return Files.readString(file.toPath(), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void setsKeysInPropertiesFiles() throws IOException {
		// Every key is expected as name=value, whether it used "=", ":", a space or leading
		// blanks. The comment line and db.urlOld stay as they were, so keys must match whole, not
		// by prefix.
		assertEquals("a=1\nb=2\nc=3\ndb.urlOld=old\n# a=0\ndb.url=new\n",
				inject("app.properties",
						"a=0\n  b: 0\nc 0\ndb.urlOld=old\n# a=0\n db.url = x\n",
						"a", "1", "b", "2", "c", "3", "db.url", "new"));
	}

	@Test
	public void setsTextAttributesAndEmptyElementsInXmlFiles()
			throws IOException {
		// The file is written in the encoding that it declares.
		final String xml = inject("s.xml",
				"<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
						+ "<s><t>old</t><u v=\"old\"/><e/></s>", //
				"/s/t/text()", "\u00e9", "/s/u/@v", "V", "/s/e/text()", "E");
		// Only the end is compared because the XML declaration may be rewritten. The xml string is
		// shown if the assertion fails.
		assertTrue(xml,
				xml.endsWith("<s><t>\u00e9</t><u v=\"V\"/><e>E</e></s>"));
	}

	@Test
	public void refusesOtherExtensions() {
		try {
			// An extension other than .properties or .xml must be refused with a message that
			// names the location.
			InjectorFactory.getInjector("conf/app.yaml");
			fail();
		} catch (final RuntimeException e) {
			assertTrue(e.getMessage().contains("conf/app.yaml"));
		}
	}

}
