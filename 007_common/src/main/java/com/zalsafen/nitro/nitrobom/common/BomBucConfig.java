/*
 * Loads and saves a configuration file for the application name given by the caller, with file
 * type 2. Every key it reads and every value it writes goes through a single BomShareConfig, so
 * this class adds only the storage location. setPropDirectory and getPropFilename both use the
 * PropertyHandler instance for the same name and type, so a directory set by one is seen by the
 * other.
 */
package com.zalsafen.nitro.nitrobom.common;

import com.zalsafen.nitro.common.ConfigFile;
import com.zalsafen.nitro.common.PropertyHandler;

import java.io.File;

public class BomBucConfig extends ConfigFile {
	
	private static final long serialVersionUID = 1L;
	
	protected BomShareConfig inner = null;
	
	
	/**
	 * The shared object is built with this instance as its owner, so its reads and writes go
	 * through this file.
	 */
	public BomBucConfig(String appname) {
		super(appname, 2);
		inner = new BomShareConfig(this);
	}
	
	/**
	 * A null name is rejected here, so the shared object never sees a null key. Any other key
	 * counts as handled only if the shared object knows it.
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
	 * Joins the directory and the file with the platform separator when a directory is set.
	 * Otherwise it returns the bare file name.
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
