// Stands in for the page's script for recurring foods, collections, leftovers chains and the weekly layout (SERVER.md §1, §2).
package standin;

final class CollectionsHandlers {
    private CollectionsHandlers() {
    }

    static void register() {
    }
}
