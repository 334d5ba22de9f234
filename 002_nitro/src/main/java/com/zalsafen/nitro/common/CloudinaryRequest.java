/*
 * Assembles an image URL as resourceURL/cloudName/image/upload, then one path segment per added
 * transform in the order added, then /publicId and an optional .format suffix. For example,
 * resourceURL R, cloudName c1, publicId p1, format jpg and one transform rendering w_100 give
 * R/c1/image/upload/w_100/p1.jpg.
 */
package com.zalsafen.nitro.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Cloudinary image request URL from a resource URL, cloud name, public ID,
 * optional format and a list of transforms. <br>
 *
 */
public class CloudinaryRequest {

	private String resourceURL;

	private String cloudName;

	private String publicId;

	private String format;

	/**
	 * Created lazily by the first non-null addTransform call, so a request built without
	 * transforms keeps this null.
	 */
	List<CloudinaryTransform> transforms;

	public CloudinaryRequest(String resourceURL, String cloudName, String publicId) {
		this(resourceURL, cloudName, publicId, null, null);
	}

	public CloudinaryRequest(String resourceURL, String cloudName, String publicId, String format) {
		this(resourceURL, cloudName, publicId, format, null);
	}

	public CloudinaryRequest(String resourceURL, String cloudName, String publicId, String format, CloudinaryTransform transform) {
		this.resourceURL = resourceURL;
		this.cloudName = cloudName;
		this.publicId = publicId;
		this.format = format;

		this.addTransform(transform);
	}


	public void addTransform(CloudinaryTransform transform) {
		if (transform == null) {
			return;
		}

		if (transforms == null) {
			transforms = new ArrayList<CloudinaryTransform>();
		}

		transforms.add(transform);
	}

	public String getRequestUrl() {
		// If any of these three is missing, the result is null rather than a partial URL; format
		// and transforms are optional.
		if ((resourceURL == null) || (cloudName == null) || (publicId == null)) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(resourceURL);
		sb.append("/");
		sb.append(cloudName);
		sb.append("/image/upload");

		if (transforms != null) {
			for (CloudinaryTransform transform : transforms) {
				String trans = transform.getTransformString();
				// A transform with no settings renders as an empty string and is skipped, so no
				// empty path segment is produced.
				if (trans.length() > 0) {
					sb.append('/');
					sb.append(trans);
				}
			}
		}

		sb.append('/');
		sb.append(publicId);

		if (format != null) {
			sb.append('.');
			sb.append(format);
		}

		return sb.toString();
	}

	public String getPublicId() {
		return publicId;
	}

	public void setPublicId(String picId) {
		this.publicId = picId;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
