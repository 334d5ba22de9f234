package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * The is-null operator in the Creo Parametric representation model tree.<br>
 *
 */
public class IsNullOperator extends BaseParseElement {
    
    private static final String IS = "is";
    private static final String NOT = "not";
    private static final String NULL = "null";
    
    private NitroToken opIs;
    private NitroToken opNot;
    private NitroToken opNull;
    
    /**
     * Construct an IsNullOperator from the specified list of tokens.<br>
     * 
     * @param tokens  the list of tokens used to construct the IsNullOperator
     */
    public static IsNullOperator create( List<NitroToken> tokens ) {
        // Expects a sequence that qualifies has already accepted. Removes two tokens ("is null")
        // or three ("is not null") from the caller's list.
        NitroToken token1 = tokens.remove(0);
        IsNullOperator expr = new IsNullOperator();
        expr.setOpIs(token1);
        NitroToken token2 = tokens.remove(0);
        if ( "not".equalsIgnoreCase(token2.value) ) {
            expr.setOpNot(token2);
            token2 = tokens.remove(0);
        }
        expr.setOpNull(token2);
        return expr;
    }
    
    /**
     * Determines if the specified list of tokens is a qualified
     * IsNullOperator.
     * 
     * @param tokens  the list of tokens to evaluate
     */
    public static int qualifies( List<NitroToken> tokens ) {
        return qualifies(tokens,0);
    }
    
    /**
     * Determines if the specified list of tokens is a qualified
     * IsNullOperator, with a starting point in the list
     * offset by the specified number.
     * 
     * @param tokens  the list of tokens to evaluate
     * @param offset  the starting offset
     */
    public static int qualifies( List<NitroToken> tokens, int offset ) {
        if ( tokens == null || tokens.size() <= offset )
            return 0;
        int count = 0;
        NitroToken token1 = tokens.get(offset+count);
        // Keywords are case-insensitive, so "IS NOT NULL" qualifies just like "is not null".
        if ( !IS.equalsIgnoreCase(token1.value) )
            return 0;
        count++;
        if ( count+offset >= tokens.size() )
            return 0;
        NitroToken token2 = tokens.get(offset+count);
        // Returns 2 for "is null", 3 for "is not null", and 0 for anything else, including a list
        // cut short.
        if ( NULL.equalsIgnoreCase(token2.value) )
            count++;
        else if ( NOT.equalsIgnoreCase(token2.value) ) {
            count++;
            if ( count+offset >= tokens.size() )
                return 0;
            NitroToken token3 = tokens.get(offset+count);
            if ( !NULL.equalsIgnoreCase(token3.value) )
                return 0;
            count++;
        }
        else
            return 0;
        return count;
    }
    
    @Override
    public String toString() {
        return toString(null);
    }
    
    @Override
    public String toString( PropertyFormatter propFormatter ) {
        StringBuffer sb = new StringBuffer();
        if ( opIs != null )
            sb.append(opIs.value);
        if ( opNot != null ) {
            if ( sb.length()>0 )
                sb.append(' ');
            sb.append(opNot.value);
        }
        if ( opNull != null ) {
            if ( sb.length()>0 )
                sb.append(' ');
            sb.append(opNull.value);
        }
        // With no tokens set, this prints the keyword "null".
        if ( sb.length() == 0 )
            return NULL;
        return sb.toString();
    }

    @Override
    public void report( StringBuffer sb, int level ) {
        reportHeader(sb,level,"IsNullOperator");
        level++;
        if ( opIs != null )
            opIs.report(sb,level);
        if ( opNot != null )
            opNot.report(sb,level);
        if ( opNull != null )
            opNull.report(sb,level);
    }

    @Override
    public void validate( List<String> messages ) {
    }

    @Override
    public int getStartingPos() {
        // Assumes opIs is set.
        return opIs.pos;
    }

    @Override
    public int getEndingPos() {
        // End is exclusive. For "null" at pos 10 it is 14.
        return opNull.pos + opNull.length;
    }

    @Override
    public int updateTreeLevel( int baseLevel ) {
        baseLevel++;
        setTreeLevel(baseLevel);
        int highest = baseLevel;
        return highest;
    }

    public NitroToken getOpIs() {
        return opIs;
    }

    public void setOpIs( NitroToken opIs ) {
        this.opIs = opIs;
        // Each keyword setter marks its token with color category 6 and needs a non-null token.
        this.opIs.colorCategory = 6;
    }

    public NitroToken getOpNot() {
        return opNot;
    }

    public void setOpNot( NitroToken opNot ) {
        this.opNot = opNot;
        this.opNot.colorCategory = 6;
    }

    public NitroToken getOpNull() {
        return opNull;
    }

    public void setOpNull( NitroToken opNull ) {
        this.opNull = opNull;
        this.opNull.colorCategory = 6;
    }
        
}
