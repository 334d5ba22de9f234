package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * The list operator in the Creo Parametric representation model tree.<br>
 *
 */
public class ListOperator extends BaseParseElement {
    
    /**
     * The comma is the only list operator. Both qualifies methods read this array.
     */
    private static final String[] ops = {","};
    
    private NitroToken op;

    /**
     * Construct a ListOperator from the specified list of tokens.<br>
     * 
     * @param tokens  the list of tokens used to construct the ListOperator
     */
    public static ListOperator create( List<NitroToken> tokens ) {
        // Removes the head token without checking it, so callers should test qualifies first.
        NitroToken token = tokens.remove(0);
        ListOperator expr = new ListOperator();
        expr.setOp(token);
        return expr;
    }
    
    /**
     * Determines if the specified list of tokens is a qualified
     * ListOperator.
     * 
     * @param tokens  the list of tokens to evaluate
     */
    public static int qualifies( List<NitroToken> tokens ) {
        return qualifies(tokens,0);
    }
    
    /**
     * Determines if the specified list of tokens is a qualified
     * ListOperator, with a starting point in the list
     * offset by the specified number.
     * 
     * @param tokens  the list of tokens to evaluate
     * @param offset  the starting offset
     */
    public static int qualifies( List<NitroToken> tokens, int offset ) {
        // Returns 1 when the token at offset is a comma, and 0 otherwise. It never spans more than
        // one token.
        if ( tokens == null || tokens.size() <= offset )
            return 0;
        int count = 0;
        NitroToken token = tokens.get(offset+count);
        boolean validOp = false;
        for ( String op : ops ) {
            if ( op.equalsIgnoreCase(token.value) ) {
                validOp = true;
                break;
            }
        }
        if ( !validOp )
            return 0;
        count++;
        return count;
    }
    
    /**
     * Determines if the specified token represents a valid ListOperator.<br>
     */
    public static boolean qualifies(NitroToken token) {
        // A null token never qualifies.
        if ( token == null )
            return false;
        boolean validOp = false;
        for ( String op : ops ) {
            if ( op.equalsIgnoreCase(token.value) ) {
                validOp = true;
                break;
            }
        }
        return validOp;
    }
    
    @Override
    public String toString() {
        return toString(null);
    }
    
    @Override
    public String toString( PropertyFormatter propFormatter ) {
        if ( op != null )
            return op.value;
        // Prints the literal text "null" when no token is set.
        return "null";
    }

    @Override
    public void report( StringBuffer sb, int level ) {
        reportHeader(sb,level,"ListOperator");
        level++;
        if ( op != null )
            op.report(sb,level);
    }

    @Override
    public void validate( List<String> messages ) {
    }

    @Override
    public int getStartingPos() {
        return op.pos;
    }

    @Override
    public int getEndingPos() {
        // End is exclusive. A comma at pos 5 ends at 6.
        return op.pos + op.length;
    }

    @Override
    public int updateTreeLevel( int baseLevel ) {
        baseLevel++;
        setTreeLevel(baseLevel);
        int highest = baseLevel;
        return highest;
    }

    public NitroToken getOp() {
        return op;
    }

    public void setOp( NitroToken op ) {
        this.op = op;
    }
    
}
