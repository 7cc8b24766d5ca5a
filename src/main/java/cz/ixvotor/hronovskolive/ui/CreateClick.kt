package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

// Metoda pro reagování na klik v sekci hledání
class CreateClick(private val onCreate: (String, String, String?) -> Unit,
                  private val title: MutableState<String>,
                  private val text: MutableState<String>,
                  private val img: MutableState<String?>) : () -> Unit
{
    // Oříznutí textového řetězce od bílých znaků okolo a porovnání s jeho zbytkem - zda je možné zaslat žádost o nové hledání
    override fun invoke() {
        // Both title and text must be non-blank; "  Dog " is sent as "Dog". The image may be null
        // and is sent untrimmed.
        if (getNewSearchTitle(title).trim().isNotEmpty() && getNewSearchText(text).trim().isNotEmpty())
            onCreate(getNewSearchTitle(title).trim(), getNewSearchText(text).trim(), getNewSearchImg(img))
    }
}

fun getNewSearchTitle(s: MutableState<String>) = s.value
fun getNewSearchText(s: MutableState<String>) = s.value
fun getNewSearchImg(s: MutableState<String?>) = s.value
