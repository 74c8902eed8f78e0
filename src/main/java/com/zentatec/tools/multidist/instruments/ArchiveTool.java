/*
 * Unpacks jar archives into folders, packs folders back into jars, and copies selected entries out
 * of a jar. Each unpacked entry is mapped to a file through entryFile, which rejects any entry
 * whose canonical path falls outside the destination folder. Packing reads the folder's META-INF
 * manifest first and then walks the tree recursively. Entry names are relative to the folder that
 * was passed in, which is kept in parentDir for the whole pack call.
 */
package com.zentatec.tools.multidist.instruments;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Contains functions used for packing and unpacking archives.
 * 
 */
public class ArchiveTool {

	/**
	 * Chunk size in bytes for every stream copy in this class.
	 */
	private static final int bufferSize = 4096;
	private static final String MANIFEST = "MANIFEST.MF";

	/**
	 * Root of the folder being packed, set by pack(String, String) and read by getCorrectPath, so
	 * each pack call overwrites it.
	 */
	private String parentDir;

	/**
	 * Creates a new archive given its content.
	 * 
	 * @param location
	 *            The folder where the archive contents reside.
	 * @param dest
	 *            The full path (path + archive name) of the new archive.
	 * @throws IOException
	 */
	public void pack(final String location, final String dest)
			throws IOException {
		parentDir = new File(location).getPath();

		// Make sure destination parent directory exists.
		new File(dest).getAbsoluteFile().getParentFile().mkdirs();

		// Obtain manifest.
		final InputStream is = new FileInputStream( //
				location + "/" + "META-INF" + "/" + MANIFEST);
		// The manifest must exist, or FileInputStream throws before any output is created.
		final Manifest manifest = new Manifest(is);
		is.close();

		// Pack.
		final JarOutputStream os = new JarOutputStream( //
				new BufferedOutputStream(new FileOutputStream(dest)), manifest);
		// The JarOutputStream constructor has already written the manifest entry, so the recursion
		// skips the manifest file.
		pack(location, os);
		os.close();
	}

	/**
	 * Method used for recursion. See {@link #pack(String, String)}.
	 * 
	 * @param location
	 * @param os
	 * @throws IOException
	 */
	private void pack(final String location, final JarOutputStream os)
			throws IOException {
		final File loc = new File(location);
		final File[] fs = loc.listFiles();

		int count;
		for (final File f : fs) {

			// Skips any file whose path ends with MANIFEST.MF, at any depth.
			if (f.getAbsolutePath().endsWith(MANIFEST)) {
				continue;
			}

			final JarEntry je = new JarEntry(getCorrectPath(f));

			// putNextEntry closes any entry still open, so a directory entry is closed before its
			// children are written by the recursion.
			os.putNextEntry(je);

			if (f.isFile()) {
				final BufferedInputStream bis = new BufferedInputStream( //
						new FileInputStream(f));
				final byte[] buffer = new byte[bufferSize];

				while ((count = bis.read(buffer, 0, bufferSize)) != -1) {
					os.write(buffer, 0, count);
				}

				bis.close();
			} else {
				// After the recursion, closeEntry below closes the last child entry, or does
				// nothing if none is open.
				pack(f.getPath(), os);
			}

			os.closeEntry();
		}
	}

	/**
	 * Returns the relative path of a file.
	 * 
	 * @param f
	 * @return The path.
	 */
	private String getCorrectPath(final File f) {
		// Compute relative path.
		String path = f.getPath().substring(parentDir.length() + 1);

		// Correct back slashes.
		path = path.replaceAll("\\\\", "/");

		// Directories must end with forward slash.
		if (f.isDirectory() && !path.endsWith("/")) {
			// Example: with parentDir "tmp/app.jar" and file "tmp/app.jar/com/x", the name becomes
			// "com/x/" for a directory.
			path += "/";
		}

		return path;
	}

	/**
	 * Unpacks a jar file.
	 * 
	 * @param source
	 *            The full path (path + jar name) of the jar file to unpack.
	 * @param dest
	 *            The folder where the jar file contents will be unpacked.
	 * @throws IOException
	 */
	public void unpack(final String source, String dest) throws IOException {
		if (!(dest.endsWith("\\") || dest.endsWith("/"))) {
			// The trailing slash lets entry names be appended directly, as in "tmp/app.jar/" +
			// "META-INF/MANIFEST.MF".
			dest += '/';
		}

		final ZipInputStream zis = new ZipInputStream(
				new BufferedInputStream(new FileInputStream(source)));

		ZipEntry ze;
		int count;
		final byte[] buffer = new byte[bufferSize];
		for (ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
			File file = entryFile(dest, ze.getName());

			if (ze.isDirectory()) {
				file.mkdirs();
			} else {
				// Archives may lack explicit directory entries.
				file.getParentFile().mkdirs();
				// Returns false if the file exists; the FileOutputStream below truncates it either
				// way.
				file.createNewFile();

				final BufferedOutputStream fos = new BufferedOutputStream( //
						new FileOutputStream(file));
				// The stream reports -1 at the end of the current entry, not the whole archive, so
				// each file receives only its own bytes.
				while ((count = zis.read(buffer, 0, bufferSize)) > -1) {
					fos.write(buffer, 0, count);
				}
				fos.close();
			}

			zis.closeEntry();
		}
		zis.close();
	}

	/**
	 * Extracts particular entries inside a jar file and copies them to a
	 * specific location.
	 * 
	 * @param sourceJar
	 * @param dest
	 * @param entries
	 * @throws IOException
	 */
	public void extract(final String sourceJar, String dest,
			final Collection<String> entries) throws IOException {
		if (!(dest.endsWith("\\") || dest.endsWith("/"))) {
			dest += '/';
		}

		final ZipFile zipFile = new ZipFile(sourceJar);

		// Each string is looked up as an exact entry name in the jar.
		for (final String entry : entries) {
			final ZipEntry ze = zipFile.getEntry(entry);
			if (ze == null) {
				zipFile.close();
				throw new IOException("Entry not found in " + sourceJar + ": "
						+ entry);
			}

			final File toCreate = entryFile(dest, ze.getName());

			if (ze.isDirectory()) {
				toCreate.mkdirs();
				continue;
			}

			toCreate.getParentFile().mkdirs();
			toCreate.createNewFile();
			final BufferedInputStream bis = new BufferedInputStream( //
					zipFile.getInputStream(ze));
			final BufferedOutputStream bos = new BufferedOutputStream( //
					new FileOutputStream(toCreate));

			int count;
			final byte[] buffer = new byte[bufferSize];
			while ((count = bis.read(buffer, 0, bufferSize)) > -1) {
				bos.write(buffer, 0, count);
			}

			bos.close();
			bis.close();
		}
		zipFile.close();
	}

	/**
	 * Returns the file for an archive entry, making sure it lies inside the
	 * given destination folder.
	 * 
	 * @param dest
	 * @param name
	 * @return The file.
	 * @throws IOException
	 */
	private File entryFile(final String dest, final String name)
			throws IOException {
		final File file = new File(dest + name);
		final String basePath = new File(dest).getCanonicalPath();
		final String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		final String filePath = file.getCanonicalPath();
		// The separator in prefix stops a sibling such as "tmp/xy" from passing as inside "tmp/x".
		// A name like "../y" resolves outside the destination and raises an IOException.
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new IOException("Archive entry outside of " + dest + ": "
					+ name);
		}
		return file;
	}

}
