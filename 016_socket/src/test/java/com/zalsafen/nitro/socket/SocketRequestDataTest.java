/*
 * Round-trips a filled SocketRequestData through Java object serialization in memory, as the
 * socket does. It checks that every field survives, along with the order and types of the
 * parameters, including a vector of FeatureRenameData.
 */
package com.zalsafen.nitro.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zalsafen.nitro.nitroprogram.FeatureRenameData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class SocketRequestDataTest {

	@Test
	void requestSurvivesTheSocketSerialization() throws Exception {
		SocketRequestData request = new SocketRequestData();
		// Checked before any addParam, since params stays null until the first one.
		assertNull(request.getParams(), "no params means null, the handlers test for it");
		request.setHandlerid("nitroprogram");
		request.setFunction(5);
		request.setParamVersion(2);
		request.addParam("model.prt");
		// The int is autoboxed, so it comes back as an Integer.
		request.addParam(3);
		Vector<FeatureRenameData> renames = new Vector<FeatureRenameData>();
		renames.add(new FeatureRenameData(null, 42, "HOLE_1"));
		request.addParam(renames);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(request);
		// Closing flushes the stream, so the byte array holds the whole object before it is read
		// back.
		out.close();
		SocketRequestData read = (SocketRequestData) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals("nitroprogram", read.getHandlerid());
		assertEquals(5, read.getFunction());
		assertEquals(2, read.getParamVersion());
		assertEquals("model.prt", read.getParams().get(0));
		assertEquals(Integer.valueOf(3), read.getParams().get(1));
		// The nested vector and its element are rebuilt by deserialization, so FeatureRenameData
		// must be serializable too.
		FeatureRenameData rename = (FeatureRenameData) ((Vector<?>) read.getParams().get(2)).get(0);
		assertEquals(42, rename.getFeatureId());
		assertEquals("HOLE_1", rename.getNewName());
	}
}
