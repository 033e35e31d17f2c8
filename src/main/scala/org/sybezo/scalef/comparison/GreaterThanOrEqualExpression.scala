package org.sybezo.scalef.comparison

import org.sybezo.scalef.{Expression, LeftExpressionOperand}

/**
 * A greater-than-or-equal comparison of the left field with the right values.
 */
case class GreaterThanOrEqualExpression(left: LeftExpressionOperand[_], right: Seq[Expression]) extends Expression
