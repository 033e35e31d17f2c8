/*
 * Checks the mapper against JSON text, reading through a UTF-8 byte stream and writing to strings.
 * It expects reading to turn bare field values into equality, operator objects into one comparison
 * per key, and "$or" or "$not" into logical expressions. It expects writing to fold these back
 * into compact JSON, and unknown operators or values to be rejected.
 */
package org.sybezo.scalef.jackson

import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets.UTF_8

import org.junit.jupiter.api.Assertions.{assertEquals, assertThrows}
import org.junit.jupiter.api.Test
import org.sybezo.scalef._
import org.sybezo.scalef.comparison._
import org.sybezo.scalef.logical._

class ExpressionFilterJacksonMapperTest {
  private val mapper = new ExpressionFilterJacksonMapper()

  private def read(json: String): ExpressionFilter = mapper.fromJson(new ByteArrayInputStream(json.getBytes(UTF_8)))

  private def field(name: String) = LeftExpressionOperand[Any](name)

  private def values(vs: Any*) = vs.map(ExpressionOperand(_))

  @Test
  def readsFilter(): Unit = {
    // Expects "b" to yield two comparisons in key order, and the nested array [1, [2, 3]] under
    // "d" to flatten to three operands 1, 2 and 3.
    val json = """{"a": 5, "b": {"$gt": 1, "$lte": 9}, "$or": [{"c": "x"}, {"d": [1, [2, 3]]}], "$not": {"e": true}}"""
    val expected = ExpressionFilter(Seq(
      EqualExpression(field("a"), values(5)),
      GreaterThanExpression(field("b"), values(1)),
      LessThanOrEqualExpression(field("b"), values(9)),
      LogicalOrExpression(Seq(EqualExpression(field("c"), values("x")), EqualExpression(field("d"), values(1, 2, 3)))),
      LogicalNotExpression(Seq(EqualExpression(field("e"), values(true))))
    ))
    assertEquals(expected, read(json))
    // An object under "$eq" is expected to become one operand holding its compact JSON text, not
    // nested expressions.
    assertEquals(ExpressionFilter(Seq(EqualExpression(field("f"), values("{\"x\":1}")))), read("""{"f": {"$eq": {"x": 1}}}"""))
  }

  @Test
  def writesFilter(): Unit = {
    val filter = ExpressionFilter(Seq(
      EqualExpression(field("a"), values(5)),
      EqualExpression(field("b"), values("x", "y")),
      GreaterThanOrEqualExpression(field("c"), values(1.5)),
      LogicalAndExpression(Seq(EqualExpression(field("d"), values(1)), LessThanExpression(field("e"), values(2)))),
      LogicalNotExpression(Seq(EqualExpression(field("f"), values(false)))),
      UserExpression("geo", Seq(EqualExpression(field("g"), values(4))))
    ))
    // Expects one value to be written bare, two as an array, and the user expression "geo" under
    // the key "$$geo".
    assertEquals(
      """{"a":5,"b":["x","y"],"c":{"$gte":1.5},"$and":[{"d":1},{"e":{"$lt":2}}],"$not":{"f":false},"$$geo":{"g":4}}""",
      mapper.toJson(filter))
    assertEquals("{}", mapper.toJson(ExpressionFilter(Seq())))
    val bounds = """{"b":{"$gt":1,"$lte":9},"c":[],"$not":{"d":{"$eq":2,"$lt":5}}}"""
    // Reading then writing this text must give it back unchanged, empty array included.
    assertEquals(bounds, mapper.toJson(read(bounds)))
  }

  @Test
  def rejectsUnsupportedKeysAndValues(): Unit = {
    // A bare number at the top is rejected as well as unknown keys and null.
    Seq("""{"a": {"$in": [1]}}""", """{"$nor": {"a": 1}}""", """{"a": null}""", "5")
      .foreach(json => assertThrows(classOf[UnsupportedOperationException], () => { read(json); () }, json))
  }

  @Test
  def readsNumberTypesAndMergesTopLevelArray(): Unit = {
    // 3000000000 exceeds the Int range, so it is expected as a Long; the top-level array's objects
    // merge into one filter in order.
    val filter = read("""[{"a": 7}, {"b": 3000000000, "c": 1.5}]""")
    assertEquals(
      Seq(classOf[java.lang.Integer], classOf[java.lang.Long], classOf[java.lang.Double]),
      filter.getExpression.map { case EqualExpression(_, Seq(operand: ExpressionOperand[_])) => operand.getValue.getClass })
    assertEquals(Seq("a", "b", "c"), filter.getExpression.map { case e: EqualExpression => e.left.getValue })
  }
}
