/*
 * Builds an ExpressionFilter from JSON by walking the parsed tree recursively. deserialize reads
 * the whole input as one JsonNode and hands it to deserializeExpression. That method flattens
 * arrays and splits each object into its fields: keys that start with EXPRESSION_PREFIX go to
 * deserializeLogicalExpression, which recurses back through deserializeExpression for the and, or
 * and not cases, and every other key becomes comparisons on that field name. Leaf JSON values
 * become operands through deserializeExpressionOperandValue. Any node kind or key that is not
 * recognised raises UnsupportedOperationException, which aborts the whole parse.
 */
package org.sybezo.scalef.jackson.impl

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.{DeserializationContext, JsonDeserializer, JsonNode}
import org.sybezo.scalef._
import org.sybezo.scalef.comparison._
import org.sybezo.scalef.logical.{
  LogicalAndExpression,
  LogicalNotExpression,
  LogicalOrExpression
}
import org.sybezo.scalef.ExpressionFilterJsonMapper._

import scala.collection.JavaConverters._

/**
  * Jackson deserializer for unmarshalling JSON filter to Scala instances
  */
class ExpressionFilterJacksonDeserializer extends JsonDeserializer[ExpressionFilter] {

  /**
   * The child node may be an object or an array, and all expressions it yields become the operands
   * of one logical node; the same holds for the or and not variants below.
   */
  def deserializeAndExpression(andNode: JsonNode) = {
    LogicalAndExpression(
      deserializeExpression(andNode)
    )
  }

  def deserializeOrExpression(orNode: JsonNode) = {
    LogicalOrExpression(
      deserializeExpression(orNode)
    )
  }

  def deserializeNotExpression(notNode: JsonNode) = {
    LogicalNotExpression(
      deserializeExpression(notNode)
    )
  }

  /**
   * Always returns a flat sequence, so a nested array such as [1,[2,3]] yields three operands in
   * document order.
   */
  def deserializeExpressionOperandValue(operValue: JsonNode): Seq[ExpressionOperand[_]] = {
    if (operValue.isValueNode) {
      if (operValue.isTextual) {
        Seq(ExpressionOperand(operValue.asText()))
      } else if (operValue.isLong) {
        Seq(ExpressionOperand(operValue.asLong()))
      } else if (operValue.isInt) {
        Seq(ExpressionOperand(operValue.asInt()))
      } else if (operValue.isDouble) {
        Seq(ExpressionOperand(operValue.asDouble()))
      } else if (operValue.isBoolean) {
        Seq(ExpressionOperand(operValue.asBoolean()))
      } else throw new UnsupportedOperationException(operValue.toString)
    } else if (operValue.isArray) {
      operValue.elements.asScala
        .flatMap(elem => {
          deserializeExpressionOperandValue(elem)
        })
        .toSeq
    } else if (operValue.isObject) {
      // WARN: Currently only strings or raw string values are supported
      //       Treat any composite objects as string representation!
      Seq(ExpressionOperand(operValue.toString))
    } else throw new UnsupportedOperationException(operValue.toString)
  }

  def deserializeComparisionExpression(fieldName: String, fieldValue: JsonNode): Seq[Expression] = {
    lazy val leftOperand = LeftExpressionOperand[Any](fieldName)

    // A bare scalar such as {"age": 5} becomes EqualExpression(age, [5]).
    if (fieldValue.isValueNode) {
      // It's an implicit equal expression
      Seq(
        EqualExpression(
          leftOperand,
          deserializeExpressionOperandValue(fieldValue)
        )
      )
    } else if (fieldValue.isObject) {
      // Each key of the nested object adds one expression, so an object holding both a
      // greater-than key and a less-than key yields two expressions on the same field, in field
      // order.
      fieldValue.fields.asScala
        .map(compJsonEl => {
          compJsonEl.getKey match {
            case COMP_EQ_FIELD_NAME => {
              EqualExpression(
                leftOperand,
                deserializeExpressionOperandValue(compJsonEl.getValue)
              )
            }
            case COMP_GT_FIELD_NAME => {
              GreaterThanExpression(
                leftOperand,
                deserializeExpressionOperandValue(compJsonEl.getValue)
              )
            }
            case COMP_GTE_FIELD_NAME => {
              GreaterThanOrEqualExpression(
                leftOperand,
                deserializeExpressionOperandValue(compJsonEl.getValue)
              )
            }
            case COMP_LT_FIELD_NAME => {
              LessThanExpression(
                leftOperand,
                deserializeExpressionOperandValue(compJsonEl.getValue)
              )
            }
            case COMP_LTE_FIELD_NAME => {
              LessThanOrEqualExpression(
                leftOperand,
                deserializeExpressionOperandValue(compJsonEl.getValue)
              )
            }
            case _ => throw new UnsupportedOperationException(compJsonEl.getKey)
          }
        })
        .toSeq
    } else if (fieldValue.isArray) {
      // It's an implicit equal expression, with multiple values as equal comparison
      Seq(
        EqualExpression(
          leftOperand,
          fieldValue.elements.asScala.flatMap(jsonEl => deserializeExpressionOperandValue(jsonEl)).toSeq
        )
      )
    } else throw new UnsupportedOperationException(fieldName)
  }

  /**
   * Only keys carrying EXPRESSION_PREFIX reach here; a prefixed key that names no known operator
   * throws.
   */
  def deserializeLogicalExpression(fieldName: String, fieldValue: JsonNode): Expression =
    fieldName match {
      case LOGICAL_AND_FIELD_NAME => deserializeAndExpression(fieldValue)
      case LOGICAL_OR_FIELD_NAME  => deserializeOrExpression(fieldValue)
      case LOGICAL_NOT_FIELD_NAME => deserializeNotExpression(fieldValue)
      case _                      => throw new UnsupportedOperationException(fieldName)
    }

  private def deserializeExpression(node: JsonNode): Seq[Expression] = {
    if (node.isArray) {
      // Array elements are expanded in order, and their results are concatenated into one
      // sequence.
      node.elements().asScala.flatMap { jsonEl => deserializeExpression(jsonEl) }.toSeq
    } else if (node.isObject) {
      node
        .fields()
        .asScala
        .foldLeft(Seq[Expression]()) {
          case (all, jsonField) => {
            if (jsonField.getKey.startsWith(EXPRESSION_PREFIX)) {
              all :+ deserializeLogicalExpression(jsonField.getKey, jsonField.getValue)
            } else {
              all ++ deserializeComparisionExpression(jsonField.getKey, jsonField.getValue)
            }
          }
        }
    } else throw new UnsupportedOperationException(node.toString)

  }

  override def deserialize(parser: JsonParser, context: DeserializationContext): ExpressionFilter = {
    val codec    = parser.getCodec
    // Reads the whole input into a tree before any expression is built, so malformed JSON fails
    // before deserializeExpression runs.
    val rootNode = codec.readTree[JsonNode](parser)

    ExpressionFilter(deserializeExpression(rootNode))
  }
}
