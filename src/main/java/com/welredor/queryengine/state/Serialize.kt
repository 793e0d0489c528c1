/*
 * Converts a CRDTState into JSON, JSON text or UTF-8 bytes in two passes: toSimple builds a raw
 * tree, then clean collapses it. A node becomes an array. If the node has commands, the first
 * element is a string that codes each operation as a letter plus an optional count, and the
 * payload elements follow. Tuple payloads give one element per value. Group payloads give an
 * optional limit tag, an optional cutoff and a data object, in that order.
 */
package com.welredor.queryengine.state

import kotlin.jvm.JvmStatic
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object Serialize {
    @JvmStatic
    public fun toString(state: CRDTState): String = Json.encodeToString(toJson(state))

    @JvmStatic
    public fun toJson(state: CRDTState): JsonElement = toSimple(state).clean()

    @JvmStatic
    public fun toBytes(state: CRDTState): ByteArray = toString(state).encodeToByteArray()


    /**
     * Produces the raw, uncleaned tree: a null state becomes JSON null, an error becomes a
     * primitive of its value, and a node becomes an array.
     */
    internal fun toSimple(state: CRDTState): JsonElement = state.state.fold(
        onNull = { JsonNull },
        onError = { JsonPrimitive(it) },
        onValue = { it.serializePayload() }
    )

    private fun StateNode.serializePayload(): JsonArray {
        var list = payload.translatePayload()
        commands?.let { ops ->
            val str = ops.printPrimitiveCommands()
            // The command string is inserted at index 0, so Add(1) then Mul(3) over a one-value
            // tuple [7] gives ["pm3", 7].
            list = list.toMutableList().also { it.add(0, JsonPrimitive(str)) }
        }
        return JsonArray(list)
    }

    private fun PrimitiveCommands.printPrimitiveCommands(): String {
        fun PrimitiveOperation.printOp(): Char = when (this) {
            is PrimitiveOperation.Add -> 'p'
            is PrimitiveOperation.Mul -> 'm'
            is PrimitiveOperation.Max -> 'v'
            is PrimitiveOperation.Min -> 'n'
        }

        fun printOne(op: PrimitiveOperation): String =
            if (op.n == 1) op.printOp().toString() else op.printOp().toString() + op.n.toString()

        return commands.joinToString("") { printOne(it) }
    }

    private fun <K : Comparable<K>, T> CRDTGroup<K>.fold(
        onUnbounded: (CRDTGroup.Unbounded<K>) -> T,
        onWindowed: (CRDTGroup.Windowed<K>) -> T,
        onUniqueLimit: (CRDTGroup.UniqueLimit<K>) -> T,
        onCountLimit: (CRDTGroup.CountLimit<K>) -> T
    ): T =
        when (this) {
            is CRDTGroup.Unbounded -> onUnbounded(this)
            is CRDTGroup.Windowed -> onWindowed(this)
            is CRDTGroup.UniqueLimit -> onUniqueLimit(this)
            is CRDTGroup.CountLimit -> onCountLimit(this)
        }

    private fun StatePayload.translatePayload(): List<JsonElement> = when (this) {
        is StatePayload.Tuple ->
            value.map { it ->
                it.fold(
                    onNull = { JsonNull },
                    onValue = { nested -> nested.serializeNum() },
                    onError = { err -> JsonPrimitive(err) }
                )
            }
        is StatePayload.NumberGroup -> value.translateNumberGroup()
        is StatePayload.StringGroup -> value.translateStringGroup()
    }

    internal fun Num.stringify(): String = this.number.toString()

    /**
     * Unbounded groups emit no tag; the limited kinds emit a letter with the limit appended unless
     * it is 1, so a CountLimit of 5 gives "x5".
     */
    private fun <K : Comparable<K>> CRDTGroup<K>.groupCommand(): JsonElement? =
        fold(
            onUnbounded = { null },
            onCountLimit = { l -> JsonPrimitive(if (l.n == 1) "x" else "x" + l.n.toString()) },
            onUniqueLimit = { l -> JsonPrimitive(if (l.n == 1) "u" else "u" + l.n.toString()) },
            onWindowed = { l -> JsonPrimitive(if (l.n == 1) "w" else "w" + l.n.toString()) }
        )

    /**
     * Only unbounded and windowed groups can carry a cutoff, and it is written as a string rather
     * than a JSON number.
     */
    private fun <K : Comparable<K>> CRDTGroup<K>.translateCutoff(): JsonPrimitive? =
        fold(
            onUnbounded = { s -> s.cutoff?.let { JsonPrimitive(it.stringify()) } },
            onCountLimit = { null },
            onUniqueLimit = { null },
            onWindowed = { s -> s.cutoff?.let { JsonPrimitive(it.stringify()) } }
        )

    /**
     * Keyed groups become an object whose keys are the stringified numbers, because JSON object
     * keys must be strings; limited groups become a count plus their element list.
     */
    private fun CRDTGroup<Num>.numberGroupData(): JsonObject =
        fold(
            onUnbounded = { s ->
                JsonObject(s.groups.mapKeys { it.key.stringify() }.mapValues { it.value.serializeNum() })
            },
            onWindowed = { s ->
                JsonObject(s.groups.mapKeys { it.key.stringify() }.mapValues { it.value.serializeNum() })
            },
            onCountLimit = { s ->
                JsonObject(mapOf("count" to JsonPrimitive(s.count.number), "elements" to s.elements.serializeNumList()))
            },
            onUniqueLimit = { s ->
                JsonObject(mapOf("count" to JsonPrimitive(s.count.number), "elements" to s.elements.serializeNumList()))
            }
        )

    private fun List<Num>.serializeNumList(): JsonElement = JsonArray(fold(listOf()) { acc, nn-> acc + listOf(nn.serializeNum())})

    private fun CRDTGroup<String>.stringGroupData(): JsonObject =
        fold(
            onUnbounded = { s -> JsonObject(s.groups.mapValues { it.value.serializeNum() })},
            onWindowed = { s -> JsonObject(s.groups.mapValues { it.value.serializeNum() })},
            onCountLimit = { s -> JsonObject(mapOf("count" to JsonPrimitive(s.count.number), "elements" to JsonArray(s.elements.map { it -> JsonPrimitive(it) }))) },
            onUniqueLimit = { s -> JsonObject(mapOf("count" to JsonPrimitive(s.count.number), "elements" to JsonArray(s.elements.map { it -> JsonPrimitive(it) }))) }
        )

    private fun CRDTGroup<String>.translateStringGroup(): List<JsonElement> =
        listOfNotNull(groupCommand(), translateCutoff(), stringGroupData())

    /**
     * listOfNotNull drops an absent tag or cutoff, so positions shift: a windowed group with limit
     * 2 and cutoff 10 gives ["w2", "10", {...}], while an unbounded group without a cutoff gives
     * only [{...}], which clean later unwraps to the bare object.
     */
    private fun CRDTGroup<Num>.translateNumberGroup(): List<JsonElement> =
        listOfNotNull(groupCommand(), translateCutoff(), numberGroupData())

    private fun Num.serializeNum(): JsonElement = JsonPrimitive(number)

    // Empty arrays become null, single-element arrays are unwrapped and null object fields are dropped.
    private fun JsonElement.clean(): JsonElement = when {
        this is JsonArray && isEmpty() -> JsonNull
        // Unwrapping recurses, so [[5]] becomes 5, and a reader cannot tell a one-element array
        // from its lone value.
        this is JsonArray && this.size == 1 -> this[0].clean()
        this is JsonArray -> JsonArray(map { it.clean() })
        // Nulls are filtered before the values are cleaned, so a field holding an empty array
        // survives as null.
        this is JsonObject -> JsonObject(filterValues { it !is JsonNull }.mapValues { it.value.clean() })
        else -> this
    }
}
