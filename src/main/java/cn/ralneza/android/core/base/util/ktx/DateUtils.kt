/*
 * Computes an age from a year-month-day string split on dashes, in two forms: a Chinese
 * years-and-months label and a total month count. Both subtract the birth date's calendar fields
 * from today's. They borrow a month when days go negative, then a year when months go negative. A
 * part that is not an integer makes toInt throw.
 */
package cn.ralneza.android.core.base.util.ktx

import java.util.Calendar
import java.util.GregorianCalendar

object DateUtils {
    fun covertBirthDayToAge(birthDay: String?): String? {
        if (birthDay == null) {
            return null
        }
        val parts: Array<String> =
            birthDay.split("-").toTypedArray()
        if (parts.size < 3) {
            return ""
        }
        val year = parts[0].toInt()
        val month = parts[1].toInt()
        val day = parts[2].toInt()
        // Calendar months are zero-based, hence month - 1.
        val calendar =
            GregorianCalendar(year, month - 1, day)
        val calendarNow: Calendar = Calendar.getInstance()
        var bkDay = calendarNow[Calendar.DATE] - calendar[Calendar.DATE]
        var bkMonth = calendarNow[Calendar.MONTH] - calendar[Calendar.MONTH]
        var bkYear = calendarNow[Calendar.YEAR] - calendar[Calendar.YEAR]
        // Born on the 20th of month 3, today the 10th of month 5: bkDay is -10, so bkMonth drops
        // from 2 to 1, and bkDay becomes 20 when the previous month has 30 days.
        if (bkDay < 0) {
            bkMonth--
            calendarNow.add(Calendar.MONTH, -1)
            bkDay += calendarNow.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        // Born in month 11, now month 2: bkMonth -9 becomes 3, and one year is taken off.
        if (bkMonth < 0) {
            bkYear--
            bkMonth = bkMonth + 12
            bkMonth = bkMonth % 12
        }
        val rsValue = StringBuffer()
        // With no whole month or year the label is 0岁1个月; a negative year count drops the years
        // part.
        if (bkYear > 0 || bkMonth > 0 || bkDay < 0) {
            if (bkYear >= 0) {
                rsValue.append(bkYear.toString() + "岁")
            }
            rsValue.append(bkMonth.toString() + "个月")
        } else {
            rsValue.append("0岁1个月")
        }
        return rsValue.toString()
    }

    fun covertBirthDayToMonth(birthDay: String?): Int {
        if (birthDay == null) {
            return 1
        }
        val parts: Array<String> =
            birthDay.split("-").toTypedArray()
        if (parts.size < 3) {
            return 1
        }
        val year = parts[0].toInt()
        val month = parts[1].toInt()
        val day = parts[2].toInt()
        val calendar =
            GregorianCalendar(year, month - 1, day)
        val calendarNow: Calendar = Calendar.getInstance()
        var bkDay = calendarNow[Calendar.DATE] - calendar[Calendar.DATE]
        var bkMonth = calendarNow[Calendar.MONTH] - calendar[Calendar.MONTH]
        var bkYear = calendarNow[Calendar.YEAR] - calendar[Calendar.YEAR]
        if (bkDay < 0) {
            bkMonth--
            calendarNow.add(Calendar.MONTH, -1)
            bkDay += calendarNow.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        if (bkMonth < 0) {
            bkYear--
            bkMonth = bkMonth + 12
            bkMonth = bkMonth % 12
        }
        // Returns years * 12 + months, or 1 when the date is missing, malformed or less than a
        // month away.
        return if (bkYear > 0 || bkMonth > 0 || bkDay < 0) {
            if (bkYear >= 0) {
                bkYear * 12 + bkMonth
            } else {
                0 + bkMonth
            }
        } else {
            1
        }
    }
}
