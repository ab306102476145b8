package com.tornevo.qamobile

import java.util.Locale

/** Price text: a dollar sign and two decimals, e.g. 9.99 gives "$9.99". */
fun money(x: Double): String = "$" + String.format(Locale.US, "%.2f", x)

@JvmName("moneyText")
fun Double.money(): String = money(this)
