/*
 * Stand-in for the CAD connector library: the OSGi service handing out the connector's handlers.
 * All handlers of one provider work on the same CAD session.
 */
package com.zalsafen.nitro.jlink.intf;

public interface IJShellProvider {

	public IJLConnection getJLConnection();

	public IJLFile getJLFile();

	public IJLParameter getJLParameter();

	public IJLTransfer getJLTransfer();

	public IJLDimension getJLDimension();

	public IJLBom getJLBom();

	public IJLFeature getJLFeature();
}
