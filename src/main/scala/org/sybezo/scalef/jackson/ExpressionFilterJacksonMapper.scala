/*
 * Converts ExpressionFilter to and from JSON with one Jackson ObjectMapper configured at
 * construction.
 */
package org.sybezo.scalef.jackson

import java.io.InputStream

import org.sybezo.scalef.{ExpressionFilter, ExpressionFilterJsonMapper}

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.scala.DefaultScalaModule

class ExpressionFilterJacksonMapper extends ExpressionFilterJsonMapper {
  private val mapper = new ObjectMapper()
  mapper.registerModule(DefaultScalaModule)
  // Registering this module routes ExpressionFilter through its custom serializer and deserializer
  // instead of default bean mapping.
  mapper.registerModule(ExpressionFilterJacksonModule)

  override def toJson(exprFilter: ExpressionFilter): String =
    mapper.writeValueAsString(exprFilter)

  override def fromJson(input: InputStream): ExpressionFilter = mapper.readValue(input, classOf[ExpressionFilter])
}
