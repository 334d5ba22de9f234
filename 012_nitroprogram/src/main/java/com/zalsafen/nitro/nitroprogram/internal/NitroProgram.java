/*
 * Drives a CAD session through seven handler interfaces to export a program file with its sorted
 * parameters and dimensions, import a program file, list components by id, regenerate, rename
 * features, and collect user-picked dimensions. Each public operation runs in the same order:
 * connect if no session is open (license check first), confirm the active model, call the
 * handlers, report progress and errors through the inherited send methods, and disconnect in
 * finally. The jlSession field is the state they share, so the handlers must be set through
 * setJShellProvider or the setters before any call. Usage counts go to a background thread that
 * forwards them to the license manager.
 */
package com.zalsafen.nitro.nitroprogram.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.lm.loaders.LicenseUtil;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.common.internal.NitroShared;
import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.BomChild;
import com.zalsafen.nitro.jlink.data.BomWalker;
import com.zalsafen.nitro.jlink.data.DimData;
import com.zalsafen.nitro.jlink.data.DimSelectData;
import com.zalsafen.nitro.jlink.data.ExportResults;
import com.zalsafen.nitro.jlink.data.FileOpenResults;
import com.zalsafen.nitro.jlink.data.GetPathsOutput;
import com.zalsafen.nitro.jlink.data.JLStatus;
import com.zalsafen.nitro.jlink.data.ParameterData;
import com.zalsafen.nitro.jlink.intf.IJLBom;
import com.zalsafen.nitro.jlink.intf.IJLConnection;
import com.zalsafen.nitro.jlink.intf.IJLDimension;
import com.zalsafen.nitro.jlink.intf.IJLFeature;
import com.zalsafen.nitro.jlink.intf.IJLFile;
import com.zalsafen.nitro.jlink.intf.IJLParameter;
import com.zalsafen.nitro.jlink.intf.IJLTransfer;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.nitroprogram.DimValue;
import com.zalsafen.nitro.nitroprogram.FeatureRenameData;
import com.zalsafen.nitro.nitroprogram.ParamValue;
import com.zalsafen.nitro.nitroprogram.ProgramExportValues;
import com.zalsafen.nitro.nitroprogram.common.internal.INitroProgram;
import com.zalsafen.nitro.rpc.JLIException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Every operation opens jlSession when it is null and sets it back to null after disconnecting in
 * its finally block, so each call normally gets its own session.
 */
public class NitroProgram extends NitroShared implements INitroProgram
{
	/**
	 * The handler fields stay null until setJShellProvider or the matching setter runs; the
	 * operations dereference them without checking.
	 */
	private IJLConnection connHandler = null;
	private IJLFile fileHandler = null;
	private IJLParameter paramHandler = null;
	private IJLTransfer transferHandler = null;
	private IJLDimension dimHandler = null;
	private IJLBom bomHandler = null;
	private IJLFeature featureHandler = null;

	/**
	 * Set only by connect(), from the session id returned by the connection handler, and cleared
	 * after each successful disconnect.
	 */
	private AbstractJLISession jlSession = null;
	
	/**
	 * Created and started lazily by the first logVariable call, then reused for later calls on
	 * this instance.
	 */
	private VariableLogger logThread = null;
	
	public NitroProgram()
	{
	}
	
	/**
	 * Returns null after reporting the cause when connection, model validation or the export
	 * itself fails, and rethrows anything unexpected. A null filename means the first file of the
	 * active model is exported.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ProgramExportValues exportProgram(String filename) throws Exception
	{
		// calculate the number of progress bar increments for a progress bar
		int maxSteps = calcProgressStepsForExport();
		
		sendWarning("Preparing to export Pro/PROGRAM... Please Wait.");
		
        try 
        {		        
    		sendSetMax(maxSteps);
			
			// connect() returns false only for an expired session and throws on license or
			// connection errors; the outer catch reports those and rethrows them.
			if (jlSession==null)
			{
	        	//*************************************************************
		        // ESTABLISH CONNECTION TO PRO/E AND GET ACTIVE FILE
				// Verify connection is up
				boolean ok = connect();
				if (ok==false)
					return null;
			}
			
			// check if the current session is still valid
			sendInfo("Connecting to Pro/E Session...", true);
			FileOpenResults filesPre = null;			
			
			try
			{
				// getActive also acts as the liveness check: any exception here is treated as a
				// dead connection and ends the call with null.
				filesPre = fileHandler.getActive(jlSession);
				// this is only present if no file is specified
				if (filename==null)
				{
					if (filesPre!=null && filesPre.hasFile())
					{
						// Only the first name is used when several files are active.
						filename = filesPre.getFilenames()[0];
					}
				}
			}
			catch(Exception e)
			{
				sendClear();
				sendError("Connection Problems Persist: "+e.getMessage());
				sendWarning("Please consider the following:");
				sendWarning(" --- Verify that Pro/E is running");
				sendWarning(" --- Restart the Application");
				return null;
			}
			
	        //*************************************************************
			// verify the filename specified
			if (filename == null)
			{
				sendError("No model found to export");
				return null;
			}
			
			// The error text treats names containing '<' as family table instances, so they are
			// rejected before any export call.
			if (filename.indexOf('<') >= 0)
			{
				sendError("Family Table instances cannot export program data");
				return null;
			}
			
			// The extension test is case-insensitive: "Bracket.PRT" passes, while "sheet.drw" is
			// rejected.
			if ((filename.toLowerCase().endsWith(".asm")==false) &&
					(filename.toLowerCase().endsWith(".prt")==false) &&
					(filename.toLowerCase().endsWith(".mfg")==false))
			{
				sendError("You may only export Assemblies, Parts, or Manufacturing Models");
				return null;
			}
			
			// The usage count is queued before the export runs, so an export that fails afterwards
			// is still counted.
			logVariable(VariableLogger.VAR_NPROGRAM_EXPORT);
			
	        //*************************************************************
			// Export program data			
			sendInfo("Exporting program from --> '"+filename+"'", true);
	        ExportResults export = null;
			try
			{		
				// A failed export ends the call. Parameter and dimension failures further down are
				// only reported, and the result is still returned.
				export = transferHandler.exportProgram(filename, jlSession);
			}
			catch (Exception e)
			{
				sendError("Error exporting program: "+getExceptionMessage(e));
				return null;
			}
			
	        // Return values    ************************************************
			if (export==null || export.getFilename()==null)
			{
				sendError("No program file returned.");
				return null;
			}			
			
			ProgramExportValues result = new ProgramExportValues();
			
			String fullFilename = export.getFilename();
			// When a directory comes back it is joined with the platform separator: dirname
			// "/work" and filename "out.txt" give "/work/out.txt" on Unix.
			if (export.getDirname()!=null)
				fullFilename = export.getDirname()+java.io.File.separator+fullFilename;
			
			result.setFilename(fullFilename);
			
	        //*************************************************************
			// Get parameter data
			sendInfo("Fetching parameters...", true);
			List<ParameterData> params = null;
			try
			{
				// On failure params stays null, the block below is skipped, and the result carries
				// no parameters.
				params = paramHandler.list(filename, null, null, null, false, jlSession);
			}
			catch (Exception e)
			{
				sendError("Error getting parameters: "+getExceptionMessage(e));
			}
			
			if (params != null && params.size()>0)
			{
		        // A null o1 sorts first; any other case is left to ParameterData.compareTo.
		        Collections.sort(params, new Comparator<ParameterData>() {
		            public int compare(ParameterData o1, ParameterData o2) {
		            	if (o1==null)
		            		return -1;
		                return o1.compareTo(o2);
		            }
		        });
			
				// count advances together with i, so the array is filled in sorted order with no
				// gaps.
				int paramCount = params.size();
				int count = 0;
				ParamValue[] paramValues = new ParamValue[paramCount];
				for (int i=0; i<paramCount; i++)
				{
					ParameterData param = params.get(i);
					ParamValue wsParam = new ParamValue();
					paramValues[count++] = wsParam;
					
					// type codes: 0=string, 1=double, 2=integer, 3=boolean, 4=note
					wsParam.setName(param.getName());
					// A type string outside these five leaves the type at ParamValue's default.
					// The numeric codes follow the mapping in the comment above.
					if ("BOOL".equals(param.getType()))
						wsParam.setType(3);
					else if ("DOUBLE".equals(param.getType()))
						wsParam.setType(1);
					else if ("INTEGER".equals(param.getType()))
						wsParam.setType(2);
					else if ("NOTE".equals(param.getType()))
						wsParam.setType(4);
					else if ("STRING".equals(param.getType()))
						wsParam.setType(0);
					wsParam.setDesignate(param.isDesignate());
					// Values are stored as their toString text; a null value leaves the ParamValue
					// value unset.
					if (param.getValue()!=null)
						wsParam.setValue(param.getValue().toString());
				}
				
				result.setParams(paramValues);
			}
			
	        //*************************************************************
			// Get dimensions
			sendInfo("Fetching dimensions...", true);
			List<DimData> dims = null;
			try
			{
				// Failure is reported but not fatal, the same as for parameters; the result then
				// has no dimensions.
				dims = dimHandler.list(filename,
										null,
										null,
										false,
										jlSession);
			}
			catch (Exception e)
			{
				sendError("Error getting dimensions: "+getExceptionMessage(e));
			}
			
			if (dims != null && dims.size() > 0)
			{
				// Same ordering rule as for parameters: a null o1 sorts first, and anything else
				// is decided by DimData.compareTo.
				Collections.sort(dims, new Comparator<DimData>() {
			            public int compare(DimData o1, DimData o2) {
			            	if (o1==null)
			            		return -1;
			                return o1.compareTo(o2);
			            }
			        });
			
				int dimCount = dims.size();
				int count = 0;
				DimValue[] dimValues = new DimValue[dimCount];
				for (int i=0; i<dimCount; i++)
				{
					DimValue dim = new DimValue();
					dimValues[count++] = dim;
					dim.setName(dims.get(i).getName());
					if (dims.get(i).getValue()!=null)
						dim.setValue(dims.get(i).getValue().toString());
				}
				
				result.setDims(dimValues);
			}

			// Moves the progress bar to 100 regardless of how many steps were actually sent.
			sendEnd("Successful Export!", 100);
			return result;
		} 
		catch (Exception e)
		{
			// Unexpected exceptions are reported and rethrown; the finally block still
			// disconnects.
			sendError("Error during export: "+e.getMessage());
			throw e;
		}
		finally 
		{
			//*************************************************************
			// Disconnect now
			if (jlSession != null)
			{
			    // If disconnect throws, jlSession keeps its value, so the next operation skips
			    // connect() and reuses that session.
			    try
			    {
				    connHandler.disconnect(jlSession);
				    // Clearing the field makes the next operation open a fresh session through
				    // connect().
				    jlSession = null;
			    }
			    catch (JLIException e)
			    {
			    	e.printStackTrace();
			    }
			}
		}
	}
	
	/**
	 * Loads programFile into the model only if filename names the active model. Returns false
	 * after reporting a connection, model-mismatch or import failure, true on success, and
	 * rethrows unexpected exceptions.
	 */
	@Override
	public boolean importProgram(String filename, String programFile) throws Exception
	{
		// calculate the number of progress bar increments for a progress bar
		int maxSteps = calcProgressStepsForImport();
		
		sendWarning("Preparing to import Pro/PROGRAM... Please Wait.");
		
		// Checked before connecting, so a missing name never opens a session.
		if (filename==null)
		{
			sendError("No model name specified for import");
			return false;
		}
		
        try
        {
    		sendSetMax(maxSteps);
			
			if (jlSession==null)
			{
	        	//*************************************************************
		        // ESTABLISH CONNECTION TO PRO/E AND GET ACTIVE FILE
				// Verify connection is up
				boolean ok = connect();
				if (ok==false)
					return false;
			}
			
			// check if the current session is still valid
			sendInfo("Connecting to Pro/E Session...", true);
			FileOpenResults filesPre = null;			
			
			try
			{
				boolean found = false;
				filesPre = fileHandler.getActive(jlSession);
				// Only the first active filename is compared, ignoring case: "BRACKET.ASM" matches
				// an active "bracket.asm".
				if (filesPre!=null && filesPre.hasFile() && filename.equalsIgnoreCase(filesPre.getFilenames()[0]))
				{
					found = true;
				}
				if (found==false)
				{
					sendError("Model '"+filename+"' is not the currently active model in Pro/E");
					return false;
				}
			}
			catch(Exception e)
			{
				sendClear();
				sendError("Connection Problems Persist: "+e.getMessage());
				sendWarning("Please consider the following:");
				sendWarning(" --- Verify that Pro/E is running");
				sendWarning(" --- Restart the Application");
				return false;
			}
			
			// As in export, the usage count is queued before the import runs.
			logVariable(VariableLogger.VAR_NPROGRAM_IMPORT);
			
	        //*************************************************************
			// Import program data
			File pf = new File(programFile);
			// A bare file name is taken relative to the working directory, so it has a parent
			// directory too.
			String dirname = pf.getAbsoluteFile().getParentFile().getAbsolutePath();
			// The path is split for the transfer call: a relative "progs/a.txt" becomes the
			// absolute working-directory path ending in "progs", plus "a.txt".
			String cadFilename = pf.getName();
			sendInfo("Importing program for --> '"+filename+"'", true);
			try
			{
				transferHandler.importProgram(dirname, cadFilename, null, jlSession);
			}
			catch (Exception e)
			{
				sendError("Error importing program: "+getExceptionMessage(e));
				return false;
			}

			// Progress is forced to 100 on success, as in export.
			sendEnd("Successful Import!", 100);
			return true;
		} 
		catch (Exception e)
		{
			sendError("Error during import: "+e.getMessage());
			throw e;
		}
		finally
		{
			//*************************************************************
			// Disconnect now
			if (jlSession != null)
			{
			    try
			    {
				    connHandler.disconnect(jlSession);
				    jlSession = null;
			    }
			    catch (JLIException e)
			    {
			    	e.printStackTrace();
			    }
			}
		}		
	}
	
	/**
	 * progressbarMax is handed to the walker as its searchId, the component id it matches. Returns
	 * the distinct filenames found, or null on failure or when nothing matches.
	 */
	@Override
	public ArrayList<String> getComponents(String filename, String programFile, int progressbarMax) throws Exception
	{		
		sendWarning("Getting component list... Please Wait.");
		
		if (filename==null)
		{
			sendError("No model name specified for component list");
			return null;
		}
		
		FileOpenResults filesPre = null;

        try 
        {
			if (jlSession==null)
			{
	        	//*************************************************************
		        // ESTABLISH CONNECTION TO PRO/E AND GET ACTIVE FILE
				// Verify connection is up
				boolean ok = connect();
				if (ok==false)
					return null;
			}
			
			// check if the current session is still valid
			sendInfo("Connecting to Pro/E Session...", true);
			filesPre = null;			
			
			try
			{
				boolean found = false;
				filesPre = fileHandler.getActive(jlSession);
				if (filesPre!=null && filesPre.hasFile() && filename.equalsIgnoreCase(filesPre.getFilenames()[0]))
				{
					found = true;
				}
				if (found==false)
				{
					sendError("Model '"+filename+"' is not the currently active model in Pro/E");
					return null;
				}
			}
			catch(Exception e)
			{
				sendClear();
				sendError("Connection Problems Persist: "+e.getMessage());
				sendWarning("Please consider the following:");
				sendWarning(" --- Verify that Pro/E is running");
				sendWarning(" --- Restart the Application");
				return null;
			}
	        
			//*************************************************************
			// Get program components
			GetPathsOutput paths = null;
			try
			{
				// The boolean flags are passed through to the BOM handler unchanged; the returned
				// tree is walked below.
				paths = bomHandler.getPaths(filename,true,true,false,false,false,true,jlSession);
			}
			catch (Exception e)
			{
				sendError("Error getting component list: "+getExceptionMessage(e));
				return null;				
			}
			
			ArrayList<String> parts = new ArrayList<String>();
			
			BomComponentWalker walker = new BomComponentWalker(parts, progressbarMax);
			// Visits every node from the root before its children, because the walker always
			// descends.
			paths.getRoot().prefixWalk(walker);

			sendEnd("Successful List!");
			// An empty list becomes null, so callers have a single "nothing found" value to test.
			return (parts.size()>0) ? parts : null;
		} 
		catch (Exception e)
		{
			sendError("Error during component list: "+e.getMessage());
			throw e;
		}
		finally 
		{
			//*************************************************************
			// Disconnect now
			if (jlSession != null)
			{
			    try
			    {
				    connHandler.disconnect(jlSession);
				    jlSession = null;
			    }
			    catch (JLIException e)
			    {
			    	e.printStackTrace();
			    }
			}
		}
	}
	
	/**
	 * Regenerates the active model. Failures are reported and the method returns normally; only
	 * unexpected exceptions propagate.
	 */
	@Override
	public void regenModel(String filename) throws Exception
	{
		sendWarning("Regenerating model... Please Wait.");
		
		if (filename==null)
		{
			sendError("No model name specified for regenerate");
			return;
		}
		
        try {
			if (jlSession==null)
			{
	        	//*************************************************************
		        // ESTABLISH CONNECTION TO PRO/E AND GET ACTIVE FILE
				// Verify connection is up
				boolean ok = connect();
				if (ok==false)
					return;
			}
			
			// check if the current session is still valid
			sendInfo("Connecting to Pro/E Session...", true);
			FileOpenResults filesPre = null;			
			
			try
			{
				boolean found = false;
				filesPre = fileHandler.getActive(jlSession);
				if (filesPre!=null && filesPre.hasFile() && filename.equalsIgnoreCase(filesPre.getFilenames()[0]))
				{
					found = true;
				}
				if (found==false)
				{
					sendError("Model '"+filename+"' is not the currently active model in Pro/E");
					return;
				}
			}
			catch(Exception e)
			{
				sendClear();
				sendError("Connection Problems Persist: "+e.getMessage());
				sendWarning("Please consider the following:");
				sendWarning(" --- Verify that Pro/E is running");
				sendWarning(" --- Restart the Application");
				return;
			}
			
			try
			{					
				// This passes false as the third argument, while renameFeatures passes true for
				// its regenerate.
				fileHandler.regenerate(filename, null, false, jlSession);
			}
			catch (Exception e)
			{
				sendError("Error regenerating: "+getExceptionMessage(e));
				return;
			}

			sendEnd("Successful Regenerate!");
			return;
		} 
		catch (Exception e)
		{
			sendError("Error during regenerate: "+e.getMessage());
			throw e;
		}
		finally 
		{
			//*************************************************************
			// Disconnect now
			if (jlSession != null)
			{
			    try
			    {
				    connHandler.disconnect(jlSession);
				    jlSession = null;
			    }
			    catch (JLIException e)
			    {
			    	e.printStackTrace();
			    }
			}
		}
	}
	
	/**
	 * Applies each rename separately and regenerates once at the end. It returns true even if
	 * individual renames or the regenerate failed, since those are only reported.
	 */
	@Override
	public boolean renameFeatures(String filename, Vector<FeatureRenameData> usedRenames) throws Exception
	{
		sendWarning("Renaming features... Please Wait.");
		
		if (filename==null)
		{
			sendError("No model name specified for features to rename");
			return false;
		}
		
        try 
        {
			if (jlSession==null)
			{
	        	//*************************************************************
		        // ESTABLISH CONNECTION TO PRO/E AND GET ACTIVE FILE
				// Verify connection is up
				boolean ok = connect();
				if (ok==false)
					return false;
			}
			
			// check if the current session is still valid
			sendInfo("Connecting to Pro/E Session...", true);
			FileOpenResults filesPre = null;			
			
			try
			{
				boolean found = false;
				filesPre = fileHandler.getActive(jlSession);
				if (filesPre!=null && filesPre.hasFile() && filename.equalsIgnoreCase(filesPre.getFilenames()[0]))
				{
					found = true;
				}
				if (found==false)
				{
					sendError("Model '"+filename+"' is not the currently active model in Pro/E");
					return false;
				}
			}
			catch(Exception e)
			{
				sendClear();
				sendError("Connection Problems Persist: "+e.getMessage());
				sendWarning("Please consider the following:");
				sendWarning(" --- Verify that Pro/E is running");
				sendWarning(" --- Restart the Application");
				return false;
			}
			
			// rename the features
			for (FeatureRenameData rename : usedRenames)
			{
				// rename the feature
				sendInfo("Renaming feature "+
						(rename.getFeatureName()!=null ? rename.getFeatureName() : rename.getFeatureId())+
						" -> "+rename.getNewName());
				try
				{
					featureHandler.rename(filename,
										rename.getFeatureName(),
										rename.getFeatureId(),
										rename.getNewName(),
										jlSession);
				}
				catch (Exception e)
				{
					// A failed rename does not stop the loop; the remaining renames are still
					// attempted.
					sendError("Error renaming feature "+
							(rename.getFeatureName()!=null ? rename.getFeatureName() : rename.getFeatureId())+
							": "+getExceptionMessage(e));
				}
			}

			try
			{
				sendInfo("Regenerating...");
			    // Runs once, after all renames, so the model is rebuilt a single time whatever the
			    // number of renames.
			    fileHandler.regenerate(filename, null, true, jlSession);
			}
			catch (Exception e)
			{
				sendError("Error regenerating: "+getExceptionMessage(e));
			}

			sendEnd("Successful Rename!");
			return true;
		} 
		catch (Exception e)
		{
			sendError("Error during rename: "+e.getMessage());
			throw e;
		}
		finally 
		{
			//*************************************************************
			// Disconnect now
			if (jlSession != null)
			{
			    try
			    {
				    connHandler.disconnect(jlSession);
				    jlSession = null;
			    }
			    catch (JLIException e)
			    {
			    	e.printStackTrace();
			    }
			}
		}
	}

	/**
	 * Lets the user pick dimensions on the active model and returns their names, qualified when
	 * they come from another model. Returns null when nothing usable was picked or on a reported
	 * failure.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<String> getSelectedDimensions(String filename, int progressbarMax) throws Exception
	{		
		sendClear();
		sendWarning("Getting selected dimensions... Please Wait.");
		
		if (filename==null)
		{
			sendError("No model name specified for component list");
			return null;
		}
		
        try 
        {
			if (jlSession==null)
			{
	        	//*************************************************************
		        // ESTABLISH CONNECTION TO PRO/E AND GET ACTIVE FILE
				// Verify connection is up
				boolean ok = connect();
				if (ok==false)
					return null;
			}
			
			// check if the current session is still valid
			sendInfo("Connecting to Pro/E Session...", true);
			FileOpenResults filesPre = null;
			
			try
			{
				boolean found = false;
				filesPre = fileHandler.getActive(jlSession);
				if (filesPre!=null && filesPre.hasFile() && filename.equalsIgnoreCase(filesPre.getFilenames()[0]))
				{
					found = true;
				}
				if (found==false)
				{
					sendError("Model '"+filename+"' is not the currently active model in Pro/E");
					return null;
				}
			}
			catch(Exception e)
			{
				sendClear();
				sendError("Connection Problems Persist: "+e.getMessage());
				sendWarning("Please consider the following:");
				sendWarning(" --- Verify that Pro/E is running");
				sendWarning(" --- Restart the Application");
				return null;
			}
	        
			//*************************************************************
			// Get user-selected dimensions
			List<DimSelectData> selDims = null;
			try
			{
				// progressbarMax is passed straight to the user-selection call.
				selDims = dimHandler.userSelect(filename, progressbarMax, jlSession);
			}
			catch (Exception e)
			{
				sendError("Error getting selected dimensions: "+getExceptionMessage(e));
				return null;
			}
			
			ArrayList<String> dims = new ArrayList<String>();
			if (selDims != null)
			{
				for (DimSelectData selDim : selDims)
				{
					// Entries without a name are dropped.
					if (selDim.getName()!=null)
					{
						String selName = selDim.getName();
						// Names from another model, or with no model name, get the relation id
						// appended: "d12" from "sub.prt" with relation id 3 becomes "d12:3", while
						// dimensions of the requested model stay bare.
						if (selDim.getModelname()==null || !selDim.getModelname().equalsIgnoreCase(filename))
						{
							if (selDim.getRelationId()!=null)
								selName += ":"+selDim.getRelationId();
						}
						dims.add(selName);
					}
				}
			}

			sendEnd("Successful List!");
			return (dims.size()>0) ? dims : null;
		} 
		catch (Exception e)
		{
			sendError("Error during select dimensions: "+e.getMessage());
			throw e;
		}
		finally 
		{
			//*************************************************************
			// Disconnect now
			if (jlSession != null)
			{
			    try
			    {
				    connHandler.disconnect(jlSession);
				    jlSession = null;
			    }
			    catch (JLIException e)
			    {
			    	e.printStackTrace();
			    }
			}
		}
	}

    /**
     * Delegates to the activator's static instance.
     */
    public ProductValues getProductData()
    {
    	return NitroProgramActivator.thisInstance.getProductData();
    }
    
    /**
     * Missing product data counts as freemium.
     */
    public boolean isFreemium()
    {
    	ProductValues pv = getProductData();
    	if (pv==null)
    		return true;
    	else
    		return pv.isFreemium();
    }

    @Override
    public String getName()
    {
    	return "Nitro-PROGRAM";
    }

	/**
	 * Pulls all seven handlers from one provider; calling it is the usual way to make the
	 * operations usable.
	 */
	public void setJShellProvider(IJShellProvider client)
	{
		setConnHandler(client.getJLConnection());
		setFileHandler(client.getJLFile());
		setParamHandler(client.getJLParameter());
		setTransferHandler(client.getJLTransfer());
		setDimHandler(client.getJLDimension());
		setBomHandler(client.getJLBom());
		setFeatureHandler(client.getJLFeature());
	}

	public void setConnHandler(IJLConnection connHandler)
	{
		this.connHandler = connHandler;
	}

	public void setFileHandler(IJLFile fileHandler)
	{
		this.fileHandler = fileHandler;
	}

	public void setParamHandler(IJLParameter paramHandler)
	{
		this.paramHandler = paramHandler;
	}

	public void setTransferHandler(IJLTransfer transferHandler)
	{
		this.transferHandler = transferHandler;
	}

	public void setDimHandler(IJLDimension dimHandler)
	{
		this.dimHandler = dimHandler;
	}

	public void setBomHandler(IJLBom bomHandler)
	{
		this.bomHandler = bomHandler;
	}
	
	public void setFeatureHandler(IJLFeature featureHandler)
	{
		this.featureHandler = featureHandler;
	}
	
	//*********************************************
	// common functions
	//*********************************************
	
	/**
	 * A helper function for configuring the number of progress bar
	 * increments used by the exportProgram() function. If there are
	 * changes to that function, this might have to be updated.
	 * @return The number of intended progress bar increments
	 */
	public static int calcProgressStepsForExport()
	{
		// A fixed count; it is sent as the progress-bar maximum by exportProgram.
		int calc = 5; // intiialize, param export, dim export, ok, end
		return calc;
	}

	/**
	 * A helper function for configuring the number of progress bar
	 * increments used by the importProgram() function. If there are
	 * changes to that function, this might have to be updated.
	 * @return The number of intended progress bar increments
	 */
	public static int calcProgressStepsForImport()
	{
		// A fixed count; it is sent as the progress-bar maximum by importProgram.
		int calc = 4; // initialize, check model, import, end
		return calc;
	}
	
	//*********************************************
	// internal functions
	//*********************************************
	
    private boolean connect() throws JLIException, NitroException
    {
    	// validate the license, then open a new session
		String errorMsg = LicenseUtil.validLicenseString(NitroProgramActivator.thisInstance.getProductCode());
		// A non-null license message aborts with a NitroException before any connection attempt.
		if (errorMsg!=null)
		{
			sendError("Error connecting to Pro/E: "+errorMsg);
			throw new NitroException(errorMsg);
		}

    	// A non-null status message means the connection failed, and it is thrown as a
    	// NitroException.
    	JLStatus status = connHandler.connect("pro/e");
    	if (status.getMessage()!=null)
    	{
    		sendError("Error connecting to Pro/E: "+status.getMessage());
    		throw new NitroException(status.getMessage());
    	}
    	// An expired session is the only case that returns false; callers then return their own
    	// failure value.
    	if (status.isExpired())
    	{
    		sendError("Your JShell session has expired, please reconnect.");
    		return false;
    	}
    	else
    	{
			String sessionId = status.getSessionId();
			// The only place jlSession is assigned a session.
			jlSession = connHandler.getSession(sessionId);
    	}
    	return true;
    }
    
    /**
     * Strips any chain of InvocationTargetException wrappers: a JLIException wrapped twice yields
     * the JLIException's own message.
     */
    public String getExceptionMessage(Throwable e)
    {
    	// unwrap any InvocationTargetExceptions around 'e'
    	while(e != null)
    	{
    		if (e instanceof InvocationTargetException)
    		{
    			e = e.getCause();
    		}
    		else
    			break;
    	}
    	return e.getMessage();
    }
    
    /**
     * Starts the logger thread on first use, then appends the name to its queue and wakes it.
     */
    public void logVariable(String var)
    {
    	// start the logging thread on first use
    	if (logThread==null)
    	{
    		logThread = new VariableLogger();
    		logThread.start();
    	}
    	logThread.queue(var);
    }
    
    /**
     * A helper class for getting all the components in a manufacturing
     * program
     */
    public class BomComponentWalker implements BomWalker
    {
    	/**
    	 * The walker appends matching filenames to this caller-owned list.
    	 */
    	List<String> output;
    	/**
    	 * The component id compared against the last entry of each node's component path.
    	 */
    	int searchId;
    	
    	public BomComponentWalker(List<String> output, int searchId)
    	{
    		this.output = output;
    		this.searchId = searchId;
    	}
    	
		@Override
		public void handleNode(BomChild node, int depth, Object data)
		{
			List<Integer> path = node.getComponentPath();
			// Matches on the last path element only: path [2, 5, 9] matches searchId 9, but [9, 4]
			// does not. The Integer is unboxed, so values are compared, not references.
			if (path!=null && path.size()>0 && path.get(path.size()-1)==searchId)
			{
				// match!
				if (!output.contains(node.getFilename()))
					output.add(node.getFilename());
			}
		}

		@Override
		public boolean isDescend(BomChild parent, BomChild child, int depth, Object data)
		{
			// Returning true for every child makes the walk cover the whole tree.
			return true;
		}
    }
    
    //*****************************************************
    // Inner Classes
    //*****************************************************
    
    // variable logging thread
    public class VariableLogger extends Thread
    {
    	/**
    	 * Usage variable names set to "1" and logged through the license manager.
    	 */
    	public static final String VAR_NPROGRAM_EXPORT = "NPROGRAM_EXPORTS";
    	public static final String VAR_NPROGRAM_IMPORT = "NPROGRAM_IMPORTS";

    	/**
    	 * A first-in, first-out queue of pending names, filled by queue() and drained by run().
    	 */
    	private List<String> vars = new ArrayList<String>();
    	/**
    	 * Lock object for wait and notify between queue() and run().
    	 */
    	private Object runLock = new Object();
    	
    	public VariableLogger()
    	{
    	}
    	
    	/**
    	 * Appends the name, then notifies so an idle run() loop picks it up.
    	 */
    	public void queue(String var)
    	{
    		vars.add(var);
    		synchronized(runLock)
    		{
    			runLock.notify();
    		}
    	}

    	@Override
    	public void run()
    	{
    		// Never exits; it alternates between draining the queue and waiting on runLock.
    		while(true)
    		{
    			if (vars.size()>0)
    			{
    				try
    				{
    					// Takes the oldest queued name first.
    					String varItem = vars.remove(0);
    					Timestamp now = new Timestamp(System.currentTimeMillis());
    					String prodCode = NitroProgramActivator.thisInstance.getProductCode();
    					// The variable is first set to "1" and then logged by name; a positive
    					// response counts as an error.
    					LicenseClientProvider.getLM().setUserVar(prodCode, varItem, "1", true);
    					int response = LicenseClientProvider.getLM().logVariables(prodCode, new String[]{varItem});
    					if (response>0)
    					{
    						if (response>0)
    							System.out.println(now+": logVariable error: "+NLMErrors.responseToString(response));
    						// On response 80 the thread waits 30 seconds and retries once, without
    						// checking the retry's response.
    						if (response==80)
    						{
    							// give it 30 seconds and try again
    							Thread.sleep(1000*30);
    				        	LicenseClientProvider.getLM().logVariables(prodCode, new String[]{varItem});
    						}
    					}
    				}
    				catch(Throwable e)
    				{
    					// Any failure, including during the sleep, is printed, and the loop moves
    					// on to the next queued name.
    					e.printStackTrace();
    				}
    			}
    			else
    			{
    				try
    				{
	    				synchronized(runLock)
	    				{
	    					// Woken by queue()'s notify; an interrupt is ignored, and either way
	    					// the loop re-checks the queue.
	    					runLock.wait();
	    				}
    				}
    				catch(InterruptedException e)
    				{
    				}
    			}
    		}
    	}
    }
}
