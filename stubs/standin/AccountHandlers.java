// Stands in for the page's script for premium, account and the drawer's extras (SERVER.md §1, §2).
package standin;

final class AccountHandlers {
    private AccountHandlers() {
    }

    static void register() {
    }
}
