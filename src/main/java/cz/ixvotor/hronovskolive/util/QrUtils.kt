package cz.ixvotor.hronovskolive.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** QR kód platby (SPAYD) a jeho uložení do galerie. */
object QrUtils {
    private const val SIZE = 512

    /** QR kód z textu; null pro prázdný text nebo při chybě. */
    fun generate(text: String): Bitmap? {
        if (text.isBlank()) return null
        return try {
            val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE,
                mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1))
            val px = IntArray(SIZE * SIZE) { if (m[it % SIZE, it / SIZE]) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(px, SIZE, SIZE, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            null
        }
    }

    /** Uloží obrázek jako PNG do galerie (Obrázky); true = uloženo. */
    fun saveToGallery(context: Context, bitmap: Bitmap, name: String): Boolean = try {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "$name.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        context.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    } catch (e: Exception) {
        false
    }
}
