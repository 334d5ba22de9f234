/*
 * Collects image transform settings through chainable setters and renders them, via
 * getTransformString, as one comma-separated list of label_value tokens such as w_100,c_fill.
 * Every field starts unset, and the private append overloads drop any int or double equal to zero,
 * any false flag and any null reference, so only values actually given appear. Several settings
 * interact: gravity auto combines with autoGravityLevel or autoGravity, qualityAuto overrides
 * quality and chroma subsampling, roundingMax overrides rounding, and rotation merges with
 * rotationAngle. The nested CloudRatio, CloudColor and CloudBorder types carry compound values
 * that the matching overloads format.
 */
package com.zalsafen.nitro.common;

/**
 * Holds a set of Cloudinary transform settings and renders them as a transform string. <br>
 *
 */
public class CloudinaryTransform {

	// Cropping Mode

	public static final String CROP_SCALE = "scale";

	/**
	 * When passed to setCrop, crop values are written as c_<value>, so this one gives c_fit.
	 */
	public static final String CROP_FIT = "fit";

	public static final String CROP_LIMIT = "limit";

	public static final String CROP_MIN_FIT = "mfit";

	public static final String CROP_FILL = "fill";

	public static final String CROP_LIMIT_FILL = "lfill";

	public static final String CROP_PAD = "pad";

	public static final String CROP_LIMIT_PAD = "lpad";

	public static final String CROP_MIN_PAD = "mpad";

	public static final String CROP_CROP = "crop";

	public static final String CROP_THUMB = "thumb";

	public static final String CROP_IMAGGA_CROP = "imagga_crop";


	// Gravity

	/** North-east (top-right corner) */
	public static final String GRAV_NE = "north_east";

	/** North (top edge) */
	public static final String GRAV_N = "north";

	/** North-west (top-left corner) */
	public static final String GRAV_NW = "north_west";

	/** West (left edge) */
	public static final String GRAV_W = "west";

	/** Center of the image */
	public static final String GRAV_CTR = "center";

	/** East (right edge) */
	public static final String GRAV_E = "east";

	/** South-west (bottom-left corner) */
	public static final String GRAV_SW = "south_west";

	/** South (bottom edge) */
	public static final String GRAV_S = "south";

	/** South-east (bottom-right corner) */
	public static final String GRAV_SE = "south_east";


	public static final String GRAV_XY_CTR = "xy_center";

	public static final String GRAV_FACE = "face";

	public static final String GRAV_FACES = "faces";

	public static final String GRAV_FACE_CTR = "face:center";

	public static final String GRAV_FACES_CTR = "faces:center";

	public static final String GRAV_ADV_FACE = "adv_face";

	public static final String GRAV_ADV_FACES = "adv_faces";

	public static final String GRAV_ADV_EYES = "adv_eyes";

	public static final String GRAV_CUST = "custom";

	public static final String GRAV_CUST_FACE = "custom:face";

	public static final String GRAV_CUST_FACES = "custom:faces";

	public static final String GRAV_CUST_ADV_FACE = "custom:adv_face";

	public static final String GRAV_CUST_ADV_FACES = "custom:adv_faces";

	/** Automatic gravity; refined by autoGravityLevel or autoGravity */
	public static final String GRAV_AUTO = "auto";


	// Automatic Gravity values

	public static final String AGRAV_ADV_FACE = "adv_face";

	public static final String AGRAV_ADV_FACES = "adv_faces";

	public static final String AGRAV_ADV_EYES = "adv_eyes";

	public static final String AGRAV_BODY = "body";

	public static final String AGRAV_FACE = "face";

	public static final String AGRAV_FACES = "faces";

	public static final String AGRAV_NO_FACES = "no_faces";

	public static final String AGRAV_CUST_NO_OVR = "custom_no_override";

	public static final String AGRAV_NONE = "none";


	// Quality

	public static final String FETCH_FMT_AUTO = "auto";

	/**
	 * Passed to setQualityAuto, this makes getTransformString emit a bare q_auto, while any other
	 * qualityAuto value is written as q_auto:<value>.
	 */
	public static final String QUAL_AUTO = "";

	public static final String QUAL_BEST = "best";

	public static final String QUAL_GOOD = "good";

	public static final String QUAL_ECO = "eco";

	public static final String QUAL_LOW = "low";

	public static final int QUAL_NO_SUBSAMP = 444;

	public static final int QUAL_FORCE_SUBSAMP = 420;


	// Rotation

	public static final String ROT_AUTO_RIGHT = "auto_right";

	public static final String ROT_AUTO_LEFT = "auto_left";

	public static final String ROT_VFLIP = "vflip";

	public static final String ROT_HFLIP = "hflip";

	public static final String ROT_IGNORE = "ignore";


	// Effects

	public static final String EFFECT_HUE = "hue";
	/**
	 * Effect values are passed to setEffect and written as e_<value>, for example e_red.
	 */
	public static final String EFFECT_RED = "red";
	public static final String EFFECT_BLUE = "blue";
	public static final String EFFECT_GREEN = "green";
	public static final String EFFECT_NEGATE = "negate";
	public static final String EFFECT_BRIGHTNESS = "brightness";
	public static final String EFFECT_BRIGHT_HSB = "brightness_hsb";
	public static final String EFFECT_COLORIZE = "colorize";
	public static final String EFFECT_GRAYSCALE = "grayscale";
	public static final String EFFECT_BLACKWHITE = "blackwhite";
	public static final String EFFECT_SEPIA = "sepia";
	public static final String EFFECT_SATURATION = "saturation";
	public static final String EFFECT_BLUR = "blur";
	public static final String EFFECT_HSHARPEN = "sharpen";
	public static final String EFFECT_UNSHARP_MASK = "unsharp_mask";
	public static final String EFFECT_BLUR_REGION = "blur_region";
	public static final String EFFECT_BLUR_FACES = "blur_faces";
	public static final String EFFECT_PIXELATE = "pixelate";
	public static final String EFFECT_PIX_FACES = "pixelate_faces";
	public static final String EFFECT_ORDERED_DITH = "ordered_dither";
	public static final String EFFECT_NOISE = "noise";
	public static final String EFFECT_VIGNETTE = "vignette";
	public static final String EFFECT_GRAD_FADE = "gradient_fade";
	public static final String EFFECT_TILT_SHIFT = "tilt_shift";
	public static final String EFFECT_SCREEN = "screen";
	public static final String EFFECT_MULTIPLY = "multiply";
	public static final String EFFECT_OVERLAY = "overlay";
	public static final String EFFECT_MASK = "mask";
	public static final String EFFECT_SHADOW = "shadow";
	public static final String EFFECT_MAKE_TRANS = "make_transparent";
	public static final String EFFECT_TRIM = "trim";
	public static final String EFFECT_DISTORT = "distort";
	public static final String EFFECT_SHEAR = "shear";
	public static final String EFFECT_DISPLACE = "displace";
	public static final String EFFECT_IMPROVE = "improve";
	public static final String EFFECT_GAMMA = "gamma";
	public static final String EFFECT_AUTO_BRIGHT = "auto_brightness";
	public static final String EFFECT_AUTO_CONTRAST ="auto_contrast";
	public static final String EFFECT_AUTO_COLOR ="auto_color";
	public static final String EFFECT_FILL_LIGHT = "fill_light";
	public static final String EFFECT_VIBRANCE = "vibrance";
	public static final String EFFECT_CONTRAST = "contrast";
	public static final String EFFECT_VIESUS_CORR = "viesus_correct";
	public static final String EFFECT_OIL_PAINT = "oil_paint";
	public static final String EFFECT_RED_EYE = "red_eye";
	public static final String EFFECT_ADV_REDEYE = "adv_redeye";


	/**
	 * Two integers rendered by the CloudRatio append overload as label_r1:r2, so an aspect ratio
	 * of CloudRatio(16, 9) becomes ar_16:9; getTransformString also builds one to write quality
	 * with chroma subsampling.
	 */
	public static class CloudRatio {
		public int r1;
		public int r2;

		public CloudRatio(int width, int height) {
			this.r1 = width;
			this.r2 = height;
		}
	}

	/**
	 * Color written after b_ for backgrounds and as the last part of a border token.
	 */
	public static class CloudColor {
		public String colorCode;
		public String colorName;

		@Override
		public String toString() {
			// colorCode takes precedence over colorName. A code longer than six characters,
			// measured before trimming, gets the co_rgb: prefix, otherwise rgb:, so ff0000 gives
			// rgb:ff0000. When colorCode is null, colorName must be non-null because it is trimmed
			// directly.
			if (colorCode != null) {
				if (colorCode.length() > 6) {
					return "co_rgb:" + colorCode.trim();
				} else {
					return "rgb:" + colorCode.trim();
				}
			} else {
				return colorName.trim();
			}
		}
	}

	/**
	 * Rendered as bo_<width>px_<style>_<color>; for example width 2, style solid and colorName
	 * black give bo_2px_solid_black. Both style and color must be non-null once a border is set.
	 */
	public static class CloudBorder {
		public int width;
		public String style;
		public CloudColor color;
	}


	/**
	 * Zero, 0.0, false and null all mean unset here, because the append overloads skip them; a
	 * literal zero such as x_0 or a_0 therefore can never be emitted. Width and height each have a
	 * pixel and a ratio field, and if both are set, two w_ or two h_ tokens are written.
	 */
	private int widthPixels;
	private double widthRatio;
	private int heightPixels;
	private double heightRatio;
	private int x;
	private int y;
	private boolean relative;
	private boolean regionRelative;
	private boolean cutter;
	private boolean clip;

	private boolean ignoreAspectRatio;
	private boolean tiled;
	private String crop;
	private double aspectRatioAbsolute;
	private CloudRatio aspectRatioRelative;
	private String gravity;
	private String autoGravity;
	private int autoGravityLevel;

	private double zoom;

	private String fetchFormat;
	private int quality;
	private String qualityAuto;
	private int qualityChromaSamp;

	private boolean preserveTransparency;

	private int rounding;
	private boolean roundingMax;

	private int rotationAngle;
	private String rotation;

	private int opacity;

	private CloudBorder border;
	private CloudColor background;

	private String effect;

	public CloudinaryTransform() {
	}

	/**
	 * Output order is fixed by the statements below, not by the order setters were called. For
	 * example, widthPixels 100, heightPixels 80, crop fill and gravity faces give
	 * w_100,h_80,c_fill,g_faces. With nothing set the result is an empty string.
	 */
	public String getTransformString() {
		StringBuffer sb = new StringBuffer();

		append(sb, "x", x);
		append(sb, "y", y);
		append(sb, "w", widthPixels);
		// Doubles are appended through StringBuffer.append(double), so 0.5 gives w_0.5 and 2.0
		// gives w_2.0.
		append(sb, "w", widthRatio);
		append(sb, "h", heightPixels);
		append(sb, "h", heightRatio);

		append(sb, "c", crop);

		append(sb, "ar", aspectRatioAbsolute);
		append(sb, "ar", aspectRatioRelative);

		// For gravity auto, a positive autoGravityLevel wins (level 50 gives g_auto:50), then a
		// non-null autoGravity (faces gives g_auto:faces), else plain g_auto. For any other
		// gravity, autoGravity and autoGravityLevel are ignored.
		if (GRAV_AUTO.equals(gravity)) {
			if (autoGravityLevel > 0) {
				append(sb, "g_auto:" + autoGravityLevel);
			} else if (autoGravity != null) {
				append(sb, "g_auto:" + autoGravity);
			} else {
				append(sb, "g", gravity);
			}
		} else {
			append(sb, "g", gravity);
		}

		append(sb, "z", zoom);

		append(sb, "f", fetchFormat);

		// A non-null qualityAuto suppresses quality and qualityChromaSamp entirely.
		if (qualityAuto != null) {
			if (QUAL_AUTO.equals(qualityAuto)) {
				append(sb, "q_auto");
			} else {
				append(sb, "q_auto:" + qualityAuto);
			}
		} else {
			// Chroma subsampling is written only together with a positive quality, for example
			// quality 80 with qualityChromaSamp 420 gives q_80:420. Otherwise quality alone gives
			// q_80, or nothing when quality is zero.
			if ((qualityChromaSamp > 0) && (quality > 0)) {
				append(sb, "q", new CloudRatio(quality, qualityChromaSamp));
			} else {
				append(sb, "q", quality);
			}
		}

		// roundingMax overrides any numeric rounding and writes r_max.
		if (roundingMax) {
			append(sb, "r", "max");
		} else {
			append(sb, "r", rounding);
		}

		// When both a rotation mode and a nonzero angle are set, they merge into one token, such
		// as a_hflip.90. Otherwise whichever one is set is written alone.
		if ((rotation != null) && (rotationAngle != 0)) {
			append(sb, "a_" + rotation + "." + rotationAngle);
		} else {
			append(sb, "a", rotation);
			append(sb, "a", rotationAngle);
		}

		append(sb, "o", opacity);

		append(sb, "bo", border);
		append(sb, "b", background);

		append(sb, "e", effect);

		// Flags come last and are written as bare labels with no value part.
		append(sb, "fl_preserve_transparency", preserveTransparency);
		append(sb, "fl_relative", relative);
		append(sb, "fl_region_relative", regionRelative);
		append(sb, "fl_cutter", cutter);
		append(sb, "fl_clip", clip);
		append(sb, "fl_ignore_aspect_ratio", ignoreAspectRatio);
		append(sb, "fl_tiled", tiled);

		return sb.toString();
	}

	/**
	 * Shared pattern of every overload: skip the unset value, put a comma before the token only
	 * when the buffer already holds one, then write label_value. The value is trimmed, but a blank
	 * string still produces a token with an empty value part, such as c_.
	 */
	private void append(StringBuffer sb, String label, String value) {
		if (value == null) {
			return;
		}

		if (sb.length() > 0) {
			sb.append(',');
		}

		sb.append(label);
		sb.append('_');
		sb.append(value.trim());
	}

	/**
	 * Writes a token already composed by the caller, with no label prefix; it is used for the
	 * merged auto-gravity, auto-quality and rotation tokens.
	 */
	private void append(StringBuffer sb, String value) {
		if (value == null) {
			return;
		}

		if (sb.length() > 0) {
			sb.append(',');
		}

		sb.append(value.trim());
	}

	/**
	 * Only zero is skipped, so negative values are written as-is, for example x -10 gives x_-10.
	 */
	private void append(StringBuffer sb, String label, int value) {
		if (value == 0) {
			return;
		}

		if (sb.length() > 0) {
			sb.append(',');
		}

		sb.append(label);
		sb.append('_');
		sb.append(value);
	}

	/**
	 * Both 0.0 and -0.0 compare equal to 0.0 and are skipped.
	 */
	private void append(StringBuffer sb, String label, double value) {
		if (value == 0.0) {
			return;
		}

		if (sb.length() > 0) {
			sb.append(',');
		}

		sb.append(label);
		sb.append('_');
		sb.append(value);
	}

	/**
	 * A true flag writes only its label, such as fl_tiled.
	 */
	private void append(StringBuffer sb, String label, boolean value) {
		if (!value) {
			return;
		}

		if (sb.length() > 0) {
			sb.append(',');
		}

		sb.append(label);
	}

	/**
	 * Writes r1 and r2 separated by a colon, without range checks, so a ratio of 0:0 still appears
	 * once the object is non-null.
	 */
	private void append(StringBuffer sb, String label, CloudRatio value) {
		if (value == null) {
			return;
		}

		if (sb.length() > 0) {
			sb.append(',');
		}

		sb.append(label);
		sb.append('_');
		sb.append(value.r1);
		sb.append(':');
		sb.append(value.r2);
	}

	/**
	 * Delegates formatting to CloudColor.toString, so the text after the label follows its rgb:,
	 * co_rgb: or name rules.
	 */
	private void append(StringBuffer sb, String label, CloudColor value) {
		if (value == null) {
			return;
		}

		if (sb.length() > 0) {
			sb.append(',');
		}

		sb.append(label);
		sb.append('_');
		sb.append(value.toString());
	}

	/**
	 * Only a null border is skipped. A width of zero still writes 0px, and a null style or color
	 * fails when it is dereferenced.
	 */
	private void append(StringBuffer sb, String label, CloudBorder border) {
		if (border == null) {
			return;
		}

		if (sb.length() > 0) {
			sb.append(',');
		}

		sb.append(label);
		sb.append('_');
		sb.append(border.width);
		sb.append("px");
		sb.append('_');
		sb.append(border.style.trim());
		sb.append('_');
		sb.append(border.color.toString());
	}



	public int getWidthPixels() {
		return widthPixels;
	}

	/**
	 * Setters return this so calls can be chained, for example new
	 * CloudinaryTransform().setWidthPixels(100).setCrop(CROP_FILL).
	 */
	public CloudinaryTransform setWidthPixels(int widthPixels) {
		this.widthPixels = widthPixels;
		return this;
	}

	public double getWidthRatio() {
		return widthRatio;
	}

	public CloudinaryTransform setWidthRatio(double widthRatio) {
		this.widthRatio = widthRatio;
		return this;
	}

	public int getHeightPixels() {
		return heightPixels;
	}

	public CloudinaryTransform setHeightPixels(int heightPixels) {
		this.heightPixels = heightPixels;
		return this;
	}

	public double getHeightRatio() {
		return heightRatio;
	}

	public CloudinaryTransform setHeightRatio(double heightRatio) {
		this.heightRatio = heightRatio;
		return this;
	}

	public int getX() {
		return x;
	}

	public CloudinaryTransform setX(int x) {
		this.x = x;
		return this;
	}

	public int getY() {
		return y;
	}

	public CloudinaryTransform setY(int y) {
		this.y = y;
		return this;
	}

	public String getCrop() {
		return crop;
	}

	public CloudinaryTransform setCrop(String crop) {
		this.crop = crop;
		return this;
	}

	public double getAspectRatioAbsolute() {
		return aspectRatioAbsolute;
	}

	public CloudinaryTransform setAspectRatioAbsolute(double aspectRatioAbsolute) {
		this.aspectRatioAbsolute = aspectRatioAbsolute;
		return this;
	}

	public CloudRatio getAspectRatioRelative() {
		return aspectRatioRelative;
	}

	/**
	 * The CloudRatio is kept as given and read again at each getTransformString call, so later
	 * changes to its r1 or r2 change the output.
	 */
	public CloudinaryTransform setAspectRatioRelative(CloudRatio aspectRatioRelative) {
		this.aspectRatioRelative = aspectRatioRelative;
		return this;
	}

	public String getGravity() {
		return gravity;
	}

	/**
	 * Setting GRAV_AUTO here enables the autoGravityLevel and autoGravity refinements; any other
	 * value is written as g_<value>.
	 */
	public CloudinaryTransform setGravity(String gravity) {
		this.gravity = gravity;
		return this;
	}

	public String getAutoGravity() {
		return autoGravity;
	}

	/**
	 * Read only when gravity is GRAV_AUTO and autoGravityLevel is not positive.
	 */
	public CloudinaryTransform setAutoGravity(String autoGravity) {
		this.autoGravity = autoGravity;
		return this;
	}

	public int getAutoGravityLevel() {
		return autoGravityLevel;
	}

	/**
	 * A positive level takes precedence over autoGravity; zero or a negative value leaves
	 * autoGravity in effect.
	 */
	public CloudinaryTransform setAutoGravityLevel(int autoGravityLevel) {
		this.autoGravityLevel = autoGravityLevel;
		return this;
	}

	public double getZoom() {
		return zoom;
	}

	public CloudinaryTransform setZoom(double zoom) {
		this.zoom = zoom;
		return this;
	}

	public String getFetchFormat() {
		return fetchFormat;
	}

	public CloudinaryTransform setFetchFormat(String fetchFormat) {
		this.fetchFormat = fetchFormat;
		return this;
	}

	public int getQuality() {
		return quality;
	}

	/**
	 * Ignored while qualityAuto is non-null.
	 */
	public CloudinaryTransform setQuality(int quality) {
		this.quality = quality;
		return this;
	}

	public String getQualityAuto() {
		return qualityAuto;
	}

	/**
	 * Setting this back to null restores the numeric quality and chroma subsampling path.
	 */
	public CloudinaryTransform setQualityAuto(String qualityAuto) {
		this.qualityAuto = qualityAuto;
		return this;
	}

	public int getQualityChromaSamp() {
		return qualityChromaSamp;
	}

	/**
	 * Has no effect unless quality is also positive and qualityAuto is null.
	 */
	public CloudinaryTransform setQualityChromaSamp(int qualityChromaSamp) {
		this.qualityChromaSamp = qualityChromaSamp;
		return this;
	}

	public int getRounding() {
		return rounding;
	}

	/**
	 * Ignored while roundingMax is true.
	 */
	public CloudinaryTransform setRounding(int rounding) {
		this.rounding = rounding;
		return this;
	}

	public boolean isRoundingMax() {
		return roundingMax;
	}

	public CloudinaryTransform setRoundingMax(boolean roundingMax) {
		this.roundingMax = roundingMax;
		return this;
	}

	public int getRotationAngle() {
		return rotationAngle;
	}

	/**
	 * Combined with a non-null rotation into a single a_<rotation>.<angle> token; zero leaves only
	 * the rotation mode.
	 */
	public CloudinaryTransform setRotationAngle(int rotationAngle) {
		this.rotationAngle = rotationAngle;
		return this;
	}

	public String getRotation() {
		return rotation;
	}

	public CloudinaryTransform setRotation(String rotation) {
		this.rotation = rotation;
		return this;
	}

	public int getOpacity() {
		return opacity;
	}

	public CloudinaryTransform setOpacity(int opacity) {
		this.opacity = opacity;
		return this;
	}

	public CloudBorder getBorder() {
		return border;
	}

	/**
	 * The border's style and color must be set before getTransformString is called.
	 */
	public CloudinaryTransform setBorder(CloudBorder border) {
		this.border = border;
		return this;
	}

	public CloudColor getBackground() {
		return background;
	}

	/**
	 * Rendered as b_ followed by the color's own formatting.
	 */
	public CloudinaryTransform setBackground(CloudColor background) {
		this.background = background;
		return this;
	}

	public String getEffect() {
		return effect;
	}

	/**
	 * Written as e_<value> after the border and background tokens.
	 */
	public CloudinaryTransform setEffect(String effect) {
		this.effect = effect;
		return this;
	}

	public boolean isPreserveTransparency() {
		return preserveTransparency;
	}

	/**
	 * Written as the bare flag fl_preserve_transparency when true.
	 */
	public CloudinaryTransform setPreserveTransparency(boolean preserveTransparency) {
		this.preserveTransparency = preserveTransparency;
		return this;
	}
	public boolean isRelative() {
		return relative;
	}

	public CloudinaryTransform setRelative(boolean relative) {
		this.relative = relative;
		return this;
	}

	public boolean isRegionRelative() {
		return regionRelative;
	}

	public CloudinaryTransform setRegionRelative(boolean regionRelative) {
		this.regionRelative = regionRelative;
		return this;
	}

	public boolean isTiled() {
		return tiled;
	}

	/**
	 * Written as the bare flag fl_tiled, the last token in the output.
	 */
	public CloudinaryTransform setTiled(boolean tiled) {
		this.tiled = tiled;
		return this;
	}

	public boolean isIgnoreAspectRatio() {
		return ignoreAspectRatio;
	}

	public CloudinaryTransform setIgnoreAspectRatio(boolean ignoreAspectRatio) {
		this.ignoreAspectRatio = ignoreAspectRatio;
		return this;
	}

	public boolean isCutter() {
		return cutter;
	}

	public CloudinaryTransform setCutter(boolean cutter) {
		this.cutter = cutter;
		return this;
	}

	public boolean isClip() {
		return clip;
	}

	public CloudinaryTransform setClip(boolean clip) {
		this.clip = clip;
		return this;
	}
}
