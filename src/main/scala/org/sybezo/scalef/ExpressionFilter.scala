package org.sybezo.scalef

import scala.beans.BeanProperty

/**
 * A filter: its top-level expressions, all of which apply together.
 */
case class ExpressionFilter(@BeanProperty expression: Seq[Expression])
