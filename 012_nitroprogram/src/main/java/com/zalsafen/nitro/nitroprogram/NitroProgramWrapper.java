/*
 * Exposes each INitroProgram operation by delegating to one NitroProgram instance, which getImpl
 * creates on first use and every later call reuses. The six model and program operations share the
 * same catch block. If the failure is an InvocationTargetException, the block walks the cause
 * chain past every nested InvocationTargetException and rethrows the first cause that is an
 * Exception. Any other failure is rethrown unchanged. The product-data, name, listener,
 * status-message and shell-provider methods forward straight to the same instance without that
 * handling.
 */
package com.zalsafen.nitro.nitroprogram;

import com.zalsafen.nitro.common.NitroStatusListener;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.nitroprogram.common.internal.INitroProgram;
import com.zalsafen.nitro.nitroprogram.internal.NitroProgram;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Vector;

/** 
 * Thin wrapper class for NitroProgram.
 *   
 */
public class NitroProgramWrapper implements INitroProgram {

	/**
	 * Holds the delegate once getImpl has created it, so operations and listener registrations all
	 * act on the same NitroProgram.
	 */
	NitroProgram impl = null;
	
	/**
     * Get the implementation instance
     * @return
     */
    public NitroProgram getImpl() {
    	// The delegate is created lazily here, so no NitroProgram exists until the first call that
    	// needs one.
    	if ( impl == null )
    		impl = new NitroProgram();
    	return impl;
    }

	/**
	 * Passes the output directory straight through; its failures reach the caller as the
	 * underlying cause rather than the reflection wrapper.
	 */
	public ProgramExportValues exportProgram(String outputDir) throws Exception {
    	try {
    		return getImpl().exportProgram(outputDir);
    	}
    	catch ( Exception e ) {
    		// unwrap the exception if necessary
    		if ( e instanceof InvocationTargetException ) {
    			Throwable e2 = e;
    			// For example, an InvocationTargetException wrapping another one that wraps an
    			// IOException ends with e2 set to the IOException; the loop stops at null if the
    			// chain runs out.
    			while ( e2 != null && e2 instanceof InvocationTargetException )
    				e2 = e2.getCause();
    			// If the innermost cause is null or an Error rather than an Exception, nothing is
    			// thrown here and control falls through to rethrow the original wrapper.
    			if ( e2 instanceof Exception )
    				throw (Exception) e2;
    		}
    		// Exceptions that did not come wrapped by reflection are rethrown as they were caught.
    		throw e;
    	}
	}

	/**
	 * Same unwrapping as exportProgram, applied to the import of filePath into outputDir.
	 */
	public boolean importProgram(String filePath, String outputDir) throws Exception {
    	try {
    		return getImpl().importProgram(filePath, outputDir);
    	}
    	catch ( Exception e ) {
    		// unwrap the exception if necessary
    		if ( e instanceof InvocationTargetException ) {
    			Throwable e2 = e;
    			while ( e2 != null && e2 instanceof InvocationTargetException )
    				e2 = e2.getCause();
    			if ( e2 instanceof Exception )
    				throw (Exception) e2;
    		}
    		throw e;
    	}
	}

	/**
	 * Same unwrapping; recursive is passed on unchanged as an int.
	 */
	@Override
	public ArrayList<String> getComponents(String modelName, String componentType, int recursive)
			throws Exception {
    	try {
    		return getImpl().getComponents(modelName, componentType, recursive);
    	}
    	catch ( Exception e ) {
    		// unwrap the exception if necessary
    		if ( e instanceof InvocationTargetException ) {
    			Throwable e2 = e;
    			while ( e2 != null && e2 instanceof InvocationTargetException )
    				e2 = e2.getCause();
    			if ( e2 instanceof Exception )
    				throw (Exception) e2;
    		}
    		throw e;
    	}
	}

	/**
	 * Same unwrapping; there is no result to return.
	 */
	@Override
	public void regenModel(String modelName) throws Exception {
    	try {
    		getImpl().regenModel(modelName);
    	}
    	catch ( Exception e ) {
    		// unwrap the exception if necessary
    		if ( e instanceof InvocationTargetException ) {
    			Throwable e2 = e;
    			while ( e2 != null && e2 instanceof InvocationTargetException )
    				e2 = e2.getCause();
    			if ( e2 instanceof Exception )
    				throw (Exception) e2;
    		}
    		throw e;
    	}
	}

	/**
	 * Same unwrapping; the rename list is handed to the delegate as given.
	 */
	@Override
	public boolean renameFeatures(String modelName, Vector<FeatureRenameData> names) throws Exception {
    	try {
    		return getImpl().renameFeatures(modelName, names);
    	}
    	catch ( Exception e ) {
    		// unwrap the exception if necessary
    		if ( e instanceof InvocationTargetException ) {
    			Throwable e2 = e;
    			while ( e2 != null && e2 instanceof InvocationTargetException )
    				e2 = e2.getCause();
    			if ( e2 instanceof Exception )
    				throw (Exception) e2;
    		}
    		throw e;
    	}
	}

	/**
	 * Same unwrapping; filters is passed on as a plain int.
	 */
	@Override
	public ArrayList<String> getSelectedDimensions(String modelName, int filters) throws Exception {
		try {
    		return getImpl().getSelectedDimensions(modelName, filters);
    	}
    	catch ( Exception e ) {
    		// unwrap the exception if necessary
    		if ( e instanceof InvocationTargetException ) {
    			Throwable e2 = e;
    			while ( e2 != null && e2 instanceof InvocationTargetException )
    				e2 = e2.getCause();
    			if ( e2 instanceof Exception )
    				throw (Exception) e2;
    		}
    		throw e;
    	}
	}

	/**
	 * There is no unwrapping here, so any runtime exception from the delegate reaches the caller
	 * as thrown.
	 */
	public ProductValues getProductData() {
		return getImpl().getProductData();
	}

	/**
	 * The listener is registered on the shared delegate, the same instance that performs the
	 * operations above.
	 */
	@Override
	public void addStatusListener(NitroStatusListener l) {
		getImpl().addStatusListener(l);
	}

	@Override
	public String getName() {
		return getImpl().getName();
	}

	@Override
	public void removeStatusListener(NitroStatusListener l) {
		getImpl().removeStatusListener(l);
	}

	@Override
	public void addDebugListener(NitroStatusListener l) {
		getImpl().addDebugListener(l);
	}

	@Override
	public void removeDebugListener(NitroStatusListener l) {
		getImpl().removeDebugListener(l);
	}

	@Override
	public void sendStatusMessage(NitroStatusMessage msg) {
		getImpl().sendStatusMessage(msg);
	}

	/**
	 * Because getImpl creates the delegate if needed, a provider set before any operation stays on
	 * the instance used by later calls.
	 */
	public void setJShellProvider(IJShellProvider provider) {
		getImpl().setJShellProvider(provider);
	}

}
