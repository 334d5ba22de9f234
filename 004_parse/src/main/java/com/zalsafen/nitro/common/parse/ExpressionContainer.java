package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * Any expressions that can contain other expressions must implement this interface.
 *
 */
public interface ExpressionContainer {
    
    public void collectBooleanExpressions(List<BooleanExpression> booleanExprs);
    
    public void collectFunctionExpressions(List<FunctionExpression> functionExprs);
    
    /**
     * Shifts this expression's nesting level by inc and applies the same shift to every contained
     * expression.
     */
    public void updateLevel(int inc);
    
    public int getLevel();

}
