package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

// Funkce pro input nového textu k hledání...
class TextInput(private val text: MutableState<String>) : (String) -> Unit
{
    // Lets the text state be passed wherever a String callback is expected.
    override fun invoke(it: String) {
        setNewSearchText(text, it)
    }
}

fun setNewSearchText(s: MutableState<String>, v: String) { s.value = v }
