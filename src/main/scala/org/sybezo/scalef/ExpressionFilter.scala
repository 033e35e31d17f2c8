package org.sybezo.scalef

import scala.beans.BeanProperty

/**
 * A filter: its top-level expressions.
 */
case class ExpressionFilter(@BeanProperty expression: Seq[Expression])
