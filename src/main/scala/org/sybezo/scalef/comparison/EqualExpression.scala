package org.sybezo.scalef.comparison

import org.sybezo.scalef.{Expression, LeftExpressionOperand}

/**
 * An equality comparison of the left field with the right values.
 */
case class EqualExpression(left: LeftExpressionOperand[_], right: Seq[Expression]) extends Expression
