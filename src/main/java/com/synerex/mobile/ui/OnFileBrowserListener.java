/*
 * Callbacks a file browser calls when a file or a folder is tapped.
 */
package com.synerex.mobile.ui;

public interface OnFileBrowserListener {
	public void onFileItemClick(String filePath);
	public void onDirItemClick(String dirPath);
}
