/*
 * Binds ExpressionFilter to its custom Jackson serializer and deserializer in one shared module
 * object.
 */
package org.sybezo.scalef.jackson

import org.sybezo.scalef.ExpressionFilter
import org.sybezo.scalef.jackson.impl.{ExpressionFilterJacksonDeserializer, ExpressionFilterJacksonSerializer}

import com.fasterxml.jackson.databind.module.SimpleModule

/**
 * Being an object, every mapper registering it shares these codec instances.
 */
object ExpressionFilterJacksonModule extends SimpleModule {
  addSerializer(classOf[ExpressionFilter], new ExpressionFilterJacksonSerializer())
  addDeserializer(classOf[ExpressionFilter], new ExpressionFilterJacksonDeserializer())
}
