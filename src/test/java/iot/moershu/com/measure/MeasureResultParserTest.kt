/*
 * Checks MeasureResultParser.parserData against a table worked out by hand. For every index and
 * each raw value listed, the test changes that one byte in an all-normal 14-byte result, turns the
 * result into hex and parses it. It then compares the level and text of that index, the timestamp
 * slot, and the abnormal and normal counts. One table drives every assertion.
 */
package iot.moershu.com.measure

import iot.moershu.com.devicelib.utils.MeasureResultParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MeasureResultParser's rules, index by index, against levels and texts worked out by hand. */
@RunWith(RobolectricTestRunner::class)
class MeasureResultParserTest {
    private val graded = listOf(0 to "0 正常", 1 to "1 略高", 2 to "2 偏高", 3 to "3 较高", 4 to "4 高", 5 to "5 暂无数据")
    private val amounts = listOf(0 to "0 正常", 1 to "1 微量", 2 to "2 少量", 3 to "3 中量", 4 to "4 大量", 5 to "5 暂无数据")
    /**
     * Level 3 is skipped here: raw 3 already gives level 4, and raw 4 gives level 5.
     */
    private val threeStep = listOf(0 to "0 正常", 1 to "1 略高", 2 to "2 偏高", 3 to "4 高", 4 to "5 暂无数据")

    /** Raw value → "level text", for each of the 14 indices. */
    private val rules: Map<Int, List<Pair<Int, String>>> = mapOf(
        0 to amounts,
        1 to graded, 3 to graded, 10 to graded, 12 to graded,
        2 to listOf(0 to "0 阴性", 1 to "4 阳性", 2 to "5 暂无数据"),
        4 to threeStep, 11 to threeStep, 13 to threeStep,
        5 to graded.take(5) + listOf(5 to "4 高", 6 to "5 暂无数据"),
        6 to graded.take(5) + listOf(5 to "4 高", 6 to "5 暂无数据"),
        7 to listOf(0 to "0 1", 5 to "0 1.005", 20 to "0 1.02", 24 to "0 1.024", 25 to "2 1.025", 30 to "2 1.03", 31 to "5 暂无数据"),
        8 to listOf(0 to "0 正常", 1 to "1 微量", 2 to "2 少量", 3 to "4 大量", 4 to "0 正常", 5 to "2 少量", 6 to "4 大量", 7 to "5 暂无数据"),
        9 to listOf(4 to "5 暂无数据", 5 to "0 5", 8 to "0 8", 9 to "2 9", 10 to "5 暂无数据"),
    )

    @Test
    fun eachIndexThresholdsAndTheCounts() {
        // A result with every index normal (specific gravity 1.015, pH 6).
        val normal = IntArray(14).also { it[7] = 15; it[9] = 6 }
        for ((i, cases) in rules) for ((raw, expected) in cases) {
            // The baseline is copied so each case changes one byte of a fresh result. "%02X"
            // writes two upper-case hex digits per value, so 14 values make 28 characters. For
            // example, index 7 raw 25 puts "19" at characters 14–15.
            val hex = normal.copyOf().also { it[i] = raw }.joinToString("") { "%02X".format(it) }
            val parsed = MeasureResultParser.parserData(hex, "2024/01/01 08:00")
            // There are 17 entries: the 14 indices, then the time at 14 and the two counts at 15
            // and 16.
            assertEquals(17, parsed.size)
            assertEquals("index $i raw $raw", expected, "${parsed[i].value} ${parsed[i].result}")
            // Abnormal (15) and normal (16) counts: level 0 is normal, 5 is in neither, the rest abnormal.
            val level = expected.substringBefore(' ').toInt()
            val abnormal = if (level in 1..4) 1 else 0
            // The other 13 indices stay at their normal baseline, so the normal count is 14 only
            // when this index is level 0. For example, index 7 raw 25 is level 2 and gives "1 13";
            // raw 31 is level 5 and gives "0 13".
            assertEquals("counts, index $i raw $raw", "$abnormal ${if (level == 0) 14 else 13}", "${parsed[15].value} ${parsed[16].value}")
            assertEquals("2024/01/01 08:00", parsed[14].result)
        }
    }
}
