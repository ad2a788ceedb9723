/*
 * Formats hundredths of a second as mm:ss.hh, so 12345 gives 02:03.45.
 */
package app.util.time

fun formatDuration(t: Int): String {
    val hun = t % 100
    val sec = t / 100 % 60
    val min = t / 100 / 60

    val stringMin = min.div(10).toString() + min % 10
    val stringSec = sec.div(10).toString() + sec % 10
    val stringHun = hun.div(10).toString() + hun % 10

    return "$stringMin:$stringSec.$stringHun"
}
