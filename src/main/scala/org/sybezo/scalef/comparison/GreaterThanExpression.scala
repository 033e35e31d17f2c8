package org.sybezo.scalef.comparison

import org.sybezo.scalef.{Expression, LeftExpressionOperand}

/**
 * A greater-than comparison of the left field with the right values.
 */
case class GreaterThanExpression(left: LeftExpressionOperand[_], right: Seq[Expression]) extends Expression
