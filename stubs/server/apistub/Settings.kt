// Stands in for the configuration of the app's PHP API server (data/Api.kt), which can't be had here.
package apistub

/**
 * Settings of the stand-in server. [fromEnvironment] reads each one from a system property or,
 * without it, from an environment variable (names in [NAMES]). Nothing secret has a default:
 * without an admin password the server makes a random one (printed by Main); without account,
 * IBAN and amount, paid_create answers PAYMENT_NOT_CONFIGURED.
 */
data class Settings(
    val port: Int = 0,                  // 0 = a free port
    val adminPassword: String? = null,
    val versionCode: Int? = null,       // null = no version configured
    val versionName: String = "",
    val changelog: String = "",
    val apkFile: String? = null,        // without it the server makes a placeholder file
    val paymentAccount: String? = null,
    val paymentIban: String? = null,
    val paymentAmount: Int? = null,     // CZK
    val paymentDays: Int = 30,          // how long an approved paid ad stays published
    val archiveDays: Int = 30,          // a topic with no activity for this long is archived
) {
    companion object {
        /** setting → (system property, environment variable) */
        val NAMES = mapOf(
            "port" to ("apistub.port" to "APISTUB_PORT"),
            "adminPassword" to ("apistub.adminPassword" to "APISTUB_ADMIN_PASSWORD"),
            "versionCode" to ("apistub.versionCode" to "APISTUB_VERSION_CODE"),
            "versionName" to ("apistub.versionName" to "APISTUB_VERSION_NAME"),
            "changelog" to ("apistub.changelog" to "APISTUB_CHANGELOG"),
            "apkFile" to ("apistub.apk" to "APISTUB_APK"),
            "paymentAccount" to ("apistub.paymentAccount" to "APISTUB_PAYMENT_ACCOUNT"),
            "paymentIban" to ("apistub.paymentIban" to "APISTUB_PAYMENT_IBAN"),
            "paymentAmount" to ("apistub.paymentAmount" to "APISTUB_PAYMENT_AMOUNT"),
            "paymentDays" to ("apistub.paymentDays" to "APISTUB_PAYMENT_DAYS"),
            "archiveDays" to ("apistub.archiveDays" to "APISTUB_ARCHIVE_DAYS"),
        )

        private fun read(name: String): String? {
            val (prop, env) = NAMES.getValue(name)
            return (System.getProperty(prop) ?: System.getenv(env))?.takeIf { it.isNotBlank() }
        }

        fun fromEnvironment() = Settings(
            port = read("port")?.toInt() ?: 0,
            adminPassword = read("adminPassword"),
            versionCode = read("versionCode")?.toInt(),
            versionName = read("versionName") ?: "",
            changelog = read("changelog") ?: "",
            apkFile = read("apkFile"),
            paymentAccount = read("paymentAccount"),
            paymentIban = read("paymentIban"),
            paymentAmount = read("paymentAmount")?.toInt(),
            paymentDays = read("paymentDays")?.toInt() ?: 30,
            archiveDays = read("archiveDays")?.toInt() ?: 30,
        )
    }
}
