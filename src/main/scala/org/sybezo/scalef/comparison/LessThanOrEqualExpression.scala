package org.sybezo.scalef.comparison

import org.sybezo.scalef.{Expression, LeftExpressionOperand}

/**
 * A less-than-or-equal comparison of the left field with the right values.
 */
case class LessThanOrEqualExpression(left: LeftExpressionOperand[_], right: Seq[Expression]) extends Expression
