/*
 * Turns an ExpressionFilter tree into a nested JSON query document through a Jackson generator
 * that is passed implicitly to every helper. serialize opens the root object and hands the
 * filter's expression to serializeExpression. The Expression overload of serializeExpression
 * dispatches by node type: logical nodes write an operator key holding an array or an object,
 * comparisons write a field key with a bare value or an operator object, and operands write their
 * raw value. The Iterable overload writes sibling fields into the object already open and merges
 * comparisons on the same field. Each helper writes at the generator's current position, so every
 * start call must stay paired with its end call.
 */
package org.sybezo.scalef.jackson.impl

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.{JsonSerializer, SerializerProvider}
import org.sybezo.scalef._
import org.sybezo.scalef.comparison._
import org.sybezo.scalef.logical._

/**
 * Holds no fields, so one instance can serve any number of calls; all output state lives in the
 * generator.
 */
class ExpressionFilterJacksonSerializer extends JsonSerializer[ExpressionFilter] {

  private def serializeAndExpression(andExpr: LogicalAndExpression)(
    implicit jgen: JsonGenerator
  ): Unit = serializeArrayExpression(ExpressionFilterJsonMapper.LOGICAL_AND_FIELD_NAME, andExpr.expressions)

  private def serializeOrExpression(orExpr: LogicalOrExpression)(
    implicit jgen: JsonGenerator
  ): Unit = serializeArrayExpression(ExpressionFilterJsonMapper.LOGICAL_OR_FIELD_NAME, orExpr.expressions)

  private def serializeNotExpression(notExpr: LogicalNotExpression)(
    implicit jgen: JsonGenerator
  ): Unit = {
    // Opens a keyed object, so the inner expressions must write fields into it, never a bare
    // value.
    jgen.writeObjectFieldStart(ExpressionFilterJsonMapper.LOGICAL_NOT_FIELD_NAME)
    serializeExpression(notExpr.expressions)
    jgen.writeEndObject()
  }

  private def serializeExpressionOperand(operand: ExpressionOperand[_])(
    implicit jgen: JsonGenerator
  ): Unit = {
    // writeObject hands the raw value to the generator, so an operand fits only in a value
    // position, never where a field name is expected.
    jgen.writeObject(operand.getValue)
  }

  private def serializeComparisionExpression(equalExpr: EqualExpression)(
    implicit jgen: JsonGenerator
  ): Unit = {
    // Equality writes the field name and then its value with no operator key, e.g. a = 5 gives
    // "a": 5. The left operand's value must be a String, or the cast throws ClassCastException.
    jgen.writeFieldName(equalExpr.left.getValue.asInstanceOf[String])
    serializeExpressionValue(equalExpr.right)
  }

  private def serializeComparisionExpression(gt: GreaterThanExpression)(
    implicit jgen: JsonGenerator
  ): Unit = {
    // For example, a > 1 writes "a" holding an object with the greater-than key and 1. Each
    // comparison opens its own object, so two comparisons on one field are merged only by the
    // Iterable overload.
    jgen.writeObjectFieldStart(gt.left.getValue.asInstanceOf[String])
    jgen.writeFieldName(ExpressionFilterJsonMapper.COMP_GT_FIELD_NAME)
    serializeExpressionValue(gt.right)
    jgen.writeEndObject()
  }

  private def serializeComparisionExpression(gte: GreaterThanOrEqualExpression)(
    implicit jgen: JsonGenerator
  ): Unit = {
    jgen.writeObjectFieldStart(gte.left.getValue.asInstanceOf[String])
    jgen.writeFieldName(ExpressionFilterJsonMapper.COMP_GTE_FIELD_NAME)
    serializeExpressionValue(gte.right)
    jgen.writeEndObject()
  }

  private def serializeComparisionExpression(lt: LessThanExpression)(
    implicit jgen: JsonGenerator
  ): Unit = {
    jgen.writeObjectFieldStart(lt.left.getValue.asInstanceOf[String])
    jgen.writeFieldName(ExpressionFilterJsonMapper.COMP_LT_FIELD_NAME)
    serializeExpressionValue(lt.right)
    jgen.writeEndObject()
  }

  private def serializeComparisionExpression(lte: LessThanOrEqualExpression)(
    implicit jgen: JsonGenerator
  ): Unit = {
    jgen.writeObjectFieldStart(lte.left.getValue.asInstanceOf[String])
    jgen.writeFieldName(ExpressionFilterJsonMapper.COMP_LTE_FIELD_NAME)
    serializeExpressionValue(lte.right)
    jgen.writeEndObject()
  }

  private def serializeUserExpression(userExpr: UserExpression)(
    implicit jgen: JsonGenerator
  ): Unit = {
    // In an s-interpolator each $$ yields one dollar sign, so the key is two dollar signs followed
    // by the name, e.g. name x gives "$$x".
    jgen.writeObjectFieldStart(s"$$$$${userExpr.name}")
    serializeExpression(userExpr.expression)
    jgen.writeEndObject()
  }

  private def serializeExpression(expr: Expression)(
    implicit jgen: JsonGenerator
  ): Unit = expr match {
    case logAnd: LogicalAndExpression => serializeAndExpression(logAnd)
    case logOr: LogicalOrExpression => serializeOrExpression(logOr)
    case logNot: LogicalNotExpression => serializeNotExpression(logNot)

    case comEq: EqualExpression => serializeComparisionExpression(comEq)
    case comGt: GreaterThanExpression => serializeComparisionExpression(comGt)
    case comGte: GreaterThanOrEqualExpression => serializeComparisionExpression(comGte)
    case comLt: LessThanExpression =>serializeComparisionExpression(comLt)
    case comLte: LessThanOrEqualExpression => serializeComparisionExpression(comLte)

    case expOperand: ExpressionOperand[_] => serializeExpressionOperand(expOperand)
    case userExpr: UserExpression => serializeUserExpression(userExpr)

    // Any node outside the listed types fails with NotImplementedError carrying the node's text.
    case _ => throw new NotImplementedError(expr.toString)
  }

  private def serializeExpressionValue(
    expressions: Iterable[Expression]
  )(implicit jgen: JsonGenerator): Unit = {
    // One value is written bare, as {"a": 5}; none or two or more become an array, as {"a": [5, 6]}.
    if (expressions.size != 1) {
      jgen.writeStartArray()
      expressions.foreach(serializeExpression)
      jgen.writeEndArray()
    } else {
      expressions.headOption.foreach(serializeExpression)
    }
  }

  /**
   * Gives the field value, the operator key and the right side for the five comparison types, and
   * None otherwise. Equality gets an explicit operator key here, which is used only when it is
   * merged with other comparisons.
   */
  private def comparisonParts(expr: Expression): Option[(Any, String, Seq[Expression])] = expr match {
    case EqualExpression(left, right) => Some((left.getValue, ExpressionFilterJsonMapper.COMP_EQ_FIELD_NAME, right))
    case GreaterThanExpression(left, right) => Some((left.getValue, ExpressionFilterJsonMapper.COMP_GT_FIELD_NAME, right))
    case GreaterThanOrEqualExpression(left, right) => Some((left.getValue, ExpressionFilterJsonMapper.COMP_GTE_FIELD_NAME, right))
    case LessThanExpression(left, right) => Some((left.getValue, ExpressionFilterJsonMapper.COMP_LT_FIELD_NAME, right))
    case LessThanOrEqualExpression(left, right) => Some((left.getValue, ExpressionFilterJsonMapper.COMP_LTE_FIELD_NAME, right))
    case _ => None
  }

  /**
   * Several expressions write consecutive fields into the object already open. Comparisons on one
   * field share one object, as {"a": {"$gt": 1, "$lt": 9}}, at the place of the first, since a key
   * written twice keeps only its last value when read back.
   */
  private def serializeExpression(expressions: Iterable[Expression])(
    implicit jgen: JsonGenerator
  ): Unit = {
    // Keys are the left operand values, so only comparisons on an equal field value are grouped;
    // order within a group follows the input.
    val fields = expressions.flatMap(comparisonParts).groupBy(_._1)
    // The fold carries the fields already written; e.g. [a>1, b=2, a<9] writes "a" holding both
    // operators at a's first place, then "b": 2, and skips the later a<9.
    expressions.foldLeft(Set[Any]()) { (written, expr) =>
      comparisonParts(expr) match {
        case Some((field, _, _)) if fields(field).size > 1 =>
          if (!written(field)) {
            jgen.writeObjectFieldStart(field.asInstanceOf[String])
            fields(field).foreach { case (_, op, right) => jgen.writeFieldName(op); serializeExpressionValue(right) }
            jgen.writeEndObject()
          }
          written + field
        // A field with only one comparison takes this plain path, so a lone equality stays bare.
        case _ =>
          serializeExpression(expr)
          written
      }
    }
  }

  private def serializeArrayExpression(
    arrayFieldName: String, expressions: Iterable[Expression]
  )(implicit jgen: JsonGenerator): Unit = {
    jgen.writeArrayFieldStart(arrayFieldName)
    expressions.foreach{expr =>
      // Each element gets its own object, so an And of a>1 and b=2 writes two objects, one per
      // expression.
      jgen.writeStartObject()
      serializeExpression(expr)
      jgen.writeEndObject()
    }
    jgen.writeEndArray()
  }

  override def serialize(value: ExpressionFilter, gen: JsonGenerator, provider: SerializerProvider): Unit = {
    implicit val jgen: JsonGenerator = gen
    jgen.writeStartObject()
    // Root fields go straight into the top-level object opened above.
    serializeExpression(value.getExpression)
    jgen.writeEndObject()
  }
}
