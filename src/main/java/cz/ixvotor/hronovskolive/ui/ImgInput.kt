package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

// Funkce pro input obrázku k novému hledání
class ImgInput(private val img: MutableState<String?>) : (String?) -> Unit
{
    // Null is forwarded as is, so the image can be cleared.
    override fun invoke(value: String?) {
        setNewSearchImg(img, value)
    }
}

fun setNewSearchImg(s: MutableState<String?>, v: String?) { s.value = v }
