/*
 * Loads and saves a configuration file of type 1 under the application's fixed configuration name,
 * BomConfig.CONFIG_APPNAME. All key handling goes through a single BomShareConfig. The
 * PropertyHandler instance found for that name and type holds the directory, which
 * setPropDirectory sets and getPropFilename reads.
 */
package com.zalsafen.nitro.nitrobom.common;

import com.zalsafen.nitro.common.ConfigFile;
import com.zalsafen.nitro.common.PropertyHandler;

import java.io.File;

public class BomSupConfig extends ConfigFile {
	
	private static final long serialVersionUID = 1L;
	
	protected BomShareConfig inner = null;
	
	
	public BomSupConfig() {
		super(BomConfig.CONFIG_APPNAME, 1);
		inner = new BomShareConfig(this);
	}
	
	/**
	 * A null name is rejected before the shared object sees it. Any other key is accepted only if
	 * the shared object accepts it.
	 */
	protected boolean setValue(String name, String value) {
		if (name == null) {
			return false;
		} else {
			if (inner.setValue(name, value)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	protected void writeValues() {
		inner.writeValues();
	}
	
	public void setPropDirectory(String dirname) {
		PropertyHandler prop = PropertyHandler.getInstance(getAppname(), getFiletype());
		prop.setDirname(dirname);
	}
	
	/**
	 * Returns the directory, the separator and the file name when a directory is set, and
	 * otherwise the bare file name.
	 */
	public String getPropFilename() {
		PropertyHandler prop = PropertyHandler.getInstance(getAppname(), getFiletype());
		if (prop.getDirname() != null) {
			return prop.getDirname() + File.separator + prop.getFile();
		} else {
			return prop.getFile();
		}
	}

	public BomShareConfig getInner() {
		return inner;
	}

	public void setInner(BomShareConfig inner) {
		this.inner = inner;
	}
}
