package org.sybezo.scalef

/**
 * The base type of every expression a filter holds.
 */
trait Expression
