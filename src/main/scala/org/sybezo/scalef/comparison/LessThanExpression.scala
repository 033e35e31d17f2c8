package org.sybezo.scalef.comparison

import org.sybezo.scalef.{Expression, LeftExpressionOperand}

/**
 * A less-than comparison of the left field with the right values.
 */
case class LessThanExpression(left: LeftExpressionOperand[_], right: Seq[Expression]) extends Expression
