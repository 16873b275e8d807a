// Stands in for the page's script for the grocery list and the pantry (SERVER.md §1, §2).
package standin;

final class GroceryHandlers {
    private GroceryHandlers() {
    }

    static void register() {
    }
}
