/*
 * Describes one known function: its name, a return type code, one type code per expected argument,
 * and a hidden flag. FunctionExpression matches call names against a list of these and compares
 * getArgTypes against the call's arguments to check the count. toString renders the signature used
 * in those error messages. The uniqueness methods return false and null here.
 */
package com.zalsafen.nitro.common.parse;

/**
 * Defines the specification for a Creo Parametric function.<br>
 *
 */
public class FunctionSpec {
    
    private String name;
    private int returnType;
    /**
     * Null means no arguments; toString then prints empty brackets. Example: {2,3} renders as
     * name(string, number).
     */
    private int[] argTypes;
    private boolean hidden;

    public FunctionSpec(String functionName, int returnType, int[] argTypes) {
        this(functionName,returnType,argTypes,false);
    }

    public FunctionSpec(String functionName, int returnType, int[] argTypes, boolean hidden) {
        this.name = functionName;
        this.returnType = returnType;
        this.argTypes = argTypes;
        this.hidden = hidden;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append("(");
        if ( argTypes != null ) {
            int end = argTypes.length;
            for ( int ii=0; ii<end; ii++ ) {
                if ( ii > 0 )
                    sb.append(", ");
                sb.append(argTypeToString(argTypes[ii]));
            }
        }
        sb.append(")");
        return sb.toString();
    }
    
    public void report( StringBuffer sb, int level ) {
        // Indents two spaces per level, then writes one line: "Spec: " followed by the signature.
        for ( int ii=0; ii<level; ii++ )
            sb.append("  ");
        sb.append("Spec");
        sb.append(": ");
        sb.append(toString());
        sb.append("\n");
    }

    public static String argTypeToString( int argType ) {
        // Codes outside 0 to 7 map to the empty string, so an unknown code appears blank in the
        // signature.
        switch ( argType ) {
            case 0: return "void";
            case 1: return "expr";
            case 2: return "string";
            case 3: return "number";
            case 4: return "boolean";
            case 5: return "list";
            case 6: return "object.property";
            case 7: return "var";
        }
        return "";
    }

    public boolean hasUniquenessString() {
        return false;
    }
    
    public String uniquenessString( FunctionExpression expr, int index, PropertyFormatter formatter ) {
        return null;
    }
    
    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public int getReturnType() {
        return returnType;
    }

    public void setReturnType( int returnType ) {
        this.returnType = returnType;
    }

    public int[] getArgTypes() {
        return argTypes;
    }

    public void setArgTypes( int[] argTypes ) {
        this.argTypes = argTypes;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden( boolean hidden ) {
        this.hidden = hidden;
    }

}
