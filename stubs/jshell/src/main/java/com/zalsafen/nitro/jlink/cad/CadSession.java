/*
 * Stand-in for the CAD connector library: the running CAD session, held in memory. It is read on
 * the first connect from the session file "session.txt" in the CAD install directory, which is
 * taken from the environment variable NITRO_PROE_DIR (set by the program's start for its second
 * pass and for the socket service), else from the saved setup. Changes (import, rename, regenerate) stay in memory for the
 * life of the session, as in a CAD session where nothing was saved.
 *
 * Session file: one statement a line; blank lines and lines starting with # are skipped, leading
 * blanks are allowed. The lines after "model" belong to that model.
 *   active NAME                  the active model
 *   model NAME                   starts a model (.asm, .prt or .mfg)
 *   param NAME TYPE FLAG VALUE   a parameter: TYPE STRING, DOUBLE, INTEGER, BOOL or NOTE; FLAG
 *                                "designated" or "-"; VALUE the rest of the line
 *   dim NAME VALUE               a dimension and its number
 *   feature ID NAME              a feature
 *   comp ID MODEL [skeleton]     a component placed in this assembly with the id ID; "skeleton"
 *                                for a skeleton model
 *   select DIM MODEL RELID       a dimension the user picks: its name, its model and that model's
 *                                relation id in this one ("-" for none)
 *   program TEXT                 a line of the model's program (the rest of the line)
 *   suppressed ID                the feature or component of this id is suppressed
 *   simprep NAME [ID ...]        the active simplified representation, leaving out the components
 *                                of these ids
 *   material FILE                the material file assigned
 *   bbox X Y Z                   the sizes of the mass properties' bounding box
 *   units LENGTH MASS            the model's units
 */
package com.zalsafen.nitro.jlink.cad;

import com.zalsafen.nitro.common.NitroSetupData;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.BomChild;
import com.zalsafen.nitro.jlink.data.DimData;
import com.zalsafen.nitro.jlink.data.DimSelectData;
import com.zalsafen.nitro.jlink.data.ParameterData;
import com.zalsafen.nitro.rpc.JLIException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CadSession {

	public static final String SESSION_FILE = "session.txt";

	/** One open connection */
	public static class JLISession extends AbstractJLISession {
		private String sessionId;

		public JLISession(String sessionId) {
			this.sessionId = sessionId;
		}

		@Override
		public String getSessionId() {
			return sessionId;
		}
	}

	private boolean loaded = false;
	private String active = null;
	// keyed by upper-case name: model names are compared ignoring case
	private Map<String, CadModel> models = new LinkedHashMap<String, CadModel>();
	private Map<String, JLISession> connections = new HashMap<String, JLISession>();
	private int nextSessionId = 1;

	/**
	 * @return the CAD install directory: NITRO_PROE_DIR, else the one of the user's (or else the
	 * default) setup file; null if none is set
	 */
	public static File getCadDir() {
		String dir = System.getenv("NITRO_PROE_DIR");
		if (dir == null) {
			try {
				File f = NitroUtilities.getSettingsFile();
				NitroSetupData setup = NitroSetupData.load(f.exists() ? f : NitroUtilities.getDefaultSettingsFile());
				if (setup != null)
					dir = setup.getProeDir();
			}
			catch (Exception e) {
				// no setup to read: no CAD install directory
			}
		}
		return dir != null ? new File(dir) : null;
	}

	/**
	 * @return the CAD session's working directory, where programs are exported
	 */
	public File getWorkDir() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "creo_work");
		dir.mkdirs();
		return dir;
	}

	/**
	 * @return the directory of the models of the user's workspace
	 */
	public File getWorkspaceDir() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "creo_workspace");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Reads the session file of the CAD install directory, unless it was read before.
	 * @throws IOException if there is no CAD install directory or its session file can't be read
	 */
	public synchronized void load() throws IOException {
		if (!loaded) {
			File dir = getCadDir();
			if (dir == null)
				throw new IOException("no CAD install directory is set up");
			load(new File(dir, SESSION_FILE));
			loaded = true;
		}
	}

	/**
	 * Opens a connection, reading the session file first if this is the first one.
	 * @return the new connection's id
	 * @throws IOException if the session file can't be read
	 */
	public synchronized String open() throws IOException {
		load();
		String id = "JL" + (nextSessionId++);
		connections.put(id, new JLISession(id));
		return id;
	}

	public synchronized JLISession getConnection(String sessionId) throws JLIException {
		JLISession s = connections.get(sessionId);
		if (s == null)
			throw new JLIException("No open session '" + sessionId + "'");
		return s;
	}

	public synchronized void close(AbstractJLISession session) throws JLIException {
		check(session);
		connections.remove(session.getSessionId());
	}

	/**
	 * @throws JLIException unless the session is open
	 */
	public synchronized void check(AbstractJLISession session) throws JLIException {
		if (session == null || connections.get(session.getSessionId()) != session)
			throw new JLIException("Session is not connected");
	}

	public String getActive() {
		return active;
	}

	/**
	 * @return the names of the models in session
	 */
	public synchronized List<String> getModelNames() {
		List<String> names = new ArrayList<String>();
		for (CadModel m : models.values())
			names.add(m.getName());
		return names;
	}

	/**
	 * Renames a model, in the components that place it too.
	 * @throws JLIException if it is not in session, or a model of the new name is
	 */
	public synchronized void rename(String name, String newName) throws JLIException {
		CadModel m = getModel(name);
		if (models.containsKey(newName.toUpperCase()))
			throw new JLIException("Model '" + newName + "' is already in session");
		String old = m.getName();
		models.remove(old.toUpperCase());
		m.setName(newName);
		models.put(newName.toUpperCase(), m);
		for (CadModel a : models.values()) {
			for (CadModel.Component c : a.getComponents()) {
				if (c.filename.equalsIgnoreCase(old))
					c.filename = newName;
			}
		}
		if (old.equalsIgnoreCase(active))
			active = newName;
	}

	/**
	 * @throws JLIException if the session has no such model
	 */
	public CadModel getModel(String name) throws JLIException {
		CadModel m = name != null ? models.get(name.toUpperCase()) : null;
		if (m == null)
			throw new JLIException("Model '" + name + "' is not in session");
		return m;
	}

	/**
	 * @return the named model if it is the model itself or in its component tree
	 * @throws JLIException if it is not
	 */
	public CadModel getComponent(CadModel model, String component) throws JLIException {
		CadModel found = findComponent(model, component);
		if (found == null)
			throw new JLIException("Component '" + component + "' is not in model '" + model.getName() + "'");
		return found;
	}

	private CadModel findComponent(CadModel model, String component) throws JLIException {
		if (model.getName().equalsIgnoreCase(component))
			return model;
		for (CadModel.Component c : model.getComponents()) {
			CadModel found = findComponent(getModel(c.filename), component);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * @return the model's component tree; each node's path is its parent's plus its component id
	 */
	public BomChild getTree(CadModel model, List<Integer> path) throws JLIException {
		return getTree(model, path, null, null);
	}

	/**
	 * @param parent the assembly that places the model as component placed; null for the top
	 */
	private BomChild getTree(CadModel model, List<Integer> path, CadModel parent, CadModel.Component placed) throws JLIException {
		BomChild node = parent == null ? new BomChild(model.getName(), path)
				: new BomChild(model.getName(), path, placed.skeleton, parent.getSuppressed().contains(placed.id),
						parent.getSimpRepExcluded().contains(placed.id));
		for (CadModel.Component c : model.getComponents()) {
			List<Integer> childPath = new ArrayList<Integer>(path);
			childPath.add(c.id);
			node.addChild(getTree(getModel(c.filename), childPath, model, c));
		}
		return node;
	}

	/**
	 * Reads the models of a model file (the session file's statements, as CadFile.save writes them)
	 * into the session, replacing models of the same name.
	 */
	public synchronized void read(File file) throws IOException {
		load(file);
	}

	/**
	 * Takes a model out of the session.
	 * @throws JLIException if it is not in session
	 */
	public synchronized void erase(String name) throws JLIException {
		models.remove(getModel(name).getName().toUpperCase());
	}

	private void load(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			CadModel model = null;
			String line;
			int lineNo = 0;
			while ((line = in.readLine()) != null) {
				lineNo++;
				String text = line.trim();
				if (text.length() == 0 || text.startsWith("#"))
					continue;
				String[] t = text.split("\\s+", 5);
				try {
					if (t[0].equals("active")) {
						active = t[1];
						continue;
					}
					if (t[0].equals("model")) {
						model = new CadModel(t[1]);
						models.put(t[1].toUpperCase(), model);
						continue;
					}
					if (model == null)
						throw new IOException("no model before it");
					if (t[0].equals("param"))
						model.getParams().add(new ParameterData(t[1], t[2],
								CadModel.parseValue(t[2], t.length > 4 ? t[4] : ""), t[3].equals("designated")));
					else if (t[0].equals("dim"))
						model.getDims().add(new DimData(t[1], model.getName(), Double.valueOf(t[2])));
					else if (t[0].equals("feature"))
						model.getFeatures().add(new CadModel.Feature(Integer.parseInt(t[1]), t[2]));
					else if (t[0].equals("comp")) {
						CadModel.Component c = new CadModel.Component(Integer.parseInt(t[1]), t[2]);
						c.skeleton = t.length > 3 && t[3].equals("skeleton");
						model.getComponents().add(c);
					}
					else if (t[0].equals("select"))
						model.getSelection().add(new DimSelectData(t[1], t[2], t[3].equals("-") ? null : Integer.valueOf(t[3])));
					else if (t[0].equals("program"))
						model.getProgram().add(text.length() > 8 ? text.substring(8) : "");
					else if (t[0].equals("suppressed"))
						model.getSuppressed().add(Integer.valueOf(t[1]));
					else if (t[0].equals("simprep")) {
						String[] ids = text.split("\\s+");
						model.setSimpRep(ids[1]);
						for (int i = 2; i < ids.length; i++)
							model.getSimpRepExcluded().add(Integer.valueOf(ids[i]));
					}
					else if (t[0].equals("material"))
						model.setMaterialFile(t[1]);
					else if (t[0].equals("bbox"))
						model.setBoundingBox(new double[] { Double.parseDouble(t[1]), Double.parseDouble(t[2]), Double.parseDouble(t[3]) });
					else if (t[0].equals("units"))
						model.setUnits(t[1], t[2]);
					else
						throw new IOException("unknown statement");
				}
				catch (RuntimeException e) {
					throw new IOException(file + " line " + lineNo + ": " + e.getMessage(), e);
				}
				catch (IOException e) {
					throw new IOException(file + " line " + lineNo + ": " + e.getMessage(), e);
				}
			}
		}
		finally {
			in.close();
		}
	}
}
