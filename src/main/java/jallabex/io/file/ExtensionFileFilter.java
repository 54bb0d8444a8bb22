package jallabex.io.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files ending in "." plus one extension, case
 * ignored.
 */
public class ExtensionFileFilter extends FileFilter {
	private String description;
	private String extension;

	public ExtensionFileFilter(String description, String extension) {
		this.description = description;
		this.extension = "." + extension.toLowerCase();
	}

	@Override
	public boolean accept(File file) {
		// Folders are kept so the chooser can move between them.
		return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
