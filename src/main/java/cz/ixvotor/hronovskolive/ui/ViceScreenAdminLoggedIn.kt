package cz.ixvotor.hronovskolive.ui

// Po úspěšném přihlášení pustíme uživatele rovnou do admin rozhraní.
internal class ViceScreenAdminLoggedIn(
    private val state: AppState,
    private val onOpenAdmin: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Marks admin login in state before onOpenAdmin is called.
        state.onAdminLoggedIn()
        onOpenAdmin()
    }
}
