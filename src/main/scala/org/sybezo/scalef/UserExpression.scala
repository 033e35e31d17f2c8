package org.sybezo.scalef

/**
 * An expression of the user's own, named, holding its nested expressions.
 */
case class UserExpression(name: String, expression: Seq[Expression]) extends Expression
