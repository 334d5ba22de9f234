/*
 * Recognises, builds and walks a call written as a name token followed directly by a bracketed
 * argument list. The two qualifies methods scan the tokens without consuming them and return how
 * many tokens belong to the call. create then removes the name token and hands the remaining
 * tokens to either a SpecialFunction's own argument parser or ArgumentList, depending on the spec
 * the name matches. Spec matching uses the static validFunctions list, which all instances share,
 * so it must be set before parsing for specs to be attached. The collect, report, level and
 * validation methods forward to whichever argument holder is set.
 */
package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * A function expression in the Creo Parametric representation model tree.<br>
 *
 */
public class FunctionExpression extends BaseParseElement 
implements PropContainer, ExpressionContainer {
    
    /**
     * Matched spec, or null when validFunctions is unset or holds no entry with this exact name.
     */
    private FunctionSpec spec = null;
    private NitroToken functionName = null;
    /**
     * create fills exactly one of these two: argsSpecial when the matched spec is a
     * SpecialFunction, args otherwise.
     */
    private ArgumentList args = null;
    private SpecialArgs argsSpecial = null;
    private int level;
    
    /**
     * Shared registry of known functions, matched by case-sensitive String.equals on the name.
     * Null disables spec lookup, and validateFunctionSyntax then reports nothing.
     */
    private static List<FunctionSpec> validFunctions = null;
    
    /**
     * Construct a FunctionExpression from the specified list of tokens.<br>
     * 
     * @param tokens  the list of tokens used to construct the expression
     * @param level  the nesting level of this expression
     * @param vareval  the variable evaluator
     */
    public static FunctionExpression create( List<NitroToken> tokens, int level, VariableEval vareval ) {
        FunctionExpression expr = new FunctionExpression();
        expr.setLevel(level);
        // Removes the name token from the caller's list, so the list is changed in place and the
        // argument parser starts at what is now its front. The list must not be empty; qualifies
        // is normally called first.
        expr.setFunctionName(tokens.remove(0));
        if ( validFunctions != null ) {
            for ( FunctionSpec func : validFunctions ) {
                // The first registry entry with a matching name wins, so later duplicates are
                // never used.
                if ( func.getName().equals(expr.getFunctionName().value) ) {
                    expr.setSpec(func);
                    break;
                }
            }
        }
        // A SpecialFunction parses its own argument syntax; any other spec, or no spec at all,
        // falls back to ArgumentList.
        if ( expr.getSpec() != null && expr.getSpec() instanceof SpecialFunction ) {
            expr.setArgsSpecial(((SpecialFunction)expr.getSpec()).createArgs(tokens, level, vareval));
        }
        else
            expr.setArgs(ArgumentList.create(tokens, level, vareval));
        return expr;
    }
    
    /**
     * Determines if the specified list of tokens is a qualified
     * function expression.
     * 
     * @param tokens  the list of tokens to evaluate
     */
    public static int qualifies( List<NitroToken> tokens ) {
        return qualifies(tokens, 0);
    }
    
    /**
     * Determines if the specified list of tokens is a qualified
     * function expression, with a starting point in the list
     * offset by the specified number.
     * 
     * @param tokens  the list of tokens to evaluate
     * @param offset  the starting offset
     */
    public static int qualifies( List<NitroToken> tokens, int offset ) {
        // Returns 0 for no match; otherwise 1 for the name plus however many tokens the argument
        // parser claims, counted from offset.
        if ( tokens == null || tokens.size() <= offset )
            return 0;
        int count = 0;
        NitroToken token = tokens.get(0+offset);
        // Only a token of type 0 can start a call.
        if ( token.type != 0 )
            return 0;
        // A name that is itself a boolean, compare or not operator is rejected, so an operator
        // followed by a bracket is not parsed as a call.
        if ( BooleanOperator.qualifies(tokens,0+offset) > 0 ||
             CompareOperator.qualifies(tokens,0+offset) > 0 ||
             NotOperator.qualifies(tokens,0+offset) > 0 )
            return 0;
        count = 1;
        // A name with no token after it cannot be a call.
        if ( count+offset >= tokens.size() )
            return 0;
        String funcName = token.value;
        // Example: a 3-character name at pos 10 ends at 13; a next token at pos 13 is accepted,
        // while one at pos 14 (a space in between) makes the call fail.
        int funcEnd = token.pos + token.value.length();
        if ( tokens.get(count+offset).pos > funcEnd )
            return 0;
        FunctionSpec funcSpec = null;
        if ( validFunctions != null ) {
            for ( FunctionSpec func : validFunctions ) {
                if ( func.getName().equals(funcName) ) {
                    funcSpec = func;
                    break;
                }
            }
        }
        int argcount = 0;
        // Same lookup as in create, so qualifies and create choose the same argument parser for a
        // given name.
        if ( funcSpec != null && funcSpec instanceof SpecialFunction ) {
            argcount = ((SpecialFunction)funcSpec).qualifiesArgs(tokens,count+offset);
        }
        else
            argcount = ArgumentList.qualifies(tokens,count+offset);
        // A zero or negative argument count means the tokens are not a call.
        if ( argcount <= 0 )
            return 0;
        count += argcount;
        return count;
    }
    
    @Override
    public String toString() {
        return toString(null);
    }
    
    @Override
    public String toString( PropertyFormatter propFormatter ) {
        // Restores the source gap between name and bracket with one space per position from the
        // name's end to the left bracket. A tight call adds none, and with no argument holder only
        // the name is printed.
        StringBuffer sb = new StringBuffer();
        sb.append(functionName.value);
        if ( args != null ) {
            int funcEnd = functionName.pos+functionName.value.length();
            int argBegin = args.getLbracket().pos;
            for ( int ii=funcEnd; ii<argBegin; ii++ )
                sb.append(" ");
            sb.append(args.toString(propFormatter));
        }
        else if ( argsSpecial != null ) {
            int funcEnd = functionName.pos+functionName.value.length();
            int argBegin = argsSpecial.getLbracket().pos;
            for ( int ii=funcEnd; ii<argBegin; ii++ )
                sb.append(" ");
            sb.append(argsSpecial.toString(propFormatter));
        }
        return sb.toString();
    }

    @Override
    public boolean hasLiterals() {
        if ( args != null )
            return args.hasLiterals();
        else if ( argsSpecial != null )
            return argsSpecial.hasLiterals();
        else
            return false;
    }
    
    @Override
    public void report( StringBuffer sb, int level ) {
        reportHeader(sb,level,"Function");
        level++;
        if ( spec != null )
            spec.report(sb, level);
        if ( args != null )
            args.report(sb, level);
        if ( argsSpecial != null )
            argsSpecial.report(sb, level);
    }

    @Override
    public void collectObjectProperties( List<ObjectProperty> properties ) {
        // A null list is skipped, so nothing is collected; the same applies in the other collect
        // methods.
        if ( properties != null ) {
            if ( args != null )
                args.collectObjectProperties(properties);
            if ( argsSpecial != null )
                argsSpecial.collectObjectProperties(properties);
        }
    }
    
    @Override
    public void collectTerms( List<Term> terms, int level ) {
        if ( terms != null ) {
            if ( args != null )
                args.collectTerms(terms, level);
            if ( argsSpecial != null )
                argsSpecial.collectTerms(terms, level);
        }
    }

    @Override
    public void collectBooleanExpressions( List<BooleanExpression> booleanExprs ) {
        if ( booleanExprs != null ) {
            if ( args != null )
                args.collectBooleanExpressions(booleanExprs);
            if ( argsSpecial != null )
                argsSpecial.collectBooleanExpressions(booleanExprs);
        }
    }

    @Override
    public void collectFunctionExpressions( List<FunctionExpression> functionExprs ) {
        if ( functionExprs != null ) {
            if ( args != null )
                args.collectFunctionExpressions(functionExprs);
            if ( argsSpecial != null )
                argsSpecial.collectFunctionExpressions(functionExprs);
        }
    }
    
    @Override
    public void updateLevel( int inc ) {
        // Shifts this node and its nested arguments by the same amount, keeping child levels
        // relative to this one.
        level += inc;
        if ( args != null )
            args.updateLevel(inc);
        if ( argsSpecial != null )
            argsSpecial.updateLevel(inc);
    }

    @Override
    public void validate( List<String> messages ) {
        // Messages accumulate in the caller's list. A gap between name and bracket is reported
        // here as a message rather than rejected.
        if ( args == null && argsSpecial == null )
            messages.add("Missing all arguments to function: "+toString());
        int funcEnd = functionName.pos+functionName.value.length();
        if ( args!= null ) {
            if ( args.getLbracket().pos > funcEnd )
                messages.add("There are spaces between function name and parentheses: "+toString());
        }
        if ( argsSpecial!= null ) {
            if ( argsSpecial.getLbracket().pos > funcEnd )
                messages.add("There are spaces between function name and parentheses: "+toString());
        }
        if ( args != null )
            args.validate(messages);
        if ( argsSpecial != null )
            argsSpecial.validate(messages);
    }

    /**
     * Validate the syntax of name of this function and its arguments. <i>Does not</i>
     * validate the expression for sanity; for example, it cannot currently detect
     * if a function argument is a variable or a value.
     */
    public String validateFunctionSyntax() {
        // Returns null when no problem is found, otherwise one error string. With no registry, no
        // check is made.
        if ( validFunctions == null )
            return null;
        if ( spec == null )
            return "Unknown function: "+functionName.value;
        // Only plain ArgumentList calls are counted; argsSpecial calls pass once a spec is found.
        // Example: a spec with two arg types called with three arguments fails. Null argTypes
        // accepts only an empty or null argument list.
        if ( args != null ) {
            List<?> argElements = args.getArguments();
            int[] argtypes = spec.getArgTypes();
            if ( argtypes == null && argElements != null && argElements.size() > 0 )
                return "Incorrect number of arguments for function: "+spec.toString();
            else if ( argtypes != null && argElements == null )
                return "Incorrect number of arguments for function: "+spec.toString();
            else if ( argtypes != null && argtypes.length != argElements.size() )
                return "Incorrect number of arguments for function: "+spec.toString();
        }
        return null;
    }

    public NitroToken getFunctionName() {
        return functionName;
    }

    public void setFunctionName( NitroToken functionName ) {
        this.functionName = functionName;
    }

    public FunctionSpec getSpec() {
        return spec;
    }

    public void setSpec( FunctionSpec spec ) {
        this.spec = spec;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public void setLevel( int level ) {
        this.level = level;
    }

    public ArgumentList getArgs() {
        return args;
    }

    public void setArgs( ArgumentList args ) {
        this.args = args;
    }

    public static List<FunctionSpec> getValidFunctions() {
        return validFunctions;
    }

    public static void setValidFunctions( List<FunctionSpec> validFunctions ) {
        FunctionExpression.validFunctions = validFunctions;
    }

    @Override
    public int getStartingPos() {
        // -1 when there is no name token.
        if ( functionName != null )
            return functionName.pos;
        return -1;
    }

    @Override
    public int getEndingPos() {
        // Takes the greatest ending position among the name token and both argument holders.
        MaxPoser max = new MaxPoser();
        max.addMax(functionName);
        max.addMax(args);
        max.addMax(argsSpecial);
        return max.getMaxEndingPos();
    }

    @Override
    public int updateTreeLevel( int baseLevel ) {
        // This node sits one below the caller's level. args goes through the inherited helper at
        // this level, while argsSpecial is passed the caller's original level (baseLevel-1 after
        // the increment). Returns the deepest level found.
        baseLevel++;
        setTreeLevel(baseLevel);
        int highest = baseLevel;
        highest = updateTreeLevel(args,highest,baseLevel);
        if ( argsSpecial != null ) {
            int specialLevel = argsSpecial.updateTreeLevel(baseLevel-1);
            if ( specialLevel > highest )
                highest = specialLevel;
        }
        return highest;
    }

    public SpecialArgs getArgsSpecial() {
        return argsSpecial;
    }

    public void setArgsSpecial( SpecialArgs argsSpecial ) {
        this.argsSpecial = argsSpecial;
    }

}
