package org.sybezo.scalef

import java.io.InputStream

/**
 * Maps an ExpressionFilter to JSON and back.
 */
trait ExpressionFilterJsonMapper {
  def toJson(exprFilter: ExpressionFilter): String

  def fromJson(input: InputStream): ExpressionFilter
}

/**
 * The JSON keys: logical operators at the level of fields, comparison operators inside a field's
 * object. Every key starting with EXPRESSION_PREFIX is read as a logical operator.
 */
object ExpressionFilterJsonMapper {
  val EXPRESSION_PREFIX = "$"

  val LOGICAL_AND_FIELD_NAME = "$and"
  val LOGICAL_OR_FIELD_NAME  = "$or"
  val LOGICAL_NOT_FIELD_NAME = "$not"

  val COMP_EQ_FIELD_NAME  = "$eq"
  val COMP_GT_FIELD_NAME  = "$gt"
  val COMP_GTE_FIELD_NAME = "$gte"
  val COMP_LT_FIELD_NAME  = "$lt"
  val COMP_LTE_FIELD_NAME = "$lte"
}
