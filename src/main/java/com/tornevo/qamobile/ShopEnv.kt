package com.tornevo.qamobile

/**
 * A shop environment the app can point at.
 *
 * The localhost presets assume an Android emulator, where 10.0.2.2 is the
 * host machine's loopback.
 */
data class ShopEnv(val name: String, val url: String) {
    companion object {
        val PLAYGROUND = ShopEnv("Playground", BuildConfig.DEFAULT_SHOP_URL)
        val DEV = ShopEnv("Dev", "http://10.0.2.2:4300")
        val STAGING = ShopEnv("Staging", "http://10.0.2.2:4310")

        val PRESETS = listOf(PLAYGROUND, DEV, STAGING)

        /** Resolve a URL to a preset when it matches, else a custom env. */
        fun of(url: String): ShopEnv =
            PRESETS.firstOrNull { it.url == url.trimEnd('/') }
                ?: ShopEnv("Custom", url.trimEnd('/'))
    }
}
