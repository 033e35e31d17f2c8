/*
 * Checks that a filter nested as a field of another case class reads and writes through a plain
 * ObjectMapper once the filter's module is registered.
 */
package org.sybezo.scalef.jackson

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.scala.DefaultScalaModule
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.sybezo.scalef.{ExpressionFilter, ExpressionOperand, LeftExpressionOperand}
import org.sybezo.scalef.comparison.{EqualExpression, LessThanExpression}

case class Query(name: String, filter: ExpressionFilter)

class ExpressionFilterJacksonModuleTest {
  @Test
  def readsAndWritesFilterFieldOfCallersClass(): Unit = {
    val mapper = new ObjectMapper()
    mapper.registerModule(DefaultScalaModule)
    // Both modules are needed: the Scala one for the case class Query, this one for its filter
    // field.
    mapper.registerModule(ExpressionFilterJacksonModule)
    val json = """{"name":"q","filter":{"a":"x","b":{"$lt":3}}}"""
    val query = Query("q", ExpressionFilter(Seq(
      EqualExpression(LeftExpressionOperand[Any]("a"), Seq(ExpressionOperand("x"))),
      LessThanExpression(LeftExpressionOperand[Any]("b"), Seq(ExpressionOperand(3)))
    )))
    assertEquals(query, mapper.readValue(json, classOf[Query]))
    // Writing must reproduce the input text exactly, key order included.
    assertEquals(json, mapper.writeValueAsString(query))
  }
}
