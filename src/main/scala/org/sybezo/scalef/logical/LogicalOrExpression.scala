package org.sybezo.scalef.logical

import org.sybezo.scalef.Expression

/**
 * The logical OR of its expressions.
 */
case class LogicalOrExpression(expressions: Seq[Expression]) extends Expression
