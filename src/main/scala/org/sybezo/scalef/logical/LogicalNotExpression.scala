package org.sybezo.scalef.logical

import org.sybezo.scalef.Expression

/**
 * The logical NOT of its expressions.
 */
case class LogicalNotExpression(expressions: Seq[Expression]) extends Expression
