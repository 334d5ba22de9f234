package com.zalsafen.nitro.nitrocell.common;

import com.zalsafen.nitro.common.NitroUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* This object contains the state of the current job.
 */
public class JobData {
	
	private String activeModel = null;
	private File releaseDir = null;

	// release names per model name (keys are uppercase)
	private Map<String, String> modelReleaseNames = null;
	private String defaultReleaseName = null;
	private boolean multipleReleaseNames = false;
	
	// the current (parent) working directory
	private String workingDir = ".";
	
	private KeepCollection keeps = null;
	
	// a stack of names, used to detect whether an item is already being processed
	private Stack<String> stack = new Stack<String>();
	
	// the list of sheets in the workbook that have been protected/locked
	private String[] lockedSheets = null;

	// the list of files currently marked as open
	private List<String> openFiles = new ArrayList<String>();
	
	private Register register = new Register();

	// set to one of the STOP_ values indicating whether the current function needs to stop
	// execution
	private int stopStatus = 0;
	
	// the (first) row to goto at the end of instrumentation
	private int gotoRow = 0;

	// where to insert the dynamic pivot table. if null, the location is not specified
	private String pivotTarget = null;
	
	public JobData() {
		
	}
	
	/**
	 * Only release, keep and pivot settings are reset; the active model, working directory, stack,
	 * open files, register and stop status are kept.
	 */
	public void clearReleaseData() {
		this.releaseDir = null;
		this.modelReleaseNames = null;
		this.defaultReleaseName = null;
		this.multipleReleaseNames = false;
		this.keeps = null;
		this.pivotTarget = null;
	}

	/**
	 * Retrieve the active model.
	 */
	public String getActiveModel()
	{
		return activeModel;
	}

	/**
	 * Set the active model.
	 * @param activeModel
	 */
	public void setActiveModel(String activeModel)
	{
		this.activeModel = activeModel;
	}
	
	/**
	 * Retrieve the model's release name. If none was set, return null.
	 */
	public String getModelReleaseName(String modelName) {
		if (this.modelReleaseNames == null) {
			return null;
		}
		
		// set keys (model names) as uppercase..
		modelName = modelName.toUpperCase();
		
		return this.modelReleaseNames.get(modelName);
	}
	
	/**
	 * Retrieve the model names and release names that match the given name or pattern.
	 * If no name is given, all entries are returned.
	 * @param partName
	 * @return
	 */
	public Map<String, String> getModelReleaseNames(String partName) {
		
		if (this.modelReleaseNames == null) {
			return null;
		}
		
		if (partName == null || partName.length() == 0) {
			return this.modelReleaseNames;
		}
		
		Map<String, String> list = new HashMap<String, String>();
		if (NitroCellUtilities.isPattern(partName)) {
			// The name is uppercased before the wildcard transform to match the uppercase keys.
			Pattern p = Pattern.compile(NitroCellUtilities.transformPattern(partName.toUpperCase()));
			for (String m : this.modelReleaseNames.keySet()) {
				Matcher m1 = p.matcher(m.toUpperCase());
				if (m1.matches()) {
					list.put(m, this.modelReleaseNames.get(m));
				}
			}
		}
		else {
			String rev = getModelReleaseName(partName);
			if (rev == null) {
				return null;
			}
			list.put(partName, rev);
		}
		
		if (list.size() == 0) {
			return null;
		}
		else {
			return list;
		}
		
	}
	
	/**
	 * Set the model's release name.
	 * @param model
	 * @param release
	 */
	public void setModelReleaseName(String model, String release)
	{
		// set global release name
		if (this.defaultReleaseName == null) {
			this.defaultReleaseName = release;
		}
		else {
			this.multipleReleaseNames = true;
		}
		
		// set model release name
		if (this.modelReleaseNames == null) {
			this.modelReleaseNames = new HashMap<String, String>();
		}
		
		// set keys (model names) as uppercase..
		model = model.toUpperCase();
		this.modelReleaseNames.put(model, release);
	}
	
	/**
	 * Remove models and associated release names given the model name or pattern
	 * @param model
	 * @return
	 */
	public List<String> clearModelReleaseNames(String model) {
		
		if (this.modelReleaseNames == null || this.modelReleaseNames.size() == 0) {
			return null;
		}
		
		List<String> result = new ArrayList<String>();
		NameOrPattern modelName = new NameOrPattern(model);
		String nextRelease = null;
		
		// find matching names and find a model to default to (in the case we delete the default)
		for (String m2 : this.modelReleaseNames.keySet()) {
			if (modelName.matches(m2)) {
				result.add(m2);
			}
			else {
				// save one of the remaining releases as the new default
				if (nextRelease == null) {
					nextRelease = this.modelReleaseNames.get(m2);
				}
			}
		}
		
		// delete the matches
		for (String m2 : result) {
			String rev = this.modelReleaseNames.get(m2);
			this.modelReleaseNames.remove(m2);
			if (rev.equals(this.defaultReleaseName)) {
				this.defaultReleaseName = nextRelease;
			}
		}

		int count = this.modelReleaseNames.size();
		if (count > 1) {
			this.multipleReleaseNames = true;
		}
		else if (count == 1) {
			this.multipleReleaseNames = false;
		}
		else if (count == 0) {
			// Once the map is empty everything is reset, so the next setModelReleaseName starts a
			// new default.
			this.defaultReleaseName = null;
			this.modelReleaseNames = null;
			this.multipleReleaseNames = false;
		}
		
		return result;
	}

	public boolean isMultipleReleaseNames()
	{
		return multipleReleaseNames;
	}

	public void setMultipleReleaseNames(boolean multipleReleaseNames)
	{
		this.multipleReleaseNames = multipleReleaseNames;
	}

	/**
	 * Retrieve the output directory.
	 */
	public File getReleaseDir()
	{
		return releaseDir;
	}

	/**
	 * Set the output directory.
	 * @param releaseDir
	 */
	public void setReleaseDir(File releaseDir)
	{
		this.releaseDir = releaseDir;
	}

	public String getWorkingDir()
	{
		return workingDir;
	}

	public void setWorkingDir(String workingDir)
	{
		this.workingDir = workingDir;
	}
	
	/**
	 * Generates the output directory from the default release name,
	 * if only one release name has been set.
	 */
	public void generateReleaseDir(JobData jobData) {
		
		if (this.defaultReleaseName == null || this.multipleReleaseNames == true) {
			return;
		}
		
		generateReleaseDir(this.defaultReleaseName, jobData);
	}
	
	/**
	 * A relative release is resolved against the given job's working directory. If the path
	 * exists, suffixes .1 to .999 are tried, e.g. "rel" and "rel.1" exist gives "rel.2". Returns
	 * null on success or an error message.
	 */
	public String generateReleaseDir(String release, JobData jobData) {
		
		if (NitroUtilities.isRelativePath(release)) {
			release = jobData.getWorkingDir() + File.separator + release;
		}
		
		File path = new File(release);
		
		// If the path already exists, add a number to the end
		if (path.exists()) {
			File parent = path.getParentFile();
			String name = path.getName();

			boolean validPath = false;
			for (int replaceNum = 1; replaceNum < 1000; replaceNum++) {
				path = new File(parent, name + "." + replaceNum);
				if (!path.exists()) {
					validPath = true;
					break;
				}
			}
			if (!validPath) {
				return "There are too many instances of this backup dir already: " + release;
			}  
		}

		path.mkdirs();
		this.setReleaseDir(path);
		
		return null;
	}

	/**
	 * Attempts to locate the KeepData element whose file name equals the given component name
	 * (ignoring case). If more than one matches the target, the first one is returned.
	 * @param component
	 * @return
	 */
	public KeepData findKeep(String component) {
		
		if (this.keeps == null) {
			return null;
		}
		
		// An empty component becomes "*", which only matches a keep whose file name is literally
		// "*"; this compares names, not patterns.
		if (component == null || component.length() == 0) {
			component = "*";
		}
		
		for (KeepData d : this.keeps) {
			if (d.getFile().getName().equalsIgnoreCase(component)) {
				return d;
			}
		}
		
		return null;
	}
	
	public void addKeep(KeepData keep) {
		if (this.keeps == null) {
			this.keeps = new KeepCollection();
		}
		this.keeps.add(keep);
	}

	/**
	 * Unlike findKeep, this applies each keep's wildcard match. Returns null rather than an empty
	 * collection.
	 */
	public KeepCollection getKeepsForFile(String fileName)
	{
		if (this.keeps == null) {
			return null;
		}
		
		KeepCollection matches = new KeepCollection();
		for (KeepData keep : this.keeps) {
			if (keep.matches(fileName)) {
				matches.add(keep);
			}
		}
		if (matches.size() == 0) {
			return null;
		}
		else {
			return matches;
		}
	}

	public KeepCollection getKeeps()
	{
		return keeps;
	}

	public void setKeeps(KeepCollection keeps)
	{
		this.keeps = keeps;
	}
	
	/**
	 * Every entry is checked, not just the top, ignoring case.
	 */
	public boolean isOnStack(String text) {
		if (this.stack == null) {
			return false;
		}
		
		for (String s : this.stack) {
			if (s.equalsIgnoreCase(text)) {
				return true;
			}
		}
		return false;
	}
	
	public void stackPush(String part) {
		this.stack.push(part);
	}
	
	/**
	 * Throws EmptyStackException if nothing was pushed.
	 */
	public String stackPop() {
		return this.stack.pop();
	}

	public void printStack() {
		for (String s : this.stack) {
			System.out.println("    "+s);
		}
	}

	public String[] getLockedSheets()
	{
		return lockedSheets;
	}

	public void setLockedSheets(String[] lockedSheets)
	{
		this.lockedSheets = lockedSheets;
	}

	/**
	 * Unlike open files, sheet names are compared case-sensitively.
	 */
	public boolean isLockedSheet(String workbookName)
	{
		if (this.lockedSheets == null) {
			return false;
		}
		
		for (String s : this.lockedSheets) {
			if (workbookName.equals(s)) {
				return true;
			}
		}
		return false;
	}

	public boolean isFileOpen(String path)
	{
		for (String s : this.openFiles) {
			if (s.equalsIgnoreCase(path)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds a file to the currently open list, if it is not already there
	 * @param path
	 */
	public void addOpenFile(String path) {
		if (isFileOpen(path) == false) {
			openFiles.add(path);
		}
	}
	
	/**
	 * Removes a file from the currently open list
	 * @param path
	 */
	public void removeOpenFile(String path) {
		int count = this.openFiles.size();
		// addOpenFile prevents duplicates, so at most one entry matches; the break also stops the
		// loop before the shifted indexes are read.
		for (int i=0; i<count; i++) {
			if (this.openFiles.get(i).equalsIgnoreCase(path)) {
				this.openFiles.remove(i);
				break;
			}
		}
	}
	
	/**
	 * A new list is created, so a list returned earlier by listOpenFiles keeps its old contents.
	 */
	public void clearOpenFiles() {
		this.openFiles = new ArrayList<String>();
	}
	
	public List<String> listOpenFiles()
	{
		// Returns null when empty, otherwise the live list.
		if (this.openFiles != null && this.openFiles.size() == 0) {
			return null;
		}
		else {
			return this.openFiles;
		}
	}
	
	/**
	 * Returns the currently open files that match the given pattern
	 * @param file
	 * @return
	 */
	public List<String> findWildcardFiles(NameOrPattern file) {
		
		// A plain name is returned under the spelling passed in, not as stored.
		if (file.isPattern() == false) {
			if (isFileOpen(file.getName())) {
				List<String> list = new ArrayList<String>();
				list.add(file.getName());
				return list;
			}
			else {
				return null;
			}
		}
		
		List<String> list = new ArrayList<String>();
		for (String fname : this.openFiles) {
			if (file.matches(fname.toLowerCase())) {
				list.add(fname);
			}
		}
		if (list.size() == 0) {
			return null;
		}
		else {
			return list;
		}
		
	}

	public Register getRegister()
	{
		return register;
	}

	public void setRegister(Register register)
	{
		this.register = register;
	}

	public int getStopStatus()
	{
		return stopStatus;
	}

	public void setStopStatus(int stopStatus)
	{
		this.stopStatus = stopStatus;
	}

	/**
	 * @return the gotoRow
	 */
	public int getGotoRow()
	{
		return gotoRow;
	}

	/**
	 * @param gotoRow the gotoRow to set
	 */
	public void setGotoRow(int gotoRow)
	{
		this.gotoRow = gotoRow;
	}

	/**
	 * @return the pivotTarget
	 */
	public String getPivotTarget()
	{
		return pivotTarget;
	}

	/**
	 * @param pivotTarget the pivotTarget to set
	 */
	public void setPivotTarget(String pivotTarget)
	{
		this.pivotTarget = pivotTarget;
	}
	
}
