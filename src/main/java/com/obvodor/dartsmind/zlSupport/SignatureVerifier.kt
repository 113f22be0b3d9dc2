/*
 * Checks whether any certificate the installed package is signed with has a SHA-256 digest
 * matching a stored hex string. It reads signing info from the package manager and hashes each
 * signer's encoded certificate. Each digest is rendered as lowercase hex, and the first match
 * returns true. Missing signing info or any exception gives false.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

object SignatureVerifier {
    // 请确保此处的 Hash 值与你的 release key 的 SHA-256 格式化为 32 字节数组的 HEX STRING 相同
    private const val VALID_SIGNATURE_SHA256  = "c3e367091c3dfade1eb5cded1b5a37abf696a6cbcdc07d398eaad6ab5beebd82"

    fun isAppSignatureValid(context: Context): Boolean {
        try {
            // GET_SIGNING_CERTIFICATES and signingInfo need API level 28 or later.
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
            )
            // 无法获取签名信息时视为无效
            val signatures = packageInfo.signingInfo?.apkContentsSigners ?: return false
            signatures.forEach { signature ->
                val digest = MessageDigest.getInstance("SHA-256")
                // A SHA-256 digest is 32 bytes, so the joined string is 64 lowercase hex
                // characters.
                val hash = digest.digest(signature.toByteArray()).joinToString("") {
                    formatByteAsHex(it)
                }
                // 检查生成的哈希是否包含预期的签名哈希
                if (hash.contains(VALID_SIGNATURE_SHA256 )) {
                    return true
                }
            }
        } catch (e: Exception) {
            // Errors are only printed; control falls through to return false.
            e.printStackTrace()
        }
        return false
    }

    private fun formatByteAsHex(byte: Byte): CharSequence {
        // For a Byte, %02x prints the unsigned value, so -1 becomes "ff" and 10 becomes "0a".
        return String.format("%02x", byte)
    }
}
