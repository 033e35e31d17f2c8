package org.sybezo.scalef

import scala.beans.BeanProperty

/**
 * The left side of a comparison: the name of the field compared.
 */
case class LeftExpressionOperand[T](@BeanProperty value: T)
