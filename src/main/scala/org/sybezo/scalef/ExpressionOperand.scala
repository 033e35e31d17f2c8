package org.sybezo.scalef

import scala.beans.BeanProperty

/**
 * One value on the right side of a comparison.
 */
case class ExpressionOperand[T](@BeanProperty value: T) extends Expression
