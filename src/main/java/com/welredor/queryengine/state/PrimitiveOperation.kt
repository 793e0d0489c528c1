/*
 * Models four integer operations as a closed set of data classes. Each pairs a fixed Op tag with a
 * count n, and withValue returns the same kind of operation with a new count.
 */
package com.welredor.queryengine.state

internal sealed interface PrimitiveOperation {
  enum class Op {
    ADD,
    MUL,
    MAX,
    MIN
  }

  val op: Op
  /**
   * Defaults to 1 in every subclass, and Serialize writes the count only when it differs from 1.
   */
  val n: Int

  data class Add(override val n: Int = 1) : PrimitiveOperation {
    override val op: Op = Op.ADD

    override fun withValue(v: Int): PrimitiveOperation = Add(v)
  }

  data class Mul(override val n: Int = 1) : PrimitiveOperation {
    override val op: Op = Op.MUL

    override fun withValue(v: Int): PrimitiveOperation = Mul(v)
  }

  data class Max(override val n: Int = 1) : PrimitiveOperation {
    override val op: Op = Op.MAX

    override fun withValue(v: Int): PrimitiveOperation = Max(v)
  }

  data class Min(override val n: Int = 1) : PrimitiveOperation {
    override val op: Op = Op.MIN

    override fun withValue(v: Int): PrimitiveOperation = Min(v)
  }

  fun withValue(v: Int): PrimitiveOperation
}
