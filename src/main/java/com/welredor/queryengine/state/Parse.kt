/*
 * Turns JSON text, bytes or parsed JSON elements into CRDTState trees. Input is first flattened
 * into one list of non-array elements. readArray then picks a shape from the list's length and the
 * kinds of its leading elements: an optional primitive command string, an optional group command
 * with its cutoff and member object, or a plain tuple of numbers. Group members are parsed by
 * calling toCRDTState again, so objects nest recursively, and MkGroup picks string-keyed or
 * number-keyed groups from the cutoff's JSON type. Malformed input raises
 * IllegalArgumentException, which fromString turns into a failed Result.
 */
package com.welredor.queryengine.state

import kotlin.jvm.JvmStatic
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

object Parse {
    @JvmStatic
    fun fromStringOrThrow(state: String): CRDTState =
        toCRDTState(Json.parseToJsonElement(state))

    /**
     * Decodes with kotlinx serialization's decodeFromString for the two-level map type instead of
     * calling toCRDTState directly.
     */
    @JvmStatic
    fun userStateFromStringOrThrow(state: String): Map<String, Map<String, CRDTState>> =
        Json.decodeFromString<Map<String, Map<String, CRDTState>>>(state)

    @JvmStatic
    fun fromJsonElementOrThrow(state: JsonElement): CRDTState =
        toCRDTState(state)

    /**
     * Only IllegalArgumentException is caught, but kotlinx SerializationException and
     * NumberFormatException are subclasses of it, so malformed JSON and bad numbers also become
     * failures; other exception types still propagate.
     */
    fun fromString(state: String): Result<CRDTState> =
        try {
            Result.success(toCRDTState(Json.parseToJsonElement(state)))
        } catch (e: IllegalArgumentException) {
            Result.failure(e)
        }

    /**
     * decodeToString reads the bytes as UTF-8 and replaces malformed sequences instead of
     * throwing.
     */
    fun fromBytes(state: ByteArray): Result<CRDTState> =
        fromString(state.decodeToString())

    /**
     * A top-level null becomes a Null state. Any other element, even a lone primitive, is
     * flattened first, so 5 becomes the list [5] and [[1],[2,3]] becomes [1,2,3].
     */
    internal fun toCRDTState(json: JsonElement): CRDTState =
        if (json is JsonNull) CRDTState(ExtendedAlgebra.Null)
        else readArray(flattenArrays(json))

    /**
     * Counts leaves so flattenArrays can size its list exactly; an empty array counts as zero.
     */
    private fun flattenedSize(element: JsonElement): Int =
        if (element is JsonArray) {
            var total = 0
            for (i in 0 until element.size) {
                total += flattenedSize(element[i])
            }
            total
        } else {
            1
        }

    private fun flattenArrays(json: JsonElement): MutableList<JsonElement> {
        val list = ArrayList<JsonElement>(flattenedSize(json))
        flattenRecurse(list, json)
        return list
    }

    /**
     * Walks depth-first, left to right, so the leaves keep the order they have in the source text.
     */
    private fun flattenRecurse(list: MutableList<JsonElement>, element: JsonElement) {
        if (element is JsonArray) {
            for (i in 0 until element.size) {
                flattenRecurse(list, element[i])
            }
        } else {
            list.add(element)
        }
    }

    /**
     * Every non-string primitive, including true and false, goes to parseNum, which throws
     * NumberFormatException for booleans.
     */
    private fun <T> JsonElement.fold(
        onNull: () -> T,
        onString: (String) -> T,
        onNumber: (Num) -> T,
        onArray: (JsonArray) -> T,
        onObject: (JsonObject) -> T,
    ): T =
        when (this) {
            is JsonNull -> onNull()
            is JsonObject -> onObject(this)
            is JsonArray -> onArray(this)
            is JsonPrimitive ->
                if (this.isString) onString(this.content)
                else onNumber(parseNum(this.content))
        }

    /**
     * Returns null without calling f when the element is not a JSON string.
     */
    private inline fun <T> JsonElement.asString(f: (String) -> T): T? =
        if (this is JsonPrimitive && this.isString)
            f(this.content)
        else null

    /**
     * Branch order matters: the four-element case is tried first, and a primitive command never
     * looks like a group command, because p, m, v and n differ from w, u and x. For example, ["p",
     * "u3", 10, {...}] takes the first branch, ["u3", "a", {...}] the second, ["pv2", 1, 2] the
     * command-and-tuple branch, and [1, null] the last. Shapes that match no group branch, such as
     * a group command followed by a non-object, fall through to parseTuple and fail there.
     */
    private fun readArray(arr: List<JsonElement>): CRDTState =
        if (arr.isEmpty()) CRDTState(ExtendedAlgebra.Null)
        else when {
            // This is a group preceded by primitive commands
            arr.size == 4 && arr[0].isPrimitiveCommand() && arr[1].isGroupCommand() && arr[3] is JsonObject ->
                CRDTState(fromCutoff(
                    arr[0].asString { parsePrimitiveCommandsString(it) },
                    arr[1].jsonPrimitive.content,
                    arr[2],
                    arr[3] as JsonObject,
                ))
            // This is a group
            arr.size == 3 && arr[0].isGroupCommand() && arr[2] is JsonObject ->
                CRDTState(fromCutoff(
                    null,
                    arr[0].jsonPrimitive.content,
                    arr[1],
                    arr[2] as JsonObject,
                ))
            // This is a group without a value
            // It is always an unbounded StringGroup
            arr.size == 1 && arr[0] is JsonObject ->
                CRDTState(
                    ExtendedAlgebra.Value(
                        StateNode(null, parseUnboundedStringGroup(arr[0] as JsonObject)),
                    ),
                )
            // This is a command followed by an unbounded StringGroup
            arr.size == 2 && arr[0].isPrimitiveCommand() && arr[1] is JsonObject ->
                CRDTState(
                    ExtendedAlgebra.Value(
                        StateNode(
                            arr[0].asString { parsePrimitiveCommandsString(it) },
                            parseUnboundedStringGroup(arr[1] as JsonObject),
                        ),
                    ),
                )
            // This is a command followed by a tuple
            arr.size > 1 && arr[0].isPrimitiveCommand() ->
                CRDTState(
                    ExtendedAlgebra.Value(
                        StateNode(
                            arr[0].asString { parsePrimitiveCommandsString(it) },
                            parseTuple(arr.drop(1)),
                        ),
                    ),
                )
            // This is a terminal without a command
            else ->
                CRDTState(
                    ExtendedAlgebra.Value(
                        StateNode(null, parseTuple(arr)),
                    ),
                )
        }

    /**
     * The cutoff's JSON type selects the key type: null or a string gives a string-keyed group, a
     * number gives a number-keyed group, and an array or object is rejected. A null cutoff is
     * passed on as the empty string.
     */
    private fun fromCutoff(
        primitiveCommands: PrimitiveCommands?,
        groupCmdString: String,
        cutoffJson: JsonElement,
        obj: JsonObject,
    ): ExtendedAlgebra<StateNode> =
        cutoffJson.fold(
            // A missing cutoff is read as a string group with the smallest string cutoff
            { ExtendedAlgebra.Value(parseGroup("", primitiveCommands, groupCmdString, obj, MkGroup.MkStringGroup)) },
            { ExtendedAlgebra.Value(parseGroup(it, primitiveCommands, groupCmdString, obj, MkGroup.MkStringGroup)) },
            { ExtendedAlgebra.Value(parseGroup(it, primitiveCommands, groupCmdString, obj, MkGroup.MkNumberGroup)) },
            { throw IllegalArgumentException("invalid cutoff") },
            { throw IllegalArgumentException("invalid cutoff") },
        )

    private fun <K> parseGroup(
        cutoff: K,
        primitiveCommands: PrimitiveCommands?,
        groupCmdString: String,
        obj: JsonObject,
        mkGroup: MkGroup<K>,
    ): StateNode {
        // Splits the command into its letter and a count that defaults to 1 when no digits follow:
        // "u3" gives ('u', 3), "x" gives ('x', 1) and "x12" gives ('x', 12). first() cannot fail
        // because isGroupCommand rejects empty strings, but a digit run beyond Int range makes
        // toInt throw NumberFormatException.
        val (charHead, intSuffix) = groupCmdString.toList().let {
            Pair(it.first(), it.drop(1).let { l -> if (l.isEmpty()) 1 else l.joinToString("").toInt() })
        }

        return when {
            // Windowed groups ignore the count; isGroupCommand only admits a bare "w", and the
            // length check rejects anything longer.
            charHead == 'w' && groupCmdString.length == 1 ->
                StateNode(primitiveCommands, mkGroup.windowed(cutoff, obj))

            charHead == 'u' ->
                StateNode(primitiveCommands, mkGroup.uniqueLimit(intSuffix, cutoff, obj))

            charHead == 'x' ->
                StateNode(primitiveCommands, mkGroup.countLimit(intSuffix, cutoff, obj))

            else -> throw IllegalArgumentException("invalid group command")
        }
    }

    private fun parseTuple(tup: List<JsonElement>): StatePayload =
        StatePayload.Tuple(tup.map { parseTupleElement(it) })

    /**
     * Each tuple slot must be a number or null. Null becomes a Null slot, while strings, arrays
     * and objects are rejected.
     */
    private fun parseTupleElement(el: JsonElement): ExtendedAlgebra<Num> =
        el.fold(
            { ExtendedAlgebra.Null },
            { throw IllegalArgumentException("invalid tuple element") },
            { ExtendedAlgebra.Value(it) },
            { throw IllegalArgumentException("invalid tuple element") },
            { throw IllegalArgumentException("invalid tuple element") },
        )

    private fun parseNum(str: String): Num =
        str.toLongOrNull()?.let { l -> Num.NInt(l) } ?: Num.NFloat(str.toDouble())

    private fun parseUnboundedStringGroup(obj: JsonObject): StatePayload {
        // A capacity equal to the entry count, with load factor 1.0, lets every entry fit without
        // a rehash.
        val map = HashMap<String, CRDTState>(obj.size, 1.0f)

        obj.forEach { k, v ->
            map[k] = toCRDTState(v)
        }

        return StatePayload.StringGroup(CRDTGroup.Unbounded(map))
    }

    /**
     * Accepts "w", or 'u' or 'x' followed by zero or more digits, so a bare "u" passes and is
     * later read as a limit of 1.
     */
    private fun JsonElement.isGroupCommand(): Boolean =
        if (this !is JsonPrimitive || !this.isString) {
            false
        } else {
            val s = this.content
            if (s.isEmpty()) {
                false
            } else if (s == "w") {
                true
            } else if (s[0] == 'u' || s[0] == 'x') {
                s.drop(1).all { it.isDigit() }
            } else {
                false
            }
        }

    private fun JsonElement.isPrimitiveCommand(): Boolean =
        this is JsonPrimitive && this.isString && (parsePrimitiveCommandsString(this.content) != null)

    /**
     * Reads a string of operation letters, each optionally followed by one digit that is passed to
     * withValue on that operation; for example "p2v" gives Add(1).withValue(2) followed by Max(1).
     * A second digit in a row, a leading digit, any other character or an empty string makes the
     * whole result null.
     */
    private fun parsePrimitiveCommandsString(string: String): PrimitiveCommands? {
        val result = mutableListOf<PrimitiveOperation>()
        var afterOperation = false

        for (c in string) {
            when {
                c.isDigit() && afterOperation -> {
                    result.set(
                        result.lastIndex,
                        result.last().withValue(c.digitToInt()),
                    )
                    // Resetting the flag makes a second consecutive digit fall into the other
                    // branch, where parsePrimitiveOperation rejects it.
                    afterOperation = false
                }

                else -> {
                    val command = parsePrimitiveOperation(c) ?: return null
                    result.add(command)
                    afterOperation = true
                }
            }
        }

        return result.takeIf { it.isNotEmpty() }?.let { PrimitiveCommands(it) }
    }

    private fun parsePrimitiveOperation(cmd: Char): PrimitiveOperation? =
        when (cmd) {
            'p' -> PrimitiveOperation.Add(1)
            'm' -> PrimitiveOperation.Mul(1)
            'v' -> PrimitiveOperation.Max(1)
            'n' -> PrimitiveOperation.Min(1)
            else -> null
        }

    /**
     * Abstracts how a group payload is built for a given cutoff key type, so parseGroup handles
     * string and number cutoffs alike. Every implementation parses member values recursively
     * through toCRDTState.
     */
    interface MkGroup<K> {
        fun windowed(key: K, group: JsonObject): StatePayload

        fun countLimit(n: Int, key: K, group: JsonObject): StatePayload

        fun uniqueLimit(n: Int, key: K, group: JsonObject): StatePayload

        object MkStringGroup : MkGroup<String> {
            override fun windowed(key: String, group: JsonObject): StatePayload {
                val map = group.mapValues { (_, v) -> toCRDTState(v) }
                return StatePayload.StringGroup(CRDTGroup.Windowed(key, map))
            }

            override fun countLimit(n: Int, key: String, group: JsonObject): StatePayload {
                val map = group.mapValues { (_, v) -> toCRDTState(v) }
                return StatePayload.StringGroup(CRDTGroup.CountLimit(n, key, map))
            }

            override fun uniqueLimit(n: Int, key: String, group: JsonObject): StatePayload {
                val map = group.mapValues { (_, v) -> toCRDTState(v) }
                return StatePayload.StringGroup(CRDTGroup.UniqueLimit(n, key, map))
            }
        }

        /**
         * Number-keyed groups still arrive as JSON objects with string keys, so each method
         * converts the keys with readKeys after parsing the values.
         */
        object MkNumberGroup : MkGroup<Num> {
            override fun windowed(key: Num, group: JsonObject): StatePayload {
                val map = readKeys(group.mapValues { (_, v) -> toCRDTState(v) })
                return StatePayload.NumberGroup(CRDTGroup.Windowed(key, map))
            }

            override fun countLimit(n: Int, key: Num, group: JsonObject): StatePayload {
                val map = readKeys(group.mapValues { (_, v) -> toCRDTState(v) })
                return StatePayload.NumberGroup(CRDTGroup.CountLimit(n, key, map))
            }

            override fun uniqueLimit(n: Int, key: Num, group: JsonObject): StatePayload {
                val map = readKeys(group.mapValues { (_, v) -> toCRDTState(v) })
                return StatePayload.NumberGroup(CRDTGroup.UniqueLimit(n, key, map))
            }

            // Keys containing anything other than digits and '.' are skipped
            private fun <A> readKeys(map: Map<String, A>): Map<Num, A> {
                val result = HashMap<Num, A>(map.size, 1.0f)
                map.forEach { (k, v) ->
                    if (k.all { it == '.' || it.isDigit() }) {
                        result[parseNum(k)] = v
                    }
                }
                return result
            }
        }
    }
}
