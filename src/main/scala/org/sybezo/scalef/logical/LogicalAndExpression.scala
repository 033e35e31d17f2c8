package org.sybezo.scalef.logical

import org.sybezo.scalef.Expression

/**
 * The logical AND of its expressions.
 */
case class LogicalAndExpression(expressions: Seq[Expression]) extends Expression
