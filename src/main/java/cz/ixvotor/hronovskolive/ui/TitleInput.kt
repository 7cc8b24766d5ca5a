/*
 * Writes each edited title into the shared state that CreateClick later trims and checks for
 * emptiness before creating a new search.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

// Funkce pro input nového názvu...
class TitleInput(private val title: MutableState<String>) : (String) -> Unit
{
    override fun invoke(it: String) {
        setNewSearchTitle(title, it)
    }
}

fun setNewSearchTitle(s: MutableState<String>, v: String) { s.value = v }
