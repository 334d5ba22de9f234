package com.zalsafen.nitro.common.parse;

import java.util.List;

/*
 * Parse element for any object/property item
 */
public class ObjectProperty extends BaseParseElement {
	private NitroToken object = null; // the left side of the dot, if it's not null
	private NitroToken dot = null; // the dot element, or null if none
	private NitroToken property = null; // the right side of the dot

	/**
	 * Removes up to three tokens from the front of toks, in the order object, dot, property. It
	 * stops as soon as the list is empty and leaves the later fields null. An empty list throws on
	 * the first remove.
	 */
	public static ObjectProperty create(List<NitroToken> toks) {
		ObjectProperty newone = new ObjectProperty();

		// remove the object
		newone.setObject( toks.remove(0) );

		if (toks.size() == 0)
			return newone;

		// remove the dot
		newone.setDot( toks.remove(0) );

		if (toks.size() == 0)
			return newone;

		// remove the property
		newone.setProperty( toks.remove(0) );

		return newone;
	}

	/**
	 * Reads the tokens at offset, offset+1 and offset+2 without modifying the list.
	 */
	public static ObjectProperty create(List<NitroToken> items, int offset) {
		ObjectProperty newone = new ObjectProperty();

		if (items.size() <= offset) return newone;

		// get the object
		newone.setObject( items.get(offset) );

		if (items.size() < offset+2) return newone;

		// get the dot
		newone.setDot( items.get(offset + 1) );

		if (items.size() <= offset+2) return newone;

		// get the property
		newone.setProperty( items.get(offset + 2) );

		return newone;
	}

	public static int qualifies(List<NitroToken> toks) {
		return qualifies(toks, 0);
	}

	/**
	 * Returns the number of tokens that form the item (3), or 0 if they do not.
	 */
	public static int qualifies(List<NitroToken> toks, int offset) {
		NitroToken obj, dot, prop;

		// not enough to qualify
		if (toks.size() < offset + 3) return 0;

		obj = toks.get(offset + 0);
		dot = toks.get(offset + 1);
		prop = toks.get(offset + 2);

		// if the first token is a name (type 0), the second is a dot operator (type 3)
		// and the third is a name, then qualifies
		if (obj.type == 0 &&
			dot.type == 3 &&
			".".equals(dot.value) &&
			prop.type == 0) {
			// if the property is not really adjacent to the object
			if (prop.pos > obj.pos+obj.value.length()+1) return 0;

			// This point is reached only when the property starts at most one position past the
			// object's end. For example, object "part" at 10 allows the property at 15 at most, so
			// "part . x" with spaces is rejected.
			return 3;
		}

		return 0;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (object != null) sb.append(object.value);
		if (dot != null) sb.append(dot.value);
		if (property != null) sb.append(property.value);
		return sb.toString();
	}

	@Override
	public String toString(PropertyFormatter converter) {
		// A null formatter falls back to plain concatenation of the parts.
		if (converter == null) return toString();
		return converter.format(this);
	}

	@Override
	public void report(StringBuffer sb, int level) {
		super.reportHeader(sb, level, "ObjectProperty");
		level++;
		if (object != null) object.report(sb, level);
		if (dot != null) dot.report(sb, level);
		if (property != null) property.report(sb, level);
	}

	@Override
	public void validate(List<String> lines) {
		// Problems are appended to lines, not thrown. A missing dot is not reported.
		if (object == null) {
			lines.add("Missing object in object-property item: " + toString());
		}
		if (property == null) {
			lines.add("Missing property in object-property item: " + toString());
		}
	}

	@Override
	public int getStartingPos() {
		MinPoser minpos = new MinPoser();
		minpos.addMin(object);
		minpos.addMin(property);
		minpos.addMin(dot);
		return minpos.min;
	}

	@Override
	public int getEndingPos() {
		MaxPoser maxpos = new MaxPoser();
		maxpos.addMax(object);
		maxpos.addMax(property);
		maxpos.addMax(dot);
		return maxpos.getMaxEndingPos();
	}

	@Override
	public int updateTreeLevel(int startingPlace) {
		int level = startingPlace + 1;
		setTreeLevel(level);
		return level;
	}

	public NitroToken getObject() {
		return object;
	}

	public void setObject(NitroToken object) {
		this.object = object;
		// The token is dereferenced to set its category, so passing null throws
		// NullPointerException.
		this.object.colorCategory = SyntaxCategory.CAT_OBJECT;
	}

	public NitroToken getProperty() {
		return property;
	}

	public void setProperty(NitroToken property) {
		this.property = property;
		// Passing null throws NullPointerException here as well.
		this.property.colorCategory = SyntaxCategory.CAT_PROPERTY;
	}

	public NitroToken getDot() {
		return dot;
	}

	public void setDot(NitroToken dot) {
		this.dot = dot;
	}

	public int getDotLocation() {
		// Returns -1 when there is no dot.
		return dot != null ? dot.pos : -1;
	}

	/**
	 * Update the position of the elements in this set, based
	 * on an original position and a position modification.
	 * @param origpos The position of an inserted or deleted piece of text.
	 * @param posmod How much to modify the text. The value will be zero if
	 *               unchanged, negative if deleted, and positive if inserted.
	 */
	public void offset(int origpos, int posmod) {
		// Only the parts that are present are shifted.
		if (object != null) object.offset(origpos, posmod);
		if (dot != null) dot.offset(origpos, posmod);
		if (property != null) property.offset(origpos, posmod);
	}

	/**
	 * Test the value of this element against another.
	 * Note that token values are case-sensitive.
	 * @param other The other element to test against.
	 * @return True if the same, false if different.
	 */
	public boolean equalValue(ObjectProperty other) {
		// see if the object values are the same
		if (object != other.getObject()) {
			// Identical references, including both null, skip this check. Otherwise a null on one
			// side means the values differ.
			if (object == null || other.getObject() == null) return false;
			if (!object.value.equals(other.getObject().value)) return false;
		}

		// see if the dot values are the same
		if (dot != other.getDot()) {
			if (dot == null || other.getDot() == null) return false;
			if (!dot.value.equals(other.getDot().value)) return false;
		}

		// see if the property values are the same
		if (property != other.getProperty()) {
			if (property == null || other.getProperty() == null) return false;
			if (!property.value.equals(other.getProperty().value)) return false;
		}

		return true;
	}
}
